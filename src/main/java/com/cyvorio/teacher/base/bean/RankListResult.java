/*
 * Parses a ranking response into items, one RankItem per entry of data.list, and only when the
 * base result reports isAvailable.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.DataResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListResult extends DataResult {

	/**
	 * Initialised at declaration, so items is empty rather than null when nothing is parsed; a
	 * second parse call appends to the same list.
	 */
	public List<RankItem> items = new ArrayList<RankItem>();

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		// An unavailable result or one without data leaves items empty.
		if (this.isAvailable() && jsonObject.has("data")) {
			JSONObject jsonObj = jsonObject.optJSONObject("data");
			JSONArray jsonArray = jsonObj.optJSONArray("list");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					RankItem rankItem = new RankItem();
					rankItem.parseJson(jsonArray.optJSONObject(i));
					items.add(rankItem);
				}
			}
		}
	}

	/**
	 * Inner, non-static class, so each RankItem belongs to an enclosing RankListResult instance.
	 */
	public class RankItem {
		/**
		 * 学生id;
		 */
		public String studentId;
		/**
		 * 学生头像;
		 */
		public String headPhoto;
		/**
		 * 学生姓名;
		 */
		public String studentName;
		/**
		 * 正确率;
		 */
		public double rightRate;
		/**
		 * 排名;
		 */
		public int rank;
		/**
		 * 获得星星数量;
		 */
		public int star;

		/**
		 * A null entry leaves every field at its default. studentId is read from the key
		 * studentID, and rightRate is NaN when missing because optDouble defaults to NaN.
		 */
		public void parseJson(JSONObject jsonObject) {
			if (jsonObject != null) {
				studentId = jsonObject.optString("studentID");
				headPhoto = jsonObject.optString("headPhoto");
				studentName = jsonObject.optString("studentName");
				rightRate = jsonObject.optDouble("rightRate");
				rank = jsonObject.optInt("rank");
				star = jsonObject.optInt("star");
			}
		}
	}

}
