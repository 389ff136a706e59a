/*
 * Reports that a metamodel could not be found or used, as a DtModelException with an IStringIfc
 * message and, through the second constructor, a cause.
 */
package com.elranex.sdk.metamodel.exceptions;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when a metamodel cannot be found or used.
 */
public class MetaModelException extends DtModelException
{
    private static final long serialVersionUID = 1L;

    public MetaModelException(IStringIfc message)
    {
        super(message);
    }

    public MetaModelException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
