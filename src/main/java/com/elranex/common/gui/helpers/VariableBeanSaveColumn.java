/*
 * Adds a localized "Save to DB" table column, 70 wide, whose renderer marks the variables whose
 * values are saved to the database.
 */
package com.elranex.common.gui.helpers;

import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableReference;

/**
 * Marks the variables whose values are saved to the database.
 */
public class VariableBeanSaveColumn extends VariableBeanAttributeColumn
{
    private static final long serialVersionUID = 1L;

    public VariableBeanSaveColumn()
    {
        super(ResMgr.getMessage(VariableBeanSaveColumn.class, 1, "Save to DB"), 70, new VariableAttributeRendererEditor()
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getText(VariableReference ref) throws Exception
            {
                // A reference with indexes is an array element, which has no save setting of its
                // own, so only whole variables can get the check mark; other rows return null.
                return ref.getIndexes() == null && ((DtVariable) ref.getVariable()).isSaveToDB() ? "\u2713" : null;
            }
        });
    }
}
