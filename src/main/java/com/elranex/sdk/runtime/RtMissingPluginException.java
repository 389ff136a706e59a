package com.elranex.sdk.runtime;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * A plug-in asked of a runtime environment is not there.
 */
public class RtMissingPluginException extends RtException
{
    private static final long serialVersionUID = 1L;

    /**
     * Callers may catch this apart from other RtExceptions to handle an absent plug-in.
     */
    public RtMissingPluginException(IStringIfc message)
    {
        super(message);
    }
}
