/*
 * Renders a spoken fill-in-the-blank question with its answers already filled in. fillBlanks reads
 * "{{key}}" markers from the stem text and looks up each key in the JSON rightAnswer. It then
 * turns the markers into blank markup for ExamQuestionTextView and writes the answers into the
 * resulting read-only blanks in order. The header, audio player and answer explanation toggle are
 * bound the same way as in the other question adapters.
 */
package com.cyvorio.teacher.modules.homework.assign.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsabex.coretext.block.EditableBlank;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;
import com.cyvorio.teacher.widgets.ExamQuestionTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 口语填空题
 */
public class SpeakBlankAdapter extends QuestionItemAdapter {
	
	/**
	 * Collects the numeric id of every marker that replaceBlanks finds; each bind appends to it,
	 * and nothing in this class clears it.
	 */
	public List<Integer> blankIds = new ArrayList<Integer>();
	
	public SpeakBlankAdapter(Context context, BaseAdapter parent, int viewType, QuestionInfo item){
		super(context, parent, viewType, item);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SpeakBlankHolder holder;
		if(convertView == null){
			holder = new SpeakBlankHolder();
			convertView = View.inflate(context, R.layout.layout_question_speak_blank, null);
			holder.dimText = (TextView) convertView.findViewById(R.id.question_dim);
			holder.moreButton = (TextView) convertView.findViewById(R.id.question_more);
			holder.answerExplain = (TextView) convertView.findViewById(R.id.question_answerexplain);
			holder.blankText = (ExamQuestionTextView) convertView.findViewById(R.id.question_text);
			holder.audioPlayer = (AudioAutoPlayWidget) convertView.findViewById(R.id.question_audio);
			convertView.setTag(holder);
		}else{
			holder = (SpeakBlankHolder) convertView.getTag();
		}
		
		QuestionInfo item = getItem(position);
		holder.dimText.setText((item.parentIndex + 1)+".");
		
		//处理填空
		fillBlanks(holder, item);
		
		//处理解析及播放
		holder.answerExplain.setText(item.answerExplain);
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (holder.answerExplain.getVisibility() == View.VISIBLE) {
					holder.answerExplain.setVisibility(View.GONE);
				} else {
					holder.answerExplain.setVisibility(View.VISIBLE);
				}
			}
		});
		
		QuestionInfo.ContentInfo content = item.content;
		if(content!=null && !TextUtils.isEmpty(item.content.audio)){
			holder.audioPlayer.setVisibility(View.VISIBLE);
			holder.audioPlayer.setAudioPath(item.content.audio);
		}else{
			holder.audioPlayer.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	private void fillBlanks(SpeakBlankHolder holder, QuestionInfo item){
		// rightAnswer must be a JSON object keyed by the marker names. For example, stem "I {{1}}
		// a {{2}}" with {"1":"am{{|}}be","2":"boy"} yields answers ["am","boy"].
		String answerInfo = item.rightAnswer;
		
		// Null content is treated as an empty stem, which yields no keys and no blanks.
		String text = item.content == null ? "" : item.content.text;
		List<String> keys = extractBlankKeys(text);
		
		List<String> answers = new ArrayList<String>();
		try{
			JSONObject object = new JSONObject(answerInfo);
			for(int i=0; i<keys.size(); i++){
				// optString returns an empty string for a missing key, so an unmatched marker
				// still takes a slot and keeps later answers aligned with their blanks.
				String answer = object.optString(keys.get(i));
				int splitIndex = answer.indexOf("{{|}}");
				// Only the text before the first "{{|}}" is kept; a separator at position 0 leaves
				// the whole string.
				if(splitIndex > 0){
					answer = answer.substring(0, splitIndex);//取正确答案
				}
				answers.add(answer);
			}
		}catch(JSONException e){
			// If parsing fails, answers keeps only what was added before the failure and the blanks
			// past it stay empty; the error is just printed.
			e.printStackTrace();
		}
		
		String stem = replaceBlanks(text);
		
		holder.blankText
		.setContent(stem)
		.setTextColor(context.getResources().getColor(R.color.color_text_main))
		.setTypeface(Typeface.DEFAULT_BOLD)
		.setTextSize(40)
		.commit();
		// Blanks are matched to answers by position. Blanks beyond the answer list, e.g. after a
		// parse failure, get empty text, and every blank is locked against editing.
		List<?> blankList = holder.blankText.getEditableList();
		for(int i=0; i<blankList.size(); i++){
			EditableBlank blank = (EditableBlank) blankList.get(i);
			blank.setEditable(false);
			blank.setColor(context.getResources().getColor(R.color.color_main_app));
			String answer = i < answers.size() ? answers.get(i) : "";
			blank.setText(answer);
		}
	}

	/**
	 * The reluctant ".*?" stops at the nearest "}}", so "{{1}} and {{2}}" yields keys "1" and "2"
	 * rather than one key spanning both markers.
	 */
	private List<String> extractBlankKeys(String text){
		String pattern ="\\{\\{.*?\\}\\}";
		 Pattern p = Pattern.compile(pattern);
		 Matcher m  = p.matcher(text);
		 List<String> list = new ArrayList<String>();
		  while (m.find()) {
             String key = m.group();
             if(!TextUtils.isEmpty(key)){
            	 key = key.replaceAll("\\{\\{", "");
                 key = key.replaceAll("\\}\\}", "");
                 list.add(key);
             }
          }
		  return list;
	}
	
	/**
	 * Replaces each "{{n}}" marker with fillin blank markup whose id is n, e.g. "{{3}}" becomes
	 * markup carrying "id":3. Keys must parse as integers; otherwise Integer.valueOf throws
	 * NumberFormatException to the caller.
	 */
	public String replaceBlanks(String text) {
        String pattern ="\\{\\{.*?\\}\\}";
		 Pattern p = Pattern.compile(pattern);
		 Matcher m  = p.matcher(text);
		  while (m.find()) {
             String key = m.group();
             if(!TextUtils.isEmpty(key)){
            	 key = key.replaceAll("\\{\\{", "");
                 key = key.replaceAll("\\}\\}", "");
                 int id = Integer.valueOf(key);
                 blankIds.add(id);
                 String newContent = "#{\"class\":\"fillin\", \"size\":\"express\", \"type\":\"blank\", \"id\":" + id + "}#";
                 // The matcher keeps scanning the original text, so reassigning text does not
                 // disturb it. A repeated marker is fully replaced on its first hit, yet each hit
                 // still adds its id.
                 text = text.replace(m.group(), newContent);
             }
          }
        return text;
    }

	/**
	 * Views of one row; blankText renders the stem with its blanks.
	 */
	class SpeakBlankHolder{
		public TextView dimText;
		public ExamQuestionTextView blankText;
		public AudioAutoPlayWidget audioPlayer;
		public TextView answerExplain;
		public TextView moreButton;
	}

}
