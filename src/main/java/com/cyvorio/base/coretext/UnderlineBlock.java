/*
 * A text block with a cached listener that is disabled and given the style "under_line". The
 * content is never parsed for styling; the listener is created on the first request and then
 * reused.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.block.BlockListener;
import com.solsabex.coretext.block.TextBlock;

public class UnderlineBlock extends TextBlock {

    private BlockListener cachedStyle;

    public UnderlineBlock(PageConfig config, String content) {
        super(config, content);
    }

    @Override
    public BlockListener getBlockListener() {
        if (cachedStyle == null) {
            cachedStyle = new BlockListener(getConfig(), getPaint());
            cachedStyle.setEnabled(false);
            cachedStyle.setStyle("under_line");
        }
        return cachedStyle;
    }


}
