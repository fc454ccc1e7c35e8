/*
 * Turns data.wordList into WordInfo rows in array order after the base fields are read; without
 * "data" or "wordList" the list stays empty.
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.DataResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a competition's words. wordList is never null.
 */
public class WordListResult extends DataResult {
	public List<WordInfo> wordList = new ArrayList<>();

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData != null) {
			JSONArray jsonWords = jsonData.optJSONArray("wordList");
			if (jsonWords != null) {
				for (int i = 0; i < jsonWords.length(); i++) {
					WordInfo word = new WordInfo();
					// A non-object entry reaches parse as null and still adds a blank WordInfo.
					word.parse(jsonWords.optJSONObject(i));
					wordList.add(word);
				}
			}
		}
	}
}
