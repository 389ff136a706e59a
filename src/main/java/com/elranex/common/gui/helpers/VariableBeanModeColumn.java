/*
 * Shows each reference's mode as its description text in an 80-pixel column. A ModeRendererEditor
 * built around a VariableModeBean renders the cells and handles the choice of a new mode.
 */
package com.elranex.common.gui.helpers;

import com.elranex.common.gui.beans.VariableModeBean;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

/**
 * The mode of the variables, changed with a {@link VariableModeBean}.
 */
public class VariableBeanModeColumn extends VariableBeanAttributeColumn
{
    private static final long serialVersionUID = 1L;

    public VariableBeanModeColumn()
    {
        super(ResMgr.getMessage(VariableBeanModeColumn.class, 1, "Mode"), 80, new ModeRendererEditor());
    }

    /**
     * The constructor of VariableBeanAttributeColumn takes this class, so it must be a
     * VariableAttributeRendererEditor.
     */
    private static final class ModeRendererEditor extends ChoiceRendererEditor
    {
        private static final long serialVersionUID = 1L;

        ModeRendererEditor()
        {
            super(new VariableModeBean());
        }

        @Override
        protected String getText(VariableReference ref)
        {
            // Unlike the other attribute columns, indexed references also get text. Sorting and
            // filtering then compare these descriptions ignoring case.
            return VariableUtil.getModeDesc(ref.getMode());
        }

        @Override
        protected Object getChoice(VariableReference ref)
        {
            // Gives the reference's current mode as an Integer, the value the choice starts from.
            return Integer.valueOf(ref.getMode());
        }
    }
}
