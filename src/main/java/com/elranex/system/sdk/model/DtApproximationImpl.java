package com.elranex.system.sdk.model;

import com.elranex.sdk.model.DtApproximation;

/**
 * An approximation of a component. No technique is chosen for it yet, so it is not initialized.
 */
public class DtApproximationImpl extends DtModelElementImpl implements DtApproximation
{
    private final String name;

    public DtApproximationImpl(String name)
    {
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    /**
     * No technique is ever chosen here, so the plug-in is always null, the approximation is never
     * initialized and it counts no initialize runs.
     */
    @Override
    public Object getTechniquePlugin()
    {
        return null;
    }

    @Override
    public boolean isInitialized()
    {
        return false;
    }

    @Override
    public int getNumberOfInitializeRuns()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
