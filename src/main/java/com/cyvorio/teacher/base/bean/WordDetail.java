/*
 * Parses a word-detail response in two levels: after the base fields, the "data" object gives the
 * translation and a list of dimension groups, each read by DimItem.parse. DimItem.parse in turn
 * hands every question object to QuestionBlankBean.parse. Without "data", translation also stays
 * null.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.base.database.bean.QuestionBlankBean;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One word of a competition: its translation and its questions grouped by dimension (题型).
 * dimItems stays null when the response has none.
 */
public class WordDetail extends DataResult {
	public String translation;
	public ArrayList<DimItem> dimItems;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData != null) {
			translation = jsonData.optString("translation");
			JSONArray jsonDims = jsonData.optJSONArray("dimItems");
			if (jsonDims != null) {
				// The list is created only once the array is present, so an empty array gives an
				// empty list while a missing one leaves null.
				dimItems = new ArrayList<>();
				for (int i = 0; i < jsonDims.length(); i++) {
					JSONObject jsonDim = jsonDims.optJSONObject(i);
					// Entries that are not objects are skipped rather than added as empty groups.
					if (jsonDim != null) {
						DimItem item = new DimItem();
						item.parse(jsonDim);
						dimItems.add(item);
					}
				}
			}
		}
	}

	public static class DimItem implements Serializable {
		/** 题型 (question dimension): "dimType", else "type" */
		public int dimType;
		public String title;
		/** 答题次数 */
		public int count;
		public ArrayList<QuestionBlankBean> questionList = new ArrayList<>();

		public void parse(JSONObject json) {
			// With both keys present dimType wins; with neither, optInt gives 0.
			dimType = json.has("dimType") ? json.optInt("dimType") : json.optInt("type");
			title = json.optString("title");
			count = json.optInt("count");
			JSONArray jsonQuestions = json.optJSONArray("questionList");
			if (jsonQuestions != null) {
				for (int i = 0; i < jsonQuestions.length(); i++) {
					QuestionBlankBean question = new QuestionBlankBean();
					question.parse(jsonQuestions.optJSONObject(i));
					questionList.add(question);
				}
			}
		}
	}
}
