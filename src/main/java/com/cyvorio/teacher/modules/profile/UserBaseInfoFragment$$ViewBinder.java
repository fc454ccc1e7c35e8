/*
 * Binds the fragment's six view fields from a root view and routes clicks on three of them to one
 * handler, then clears those fields again. bind looks up each required view by id, casts it into
 * the matching field of the target, and for the school row, the textbook row and the Finish button
 * attaches a listener that forwards to the target's onViewClicked. unbind sets all six fields to
 * null so the fragment stops holding the views after teardown.
 */
package com.cyvorio.teacher.modules.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvorio.teacher.R;

public class UserBaseInfoFragment$$ViewBinder<T extends com.cyvorio.teacher.modules.profile.UserBaseInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each listener goes on the view found just before
    // it, so each find and setOnClickListener pair must stay together.
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted text names the
    // field (and method) in that failure message.
    view = finder.findRequiredView(source, R.id.ll_grade, "field 'mLlGrade'");
    target.mLlGrade = finder.castView(view, R.id.ll_grade, "field 'mLlGrade'");
    view = finder.findRequiredView(source, R.id.rl_school, "field 'mRlSchool' and method 'onViewClicked'");
    target.mRlSchool = finder.castView(view, R.id.rl_school, "field 'mRlSchool'");
    // The debouncing listener ignores a second click that arrives too soon after the first, so a
    // quick double tap does not open the next screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_jc, "field 'mRlJc' and method 'onViewClicked'");
    target.mRlJc = finder.castView(view, R.id.rl_jc, "field 'mRlJc'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_finish, "field 'mTvFinish' and method 'onViewClicked'");
    target.mTvFinish = finder.castView(view, R.id.tv_finish, "field 'mTvFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_school_name, "field 'mTvSchoolName'");
    target.mTvSchoolName = finder.castView(view, R.id.tv_school_name, "field 'mTvSchoolName'");
    view = finder.findRequiredView(source, R.id.tv_publisherName, "field 'mTvPublisherName'");
    target.mTvPublisherName = finder.castView(view, R.id.tv_publisherName, "field 'mTvPublisherName'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field lets the views be released even if the fragment object lives on.
    target.mLlGrade = null;
    target.mRlSchool = null;
    target.mRlJc = null;
    target.mTvFinish = null;
    target.mTvSchoolName = null;
    target.mTvPublisherName = null;
  }
}
