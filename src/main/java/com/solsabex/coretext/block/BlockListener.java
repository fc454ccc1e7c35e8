package com.solsabex.coretext.block;

import android.graphics.Paint;

import com.solsabex.coretext.PageConfig;

/**
 * Text style of a block: size, colour, margin and alignment (used only while enabled) and the
 * "under_line" style (always used), applied to the block's own paint.
 */
public class BlockListener {

    public static final String STYLE_UNDER_LINE = "under_line";

    private PageConfig config;
    private Paint paint;

    private int textSize = -1;
    private int textColor;
    private boolean hasTextColor = false;
    private int margin = 0;
    private Align align = Align.LEFT;
    private String style;
    private boolean enabled = false;

    public BlockListener(PageConfig config, Paint paint) {
        this.config = config;
        this.paint = paint;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.hasTextColor = true;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setAlign(Align align) {
        this.align = align;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Margin on each side of the block; 0 while disabled.
     */
    public int getMargin() {
        return enabled ? margin : 0;
    }

    /**
     * Alignment of the block's line; LEFT while disabled.
     */
    public Align getAlign() {
        return enabled && align != null ? align : Align.LEFT;
    }

    /**
     * Puts the style on the paint given at construction.
     */
    public void apply() {
        if (enabled) {
            if (textSize > 0) {
                paint.setTextSize(textSize);
            }
            if (hasTextColor) {
                paint.setColor(textColor);
            }
        }
        paint.setUnderlineText(STYLE_UNDER_LINE.equals(style));
    }
}
