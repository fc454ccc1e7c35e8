package com.cyvorio.base.coretext;

import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.block.Block;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A block described by a JSON object with its natural size ("width", "height", in dp). It is
 * drawn scaled down to the width it is laid out in, never up.
 */
public abstract class BaseTextBlock extends Block {

    /** The parsed JSON; null when the text is not a JSON object. */
    protected JSONObject content;

    private int naturalWidth;
    private int naturalHeight;
    private int maxWidth = Integer.MAX_VALUE;
    private boolean focusable = false;

    public BaseTextBlock(PageConfig config, String text) {
        super(config, text);
        try {
            content = new JSONObject(text);
            int dp = com.solsabex.coretext.utils.Density.dp;
            naturalWidth = content.optInt("width") * dp;
            naturalHeight = content.optInt("height") * dp;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ready once the content has a size to draw at.
     */
    public boolean isContentReady() {
        return content != null && naturalWidth > 0 && naturalHeight > 0;
    }

    /**
     * The width available on the page, set by the layout.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Drawn size over natural size: 1, or less when the page is narrower than the content.
     */
    public float getScale() {
        int available = maxWidth - getPaddingLeft() - getPaddingRight();
        if (naturalWidth <= 0 || available >= naturalWidth) {
            return 1f;
        }
        return Math.max(0f, (float) available / naturalWidth);
    }

    @Override
    public int getContentWidth() {
        return (int) (naturalWidth * getScale());
    }

    @Override
    public int getContentHeight() {
        return (int) (naturalHeight * getScale());
    }

    /** Left of the drawn content on the page. */
    public int getX() {
        return getContentRect().left;
    }

    /** Top of the drawn content on the page. */
    public int getY() {
        return getContentRect().top;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    @Override
    public boolean isSelectable() {
        return focusable;
    }
}
