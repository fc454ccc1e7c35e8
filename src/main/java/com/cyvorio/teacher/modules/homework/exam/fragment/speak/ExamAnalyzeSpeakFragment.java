/*
 * Shows the analysis of one speaking question, either for the whole class or for a single student.
 * For a single student, the student's recorded answer becomes the only entry in normalAnswers
 * before the view is built. Otherwise dimension 35 is built at once. Every other dimension first
 * fetches an answer list, which onGet stores as question.answerResult before setupSpeakView runs,
 * and onFail still builds the view with the answerResult already held. setupSpeakView chooses the
 * view class by dimension and passes the index, exam type and one-student flag along with the
 * question.
 */
package com.cyvorio.teacher.modules.homework.exam.fragment.speak;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solsabex.framework.network.DataRequester;
import com.solsabex.framework.network.DataResult;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.base.bean.StudentInfo;
import com.cyvorio.teacher.modules.homework.exam.data.AnswerListResult;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;
import com.cyvorio.teacher.modules.homework.exam.fragment.ExamBaseFragment;
import com.cyvorio.teacher.modules.homework.exam.widget.speak.ExamAnalyzeSpeakBaseView;
import com.cyvorio.teacher.modules.homework.exam.widget.speak.ExamAnalyzeSpeakQuestionsView;
import com.cyvorio.teacher.modules.homework.exam.widget.speak.ExamAnalyzeSpeakSceneAnswerView;
import com.cyvorio.teacher.modules.homework.exam.widget.speak.ExamAnalyzeSpeakShortSectionView;

public class ExamAnalyzeSpeakFragment extends ExamBaseFragment {

    @Bind(R.id.rl_exam_speak_container)
    RelativeLayout mRlExamSpeakContainer;
    private int subPosition;
    /**
     * Null until setupSpeakView runs, so getCurrentSubIndex returns 0 while the answer list is
     * still loading.
     */
    private ExamAnalyzeSpeakBaseView currentView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitleStyle(TITLE_STYLE_EMBEDDED);
        subPosition = getArguments().getInt("intent_exam_result_sub_position");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View root = View.inflate(getActivity(), R.layout.layout_exam_speak_fragment, null);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setupContainerPadding();
        if (oneStudentDetail) {
            // question.userAnswer must be non-null; isEmpty treats a null or empty answer as none,
            // and the view is then built with no student entry.
            if (!TextUtils.isEmpty(question.userAnswer.answer)) {
                if (question.questionDim == 35) {
                    if (question.subQuestions != null && question.subQuestions.size() > 0) {
                        for (int i = 0; i < question.subQuestions.size(); i++) {
                            // Each sub-question needs its own userAnswer and answerResult, since
                            // only the parent's answer was checked above.
                            addStudentAnswer(question.subQuestions.get(i));
                        }
                    }
                }else{
                    addStudentAnswer(question);
                }
            }
            setupSpeakView();
        } else if(question.questionDim != 35){
            loadData(2, 0, new Object[0]);
        }else{
            setupSpeakView();
        }
    }

    /**
     * Builds a StudentInfo from the question's recorded audio and the student_name argument for
     * the speak view to list.
     */
    private void addStudentAnswer(QuestionInfo questionInfo) {
        StudentInfo studentInfo = new StudentInfo();
        studentInfo.audioUrl = questionInfo.userAnswer.answer;
        studentInfo.studentName = getArguments().getString("student_name");
        // The student's rate on this question, a fraction as in the loaded answer list.
        studentInfo.rightRate = (float) questionInfo.rightRate;
        // Clearing first keeps exactly one entry, so calling this twice for the same question does
        // not list the student twice.
        questionInfo.answerResult.normalAnswers.clear();
        questionInfo.answerResult.normalAnswers.add(studentInfo);
    }

    private void setupContainerPadding() {
        // 5dp left and right, 15dp top and bottom, converted to pixels.
        mRlExamSpeakContainer.setPadding(DensityUtils.dp2px(5), DensityUtils.dp2px(15), DensityUtils.dp2px(5), DensityUtils.dp2px(15));
    }

    private void setupSpeakView() {
        // The default branch means currentView is always set; 30, 33 and any unlisted dimension
        // share the short-section view.
        switch (question.questionDim) {
            case 30:
            case 33:
                currentView = new ExamAnalyzeSpeakShortSectionView(this);
                break;
            case 31:
                currentView = new ExamAnalyzeSpeakSceneAnswerView(this);
                break;
            case 35:
                currentView = new ExamAnalyzeSpeakQuestionsView(this, subPosition,examId);
                break;
            default:
                currentView = new ExamAnalyzeSpeakShortSectionView(this);
                break;
        }
        // The fragment's questionIndex is copied onto the question before the question is handed
        // to the view.
        question.questionIndex = questionIndex;
        currentView.setExamType(examType);
        currentView.setFromOneStudent(oneStudentDetail);
        currentView.setData(question);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRlExamSpeakContainer.addView(currentView, params);
    }

    public int getCurrentSubIndex() {
        return currentView instanceof ExamAnalyzeSpeakQuestionsView ? ((ExamAnalyzeSpeakQuestionsView) currentView).getCurrentIndex() : 0;
    }

    /**
     * A cancelled request does nothing here, so this method builds no view.
     */
    @Override
    public void onRequestCancelled(int what, int requestType) {
    }

    @Override
    public DataResult onProcess(int actionType, int requestType, Object... params) {
        super.onProcess(actionType, requestType, params);
        // questionId is parsed before the type check, so it must be numeric even when examType is
        // "8" and the one-student URL is used instead.
        String url = ApiUrls.getSpeakUrl(examId, Integer.parseInt(question.questionId));
        if (examType.equals(String.valueOf(8))) {
            url = ApiUrls.getOneStudentSpeakUrl(String.valueOf(examId), question.questionId);
        }
        return new DataRequester<AnswerListResult>().get(url, new AnswerListResult(), -1L);
    }

    @Override
    public void onGet(int actionType, int requestType, DataResult result, Object... objects) {
        super.onGet(actionType, requestType, result, objects);
        // Replaces any answerResult the question already held.
        question.answerResult = (AnswerListResult) result;
        setupSpeakView();
    }

    @Override
    public void onFail(int actionType, int requestType, DataResult result, Object... objects) {
        showErrorView();
        // The view is still built after the error view is shown, using whatever answerResult the
        // question already had.
        setupSpeakView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding here, in onDestroy, clears mRlExamSpeakContainer through
        // ExamAnalyzeSpeakFragment$$ViewBinder.
        ButterKnife.unbind(this);
    }
}
