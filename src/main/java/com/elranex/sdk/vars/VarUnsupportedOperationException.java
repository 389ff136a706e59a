package com.elranex.sdk.vars;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when a variable does not support an operation.
 */
public class VarUnsupportedOperationException extends VariableException
{
    private static final long serialVersionUID = 1L;

    /**
     * A subclass of VariableException, so handlers for that type also catch this one.
     */
    public VarUnsupportedOperationException(IStringIfc message)
    {
        super(message);
    }

    public VarUnsupportedOperationException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
