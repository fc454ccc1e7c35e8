package com.solsabex.coretext.block;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws a block into its rects and runs its cursor blinking.
 */
public interface Renderer {

    /**
     * @param bounds the block's rect including padding
     * @param area   the block's inner rect
     */
    void draw(Canvas canvas, Rect bounds, Rect area);

    void setBlinking(boolean start);

    void stop();
}
