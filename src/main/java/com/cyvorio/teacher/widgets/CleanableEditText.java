/*
 * Input field built in code: a single-line EditText and a clear button placed side by side in a
 * RelativeLayout. A TextWatcher keeps the button visible only while the field is enabled and
 * non-empty, and forwards each text event to the optional InputListener, so callers subscribe
 * through setInputListener rather than on the inner EditText. Tapping the button empties the text,
 * and the watcher then hides the button.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 带清除按钮（✕）的输入框：有内容时显示清除按钮，点击清空
 */
public class CleanableEditText extends RelativeLayout {

    /**
     * The text size is read from index 0 and the hint from index 1 below, so the order here must
     * match.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.hint};

    private EditText editText;
    private TextView clearButton;
    private InputListener inputListener;

    public CleanableEditText(Context context) {
        this(context, null);
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        // Generated ids let the LEFT_OF rule refer to the button.
        editText.setId(View.generateViewId());
        editText.setSingleLine(true);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            // A missing or zero size leaves the EditText at its default size.
            int textSize = a.getDimensionPixelSize(0, 0);
            if (textSize > 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            editText.setHint(a.getText(1));
            a.recycle();
        }

        clearButton = new TextView(context);
        clearButton.setId(View.generateViewId());
        clearButton.setText("✕");
        clearButton.setGravity(Gravity.CENTER);
        // Padding is in pixels, not dp.
        clearButton.setPadding(20, 0, 20, 0);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        LayoutParams clearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        clearParams.addRule(ALIGN_PARENT_RIGHT);
        clearParams.addRule(CENTER_VERTICAL);
        addView(clearButton, clearParams);
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Keeps the text from running under the button; the field takes the remaining width.
        editParams.addRule(LEFT_OF, clearButton.getId());
        editParams.addRule(CENTER_VERTICAL);
        addView(editText, editParams);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (inputListener != null) {
                    inputListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputListener != null) {
                    inputListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is updated before the listener sees afterTextChanged.
                refreshClearButton();
                if (inputListener != null) {
                    inputListener.afterTextChanged(s);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus only triggers a re-check; the visibility rule itself does not depend on
                // focus.
                refreshClearButton();
            }
        });
    }

    private void refreshClearButton() {
        // A disabled field never shows the button, even when it has text.
        clearButton.setVisibility(editText.isEnabled() && !TextUtils.isEmpty(editText.getText())
                ? View.VISIBLE : View.GONE);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * 当前输入的文字
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    /**
     * 最多可输入的字数
     */
    public void setMaxLength(int maxLength) {
        // Replaces any filters set earlier on the EditText.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusable);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus goes to the inner EditText, and the caret moves to the end of its text.
        boolean result = editText.requestFocus(direction, previouslyFocusedRect);
        editText.setSelection(editText.getText().length());
        return result;
    }

    /**
     * 输入监听，默认什么也不做，按需重写
     */
    public static class InputListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
