package com.elranex.sdk.model;

import com.elranex.sdk.vars.VariableCollection;

/**
 * The parameters a model shows to the models that use it by reference.
 */
public class ModelInterface
{
    /**
     * Handed out as is by getVariableCollection, so changes to the collection show here.
     */
    private final VariableCollection variables;

    public ModelInterface(VariableCollection variables)
    {
        this.variables = variables;
    }

    public VariableCollection getVariableCollection()
    {
        return variables;
    }
}
