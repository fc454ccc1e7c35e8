/*
 * Holds one exam, homework or in-class practice sent by a teacher, parsed from the data object of
 * a reply together with its student lists. The reply may name the exam with exam keys or with
 * match keys. It may also give participants and late submitters under either of two list names
 * each, and the parser reads whichever is present. Participants are ranked by their place in the
 * list, while late submitters get fixed negative ranks that mark their state instead of a place.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;

/**
 *  老师发的考试，作业，随堂练信息实体
 *
 */
public class ExamInfo extends DataResult implements Serializable {

    public String examId;

    public String examName;

    public String type;

    public String classId;

    public String className;

    public long beginTime; //开始时间

    public long endTime; // 结束时间

    /**
     * 0 表示已结束
     */
    public int status = 1;

    public String totalCount;

    public String finishCount;

    public int rightRate;//0~100,正确率

    public String image;

    public String avgScore;//平均分

    public String highErrorWordCount;//高频错关

    public String joiner;

    public List<StudentInfo> participants; //参加考试的学生信息

    public List<StudentInfo> supplements;//补交考试的学生信息

    public List<StudentInfo> unjoined; // 未参加的学生

    @Override
    public void parse(JSONObject json){
        super.parse(json);

        JSONObject jData = json.optJSONObject("data");

        if(jData != null){
            this.classId = jData.optString("classID");
            className = jData.optString("className");
            // A missing status reads as 0 here and overrides the default of 1, so isClosed returns
            // true for such replies.
            status = jData.optInt("status");
            examId = jData.optString("examID");
            examName = jData.optString("examName");
            // When match keys are present, they override the exam keys read just above.
            if(jData.has("matchID")){
                examId = jData.optString("matchID");
            }
            if(jData.has("matchName")){
                examName = jData.optString("matchName");
            }
            type = jData.optString("type");
            avgScore = jData.optString("avgScore");
            beginTime = jData.optLong("beginTime");
            endTime = jData.optLong("endTime");
            totalCount = jData.optString("totalCount");
            finishCount = jData.optString("finishCount");
            // The server sends the rate as a fraction: 0.856 gives 85.6, which is truncated to 85.
            // A missing value reads as NaN, and casting NaN to int gives 0.
            rightRate = (int)(jData.optDouble("rightRate") * 100);
            highErrorWordCount = jData.optString("highErrorWordCount");
            joiner = jData.optString("joiner");
            image = jData.optString("image");
            if(jData.has("normalList")){
                JSONArray jParticipants = jData.optJSONArray("normalList");
                if(jParticipants != null && jParticipants.length() > 0){
                    participants = new ArrayList<>();
                   for(int i=0;i<jParticipants.length(); i++){
                       StudentInfo student = new StudentInfo();
                       student.parseStudent(jParticipants.optJSONObject(i));
                       // Ranks follow list order starting at 1, so the server's order decides who
                       // ranks first. Only the first student of this list is flagged isFirst.
                       student.rank = i + 1;
                       if(i == 0){
                           student.isFirst = true;
                       }
                       participants.add(student);
                   }
                }
            }
            // If both normalList and joinList are present, the joinList result replaces the
            // earlier list. Its entries are ranked the same way, but none is flagged isFirst.
            if(jData.has("joinList")){
                JSONArray jParticipants = jData.optJSONArray("joinList");
                if(jParticipants != null && jParticipants.length() > 0){
                    participants = new ArrayList<>();
                    for(int i=0;i<jParticipants.length(); i++){
                        StudentInfo student = new StudentInfo();
                        student.parseStudent(jParticipants.optJSONObject(i));
                        student.rank = i + 1;
                        participants.add(student);
                    }
                }
            }
            if(jData.has("supplyList")){
                JSONArray jSupplements = jData.optJSONArray("supplyList");
                if(jSupplements != null && jSupplements.length() > 0){
                    supplements = new ArrayList<>();
                    for(int i=0;i<jSupplements.length(); i++){
                        StudentInfo student = new StudentInfo();
                        student.parseStudent(jSupplements.optJSONObject(i));
                        student.rank = -2;//补交状态id设置为-2
                        if(i == 0){
                            student.isFirst = true;
                        }
                        supplements.add(student);
                    }
                }
            }
            // As with participants, supplementList replaces a supplyList result when both are
            // present.
            if(jData.has("supplementList")){
                JSONArray jSupplements = jData.optJSONArray("supplementList");
                if(jSupplements != null && jSupplements.length() > 0){
                    supplements = new ArrayList<>();
                    for(int i=0;i<jSupplements.length(); i++){
                        StudentInfo student = new StudentInfo();
                        student.parseStudent(jSupplements.optJSONObject(i));
                        student.rank = -1;//补交状态id设置为-1
                        supplements.add(student);
                    }
                }
            }
            if(jData.has("unJoinList")){
                JSONArray jUnjoined = jData.optJSONArray("unJoinList");
                if(jUnjoined != null && jUnjoined.length() > 0){
                    // Students who did not take part get no rank and keep the StudentInfo default.
                    unjoined = new ArrayList<>();
                    for(int i=0;i<jUnjoined.length(); i++){
                        StudentInfo student = new StudentInfo();
                        student.parseStudent(jUnjoined.optJSONObject(i));
                        unjoined.add(student);
                    }
                }
            }
        }

    }

    /**
     * Before parse runs, status is 1, so a newly created object is never closed.
     */
    public boolean isClosed(){
        return this.status == 0;
    }

}
