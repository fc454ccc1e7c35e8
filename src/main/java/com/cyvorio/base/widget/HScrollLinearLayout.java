/*
 * Hosts a single row of child views inside a horizontal scroller whose scroll bar is hidden, and
 * supplies matching show and hide animations. The constructor builds the inner LinearLayout, and
 * children go into that row. The three animation getters each return a fresh 200 ms object on
 * every call. The attach and detach hooks post pendingAction when the view joins a window and
 * remove it on detach, so the action only runs while the view is attached.
 */
package com.cyvorio.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * 水平滑动，内部元素是单行布局
 */
public class HScrollLinearLayout extends HorizontalScrollView {
	/** 要显示的内容的容器 */
	private LinearLayout contentLayout;

	/** 表示正在排队等待执行的操作 */
	private Runnable pendingAction;

	public HScrollLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The content row is created here, so contentLayout is never null once construction
		// returns.
		initLayout();
	}

	/**
	 * 初始化组件
	 */
	private void initLayout() {
		// 不需要填充其父元素
		setFillViewport(false);
		// 禁止显示滚动条
		setHorizontalScrollBarEnabled(false);

		// A LinearLayout with no orientation set lays its children out horizontally by default,
		// which gives the single-row content this scroller moves.
		contentLayout = new LinearLayout(getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(contentLayout, params);
	}

	/**
	 * 返回一个属性动画，该动画用于组件退出屏幕时显示
	 */
	public ValueAnimator getOutAnimator() {
		// Only the value runs from 1 to 0 with acceleration over 200 ms; the caller must apply
		// each value to a view itself.
		ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.setDuration(200);
		return animator;
	}

	/**
	 * 返回一个动画，该动画用于组件退出屏幕时显示
	 */
	public Animation getOutAnimation() {
		// Both axes shrink from full size to zero around the view's centre (0.5 relative to
		// itself) while it fades out, and the shared accelerate interpolator drives both.
		ScaleAnimation scaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scaleAnim);
		set.addAnimation(alphaAnim);
		set.setDuration(200);
		set.setInterpolator(new AccelerateInterpolator());
		return set;
	}

	/**
	 * 返回一个动画，该动画用于组件显示到屏幕时显示
	 */
	public Animation getInAnimation() {
		// Mirrors the exit animation, but the overshoot interpolator with tension 1.5 carries the
		// scale briefly past full size before it settles.
		ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scaleAnim);
		set.addAnimation(alphaAnim);
		set.setDuration(200);
		set.setInterpolator(new OvershootInterpolator(1.5f));
		return set;
	}

	/**
	 * 伴随着父元素加入到窗口时，执行排队的操作
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posting rather than running inline defers the action until after the attach pass has
		// finished.
		if (pendingAction != null) {
			post(pendingAction);
		}
	}

	/**
	 * 清除排队的操作
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (pendingAction != null) {
			// Removing the callback keeps a posted but not yet run action from firing after the
			// view has left its window.
			removeCallbacks(pendingAction);
		}
	}
}
