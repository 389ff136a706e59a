package com.elranex.common.gui.beans;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.elranex.common.gui.EComboBox;
import com.elranex.desktop.sdk.AbstractValueEditor;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.ValueChangeEvent;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

/**
 * The value editor of the Real, Integer, String and Bool data types, which their metamodels give
 * as their ValueEditor: the allowed values in a combo where the variable has a Discrete limit,
 * true and false for a Bool, else a text field. The value is set as it is chosen or typed; text
 * that is not a value of the type leaves it as it was and shows in the limit violation colour.
 */
public class VariableValueEditor extends AbstractValueEditor
{
    private Value value;

    public JComponent getEditorUI(Value value, Variable var)
    {
        // The editor holds the value it was given and sets it in place as text is typed, so
        // getValue returns that same object.
        this.value = value;
        EComboBox combo = getDiscreteCombo(value, var);
        try
        {
            // A Bool with no Discrete limit still gets a combo. Its true and false choices are
            // built as a Discrete limit of the variable's own type.
            if (combo == null && var != null && "com.elranex.datatype.Bool".equals(var.getType()))
            {
                Limit bools = DtModelManager.createLimit("com.elranex.limit.Discrete");
                bools.setValueType(var.getType());
                bools.setValue("true,false");
                combo = getDiscreteCombo(value, bools);
            }
        }
        catch (Exception e)
        {
            // a text field then takes true or false
        }
        if (combo != null)
        {
            // In view-only mode the combo still shows the value but cannot be changed.
            combo.setEnabled(!viewOnly);
            return combo;
        }
        final JTextField text = new JTextField(getText(), 12);
        text.setEditable(!viewOnly);
        text.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                typed(text);
            }

            public void removeUpdate(DocumentEvent e)
            {
                typed(text);
            }

            // Attribute changes leave the text as it is, so only inserts and removals set the
            // value.
            public void changedUpdate(DocumentEvent e)
            {
            }
        });
        return text;
    }

    public Value getValue()
    {
        return value;
    }

    private String getText()
    {
        try
        {
            return value.getAsString();
        }
        catch (VariableException e)
        {
            // A value that cannot be given as text opens the field empty.
            return "";
        }
    }

    /**
     * Sets the value from the text and tells the listeners.
     */
    private void typed(JTextField text)
    {
        // The copy is taken first because setValue changes the value in place, and the event must
        // carry the value from before the change.
        Value oldValue = (Value) value.clone();
        try
        {
            value.setValue(text.getText());
            text.setBackground(UIManager.getColor("TextField.background"));
        }
        catch (VariableException e)
        {
            // The rejected text leaves the value as it was, and no event is fired.
            text.setBackground(COLOR_LIMIT_VIOLATION);
            return;
        }
        fireValueChanged(new ValueChangeEvent(value, oldValue));
    }
}
