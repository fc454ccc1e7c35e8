/*
 * Reads an audit reply: after the base parse, auditID, auditState and schoolName are copied from
 * the data object when it is present.
 */
package com.cyvorio.teacher.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;

public class AuditStatusModel extends DataResult {
	public String auditId;
	public String schoolName;
	/**
	 * Keeps -1 only when data is missing; a data object without auditState sets 0 through optInt.
	 */
	public int auditState = -1;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		JSONObject result = json.optJSONObject("data");
		if (result != null) {
			auditId = result.optString("auditID");
			auditState = result.optInt("auditState");
			schoolName = result.optString("schoolName");
		}
	}
}
