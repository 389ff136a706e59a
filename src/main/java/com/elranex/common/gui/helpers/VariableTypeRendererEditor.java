package com.elranex.common.gui.helpers;

import javax.swing.JComponent;

import com.elranex.common.gui.beans.VariableTypeBean;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

/**
 * Shows the data type of a variable (an array's with its sizes, an aggregate as such) and
 * changes it with a {@link VariableTypeBean}.
 */
public abstract class VariableTypeRendererEditor extends VariableAttributeRendererEditor
{
    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_TYPE = "com.elranex.datatype.Real";

    private final VariableTypeBean types = new VariableTypeBean();
    private String startType;

    protected VariableTypeRendererEditor()
    {
        types.addActionListener(ae ->
        {
            if (startType != null)
            {
                stopCellEditing();
            }
        });
    }

    /**
     * @return the data type of new variables
     */
    public static String getDefaultType()
    {
        return DEFAULT_TYPE;
    }

    @Override
    protected String getText(VariableReference ref) throws Exception
    {
        Variable var = ref.getVariable();
        if (var.getStructure() == 3)
        {
            return VariableUtil.getStructDesc(3);
        }
        String type = var.getType();
        String text = type.substring(type.lastIndexOf('.') + 1);
        if (var.getStructure() == 2 && ref.getIndexes() == null)
        {
            int[] dims = ((ArrayVariable) var).getDimSize();
            text += "[" + VariableUtil.indexesToString(dims) + "]";
        }
        return text;
    }

    @Override
    protected JComponent getEditor(VariableReference ref) throws Exception
    {
        startType = null;
        types.setSelectedItem(ref.getVariable().getType());
        startType = ref.getVariable().getType();
        return types;
    }

    @Override
    protected Object getEditedValue()
    {
        String type = types.getSelectedValue() == null ? null : types.getSelectedValue().getName();
        String start = startType;
        startType = null;
        return type == null || type.equals(start) ? null : type;
    }
}
