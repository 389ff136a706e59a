/*
 * Every convenience method forwards to the three-argument log, giving a severity constant, a
 * throwable or null, and the message as an IStringIfc or null. Plain strings are wrapped in a
 * lambda first. The level starts at WARN and is only stored and returned here; these methods
 * forward whatever it is.
 */
package com.elranex.common;

import com.elranex.sdk.log.Log;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * A log whose convenience methods all hand on to {@link #log(int, Throwable, IStringIfc)}.
 */
public abstract class AbstractLog implements Log
{
    private int level = WARN;

    @Override
    public void log(int severity, String message)
    {
        // A null message stays null instead of becoming a lambda that returns null.
        log(severity, null, message == null ? null : () -> message);
    }

    @Override
    public void logDebug(String message)
    {
        log(DEBUG, message);
    }

    @Override
    public void logInfo(IStringIfc message)
    {
        log(INFO, null, message);
    }

    @Override
    public void logInfo(String message)
    {
        log(INFO, message);
    }

    @Override
    public void logWarn(Throwable throwable, IStringIfc message)
    {
        log(WARN, throwable, message);
    }

    @Override
    public void logError(Throwable throwable)
    {
        // No message is passed, only the throwable.
        log(ERROR, throwable, null);
    }

    @Override
    public void logError(Throwable throwable, IStringIfc message)
    {
        log(ERROR, throwable, message);
    }

    @Override
    public void logSysError(Throwable throwable, IStringIfc message)
    {
        log(SYSERROR, throwable, message);
    }

    @Override
    public void setLevel(int level)
    {
        this.level = level;
    }

    @Override
    public int getLevel()
    {
        return level;
    }
}
