package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 单词信息: one word, with per-class statistics (right/total, wrong count, practice times), its
 * section and its selection for assignment.
 */
public class WordInfo implements Serializable {
    /** 单词Id ("wordID"); id holds the same value */
    public String wordId;
    public String id;
    /** 单词 ("word", else "wordContent"); wordContent, text and name hold the same value */
    public String word;
    public String wordContent;
    public String text;
    public String name;
    /** 释义 ("wordZh", else "translation") */
    public String wordZh;
    /** 所属小节 ("sectionID") */
    public String sectionId;
    public int wrongCount;
    public int rightCount;
    public int totalCount;
    public int practiceTimes;
    /** first word of the low-score section of a class report */
    public boolean isFirstLowScore;
    /** first word of the other section of a class report */
    public boolean isFirstOther;

    /**
     * Missing strings read as "", missing counts as 0. sectionId is kept when the object has no
     * "sectionID", since ChapterItem sets it from the enclosing section.
     */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        wordId = json.optString("wordID");
        id = wordId;
        word = json.has("word") ? json.optString("word") : json.optString("wordContent");
        wordContent = json.has("wordContent") ? json.optString("wordContent") : word;
        text = word;
        name = word;
        wordZh = json.has("wordZh") ? json.optString("wordZh") : json.optString("translation");
        if (json.has("sectionID")) {
            sectionId = json.optString("sectionID");
        }
        wrongCount = json.optInt("wrongCount");
        rightCount = json.optInt("rightCount");
        totalCount = json.optInt("totalCount");
        practiceTimes = json.optInt("practiceTimes");
    }

    public void parseWordInfo(JSONObject json) {
        parse(json);
    }
}
