package com.elranex.common.gui.helpers;

import javax.swing.JComponent;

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

    private static final class ModeRendererEditor extends VariableAttributeRendererEditor
    {
        private static final long serialVersionUID = 1L;

        private final VariableModeBean modes = new VariableModeBean();
        private int startMode;

        ModeRendererEditor()
        {
            modes.addActionListener(ae ->
            {
                if (startMode != 0)
                {
                    stopCellEditing();
                }
            });
        }

        @Override
        protected String getText(VariableReference ref)
        {
            return VariableUtil.getModeDesc(ref.getMode());
        }

        @Override
        protected JComponent getEditor(VariableReference ref)
        {
            startMode = 0;
            modes.setSelectedValue(ref.getMode());
            startMode = ref.getMode();
            return modes;
        }

        @Override
        protected Object getEditedValue()
        {
            int mode = modes.getSelectedValue();
            int start = startMode;
            startMode = 0;
            return mode == start || mode == 0 ? null : Integer.valueOf(mode);
        }
    }
}
