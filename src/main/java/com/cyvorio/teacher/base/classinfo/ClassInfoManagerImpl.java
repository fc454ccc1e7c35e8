/*
 * Holds the class list in memory plus an optional current class, and reports changes through its
 * own ClassInfoDispatcher. requestClassList fetches the list on a new thread, then setClassList
 * posts the replacement through HandlerUtils, so the clear, the refill and notifyListChanged
 * happen in one posted run. Add and remove change the list directly and notify once per actual
 * change, and lookups scan the list in order.
 */
package com.cyvorio.teacher.base.classinfo;

import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.base.bean.ClassListModel;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.network.api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class ClassInfoManagerImpl implements ClassInfoManager {

	private ClassInfoDispatcher dispatcher = new ClassInfoDispatcher();
	private ClassInfoItem currentClass;
	private List<ClassInfoItem> classList = new ArrayList<ClassInfoItem>();

	@Override
	public ClassInfoDispatcher getDispatcher() {
		return dispatcher;
	}

	@Override
	public void setClassList(final List<ClassInfoItem> classList) {
		if (this.classList == null) {
			this.classList = new ArrayList<ClassInfoItem>();
		}

		// A null list is ignored, leaving the old contents and sending no notify.
		if (classList != null) {
			// Posted rather than done directly, because this also runs on the request thread: the
			// list is replaced on the UI thread, where it is read, as listeners are told.
			HandlerUtils.post(new Runnable() {
				@Override
				public void run() {
					// The same list object is cleared and refilled, so references taken from
					// getClassList see the new contents.
					clearClassList();
					ClassInfoManagerImpl.this.classList.addAll(classList);
					getDispatcher().notifyListChanged();
				}
			});
		}
	}

	public void clearClassList() {
		if (classList != null) {
			classList.clear();
		}
	}

	@Override
	public void addClass(ClassInfoItem classInfo) {
		if (classList == null) {
			classList = new ArrayList<ClassInfoItem>();
		}

		// contains uses ClassInfoItem.equals. A new class goes to index 0, and a duplicate is
		// skipped with no notify.
		if (!classList.contains(classInfo)) {
			classList.add(0, classInfo);
			getDispatcher().notifyAdded(classInfo);
		}
	}

	@Override
	public void removeClass(String name) {
		if (classList != null) {
			ClassInfoItem classInfo = getClassByName(name);
			if (classInfo != null) {
				// getClassByName and indexOfName both find the first entry with that className, so
				// the entry removed is the one passed to notifyRemoved.
				classList.remove(indexOfName(name));
				getDispatcher().notifyRemoved(classInfo);
			}
		}
	}

	@Override
	public void updateClass(ClassInfoItem classInfo) {
		if (classList != null) {
			// Only announces the change; the list itself is not modified here.
			getDispatcher().notifyUpdated(classInfo);
		}
	}

	@Override
	public ClassInfoItem getClassByName(String name) {
		if (classList != null && indexOfName(name) >= 0) {
			return classList.get(indexOfName(name));
		}
		return null;
	}

	@Override
	public ClassInfoItem getCurrentClass() {
		// With no current class set, the first list entry is returned; an empty list makes get(0)
		// throw IndexOutOfBoundsException.
		if (currentClass == null) {
			return classList.get(0);
		}
		return currentClass;
	}

	@Override
	public void setCurrentClass(ClassInfoItem classInfo) {
		currentClass = classInfo;
	}

	/**
	 * Returns the index of the first entry whose className equals name, or -1 when nothing
	 * matches.
	 */
	public int indexOfName(String name) {
		if (classList != null) {
			for (int i = 0; i < classList.size(); i++) {
				if (classList.get(i).className.equals(name)) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	public int indexOfCode(String code) {
		if (classList != null) {
			for (int i = 0; i < classList.size(); i++) {
				if (classList.get(i).classCode.equals(code)) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	@Override
	public void requestClassList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ApiUrls.getClassListUrl();
				DataRequester dataRequester = new DataRequester();
				ClassListModel classListModel = (ClassListModel) dataRequester
						.get(url, new ClassListModel(), -1);
				// Only an available result replaces the list; on failure the old list stays and no
				// notify is sent.
				if (classListModel.isAvailable()) {
					setClassList(classListModel.classes);
				}
			}
		}).start();
	}

	@Override
	public List<ClassInfoItem> getClassList() {
		return classList;
	}

	@Override
	public ClassInfoItem getClassByCode(String classCode) {
		if (classList != null) {
			int index = indexOfCode(classCode);
			if (index >= 0) {
				return classList.get(index);
			}
		}
		return null;
	}

	@Override
	public ClassInfoItem getClassById(String classId) {
		if (classList != null) {
			for (ClassInfoItem item : classList) {
				// Entries with a null classId are skipped rather than compared.
				if (item.classId != null && item.classId.equals(classId)) {
					return item;
				}
			}
		}
		return null;
	}

}
