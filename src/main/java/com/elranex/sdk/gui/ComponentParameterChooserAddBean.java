package com.elranex.sdk.gui;

import com.elranex.desktop.sdk.gui.VariableChooserAddBean;
import com.elranex.sdk.vars.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A chooser of a component's parameters, with the New, Add and Edit buttons of
 * VariableChooserAddBean, that leaves out the parameters of some names.
 */
public class ComponentParameterChooserAddBean extends VariableChooserAddBean
{
    private static final long serialVersionUID = 1L;

    private List<String> excludedNames = Collections.emptyList();

    /**
     * @param names the names of the parameters the lists set from now on leave out
     */
    public void setVariableNameFilter(String[] names)
    {
        // Applies only to later setVariableList calls; the list shown now is not filtered again.
        // names must not be null.
        excludedNames = Arrays.asList(names);
    }

    /**
     * Shows the variables, but for those of the filtered names.
     */
    @Override
    public void setVariableList(List<? extends Variable> variables)
    {
        // A new list, so the caller's list is left as it is.
        List<Variable> shown = new ArrayList<Variable>();
        for (Variable variable : variables)
        {
            // Names must match exactly, and case counts.
            if (!excludedNames.contains(variable.getName()))
            {
                shown.add(variable);
            }
        }
        super.setVariableList(shown);
    }
}
