/*
 * Shows an integer cell as right-aligned label text and edits it in a right-aligned integer entry
 * field, committing only entries that the field reports as valid.
 */
package com.elranex.desktop.sdk.gui.table.renderers;

import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.desktop.sdk.gui.EsiParameterTable;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This implementation uses JLabel to render data and IntegerTextField for editing
 */
public class IntegerRenderEditor
            extends AbstractRenderEditor<JLabel, IntegerTextField>
{
    public IntegerRenderEditor(EsiParameterTable paramTable, int colIndex)
    {
        super(paramTable, new JLabel(), new IntegerTextField(), 5, colIndex);

        editorComp.setHorizontalAlignment(SwingConstants.RIGHT);
        renderedComp.setHorizontalAlignment(SwingConstants.RIGHT);

        // The field's action event goes through stopCellEditing, so its validity check runs before
        // anything is written.
        editorComp.addActionListener(editorActionListener);
    }

    public Object getCellEditorValue()
    {
        // The raw text is returned, not an Integer, so the model's setValueAt receives a String.
        return editorComp.getText();
    }

    protected void applyValueToComponent(Object value, JLabel renderer, IntegerTextField editor)
    {
        String valString = (value == null) ? "" : value.toString();
        renderer.setText(valString);
        editor.setText(valString);
    }

    public boolean stopCellEditing()
    {
        // An invalid entry returns false without notifying listeners or writing to the model,
        // which under the TableCellEditor contract leaves the table editing.
        if (editorComp.isEntryValid())
            return super.stopCellEditing();
        else
            return false;
    }
}
