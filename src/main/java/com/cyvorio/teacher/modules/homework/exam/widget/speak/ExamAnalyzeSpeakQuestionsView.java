/*
 * Shows a speaking question as swipeable pages, one scene answer view per sub-question, with dots
 * marking the current page. setData stores the question, and bindQuestions builds every page up
 * front, hands the list to the inner adapter and draws the dots. Each page change records the
 * index, recolours the dots, passes the selected sub-question to the cache manager and pauses the
 * shared audio player.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.speak;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.player.MusicPlayer;
import com.cyvorio.teacher.base.util.CacheManager;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;

import java.util.ArrayList;
import java.util.List;

public class ExamAnalyzeSpeakQuestionsView extends ExamAnalyzeSpeakBaseView {
    /**
     * Page to open on setData, then kept in step with the selected page and read back through
     * getCurrentIndex.
     */
    private int currentIndex;
    private TextView textView;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private QuestionInfo question;
    /**
     * One prebuilt page per sub-question, in the same order, so adapter positions index straight
     * into this list.
     */
    private List<View> views;
    private AnswerPagerAdapter pagerAdapter;
    public int examId;

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            setSelectedDot(position);
            cacheQuestion(position);
            pauseAudio();
        }
    };

    private AudioAutoPlayWidget audioWidget;

    public ExamAnalyzeSpeakQuestionsView(BaseUIFragment fragment, int index, int examId) {
        super(fragment);
        this.currentIndex = index;
        this.examId = examId;
    }

    @Override
    public void inflateLayout() {
        inflate(getContext(), R.layout.view_el_answer_questions, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        textView = (TextView) findViewById(R.id.tv_text);
        audioWidget = (AudioAutoPlayWidget) findViewById(R.id.play_audio);
        audioWidget.setVisibility(View.GONE);
    }

    @Override
    public void setData(QuestionInfo question) {
        this.question = question;
        bindQuestions();
    }

    private void bindQuestions() {
        if (!TextUtils.isEmpty(question.content.text)) {
            textView.setText(question.content.text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        // With no sub-questions the question becomes its own single page: the list is replaced by
        // one holding the question itself, the lone dot is hidden and the pager background is
        // cleared.
        if(question.subQuestions == null || question.subQuestions.size() == 0) {
            question.subQuestions = new ArrayList<QuestionInfo>();
            question.subQuestions.add(question);
            dotsLayout.setVisibility(GONE);
            viewPager.setBackgroundResource(0);
        }
        buildPages();
        // Keeps two pages on either side of the current one attached while swiping.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new AnswerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageListener);
        addDots(question.subQuestions.size());
        // Dot 0 is marked first because setCurrentItem fires onPageSelected only when the page
        // changes. With currentIndex 2 the listener then moves the mark to dot 2; with 0 no
        // callback comes and dot 0 stays marked.
        setSelectedDot(0);
        viewPager.setCurrentItem(currentIndex, true);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private class AnswerPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Treating every item as moved makes a data-set change rebuild all pages rather than reuse
         * stale ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return question.subQuestions.size();
        }

        /**
         * Pages are never created here: the prebuilt view is attached, and destroyItem detaches
         * the same instance so it can be added again later.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }
    }

    private void cacheQuestion(int position) {
        QuestionInfo subQuestion = this.question.subQuestions.get(position);
        CacheManager.cacheQuestion(subQuestion);
    }

    private void pauseAudio() {
        // Looks up the player registered under this service name and pauses it, so audio started
        // on one page does not keep playing after a swipe.
        MusicPlayer musicPlayer = (MusicPlayer) BaseApp.getAppContext().getSystemService("com.cyvorio.wb_audioPlayerservice");
        musicPlayer.pause();
    }

    private void addDots(int size) {
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, giving 12 pixels between neighbouring dots.
            layoutParams.rightMargin = 6;
            layoutParams.leftMargin = 6;
            dot.setImageResource(R.drawable.ic_answer_questions_dot_grey);
            dotsLayout.addView(dot, layoutParams);
        }
    }

    private void setSelectedDot(int index) {
        for (int i = 0; i < dotsLayout.getChildCount(); ++i) {
            ImageView dot = (ImageView) dotsLayout.getChildAt(i);
            if (i == index) {
                dot.setImageResource(R.drawable.ic_answer_questions_dot_green);
            } else {
                dot.setImageResource(R.drawable.ic_answer_questions_dot_grey);
            }
        }
    }

    private void buildPages() {
        views = new ArrayList<View>();
        for(int i = 0; i < this.question.subQuestions.size(); i++) {
            // Each page gets the exam id, exam type and single-student flag before setData,
            // because its setData may start an answer load that reads them.
            ExamAnalyzeSpeakSceneAnswerView answerView = new ExamAnalyzeSpeakSceneAnswerView(this.fragment);
            answerView.setExamID(this.examId);
            answerView.setExamType(this.examType);
            answerView.setFromOneStudent(this.fromOneStudent);
            answerView.setData(this.question.subQuestions.get(i));
            this.views.add(answerView);
        }
    }
}
