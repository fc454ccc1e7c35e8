/*
 * Base of a tree of page blocks. Each block keeps its own position, height and padding, and
 * subclasses supply the content size. From these values getTitleRect and getContentRect place the
 * content and its padded box according to the page's vertical alignment. setConfig, stop and
 * collectItems walk the children recursively, so a call on the root reaches every block below it.
 * Redraw requests go through the Invalidator of the shared PageConfig and are dropped while no
 * config is set.
 */
package com.solsabex.coretext.block;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.utils.Density;
import com.solsabex.coretext.utils.TextMeasure;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Class of Block that has following abilities:
 * <li>define size of block. </li>
 * <li>process sub block</li>
 * <li>draw block.</li>
 * <li>layout blocks.</li>
 */
public abstract class Block<T extends Block> implements Focusable, Cloneable {

    private PageConfig config;
    private BlockListener listener;

    private String name;

    //The left position of this block, relevant to page.
    private int left;
    //The top position of this block, relevant to page.
    private int top;
    //The height of block's total area.
    private int height;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    private int marginX = 0;
    private int marginY = 0;
    /**
     * Read once when the class loads and used as every block's default bottom padding.
     */
    private static int defaultGap = Density.dp;

    //flag if this block has got focus.
    private boolean focus = false;

    // Rect for title;
    private Rect titleRect = new Rect();
    // Rect for content;
    private Rect contentRect = new Rect();

    // Children blocks.
    private List<T> children = new ArrayList<T>();
    // re-align the block.
    private boolean useAlign = true;
    private boolean selected = false;

    /**
     * Created only when the config is in debug mode at construction; draw uses it to outline both
     * rects.
     */
    private Paint debugPaint;
    // Parent Block.
    private Block parent;

    public Block(PageConfig config, String name) {
        this.config = config;
        this.name = name;
        // Default
        paddingBottom = defaultGap;

        if (isDebug()){
            debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            debugPaint.setColor(Color.BLACK);
            debugPaint.setStyle(Paint.Style.STROKE);
        }
    }

    public String getName() {
        return name;
    }

    public PageConfig getConfig() {
        return config;
    }

