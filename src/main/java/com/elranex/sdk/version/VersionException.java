package com.elranex.sdk.version;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when a version string cannot be read.
 */
public class VersionException extends IException
{
    /**
     * Kept fixed so that serialized instances keep one version id when the class changes
     * compatibly.
     */
    private static final long serialVersionUID = 1L;

    public VersionException(IStringIfc message)
    {
        super(message);
    }
}
