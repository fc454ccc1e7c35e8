package com.solsabex.coretext.block;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solsabex.coretext.PageConfig;

/**
 * A run of text drawn on one line with its own copy of the page paint, styled by
 * {@link #getBlockListener()}. Long text is cut into runs (words) by the builder, so lines wrap
 * between blocks.
 */
public class TextBlock extends Block {

    private String content;
    private Paint paint;
    private boolean styled = false;

    public TextBlock(PageConfig config, String content) {
        super(config, content);
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * The block's paint, a copy of the page paint taken on first use.
     */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint(getConfig().getTextPaint());
        }
        return paint;
    }

    /**
     * Style of this block; none by default.
     */
    public BlockListener getBlockListener() {
        return null;
    }

    /**
     * Text drawn by the block.
     */
    protected String getDrawText() {
        return content;
    }

    private Paint getStyledPaint() {
        Paint p = getPaint();
        if (!styled) {
            styled = true;
            BlockListener listener = getBlockListener();
            if (listener != null) {
                setListener(listener);
                listener.apply();
                int margin = listener.getMargin();
                setMargin(margin, 0);
            }
        }
        return p;
    }

    @Override
    public int getContentWidth() {
        return measureText(getStyledPaint(), getDrawText());
    }

    @Override
    public int getContentHeight() {
        return getFontHeight(getStyledPaint());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        String text = getDrawText();
        if (text == null || text.length() == 0) {
            return;
        }
        Paint p = getStyledPaint();
        Rect r = getTitleRect();
        Paint.FontMetrics fm = p.getFontMetrics();
        canvas.drawText(text, r.left, r.top - fm.ascent, p);
    }
}
