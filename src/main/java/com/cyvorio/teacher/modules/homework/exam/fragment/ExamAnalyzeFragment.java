/*
 * Shows a swipeable analysis of every question in one exam result, one page per QuestionInfo. Each
 * page is a word, listening, speaking or grammar fragment, chosen by QuestionTypeHelper's
 * category. Arguments built by ExamResultLVAdapter select the result, the page to open and the
 * sub-question within it. onViewCreatedImpl must configure the pager before readArguments builds
 * and attaches the pages. Each page change stores the question in view in CacheManager and pauses
 * shared audio, while a local broadcast carrying a QuestionInfo redraws the header with its
 * number, dimension name and a colored rate.
 */
package com.cyvorio.teacher.modules.homework.exam.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BroadcastUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.CacheManager;
import com.cyvorio.teacher.base.player.MusicPlayer;
import com.cyvorio.teacher.base.player.PlayerListener;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.homework.exam.ExamMode;
import com.cyvorio.teacher.modules.homework.exam.ExamModeHolder;
import com.cyvorio.teacher.modules.homework.exam.QuestionTypeHelper;
import com.cyvorio.teacher.modules.homework.exam.adapter.FragmentPagerAdapter;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.data.WordGroupResult;
import com.cyvorio.teacher.modules.homework.exam.fragment.grammar.ExamGrammarFragment;
import com.cyvorio.teacher.modules.homework.exam.fragment.listen.ExamListenFragment;
import com.cyvorio.teacher.modules.homework.exam.fragment.speak.ExamAnalyzeSpeakFragment;
import com.cyvorio.teacher.modules.homework.exam.fragment.word.ExamWordFragment;

import java.util.ArrayList;

public class ExamAnalyzeFragment extends BaseUIFragment<AssignTaskModel> {
    @Bind(R.id.vp_exam_analyze)
    ViewPager mVpExamAnalyze;
    @Bind(R.id.question_dim)
    TextView mDimView;
    @Bind(R.id.question_rate)
    TextView mRateView;
    /**
     * Index i holds the page for examResult.questions[i]; setCurrentQuestion looks pages up by
     * that same index.
     */
    private ArrayList<BaseSubFragment> subFragments;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Read from the arguments and forwarded only to speaking pages.
     */
    private int examId;
    private int currentPosition;
    /**
     * true when opened for a single student; it changes the speaking pages' arguments and the
     * header wording in showQuestionInfo.
     */
    private boolean oneStudentDetail;
    private WordGroupResult examResult;
    /**
     * Page to open first, plus the sub-question for that page only; both stay 0 when the arguments
     * omit them.
     */
    private int position = 0;
    private int subPosition = 0;

