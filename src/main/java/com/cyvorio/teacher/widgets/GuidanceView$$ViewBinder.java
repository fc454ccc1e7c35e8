/*
 * ButterKnife view binder for GuidanceView. bind looks up each required child by id and casts it
 * into the matching package-private field, failing if a view is missing. The quoted field name is
 * used in that error message, and unbind sets both fields back to null.
 */
package com.cyvorio.teacher.widgets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvorio.teacher.R;

public class GuidanceView$$ViewBinder<T extends GuidanceView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toast_msg, "field 'mTvGuidanceContent'");
    target.mTvGuidanceContent = finder.castView(view, R.id.toast_msg, "field 'mTvGuidanceContent'");
    view = finder.findRequiredView(source, R.id.ll_guidance, "field 'mLlGuidance'");
    target.mLlGuidance = finder.castView(view, R.id.ll_guidance, "field 'mLlGuidance'");
  }

  @Override public void unbind(T target) {
    target.mTvGuidanceContent = null;
    target.mLlGuidance = null;
  }
}
