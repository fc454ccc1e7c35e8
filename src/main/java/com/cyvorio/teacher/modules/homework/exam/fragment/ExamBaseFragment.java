/*
 * Base for question pages; during onCreateImpl it copies the Bundle written by
 * ExamAnalyzeFragment.buildFragments into public fields. Keys a category does not send take Bundle
 * defaults, so questionIndex and examId, sent only to speaking pages, read 0 elsewhere. A page
 * created without arguments keeps null and zero fields.
 */
package com.cyvorio.teacher.modules.homework.exam.fragment;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.modules.common.AssignTaskModel;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

public class ExamBaseFragment extends BaseUIFragment<AssignTaskModel> {
    public QuestionInfo question;
    public int questionIndex;
    public int examId;
    public String examType;
    public boolean oneStudentDetail;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        if (getArguments() != null) {
            question = (QuestionInfo) getArguments().getSerializable("intent_question_item");
            questionIndex = getArguments().getInt("intent_question_index");
            examId = getArguments().getInt("intent_exam_id");
            examType = getArguments().getString("intent_exam_type");
            oneStudentDetail = getArguments().getBoolean("one_student_speak_detail",false);
        }
    }
}
