package com.cyvorio.teacher.widgets.numberpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small wheel picker of an int value in [minValue, maxValue]: three rows show the previous,
 * current and next value (or their labels from setDisplayedValues, indexed by value - minValue).
 * Dragging down by a row's height goes to the previous value, dragging up to the next, and a tap
 * on the upper or lower row steps once. With wrapping on (the default), stepping past either end
 * continues at the other. Only changes made by the user are reported to the listener, not setValue.
 */
public class NumberPicker extends LinearLayout {

    /**
     * 值变化监听
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private boolean wrapSelectorWheel = true;
    private OnValueChangeListener onValueChangeListener;

    private final TextView previousView;
    private final TextView currentView;
    private final TextView nextView;

    private float lastTouchY;
    private float dragDistance;
    private boolean dragged;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        previousView = createRow(16, Color.GRAY);
        currentView = createRow(20, Color.BLACK);
        nextView = createRow(16, Color.GRAY);
        addView(previousView);
        addView(currentView);
        addView(nextView);
        updateRows();
    }

    private TextView createRow(int textSizeSp, int color) {
        TextView row = new TextView(getContext());
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        row.setTextColor(color);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        value = clamp(value);
        updateRows();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        value = clamp(value);
        updateRows();
    }

    /**
     * Sets the maximum and whether stepping past an end continues at the other end.
     */
    public void setMaxValue(int maxValue, boolean wrapSelectorWheel) {
        this.wrapSelectorWheel = wrapSelectorWheel;
        setMaxValue(maxValue);
    }

    public int getValue() {
        return value;
    }

    /**
     * Sets the value without telling the listener. A value outside the range is kept within it.
     */
    public void setValue(int value) {
        this.value = clamp(value);
        updateRows();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    /**
     * Labels shown instead of the numbers: value v shows displayedValues[v - minValue]. null
     * shows the numbers again.
     */
    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        updateRows();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    private int clamp(int v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    /**
     * The value delta steps away from the current one, wrapped or kept within the range; or
     * Integer.MIN_VALUE when there is none (at an end without wrapping).
     */
    private int stepFrom(int from, int delta) {
        int target = from + delta;
        if (target >= minValue && target <= maxValue) {
            return target;
        }
        if (!wrapSelectorWheel || maxValue == minValue) {
            return Integer.MIN_VALUE;
        }
        int range = maxValue - minValue + 1;
        return minValue + (((target - minValue) % range) + range) % range;
    }

    private String labelOf(int v) {
        if (v == Integer.MIN_VALUE) {
            return "";
        }
        int index = v - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        return String.valueOf(v);
    }

    private void updateRows() {
        previousView.setText(labelOf(stepFrom(value, -1)));
        currentView.setText(labelOf(value));
        nextView.setText(labelOf(stepFrom(value, 1)));
    }

    /**
     * Steps the value as the user asked and reports the change.
     */
    private void changeValueBy(int delta) {
        int newValue = stepFrom(value, delta);
        if (newValue == Integer.MIN_VALUE || newValue == value) {
            return;
        }
        int oldValue = value;
        value = newValue;
        updateRows();
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, oldValue, newValue);
        }
    }

    private float rowHeight() {
        if (currentView.getHeight() > 0) {
            return currentView.getHeight();
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The rows are plain labels: every touch belongs to the picker.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                dragDistance = 0;
                dragged = false;
                if (getParent() != null) {
                    // A scrolling parent must not take the drag away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragDistance += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                float step = rowHeight();
                while (Math.abs(dragDistance) >= step) {
                    dragged = true;
                    // Dragging down brings the upper (previous) value to the middle.
                    if (dragDistance > 0) {
                        changeValueBy(-1);
                        dragDistance -= step;
                    } else {
                        changeValueBy(1);
                        dragDistance += step;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    float y = event.getY();
                    float third = getHeight() > 0 ? getHeight() / 3f : rowHeight();
                    float top = currentView.getHeight() > 0 ? currentView.getTop() : third;
                    float bottom = currentView.getHeight() > 0 ? currentView.getBottom() : 2 * third;
                    if (y < top) {
                        changeValueBy(-1);
                    } else if (y > bottom) {
                        changeValueBy(1);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
