/*
 * Builds four Real scalars and passes each one through VariableFilterPanel.VariableFilterImpl
 * under three settings, collecting the accepted names in input order. The expected lists show that
 * a plain pattern is matched case-insensitively anywhere in the name. A pattern with a star must
 * match the whole name. A blank name filter combined with mode 2 keeps only the variables created
 * with mode 2.
 */
package com.elranex.sdk.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.vars.Variable;

/**
 * The quick filter: name patterns and modes.
 */
public class VariableFilterPanelTest
{
    @Test
    public void namesHoldThePatternOrMatchItWithStarsAndModesMatch() throws Exception
    {
        List<Variable> vars = new ArrayList<Variable>();
        for (String name : new String[] { "alpha", "Alpha2", "beta3", "alpha3" })
        {
            // Names ending in 3 get mode 2 and the others mode 1, so beta3 and alpha3 are the only
            // mode-2 variables.
            vars.add(DtModelManager.createScalarVariable(name, "com.elranex.datatype.Real", 1, name.endsWith("3") ? 2 : 1, null, null));
        }
        VariableFilterPanel.VariableFilterImpl filter = new VariableFilterPanel.VariableFilterImpl();
        // "LPH" has no star: alpha, Alpha2 and alpha3 contain it regardless of case, and beta3
        // does not.
        filter.setNameFilter("LPH");
        assertEquals("[alpha, Alpha2, alpha3]", accepted(filter, vars));
        // "a*3" must cover the whole name, so alpha3 passes, while beta3 fails even though it
        // contains an "a" followed later by a "3".
        filter.setNameFilter("a*3");
        assertEquals("[alpha3]", accepted(filter, vars));
        // A single blank acts as no name filter, because otherwise neither mode-2 name would pass;
        // only the mode decides here.
        filter.setNameFilter(" ");
        filter.setModeFilter(2);
        assertEquals("[beta3, alpha3]", accepted(filter, vars));
    }

    /**
     * Returns the accepted names as List.toString in input order, for example "[alpha3]".
     */
    private static String accepted(VariableFilterPanel.VariableFilterImpl filter, List<Variable> vars) throws Exception
    {
        List<String> names = new ArrayList<String>();
        for (Variable var : vars)
        {
            if (filter.accept(var))
            {
                names.add(var.getName());
            }
        }
        return names.toString();
    }
}
