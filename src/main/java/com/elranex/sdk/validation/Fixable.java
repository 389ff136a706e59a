package com.elranex.sdk.validation;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * A fix for a validation result.
 */
public abstract class Fixable
{
    /** What the fix changes. */
    public Object fixTarget;

    /** What the fix does. */
    public IStringIfc description;

    /**
     * Neither argument is checked; both fields are public and may be changed after construction.
     */
    public Fixable(Object fixTarget, IStringIfc description)
    {
        this.fixTarget = fixTarget;
        this.description = description;
    }

    /**
     * Applies the fix.
     */
    public abstract void fixit();
}
