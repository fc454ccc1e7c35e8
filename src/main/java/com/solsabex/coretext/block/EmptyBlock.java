/*
 * A block with no size that draws nothing. It overrides draw without calling the base, so even the
 * debug outlines are skipped.
 */
package com.solsabex.coretext.block;

import android.graphics.Canvas;

import com.solsabex.coretext.PageConfig;

public class EmptyBlock extends Block {
    public EmptyBlock(PageConfig config, String name) {
        super(config, name);
    }

    @Override
    public int getContentWidth() {
        return 0;
    }

    @Override
    public int getContentHeight() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {

    }
}
