package com.elranex.sdk.exception;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when a licence needed for a model operation is not available.
 */
public class DtLicenseException extends DtModelException
{
    private static final long serialVersionUID = 1L;

    /**
     * Carries no cause, so only the localizable message describes the failure.
     */
    public DtLicenseException(IStringIfc message)
    {
        super(message);
    }
}
