/*
 * Reads a question's answer summary from the response's "data" object: the question id, total and
 * finished counts, and two arrays of student entries, each parsed into a StudentInfo and appended
 * to normalAnswers or supplyAnswers. If "data" is missing, the numbers stay 0 and the lists stay
 * as they were.
 */
package com.cyvorio.teacher.modules.homework.exam.data;

import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.base.bean.StudentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerListResult extends DataResult implements Serializable {

    public int questionId;
    public int totalCount;
    public int finishCount;

    public List<StudentInfo> normalAnswers = new ArrayList<>();
    public List<StudentInfo> supplyAnswers = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        // The base class parses the shared response fields before this method reads "data".
        super.parse(json);
        JSONObject dataObject = json.optJSONObject("data");
        if (dataObject != null) {
            // optInt returns 0 for a missing or non-numeric key, so a missing count cannot be told
            // apart from a real 0.
            questionId = dataObject.optInt("questionID");
            totalCount = dataObject.optInt("totalCount");
            finishCount = dataObject.optInt("finishCount");

            // The lists are appended to and never cleared, so parsing twice into one instance
            // lists the students twice. An absent or empty array adds nothing.
            if (dataObject.has("normalAnswerList")) {
                JSONArray jsonArray = dataObject.optJSONArray("normalAnswerList");
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++){
                        StudentInfo studentInfo = new StudentInfo();
                        studentInfo.parseFromJson(jsonArray.optJSONObject(i));
                        normalAnswers.add(studentInfo);
                    }
                }
            }

            if (dataObject.has("supplyAnswerList")) {
                JSONArray jsonArray = dataObject.optJSONArray("supplyAnswerList");
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++){
                        StudentInfo studentInfo = new StudentInfo();
                        studentInfo.parseFromJson(jsonArray.optJSONObject(i));
                        supplyAnswers.add(studentInfo);
                    }
                }
            }
        }

    }
}
