package com.elranex.desktop.sdk;

import com.elranex.sdk.vars.ValueChangeEvent;

/**
 * Listeners can be attached to any Value Editor.
 * The ValueEditor will notify the listener upon changes to an Editor. A
 * classic example would be that the ValueEditor could notify a preview panel
 * of the state of the value. This allow the editor of a value to be decoupled
 * from the actual  "Value" being edited.
 *
 */
public interface EditorValueChangeListener
{
    /**
     * Is/Are called when values are being edited.
     * This can occur on each keyStroke the editor receives
     * This listener is supplied by the system whenever an editor is
     * created.  This is part of the ValueEditor API.
     * @param ve a value event containing the value that was changed.
     */
    void valueChanged(ValueChangeEvent ve);

    /**
     * This method is called when edits are gestured as completed.
     * This listener is supplied by the system whenever an editor is
     * created.  This is part of the ValueEditor API.
     */
    void valueEditingComplete();
}
