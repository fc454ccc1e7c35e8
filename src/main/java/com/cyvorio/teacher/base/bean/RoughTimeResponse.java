/*
 * Reads a single integer, roughTime, from the "data" object of a JSON reply after base DataResult
 * parsing; it stays 0 when absent.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.DataResult;

import org.json.JSONObject;

public class RoughTimeResponse extends DataResult {
    public int roughTime;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            roughTime = data.optInt("roughTime");
        }
    }
}
