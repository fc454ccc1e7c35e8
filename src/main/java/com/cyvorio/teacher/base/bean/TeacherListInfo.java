/*
 * Parses a teacher-list response into three lists of TeacherInfo, one per school level. The parse
 * method reads the "data" object and runs parseTeachers once on each of its three arrays, so all
 * three groups are built the same way.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.List;

import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.base.database.bean.UserItem;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The school's teachers, by primary, middle and high school, that a class can be handed to.
 * A group the response lacks stays null.
 */
public class TeacherListInfo extends DataResult {
	public List<TeacherInfo> gradeSchoolTeachers;
	public List<TeacherInfo> middleSchoolTeachers;
	public List<TeacherInfo> highSchoolTeachers;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		// Without a "data" object, none of the three lists is assigned.
		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData != null) {
			gradeSchoolTeachers = parseTeachers(jsonData.optJSONArray("gradeSchoolTeachers"));
			middleSchoolTeachers = parseTeachers(jsonData.optJSONArray("middleSchoolTeachers"));
			highSchoolTeachers = parseTeachers(jsonData.optJSONArray("highSchoolTeachers"));
		}
	}

	/**
	 * An absent array gives null, but an empty array gives an empty list, so a caller can tell a
	 * missing group from one with no teachers.
	 */
	private static List<TeacherInfo> parseTeachers(JSONArray jsonTeachers) {
		if (jsonTeachers == null) {
			return null;
		}
		List<TeacherInfo> teachers = new java.util.ArrayList<>();
		for (int i = 0; i < jsonTeachers.length(); i++) {
			JSONObject jsonTeacher = jsonTeachers.optJSONObject(i);
			// Entries that are not JSON objects are skipped, so the list can be shorter than the
			// array.
			if (jsonTeacher != null) {
				TeacherInfo teacher = new TeacherInfo();
				// Missing keys give empty strings from optString rather than null.
				teacher.userId = jsonTeacher.optString("userID");
				teacher.userName = jsonTeacher.optString("userName");
				teacher.mobile = jsonTeacher.optString("mobile");
				teacher.headPhoto = jsonTeacher.optString("headPhoto");
				teacher.sex = jsonTeacher.optString("sex");
				teachers.add(teacher);
			}
		}
		return teachers;
	}

	public static class TeacherInfo implements Serializable {
		public String userId;
		public String userName;
		public String mobile;
		public String headPhoto;
		/** "1" 男 */
		public String sex;
		/** 转出班级的老师, set by the screen before the transfer */
		public UserItem currentUser;
	}
}
