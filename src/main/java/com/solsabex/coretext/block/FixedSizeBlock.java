/*
 * Reports a preset size as the block's content size instead of measuring anything, so subclasses
 * set width and height before layout asks for them.
 */
package com.solsabex.coretext.block;

import com.solsabex.coretext.PageConfig;

/**
 * A block whose content has a set width and height.
 */
public abstract class FixedSizeBlock<T extends Block> extends Block<T> {

    /**
     * Both stay 0 until set, which gives an empty content box.
     */
    private int fixedWidth;
    private int fixedHeight;

    public FixedSizeBlock(PageConfig config, String name) {
        super(config, name);
    }

    public void setFixedWidth(int width) {
        this.fixedWidth = width;
    }

    public void setFixedHeight(int height) {
        this.fixedHeight = height;
    }

    @Override
    public int getContentWidth() {
        return fixedWidth;
    }

    @Override
    public int getContentHeight() {
        return fixedHeight;
    }
}
