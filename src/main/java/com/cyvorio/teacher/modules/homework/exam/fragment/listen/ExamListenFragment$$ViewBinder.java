/*
 * ButterKnife binder for ExamListenFragment: bind requires rl_container in the source view and
 * assigns it to rlContainer, and unbind clears that field.
 */
package com.cyvorio.teacher.modules.homework.exam.fragment.listen;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvorio.teacher.R;

public class ExamListenFragment$$ViewBinder<T extends ExamListenFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_container, "field 'rlContainer'");
    target.rlContainer = finder.castView(view, R.id.rl_container, "field 'rlContainer'");
  }

  @Override public void unbind(T target) {
    // Reached through ButterKnife.unbind in the fragment's onDestroyView.
    target.rlContainer = null;
  }
}
