/*
 * Parses a match response: after the base DataResult fields, it reads the scalar fields of the
 * data object and builds members from up to three student arrays. Missing keys fall back to the
 * org.json opt defaults, "" for strings and 0 for numbers.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.DataResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * members holds userList entries, then moreList entries flagged isMore, then supplyList entries
 * flagged isMakeup, in that order.
 */
public class MatchDetail extends DataResult {

	/** 比赛id */
	public String matchId;

	/**
	 * 比赛类型
	 */
	public String type;

	/**
	 * 比赛名称
	 */
	public String name;

	/**
	 * 状态
	 */
	public int status;

	/**
	 * Read with optLong, so it is 0 when the key is absent.
	 */
	public long leftTime;

	/**
	 * 参与用户
	 */
	public int joinUserCount;

	/**
	 * 比赛更多标签
	 */
	public String moreTitle;

	/**
	 * 总连词数
	 */
	public String totalWord;

	public String ruleUrl;

	public List<StudentInfo> members;

	@Override
	public void parse(JSONObject jsonObject) {
		// Runs first so the base result fields are set before the match fields are read.
		super.parse(jsonObject);
		if (jsonObject.has("data")) {
			JSONObject json = jsonObject.optJSONObject("data");
			// members stays null when data is absent or not an object, but becomes an empty list
			// once data is present, even if none of the three arrays is.
			if (json != null) {
				matchId = json.optString("matchId");
				type = json.optString("type");
				name = json.optString("name");
				status = json.optInt("status");
				// Filled from the key joinUser.
				joinUserCount = json.optInt("joinUser");
				moreTitle = json.optString("moreTitle");
				leftTime = json.optLong("leftTime");
				totalWord = json.optString("totalWord");
				ruleUrl = json.optString("ruleUrl");
				members = new ArrayList<StudentInfo>();
				if (json.has("userList")) {
					JSONArray jsonArray = json.optJSONArray("userList");
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each array element gets its own StudentInfo; a null element is passed to
						// parseJson as is.
						StudentInfo studentInfo = new StudentInfo();
						studentInfo.parseJson(jsonArray.optJSONObject(i));
						members.add(studentInfo);
					}
				}

				if (json.has("moreList")) {
					JSONArray jsonArray = json.optJSONArray("moreList");
					for (int i = 0; i < jsonArray.length(); i++) {
						StudentInfo studentInfo = new StudentInfo();
						studentInfo.parseJson(jsonArray.optJSONObject(i));
						// Set after parseJson, so the flag holds whatever parseJson reads.
						studentInfo.isMore = true;
						members.add(studentInfo);
					}
				}
				
				if (json.has("supplyList")) {
					JSONArray jsonArray = json.optJSONArray("supplyList");
					for (int i = 0; i < jsonArray.length(); i++) {
						StudentInfo studentInfo = new StudentInfo();
						studentInfo.parseJson(jsonArray.optJSONObject(i));
						// Set after parseJson, like isMore above.
						studentInfo.isMakeup = true;
						members.add(studentInfo);
					}
				}
			}
		}
	}

}
