package com.elranex.common.gui.helpers;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import com.elranex.common.i18n.NumberUtils;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

/**
 * The values of scalars and array elements. A value is edited as text, a Bool value and a value
 * with a list of allowed values by choice; the edit gives the table a new {@link Value}, and text
 * that is not a value of the variable's type keeps the editor open.
 */
public class VariableBeanValueColumn extends VariableBeanAttributeColumn
{
    private static final long serialVersionUID = 1L;

    private final ValueRendererEditor rendererEditor;

    public VariableBeanValueColumn()
    {
        this(new ValueRendererEditor());
    }

    private VariableBeanValueColumn(ValueRendererEditor rendererEditor)
    {
        super(ResMgr.getMessage(VariableBeanValueColumn.class, 1, "Value"), 120, rendererEditor);
        this.rendererEditor = rendererEditor;
    }

    /**
     * Ends an edit in progress without storing it.
     */
    public void cleanup()
    {
        // With escaped set, stopCellEditing skips reading the editor, so the pending edit is
        // dropped. It is reset afterwards so later edits are stored again.
        rendererEditor.escaped = true;
        // Stops only an edit of this column; an edit in another column is left alone.
        if (rendererEditor.table != null && rendererEditor.table.getCellEditor() == rendererEditor)
        {
            rendererEditor.stopCellEditing();
        }
        rendererEditor.escaped = false;
    }

    /**
     * @param viewOnly whether the values are shown only
     */
    public void setViewOnly(boolean viewOnly)
    {
        rendererEditor.viewOnly = viewOnly;
    }

    /**
     * @param postProcessMode whether the values of File variables, which come from a run, are
     *                        shown only
     */
    public void setPostProcessMode(boolean postProcessMode)
    {
        rendererEditor.postProcessMode = postProcessMode;
    }

    private static final class ValueRendererEditor extends VariableAttributeRendererEditor
    {
        private static final long serialVersionUID = 1L;

        private final JTextField text = new JTextField();
        private final JComboBox<String> choices = new JComboBox<String>();
        private boolean viewOnly;
        private boolean postProcessMode;
        private Value start;
        private Value edited;
        private boolean loading;

        ValueRendererEditor()
        {
            // Enter in the text field commits the edit.
            text.addActionListener(ae -> stopCellEditing());
            choices.addActionListener(ae ->
            {
                // getEditor fills and selects items in code, which fires action events. loading
                // keeps those events from ending the edit before the combo is shown.
                if (!loading)
                {
                    stopCellEditing();
                }
            });
        }

        /**
         * @return the value of a scalar or of an array element, null for other rows
         */
        private static Value valueOf(VariableReference ref) throws VariableException
        {
            // Only rows of structure 1, scalars and array elements, have a value; the other rows
            // show nothing and cannot be edited.
            return ref.getStructure() == 1 ? ((ScalarVariable) ref.getElementVariable()).getValueObj() : null;
        }

        @Override
        protected String getText(VariableReference ref) throws Exception
        {
            Value value = valueOf(ref);
            if (value == null)
            {
                return null;
            }
            String shown = value.getAsString();
            // Only Real values are reformatted. The editor starts from the unformatted getAsString
            // text.
            return "com.elranex.datatype.Real".equals(ref.getVariable().getType())
                ? NumberUtils.getFormattedDisplayString(shown) : shown;
        }

        @Override
        protected JComponent getEditor(VariableReference ref) throws Exception
        {
            String type = ref.getVariable().getType();
            // Kept for stopCellEditing and getEditedValue, which compare the edit with it.
            start = valueOf(ref);
            // No editor, so no edit, when view-only, on a row without a value, or for a File
            // variable in post-process mode.
            if (viewOnly || start == null || postProcessMode && "com.elranex.datatype.File".equals(type))
            {
                return null;
            }
            Limit limit = ((ScalarVariable) ref.getElementVariable()).getLimit();
            // A defined limit of category 1 supplies the allowed values; these and Bool are chosen
            // from a list, not typed.
            boolean discrete = limit.getCategory() == 1 && limit.isDefined();
            if (discrete || "com.elranex.datatype.Bool".equals(type))
            {
                loading = true;
                choices.removeAllItems();
                for (String choice : discrete ? limit.getAllowedValueDisplayList()
                    : Arrays.asList("true", "false"))
                {
                    choices.addItem(choice);
                }
                choices.setSelectedItem(start.getAsString());
                loading = false;
                return choices;
            }
            text.setText(start.getAsString());
            return text;
        }

        /**
         * Reads the editor into a new value; keeps editing while the text is not a value.
         */
        @Override
        public boolean stopCellEditing()
        {
            edited = null;
            if (!escaped && start != null)
            {
                // The clone is changed so start keeps the old value that getEditedValue compares
                // with.
                Value value = (Value) start.clone();
                try
                {
                    // The editor in use decides the source: the combo's selected item or the
                    // field's text.
                    value.setValue(table.getEditorComponent() == choices ? String.valueOf(choices.getSelectedItem())
                        : text.getText());
                }
                catch (VariableException e)
                {
                    // Text that is not a value: beep, draw a red border and return false so the
                    // editor stays open.
                    Toolkit.getDefaultToolkit().beep();
                    text.setBorder(new LineBorder(Color.RED));
                    return false;
                }
                edited = value;
            }
            // After an escape, edited stays null, so the table gets no value.
            return super.stopCellEditing();
        }

        @Override
        protected Object getEditedValue() throws Exception
        {
            Value value = edited;
            edited = null;
            // edited is taken once. A value whose text equals the starting text gives null, so an
            // unchanged cell stores nothing.
            return value == null || value.getAsString().equals(start.getAsString()) ? null : value;
        }
    }
}
