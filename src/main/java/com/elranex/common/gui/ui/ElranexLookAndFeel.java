package com.elranex.common.gui.ui;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * The product's look and feel: the platform's.
 */
public final class ElranexLookAndFeel
{
    private ElranexLookAndFeel()
    {
    }

    /**
     * Sets the platform's look and feel, and the product's colours of parameters, warnings and
     * errors.
     */
    public static void initLookAndFeel() throws Exception
    {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        // Colours are 0xRRGGBB values under the product's own keys, set after the platform look
        // and feel is installed.
        UIManager.put("ESIColor.parameterBackground", new ColorUIResource(0xD6E4FF));
        UIManager.put("ESIColor.warningBackground", new ColorUIResource(0xFFF2B3));
        UIManager.put("ESIColor.errorBackground", new ColorUIResource(0xFFC4C4));
    }
}
