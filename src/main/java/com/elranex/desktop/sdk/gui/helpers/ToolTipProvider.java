package com.elranex.desktop.sdk.gui.helpers;

/**
 * Utility interface for specifying an object that contains a tip
 *
 */
public interface ToolTipProvider {
    /**
     * This function returns the tooltip text to be displayed.
     * @return the tooltip text.
     */
    public String getToolTipText();
}
