package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.DataResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The extra entries of the profile tab, each opening a web page. items is never null.
 */
public class ProfileItemsResponse extends DataResult {
	public List<ProfileItem> items = new ArrayList<>();

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData != null) {
			JSONArray jsonItems = jsonData.optJSONArray("items");
			if (jsonItems != null) {
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject jsonItem = jsonItems.optJSONObject(i);
					if (jsonItem != null) {
						ProfileItem item = new ProfileItem();
						item.title = jsonItem.optString("title");
						item.desc = jsonItem.optString("desc");
						item.iconUrl = jsonItem.optString("iconUrl");
						item.url = jsonItem.optString("url");
						item.tip = jsonItem.optInt("tip");
						items.add(item);
					}
				}
			}
		}
	}

	public static class ProfileItem implements Serializable {
		public String title;
		public String desc;
		public String iconUrl;
		public String url;
		/** 1 shows a red dot until the entry is opened */
		public int tip;
	}
}
