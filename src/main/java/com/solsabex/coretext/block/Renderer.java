package com.solsabex.coretext.block;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws a block into its rects and runs its cursor blinking.
 */
public interface Renderer {

    /**
     * @param area   the block's rect including padding
     * @param bounds the block's inner rect
     */
    void draw(Canvas canvas, Rect area, Rect bounds);

    void setBlinking(boolean start);

    void stop();
}
