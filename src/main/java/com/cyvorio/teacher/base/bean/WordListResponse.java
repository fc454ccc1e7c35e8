/*
 * Parses a list of words, each carrying its questions, and numbers every question across the whole
 * reply. Two static counters run through all WordItem parses. questionNumber is the display number
 * handed to each question and grows by that question's sub-question count. questionIndex is a
 * plain position. Because the counters are static, every WordListResponse in the process shares
 * them; they are not held per reply.
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

public class WordListResponse extends DataResult {

    public int consumeCount;

    public List<WordItem> words;

    /**
     * These counters are shared by every WordItem and reset only at the start of parse, so
     * numbering runs on across all words in one response.
     */
    public static int questionNumber;

    /**
     * Counts questions one by one, however many sub-questions each has, and is stored as each
     * question's globalIndex.
     */
    private static int questionIndex;

    public static class WordItem{

        public String wordId;

        public String wordContent;

        public List<QuestionInfo> questions;

        public int questionDim;

        public String dimName;

        public void parseWord(JSONObject word){
            wordId = word.optString("wordID");
            wordContent = word.optString("wordContent");
            questionDim = word.optInt("questionDim");
            dimName = word.optString("dimName");

            // Questions are read from "questions", or from "questionList" when the first key is
            // absent or not an array.
            JSONArray jQuestions = word.optJSONArray("questions");
            if(jQuestions == null){
                jQuestions = word.optJSONArray("questionList");
            }
            if(jQuestions != null && jQuestions.length() > 0){

                this.questions = new ArrayList<>();

                for(int j=0; j < jQuestions.length(); j++){
                    JSONObject jQuestion = jQuestions.optJSONObject(j);
                    QuestionInfo questionInfo = new QuestionInfo();
                    // The question is parsed with the running number before that number moves on.
                    // For example, a first question with three sub-questions is parsed with 0 and
                    // moves the number to 3, while questionIndex only moves from 0 to 1.
                    questionInfo.parseFromJson(jQuestion, questionNumber);
                    questionInfo.globalIndex = questionIndex;
                    if(questionInfo.subQuestions != null && questionInfo.subQuestions.size() > 0){
                        questionNumber += questionInfo.subQuestions.size();
                    }else{
                        questionNumber ++;
                    }
                    questionIndex ++;
                    questions.add(questionInfo);
                }
            }
        }
    }

    @Override
    public void parse(JSONObject json){
        super.parse(json);

        JSONObject jData = json.optJSONObject("data");
        // A reply without data (an error) leaves words unset.
        if(jData == null){
            return;
        }

        JSONArray jWords = jData.optJSONArray("list");

        // consume is read whether or not the word list has entries, and reads as 0 when missing.
        consumeCount = jData.optInt("consume");

        if(jWords != null && jWords.length() > 0){
            words = new ArrayList<>();
            // The counters reset only when the list has entries, so a reply with an empty list
            // leaves them where the last parse put them.
            questionNumber = 0;
            questionIndex = 0;
            for(int i=0; i < jWords.length(); i++){
                JSONObject jWord = jWords.optJSONObject(i);
                WordItem word = new WordItem();
                word.parseWord(jWord);
                words.add(word);
            }

        }

    }
}
