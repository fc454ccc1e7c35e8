/*
 * Parses a report-jump reply. The data object fills reportInfo through
 * ExamListResponse.ExamItem.parse, while jumpUrl is read from the top level, not from data.
 */
package com.cyvorio.teacher.base.bean;

import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;

public class JumpReportModel extends DataResult {
    /**
     * Created up front, so it is never null, even when data is missing.
     */
    public ExamListResponse.ExamItem reportInfo = new ExamListResponse.ExamItem();
    public String jumpUrl;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject reportJson = jsonObject.optJSONObject("data");
        if (reportJson != null) {
            reportInfo.parse(reportJson);
        }
        jumpUrl = jsonObject.optString("jumpUrl");
    }

}
