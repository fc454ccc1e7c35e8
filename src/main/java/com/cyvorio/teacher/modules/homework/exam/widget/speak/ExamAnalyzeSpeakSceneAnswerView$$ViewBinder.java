/*
 * Connects the scene answer view's annotated fields to views in its inflated layout. ButterKnife
 * finds this class by its name when the view's constructor calls bind. The unbind call from
 * onDetachedFromWindow runs unbind here, so the fields are set only between those two calls.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.speak;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.exam.widget.word.AudioAutoPlayWidget;

public class ExamAnalyzeSpeakSceneAnswerView$$ViewBinder<T extends ExamAnalyzeSpeakSceneAnswerView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup is required: if the layout lacks the id, the finder fails with a message naming
    // the field. castView then converts the view to the field's declared type, such as TextView or
    // AccuracGridView.
    target.mTvContent = finder.castView((View) finder.findRequiredView(source, R.id.tv_Content, "field 'mTvContent'"), R.id.tv_Content, "field 'mTvContent'");
    target.mIvContentPlaySound = finder.castView((View) finder.findRequiredView(source, R.id.iv_content_play_sound, "field 'mIvContentPlaySound'"), R.id.iv_content_play_sound, "field 'mIvContentPlaySound'");
    target.normalGrid = finder.castView((View) finder.findRequiredView(source, R.id.normal_grid, "field 'normalGrid'"), R.id.normal_grid, "field 'normalGrid'");
    target.supplyGrid = finder.castView((View) finder.findRequiredView(source, R.id.supply_grid, "field 'supplyGrid'"), R.id.supply_grid, "field 'supplyGrid'");
    target.supplyTitle = finder.castView((View) finder.findRequiredView(source, R.id.supply_title, "field 'supplyTitle'"), R.id.supply_title, "field 'supplyTitle'");
    target.emptyText = finder.castView((View) finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'"), R.id.empty_text, "field 'emptyText'");
    // These two fields are plain View, so the found view is assigned without a cast.
    target.mOriginal = finder.findRequiredView(source, R.id.lv_orignal_content, "field 'mOriginal'");
    target.mExamplain = finder.findRequiredView(source, R.id.lv_answerexplain, "field 'mExamplain'");
    target.mOriginContent = finder.castView((View) finder.findRequiredView(source, R.id.tv_origin, "field 'mOriginContent'"), R.id.tv_origin, "field 'mOriginContent'");
    target.mAnswerExplain = finder.castView((View) finder.findRequiredView(source, R.id.tv_explain, "field 'mAnswerExplain'"), R.id.tv_explain, "field 'mAnswerExplain'");
    target.submitCount = finder.castView((View) finder.findRequiredView(source, R.id.tv_submit_count, "field 'submitCount'"), R.id.tv_submit_count, "field 'submitCount'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field drops references to the detached view tree, so code that runs later in
    // the view must not touch them.
    target.mTvContent = null;
    target.mIvContentPlaySound = null;
    target.normalGrid = null;
    target.supplyGrid = null;
    target.supplyTitle = null;
    target.emptyText = null;
    target.mOriginal = null;
    target.mExamplain = null;
    target.mOriginContent = null;
    target.mAnswerExplain = null;
    target.submitCount = null;
  }
}
