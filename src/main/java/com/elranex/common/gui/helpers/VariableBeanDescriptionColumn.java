/*
 * Shows a variable's description in a 200-pixel column. The anonymous renderer-editor only
 * supplies text and gives no editor component, so the column sorts and filters by that text alone.
 */
package com.elranex.common.gui.helpers;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableReference;

/**
 * The description of whole variables.
 */
public class VariableBeanDescriptionColumn extends VariableBeanAttributeColumn
{
    private static final long serialVersionUID = 1L;

    public VariableBeanDescriptionColumn()
    {
        super(ResMgr.getMessage(VariableBeanDescriptionColumn.class, 1, "Description"), 200, new VariableAttributeRendererEditor()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getText(VariableReference ref) throws Exception
            {
                // A reference with indexes gets null, so its cell is blank and sorts before every
                // description.
                return ref.getIndexes() == null ? ref.getVariable().getDescription() : null;
            }
        });
    }
}
