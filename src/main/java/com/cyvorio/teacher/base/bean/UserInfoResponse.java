package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.base.database.bean.UserItem;

import org.json.JSONObject;

/**
 * The teacher's profile.
 */
public class UserInfoResponse extends DataResult {
	/** 用户信息; null when the response has no "data" object */
	public UserItem user;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData != null) {
			user = new UserItem();
			user.parse(jsonData);
		}
	}
}
