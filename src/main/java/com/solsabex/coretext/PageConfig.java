/*
 * Holds the settings shared by every block of a page: text size, color and typeface, spacing,
 * indent, vertical alignment, and the debug and editable flags. Setters return the config so calls
 * can be chained. The text setters also update one shared Paint that renderers copy when they are
 * built. State for each blank lives in PageEntry objects keyed by an int id, which blanks read and
 * create on demand. Blocks ask the page to redraw through the Invalidator carried here.
 */
package com.solsabex.coretext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.solsabex.coretext.decoration.Decoration;
import com.solsabex.coretext.render.Invalidator;
import com.solsabex.coretext.utils.PageEntry;

/**
 * Configuration of Page.
 */
public class PageConfig {

    /**
     * Used only to read the system font scale; it may be null, in which case getFontScale reports
     * 1.
     */
    private Context context;
    //Global decoration
    private Decoration decoration;

    //Text size, unit is px.
    private int textSize = 50;

    // Text color.
    private int textColor = Color.BLACK;

    // Line spacing.
    private int lineSpacing = 0;
    // Paragraph spacing.
    private int paragraphSpacing = 0;
    // Indent.
    private int indent = 0;

    // Word wrap.
    private boolean wordWrap = true;

    // Vertical alignment.
    private VerticalAlign verticalAlign = VerticalAlign.BOTTOM;

    //Line scale.
    private float lineScale = 1f;

    private Typeface typeface;
    /**
     * Shared paint, at the default text size from the start, kept in step with setTextSize,
     * setTextColor and setTypeface; paints copied from it earlier keep the old values.
     */
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Invalidator mInvalidator = new Invalidator();

    /**
     * Entries for each blank, keyed by the blank's index; an id with no entry reads back as null.
     */
    private SparseArray<PageEntry> entries = new SparseArray<PageEntry>();

    private String text = "";
    // Debug flag.
    private boolean debug = false;
    // Whether the page's blanks take input.
    private boolean editable = true;

    public PageConfig(Context context) {
        this.context = context;
        mTextPaint.setTextSize(textSize);
    }

    public Context getContext() {
        return context;
    }

    public int getTextSize() {
        return textSize;
    }

    public PageConfig setTextSize(int textSize) {
        this.textSize = textSize;
        mTextPaint.setTextSize(textSize);
        return this;
    }

    public String getText() {
        return text;
    }

    public Decoration getDecoration() {
        return decoration;
    }

    public float getLineScale() {
        return lineScale;
    }

    public int getTextColor() {
        return textColor;
    }

    public PageConfig setTextColor(int textColor) {
        this.textColor = textColor;
        mTextPaint.setColor(textColor);
        return this;
    }

    public PageConfig setTypeface(Typeface typeface) {
        this.typeface = typeface;
        // A null typeface is stored in the field but leaves the paint's current typeface in place.
        if (typeface != null)
            mTextPaint.setTypeface(typeface);
        return this;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public PageConfig setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        return this;
    }

    public int getParagraphSpacing() {
        return paragraphSpacing;
    }

    public PageConfig setParagraphSpacing(int paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
        return this;
    }

    public int getIndent() {
        return indent;
    }

    public PageConfig setIndent(int indent) {
        this.indent = indent;
        return this;
    }

    public boolean isWordWrap() {
        return wordWrap;
    }
    public VerticalAlign getVerticalAlign() {
        return verticalAlign;
    }

    public PageConfig setVerticalAlign(VerticalAlign verticalAlign) {
        this.verticalAlign = verticalAlign;
        return this;
    }

    public Paint getTextPaint() {
        return mTextPaint;
    }

    public Invalidator getInvalidator() {
        return mInvalidator;
    }

    /**
     * Creates the entry on first use and stores it before setting the text, so a later
     * getEntry(id) returns the same object. For example, id 3 with no entry gets a new PageEntry
     * holding the text.
     */
    public void setEntryText(int id, String text) {
        PageEntry entry = getEntry(id);
        if (entry == null){
            entry = new PageEntry();
            putEntry(id, entry);
        }
        entry.setText(text);
    }

    /**
     * Replaces any entry already stored under the same id.
     */
    public PageConfig putEntry(int id, PageEntry entry) {
        if (entries != null)
            entries.put(id, entry);
        return this;
    }

    public PageEntry getEntry(int id) {
        return entries != null ? entries.get(id) : null;
    }

    public void release() {
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isEditable() {
        return editable;
    }

    public PageConfig setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    /**
     * The user's font size setting (1 = normal).
     */
    public float getFontScale() {
        // Reads the system font scale setting, for example 1.3 when the user enlarges text; this
        // method does not apply it to the paint.
        return context != null ? context.getResources().getConfiguration().fontScale : 1f;
    }

    /**
     * Chooses where a block's content sits within its height. Block and BlockRenderer handle TOP,
     * CENTER and everything else (BOTTOM, the default) as three separate placements.
     */
    public enum VerticalAlign {
        TOP, CENTER, BOTTOM;
    }
}
