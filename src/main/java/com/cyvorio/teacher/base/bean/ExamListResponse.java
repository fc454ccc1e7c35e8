/*
 * Reads a list of exam or match items from the "data" object of a JSON reply, accepting two
 * payload shapes with different key names. parse fills examList by handing each array element to
 * ExamItem.parse. ExamItem.parse picks whichever key of each pair is present and then builds
 * display date strings from the begin and stop timestamps. examList starts empty and parse only
 * appends to it, so it is not null after construction.
 */
package com.cyvorio.teacher.base.bean;

import android.text.TextUtils;

import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.modules.common.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamListResponse extends DataResult {

    public List<ExamItem> examList = new ArrayList<>();
    /**
     * 0 表示否 1 表示是
     */
    public boolean hasEvaluation;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            // Only the value 1 gives true; 0, a missing key or any other number gives false.
            hasEvaluation = data.optInt("hasEvaluation") == 1;

            JSONArray list = data.optJSONArray("list");
            // Falls back to "matchList" when "list" is absent or not an array.
            if (list == null) {
                list = data.optJSONArray("matchList");
            }
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    examList.add(new ExamItem().parse(item));
                }
            }

        }
    }

    /**
     * 练题列表item实体
     */
    public static class ExamItem implements Serializable {
        public String name;
        public String examId;
        public int status;
        public String totalCount;
        public String finishCount;
        public String className;
        public String classId;
        public String beginTime;
        public String stopTime;
        public String dateText;
        public String dateRangeText;
        public int rewardCoin;
        public String type;
        public double rightRate;
        public boolean enabled;
        public String packageName;
        /** 最多可获得金币 (a just-published competition) */
        public int maxCoin;
        /** 评测名称 (a just-published evaluation) */
        public String evaluationName;

        /**
         * For each key pair, has() picks the source: the first key is used whenever it is present,
         * even with an empty value, and otherwise the second, e.g. examName over name, examID over
         * matchId, totalCount over totalUser, finishCount over joinUser, stopTime over endTime.
         */
        public ExamItem parse(JSONObject item) {
            if (item.has("examName")) {
                name = item.optString("examName");
            } else {
                name = item.optString("name");
            }
            if (item.has("examID")) {
                examId = item.optString("examID");
            } else {
                examId = item.optString("matchId");
            }
            status = item.optInt("status");
            if (item.has("totalCount")) {
                totalCount = item.optString("totalCount");
            } else {
                totalCount = item.optString("totalUser");
            }
            if (item.has("finishCount")) {
                finishCount = item.optString("finishCount");
            } else {
                finishCount = item.optString("joinUser");
            }
            className = item.optString("className");
            classId = item.optString("classID");
            beginTime = item.optString("beginTime");
            if (item.has("stopTime")) {
                stopTime = item.optString("stopTime");
            } else {
                stopTime = item.optString("endTime");
            }
            rewardCoin = item.optInt("rewardCoin");
            type = item.optString("type");
            // optDouble yields NaN, not 0, when rightRate is missing.
            rightRate = item.optDouble("rightRate");
            packageName = item.optString("packageName");
            maxCoin = item.optInt("maxCoin");
            evaluationName = item.optString("evaluationName");
            // beginTime and stopTime must be numeric strings; if either fails Long.parseLong, the
            // exception is printed and dateText and dateRangeText stay null, as they also do when
            // either string is empty.
            try {
                if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(stopTime)) {
                    // dateText spans the two dates plus the daily time window, while dateRangeText
                    // gives only the begin date with the time window.
                    dateText = DateUtil.formatDate(Long.parseLong(beginTime)) + "-" + DateUtil.formatDate(Long.parseLong(stopTime))
                            + " 每天" + DateUtil.formatTime(Long.parseLong(beginTime)) + "-" + DateUtil.formatTime(Long.parseLong(stopTime));
                    dateRangeText = DateUtil.formatDate(Long.parseLong(beginTime)) + " " + DateUtil.formatTime(Long.parseLong(beginTime))
                            + "-" + DateUtil.formatTime(Long.parseLong(stopTime));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }
    }
}
