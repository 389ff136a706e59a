package com.elranex.common.gui.ui;

import javax.swing.UIManager;

/**
 * The product's look and feel: the platform's.
 */
public final class ElranexLookAndFeel
{
    private ElranexLookAndFeel()
    {
    }

    /**
     * Sets the platform's look and feel.
     */
    public static void initLookAndFeel() throws Exception
    {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
}
