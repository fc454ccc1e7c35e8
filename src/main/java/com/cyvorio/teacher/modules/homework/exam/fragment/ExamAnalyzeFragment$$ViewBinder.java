/*
 * Attaches the analysis screen's three views to ExamAnalyzeFragment when ButterKnife.bind(this,
 * view) runs in onCreateViewImpl: the pager, the question title text and the rate text. All three
 * are required, so a missing id fails at bind time. unbind, reached from ButterKnife.unbind in
 * onDestroyViewImpl, nulls them.
 */
package com.cyvorio.teacher.modules.homework.exam.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvorio.teacher.R;

public class ExamAnalyzeFragment$$ViewBinder<T extends ExamAnalyzeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_exam_analyze, "field 'mVpExamAnalyze'");
    target.mVpExamAnalyze = finder.castView(view, R.id.vp_exam_analyze, "field 'mVpExamAnalyze'");
    view = finder.findRequiredView(source, R.id.question_dim, "field 'mDimView'");
    target.mDimView = finder.castView(view, R.id.question_dim, "field 'mDimView'");
    view = finder.findRequiredView(source, R.id.question_rate, "field 'mRateView'");
    target.mRateView = finder.castView(view, R.id.question_rate, "field 'mRateView'");
  }

  @Override public void unbind(T target) {
    target.mVpExamAnalyze = null;
    target.mDimView = null;
    target.mRateView = null;
  }
}
