/*
 * A text block that builds its style listener lazily from the JSON keys size, color, margin, align
 * and style in its content. Each key is applied only when present. The listener is cached, so the
 * content is parsed only on the first getBlockListener call.
 */
package com.cyvorio.base.coretext;

import android.graphics.Color;
import android.text.TextUtils;

import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.block.Align;
import com.solsabex.coretext.block.BlockListener;
import com.solsabex.coretext.block.TextBlock;
import com.solsabex.coretext.utils.Density;

import org.json.JSONException;
import org.json.JSONObject;

public class TextStyleBlock extends TextBlock {

    private BlockListener cachedStyle;

    public TextStyleBlock(PageConfig config, String content) {
        super(config, content);
    }

    private void applyStyle(String content, BlockListener style) {
        try {
            JSONObject json = new JSONObject(content);
            if (json.has("size")) {
                // The size is scaled by dp and the font scale, then halved. Size 20 with dp 2 and
                // font scale 1 gives 20.
                int size = (int) (Density.dp * json.optInt("size") * getConfig().getFontScale() / 2.0F);
                style.setTextSize(size);
            }
            if (json.has("color")) {
                // An empty, short-form or unknown color string throws an unchecked exception; the
                // listener then keeps its default color and the other keys still apply.
                try {
                    int color = Color.parseColor(json.optString("color"));
                    style.setTextColor(color);
                } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            if (json.has("margin")) {
                // Integer arithmetic truncates here: margin 5 with dp 3 gives 15 / 2 = 7.
                int margin = Density.dp * json.optInt("margin") / 2;
                style.setMargin(margin);
            }

            if (json.has("align")) {
                String align = json.optString("align");
                // A non-editable config always aligns left, whatever the value. In editable mode,
                // "mid" centers, and any other non-empty value except "left" aligns right.
                if (!getConfig().isEditable() || "left".equals(align) || TextUtils.isEmpty(align)) {
                    style.setAlign(Align.LEFT);
                } else if ("mid".equals(align)) {
                    style.setAlign(Align.CENTER);
                } else {
                    style.setAlign(Align.RIGHT);
                }
            }

            if (json.has("style")) {
                style.setStyle(json.optString("style"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public BlockListener getBlockListener() {
        // Built only once, so content that changes after the first call is not parsed again.
        if (cachedStyle == null) {
            cachedStyle = new BlockListener(getConfig(), getPaint());
            applyStyle(getContent(), cachedStyle);
            cachedStyle.setEnabled(true);
        }
        return cachedStyle;
    }
}
