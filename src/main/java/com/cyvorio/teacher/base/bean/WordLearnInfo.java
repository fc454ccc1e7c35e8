package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.DataResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 掌握详情: how the students of a class have learned one word. learnItems holds one row per
 * student (name, photo, rightRate as a 0..1 fraction) and is never null.
 */
public class WordLearnInfo extends DataResult {
	/** 释义 */
	public String explain;
	/** 掌握情况说明 */
	public String desc;
	public List<StudentInfo> learnItems = new ArrayList<>();

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData != null) {
			explain = jsonData.optString("explain");
			desc = jsonData.optString("desc");
			JSONArray jsonItems = jsonData.optJSONArray("learnItems");
			if (jsonItems != null) {
				for (int i = 0; i < jsonItems.length(); i++) {
					StudentInfo student = new StudentInfo();
					student.parse(jsonItems.optJSONObject(i));
					learnItems.add(student);
				}
			}
		}
	}
}
