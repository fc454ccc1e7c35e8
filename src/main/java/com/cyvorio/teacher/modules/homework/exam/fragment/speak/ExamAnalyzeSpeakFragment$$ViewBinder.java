/*
 * ButterKnife binder for ExamAnalyzeSpeakFragment: bind requires rl_exam_speak_container in the
 * source view and assigns it to mRlExamSpeakContainer. unbind sets the field back to null and is
 * reached from the fragment's onDestroy.
 */
package com.cyvorio.teacher.modules.homework.exam.fragment.speak;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvorio.teacher.R;

public class ExamAnalyzeSpeakFragment$$ViewBinder<T extends ExamAnalyzeSpeakFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_exam_speak_container, "field 'mRlExamSpeakContainer'");
    target.mRlExamSpeakContainer = finder.castView(view, R.id.rl_exam_speak_container, "field 'mRlExamSpeakContainer'");
  }

  @Override public void unbind(T target) {
    target.mRlExamSpeakContainer = null;
  }
}
