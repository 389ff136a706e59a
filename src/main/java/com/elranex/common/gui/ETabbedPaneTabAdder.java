package com.elranex.common.gui;

import javax.swing.JComponent;

/**
 * Creates the tabs that the user adds to an {@link ETabbedPane}.
 */
public interface ETabbedPaneTabAdder
{
    /**
     * @return the new tab's component, whose name is the tab's title, or null to add no tab
     */
    JComponent getNewTab();
}
