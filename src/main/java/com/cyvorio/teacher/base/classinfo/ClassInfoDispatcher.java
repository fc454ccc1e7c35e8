/*
 * Keeps the registered ClassInfoListeners and sends each class-list event to every one of them, in
 * registration order.
 */
package com.cyvorio.teacher.base.classinfo;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

import java.util.ArrayList;
import java.util.List;

public class ClassInfoDispatcher {

	/**
	 * Listeners must not be added or removed while a notify loop runs, because the ArrayList
	 * iterator then throws ConcurrentModificationException.
	 */
	private List<ClassInfoListener> listeners = new ArrayList<ClassInfoListener>();

	public void addClassInfoListener(ClassInfoListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<ClassInfoListener>();
		}

		// A duplicate registration is ignored, so each listener gets an event once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeClassInfoListener(ClassInfoListener listener) {
		if(listeners != null){
			// Removal matches by equals; an unregistered listener is a no-op.
			listeners.remove(listener);
		}
	}

	public void notifyListChanged() {
		if(listeners != null){
			for (ClassInfoListener listener : listeners) {
				listener.onListChanged();
			}
		}
	}

	public void notifyAdded(ClassInfoItem classInfo) {
		if(listeners != null){
			for (ClassInfoListener listener : listeners) {
				listener.onAdded(classInfo);
			}
		}
	}

	public void notifyRemoved(ClassInfoItem classInfo) {
		if(listeners != null){
			for (ClassInfoListener listener : listeners) {
				listener.onRemoved(classInfo);
			}
		}
	}

	public void notifyUpdated(ClassInfoItem classInfo) {
		if(listeners != null){
			for (ClassInfoListener listener : listeners) {
				listener.onUpdated(classInfo);
			}
		}
	}

	public void notifyCurrentChanged(ClassInfoItem classInfo) {
		if(listeners != null){
			for (ClassInfoListener listener : listeners) {
				listener.onCurrentChanged(classInfo);
			}
		}
		
	}

}
