/*
 * Parses a list of word groups and their questions, and also gathers every top-level question into
 * the flat questions list in order. Two static counters, shared by all instances and reset at the
 * start of each parse, do the numbering. questionCount becomes each top-level question's
 * globalIndex. questionIndex, passed as parentIndex, grows by a question's sub-question count, or
 * by 1 when it has none.
 */
package com.cyvorio.teacher.modules.homework.exam.data;

import android.text.TextUtils;

import com.solsabex.framework.network.DataResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WordGroupResult extends DataResult implements Serializable {

    public String subject;
    public String title;
    public int level;
    public int totalCount;
    public int finishedCount;
    public int sectionCount;
    private static int questionIndex;
    private static int questionCount;

    public List<WordGroup> wordGroups = new ArrayList<>();

    public List<QuestionInfo> questions = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        // Only data.list is read; the base parse is not called, and subject, title, level and the
        // counts are not set here. Lists are appended, so a second parse on one instance
        // duplicates them.
        if (json.has("data")) {
            JSONObject dataObj = json.optJSONObject("data");
            if (dataObj.has("list")) {
                JSONArray jsonArray = dataObj.optJSONArray("list");
                // The counters restart at 0 for each response, so numbering is per parse and not
                // cumulative.
                questionIndex = 0;
                questionCount = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    WordGroup wordGroup = new WordGroup();
                    wordGroup.parseFromJson(jsonArray.optJSONObject(i));
                    wordGroups.add(wordGroup);
                    questions.addAll(wordGroup.questions);
                }
            }
        }
    }

    public static class WordGroup implements Serializable {
        public String title;
        public int wordId;

        public List<QuestionInfo> questions = new ArrayList<>();

        /**
         * The title falls back to dimName when wordContent is empty. wordId falls back to
         * questionDim when wordID is missing or 0.
         */
        private void parseFromJson(JSONObject jsonObject) {
            title = jsonObject.optString("wordContent");
            if (TextUtils.isEmpty(title)) {
                title = jsonObject.optString("dimName");
            }
            wordId = jsonObject.optInt("wordID");
            if (wordId == 0) {
                wordId = jsonObject.optInt("questionDim");
            }
            JSONArray jsonArray = jsonObject.optJSONArray("questionList");
            for (int i = 0; i < jsonArray.length(); i++) {
                QuestionInfo questionInfo = new QuestionInfo();
                // Set before parsing so that sub-questions inherit this globalIndex.
                questionInfo.globalIndex = questionCount;
                questionInfo.parseFromJson(jsonArray.optJSONObject(i), questionIndex);
                questions.add(questionInfo);
                // Example: questions with 0, 3 and 0 sub-questions get parentIndex 0, 1 and 4, and
                // the next would start at 5, while their globalIndex values are 0, 1 and 2.
                if (questionInfo.subQuestions != null && questionInfo.subQuestions.size() > 0){
                    questionIndex += questionInfo.subQuestions.size();
                } else {
                    questionIndex++;
                }
                questionCount++;
            }
        }

        /**
         * True only for wordId 23, 24 or 35, which includes ids that fell back to questionDim.
         */
        public boolean isListenSpeakType() {
            switch (wordId) {
                case 24:
                case 23:
                case 35:
                    return true;
            }
            return false;
        }
    }
}
