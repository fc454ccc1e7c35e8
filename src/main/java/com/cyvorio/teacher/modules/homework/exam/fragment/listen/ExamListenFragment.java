/*
 * Shows one listening question and prepares its audio once the page is both built and visible to
 * the user. onCreateViewImpl binds the container, picks an answer view by question dimension, adds
 * it and tries to prepare audio. setUserVisibleHint records visibility and tries again. Audio is
 * prepared only when both conditions hold, so whichever of the two arrives last triggers it.
 */
package com.cyvorio.teacher.modules.homework.exam.fragment.listen;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamBaseFragment;
import com.cyvorio.teacher.modules.homework.exam.widget.listen.BaseExamListenView;
import com.cyvorio.teacher.modules.homework.exam.widget.listen.ExamAnswerQuestionsView;
import com.cyvorio.teacher.modules.homework.exam.widget.listen.ExamFillInView;
import com.cyvorio.teacher.modules.homework.exam.widget.listen.ExamSelectPicView;

/**
 * 听力部分的题目
 */
public class ExamListenFragment extends ExamBaseFragment {

    @Bind(R.id.rl_container)
    RelativeLayout rlContainer;

    private BaseExamListenView currentView;

    /**
     * Sub-question position from the arguments, passed only to ExamAnswerQuestionsView.
     */
    private int subPosition;

    private boolean mIsVisibleToUser;//标识Fragment是否可见

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        subPosition = getArguments().getInt("intent_exam_result_sub_position");
    }


    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View root = View.inflate(getActivity(), R.layout.fragment_exam_word, null);
        // Binding must come before setupListenView, because that adds the answer view to
        // rlContainer. The view is therefore built, and its audio set, before onViewCreated.
        ButterKnife.bind(this, root);
        setupListenView();
        return root;
    }

    // choose the view by the question dimension
    private void setupListenView() {
        // Only dimensions 21 to 25 are handled, so questionDim must be one of them for currentView
        // to be set before setData.
        switch (question.questionDim) {
            case 21:
                currentView = new ExamSelectPicView(this);
                break;
            case 22:
            case 23:
            case 24:
                currentView = new ExamAnswerQuestionsView(this, subPosition);
                break;
            case 25:
                currentView = new ExamFillInView(this);
                break;

        }
        currentView.setData(question);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlContainer.addView(currentView, params);
        prepareAudioIfVisible();
    }

    public int getCurrentSubIndex() {
        // Before the view is built currentView is null, so this returns 0, as it also does for the
        // picture and fill-in views.
        return currentView instanceof ExamAnswerQuestionsView ? ((ExamAnswerQuestionsView)currentView).getCurrentIndex() : 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //isVisibleToUser这个boolean值表示:该Fragment的UI 用户是否可见
        mIsVisibleToUser = isVisibleToUser;
        prepareAudioIfVisible();
    }

    private void prepareAudioIfVisible() {
        // The visibility hint can arrive before onCreateViewImpl builds the view, so a null
        // currentView is skipped here and audio is prepared later from setupListenView.
        if (mIsVisibleToUser && currentView != null) {
            currentView.prepareAudio();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears rlContainer through ExamListenFragment$$ViewBinder when the view is torn down.
        ButterKnife.unbind(this);
    }
}
