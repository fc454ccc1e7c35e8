/*
 * Reads an evaluation's details from the "data" object of a JSON reply: its name, paper and
 * package IDs, package name, grade, start and stop times, and the classes it covers. Base
 * DataResult parsing runs first, and every field keeps its default when "data" is missing.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 测评详情
 */
public class EvaluationDetailResponse extends DataResult {
    public String evaluationName;
    public String paperId;
    public String packageId;
    public String packageName;
    public String grade;
    /**
     * Read with optLong, so a missing value becomes 0.
     */
    public long startTime;
    public long stopTime;
    public List<ClassInfoItem> classList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            paperId = data.optString("paperID");
            evaluationName = data.optString("evaluationName");
            packageId = data.optString("packageID");
            packageName = data.optString("packageName");
            grade = data.optString("grade");
            startTime = data.optLong("startTime");
            stopTime = data.optLong("stopTime");

            // classList stays null unless the array exists and has entries, so callers must check
            // for null rather than for an empty list.
            if (data.has("classList")) {
                JSONArray classArray = data.optJSONArray("classList");
                if (classArray != null && classArray.length() > 0) {
                    classList = new ArrayList<>();
                    for (int i = 0; i < classArray.length(); i++) {
                        JSONObject classJson = classArray.optJSONObject(i);
                        // Each class entry is copied field by field into a ClassInfoItem rather
                        // than parsed by the item itself.
                        ClassInfoItem classInfo = new ClassInfoItem();
                        classInfo.classId = classJson.optString("classID");
                        classInfo.className = classJson.optString("className");
                        classInfo.isValid = classJson.optInt("isValid");
                        classInfo.image = classJson.optString("image");
                        classInfo.studentCount = classJson.optInt("studentCount");
                        classList.add(classInfo);
                    }
                }
            }
        }
    }
}
