package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 学生信息: one student row in rankings, answer lists, class member lists and match results.
 * The same bean also serves as a synthetic header or placeholder row, marked by the is*Holder /
 * is*Group flags.
 *
 * rightRate is a 0..1 fraction, as the server sends it; screens multiply by 100 to show a percent.
 * timeUsed and usedTime are seconds.
 */
public class StudentInfo implements Serializable {
    /** 学生Id */
    public String studentId;
    public String userId;
    /** 学生姓名 */
    public String studentName;
    public String userName;
    public String name;
    /** 头像 */
    public String headPhoto;
    public int examCount;
    /** 正确率 (0..1) */
    public float rightRate;
    /** 名次: 1.. for ranked rows, -1/-2 for late submissions */
    public int rank;
    public int score;
    public String level;
    public int totalCount;
    /** 用时 (秒) */
    public int timeUsed;
    public int usedTime;
    public String audioUrl;
    public String answerText;
    public String subject;
    public Award award = new Award();

    /** first entry of its group (on time, or late) */
    public boolean isFirst;
    /** 更多 (entry of a match's "more" list) */
    public boolean isMore;
    /** 补交 (late submission) */
    public boolean isMakeup;

    public boolean isEmptyHolder;
    public boolean isUnjoinHolder;
    public boolean isUntestedGroup;
    public List<StudentInfo> unjoinStudents;
    public List<StudentInfo> untestedStudents;

    /**
     * Fills the student from one entry of a report, answer or match list. The id, name and
     * photo keys come as studentID/studentName or userID/userName; the first of each pair wins,
     * and both field names get the value.
     */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        studentId = json.has("studentID") ? json.optString("studentID") : json.optString("userID");
        userId = studentId;
        studentName = json.has("studentName") ? json.optString("studentName") : json.optString("userName");
        userName = studentName;
        name = studentName;
        headPhoto = json.optString("headPhoto");
        examCount = json.optInt("examCount");
        rightRate = (float) json.optDouble("rightRate", 0);
        score = json.optInt("score");
        level = json.optString("level");
        totalCount = json.optInt("totalCount");
        timeUsed = json.has("timeUsed") ? json.optInt("timeUsed") : json.optInt("usedTime");
        usedTime = timeUsed;
        audioUrl = json.optString("audioUrl");
        subject = json.optString("subject");
        if (json.has("rank")) {
            rank = json.optInt("rank");
        }
        isMakeup = json.optInt("isMakeup") == 1 || json.optBoolean("isMakeup");
        JSONObject jsonAward = json.optJSONObject("award");
        if (jsonAward != null) {
            award = new Award();
            award.score = jsonAward.optInt("score");
            award.iconUrl = jsonAward.optString("iconUrl");
        }
    }

    public void parseFromJson(JSONObject json) {
        parse(json);
    }

    public void parseJson(JSONObject json) {
        parse(json);
    }

    public void parseStudent(JSONObject json) {
        parse(json);
    }

    /**
     * 奖励: either a score (积分) or a prize shown by its icon.
     */
    public static class Award implements Serializable {
        public int score;
        public String iconUrl;

        public boolean isScoreAward() {
            return score > 0;
        }
    }
}
