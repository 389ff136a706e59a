/*
 * Gives the whole program one static log that prints to the standard error stream, and static
 * methods that all hand their arguments to it. Its log method drops any message whose severity is
 * below the log's level, prints the severity's name and the text, and adds the stack trace for
 * errors and system errors.
 */
package com.elranex.sdk.log;

import com.elranex.common.AbstractLog;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * The system log: static access to one {@link Log} that writes to the standard error stream.
 */
public final class SysLog
{
    private static final String[] SEVERITY_NAMES = { "Debug", "Info", "Warning", "Error", "System Error" };

    private static final Log log = new AbstractLog()
    {
        @Override
        public void log(int severity, Throwable throwable, IStringIfc message)
        {
            // A severity equal to the level is kept: at level 3 a warning (2) is dropped and an
            // error (3) printed.
            if (severity < getLevel())
            {
                return;
            }
            // The message wins over the throwable; with neither, only the name is printed, e.g.
            // "Warning: ".
            String text = message != null ? message.getMessage() : throwable != null ? String.valueOf(throwable) : "";
            System.err.println(getSeverityName(severity) + ": " + text);
            // Only severities 3 and 4 print the trace; a warning with a throwable shows just the
            // message or the throwable's text.
            if (throwable != null && severity >= ERROR)
            {
                throwable.printStackTrace();
            }
        }
    };

    private SysLog()
    {
    }

    public static Log getLog()
    {
        return log;
    }

    /**
     * @param severity 0 debug, 1 info, 2 warning, 3 error, 4 system error
     * @return the severity's name
     */
    public static String getSeverityName(int severity)
    {
        // Any severity outside 0 to 4 gets a made-up name, e.g. 7 gives "Severity 7".
        return severity >= 0 && severity < SEVERITY_NAMES.length ? SEVERITY_NAMES[severity] : "Severity " + severity;
    }

    public static void log(int severity, Throwable throwable)
    {
        log.log(severity, throwable, null);
    }

    public static void log(int severity, IStringIfc message)
    {
        log.log(severity, null, message);
    }

    public static void log(int severity, Throwable throwable, IStringIfc message)
    {
        log.log(severity, throwable, message);
    }

    public static void log(int severity, Throwable throwable, String message)
    {
        // The string is wrapped in a lambda to serve as the IStringIfc; a null string stays null,
        // so the throwable's text is printed instead.
        log.log(severity, throwable, message == null ? null : () -> message);
    }

    public static void logDebug(String message)
    {
        log.logDebug(message);
    }

    public static void logError(IStringIfc message)
    {
        log.log(Log.ERROR, null, message);
    }
}
