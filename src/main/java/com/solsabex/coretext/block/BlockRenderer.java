/*
 * Draws one editable blank: a background when unfocused, a border, a blinking cursor while the
 * blank has focus, and either its text or its placeholder. Text, checked state and entry color are
 * read through the blank on each draw, not cached. Cursor blinking runs as a self-rescheduling
 * message on a main-looper Handler, which flips visibility every 500 ms and asks the page to
 * redraw. setBlinking(false) or stop ends the chain by removing the pending message.
 */
package com.solsabex.coretext.block;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.utils.Density;
import com.solsabex.coretext.utils.PageEntry;
import com.solsabex.coretext.utils.TextMeasure;

public class BlockRenderer implements Renderer {

    /**
     * Blink interval in milliseconds.
     */
    private static final int DEFAULT_DELAY = 500;
    private static final int MSG_BLINK = 1;

    protected PageConfig config;

    protected Paint textPaint;
    protected Paint dividerPaint;
    protected Paint borderPaint;
    protected Paint unfocusedPaint;
    protected Paint measurePaint;
    protected Paint underlinePaint;

    /**
     * Cached by updateFontMetrics. Call it again after changing the size or typeface of textPaint
     * or measurePaint, or baselines will use the old metrics.
     */
    protected Paint.FontMetrics textMetrics;
    protected Paint.FontMetrics measureMetrics;

    private EditableBlank block;

    private Handler handler;
    private boolean cursorVisible = false;

    public BlockRenderer(PageConfig config, EditableBlank block) {
        this.config = config;
        this.block = block;
        initPaints();
    }

    protected void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.set(config.getTextPaint());

        // A snapshot of textPaint as it is now; in this class it only measures and places the
        // placeholder.
        measurePaint = new Paint(textPaint);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(2 * Density.dp);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        unfocusedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unfocusedPaint.setColor(Color.GRAY);

        underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Same font settings as the text, with a 1 dp stroke for the checked underline.
        underlinePaint.set(textPaint);
        underlinePaint.setStrokeWidth(Density.dp);

        updateFontMetrics();

