/*
 * Renders a page of marked-up text that BlockBuilder turns into Block objects, which this view
 * places and draws. setText releases the old blocks, makes a fresh PageConfig and returns a
 * PageBuilder. show() builds the blocks with that config, collects their EditableBlanks and
 * requests layout. onMeasure places the blocks in lines at the inner width and takes their height,
 * and onDraw draws them at those places. On an editable page a tap moves focus to the blank under
 * it. Attaching to a window hooks up the invalidator and blanks again; detaching releases them.
 */
package com.solsabex.coretext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cyvorio.base.coretext.BaseTextBlock;
import com.cyvorio.base.coretext.BlankItem;
import com.cyvorio.base.coretext.BlockBuilder;
import com.solsabex.coretext.block.Align;
import com.solsabex.coretext.block.Block;
import com.solsabex.coretext.block.BlockListener;
import com.solsabex.coretext.block.EditableBlank;
import com.solsabex.coretext.block.EmptyBlock;
import com.solsabex.coretext.block.ItemContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A view showing one page of marked-up text with blanks, as tall as its text laid out at the
 * view's width:
 * <pre>
 * view.setText(text).setTextColor(color).setTextSize(56).show();
 * </pre>
 * Blocks flow left to right and wrap to a new line when the next one does not fit. Tapping a
 * blank of an editable page focuses it.
 */
public class CYSinglePageView extends CYPageView {

    /**
     * This is replaced on every setText. The builder, the line layout and the touch check read it,
     * so style always goes to the current page.
     */
    private PageConfig config;
    private BlockBuilder builder = new BlockBuilder();
    /**
     * This is empty until show(). onMeasure, onDraw and findBlank walk it in order.
     */
    private List<Block> blocks = new ArrayList<Block>();
    private List<EditableBlank> editableList = new ArrayList<EditableBlank>();
    /**
     * Height of the placed blocks without padding, recomputed on each measure.
     */
    private int contentHeight = 0;

    public CYSinglePageView(Context context) {
        super(context);
        init();
    }