    /**
     * Selecting a page first records its question, then pauses audio so a recording started on the
     * previous page does not keep playing.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setCurrentQuestion(position);
            pauseAudio();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }
    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.layout_exam_analyze_fragment, null);
        // Fills the @Bind fields, which stay set until ButterKnife.unbind in onDestroyViewImpl.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        setupTitle();
        // The pager must have its listener and page limit before readArguments attaches the
        // adapter. The receiver is also registered before the pages are built.
        setupViewPager();
        IntentFilter resultFilter = new IntentFilter();
        resultFilter.addAction("com.cyvorio.teacher_question_selected");
        BroadcastUtils.registerLocalReceiver(resultReceiver, resultFilter);
        readArguments();
    }

    private void setupViewPager() {
        // Keeps two pages on each side of the current one alive, so nearby question pages keep
        // their state while swiping.
        mVpExamAnalyze.setOffscreenPageLimit(2);
        mVpExamAnalyze.addOnPageChangeListener(pageChangeListener);
    }

    private void setupTitle() {
        getUIFragmentHelper().getTitleBar().setTitle("答题情况");
    }

    private void readArguments() {
        if (getArguments() != null) {
            // The shared exam mode is set to analysis before any page fragment is created.
            ExamModeHolder.INSTANCE.setExamMode(ExamMode.EXAM_ANALYZE.getValue());
            examId = getArguments().getInt("intent_exam_id");
            oneStudentDetail = getArguments().getBoolean("one_student_speak_detail",false);
            examResult = (WordGroupResult) getArguments().getSerializable("intent_exam_result_info");
            position = getArguments().getInt("intent_exam_result_position");
            subPosition = getArguments().getInt("intent_exam_result_sub_position");
            // Pages are built only when arguments exist; without them the pager never gets an
            // adapter and stays empty.
            buildFragments();
        }
    }

    private void buildFragments() {
        subFragments = new ArrayList<>();
        BaseSubFragment fragment = new BaseSubFragment();
        for (int i = 0; i < examResult.questions.size(); i++) {
            QuestionInfo question = examResult.questions.get(i);
            Bundle bundle = new Bundle();
            // Sent as a string because ExamBaseFragment reads this key with getString into
            // examType.
            bundle.putString("intent_exam_type",String.valueOf(examResult.level));
            int category = QuestionTypeHelper.getQuestionCategory(question.questionDim);
            // Category comes from questionDim through QuestionTypeHelper: 1 builds a word page, 2
            // listening, 3 speaking, 4 grammar.
            switch (category) {
                case 1:
                    bundle.putSerializable("intent_question_item", question);
                    fragment = ExamWordFragment.newFragment(getActivity(), ExamWordFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
                    break;
                case 2:
                    bundle.putSerializable("intent_question_item", question);
                    // Only the tapped page gets the requested sub-question. With position 3 and
                    // subPosition 2, question 3's page receives 2, and every other listening or
                    // speaking page gets no such key.
                    if (position == i) {
                        bundle.putInt("intent_exam_result_sub_position", subPosition);
                    }
                    fragment = ExamListenFragment.newFragment(getActivity(),ExamListenFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
                    break;
                case 3:
                    bundle.putSerializable("intent_question_item", question);
                    // One-based number for the speaking page, so the first question is 1.
                    bundle.putInt("intent_question_index", i + 1);
                    bundle.putInt("intent_exam_id", examId);
                    // The result's title is what is sent as the student name.
                    bundle.putString("student_name", examResult.title);
                    bundle.putBoolean("one_student_speak_detail", oneStudentDetail);
                    if (position == i) {
                        bundle.putInt("intent_exam_result_sub_position", subPosition);
                    }
                    fragment = ExamAnalyzeSpeakFragment.newFragment(getActivity(), ExamAnalyzeSpeakFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
                    break;
                case 4:
                    bundle.putSerializable("intent_question_item", question);
                    fragment = ExamGrammarFragment.newFragment(getActivity(), ExamGrammarFragment.class,bundle, BaseUIFragment.AnimType.ANIM_NONE);
                    break;
            }
            // One page per question, so page index equals question index; setCurrentItem and
            // setCurrentQuestion rely on that.
            subFragments.add(fragment);
        }

        pagerAdapter = new FragmentPagerAdapter(getFragmentManager());
        pagerAdapter.setFragments(subFragments);
        mVpExamAnalyze.setAdapter(pagerAdapter);
        // For a non-zero position the pager fires onPageSelected, which in turn calls
        // setCurrentQuestion.
        mVpExamAnalyze.setCurrentItem(position);
        // ViewPager reports no selection when the item stays at 0, so the first page is recorded
        // here instead. This happens only when no sub-question was requested; with position 0 and
        // subPosition 1, nothing is stored at this point.
        if (position == 0 && subPosition == 0)
            setCurrentQuestion(position);
    }

    /**
     * Resolves the page at position to the QuestionInfo in view and stores it in CacheManager. A
     * question without sub-questions is stored as is. With sub-questions, a listening or speaking
     * page supplies its current sub index (index 1 stores subQuestions[1]), and a word or grammar
     * page stores null.
     */
    private void setCurrentQuestion(int position) {
        currentPosition = position;
        // The parameter shadows the position field, and it must be a valid index into both
        // questions and subFragments.
        QuestionInfo question = examResult.questions.get(position);
        if (question.subQuestions != null && question.subQuestions.size() > 0) {
            BaseSubFragment fragment = subFragments.get(position);
            if (fragment instanceof ExamListenFragment) {
                int subPosition = ((ExamListenFragment) fragment).getCurrentSubIndex();
                question = question.subQuestions.get(subPosition);
            } else if (fragment instanceof ExamAnalyzeSpeakFragment) {
                int subPosition = ((ExamAnalyzeSpeakFragment) fragment).getCurrentSubIndex();
                question = question.subQuestions.get(subPosition);
            } else {
                question = null;
            }
        }
        CacheManager.setCurrentQuestion(question);
    }

