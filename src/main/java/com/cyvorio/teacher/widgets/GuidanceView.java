/*
 * A tip banner that shows styled text on a chosen background and hides itself (GONE) when tapped
 * or when the showGuidance delay runs out. The layout is inflated into the view and its two
 * children are bound by ButterKnife before any method uses them. showGuidance then fills them in
 * and schedules the hide.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvorio.teacher.R;

/**
 * 帮助性提示的展示View，点击或超时后隐藏
 */
public class GuidanceView extends LinearLayout {

    @Bind(R.id.toast_msg)
    TextView mTvGuidanceContent;
    @Bind(R.id.ll_guidance)
    LinearLayout mLlGuidance;

    /**
     * A single shared instance lets removeCallbacks cancel an earlier pending hide. Posting it
     * through the view runs it on the UI thread.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public GuidanceView(Context context) {
        super(context);
        init();
    }

    public GuidanceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * inflate must run before ButterKnife.bind, because binding finds the children by id inside
     * the layout just inflated into this view.
     */
    private void init() {
        inflate(getContext(), R.layout.layout_guidance_view, this);
        ButterKnife.bind(this);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(GONE);
            }
        });
    }

    /**
     * The background bgId goes on the inner layout, not on this view, so this view's own
     * background is left unchanged.
     */
    public void showGuidance(SpannableString guidance, int bgId, long showTime) {
        mTvGuidanceContent.setText(guidance);
        mLlGuidance.setBackgroundResource(bgId);
        // showTime is a delay in milliseconds. When it elapses the view hides itself, even if a
        // tap has already hidden it; a later call replaces the pending hide.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, showTime);
    }
}
