package com.elranex.desktop.sdk.gui.table.renderers;

import com.elranex.desktop.sdk.gui.EsiParameterTable;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

/**
 * This implementation uses JRadioButton to render data and JRadioButton for editing
 */
public class RadioButtonRenderEditor
                extends AbstractRenderEditor<JRadioButton, JRadioButton>
{
    public RadioButtonRenderEditor(EsiParameterTable paramTable, int colIndex)
    {
        super(paramTable, new JRadioButton(), new JRadioButton(),
                6, colIndex);

        editorComp.setHorizontalAlignment(SwingConstants.CENTER);
        renderedComp.setHorizontalAlignment(SwingConstants.CENTER);

        editorComp.addActionListener(editorActionListener);
    }

    /**
     * Autoboxed to Boolean for the model.
     */
    public Object getCellEditorValue()
    {
        return editorComp.isSelected();
    }

    protected void applyValueToComponent(Object value, JRadioButton renderer, JRadioButton editor)
    {
        boolean value2set = false;
        if (value != null)
        {
            if (value instanceof Boolean)
                value2set = ((Boolean)value).booleanValue();
            else if(value instanceof String)
                value2set = value.equals("true") ? true : false;
        }
        renderer.setSelected(value2set);
        editor.setSelected(value2set);
    }

    /**
     * Forces the edited button on, so a click can only select this row, never deselect it.
     */
    protected void handleFinishEditing()
    {
        // Set the value of parameter if user makes a selection
        editorComp.setSelected(true);
        // Pass the action to super class
        super.handleFinishEditing();

        // Force the table model to be reloaded from source ...
        //      to sync the radio button choices with model data values
        JTable table = paramTable.getTable();
        // A full-table event is sent because selecting one radio row may change the others in the
        // model.
        table.tableChanged(new TableModelEvent(table.getModel()));

        // Set row selection for current row being edited as a fail-safe
        table.addRowSelectionInterval(editingRow, editingRow);
    }
}
