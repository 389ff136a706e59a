package com.elranex.common.gui.helpers;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;

/**
 * Warns that a run can be looked up in the database only by inputs that are saved there: an
 * input whose value is not saved makes every earlier run of the component look different.
 */
public final class VariableSaveDBLookupWarning
{
    private static final Class<?> CLASS = VariableSaveDBLookupWarning.class;

    private VariableSaveDBLookupWarning()
    {
    }

    /**
     * @return whether one of the variables, of the component, is an input whose value is not saved
     *         to the database
     */
    public static boolean isWarningNeeded(DtComponent component, List<DtVariable> variables)
        throws DtModelException, VariableException
    {
        // An empty list needs no warning; the first unsaved input is enough.
        for (DtVariable variable : variables)
        {
            int mode = variable.getMode();
            // Modes 1 and 3 are the modes that take a value: input and in/out, as in the consumed
            // modes of the data flow rules.
            if ((mode == 1 || mode == 3) && !variable.isSaveToDB())
            {
                return true;
            }
        }
        return false;
    }

    public static void showWarning(Component parent)
    {
        JOptionPane.showMessageDialog(parent, ResMgr.getMessage(CLASS, 1,
            "Input parameters that are not saved to the database cannot be used to look up earlier runs.\n"
                + "Runs of this component will not be found in the database."),
            ResMgr.getMessage(CLASS, 2, "Database Lookup"), JOptionPane.WARNING_MESSAGE);
    }
}
