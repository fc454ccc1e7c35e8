/*
 * Binds the two views of an ExamResultLVAdapter row, the title text and the nested grid, into its
 * ViewHolder. Both are required, so a layout without tv_title or gridView fails when bound. unbind
 * drops both references.
 */
package com.cyvorio.teacher.modules.homework.exam.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvorio.teacher.R;

public class ExamResultLVAdapter$ViewHolder$$ViewBinder<T extends ExamResultLVAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.gridView = null;
  }
}
