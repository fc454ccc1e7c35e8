/*
 * Hosts a single word question inside a fragment. The layout is inflated and bound, and a word
 * view subclass is chosen from the inherited question's questionDim. That view is added full-size
 * to rlContainer, and its prepare call waits until the page is visible. Visibility can be reported
 * before or after the view is built, and whichever comes second triggers prepare, because both
 * paths go through playWordView.
 */
package com.cyvorio.teacher.modules.homework.exam.fragment.word;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamBaseFragment;
import com.cyvorio.teacher.modules.homework.exam.widget.word.BaseExamWordView;
import com.cyvorio.teacher.modules.homework.exam.widget.word.ListenWordView;
import com.cyvorio.teacher.modules.homework.exam.widget.word.SpellWordView;
import com.cyvorio.teacher.modules.homework.exam.widget.word.TextWordView;

/**
 * 作业单词题界面
 */

public class ExamWordFragment extends ExamBaseFragment {

    @Bind(R.id.rl_container)
    RelativeLayout rlContainer;

    /**
     * Last value passed to setVisibleToUser. It starts false, so nothing is prepared until the
     * page is reported visible.
     */
    private boolean userVisible;

    private BaseExamWordView wordView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_exam_word, null);
        ButterKnife.bind(this, view);

        initWordView();
        return view;
    }

    /**
     * Must run after ButterKnife.bind because it adds to rlContainer. For a questionDim not
     * listed, the choice depends on content audio: 5 with a non-empty audio string gives
     * ListenWordView, and 5 with null content gives TextWordView.
     */
    private void initWordView() {
        // 获取题目类型
        switch (question.questionDim) {
            case 3:
            case 6:
                wordView = new ListenWordView(this);
                break;
            case 8:
                wordView = new SpellWordView(this);
                break;
            case 1:
            case 2:
            case 4:
            case 41:
                wordView = new TextWordView(this);
                break;
            default:

                if(question.content != null && !TextUtils.isEmpty(question.content.audio)) {
                    wordView = new ListenWordView(this);
                }else {
                    wordView = new TextWordView(this);
                }
                break;
        }
        wordView.setData(question);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlContainer.addView(wordView, params);
        // If the page was marked visible before the view existed, this is where prepare first
        // runs.
        playWordView();
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        userVisible = isVisibleToUser;
        playWordView();
    }

    /**
     * 仅在页面对用户可见时准备单词视图。
     */
    private void playWordView() {
        if(userVisible && wordView != null) {
            wordView.prepare();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Nulls rlContainer through the binder's unbind.
        ButterKnife.unbind(this);
    }
}
