/*
 * A fixed-size editable blank, 80 dp wide and one font line high. Its text, checked state and
 * color are kept in the page config's entry for its index, not in the block. The focused blank is
 * tracked by the static CYPageView.focusIndex, so isFocus compares indices instead of reading the
 * focus field of Block. Drawing goes to a renderer created at construction, which receives the
 * padded box as bounds and the inner rect as the text area.
 */
package com.solsabex.coretext.block;

import android.graphics.Canvas;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.utils.Density;
import com.solsabex.coretext.utils.PageEntry;

public class CheckableBlock extends FixedSizeBlock implements EditableBlank{

    private Renderer renderer;

    private int index = 0;
    private boolean highlighted = false;

    public CheckableBlock(PageConfig config, String name) {
        super(config, name);
        initLayout();
    }

    private void initLayout() {
        setFixedWidth(Density.dp * 80);
        // The height is fixed from the page paint's font height at construction; later changes to
        // the text size do not resize the block.
        setFixedHeight(getFontHeight(getConfig().getTextPaint()));
        // Selecting also highlights the blank (see setSelected); drawCursor shows a cursor only on
        // a highlighted blank.
        setSelected(true);
        renderer = createRenderer(getConfig(), this);
    }

    protected BlockRenderer createRenderer(PageConfig config, EditableBlank blank) {
        return new BlockRenderer(config, blank);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (renderer != null) {
            renderer.draw(canvas, getContentRect(), getTitleRect());
        }
    }

    public Renderer getRenderer() {
        return renderer;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String getText() {
        // Returns null when nothing has been stored for this index yet.
        PageEntry entry = getConfig().getEntry(getIndex());
        if (entry == null) return null;
        return entry.getText();
    }

    @Override
    public void setText(String text) {
        getConfig().setEntryText(getIndex(), text);
        invalidate();
    }

    @Override
    public boolean isChecked() {
        PageEntry entry = getConfig().getEntry(getIndex());
        return entry != null && entry.isChecked();
    }

    @Override
    public void setColor(int color) {
        // Creates the entry if it is missing, so the color is kept until the next draw; only the
        // padded box is redrawn.
        PageEntry entry = getConfig().getEntry(getIndex());
        if (entry == null) {
            entry = new PageEntry();
            getConfig().putEntry(getIndex(), entry);
        }
        entry.setColor(color);
        invalidateContent();
    }

    @Override
    public void setFocus(boolean focused) {
        super.setFocus(focused);
        if (focused) {
            // Gaining focus takes the shared index. Losing focus resets it only when this blank
            // still holds it, so another blank's focus is left alone.
            CYPageView.focusIndex = getIndex();
        } else if (CYPageView.focusIndex == getIndex()) {
            // 0 is the index of no blank (as before any focus).
            CYPageView.focusIndex = 0;
        }
        if (renderer != null) {
            // Starts or stops the cursor blink to match the new focus.
            renderer.setBlinking(focused);
        }
        invalidateContent();
    }

    @Override
    public boolean isFocus() {
        return CYPageView.focusIndex == getIndex();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setHighlighted(selected);
    }

    @Override
    public boolean isSelected() {
        return super.isSelected();
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * The blanks of a page share its config, so this makes the whole page editable or read-only.
     */
    @Override
    public void setEditable(boolean editable) {
        getConfig().setEditable(editable);
    }

    @Override
    public String getPlaceholder() {
        // An empty placeholder makes the renderer skip drawing a hint.
        return "";
    }

    @Override
    public void stop() {
        super.stop();
        if(renderer != null) {
            // Cancels the renderer's pending blink message after the children are stopped.
            renderer.stop();
        }
    }
}
