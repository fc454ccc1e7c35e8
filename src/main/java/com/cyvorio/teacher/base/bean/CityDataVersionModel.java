package com.cyvorio.teacher.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;

public class CityDataVersionModel extends DataResult {

	public int cityVersion;
	public String cityDataUrl;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// Both values come from data. optInt gives 0 and optString gives "" when a key is missing.
		// A reply without data (an error) leaves both unset.
		JSONObject dataJson = json.optJSONObject("data");
		if (dataJson != null) {
			cityVersion = dataJson.optInt("cityVersion");
			cityDataUrl = dataJson.optString("cityDataUrl");
		}
	}

}
