package com.elranex.system.sdk.runtime;

import java.util.List;

import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.vars.DefaultVariableCollection;

/**
 * The variables of a run: detached copies of model variables, so that the run changes the
 * copies and leaves the model as it was.
 */
public class RtVariableCollection extends DefaultVariableCollection
{
    /**
     * @param variables the model variables to copy, in order
     */
    public RtVariableCollection(List<DtVariable> variables)
    {
        // The collection is sized to the list and keeps the same order.
        super(variables.size());
        for (DtVariable variable : variables)
        {
            // Each variable is cloned, so the run and the model never share a variable.
            add(variable.clone());
        }
    }
}
