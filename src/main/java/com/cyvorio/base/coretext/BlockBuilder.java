package com.cyvorio.base.coretext;

import com.solsabex.coretext.PageConfig;
import com.solsabex.coretext.block.Block;
import com.solsabex.coretext.block.EmptyBlock;
import com.solsabex.coretext.block.TextBlock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses marked-up text into blocks. Marks are JSON objects between "#{" and "}#", e.g.
 * {@code #{"type":"blank","id":3}#}; their "type" picks the block ({@link #buildBlock}). Plain
 * text is cut into words (each CJK character on its own) so lines can wrap between them; a
 * newline becomes a line break ({@link #LINE_BREAK}).
 */
public class BlockBuilder {

    /** Name of the {@link EmptyBlock} that ends a line. */
    public static final String LINE_BREAK = "\n";

    public static final String TAG_TEXT = "text";
    public static final String TAG_BLANK = "blank";
    public static final String TAG_BLANK_LIST = "blanklist";

    private static final String MARK_START = "#{";
    private static final String MARK_END = "}#";

    public List<Block> build(PageConfig config, String text) {
        List<Block> blocks = new ArrayList<Block>();
        if (text == null) {
            return blocks;
        }
        int pos = 0;
        while (pos < text.length()) {
            int start = text.indexOf(MARK_START, pos);
            int end = start < 0 ? -1 : text.indexOf(MARK_END, start + MARK_START.length());
            if (start < 0 || end < 0) {
                addText(config, text.substring(pos), blocks);
                break;
            }
            addText(config, text.substring(pos, start), blocks);
            // The JSON keeps its braces: "#{...}#" gives "{...}".
            String json = text.substring(start + 1, end + 1);
            String tag = null;
            try {
                tag = new JSONObject(json).optString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (tag != null) {
                Block block = buildBlock(config, tag, json);
                if (block != null) {
                    blocks.add(block);
                }
            }
            pos = end + MARK_END.length();
        }
        return blocks;
    }

    /**
     * Builds the block for a mark of the given type from its JSON (or for a word of text, tag
     * {@link #TAG_TEXT}); null skips the mark.
     */
    protected <T extends Block> T buildBlock(PageConfig config, String tag, String input) {
        if (TAG_TEXT.equals(tag)) {
            return (T) new TextBlock(config, input);
        } else if (TAG_BLANK.equals(tag)) {
            return (T) new BlankItem(config, input);
        } else if (TAG_BLANK_LIST.equals(tag)) {
            return (T) new BlankListLayer(config, input);
        }
        return null;
    }

    private void addText(PageConfig config, String text, List<Block> blocks) {
        StringBuilder word = new StringBuilder();
        boolean inSpace = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                flush(config, word, blocks);
                blocks.add(new EmptyBlock(config, LINE_BREAK));
                inSpace = false;
            } else if (Character.isWhitespace(c)) {
                // Spaces stay with the word before them.
                word.append(c);
                inSpace = true;
            } else if (isWide(c)) {
                flush(config, word, blocks);
                word.append(c);
                flush(config, word, blocks);
                inSpace = false;
            } else {
                if (inSpace) {
                    flush(config, word, blocks);
                    inSpace = false;
                }
                word.append(c);
            }
        }
        flush(config, word, blocks);
    }

    private void flush(PageConfig config, StringBuilder word, List<Block> blocks) {
        if (word.length() > 0) {
            Block block = buildBlock(config, TAG_TEXT, word.toString());
            if (block != null) {
                blocks.add(block);
            }
            word.setLength(0);
        }
    }

    /**
     * CJK and full-width characters, each of which may end a line.
     */
    private static boolean isWide(char c) {
        return c >= 0x2E80;
    }
}
