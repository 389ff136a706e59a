/*
 * Base for type columns: shows a variable's data type, or a fixed description for an aggregate,
 * and edits it through a VariableTypeBean combo. getChoice looks up the type's meta model to
 * preselect it, and toValue turns the chosen meta model back into its type name. Aggregates give
 * no choice.
 */
package com.elranex.common.gui.helpers;

import com.elranex.common.gui.beans.VariableTypeBean;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

/**
 * Shows the data type of a variable (an array's with its sizes, an aggregate as such) and
 * changes it with a {@link VariableTypeBean}.
 */
public abstract class VariableTypeRendererEditor extends ChoiceRendererEditor
{
    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_TYPE = "com.elranex.datatype.Real";

    protected VariableTypeRendererEditor()
    {
        super(new VariableTypeBean());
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
        // The last segment of the type name is shown, e.g. "com.elranex.datatype.Real" gives
        // "Real"; a name with no dot stays whole, because lastIndexOf then returns -1.
        String text = type.substring(type.lastIndexOf('.') + 1);
        // Only a whole array shows its sizes in brackets; an element reference has indexes and
        // shows the bare type.
        if (var.getStructure() == 2 && ref.getIndexes() == null)
        {
            int[] dims = ((ArrayVariable) var).getDimSize();
            text += "[" + VariableUtil.indexesToString(dims) + "]";
        }
        return text;
    }

    @Override
    protected Object getChoice(VariableReference ref) throws Exception
    {
        Variable var = ref.getVariable();
        return var.getStructure() == 3 ? null : MetaModelManager.instance().lookupMetaModel(var.getType());
    }

    @Override
    protected Object toValue(Object choice)
    {
        return ((MetaModel) choice).getName();
    }
}
