/*
 * Shows a percentage label in white over a ProgressBar and steps the bar up toward a target value.
 * setProgressValue resets progress to 0, stores the label and target, sets animating and requests
 * a redraw. Each later onDraw draws the label near the filled end, then raises progress by at most
 * progressStep until it reaches the target.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {

    private Paint textPaint;
    private String progressText = "";
    final int progressStep = 2;
    private boolean animating = false;
    private int targetProgress = -1;

    public TextProgressBar(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        // Scaling by density turns 13 into device pixels. For example, density 2 gives a 26 px
        // text size.
        float textSize = 13;
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(textSize * density);
    }

    public void setProgressValue(int progress) {
        setProgress(0);
        // The label is the percentage of max, truncated. For example, 37 of max 200 gives 18.5,
        // shown as 18%.
        progressText = String.valueOf((int) ((progress) * 1.0f / getMax() * 100)) + "%";
        if ((targetProgress != progress)) {
            targetProgress = progress;
        }
        animating = true;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        // progressText is empty until setProgressValue has been called at least once.
        textPaint.getTextBounds(progressText, 0, progressText.length(), rect);
        //进度<=0时,百分比靠左显示
        int x = targetProgress <= 0 ? rect.centerX() : (getWidth() * getProgress()) / getMax() - rect.centerX() * 3;
        //限定起始位置
        x = Math.max(x, 5);
        // The text bounds sit above the baseline, so centerY is usually negative. Subtracting it
        // moves the baseline down to centre the text vertically.
        int y = getHeight() / 2 - rect.centerY();
        canvas.drawText(progressText, x, y, textPaint);
        if (!animating) {
            return;
        }
        // Steps of 2 are clamped to the target, so climbing from 0 to 5 goes 2, 4, 5.
        if (getProgress() < targetProgress) {
            int nextProgress = getProgress() + progressStep;
            nextProgress = nextProgress >= targetProgress ? targetProgress : nextProgress;
            setProgress(nextProgress);
        }
    }

}
