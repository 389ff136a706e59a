package com.elranex.common.gui.helpers;

import com.elranex.sdk.resmgr.ResMgr;

/**
 * The data type of the variables, changed with a {@link com.elranex.common.gui.beans.VariableTypeBean}.
 */
public class VariableBeanTypeColumn extends VariableBeanAttributeColumn
{
    private static final long serialVersionUID = 1L;

    /**
     * @param singleGroup whether the table shows the variables of a single group; the column is the
     *        same either way
     */
    public VariableBeanTypeColumn(boolean singleGroup)
    {
        // VariableTypeRendererEditor is abstract, so an empty anonymous subclass is needed; it
        // overrides nothing.
        super(ResMgr.getMessage(VariableBeanTypeColumn.class, 1, "Type"), 90, new VariableTypeRendererEditor()
        {
            private static final long serialVersionUID = 1L;
        });
    }
}
