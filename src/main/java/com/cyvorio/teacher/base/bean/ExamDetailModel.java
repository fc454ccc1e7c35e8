/*
 * Turns an exam detail reply into two display lists: one row per exam from examData and one row
 * per question dimension from resultData, each with its own title and subtitles. Each block is
 * read only when its key exists. A missing or empty row list still gets one placeholder item.
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.DataResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExamDetailModel extends DataResult {
	public String examTitle;
	/**
	 * Lists are created once and never cleared, so a second parse appends to them.
	 */
	public List<ExamItem> examList = new ArrayList<>();
	public String resultTitle;
	public List<ResultItem> resultList = new ArrayList<>();
	public List<String> examSubTitles = new ArrayList<>();
	public List<String> resultSubTitles = new ArrayList<>();

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData != null) {
			if (jsonData.has("examData")) {
				JSONObject jsonExam = jsonData.optJSONObject("examData");
				this.examTitle = jsonExam.optString("title");
				JSONArray jsonSubTitles = jsonExam.optJSONArray("subTitleList");
				// Subtitles are copied in response order; optString turns a non-string entry into
				// its text.
				for (int i = 0; i < jsonSubTitles.length(); i++) {
					examSubTitles.add(jsonSubTitles.optString(i));
				}

				JSONArray jsonExamList = jsonExam.optJSONArray("examList");
				if (jsonExamList != null && jsonExamList.length() > 0) {
					for (int i = 0; i < jsonExamList.length(); i++) {
						ExamItem listItem = new ExamItem();
						JSONObject json = jsonExamList.optJSONObject(i);
						listItem.date = json.optLong("date");
						listItem.questionCount = json.optInt("questionCount");
						listItem.userCount = json.optInt("userCount");
						// optDouble gives NaN when rightRate is missing, and the cast keeps NaN as
						// a float.
						listItem.rightRate = (float) json.optDouble("rightRate");
						// avgRightRate is set only when the key is sent; otherwise the -1 default
						// stays to mark it absent.
						if (json.has("avgRightRate")) {
							listItem.avgRightRate = (float) json.optDouble("avgRightRate");
						}
						examList.add(listItem);
					}
				} else {
					// Placeholder row with date 0 and counts 0, so callers get one empty row
					// rather than an empty list.
					ExamItem examItem = new ExamItem();
					examItem.date = 0;
					examList.add(examItem);
				}
			}

			if (jsonData.has("resultData")) {
				JSONObject jsonResult = jsonData.optJSONObject("resultData");
				this.resultTitle = jsonResult.optString("title");
				JSONArray jsonSubTitles = jsonResult.optJSONArray("subTitleList");
				for (int i = 0; i < jsonSubTitles.length(); i++) {
					resultSubTitles.add(jsonSubTitles.optString(i));
				}
				JSONArray jsonResultList = jsonResult.optJSONArray("resultList");
				if (jsonResultList != null && jsonResultList.length() > 0) {
					for (int i = 0; i < jsonResultList.length(); i++) {
						ResultItem listItem = new ResultItem();
						JSONObject json = jsonResultList.optJSONObject(i);
						// The dimension is read from the key dim.
						listItem.dimension = json.optInt("dim");
						listItem.name = json.optString("name");
						listItem.wrongCount = json.optInt("wrongCount");
						listItem.answerCount = json.optInt("answerCount");
						listItem.wrongRate = (float) json.optDouble("wrongRate");
						resultList.add(listItem);
					}
				} else {
					// The placeholder gets an empty name instead of null; its dimension and counts
					// stay 0.
					ResultItem resultItem = new ResultItem();
					resultItem.name = "";
					resultList.add(resultItem);
				}
			}
		}
	}

	public static class ExamItem {
		public long date;
		public int questionCount;
		public int userCount;
		public float rightRate;
		/**
		 * -1 means the reply held no avgRightRate for this exam.
		 */
		public float avgRightRate = -1;
	}

	public static class ResultItem {
		public int dimension;
		public String name;
		public int wrongCount;
		public int answerCount;
		public float wrongRate;
	}
}
