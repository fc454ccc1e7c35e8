/*
 * Builds a title bar in code with a back text on the left, a single-line centered title, a menu
 * icon and a text button on the right, and a bottom divider. The back text finishes the attached
 * fragment. The menu icon and the text button start hidden. Sizes are dp values scaled by screen
 * density. The back tap has an effect only once setBaseUIFragment has been called, and the setters
 * then change texts, visibility and the right button.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * 页面标题栏：左侧返回按钮，中间标题，右侧文字按钮和菜单图标，底部分割线
 */
public class TitleBar extends RelativeLayout {

    protected TextView backView;
    protected TextView titleView;
    protected TextView rightMoreView;
    protected ImageView menuView;
    protected View dividerView;
    private BaseUIFragment<?> fragment;

    public TitleBar(Context context) {
        super(context);
        // density converts dp to pixels; at density 3, 48 dp becomes 144 px.
        float dp = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.WHITE);
        setMinimumHeight((int) (48 * dp));

        backView = new TextView(context);
        backView.setText("返回");
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no fragment attached, the tap does nothing.
                if (fragment != null) {
                    fragment.finish();
                }
            }
        });
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backView, backParams);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // The 72 dp side margins keep a long title out of the back and right areas; text that does
        // not fit ends in an ellipsis.
        titleParams.leftMargin = (int) (72 * dp);
        titleParams.rightMargin = (int) (72 * dp);
        addView(titleView, titleParams);

        menuView = new ImageView(context);
        menuView.setVisibility(GONE);
        menuView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams menuParams = new LayoutParams((int) (48 * dp), LayoutParams.MATCH_PARENT);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        addView(menuView, menuParams);

        rightMoreView = new TextView(context);
        rightMoreView.setVisibility(GONE);
        rightMoreView.setGravity(Gravity.CENTER_VERTICAL);
        rightMoreView.setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);
        rightMoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        // Both this view and the menu icon align to the right edge, so when both are visible they
        // share that spot, with this view, added later, drawn above.
        addView(rightMoreView, rightParams);

        dividerView = new View(context);
        dividerView.setBackgroundColor(0xffe5e5e5);
        // Math.max keeps the divider at least 1 px tall when density is below 1, e.g. 0.75
        // truncates to 0.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) dp));
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(dividerView, dividerParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any height mode other than EXACTLY is replaced by exactly the minimum height, so the bar
        // is 48 dp unless the parent fixes its height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMinimumHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 所属页面，返回按钮关闭该页面
     */
    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return fragment;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getMenuView() {
        return menuView;
    }

    public void setBackBtnVisible(boolean visible) {
        // INVISIBLE, not GONE, so the back view keeps its width in the layout.
        backView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) as is.
     */
    public void setDividerVisible(int visibility) {
        dividerView.setVisibility(visibility);
    }

    /**
     * 右侧文字按钮，listener可为null
     */
    public void setRightMoreButton(String text, OnClickListener listener) {
        rightMoreView.setText(text);
        // A null listener removes any earlier one; the view is shown either way.
        rightMoreView.setOnClickListener(listener);
        rightMoreView.setVisibility(VISIBLE);
    }

    /**
     * Changes only the text and shows the view; a listener set before stays.
     */
    public void setRightMoreTxt(CharSequence text) {
        rightMoreView.setText(text);
        rightMoreView.setVisibility(VISIBLE);
    }

    public void setRightMoreTxtColor(int color) {
        rightMoreView.setTextColor(color);
    }

    public void hide() {
        // GONE, so the hidden bar takes no space in its parent.
        setVisibility(GONE);
    }
}
