/*
 * Wraps the view the base class builds in a FrameLayout that the user can drag to the right.
 * Touches reach the content until a mostly horizontal rightward move is seen. From then on the
 * panel moves the content by its translation and reports the offset to onPanelSlide. On release
 * the content animates fully off to the right and onPanelClosed runs, or it returns to zero and
 * onPanelSettled runs. Nothing here removes the page; that is left to onPanelClosed overrides.
 */
package com.solsabex.framework.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 可横向滑动返回的页面：页面内容放在一个可以向右拖动的面板里，拖出超过三分之一宽度（或快速向右滑）即关闭页面
 */
public class HSlidingBackFragment extends BaseFragment {

    /**
     * Checked on each intercepted touch, so clearing it stops new drags from starting.
     */
    private boolean slideable = true;
    private SlidingPanel panel;

    /**
     * 设置是否可以向右滑动关闭页面
     */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public boolean isSlideable() {
        return slideable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        // With no view from the base class, no panel is made.
        if (content == null) {
            return null;
        }
        panel = new SlidingPanel(inflater.getContext());
        panel.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (panel != null) {
            // The page counts as settled once it has been laid out in place.
            panel.post(new Runnable() {
                @Override
                public void run() {
                    // The view may be gone by now: onDestroyView nulls the panel, and isAdded
                    // rules out a detached page.
                    if (panel != null && isAdded()) {
                        onPanelSettled(panel.getContent());
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the panel also makes any pending settle post do nothing.
        panel = null;
    }

    /**
     * 面板被拖动时回调
     *
     * @param slideOffset 0 ~ 1，1表示完全拖出
     */
    public void onPanelSlide(View contentView, float slideOffset) {
    }

    /**
     * 面板停在原位时回调（页面显示完成、拖动后回弹）
     */
    public void onPanelSettled(View contentView) {
    }

    /**
     * 面板被完全拖出，页面应关闭
     */
    public void onPanelClosed(View contentView) {
    }

    private class SlidingPanel extends FrameLayout {
        private final int touchSlop;
        private final int minFlingVelocity;
        private float downX;
        private float downY;
        private boolean dragging;
        private VelocityTracker velocityTracker;

        SlidingPanel(Context context) {
            super(context);
            ViewConfiguration vc = ViewConfiguration.get(context);
            touchSlop = vc.getScaledTouchSlop();
            minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        }

        View getContent() {
            return getChildCount() > 0 ? getChildAt(0) : null;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!slideable || getContent() == null) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // Only a drag to the right that is mostly horizontal takes the panel.
                    if (dx > touchSlop && dx > Math.abs(dy) * 2) {
                        // With a slop of 16, dx 25 and dy 10 passes (25 > 16, 25 > 20), but dx 18
                        // and dy 10 fails.
                        dragging = true;
                        // Restarting here moves the panel only by what the finger travels after
                        // the drag is recognized.
                        downX = ev.getX();
                    }
                    break;
                default:
                    break;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            View content = getContent();
            if (!dragging || content == null) {
                return super.onTouchEvent(ev);
            }
            // The tracker is obtained at the first drag event and recycled when the drag ends.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Adds the move since the last event to the translation, clamped at 0:
                    // translation 40, last x 200 and now 230 gives 70.
                    float x = Math.max(0, content.getTranslationX() + ev.getX() - downX);
                    downX = ev.getX();
                    content.setTranslationX(x);
                    // A zero width sends 0 instead of NaN or infinity; otherwise 270 of 1080 gives
                    // 0.25.
                    onPanelSlide(content, getWidth() == 0 ? 0 : x / getWidth());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                    dragging = false;
                    // Cancel counts as release. On a 900-pixel panel the page closes past 300
                    // pixels, or on a rightward fling faster than four times the system minimum,
                    // in pixels per second.
                    boolean close = content.getTranslationX() > getWidth() / 3f || vx > minFlingVelocity;
                    settle(content, close);
                    break;
                default:
                    break;
            }
            return true;
        }

        private void settle(final View content, final boolean close) {
            // Animates for 200 ms to the full width or back to 0, and calls the hook when the
            // animation ends.
            content.animate().translationX(close ? getWidth() : 0).setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (close) {
                                onPanelClosed(content);
                            } else {
                                onPanelSettled(content);
                            }
                        }
                    }).start();
        }
    }
}
