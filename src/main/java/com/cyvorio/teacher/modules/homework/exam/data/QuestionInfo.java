/*
 * Holds one exam question parsed from JSON: the scalar fields, optional content, the user's
 * answer, option items and, recursively, sub-questions. For dimension 25, the content text goes
 * through the shared BlankParser to get the blank ids, and both the right answers and the user's
 * answers become maps keyed by those ids. parentIndex, subIndex and globalIndex place the question
 * in the numbering built by the caller.
 */
package com.cyvorio.teacher.modules.homework.exam.data;

import com.cyvorio.teacher.modules.homework.exam.BlankParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionInfo implements Serializable {
    public String questionId;
    public String questionType;
    public String wordId;
    public int questionDim;
    public int questionIndex;
    public String dimName;
    public String answerExplain;
    public String answerTime;
    public double rightRate;
    public String rightAnswer;
    public HashMap<Integer, String> rightAnswers;

    public int isAnswered;
    public int leftTimes;
    public int showType;
    public int timeUsed;
    public String sectionId;

    public ContentInfo content;
    public UserAnswerInfo userAnswer;
    public List<ItemInfo> itemList = new ArrayList<>();
    public AnswerListResult answerResult = new AnswerListResult();

    public List<QuestionInfo> subQuestions;

    public int parentIndex;//主問题是第d题
    public int subIndex;//子问题是第d个子问题

    public int globalIndex;//全部d题是第d题


    /**
     * userAnswer is never null after construction. content stays null unless the JSON has a
     * "content" key.
     */
    public QuestionInfo() {
        userAnswer = new UserAnswerInfo();
    }


    /**
     * parentIndex comes from the caller's running count. Set globalIndex before calling this
     * method, because sub-questions copy it during parsing.
     */
    public void parseFromJson(JSONObject jsonObject, int parentIndex) {
        if (jsonObject != null) {
            this.parentIndex = parentIndex;
            questionId = jsonObject.optString("questionID");
            questionType = jsonObject.optString("questionType");
            questionDim = jsonObject.optInt("questionDim");
            dimName = jsonObject.optString("dimName");
            wordId = jsonObject.optString("wordID");
            // Gives "" when answerExplain is not a JSON object, and null when the object has no
            // "Text" key.
            answerExplain = parseExplain(jsonObject.optString("answerExplain"));
            answerTime = jsonObject.optString("answerTime");
            rightAnswer = jsonObject.optString("rightAnswer");

            isAnswered = jsonObject.optInt("isAnswered");
            leftTimes = jsonObject.optInt("leftTimes");
            // org.json's optDouble returns NaN, not 0, when the key is missing.
            rightRate = jsonObject.optDouble("rightRate");
            showType = jsonObject.optInt("showType");
            timeUsed = jsonObject.optInt("timeUsed");
            sectionId = jsonObject.optString("sectionID");

            if (jsonObject.has("content")) {
                content = new ContentInfo();
                content.parseFromJson(jsonObject.optJSONObject("content"));
            }

            //如果是完形填空。则需要对内容进行解
            if (25 == questionDim) {
                // Content must be parsed first, since its text supplies the blanks. Only the side
                // effect on blankIds is used, and the returned text is discarded.
                BlankParser.getInstance().parseBlanks(content == null ? "" : content.text);
                List<Integer> blankIds = BlankParser.getInstance().blankIds;

                rightAnswers = new HashMap<>();
                JSONObject rightAnswerObject = null;
                try {
                    // rightAnswer is expected to be an object keyed by blank id as a string. For
                    // example, {"1":"a","2":"b"} with blanks 1 and 2 gives {1:"a", 2:"b"}. If the
                    // string is not JSON, the map stays empty.
                    rightAnswerObject = new JSONObject(jsonObject.optString("rightAnswer"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (rightAnswerObject != null) {
                    for (int id : blankIds) {
                        String answer = rightAnswerObject.optString(id + "");
                        rightAnswers.put(id, answer);
                    }
                }
            }
            // optJSONObject gives null when "userAnswer" is absent, and UserAnswerInfo then leaves
            // answer and answerMap untouched.
            userAnswer.parseFromJson(jsonObject.optJSONObject("userAnswer"), questionDim, content);

            if (jsonObject.has("itemList")) {
                JSONArray jsonArray = jsonObject.optJSONArray("itemList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ItemInfo itemInfo = new ItemInfo();
                    itemInfo.parseFromJson(jsonArray.optJSONObject(i));
                    itemList.add(itemInfo);
                }
            }

            if (jsonObject.has("subQuestions")) {
                subQuestions = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("subQuestions");
                for (int i = 0; i < jsonArray.length(); i++) {
                    QuestionInfo subQuestion = new QuestionInfo();
                    // Each sub-question is parsed with the parent's index, and then its indices
                    // and dimName are overwritten. A parent at 4 with three sub-questions gives
                    // them parentIndex 4, 5 and 6 and subIndex 0, 1 and 2, all sharing the
                    // parent's globalIndex.
                    subQuestion.parseFromJson(jsonArray.optJSONObject(i), this.parentIndex);
                    subQuestion.subIndex = i;
                    subQuestion.parentIndex = parentIndex + i;
                    subQuestion.dimName = this.dimName;
                    subQuestion.globalIndex = globalIndex;
                    subQuestions.add(subQuestion);
                }
            }
        }
    }

    private String parseExplain(String explain) {
        JSONObject jsonObject = null;
        String result = "";
        try {
            jsonObject = new JSONObject(explain);
        } catch (JSONException e) {
            return result;
        }
        if (jsonObject != null && jsonObject.has("Text")) {
            // Turns each {{ENTER}} marker in the explanation text into a newline.
            result = jsonObject.optString("Text").replaceAll("\\{\\{ENTER\\}\\}", "\n");
        } else {
            result = null;
        }
        return result;
    }


    public static class UserAnswerInfo implements Serializable {
        public String answer;
        public HashMap<Integer, String> answerMap = new HashMap<>();

        /**
         * For dim 25 the answer is an object keyed by blank id; a null content has no blanks. For
         * other dims the answer is kept as a plain string.
         */
        public void parseFromJson(JSONObject jsonObject, int dim, ContentInfo content) {
            if (jsonObject != null) {
                if (25 == dim) {
                    JSONObject answerObject = jsonObject.optJSONObject("answer");
                    if (answerObject != null) {
                        // The parser runs again so that blankIds reflects this content and not
                        // whatever was parsed last. A blank missing from the answer object maps to
                        // "".
                        BlankParser.getInstance().parseBlanks(content == null ? "" : content.text);
                        Iterator<Integer> iterator = BlankParser.getInstance().blankIds.iterator();
                        while (iterator.hasNext()) {
                            int id = iterator.next();
                            String answer = answerObject.optString(id + "");
                            answerMap.put(id, answer);
                        }

                    }
                } else {
                    answer = jsonObject.optString("answer");
                }
            }
        }
    }


    public static class ContentInfo implements Serializable {
        public String text;
        public String audio;
        public String wordBlank;
        public String options;
        public String image;

        public void parseFromJson(JSONObject jsonObject) {
            if (jsonObject != null) {
                // {{ENTER}} is turned into a newline here, before any BlankParser pass, so it
                // never reaches that parser's integer conversion.
                text = jsonObject.optString("text").replace("{{ENTER}}", "\n");
                audio = jsonObject.optString("audio");
                wordBlank = jsonObject.optString("wordBlank");
                options = jsonObject.optString("options");
                image = jsonObject.optString("image");
            }
        }
    }

    public static class ItemInfo implements Serializable {
        public String itemCode;
        public String questionItem;

        public void parseFromJson(JSONObject jsonObject) {
            if (jsonObject != null) {
                itemCode = jsonObject.optString("itemCode");
                questionItem = jsonObject.optString("questionItem");
            }
        }
    }

    /**
     * If rightAnswer is a JSON object whose "Text" array is non-empty, returns the first element;
     * {"Text":["B","C"]} gives "B". In every other case it returns rightAnswer unchanged.
     */
    public String getRightAnswerText() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(rightAnswer);
            if (jsonObject != null && jsonObject.has("Text")) {
                JSONArray jsonArray = jsonObject.optJSONArray("Text");
                if (null != jsonArray && jsonArray.length() > 0) {
                    return jsonArray.optString(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rightAnswer;
    }

}
