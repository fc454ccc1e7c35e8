/*
 * Binds the eight view fields of StudyRankItemFragment's row ViewHolder to their layout ids and
 * clears them again. bind finds each id with findRequiredView and casts the view to the field's
 * type; the quoted field name is what the finder reports if a view is missing. unbind sets the
 * same eight fields to null, so the holder no longer refers to the row's views.
 */
package com.cyvorio.teacher.modules.homework;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvorio.teacher.R;

public class StudyRankItemFragment$StudyStudentAdapter$ViewHolder$$ViewBinder<T extends StudyRankItemFragment.StudyStudentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused: each lookup overwrites it before the cast into the target field.
        View view;
        view = finder.findRequiredView(source, R.id.tv_rank, "field 'tvRank'");
        target.tvRank = finder.castView(view, R.id.tv_rank, "field 'tvRank'");
        view = finder.findRequiredView(source, R.id.iv_head_photo, "field 'ivHeadPhoto'");
        target.ivHeadPhoto = finder.castView(view, R.id.iv_head_photo, "field 'ivHeadPhoto'");
        view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName'");
        target.tvUserName = finder.castView(view, R.id.tv_user_name, "field 'tvUserName'");
        view = finder.findRequiredView(source, R.id.tv_progress, "field 'tvProgress'");
        target.tvProgress = finder.castView(view, R.id.tv_progress, "field 'tvProgress'");
        view = finder.findRequiredView(source, R.id.rl_rank, "field 'rlRank'");
        target.rlRank = finder.castView(view, R.id.rl_rank, "field 'rlRank'");
        view = finder.findRequiredView(source, R.id.iv_ring, "field 'ivRing'");
        target.ivRing = finder.castView(view, R.id.iv_ring, "field 'ivRing'");
        view = finder.findRequiredView(source, R.id.iv_rank, "field 'ivRank'");
        target.ivRank = finder.castView(view, R.id.iv_rank, "field 'ivRank'");
        view = finder.findRequiredView(source, R.id.starWidget, "field 'starWidget'");
        target.starWidget = finder.castView(view, R.id.starWidget, "field 'starWidget'");
    }

    /**
     * Clears exactly the fields that bind set.
     */
    @Override
    public void unbind(T target) {
        target.tvRank = null;
        target.ivHeadPhoto = null;
        target.tvUserName = null;
        target.tvProgress = null;
        target.rlRank = null;
        target.ivRing = null;
        target.ivRank = null;
        target.starWidget = null;
    }
}
