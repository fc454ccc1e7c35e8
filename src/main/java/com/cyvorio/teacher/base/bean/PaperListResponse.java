/*
 * Reads evaluations and their papers from the "data" object of a JSON reply into a two-level list.
 * Each element of "list" becomes an EvaluationGroup, and each element of its "paperList" becomes a
 * PaperItem. Both lists start empty and only grow, so a missing array leaves them empty rather
 * than null.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.DataResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperListResponse extends DataResult {
    public List<EvaluationGroup> items = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            JSONArray array = data.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    EvaluationGroup group = new EvaluationGroup();
                    group.parseJson(array.optJSONObject(i));
                    items.add(group);
                }
            }

        }
    }

    /**
     * An inner, non-static class, so creating one needs an enclosing PaperListResponse instance,
     * which parse supplies.
     */
    public class EvaluationGroup {
        public String evaluationId;
        public String evaluationName;
        public List<PaperItem> paperList = new ArrayList<>();

        /**
         * Appends to paperList, so calling it twice on one group lists each paper twice.
         */
        public void parseJson(JSONObject itemJson) {
            evaluationName = itemJson.optString("evaluationName");
            evaluationId = itemJson.optString("evaluationID");
            JSONArray array = itemJson.optJSONArray("paperList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    PaperItem paperItem = new PaperItem();
                    paperItem.parseJson(array.optJSONObject(i));
                    paperList.add(paperItem);
                }
            }
        }
    }

    public class PaperItem {
        public String paperId;
        public String packageName;
        public String grade;

        /**
         * Missing keys become empty strings through optString.
         */
        public void parseJson(JSONObject paperJson) {
            paperId = paperJson.optString("paperID");
            packageName = paperJson.optString("packageName");
            grade = paperJson.optString("grade");
        }
    }
}
