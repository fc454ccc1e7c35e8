/*
 * Parses a reply whose data object carries an answer list, and turns each entry into a WordInfo in
 * the order the server sends them.
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.network.DataResult;

public class AnswerListResponse extends DataResult {

    public List<WordInfo> answers;

    @Override
    public void parse(JSONObject json){
        super.parse(json);

        JSONObject jData = json.optJSONObject("data");

        if(jData != null && jData.has("answerList")){

            JSONArray jWords = jData.optJSONArray("answerList");
            if(jWords != null && jWords.length() > 0){

                // answers stays null, not empty, when data, answerList or its entries are missing,
                // so callers must check for null.
                this.answers = new ArrayList<>();

                for(int i=0; i < jWords.length(); i++){
                    // optJSONObject gives null for an entry that is not an object, and that null
                    // is passed on to parseWordInfo.
                    JSONObject jWord = jWords.optJSONObject(i);
                    WordInfo wordInfo = new WordInfo();
                    wordInfo.parseWordInfo(jWord);
                    answers.add(wordInfo);
                }
            }
        }
    }
}
