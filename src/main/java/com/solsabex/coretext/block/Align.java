package com.solsabex.coretext.block;

/**
 * Horizontal alignment of a line of blocks.
 */
public enum Align {
    LEFT, CENTER, RIGHT
}
