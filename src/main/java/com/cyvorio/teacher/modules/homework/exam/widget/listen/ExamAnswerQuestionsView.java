/*
 * Shows a question with audio and one or more sub-questions, paged in a ViewPager with one dot per
 * page. setData builds one single-row ListView page per sub-question, each listing that
 * sub-question's options marked with the right and user answers. It then moves to the start index
 * given at construction. Each page change records the index, moves the green dot and preloads the
 * selected sub-question's audio. prepareAudio separately points the audio widget at the top-level
 * question's audio.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.listen;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ListDataAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.CacheManager;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.ExamOptionView;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 看音作答
 */

public class ExamAnswerQuestionsView extends BaseExamListenView {

    private AudioAutoPlayWidget audioWidget;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private PagePagerAdapter adapter;
    private List<View> pages;
    /**
     * Page to show after setData. It is set from the constructor, updated on every page selection
     * and readable through getCurrentIndex.
     */
    private int currentIndex;

    public ExamAnswerQuestionsView(BaseUIFragment fragment, int index) {
        super(fragment);
        currentIndex = index;
    }

    /**
     * Runs from the base constructor, so currentIndex is still 0 here and is assigned afterwards.
     */
    public void initView() {
        inflate(getContext(), R.layout.view_el_answer_questions, this);
        audioWidget = (AudioAutoPlayWidget) findViewById(R.id.play_audio);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
    }

    @Override
    public void setData(QuestionInfo data) {
        this.data = data;
        initPager();
    }

    /**
     * Uses the top-level question's audio, not a sub-question's, so content must be non-null.
     */
    public void prepareAudio() {
        if (data != null) {
            audioWidget.setAudioPath(data.content.audio);
        }
    }

    private void initPager() {

        // A question with no sub-questions becomes its own single sub-question, so the pager
        // always has at least one page. This replaces data.subQuestions in the caller's object,
        // and hides the dots and the pager background.
        if (data.subQuestions == null || data.subQuestions.size() == 0) {
            data.subQuestions = new ArrayList<>();
            data.subQuestions.add(data);
            dotsLayout.setVisibility(GONE);
            viewPager.setBackgroundResource(0);
        }

        createPages();

        // With a limit of 2, pages up to two positions away stay attached.
        viewPager.setOffscreenPageLimit(2);
        adapter = new PagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageListener);

        addDots(data.subQuestions.size());
        // Dot 0 is marked first, and if currentIndex differs, the switch below fires
        // onPageSelected, which moves the mark. With 3 sub-questions and index 2, the dots end as
        // grey, grey, green.
        setSelectedDot(0);

        viewPager.setCurrentItem(currentIndex, true);

    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            setSelectedDot(position);
            preloadPageAudio(position);
        }

    };

    /**
     * position indexes data.subQuestions, which holds one entry per page.
     */
    private void preloadPageAudio(int position) {
        CacheManager.preloadAudio(data.subQuestions.get(position));
    }

    /**
     * 更新点点
     *
     * @param count
     */
    private void addDots(int count) {
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 6 on each side.
            lp.rightMargin = lp.leftMargin = 6;
            dot.setImageResource(R.drawable.ic_answer_questions_dot_grey);
            dotsLayout.addView(dot, lp);
        }
    }


    /**
     * 选中
     *
     * @param index
     */
    private void setSelectedDot(int index) {
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            ((ImageView) dotsLayout.getChildAt(i)).setImageResource(i == index ?
                    R.drawable.ic_answer_questions_dot_green : R.drawable.ic_answer_questions_dot_grey);
        }
    }

    /**
     * Each page is a ListView whose adapter holds exactly one sub-question, so its single row
     * carries the title, options and explanation toggle. Pages are built once and kept in the list
     * for the pager adapter.
     */
    private void createPages() {
        pages = new ArrayList<>();

        for (int i = 0; i < data.subQuestions.size(); i++) {
            ListView listView = new ListView(getContext());
            listView.setCacheColorHint(getResources().getColor(R.color.transparent));
            listView.setSelector(new ColorDrawable(0));

            List<QuestionInfo> list = new ArrayList<>();
            list.add(data.subQuestions.get(i));

            PageListAdapter pageListAdapter = new PageListAdapter(getContext());
            pageListAdapter.setItems(list);
            listView.setAdapter(pageListAdapter);

            pages.add(listView);
        }
    }

    private class PagePagerAdapter extends PagerAdapter {

        public int getCount() {
            return data.subQuestions.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes the pager rebuild every page whenever the adapter is notified of
         * changes.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Pages are only detached here. instantiateItem re-attaches the same cached view from
         * pages, so each page view is created once.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

    }

    /**
     * Inflates a fresh row on every call without using convertView.
     */
    class PageListAdapter extends ListDataAdapter<QuestionInfo> {

        public PageListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final QuestionInfo questionInfo = getItem(position);
            View itemView = View.inflate(ExamAnswerQuestionsView.this.getContext(), R.layout.adapter_answer_questions_item, null);
            LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.ll_container);
            TextView questionView = (TextView) itemView.findViewById(R.id.tv_title);

            TextView answerView = (TextView) itemView.findViewById(R.id.tv_anser_content);
            final LinearLayout answerLayout = (LinearLayout) itemView.findViewById(R.id.ll_answer_content);
            TextView questionMore = (TextView) itemView.findViewById(R.id.question_more);
            answerLayout.setVisibility(View.GONE);
            // The explanation comes from the outer question, not from this row's sub-question, so
            // every page shows the same text. The row starts collapsed, and question_more toggles
            // it.
            if (TextUtils.isEmpty(ExamAnswerQuestionsView.this.data.answerExplain)) {
                questionMore.setVisibility(View.GONE);
            } else {
                answerView.setText(ExamAnswerQuestionsView.this.data.answerExplain);
                questionMore.setVisibility(View.VISIBLE);
                questionMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (answerLayout.getVisibility() == View.VISIBLE) {
                            answerLayout.setVisibility(View.GONE);
                        } else {
                            answerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // With no title text, the title keeps its space when the sub-question has fewer than 4
            // options and is removed otherwise. content and itemList must be non-null.
            if (TextUtils.isEmpty(questionInfo.content.text)) {
                if (questionInfo.itemList.size() < 4) {
                    questionView.setVisibility(View.INVISIBLE);
                } else {
                    questionView.setVisibility(View.GONE);

                }
            } else
                questionView.setText(questionInfo.content.text);

            addOptions(position, layout, questionInfo);

            return itemView;
        }

    }

    /**
     * Adds one ExamOptionView per option to the row's container, each marked with the
     * sub-question's rightAnswer and userAnswer.answer, so userAnswer must be non-null.
     */
    private void addOptions(final int position, final LinearLayout parent, QuestionInfo questionInfo) {
        List<QuestionInfo.ItemInfo> itemList = questionInfo.itemList;
        for (int i = 0; i < itemList.size(); i++) {

            final QuestionInfo.ItemInfo item = itemList.get(i);
            ExamOptionView optionView = new ExamOptionView(getContext(), item);

            optionView.showResult(questionInfo.rightAnswer, questionInfo.userAnswer.answer);

            parent.addView(optionView);
        }
    }

}
