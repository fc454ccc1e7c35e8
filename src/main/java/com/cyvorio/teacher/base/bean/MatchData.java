package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a competition of one type may be published with: the units or word packages to pick
 * words from (each with its words), the question types, the limits on the question count, the
 * allowed days and daily clock window, and the teacher's classes.
 */
public class MatchData extends DataResult {
	public List<ClassInfoItem> classes = new ArrayList<>();
	/** 单元; null when the response has none */
	public List<UnitInfo> units;
	/** 词包; null when the response has none */
	public List<UnitInfo> wordPackages;
	public List<QuestionDimListModel.QuestionDimItem> questionTypes;
	/** 题量上限, 下限 */
	public int maxCount;
	public int minCount;
	/** 最少天数 */
	public int minDay;
	/** 每日开始, 结束时刻 (o'clock) */
	public int startClock;
	public int endClock;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData != null) {
			maxCount = jsonData.optInt("maxCount");
			minCount = jsonData.optInt("minCount");
			minDay = jsonData.optInt("minDay");
			startClock = jsonData.optInt("startClock");
			endClock = jsonData.optInt("endClock");
			units = parseUnits(jsonData.optJSONArray("units"));
			wordPackages = parseUnits(jsonData.optJSONArray("wordPackages"));
			JSONArray jsonTypes = jsonData.optJSONArray("questionTypes");
			if (jsonTypes != null) {
				questionTypes = new ArrayList<>();
				for (int i = 0; i < jsonTypes.length(); i++) {
					JSONObject jsonType = jsonTypes.optJSONObject(i);
					if (jsonType != null) {
						QuestionDimListModel.QuestionDimItem item = new QuestionDimListModel.QuestionDimItem();
						item.parse(jsonType);
						questionTypes.add(item);
					}
				}
			}
			JSONArray jsonClasses = jsonData.optJSONArray("classes");
			if (jsonClasses != null) {
				for (int i = 0; i < jsonClasses.length(); i++) {
					JSONObject jsonClass = jsonClasses.optJSONObject(i);
					if (jsonClass != null) {
						ClassInfoItem item = new ClassInfoItem();
						item.parse(item, jsonClass);
						classes.add(item);
					}
				}
			}
		}
	}

	private static List<UnitInfo> parseUnits(JSONArray jsonUnits) {
		if (jsonUnits == null) {
			return null;
		}
		List<UnitInfo> list = new ArrayList<>();
		for (int i = 0; i < jsonUnits.length(); i++) {
			UnitInfo unit = new UnitInfo();
			unit.parseUnit(jsonUnits.optJSONObject(i));
			list.add(unit);
		}
		return list;
	}
}
