/*
 * A white, clickable layer with a vertical panel centred in it, holding an optional icon, a
 * message, an optional description and an optional button. It starts hidden. Each show method ends
 * in the five-argument showEmpty, which fills the parts, hides the ones without content and makes
 * the layer visible. setEmptyMargin and the setLayoutParams override keep a top margin so the area
 * above can stay uncovered.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * 盖在页面内容上的空白/出错提示：图标、提示文字、说明文字和一个按钮
 */
public class EmptyView extends FrameLayout {

    protected LinearLayout panel;
    protected ImageView iconView;
    protected TextView textView;
    protected TextView descView;
    protected TextView buttonView;
    private BaseUIFragment<?> fragment;
    /**
     * Top margin in pixels, written into the layout params whenever they are set.
     */
    private int topMargin;

    public EmptyView(Context context) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.WHITE);
        // Because it is clickable, the layer takes taps so they don't reach the content below.
        setClickable(true);
        // Hidden until a show method is called.
        setVisibility(GONE);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        panel.addView(iconView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setPadding(0, (int) (12 * dp), 0, 0);
        panel.addView(textView);
        descView = new TextView(context);
        descView.setGravity(Gravity.CENTER);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        descView.setVisibility(GONE);
        panel.addView(descView);
        buttonView = new TextView(context);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        buttonView.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (8 * dp));
        buttonView.setVisibility(GONE);
        panel.addView(buttonView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        addView(panel, params);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return fragment;
    }

    public void showEmpty(String text) {
        showEmpty(0, text, null, null, null);
    }

    public void showEmpty(int iconRes, String text) {
        showEmpty(iconRes, text, null, null, null);
    }

    /**
     * 点击提示（如"点击重新加载"）时执行listener
     */
    public void showEmpty(int iconRes, String text, OnClickListener listener) {
        // The full method clears the message's listener, so it has to be set after that call; the
        // button stays hidden because no button text is given.
        showEmpty(iconRes, text, null, null, listener);
        textView.setOnClickListener(listener);
    }

    /**
     * @param iconRes    图标，0为不显示
     * @param text       提示
     * @param desc       说明，空为不显示
     * @param buttonText 按钮文字，空为不显示
     * @param listener   按钮点击
     */
    public void showEmpty(int iconRes, String text, String desc, String buttonText, OnClickListener listener) {
        // Only a positive resource id shows the icon; 0 or less hides it.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        textView.setText(text);
        // Cleared on each call so a tap handler from an earlier show does not stay on the message.
        textView.setOnClickListener(null);
        descView.setText(desc);
        descView.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
        buttonView.setText(buttonText);
        buttonView.setOnClickListener(listener);
        buttonView.setVisibility(TextUtils.isEmpty(buttonText) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    public void showError(String text) {
        // A null or empty text falls back to the fixed failure message.
        showEmpty(0, TextUtils.isEmpty(text) ? "加载失败，请稍后再试" : text, null, null, null);
    }

    public void showNoNetwork() {
        showEmpty(0, "网络连接不可用，请检查网络设置", null, null, null);
    }

    /**
     * 空白页距页面内容顶部的距离（像素）：上面这一段（如页面自己的标题栏）不被遮住；不设置时盖满
     */
    public void setEmptyMargin(int topMargin) {
        this.topMargin = topMargin;
        // Before the view is added there are no params yet, and the margin waits for the first
        // setLayoutParams.
        if (getLayoutParams() != null) {
            // Setting the same params again runs the override below, which writes the new margin
            // and requests a new layout.
            setLayoutParams(getLayoutParams());
        }
    }

    /**
     * The params object is changed in place. After setEmptyMargin(120), with margin-capable params
     * from the parent, the layer starts 120 pixels lower. Other param types get no margin, and a
     * margin of 0 overwrites any top margin the params had.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The page adds this view with its own params after the margin was set.
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).topMargin = topMargin;
        }
        super.setLayoutParams(params);
    }

    public void setEmptyBg(int color) {
        setBackgroundColor(color);
    }

    public TextView getTextView() {
        return textView;
    }
}
