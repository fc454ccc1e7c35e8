/*
 * Parses data.studentList into StudentInfo entries holding id, name, photo, exam count and right
 * rate, in response order.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.DataResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudentListModel extends DataResult implements Serializable {
	/**
	 * Never cleared, so each parse appends to it.
	 */
	public List<StudentInfo> students = new ArrayList<>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONObject jsonData = json.optJSONObject("data");
		if (jsonData != null) {
			JSONArray jsonStudentList = jsonData.optJSONArray("studentList");

			// An empty or missing studentList still adds one blank StudentInfo, so students is
			// non-empty whenever data is present.
			if (jsonStudentList != null && jsonStudentList.length() > 0) {
				for (int i = 0; i < jsonStudentList.length(); i++) {
					JSONObject jsonStudent = jsonStudentList.optJSONObject(i);
					StudentInfo studentInfo = new StudentInfo();
					studentInfo.userId = jsonStudent.optString("userID");
					studentInfo.userName = jsonStudent.optString("userName");
					studentInfo.headPhoto = jsonStudent.optString("headPhoto");
					studentInfo.examCount = jsonStudent.optInt("examCount");
					// optDouble yields NaN for a missing rightRate, and the float cast keeps it as
					// NaN.
					studentInfo.rightRate = (float) jsonStudent
							.optDouble("rightRate");
					students.add(studentInfo);
				}
			} else {
				StudentInfo studentInfo = new StudentInfo();
				students.add(studentInfo);
			}
		}
	}

}
