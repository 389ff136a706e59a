package com.elranex.sdk.vars;

/**
 * An unchecked wrapper for an error met where a checked exception cannot be thrown, such as
 * inside a {@link VariableFilter}.
 */
public class VarIllegalArgumentException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    /**
     * Keeps the checked error as the cause, so a caller can recover it with getCause().
     */
    public VarIllegalArgumentException(Throwable cause)
    {
        super(cause);
    }
}
