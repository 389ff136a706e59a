/*
 * Swing menu item subclass whose constructors pass the text and icon unchanged to JMenuItem,
 * adding no behaviour of their own.
 */
package com.elranex.common.gui;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * The product's menu item.
 */
public class EMenuItem extends JMenuItem
{
    private static final long serialVersionUID = 1L;

    public EMenuItem()
    {
    }

    public EMenuItem(String text)
    {
        super(text);
    }

    public EMenuItem(String text, Icon icon)
    {
        super(text, icon);
    }
}
