/*
 * Connects the short-section view's annotated fields to views in its inflated layout. ButterKnife
 * locates this class by its name when the base constructor binds, and the detach-time unbind
 * clears the fields again.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.speak;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.teacher.R;

public class ExamAnalyzeSpeakShortSectionView$$ViewBinder<T extends ExamAnalyzeSpeakShortSectionView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each required lookup fails with a message naming the field when the id is absent; castView
    // then converts the found view to the field's type.
    target.mTvShortSectionContent = finder.castView((View) finder.findRequiredView(source, R.id.tv_short_section_content, "field 'mTvShortSectionContent'"), R.id.tv_short_section_content, "field 'mTvShortSectionContent'");
    target.mTvAnserContent = finder.castView((View) finder.findRequiredView(source, R.id.tv_anser_content, "field 'mTvAnserContent'"), R.id.tv_anser_content, "field 'mTvAnserContent'");
    // This field is a LinearLayout, the container whose visibility the view toggles for dimension
    // 33.
    target.mLlAnswerContent = finder.castView((View) finder.findRequiredView(source, R.id.ll_answer_content, "field 'mLlAnswerContent'"), R.id.ll_answer_content, "field 'mLlAnswerContent'");
    target.mTvPlaySoundDes = finder.castView((View) finder.findRequiredView(source, R.id.tv_play_sound_des, "field 'mTvPlaySoundDes'"), R.id.tv_play_sound_des, "field 'mTvPlaySoundDes'");
    target.normalGrid = finder.castView((View) finder.findRequiredView(source, R.id.normal_grid, "field 'normalGrid'"), R.id.normal_grid, "field 'normalGrid'");
    target.supplyGrid = finder.castView((View) finder.findRequiredView(source, R.id.supply_grid, "field 'supplyGrid'"), R.id.supply_grid, "field 'supplyGrid'");
    target.supplyTitle = finder.castView((View) finder.findRequiredView(source, R.id.supply_title, "field 'supplyTitle'"), R.id.supply_title, "field 'supplyTitle'");
    target.emptyText = finder.castView((View) finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'"), R.id.empty_text, "field 'emptyText'");
    target.submitCount = finder.castView((View) finder.findRequiredView(source, R.id.tv_submit_count, "field 'submitCount'"), R.id.tv_submit_count, "field 'submitCount'");
  }

  @Override
  public void unbind(T target) {
    // Nulling all nine fields releases the view tree, so anything in the view that runs after
    // detach must not read them.
    target.mTvShortSectionContent = null;
    target.mTvAnserContent = null;
    target.mLlAnswerContent = null;
    target.mTvPlaySoundDes = null;
    target.normalGrid = null;
    target.supplyGrid = null;
    target.supplyTitle = null;
    target.emptyText = null;
    target.submitCount = null;
  }
}
