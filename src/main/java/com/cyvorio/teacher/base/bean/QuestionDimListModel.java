/*
 * Parses a list of question dimensions. The reply's data is read as an array, not an object, and
 * each entry becomes a QuestionDimItem holding name, questionDim, count and img.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.DataResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 试题维度列表
 */
public class QuestionDimListModel extends DataResult {
    /**
     * Stays null when the data array is missing or empty, so readers must check for null, not just for an
     * empty list.
     */
    public List<QuestionDimItem> dimensions;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray data = json.optJSONArray("data");
        // A non-empty array replaces any earlier list. A missing or empty array leaves dimensions
        // unchanged, which is null on a first parse.
        if (data != null && data.length() > 0) {
            dimensions = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.optJSONObject(i);
                QuestionDimItem dimItem = new QuestionDimItem();
                dimItem.parse(jsonObject);
                dimensions.add(dimItem);
            }

        }
    }

    public static class QuestionDimItem implements Serializable {
        public String name;
        public int questionDim;
        /**
         * count is kept as text, not as a number.
         */
        public String count;
        public String img;

        /**
         * Missing keys give empty strings, and questionDim falls back to 0.
         */
        public void parse(JSONObject jsonObject) {
            this.count = jsonObject.optString("count");
            this.questionDim = jsonObject.optInt("questionDim");
            this.name = jsonObject.optString("name");
            this.img = jsonObject.optString("img");
        }

    }
}
