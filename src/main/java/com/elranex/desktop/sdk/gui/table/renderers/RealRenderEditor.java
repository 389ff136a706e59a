/*
 * Shows a real-number cell as right-aligned label text and edits it in a right-aligned real-number
 * entry field, committing only entries that the field reports as valid.
 */
package com.elranex.desktop.sdk.gui.table.renderers;

import com.elranex.common.gui.entryfields.RealNumberTextField;
import com.elranex.desktop.sdk.gui.EsiParameterTable;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This implementation uses JLabel to render data and RealNumberTextField for editing
 */
public class RealRenderEditor
            extends AbstractRenderEditor<JLabel, RealNumberTextField>
{
    public RealRenderEditor(EsiParameterTable paramTable, int colIndex)
    {
        super(paramTable, new JLabel(), new RealNumberTextField(), 4, colIndex);

        editorComp.setHorizontalAlignment(SwingConstants.RIGHT);
        renderedComp.setHorizontalAlignment(SwingConstants.RIGHT);

        // The field's action event goes through stopCellEditing, so the validity check runs before
        // the value reaches the model.
        editorComp.addActionListener(editorActionListener);
    }

    public Object getCellEditorValue()
    {
        // The text is returned as typed, not parsed into a number, so the model's setValueAt
        // receives a String.
        return editorComp.getText();
    }

    protected void applyValueToComponent(Object value, JLabel renderer, RealNumberTextField editor)
    {
        String valString = (value == null) ? "" : value.toString();
        renderer.setText(valString);
        editor.setText(valString);
    }

    public boolean stopCellEditing()
    {
        // Returning false skips listener notification and the model write, which under the
        // TableCellEditor contract keeps the cell in editing mode until the entry is valid or
        // editing is cancelled.
        if (editorComp.isEntryValid())
            return super.stopCellEditing();
        else
            return false;
    }
}
