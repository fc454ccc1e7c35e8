package com.cyvorio.base.coretext;

import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.block.BlockRenderer;
import com.solsabex.coretext.block.EditableBlank;

/**
 * The renderer of a {@link BlankItem}; its text paint may be resized before a draw (then call
 * {@link #updateFontMetrics()}).
 */
public class TextPainter extends BlockRenderer {

    public TextPainter(PageConfig config, EditableBlank block) {
        super(config, block);
    }
}
