package com.elranex.sdk.resmgr;

/**
 * A localizable message: an id within the resources of a class, with its default text.
 */
public interface IStringIfc
{
    /**
     * @return the message text, with its arguments filled in
     */
    String getMessage();
}