    public CYSinglePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CYSinglePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        config = createConfig();
    }

    private PageConfig createConfig() {
        PageConfig pageConfig = new PageConfig(getContext());
        // Puts the default size and colour on the shared paint as well.
        pageConfig.setTextSize(pageConfig.getTextSize());
        pageConfig.setTextColor(pageConfig.getTextColor());
        pageConfig.getInvalidator().attach(this);
        return pageConfig;
    }

    public PageConfig getConfig() {
        return config;
    }

    /**
     * Starts showing new text on a fresh page (blank texts of the old one are dropped); style it
     * on the returned builder and end with {@link PageBuilder#show()}.
     */
    public PageBuilder setText(String text) {
        // This runs while the old blocks and config are still current, so the old page's blanks
        // are detached and its blocks are stopped before being dropped.
        releaseBlocks();
        config.getInvalidator().attach(null);
        config = createConfig();
        return new PageBuilder(text);
    }

    /**
     * Same as {@link #setText(String)}.
     */
    public PageBuilder setContent(String text) {
        return setText(text);
    }

    /**
     * The page's blanks in text order.
     */
    public List<EditableBlank> getEditableList() {
        return editableList;
    }

    private void apply(String text) {
        // The builder receives the config, so colour, size and typeface set on the PageBuilder
        // before show() reach the new blocks.
        blocks = builder.build(config, text);
        List<EditableBlank> items = new ArrayList<EditableBlank>();
        for (int i = 0; i < blocks.size(); i++) {
            // Each block adds its own blanks, and blocks are visited in text order, so the list
            // follows the text.
            blocks.get(i).collectItems(items);
        }
        editableList = items;
        // An unattached view leaves its blanks for onAttachedToWindow to attach.
        if (getWindowToken() != null) {
            attachBlanks();
        }
        // New blocks can change the height, so a layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    private void releaseBlocks() {
        for (int i = 0; i < editableList.size(); i++) {
            // Only BlankItem blanks have attach state; other EditableBlanks are skipped here and
            // in attachBlanks.
            EditableBlank blank = editableList.get(i);
            if (blank instanceof BlankItem) {
                ((BlankItem) blank).onDetach();
            }
        }
        for (int i = 0; i < blocks.size(); i++) {
            blocks.get(i).stop();
        }
    }

    private void attachBlanks() {
        for (int i = 0; i < editableList.size(); i++) {
            EditableBlank blank = editableList.get(i);
            if (blank instanceof BlankItem) {
                ((BlankItem) blank).onAttach();
            }
        }
    }

    /**
     * Places the blocks in lines no wider than the width; returns the height they take.
     */
    private int layoutBlocks(int width) {
        List<Block> line = new ArrayList<Block>();
        int y = 0;
        // The first line of a paragraph starts at the indent, while lines wrapped inside a
        // paragraph start at 0.
        int x = config.getIndent();
        for (int i = 0; i < blocks.size(); i++) {
            Block block = blocks.get(i);
            // A line-break marker closes the current line even when that line is empty, adds
            // paragraph spacing and restarts at the indent. The marker itself is never placed.
            if (block instanceof EmptyBlock && BlockBuilder.LINE_BREAK.equals(block.getName())) {
                y = layoutLine(line, x, y, width) + config.getParagraphSpacing();
                line.clear();
                x = config.getIndent();
                continue;
            }
            // The width is set before getTotalWidth is read below, so wrapping uses the size the
            // block has at this width.
            if (block instanceof BaseTextBlock) {
                ((BaseTextBlock) block).setMaxWidth(width);
            }
            int w = block.getTotalWidth() + 2 * block.getMarginX();
            // Only a non-empty line wraps, so a block wider than the page still gets its own line.
            // Example: with a width of 300, an indent of 20 and blocks 150 and 140 wide,
            // 20+150=170 fits but 170+140=310 does not, so the second block starts a new line at
            // 0.
            if (!line.isEmpty() && x + w > width) {
                y = layoutLine(line, x, y, width);
                line.clear();
                x = 0;
            }
            line.add(block);
            x += w;
        }
        if (!line.isEmpty()) {
            y = layoutLine(line, x, y, width);
        }
        // Each line adds line spacing after itself, and removing the last one leaves the text
        // height. Paragraph spacing after a trailing line break is kept.
        return Math.max(0, y - config.getLineSpacing());
    }

    /**
     * Places one line at top y: all blocks get the line's height, so each aligns inside it by the
     * page's vertical alignment. Returns the top of the next line.
     */
    private int layoutLine(List<Block> line, int lineWidth, int y, int width) {
        int lineHeight = 0;
        Align align = Align.LEFT;
        for (int i = 0; i < line.size(); i++) {
            Block block = line.get(i);
            lineHeight = Math.max(lineHeight, block.getTotalHeight() + 2 * block.getMarginY());
            BlockListener listener = block.getListener();
            // The first enabled listener with an alignment other than LEFT decides the alignment
            // of the whole line. Lines with no such listener stay left-aligned.
            if (listener != null && listener.isEnabled() && align == Align.LEFT) {
                align = listener.getAlign();
            }
        }
        if (line.isEmpty()) {
            // An empty line is as tall as a line of text.
            lineHeight = emptyLineHeight();
        }
        // lineWidth is where the line ended, so subtracting the blocks' widths gives the line's
        // start: the indent or 0. Example: an end at 310 with 290 of blocks starts at 20. Centred
        // at a width of 400, (400-310)/2=45 is added, so the line starts at 65.
        int x = line.isEmpty() ? 0 : lineWidth - lineUsedWidth(line);
        if (align == Align.CENTER) {
            x += (width - lineWidth) / 2;
        } else if (align == Align.RIGHT) {
            x += width - lineWidth;
        }
        for (int i = 0; i < line.size(); i++) {
            Block block = line.get(i);
            block.setLeft(x + block.getMarginX());
            block.setTop(y + block.getMarginY());
            // Every block takes the line height minus its own margins. With zero margins, a 30 px
            // block and a 50 px block on one line are both 50 tall.
            block.setHeight(lineHeight - 2 * block.getMarginY());
            block.onLayout();
            x += block.getTotalWidth() + 2 * block.getMarginX();
        }
        return y + lineHeight + config.getLineSpacing();
    }

    private int lineUsedWidth(List<Block> line) {
        int w = 0;
        for (int i = 0; i < line.size(); i++) {
            w += line.get(i).getTotalWidth() + 2 * line.get(i).getMarginX();
        }
        return w;
    }

    private int emptyLineHeight() {
        return com.solsabex.coretext.utils.TextMeasure.getInstance().getFontHeight(config.getTextPaint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the screen width is used, so the text still wraps.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        contentHeight = layoutBlocks(inner);
        int height = contentHeight + getPaddingTop() + getPaddingBottom();
        // The width is always the spec's size, or the screen width. The height fits the text with
        // padding, but is never less than the suggested minimum height.
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Blocks are placed in content coordinates, so the canvas is shifted by the padding before
        // drawing.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (int i = 0; i < blocks.size(); i++) {
            blocks.get(i).draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read-only pages and pages with no blanks use the default View touch handling.
        if (!config.isEditable() || editableList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // Focus changes only on finger up. Returning true for every action keeps the gesture, so
        // the up event arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            EditableBlank target = findBlank(event.getX() - getPaddingLeft(), event.getY() - getPaddingTop());
            if (target != null) {
                for (int i = 0; i < editableList.size(); i++) {
                    // Every other blank on the page loses focus, so at most one of this page's
                    // blanks holds focus.
                    if (editableList.get(i) != target) {
                        editableList.get(i).setFocus(false);
                    }
                }
                target.setFocus(true);
                performClick();
            }
        }
        return true;
    }

    private EditableBlank findBlank(float x, float y) {
        for (int i = 0; i < blocks.size(); i++) {
            Block block = blocks.get(i);
            Rect r = block.getContentRect();
            // Points are in content coordinates because the caller subtracts the padding. A
            // container gets coordinates relative to its own rect, and its answer, even null, ends
            // the search.
            if (!r.contains((int) x, (int) y)) {
                continue;
            }
            if (block instanceof EditableBlank) {
                return (EditableBlank) block;
            } else if (block instanceof ItemContainer) {
                return ((ItemContainer) block).getEditableAt(x - r.left, y - r.top);
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        config.getInvalidator().attach(this);
        // This re-attaches blanks that were released when the view left a window, so a view
        // attached again gets working blanks back.
        attachBlanks();
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseBlocks();
        super.onDetachedFromWindow();
    }

    /**
     * Styles the page being set up; {@link #show()} or {@link #commit()} lays it out.
     */
    public class PageBuilder {

        private final String text;

        PageBuilder(String text) {
            this.text = text;
        }

        /**
         * The setters write to the enclosing view's current config, so a PageBuilder kept from an
         * earlier setText styles the newer page.
         */
        public PageBuilder setTextColor(int color) {
            config.setTextColor(color);
            return this;
        }

        public PageBuilder setTextSize(int size) {
            config.setTextSize(size);
            return this;
        }

        public PageBuilder setTypeface(Typeface typeface) {
            config.setTypeface(typeface);
            return this;
        }

        public void show() {
            // Builds the page from the text given to setText, using the config as styled so far.
            apply(text);
        }

        /**
         * Same as {@link #show()}.
         */
        public void commit() {
            show();
        }
    }
}
