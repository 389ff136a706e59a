/*
 * Checked exception carrying a localizable message, optionally with a cause;
 * VarUnsupportedOperationException passes both through these two constructors to the IException
 * base.
 */
package com.elranex.sdk.vars;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * The base of the variables' checked exceptions.
 */
public class VariableException extends IException
{
    private static final long serialVersionUID = 1L;

    public VariableException(IStringIfc message)
    {
        super(message);
    }

    public VariableException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
