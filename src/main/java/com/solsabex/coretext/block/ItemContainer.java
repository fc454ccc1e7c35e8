package com.solsabex.coretext.block;

import java.util.List;

/**
 * A block that owns editable blanks of its own.
 */
public interface ItemContainer {

    List<EditableBlank> getEditableList();

    /**
     * The blank at the point, relative to the container, or null.
     */
    EditableBlank getEditableAt(float x, float y);

    EditableBlank getFocusEditable();
}
