package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.base.database.bean.UserItem;

import org.json.JSONObject;

/**
 * Response of password login, SMS login and profile update: the logged-in teacher.
 */
public class ApiResult extends DataResult {
	/** 登录用户; null when the response has no "data" object */
	public UserItem data;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData != null) {
			data = new UserItem();
			data.parse(jsonData);
		}
	}
}
