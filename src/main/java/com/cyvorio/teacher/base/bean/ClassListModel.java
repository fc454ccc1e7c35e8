package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.DataResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassListModel extends DataResult {

	public String gradePart;
	public List<ClassInfoItem> classes = new ArrayList<ClassInfoItem>();

	@Override
	public void parse(JSONObject data) {
		super.parse(data);
		// Accepts both a response wrapped in "data" and a bare class object. If "data" exists but
		// is not an object, nothing is parsed.
		if (data.has("data")) {
			data = data.optJSONObject("data");
		}
		if (data != null) {
			gradePart = data.optString("gradePart");
			JSONArray jsonClasses = data.optJSONArray("classList");
			// The list may arrive as classList or as myClasses. classList wins when both exist; with
			// neither (a teacher with no classes) classes stays empty.
			if (jsonClasses == null) {
				jsonClasses = data.optJSONArray("myClasses");
			}
			for (int i = 0; jsonClasses != null && i < jsonClasses.length(); i++) {
				JSONObject jsonClass = jsonClasses.optJSONObject(i);
				ClassInfoItem classInfoItem = new ClassInfoItem();
				classInfoItem.parse(classInfoItem, jsonClass);
				classes.add(classInfoItem);
			}
		}
	}
}
