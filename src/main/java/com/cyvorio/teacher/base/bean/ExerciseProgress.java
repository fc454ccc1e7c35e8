/*
 * Holds the practice progress of one item, filled field by field from a JSON object by
 * parseProgress. Missing integer keys read as 0 and missing rate keys read as NaN, so callers must
 * check the two rates before showing or comparing them.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 练习进度
 *
 */
public class ExerciseProgress implements Serializable{

    public String name;

    public int status;

    public int type;

    public int issueSection;

    public int totalSection;

    public double lastRightRate;

    public int issueTimes;

    public double exerciseAvgRightRate;

    public int exerciseCount;


    public void parseProgress(JSONObject jsonProgress){

        this.name = jsonProgress.optString("name");
        this.status = jsonProgress.optInt("status");
        this.type = jsonProgress.optInt("type");
        this.issueSection = jsonProgress.optInt("issueSection");
        this.totalSection = jsonProgress.optInt("totalSection");
        this.issueTimes = jsonProgress.optInt("issueTimes");
        this.lastRightRate = jsonProgress.optDouble("lastRightRate");
        this.exerciseAvgRightRate = jsonProgress.optDouble("exerciseAvgRightRate");
        this.exerciseCount = jsonProgress.optInt("exerciseCount");

    }
}
