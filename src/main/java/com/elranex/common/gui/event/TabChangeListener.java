package com.elranex.common.gui.event;

import java.util.EventListener;

/**
 * Approves and learns of the changes the user makes to the tabs of a tabbed pane.
 */
public interface TabChangeListener extends EventListener
{
    /**
     * Called after a tab was added, inserted, removed, moved or renamed.
     */
    void tabChanged(TabChangeEvent event);

    /**
     * @return whether the tab may be removed
     */
    boolean canRemoveTab(int tabIndex);

    /**
     * @return whether the tab may be moved to the given index
     */
    boolean canMoveTab(int fromIndex, int toIndex);

    /**
     * @return whether the tab may take the given name
     */
    boolean canRenameTab(int tabIndex, String tabName);
}
