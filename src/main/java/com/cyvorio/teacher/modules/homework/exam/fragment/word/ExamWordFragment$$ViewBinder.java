/*
 * ButterKnife binder for ExamWordFragment: bind looks up the required rl_container view in the
 * source and assigns it to rlContainer, failing if it is missing, and unbind sets that field back
 * to null.
 */
package com.cyvorio.teacher.modules.homework.exam.fragment.word;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cyvorio.teacher.R;

@SuppressWarnings("unchecked")
public class ExamWordFragment$$ViewBinder<T extends ExamWordFragment> implements ButterKnife.ViewBinder<T> {
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = (View) finder.findRequiredView(source, R.id.rl_container, "field 'rlContainer'");
        target.rlContainer = (RelativeLayout) finder.castView(view, R.id.rl_container, "field 'rlContainer'");

    }

    public void unbind(T target) {

        target.rlContainer = null;

    }
}
