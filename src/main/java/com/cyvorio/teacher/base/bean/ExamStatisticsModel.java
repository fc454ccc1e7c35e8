/*
 * Parses exam history for four exam kinds into fixed ExamSection objects, one per kind. Each
 * section holds a title, type, icon link, subtitle and dated rate records. parse runs the base
 * parse, then for each section key present in data overwrites that section and rebuilds its
 * records from resultList.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.DataResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单词、听力、口语、语法考试记录
 */
public class ExamStatisticsModel extends DataResult implements Serializable {

    /**
     * All four sections are created up front, so they are never null. A section missing from the
     * response keeps null strings, type 0 and null records.
     */
    public ExamSection wordExam = new ExamSection();
    public ExamSection auditionExam = new ExamSection();
    public ExamSection spokenExam = new ExamSection();
    public ExamSection grammarExam = new ExamSection();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Without a data object nothing below runs, and all four sections keep their current
        // values.
        JSONObject jsonData = json.optJSONObject("data");
        if (jsonData != null) {
            // All four sections are parsed the same way. A present key replaces that section's
            // fields and resets its records, so parsing again does not add to old records.
            if (jsonData.has("wordExam"))  {
                JSONObject wordExamsection = jsonData.optJSONObject("wordExam");
                // optString gives an empty string when a key is missing, so a parsed section has
                // no null strings.
                this.wordExam.title = wordExamsection.optString("title");
                // type falls back to 0 when missing.
                this.wordExam.type = wordExamsection.optInt("type");
                // The key icon is stored as iconUrl, and the key subTitle as subtitle.
                this.wordExam.iconUrl = wordExamsection.optString("icon");
                this.wordExam.subtitle = wordExamsection.optString("subTitle");
                // The list is made before resultList is read, so a parsed section with a missing
                // or empty resultList ends with an empty, non-null list.
                this.wordExam.records = new ArrayList<>();
                JSONArray resultList = wordExamsection.optJSONArray("resultList");

                if (resultList != null && resultList.length() > 0) {
                    for (int i = 0; i < resultList.length(); i++) {
                        ExamRecord item = new ExamRecord();
                        JSONObject examResult = resultList.optJSONObject(i);
                        // For resultList [{"date":5,"rate":0.5},{}] the section gets two records:
                        // (5, 0.5) and (0, NaN), because optLong defaults to 0 and optDouble
                        // defaults to NaN.
                        item.date = examResult.optLong("date");
                        item.rate = examResult.optDouble("rate");
                        this.wordExam.records.add(item);
                    }
                }
            }
            // Same steps as wordExam, for the key auditionExam.
            if (jsonData.has("auditionExam"))  {
                JSONObject auditionExamSection = jsonData.optJSONObject("auditionExam");
                this.auditionExam.title = auditionExamSection.optString("title");
                this.auditionExam.type = auditionExamSection.optInt("type");
                this.auditionExam.iconUrl = auditionExamSection.optString("icon");
                this.auditionExam.subtitle = auditionExamSection.optString("subTitle");
                this.auditionExam.records = new ArrayList<>();
                JSONArray resultList = auditionExamSection.optJSONArray("resultList");

                if (resultList != null && resultList.length() > 0) {
                    for (int i = 0; i < resultList.length(); i++) {
                        ExamRecord item = new ExamRecord();
                        JSONObject examResult = resultList.optJSONObject(i);
                        item.date = examResult.optLong("date");
                        item.rate = examResult.optDouble("rate");
                        this.auditionExam.records.add(item);
                    }
                }
            }
            // Same steps as wordExam, for the key spokenExam.
            if (jsonData.has("spokenExam"))  {
                JSONObject spokenExamSection = jsonData.optJSONObject("spokenExam");
                this.spokenExam.title = spokenExamSection.optString("title");
                this.spokenExam.type = spokenExamSection.optInt("type");
                this.spokenExam.iconUrl = spokenExamSection.optString("icon");
                this.spokenExam.subtitle = spokenExamSection.optString("subTitle");
                this.spokenExam.records = new ArrayList<>();
                JSONArray resultList = spokenExamSection.optJSONArray("resultList");

                if (resultList != null && resultList.length() > 0) {
                    for (int i = 0; i < resultList.length(); i++) {
                        ExamRecord item = new ExamRecord();
                        JSONObject examResult = resultList.optJSONObject(i);
                        item.date = examResult.optLong("date");
                        item.rate = examResult.optDouble("rate");
                        this.spokenExam.records.add(item);
                    }
                }
            }
            // Same steps as wordExam, for the key grammarExam.
            if (jsonData.has("grammarExam"))  {
                JSONObject grammarExamSection = jsonData.optJSONObject("grammarExam");
                this.grammarExam.title = grammarExamSection.optString("title");
                this.grammarExam.type = grammarExamSection.optInt("type");
                this.grammarExam.iconUrl = grammarExamSection.optString("icon");
                this.grammarExam.subtitle = grammarExamSection.optString("subTitle");
                this.grammarExam.records = new ArrayList<>();
                JSONArray resultList = grammarExamSection.optJSONArray("resultList");

                if (resultList != null && resultList.length() > 0) {
                    for (int i = 0; i < resultList.length(); i++) {
                        ExamRecord item = new ExamRecord();
                        JSONObject examResult = resultList.optJSONObject(i);
                        item.date = examResult.optLong("date");
                        item.rate = examResult.optDouble("rate");
                        this.grammarExam.records.add(item);
                    }
                }
            }
        }
    }

    /**
     * Display data for one exam kind. records holds one ExamRecord per sent entry, in response
     * order.
     */
    public static class ExamSection {
        public String title;
        public int type;
        public String iconUrl;
        public String subtitle;
        /**
         * Null until its section has been parsed once.
         */
        public List<ExamRecord> records;
    }

    public static class ExamRecord {
        /**
         * The date is kept as the long the reply sends, and is 0 when missing.
         */
        public long date;
        /**
         * The rate is kept as sent, and is NaN when missing.
         */
        public double rate;
    }
}
