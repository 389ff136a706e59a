package com.elranex.common.gui.beans;

import com.elranex.common.gui.EComboBox;
import com.elranex.sdk.vars.VariableUtil;

/**
 * Chooses a variable mode: 1 input, 2 output, 3 in/out, 4 local.
 */
public class VariableModeBean extends EComboBox
{
    private static final long serialVersionUID = 1L;

    public VariableModeBean()
    {
        setAllowedModes(null);
    }

    /**
     * @param modes the modes offered, null for all
     */
    public void setAllowedModes(int[] modes)
    {
        removeAllItems();
        // With null, all four modes are offered, in the order 1 to 4.
        for (int mode : modes != null ? modes : new int[] { 1, 2, 3, 4 })
        {
            addItem(VariableUtil.getModeDesc(mode), Integer.valueOf(mode));
        }
    }

    /**
     * @return the chosen mode, 0 where none is chosen
     */
    public int getSelectedValue()
    {
        Object mode = getSelectedAppData();
        // Where no item is selected, e.g. an empty list, 0 is returned, which is no mode.
        return mode instanceof Integer ? (Integer) mode : 0;
    }

    public void setSelectedValue(int mode)
    {
        setSelectedAppData(Integer.valueOf(mode));
    }
}
