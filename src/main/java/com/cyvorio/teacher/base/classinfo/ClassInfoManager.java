/*
 * Contract for holding a list of classes and a current class, looking classes up by name, code or
 * id, and loading the list, with changes announced through a ClassInfoDispatcher.
 */
package com.cyvorio.teacher.base.classinfo;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

import java.util.List;

public interface ClassInfoManager {

	public ClassInfoDispatcher getDispatcher();
	
	public ClassInfoItem getCurrentClass();
	
	void setCurrentClass(ClassInfoItem classInfo);

	void addClass(ClassInfoItem classInfo);

	/**
	 * Classes are removed by name, not by item.
	 */
	void removeClass(String name);

	void updateClass(ClassInfoItem classInfo);

	ClassInfoItem getClassByName(String name);

	ClassInfoItem getClassByCode(String classCode);

	ClassInfoItem getClassById(String classId);

	void setClassList(List<ClassInfoItem> classList);

	List<ClassInfoItem> getClassList();

	void requestClassList();
}