    /**
     * Pushes the config down the whole subtree, so children render and invalidate against the same
     * page.
     */
    public void setConfig(PageConfig config)  {
        this.config = config;
        List<T> children = getChildren();
        if (children != null && !children.isEmpty()) {
            for (int j = 0; j < children.size(); j++) {
                children.get(j).setConfig(config);
            }
        }
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getLeft() {
        return left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getTop() {
        return top;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    public void setMargin(int marginX, int marginY ) {
        this.marginX = marginX;
        this.marginY = marginY;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getMarginX() {
        return marginX;
    }

    public int getMarginY() {
        return marginY;
    }

    /**
     * For example, content height 40 with padding 3 on top and 5 below gives 48.
     */
    public int getTotalHeight() {
        return getContentHeight() + paddingTop + paddingBottom;
    }

    public int getTotalWidth() {
        return getContentWidth() + paddingLeft + paddingRight;
    }

    // Get width of content.
    public abstract int getContentWidth();
    // Get height of content.
    public abstract int getContentHeight();

    /**
     * Whether the block follows the page's vertical alignment.
     * @param alignEnabled
     */
    public void setUseAlign(boolean alignEnabled) {
        // When false, both rects are placed as for TOP, whatever the page setting is.
        useAlign = alignEnabled;
    }

    /**
     * Base drawing only outlines the two rects in debug mode; subclasses that call it first get
     * the outlines under their own drawing.
     */
    public void draw(Canvas canvas) {
        if (isDebug()) {
            final Rect titleRect = getTitleRect();
            canvas.drawRect(titleRect, debugPaint);
            final Rect contentRect = getContentRect();
            canvas.drawRect(contentRect, debugPaint);
        }
    }

    // Layout hook for subclasses.
    public void onLayout() {
    }

    /**
     * Add Child at the end of list.
     *
     * @param block
     */
    public void addChild(T block) {
        // setChildren may have left the list null, so it is recreated here.
        if (children == null) {
            children = new ArrayList<T>();
        }
        children.add(block);
    }


    /**
     * Replace the list of child blocks.
     *
     * @param children
     */
    public void setChildren(List<T> children) {
        // The list is kept as given, not copied, and may be null; the recursive walks check for
        // that.
        this.children = children;
    }

    /**
     * Retrieve all child blocks.
     */
    public List<T> getChildren() {
        return this.children;
    }

    /**
     * Get the inner bounds of block, inside the padding,
     * placed by the page's vertical alignment.
     */
    public Rect getTitleRect() {
        // Every call returns the same reused Rect, so a caller holding it sees its values change
        // on the next call. Example with top 0, height 100, content height 40, padding 3 on top
        // and 5 below: TOP gives 3..43; CENTER gives 30..70 ((100-40)>>1 = 30, padding ignored);
        // BOTTOM gives 55..95.
        int l = left + paddingLeft;
        int r = l + getContentWidth();

        int t;
        PageConfig.VerticalAlign alignType = getConfig().getVerticalAlign();
        final int contentHeight = getContentHeight();
        if (alignType == PageConfig.VerticalAlign.TOP || !useAlign) {
            t = top + paddingTop;
        } else if (alignType == PageConfig.VerticalAlign.CENTER) {
            int dt = (getHeight() - contentHeight) >> 1;
            t = top + dt;
        } else {
            t = top + getHeight() - contentHeight - paddingBottom;
        }

        int b = t + contentHeight;
        titleRect.set(l, t, r, b);
        return titleRect;
    }

    /**
     * Get bounds of block including padding.
     *
     * @return
     */
    public Rect getContentRect() {
        // Like getTitleRect, this method reuses one Rect. With the same numbers the box is 0..48
        // for TOP, 27..75 for CENTER and 52..100 for BOTTOM, and each result encloses the matching
        // title rect.
        int l = left;
        int r = l + getContentWidth() + paddingLeft;
        r = r + paddingRight;

        int t;
        PageConfig.VerticalAlign alignType = getConfig().getVerticalAlign();
        final int contentHeight = getContentHeight();
        if (alignType == PageConfig.VerticalAlign.TOP || !useAlign) {
            t = top;
        } else if (alignType == PageConfig.VerticalAlign.CENTER) {
            int dt = (getHeight() - contentHeight) >> 1;
            t = top + dt - paddingTop;
        } else {
            t = top + getHeight() - contentHeight - paddingTop - paddingBottom;
        }

        int b = t + contentHeight + paddingTop + paddingBottom;
        contentRect.set(l, t, r, b);
        return contentRect;
    }

    /**
     * Handle events from Page.
     *
     * @param gesture   gesture identity.
     * @param downX
     * @param downY
     * @return
     */
    public boolean onEvent(int gesture, float downX, float downY) {
        if (isDebug()) {
            log("onEvent: " + gesture);
        }
        return false;
    }

    public void invalidate() {
        if (config != null) {
            config.getInvalidator().invalidate();
        }
    }

    /**
     * Asks for a redraw of the padded box only, as it is placed at the time of the call.
     */
    public void invalidateContent() {
        if (config != null) {
            config.getInvalidator().invalidate(getContentRect());
        }
    }

    public void invalidateAll() {
        if (config != null) {
            // The cast selects the Rect overload of invalidate with a null rect, which differs
            // from the no-argument call in invalidate().
            config.getInvalidator().invalidate((Rect) null);
        }
    }

    public boolean isDebug() {
        return config != null ? config.isDebug() : false;
    }

    protected void log(String msg) {
        Log.v("CYBlock", msg);
    }

    @Override
    public void setFocus(boolean focused) {
        // Focus is recorded only while the block is selected. On an unselected block the call does
        // nothing, so isFocus keeps its old value.
        if (isSelected()) {
            this.focus = focused;
            if (isDebug()) {
                log("rect: " + getContentRect().toString() + ", focus: " + focused);
            }
        }
    }

    @Override
    public boolean isFocus() {
        return focus;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setListener(BlockListener listener) {
        this.listener = listener;
    }

    public BlockListener getListener () {
        return listener;
    }

    /**
     * The base has nothing of its own to stop; it only forwards the call to each child.
     */
    public void stop() {
        List<T> children = getChildren();
        if (children != null && !children.isEmpty()){
            for (int i = 0; i <children.size(); ++i) {
                children.get(i).stop();
            }
        }
    }

    /**
     * Both helpers delegate to the shared TextMeasure instance. measureText truncates the width
     * toward zero, so 12.7 becomes 12.
     */
    public int getFontHeight(Paint paint) {
        return TextMeasure.getInstance().getFontHeight(paint);
    }

    public int measureText(Paint paint, String text) {
        return (int) TextMeasure.getInstance().measureText(paint, text);
    }

    /**
     * Walks depth-first in child order. A block with children contributes only through them, even
     * if it is itself an EditableBlank. A leaf adds itself if it is a blank; otherwise, if it is
     * an ItemContainer, it adds that container's blanks and skips a null list.
     */
    public void collectItems(List<EditableBlank> items) {
        List<T> children = getChildren();
        if (children != null && !children.isEmpty()) {
            for (int i = 0; i <children.size(); ++i) {
                children.get(i).collectItems(items);
            }
        } else {
            if (this instanceof EditableBlank) {
                items.add((EditableBlank) this);
            } else if (this instanceof ItemContainer) {
                List<EditableBlank> blanks = ((ItemContainer) this).getEditableList();
                if (blanks != null) {
                    items.addAll(blanks);
                }
            }
        }
    }

    /**
     * Defaults that subclasses may override: blocks are selectable and not scrollable.
     */
    public boolean isSelectable() {
        return true;
    }

    public boolean isScrollable() {
        return false;
    }

    public void setParent(Block block) {
        parent = block;
    }

    public void setOrder(int order) {}
}
