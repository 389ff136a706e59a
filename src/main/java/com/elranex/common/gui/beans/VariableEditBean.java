/*
 * Shows a read-only summary of one variable or array element, and lets the user edit its value
 * when it is a scalar. setVariable resolves a reference from the variable and optional indexes,
 * fills the labels, and keeps the scalar's value object in shownValue. Pressing Enter in the value
 * field triggers storeValue, which writes the text into that object. clear resets everything and
 * disables editing.
 */
package com.elranex.common.gui.beans;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.elranex.common.gui.EPanel;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

/**
 * The details of one variable or array element: path, type, mode and unit, and its value, which
 * Enter in the value field changes.
 */
public class VariableEditBean extends EPanel
{
    private static final long serialVersionUID = 1L;
    private static final Class<?> CLASS = VariableEditBean.class;

    private final JLabel path = new JLabel();
    private final JLabel type = new JLabel();
    private final JLabel mode = new JLabel();
    private final JLabel unit = new JLabel();
    private final JTextField value = new JTextField(12);
    /**
     * The value object being edited; null when nothing is shown or the shown element is not a
     * scalar.
     */
    private Value shownValue;

    public VariableEditBean()
    {
        setLayout(new GridBagLayout());
        String[] labels = { ResMgr.getMessage(CLASS, 1, "Name:"), ResMgr.getMessage(CLASS, 2, "Type:"),
            ResMgr.getMessage(CLASS, 3, "Mode:"), ResMgr.getMessage(CLASS, 4, "Unit:"),
            ResMgr.getMessage(CLASS, 5, "Value:") };
        // Parallel to labels, so entry i lands in layout row i next to its label.
        JComponent[] fields = { path, type, mode, unit, value };
        for (int i = 0; i < labels.length; i++)
        {
            add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(1, 4, 1, 4), 0, 0));
            add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 4), 0, 0));
        }
        // A text field fires its action on Enter, so the value is written only then, not on each
        // keystroke.
        value.addActionListener(ae -> storeValue());
        clear();
    }

    /**
     * Shows a variable or one of its array elements.
     *
     * @param var     the variable, or null to show nothing
     * @param indexes the element's indexes, or null for the whole variable
     * @param isRoot  whether the row shows the variable as a whole
     */
    public void setVariable(DtVariable var, int[] indexes, boolean isRoot) throws Exception
    {
        if (var == null)
        {
            clear();
            return;
        }
        // For the whole variable the indexes are ignored and the reference points at the variable
        // itself.
        VariableReference ref = new VariableReference(var, isRoot ? null : indexes);
        path.setText(ref.getFullPathName());
        String typeName = var.getType();
        // Aggregates show their structure description; other types show the part after the last
        // dot, e.g. "a.b.Real" shows "Real".
        type.setText(var.getStructure() == 3 ? VariableUtil.getStructDesc(3) : typeName.substring(typeName.lastIndexOf('.') + 1));
        mode.setText(VariableUtil.getModeDesc(var.getMode()));
        unit.setText(VariableUnitBean.getDisplayName(var.getUnitType()));
        // Only a reference to a scalar element gets a value object, so array and aggregate rows
        // keep the value field disabled.
        shownValue = ref.getStructure() == 1 ? ((ScalarVariable) ref.getElementVariable()).getValueObj() : null;
        value.setText(shownValue == null ? "" : shownValue.getAsString());
        value.setEnabled(shownValue != null);
    }

    private void clear()
    {
        for (JLabel label : new JLabel[] { path, type, mode, unit })
        {
            // A single space keeps each label's height while it is empty.
            label.setText(" ");
        }
        shownValue = null;
        value.setText("");
        value.setEnabled(false);
    }

    private void storeValue()
    {
        try
        {
            if (shownValue != null)
            {
                // A value the type cannot parse throws VariableException, which is shown as an
                // error here.
                shownValue.setValue(value.getText());
            }
        }
        catch (VariableException e)
        {
            ExceptionHandler.showSystemError(this, e, new IString(CLASS, 6, "The value could not be set"));
        }
    }
}
