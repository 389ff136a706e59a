/*
 * Puts a check mark in a 60-pixel column for each whole variable that is mapped. Every other row
 * shows nothing.
 */
package com.elranex.common.gui.helpers;

import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableReference;

/**
 * Marks the variables that data flows map.
 */
public class VariableBeanMapColumn extends VariableBeanAttributeColumn
{
    private static final long serialVersionUID = 1L;

    public VariableBeanMapColumn()
    {
        super(ResMgr.getMessage(VariableBeanMapColumn.class, 1, "Mapped"), 60, new VariableAttributeRendererEditor()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getText(VariableReference ref) throws Exception
            {
                // Whole variables only, as with the description column. Unmapped rows return null,
                // and null sorts first, so ascending order lists unmapped variables before mapped
                // ones.
                return ref.getIndexes() == null && ((DtVariable) ref.getVariable()).isMapped() ? "\u2713" : null;
            }
        });
    }
}
