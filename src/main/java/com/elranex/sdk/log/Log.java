package com.elranex.sdk.log;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * A log. Severities: 0 debug, 1 info, 2 warning, 3 error, 4 system error.
 */
public interface Log
{
    /**
     * Severities rise with importance. A log drops those below its level, so level 0 keeps every
     * message.
     */
    int DEBUG = 0;
    int INFO = 1;
    int WARN = 2;
    int ERROR = 3;
    int SYSERROR = 4;

    /**
     * Logs a message; messages below the log's level are dropped.
     */
    void log(int severity, Throwable throwable, IStringIfc message);

    void log(int severity, String message);

    void logDebug(String message);

    void logInfo(IStringIfc message);

    void logInfo(String message);

    void logWarn(Throwable throwable, IStringIfc message);

    void logError(Throwable throwable);

    void logError(Throwable throwable, IStringIfc message);

    void logSysError(Throwable throwable, IStringIfc message);

    /**
     * The lowest severity kept; for example, 2 keeps warnings and above.
     */
    void setLevel(int level);

    int getLevel();
}
