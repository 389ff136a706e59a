/*
 * Renders and edits a boolean cell as a centred check box and hands the box's selected state back
 * to the table model as a Boolean when editing ends.
 */
package com.elranex.desktop.sdk.gui.table.renderers;

import com.elranex.desktop.sdk.gui.EsiParameterTable;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * This implementation uses JCheckBox to render data and JCheckBox for editing
 */
public class CheckboxRenderEditor
            extends AbstractRenderEditor<JCheckBox, JCheckBox>
{
    public CheckboxRenderEditor(EsiParameterTable paramTable, int colIndex)
    {
        super(paramTable, new JCheckBox(), new JCheckBox(),
                1, colIndex);

        editorComp.setHorizontalAlignment(SwingConstants.CENTER);
        renderedComp.setHorizontalAlignment(SwingConstants.CENTER);

        // A click fires the shared action listener, which stops editing at once, so one toggle
        // writes the new value with no separate commit step.
        editorComp.addActionListener(editorActionListener);
    }

    public Object getCellEditorValue()
    {
        return Boolean.valueOf(editorComp.isSelected());
    }

    protected void applyValueToComponent(Object value, JCheckBox renderer, JCheckBox editor)
    {
        boolean value2set = false;
        if (value != null)
        {
            // A String counts as true only when it equals "true" exactly; "TRUE", null or any
            // other type leaves both boxes cleared.
            if (value instanceof Boolean)
                value2set = ((Boolean)value).booleanValue();
            else if(value instanceof String)
                value2set = value.equals("true") ? true : false;
        }
        renderer.setSelected(value2set);
        editor.setSelected(value2set);
    }

    protected void handleFinishEditing()
    {
        // Set row selection for current row being edited as a fail-safe
        paramTable.getTable().addRowSelectionInterval(editingRow, editingRow);

        // The selection is added before the superclass writes the value, fires the row change and
        // removes the editor, so the edited row is already selected during those steps.
        super.handleFinishEditing();
    }
}
