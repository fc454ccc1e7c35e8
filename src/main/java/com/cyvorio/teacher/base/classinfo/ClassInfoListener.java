/*
 * Callbacks for class-list events: the whole list changed, or a class was added, removed, updated
 * or made current.
 */
package com.cyvorio.teacher.base.classinfo;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

public interface ClassInfoListener {

	void onListChanged();

	void onAdded(ClassInfoItem classInfo);

	void onRemoved(ClassInfoItem classInfo);

	void onUpdated(ClassInfoItem classInfo);

	void onCurrentChanged(ClassInfoItem classInfo);
}
