package com.elranex.common.gui.helpers;

import javax.swing.JComponent;

import com.elranex.common.gui.EComboBox;
import com.elranex.sdk.vars.VariableReference;

/**
 * Edits a variable attribute by choosing an item of a combo box, whose items hold the choices as
 * application data; choosing an item ends the edit.
 */
abstract class ChoiceRendererEditor extends VariableAttributeRendererEditor
{
    private static final long serialVersionUID = 1L;

    private final EComboBox choices;
    private Object start;
    private boolean loading;

    ChoiceRendererEditor(EComboBox choices)
    {
        this.choices = choices;
        // Choosing an item ends the edit only while one is running (start is set), and never while
        // getEditor is selecting the starting choice.
        choices.addActionListener(ae ->
        {
            if (!loading && start != null)
            {
                stopCellEditing();
            }
        });
    }

    /**
     * @return the reference's choice now, null where it has none to edit
     */
    protected abstract Object getChoice(VariableReference ref) throws Exception;

    /**
     * Shows the choice in the combo box.
     */
    protected void select(EComboBox combo, Object choice)
    {
        combo.setSelectedAppData(choice);
    }

    /**
     * @return the choice as the table model takes it
     */
    protected Object toValue(Object choice)
    {
        return choice;
    }

    @Override
    protected JComponent getEditor(VariableReference ref) throws Exception
    {
        Object choice = getChoice(ref);
        if (choice == null)
        {
            return null;
        }
        // The flag keeps the selection made here from ending the edit it is about to begin.
        loading = true;
        select(choices, choice);
        loading = false;
        start = choice;
        return choices;
    }

    @Override
    protected Object getEditedValue()
    {
        Object choice = choices.getSelectedAppData();
        Object old = start;
        // Clearing start means later combo events end no edit until getEditor runs again.
        start = null;
        // Null means no change. An unselected combo, or the starting choice chosen again, gives
        // null.
        return choice == null || choice.equals(old) ? null : toValue(choice);
    }
}
