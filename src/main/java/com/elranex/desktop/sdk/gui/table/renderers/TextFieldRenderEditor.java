/*
 * Shows a text cell as a label and edits it in a plain text field, whose text is written back to
 * the model when the field's action event stops editing.
 */
package com.elranex.desktop.sdk.gui.table.renderers;

import com.elranex.desktop.sdk.gui.EsiParameterTable;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This implementation uses JLabel to render data and JTextField for editing
 */
public class TextFieldRenderEditor
            extends AbstractRenderEditor<JLabel, JTextField>
{
    public TextFieldRenderEditor(EsiParameterTable paramTable, int colIndex)
    {
        super(paramTable, new JLabel(), new JTextField(), 2, colIndex);

        editorComp.addActionListener(editorActionListener);
    }

    public Object getCellEditorValue()
    {
        // The text is returned exactly as typed, with no validation before it is written to the
        // model.
        return editorComp.getText();
    }

    protected void applyValueToComponent(Object value, JLabel renderer, JTextField editor)
    {
        String valString = (value == null) ? "" : value.toString();
        renderer.setText(valString);
        editor.setText(valString);
    }

    /**
     * Replaces the default enable toggling, so only the text field's editability changes; the
     * label is never disabled, and a read-only field still shows its text.
     */
    protected void setEditable(boolean editable, JLabel renderer, JTextField editor)
    {
        editor.setEditable(editable);
    }
}
