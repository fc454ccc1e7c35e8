/*
 * Wires the three views of an ExamResultGVAdapter cell into its ViewHolder when ButterKnife.bind
 * runs. Each id is looked up as a required view and cast to the field's type, so a layout lacking
 * question_no, question_rate or rate_img fails at bind time rather than later.
 */
package com.cyvorio.teacher.modules.homework.exam.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvorio.teacher.R;

public class ExamResultGVAdapter$ViewHolder$$ViewBinder<T extends ExamResultGVAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.question_no, "field 'noView'");
    target.noView = finder.castView(view, R.id.question_no, "field 'noView'");
    view = finder.findRequiredView(source, R.id.question_rate, "field 'rateView'");
    target.rateView = finder.castView(view, R.id.question_rate, "field 'rateView'");
    view = finder.findRequiredView(source, R.id.rate_img, "field 'rate_img'");
    target.rate_img = finder.castView(view, R.id.rate_img, "field 'rate_img'");
  }

  /**
   * Clears the same three fields so the holder no longer refers to the cell's views.
   */
  @Override public void unbind(T target) {
    target.noView = null;
    target.rateView = null;
    target.rate_img = null;
  }
}
