package com.cyvorio.base.coretext;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.block.BlockRenderer;
import com.solsabex.coretext.block.CheckableBlock;
import com.solsabex.coretext.block.EditableBlank;
import com.solsabex.coretext.block.Renderer;
import com.solsabex.coretext.utils.Density;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A blank described by JSON (its "id" is the blank index). It is at least as wide as its text,
 * so an answer shows whole. In running text the page lays it out; in a layer it is placed at a
 * point (setX/setY) and drawn at its own width and height.
 */
public class BlankItem extends CheckableBlock {

    private double relativeX;
    private double relativeY;
    private int x;
    private int y;
    // Placed at a point by a layer rather than laid out in a line.
    private boolean positioned = false;
    private int state;
    private final Rect bounds = new Rect();
    private final Rect inner = new Rect();

    public BlankItem(PageConfig config, String json) {
        super(config, json);
        try {
            JSONObject data = new JSONObject(json);
            setIndex(data.optInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Height before any layout: the whole blank with its padding.
        setHeight(getTotalHeight());
    }

    @Override
    protected BlockRenderer createRenderer(PageConfig config, EditableBlank blank) {
        return new TextPainter(config, blank);
    }

    /**
     * The renderer, a {@link TextPainter} unless a subclass made another.
     */
    public Renderer getPainter() {
        return getRenderer();
    }

    public void onAttach() {
        if (isFocus() && getConfig().isEditable() && getRenderer() != null) {
            getRenderer().setBlinking(true);
        }
    }

    public void onDetach() {
        stop();
    }

    /**
     * The blank's fixed width, or its text (or placeholder) width plus 2 dp each side when wider.
     */
    public int getWidth() {
        int width = super.getContentWidth();
        Renderer renderer = getRenderer();
        if (renderer instanceof BlockRenderer) {
            String text = getText();
            if (text == null || text.length() == 0) {
                text = getPlaceholder();
            }
            int textWidth = measureText(((BlockRenderer) renderer).getTextPaint(), text);
            if (textWidth > 0) {
                width = Math.max(width, textWidth + 4 * Density.dp);
            }
        }
        return width;
    }

    @Override
    public int getContentWidth() {
        return getWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!positioned) {
            super.draw(canvas);
            return;
        }
        Rect b = getBounds();
        inner.set(b.left + getPaddingLeft(), b.top + getPaddingTop(),
                b.right - getPaddingRight(), b.bottom - getPaddingBottom());
        if (getRenderer() != null) {
            getRenderer().draw(canvas, b, inner);
        }
    }

    public void setRelativePosition(double relativeX, double relativeY) {
        this.relativeX = relativeX;
        this.relativeY = relativeY;
    }

    public double getRelativeX() {
        return relativeX;
    }

    public double getRelativeY() {
        return relativeY;
    }

    public void setX(int x) {
        this.x = x;
        this.positioned = true;
    }

    public void setY(int y) {
        this.y = y;
        this.positioned = true;
    }

    /**
     * The area the blank covers on the page, padding included.
     */
    public Rect getBounds() {
        if (positioned) {
            bounds.set(x, y, x + getWidth() + getPaddingLeft() + getPaddingRight(),
                    y + getHeight() + getPaddingTop() + getPaddingBottom());
        } else {
            bounds.set(getContentRect());
        }
        return bounds;
    }

    public boolean hasFocus() {
        return isFocus();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
