/*
 * Shows the allowed values of a reference's element variable in a 120-pixel column. The text comes
 * from the scalar's limit, and sorting compares these texts numerically only where both parse as
 * numbers.
 */
package com.elranex.common.gui.helpers;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;

/**
 * The allowed values of scalars and array elements.
 */
public class VariableBeanLimitsColumn extends VariableBeanAttributeColumn
{
    private static final long serialVersionUID = 1L;

    public VariableBeanLimitsColumn()
    {
        super(ResMgr.getMessage(VariableBeanLimitsColumn.class, 1, "Allowed Values"), 120, new VariableAttributeRendererEditor()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getText(VariableReference ref) throws Exception
            {
                Variable element = ref.getElementVariable();
                // A slice, or an element that is not a ScalarVariable, gets null. Its cell is then
                // empty and sorts first. For example, the limit texts "5" and "10" sort as 5
                // before 10.
                return element instanceof ScalarVariable && !ref.isSlice()
                    ? ((ScalarVariable) element).getLimit().getAsString() : null;
            }
        });
    }
}
