/*
 * One test sets up the picker as a twelve-month wheel with a parent and records the listener's old
 * and new values in a shared array. After a measure and layout, it taps near the bottom and top
 * edges. It checks that setValue leaves the listener uncalled, that a tap below wraps 11 to 0 and
 * reports it, and that a tap above wraps back. It also checks that after setMaxValue(11, false) a
 * tap below stays at 11.
 */
package com.cyvorio.teacher.widgets.numberpicker;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The month wheel of the date dialogs: a tap on the lower row steps on, past December it wraps to
 * January and tells the listener (the dialog moves its year on that), setValue tells nobody.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {

    /**
     * Last old and new value passed to the listener; -1 means it has never been called.
     */
    private final int[] change = new int[]{-1, -1};

    /**
     * DOWN then UP 50 ms later at the same point, so it is a tap; y chooses which row is hit.
     */
    private void tap(NumberPicker picker, float y) {
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void tapPastTheLastValueWrapsAndReports() {
        NumberPicker picker = new NumberPicker(RuntimeEnvironment.getApplication());
        // Gives the picker a parent before it is configured and laid out.
        new android.widget.FrameLayout(RuntimeEnvironment.getApplication()).addView(picker);
        picker.setMinValue(0);
        picker.setMaxValue(11);
        picker.setDisplayedValues(new String[]{"01月", "02月", "03月", "04月", "05月", "06月",
                "07月", "08月", "09月", "10月", "11月", "12月"});
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                change[0] = oldVal;
                change[1] = newVal;
            }
        });
        picker.setValue(11);
        // setValue changed the value without calling the listener.
        assertEquals(-1, change[0]);

        // Both specs are 0, which means UNSPECIFIED, so the picker picks its own size; the tap
        // positions below depend on that height.
        picker.measure(0, 0);
        picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
        // Two pixels above the bottom edge hits the lower row, stepping forward from 11.
        tap(picker, picker.getMeasuredHeight() - 2);

        assertEquals(0, picker.getValue());
        assertEquals(11, change[0]);
        assertEquals(0, change[1]);

        // A tap near the top steps back, wrapping 0 to 11.
        tap(picker, 2);
        assertEquals(11, picker.getValue());
        // With false as the second argument, a tap below at the last value no longer wraps, as the
        // next assert shows.
        picker.setMaxValue(11, false);
        tap(picker, picker.getMeasuredHeight() - 2);
        assertEquals(11, picker.getValue());
    }
}
