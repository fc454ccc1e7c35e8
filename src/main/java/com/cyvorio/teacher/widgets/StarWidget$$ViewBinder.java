/*
 * Binds StarWidget's ten ImageView fields to views found in the supplied source by their ids, and
 * clears them again. bind resolves each id with findRequiredView, then assigns the result to the
 * matching field with castView. unbind nulls the same ten fields so the widget stops holding the
 * views. The ids here must match the @Bind annotations in StarWidget and exist in the layout that
 * StarWidget inflates before binding.
 */
package com.cyvorio.teacher.widgets;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvorio.teacher.R;

public class StarWidget$$ViewBinder<T extends StarWidget> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView treats a missing id as an error and reports it using the quoted field name.
   * Every one of these ids therefore has to be present in the source, or binding fails partway
   * through.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_gray_star_one, "field 'ivGrayStarOne'");
    target.ivGrayStarOne = finder.castView(view, R.id.iv_gray_star_one, "field 'ivGrayStarOne'");
    view = finder.findRequiredView(source, R.id.iv_gray_star_two, "field 'ivGrayStarTwo'");
    target.ivGrayStarTwo = finder.castView(view, R.id.iv_gray_star_two, "field 'ivGrayStarTwo'");
    view = finder.findRequiredView(source, R.id.iv_gray_star_three, "field 'ivGrayStarThree'");
    target.ivGrayStarThree = finder.castView(view, R.id.iv_gray_star_three, "field 'ivGrayStarThree'");
    view = finder.findRequiredView(source, R.id.iv_gray_star_four, "field 'ivGrayStarFour'");
    target.ivGrayStarFour = finder.castView(view, R.id.iv_gray_star_four, "field 'ivGrayStarFour'");
    view = finder.findRequiredView(source, R.id.iv_gray_star_five, "field 'ivGrayStarFive'");
    target.ivGrayStarFive = finder.castView(view, R.id.iv_gray_star_five, "field 'ivGrayStarFive'");
    view = finder.findRequiredView(source, R.id.iv_star_one, "field 'ivStarOne'");
    target.ivStarOne = finder.castView(view, R.id.iv_star_one, "field 'ivStarOne'");
    view = finder.findRequiredView(source, R.id.iv_star_two, "field 'ivStarTwo'");
    target.ivStarTwo = finder.castView(view, R.id.iv_star_two, "field 'ivStarTwo'");
    view = finder.findRequiredView(source, R.id.iv_star_three, "field 'ivStarThree'");
    target.ivStarThree = finder.castView(view, R.id.iv_star_three, "field 'ivStarThree'");
    view = finder.findRequiredView(source, R.id.iv_star_four, "field 'ivStarFour'");
    target.ivStarFour = finder.castView(view, R.id.iv_star_four, "field 'ivStarFour'");
    view = finder.findRequiredView(source, R.id.iv_star_five, "field 'ivStarFive'");
    target.ivStarFive = finder.castView(view, R.id.iv_star_five, "field 'ivStarFive'");
  }

  /**
   * Nulls every field assigned in bind. Any StarWidget method that touches the stars after this
   * point would find null fields until bind runs again.
   */
  @Override public void unbind(T target) {
    target.ivGrayStarOne = null;
    target.ivGrayStarTwo = null;
    target.ivGrayStarThree = null;
    target.ivGrayStarFour = null;
    target.ivGrayStarFive = null;
    target.ivStarOne = null;
    target.ivStarTwo = null;
    target.ivStarThree = null;
    target.ivStarFour = null;
    target.ivStarFive = null;
  }
}
