/*
 * Stand-in for the host's system viewer control, which opens installed files and help pages in the
 * product's viewers. No viewers are installed with this library, so it only tells the user which
 * file or page was asked for.
 */
package com.elranex.common;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.elranex.sdk.resmgr.ResMgr;

public final class SystemViewerControl
{
    private static final Class<?> CLASS = SystemViewerControl.class;

    private static final SystemViewerControl INSTANCE = new SystemViewerControl();

    private SystemViewerControl()
    {
    }

    public static SystemViewerControl instance()
    {
        return INSTANCE;
    }

    /**
     * Would show a file of the installation in a viewer.
     */
    public void displayFile(Component parent, String title, String path)
    {
        JOptionPane.showMessageDialog(parent,
            ResMgr.getMessage(CLASS, 1, "No viewer is installed to show {0}", path), title,
            JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Would show a page of the product's help.
     */
    public void showHelp(Component parent, String helpPath, String title)
    {
        JOptionPane.showMessageDialog(parent,
            ResMgr.getMessage(CLASS, 2, "The help page {0} is not installed", helpPath), title,
            JOptionPane.INFORMATION_MESSAGE);
    }
}
