package com.elranex.desktop.sdk.gui.table.renderers;

import com.elranex.desktop.sdk.gui.EsiParameterTable;
import com.elranex.desktop.sdk.gui.EsiParameterTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * This implementation uses JLabel to render data and JComboBox for editing
 * Note: JComboBoxes eat keyboard input ... should fix this.  Someday.
 */
public class ComboBoxRenderEditor
        extends AbstractRenderEditor<JLabel, JComboBox>
{
    /**
     * Picking an item ends the edit immediately, so a choice is written as soon as it is made.
     */
    private ItemListener itemListener = new ItemListener()
    {
        public void itemStateChanged(ItemEvent e)
        {
            stopCellEditing();
        }
    };

    public ComboBoxRenderEditor(EsiParameterTable paramTable, int colIndex)
    {
        super(paramTable, new JLabel(), new JComboBox(), 2, colIndex);

        EsiParameterTableModel paramTableModel = paramTable.getModel();

        // Items are loaded once at construction; later changes to the model's choices are not
        // reflected.
        for (Object choice : paramTableModel.getChoiceValues(colIndex+1))
            editorComp.addItem(choice);

        editorComp.addItemListener(itemListener);
    }

    public Object getCellEditorValue()
    {
        return editorComp.getSelectedItem();
    }

    protected void applyValueToComponent(Object value, JLabel renderer, JComboBox editor)
    {
        // A null value is shown as empty text, like the text-based editors.
        String valString = value == null ? "" : value.toString();
        renderer.setText(valString);
        editor.setSelectedItem(value);
    }

    /**
     * Ignores drag events so dragging across the table does not move the selection onto this cell.
     */
    public boolean shouldSelectCell(EventObject anEvent)
    {
        if (anEvent instanceof MouseEvent)
        {
            return ((MouseEvent)anEvent).getID() != MouseEvent.MOUSE_DRAGGED;
        }
        return true;
    }

    public boolean stopCellEditing()
    {
        // Fire an ActionEvent in what ever editor component is used for cell editor
        if (editorComp.isEditable())
        {
            // Commits typed text in an editable combo box before the selected item is read.
            editorComp.actionPerformed(new ActionEvent(this, 0, ""));
        }
        return super.stopCellEditing();
    }
}
