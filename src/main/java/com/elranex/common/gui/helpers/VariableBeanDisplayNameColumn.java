/*
 * Shows a variable's display name in a 120-pixel column. The anonymous renderer-editor only
 * supplies text and gives no editor component, so sorting and filtering use that text.
 */
package com.elranex.common.gui.helpers;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableReference;

/**
 * The display name of whole variables.
 */
public class VariableBeanDisplayNameColumn extends VariableBeanAttributeColumn
{
    private static final long serialVersionUID = 1L;

    public VariableBeanDisplayNameColumn()
    {
        super(ResMgr.getMessage(VariableBeanDisplayNameColumn.class, 1, "Display Name"), 120, new VariableAttributeRendererEditor()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getText(VariableReference ref) throws Exception
            {
                // Indexed references get null, so they show blank and sort ahead of every named
                // row.
                return ref.getIndexes() == null ? ref.getVariable().getDisplayName() : null;
            }
        });
    }
}
