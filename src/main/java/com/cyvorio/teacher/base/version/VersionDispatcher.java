package com.cyvorio.teacher.base.version;

import com.cyvorio.teacher.base.bean.AppVersionResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 版本号分发类
 */
public class VersionDispatcher {

	private List<VersionListener> listeners = new CopyOnWriteArrayList<VersionListener>();

	/**
	 * Duplicates are ignored, so each listener gets one callback per notify.
	 */
	public void addListener(VersionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(VersionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notifies the listeners registered when the loop starts; one added or removed meanwhile (also
	 * from another thread or inside a callback) takes effect on the next notify.
	 */
	public void notifyLoaded(boolean isEnforce, AppVersionResponse info) {
		for (VersionListener listener : listeners) {
			listener.onVersionLoaded(isEnforce, info);
		}
	}

	public void notifyResult(boolean isEnforce, int type) {
		for (VersionListener listener : listeners) {
			listener.onVersionResult(isEnforce, type);
		}
	}
}
