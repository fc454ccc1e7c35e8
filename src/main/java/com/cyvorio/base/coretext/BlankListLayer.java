/*
 * Reads the "blanklist" array from a JSON text and turns each entry into a blank item. Each item
 * is placed at a fractional position inside the layer's content area and drawn on top of the
 * layer. The constructor loads the blanks once. Each draw then works out every blank's absolute x
 * and y again from the current content rect, so the blanks follow layout changes. A blank's
 * padding, text size and reported size all use the layer's scale as it stands at call time, and
 * the container methods search the same list that draw uses.
 */
package com.cyvorio.base.coretext;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.block.EditableBlank;
import com.solsabex.coretext.block.ItemContainer;
import com.solsabex.coretext.utils.Density;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlankListLayer extends BaseTextBlock implements ItemContainer {

    private List<EditableBlank> blanks = new ArrayList<EditableBlank>();

    public BlankListLayer(PageConfig config, String text) {
        super(config, text);
        setFocusable(true);
        loadBlanks(text);
    }

    /**
     * The list is cleared before parsing, so a reload replaces the old blanks instead of adding to
     * them. If the JSON is malformed, the exception is printed and the list stays empty. A missing
     * "blanklist" key and any entry that is not an object are skipped without notice.
     */
    private void loadBlanks(String text) {
        try {
            blanks.clear();
            JSONObject content = new JSONObject(text);
            JSONArray blanksList = content.optJSONArray("blanklist");
            if (blanksList != null) {
                for (int i = 0; i < blanksList.length(); i++) {
                    JSONObject item = blanksList.optJSONObject(i);
                    if (item != null) {
                        blanks.add(createBlank(item));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private BlankItem createBlank(JSONObject data) {
        BlankItem item = new BlankItem(getConfig(), data.toString()) {
            @Override
            public void onAttach() {
                super.onAttach();
            }

            @Override
            public void onDetach() {
                super.onDetach();
            }

            @Override
            public void draw(Canvas canvas) {
                // Editable mode uses wider horizontal padding (3 dp instead of 1 dp); the
                // setPadding override below then scales these values.
                if (getConfig().isEditable()) {
                    setPadding(Density.dp * 3, Density.dp, Density.dp * 3, Density.dp);
                } else {
                    setPadding(Density.dp, Density.dp, Density.dp, Density.dp);
                }
                TextPainter painter = (TextPainter) getPainter();
                // The text size is 9 dp times the layer scale, so a scale of 2 gives 18 dp. Font
                // metrics are refreshed after the size changes so that super.draw measures with
                // the new size.
                painter.getTextPaint().setTextSize(Density.dp * 9 * BlankListLayer.this.getScale());
                painter.updateFontMetrics();
                super.draw(canvas);
            }

            @Override
            public int getWidth() {
                // The base width is scaled first and the already scaled padding is then taken off.
                // For example, width 100 at scale 1.5 with padding 3 and 3 gives 144.
                return (int) (super.getWidth() * BlankListLayer.this.getScale() - getPaddingLeft() - getPaddingRight());
            }

            @Override
            public int getHeight() {
                return (int) (super.getHeight() * BlankListLayer.this.getScale() - getPaddingTop() - getPaddingBottom());
            }

            // Paddings are scaled with the layer
            @Override
            public void setPadding(int left, int top, int right, int bottom) {
                // The int casts truncate, so a padding of 3 at scale 0.5 becomes 1.
                super.setPadding((int) (left * BlankListLayer.this.getScale()), (int) (top * BlankListLayer.this.getScale()),
                        (int) (right * BlankListLayer.this.getScale()), (int) (bottom * BlankListLayer.this.getScale()));
            }

        };
        // x_pos and y_pos are percentages, so 25 becomes 0.25. If a key is missing, optDouble
        // returns NaN.
        item.setRelativePosition(data.optDouble("x_pos") / 100.0, data.optDouble("y_pos") / 100.0);
        return item;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The layer's own drawing still runs, but the blanks are skipped until content exists and
        // is ready.
        if (content == null || !isContentReady()) {
            return;
        }
        Rect r = getContentRect();
        for (int i = 0; i < blanks.size(); i++) {
            BlankItem item = (BlankItem) blanks.get(i);
            item.setState(item.getState());
            // The relative position is mapped into the content rect. With r.left 10, width 200 and
            // relative x 0.25, the blank's x is 60.
            item.setX((int) (r.left + r.width() * item.getRelativeX()));
            item.setY((int) (r.top + r.height() * item.getRelativeY()));
            item.draw(canvas);
        }

    }

    @Override
    public EditableBlank getEditableAt(float x, float y) {
        // The query point is shifted by the layer's own x and y before it is tested against each
        // blank's bounds. Coordinates are truncated to int, the first match in list order wins,
        // and null means no blank was hit.
        x += getX();
        y += getY();
        for (int i = 0; i < blanks.size(); i++) {
            BlankItem item = (BlankItem) blanks.get(i);
            if (item.getBounds().contains((int) x, (int) y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public EditableBlank getFocusEditable() {
        // Returns the first blank in list order that has focus, or null if none has focus.
        for (int i = 0; i < blanks.size(); i++) {
            BlankItem item = (BlankItem) blanks.get(i);
            if (item.hasFocus()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public List<EditableBlank> getEditableList() {
        // Returns the internal list itself, so any change a caller makes also changes what is
        // drawn and hit-tested.
        return blanks;
    }
}