        // Built on the main looper, so blink messages are handled on the UI thread whichever
        // thread creates the renderer.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleBlink(msg);
            }
        };
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getMeasurePaint() {
        return measurePaint;
    }

    public void updateFontMetrics() {
        measureMetrics = measurePaint.getFontMetrics();
        textMetrics = textPaint.getFontMetrics();
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, Rect area) {
        // The order matters: background and border come first, then the cursor, so the text or
        // hint is painted over them. Here bounds is the outer box and area is the inner rect the
        // text is fitted into.
        applyEntryColor();
        drawUnfocusedBackground(canvas, bounds, area);
        drawBorder(canvas, bounds, area);
        drawCursor(canvas, bounds, area);
        if (TextUtils.isEmpty(getText())) {
            drawHint(canvas, bounds, area);
        } else {
            String text = getText();
            boolean checked = isChecked();
            drawText(canvas, text, bounds, area, checked);
        }
    }

    protected void drawBorder(Canvas canvas, Rect bounds, Rect area) {
        canvas.drawRect(bounds, borderPaint);
    }

    protected void drawUnfocusedBackground(Canvas canvas, Rect bounds, Rect area) {
        if (!block.isFocus()) {
            canvas.drawRect(bounds, unfocusedPaint);
        }
    }

    protected void drawCursor(Canvas canvas, Rect bounds, Rect area) {
        // Draws only during the visible half of the blink cycle, and only for a highlighted,
        // focused blank.
        if (block.isHighlighted() && block.isFocus() && cursorVisible) {
            String text = getText();
            float x;
            if (!TextUtils.isEmpty(text)) {
                float textWidth = TextMeasure.getInstance().measureText(textPaint, text);
                // The x position matches drawText's placement. Text wider than the area is
                // right-aligned, so the cursor goes to the right edge. Otherwise centered text
                // ends at left + (width + textWidth) / 2; for example left 0, width 200 and text
                // width 80 put the cursor at 140.
                if (textWidth > area.width()) {
                    x = area.right;
                } else {
                    x = area.left + (textWidth + area.width()) / 2;
                }
            } else {
                x = area.left + area.width() / 2;
            }

            x += Density.dp;

            int textHeight = TextMeasure.getInstance().getFontHeight(textPaint);
            // Keeps the cursor a little shorter than the text. Area height 60, text height 40 and
            // dp 3 give 10 - 6 = 4 px at each end. A result of zero or less falls back to 2 dp.
            int marginV = (area.height() - textHeight) / 2 - 2 * Density.dp;
            if (marginV <= 0) {
                marginV = 2 * Density.dp;
            }

            canvas.drawLine(x, area.top + marginV, x, area.bottom - marginV, dividerPaint);
        }
    }

    protected void drawText(Canvas canvas, String text, Rect bounds, Rect area, boolean checked) {
        if (!TextUtils.isEmpty(text)) {
            float textWidth = TextMeasure.getInstance().measureText(textPaint, text);
            float x;
            // Text that is too wide is right-aligned and clipped to the area, so its start is cut
            // off and its end stays visible.
            if (textWidth > area.width()) {
                x = area.right - textWidth;
            } else {
                x = area.left + (area.width() - textWidth) / 2;
            }

            canvas.save();
            canvas.clipRect(area);

            float y;
            PageConfig.VerticalAlign align = config.getVerticalAlign();
            // Baseline for each alignment. TOP puts the font's bottom extent one font height below
            // area.top. CENTER centers a font-height band in the area. BOTTOM rests the font's
            // bottom extent on area.bottom.
            if (align == PageConfig.VerticalAlign.TOP) {
                y = area.top + TextMeasure.getInstance().getFontHeight(textPaint) - textMetrics.bottom;
            }  else if (align == PageConfig.VerticalAlign.CENTER) {
                y = area.top + (area.height() + TextMeasure.getInstance().getFontHeight(textPaint)) / 2 - textMetrics.bottom;
            } else {
                y = area.bottom - textMetrics.bottom;
            }
            canvas.drawText(text, x, y, textPaint);
            if (checked) {
                // The underline for a checked entry sits one dp below the descent and spans
                // exactly the measured text width.
                y += textMetrics.descent + Density.dp;
                canvas.drawLine(x, y, x + textWidth, y, underlinePaint);
            }

            canvas.restore();
        }
    }

    protected void drawHint(Canvas canvas, Rect bounds, Rect area) {
        if (!TextUtils.isEmpty(block.getPlaceholder())) {
            float textWidth = TextMeasure.getInstance().measureText(measurePaint, block.getPlaceholder());
            float x;
            if (textWidth > area.width()) {
                x = area.right - textWidth;
            } else {
                x = area.left + (area.width() - textWidth) / 2;
            }
            
            canvas.save();
            canvas.clipRect(area);

            // The placeholder is measured with measurePaint but drawn with textPaint. Its baseline
            // is always set from the area's bottom, whatever the page's vertical alignment.
            canvas.drawText(block.getPlaceholder(), x, area.bottom - measureMetrics.bottom, textPaint);

            canvas.restore();
        }
    }

    private void handleBlink(Message msg) {
        switch (msg.what) {
            case MSG_BLINK: {
                // Each handled message posts the next one, so the toggling continues until the
                // pending message is removed.
                cursorVisible = !cursorVisible;
                Message blinkMessage = handler.obtainMessage(MSG_BLINK);
                handler.sendMessageDelayed(blinkMessage, DEFAULT_DELAY);
                // flush screen
                if (config != null) {
                    config.getInvalidator().invalidate((Rect) null);
                }
            }
            break;
        }
    }

    public String getText() {
        return block != null ? block.getText() : null;
    }

    public boolean isChecked() {
        return block != null ? block.isChecked() : false;
    }

    private void applyEntryColor() {
        PageEntry entry = config.getEntry(block.getIndex());
        // An entry color of -1 is skipped. The paint is never reset, so the last color applied
        // stays until another is set.
        if (entry != null && entry.getColor() != -1) {
            textPaint.setColor(entry.getColor());
        }
    }

    @Override
    public void setBlinking(boolean start) {
        if (start) {
            // Pending messages are removed first, so repeated calls never run two blink chains at
            // once. The first toggle happens immediately.
            handler.removeMessages(MSG_BLINK);
            Message blinkMessage = handler.obtainMessage(MSG_BLINK);
            handler.sendMessageDelayed(blinkMessage, 0);
        } else {
            handler.removeMessages(MSG_BLINK);
        }
    }

    @Override
    public void stop() {
        handler.removeMessages(MSG_BLINK);
    }
}
