/*
 * Swing menu subclass whose constructor passes its text on to JMenu.
 */
package com.elranex.common.gui;

import javax.swing.JMenu;

/**
 * The product's menu.
 */
public class EMenu extends JMenu
{
    private static final long serialVersionUID = 1L;

    public EMenu(String text)
    {
        super(text);
    }
}
