/*
 * Shows a read-only list of questions handed in under the "bundle_question_list" argument. Each
 * row shows the question content, then either a blank-fill view or the answer options marked
 * against the user's answer, and how many times the question was answered wrong. onCreateImpl
 * reads the list before onViewCreatedImpl gives it to a QuestionAdapter, so callers must put it in
 * the arguments when the fragment is built. Rows are recycled, with their child views cached in a
 * ViewHolder stored as the row's tag.
 */
package com.cyvorio.teacher.modules.homework.competition;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.OptionsItemModel;
import com.cyvorio.teacher.base.database.bean.QuestionBlankBean;
import com.cyvorio.teacher.base.player.MusicPlayer;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;
import com.cyvorio.teacher.widgets.GymOptionView;
import com.cyvorio.teacher.widgets.GymWordBlankView;

import java.util.ArrayList;
import java.util.List;

public class LoopWordDetailItemFragment extends BaseUIFragment<AssignTaskModel> {
    private ListView listView;

    private ArrayList<QuestionBlankBean> questionList;

    private MusicPlayer audioService;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_EMBEDDED);

        // The cast is unchecked: whatever serialized list the caller put under this key becomes
        // the adapter's items.
        questionList = (ArrayList<QuestionBlankBean>) getArguments().getSerializable("bundle_question_list");

        // The player is looked up by name through the framework's getSystemService and cast, so
        // whatever is registered under this name must be a MusicPlayer or the cast throws.
        audioService = (MusicPlayer) getSystemService("com.cyvorio.wb_audioPlayerservice");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_common_listview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        listView = (ListView) view.findViewById(R.id.common_list);

        // The adapter is filled from questionList, which onCreateImpl has already read from the
        // arguments.
        QuestionAdapter adapter = new QuestionAdapter(getActivity());
        adapter.setItems(questionList);
        listView.setAdapter(adapter);
    }

    /**
     * Holds the child views of one row so findViewById runs only when a row is first inflated, not
     * on every bind.
     */
    class ViewHolder {
        public TextView questionIndex;
        public TextView wrongCountText;
        public TextView contentText;
        public ImageView contentImage;
        public AudioAutoPlayWidget audioWidget;

        public LinearLayout optionsLayout;

        public GymWordBlankView blankView;

        public View divider;
    }

    class QuestionAdapter extends ListDataAdapter<QuestionBlankBean> {
        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row: inflate it and cache its views; otherwise reuse
            // the holder kept in the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_loop_word_detail_question_item, null);
                holder = new ViewHolder();

                holder.questionIndex = (TextView) convertView.findViewById(R.id.question_index);
                holder.wrongCountText = (TextView) convertView.findViewById(R.id.question_wrong_count);
                holder.contentText = (TextView) convertView.findViewById(R.id.gym_question_conent_text);
                holder.contentImage = (ImageView) convertView.findViewById(R.id.gym_question_conent_image);
                holder.audioWidget = (AudioAutoPlayWidget) convertView.findViewById(R.id.gym_question_content_audio);
                holder.blankView = (GymWordBlankView) convertView.findViewById(R.id.gym_question_blank);
                holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.gym_question_options);
                holder.divider = convertView.findViewById(R.id.divider);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every branch below sets visibility both ways, because a recycled row may still show
            // the previous question's text, image, audio or options.
            final QuestionBlankBean item = this.getItem(position);
            if (!TextUtils.isEmpty(item.contentText)) {
                holder.contentText.setText(item.contentText);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setTextSize(19f);
            } else {
                holder.contentText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.contentImage)) {
                holder.contentImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(item.contentImage, holder.contentImage, 0);
            } else {
                holder.contentImage.setVisibility(View.GONE);
            }

            // Audio is shown only when it is the sole content; a question that also has text or an
            // image hides the audio widget.
            if (!TextUtils.isEmpty(item.contentAudio) && TextUtils.isEmpty(item.contentText)
                    && TextUtils.isEmpty(item.contentImage)) {
                holder.audioWidget.setVisibility(View.VISIBLE);
                holder.audioWidget.setAudioPath(item.contentAudio);
            } else {
                holder.audioWidget.setVisibility(View.GONE);
            }

            // A blank-type question clears and hides the options layout so a recycled row from a
            // choice question keeps none of its old option views.
            if (item.isBlankType()) {
                holder.blankView.setVisibility(View.VISIBLE);
                holder.optionsLayout.removeAllViews();
                holder.optionsLayout.setVisibility(View.GONE);
                holder.blankView.showQuestion(item);
            } else {
                holder.blankView.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.VISIBLE);
                // Options are rebuilt from scratch on each bind, one inflated GymOptionView per
                // OptionsItemModel.
                holder.optionsLayout.removeAllViews();
                if (item.options != null && item.options.size() > 0) {
                    holder.optionsLayout.removeAllViews();
                    List<OptionsItemModel> optionsItemModels = item.options;
                    for (int i = 0; i < optionsItemModels.size(); i++) {
                        OptionsItemModel optionsItemModel = optionsItemModels.get(i);
                        final GymOptionView latexOptionView = (GymOptionView) View.inflate(getActivity(),
                                R.layout.layout_gym_question_option, null);
                        latexOptionView.bindData(optionsItemModel.getCode(), optionsItemModel.getValue(),
                                R.drawable.bg_gym_question_option_analyze);
                        // isCorrect compares the whole answers and calls equals on correctAnswer,
                        // so that field must be non-null. Example: correct "B", user "A" marks
                        // option A as a wrong pick and puts the result icon on B; user "B" marks B
                        // as a right pick and shows no icon.
                        boolean isCorrect = item.correctAnswer.equals(item.userAnswer);
                        if (optionsItemModel.getCode().equals(item.userAnswer)) {
                            latexOptionView.setSelectResult(isCorrect);
                        }
                        if (!isCorrect && optionsItemModel.getCode().equals(item.correctAnswer)) {
                            latexOptionView.showResultIcon();
                        }
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Each option gets 15dp side margins and an 8dp gap below it.
                        layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dip2px(15f);
                        layoutParams.bottomMargin = DensityUtils.dip2px(8f);
                        holder.optionsLayout.addView(latexOptionView, layoutParams);
                    }
                }
            }

            // Positions are 0-based, so the label shows position + 1.
            holder.questionIndex.setText("题目" + (position + 1) + ".");

            String wrongCountStr = String.valueOf(item.wrongCount);
            String strwrongCount = "答错" + wrongCountStr + "次";
            SpannableString spannableString = new SpannableString(strwrongCount);
            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(getResources().getColor(R.color.color_button_red));
            // Colours only the number inside "答错N次". Example: wrongCount 3 gives "答错3次"; indexOf
            // finds "3" at 2, so the span covers 2 to 3. The prefix has no digits, so the first
            // match is always the number itself.
            int start = strwrongCount.indexOf(wrongCountStr);
            int length = wrongCountStr.length();
            spannableString.setSpan(foregroundColorSpan, start,
                    strwrongCount.indexOf(wrongCountStr) + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            holder.wrongCountText.setText(spannableString);

            // The last row hides its divider and every other row shows it, again because rows are
            // recycled.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
