package com.cyvorio.teacher.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;

public class CityDataVersionModel extends DataResult {

	public int cityVersion;
	public String cityDataUrl;

	@Override
	public void parse(JSONObject data) {
		super.parse(data);
		// Both values come from data. optInt gives 0 and optString gives "" when a key is missing.
		JSONObject dataJson = data.optJSONObject("data");
		cityVersion = dataJson.optInt("cityVersion");
		cityDataUrl = dataJson.optString("cityDataUrl");
	}

}