    /**
     * Called from resultReceiver with the broadcast QuestionInfo. It writes the one-based number
     * with the dimension name, then a rate label colored by band.
     */
    private void showQuestionInfo(QuestionInfo question) {
        mDimView.setText((question.parentIndex + 1) + "." + question.dimName);
        // hundredths of a percent first, so 0.57 (56.99999999999999 times 100) still shows 57
        int rate = (int) (Math.round(question.rightRate * 10000.0) / 100);
        // Speaking questions (category 3) say 准确率 instead of 正确率, and both keep the percent.
        String rateStr = "正确率:" + rate + "%";
        if (QuestionTypeHelper.getQuestionCategory(question.questionDim) == 3 ){
            rateStr = "准确率:" + rate+"%";
        }
        // For one student, a word question shows a verdict in which any non-zero rate counts as
        // right, so 40 shows 正确. Listening does the same, except questionDim 25, which also shows
        // 半对 for rates between 0 and 100 such as 50. Speaking and grammar keep the percent.
        if (oneStudentDetail) {
            if (QuestionTypeHelper.getQuestionCategory(question.questionDim) == 1) {
                rateStr = "作答:" + (rate == 0 ? "错误" : "正确");
            } else if (QuestionTypeHelper.getQuestionCategory(question.questionDim) == 2) {
                if (question.questionDim == 25){
                    rateStr = "作答:" + (rate == 0 ? "错误" : rate == 100 ? "正确" : "半对");
                }else {
                    rateStr = "作答:" + (rate == 0 ? "错误" : "正确");
                }
            }
        }
        SpannableString spannableString = new SpannableString(rateStr);
        ForegroundColorSpan textColorSpan;
        // Bands of 90 and up, 60 to 89, and below 60 pick the span color. Verdict labels are
        // colored by the same rate, so 半对 at 50 gets the lowest band.
        if(rate >= 90){
            textColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_58d73f));
        } else if(rate >= 60) {
            textColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_ffc039));

        } else {
            textColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_ff9088));
        }
        // Only the text after the first ':' is colored, and every label here contains one; for
        // 正确率:75% the span covers 75%.
        spannableString.setSpan(textColorSpan, rateStr.indexOf(":") + 1, rateStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mRateView.setText(spannableString);
    }

    /**
     * Handles the question-selected action registered in onViewCreatedImpl and shows the
     * QuestionInfo carried under intent_question_item.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.cyvorio.teacher_question_selected".equals(intent.getAction())){
                QuestionInfo question = (QuestionInfo)intent.getSerializableExtra("intent_question_item");
                showQuestionInfo(question);
            }
        }
    };

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Undoes both the binding and the receiver registration made when the view was created, so
        // later broadcasts stop reaching showQuestionInfo.
        ButterKnife.unbind(this);
        BroadcastUtils.unregisterLocalReceiver(resultReceiver);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Audio is paused on any visibility change, whether shown or hidden.
        pauseAudio();
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Leaving the screen also stops playback.
        pauseAudio();
    }

    private void pauseAudio(){
        // The player is fetched by service name on every call and cast to MusicPlayer.
        MusicPlayer musicPlayer = (MusicPlayer) getSystemService("com.cyvorio.wb_audioPlayerservice");
        musicPlayer.pause();
    }

    private void onAudioEvent(int code) {

    }

    PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onPlayStateChanged(com.solsabex.framework.audio.bean.Song song, int state) {
            onAudioEvent(state);
        }

        @Override
        public void onPlayCode(int code) {
        }
    };

}
