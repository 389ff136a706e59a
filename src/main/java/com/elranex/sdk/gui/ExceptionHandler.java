package com.elranex.sdk.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * Reports exceptions to the user: logs them and shows them in an error dialog.
 * A system error is an unexpected failure; an error is one the user can understand and act on.
 */
public class ExceptionHandler
{
    private static final Class<?> CLASS = ExceptionHandler.class;

    /**
     * Logs an unexpected failure as a system error and shows it.
     *
     * @param parent    the component the dialog is shown over, or null
     * @param throwable the failure
     * @param message   what failed
     */
    public static void showSystemError(Component parent, Throwable throwable, IStringIfc message)
    {
        // A null message stays null, so the dialog then holds only the throwable's text.
        showSystemError(parent, throwable, message == null ? null : message.getMessage());
    }

    /**
     * Logs an unexpected failure as a system error and shows it.
     *
     * @param parent    the component the dialog is shown over, or null
     * @param throwable the failure
     * @param message   what failed
     */
    public static void showSystemError(Component parent, Throwable throwable, String message)
    {
        // System errors always log at SYSERROR, the highest severity, and always use the fixed
        // title.
        show(Log.SYSERROR, parent, throwable, message,
            ResMgr.getMessage(CLASS, 20841, "System Error"));
    }

    /**
     * Logs an error and shows it.
     *
     * @param parent    the component the dialog is shown over, or null
     * @param throwable the failure
     * @param message   what failed
     * @param title     the dialog's title, or null for the default
     */
    public static void showError(Component parent, Throwable throwable, IStringIfc message, IStringIfc title)
    {
        showError(parent, throwable, message == null ? null : message.getMessage(),
            title == null ? null : title.getMessage());
    }

    /**
     * Logs an error and shows it.
     *
     * @param parent    the component the dialog is shown over, or null
     * @param throwable the failure
     * @param message   what failed
     * @param title     the dialog's title, or null for the default
     */
    public static void showError(Component parent, Throwable throwable, String message, String title)
    {
        // Only a null title falls back to the default; an empty one is kept.
        show(Log.ERROR, parent, throwable, message,
            title != null ? title : ResMgr.getMessage(CLASS, 20842, "Error"));
    }

    private static void show(int severity, Component parent, Throwable throwable, String message, String title)
    {
        // Logged before the dialog is shown, because showMessageDialog blocks until the user
        // closes it.
        SysLog.log(severity, throwable, message);
        StringBuilder text = new StringBuilder(message != null ? message : "");
        if (throwable != null)
        {
            // The localized message, else toString, which for an exception without a message is
            // just its class name. A blank line separates it from the message.
            String cause = throwable.getLocalizedMessage();
            text.append(text.length() > 0 ? "\n\n" : "").append(cause != null ? cause : throwable.toString());
        }
        // A null parent puts the dialog over a default frame.
        JOptionPane.showMessageDialog(parent, text.toString(), title, JOptionPane.ERROR_MESSAGE);
    }
}
