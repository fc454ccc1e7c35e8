package com.cyvorio.teacher.base.database.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

import com.cyvorio.teacher.base.bean.OptionsItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单词题: one question about a word (a choice, or a spelling blank), with the student's answer.
 * A blank question has its word with '_' for each missing letter in content and the missing
 * letters, in order, in answer.
 */
public class QuestionBlankBean implements Serializable {
	/** 填空题: the word with blanks, e.g. "a_c_" */
	public String content;
	/** 填空题: the missing letters, e.g. "bd" */
	public String answer;
	public String contentText;
	public String contentImage;
	public String contentAudio;
	/** 正确答案 (an option code, or the whole word of a blank) */
	public String correctAnswer;
	/** 学生答案 */
	public String userAnswer;
	public List<OptionsItemModel> options;
	/** 答错次数 */
	public int wrongCount;

	public boolean isBlankType() {
		return !TextUtils.isEmpty(content);
	}

	/**
	 * Reads a question object in the server's question shape: content{text,image,audio,wordBlank},
	 * itemList[{itemCode,questionItem}], rightAnswer, userAnswer{answer}, wrongCount.
	 */
	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		JSONObject jsonContent = json.optJSONObject("content");
		if (jsonContent != null) {
			contentText = jsonContent.optString("text");
			contentImage = jsonContent.optString("image");
			contentAudio = jsonContent.optString("audio");
			content = jsonContent.optString("wordBlank");
		}
		correctAnswer = json.optString("rightAnswer");
		// rightAnswer is the whole word; answer keeps its letters at the blanks of content.
		answer = "";
		for (int i = 0; isBlankType() && i < content.length(); i++) {
			if (content.charAt(i) == '_') {
				answer += correctAnswer.charAt(i);
			}
		}
		JSONObject jsonUserAnswer = json.optJSONObject("userAnswer");
		userAnswer = jsonUserAnswer != null ? jsonUserAnswer.optString("answer") : "";
		wrongCount = json.optInt("wrongCount");
		JSONArray jsonItems = json.optJSONArray("itemList");
		if (jsonItems != null) {
			options = new ArrayList<>();
			for (int i = 0; i < jsonItems.length(); i++) {
				JSONObject jsonItem = jsonItems.optJSONObject(i);
				if (jsonItem == null) {
					continue;
				}
				OptionsItemModel option = new OptionsItemModel();
				option.setCode(jsonItem.optString("itemCode"));
				option.setValue(jsonItem.optString("questionItem"));
				options.add(option);
			}
		}
	}
}
