/*
 * Reads a class evaluation report from the "data" object of a JSON reply into public fields: class
 * details, average score, status, the joined and not-joined student lists, and one combined word
 * list. Base DataResult parsing runs first, then each field is read only when "data" is present.
 * Absent or empty arrays leave their lists null. The low-score and other word arrays are merged
 * into scoreList in that order, with flags and counts marking where each section starts, so a
 * single list can show both.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.DataResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassReportResponse extends DataResult implements Serializable  {
    /**
     * 测评班级ID
     */
    public String classId;
    /**
     * 测评班级名称
     */
    public String className;
    public String image;
    public String joiner;
    public String avgScore;
    /**
     * 0待批改,1已批改
     */
    public int status = -1;

    public List<StudentInfo> joinList;
    public List<StudentInfo> unJoinList;
    public List<WordInfo> scoreList;

    /**
     * 低分词个数
     */
    public String lowScoreWordCount;
    public String lowScoreMessage;
    public String otherMessage;

    /**
     * Section sizes within scoreList: the first lowScoreCount entries are low-score words, and the
     * next otherCount entries are the rest.
     */
    public int lowScoreCount;
    public int otherCount;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            classId = data.optString("classID");
            className = data.optString("className");
            image = data.optString("image");
            joiner = data.optString("joiner");
            avgScore = data.optString("avgScore");
            status = data.optInt("status");
            lowScoreWordCount = data.optString("lowScoreWordCount");
            lowScoreMessage = data.optString("lowScoreMessage");
            otherMessage = data.optString("otherMessage");
            if (data.has("joinList")) {
                JSONArray jsonArray = data.optJSONArray("joinList");
                if (jsonArray != null && jsonArray.length()> 0) {
                    joinList = new ArrayList<>();
                    for(int i = 0;i < jsonArray.length();i++){
                        StudentInfo studentInfo = new StudentInfo();
                        studentInfo.parse(jsonArray.optJSONObject(i));
                        // Rank follows the array order from the server, starting at 1, so the
                        // third entry gets rank 3.
                        studentInfo.rank = i + 1;
                        joinList.add(studentInfo);
                    }
                }
            }
            if (data.has("unJoinList")) {
                JSONArray jsonArray = data.optJSONArray("unJoinList");
                if (jsonArray != null && jsonArray.length()> 0) {
                    unJoinList = new ArrayList<>();
                    for(int i = 0;i < jsonArray.length();i++){
                        StudentInfo studentInfo = new StudentInfo();
                        studentInfo.parse(jsonArray.optJSONObject(i));
                        unJoinList.add(studentInfo);
                    }
                }
            }
            if (data.has("lowScoreList")) {
                JSONArray lowScoreListJson = data.optJSONArray("lowScoreList");
                if (lowScoreListJson != null && lowScoreListJson.length() > 0) {
                    lowScoreCount = lowScoreListJson.length();
                    // Created lazily so both word arrays append to the same list; it stays null
                    // only when neither array has entries.
                    if (scoreList == null) {
                        scoreList = new ArrayList<>();
                    }
                    for (int i = 0; i < lowScoreListJson.length(); i++) {
                        WordInfo wordInfo = new WordInfo();
                        wordInfo.parse(lowScoreListJson.optJSONObject(i));
                        // Marks the head of the low-score section; with 3 low-score and 2 other
                        // words, entry 0 carries isFirstLowScore and entry 3 carries isFirstOther.
                        if (i == 0) {
                            wordInfo.isFirstLowScore = true;
                        }
                        scoreList.add(wordInfo);
                    }
                }
            }
            // Read after the low-score words, so this section follows them in scoreList.
            if (data.has("otherList")) {
                JSONArray otherListJson = data.optJSONArray("otherList");
                if (otherListJson != null && otherListJson.length() > 0) {
                    otherCount = otherListJson.length();
                    if (scoreList == null) {
                        scoreList = new ArrayList<WordInfo>();
                    }
                    for (int i = 0; i < otherListJson.length(); i++) {
                        WordInfo wordInfo = new WordInfo();
                        wordInfo.parse(otherListJson.optJSONObject(i));
                        if (i == 0) {
                            wordInfo.isFirstOther = true;
                        }
                        scoreList.add(wordInfo);
                    }
                }
            }
        }
    }

    /**
     * True only for status 0, the waiting-for-marking state.
     */
    public boolean isPending(){
        return status == 0;
    }
}
