/*
 * Stand-in for the host's launcher of a component type's API documentation. No documentation is
 * installed with this library, so it only tells the user so.
 */
package com.elranex.sdk.gui;

import java.awt.Dialog;

import javax.swing.JOptionPane;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.resmgr.ResMgr;

public class ComponentHelpGUILauncher
{
    private static final Class<?> CLASS = ComponentHelpGUILauncher.class;

    private final Dialog owner;

    public ComponentHelpGUILauncher(Dialog owner)
    {
        this.owner = owner;
    }

    /**
     * Would show the API documentation of the component's type.
     */
    public void showHelp(DtComponent component)
    {
        JOptionPane.showMessageDialog(owner,
            ResMgr.getMessage(CLASS, 1, "The Component API documentation is not installed."),
            owner == null ? null : owner.getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }
}
