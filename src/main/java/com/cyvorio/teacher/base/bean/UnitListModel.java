/*
 * Parses data.unitList into UnitInfo entries holding unitId and name, in response order.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.DataResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class UnitListModel extends DataResult implements Serializable {
	/**
	 * Never cleared, so each parse appends; it stays empty when data or unitList is missing, with
	 * no placeholder item.
	 */
	public List<UnitInfo> units = new ArrayList<UnitInfo>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONObject jsonData = json.optJSONObject("data");
		if (jsonData != null) {
			JSONArray jsonUnitList = jsonData.optJSONArray("unitList");
			if (jsonUnitList != null) {
				for (int i = 0; i < jsonUnitList.length(); i++) {
					JSONObject jsonUnit = jsonUnitList.optJSONObject(i);
					UnitInfo unitInfo = new UnitInfo();
					// The key unitID maps to unitId, and missing keys give empty strings.
					unitInfo.unitId = jsonUnit.optString("unitID");
					unitInfo.name = jsonUnit.optString("name");
					units.add(unitInfo);
				}
			}
		}
	}

}
