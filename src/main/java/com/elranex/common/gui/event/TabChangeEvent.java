package com.elranex.common.gui.event;

import java.util.EventObject;

/**
 * A change the user made to the tabs of a tabbed pane.
 */
public class TabChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /** A tab was added after the last tab. */
    public static final int TAB_ADDED = 1;

    /** A tab was inserted before other tabs. */
    public static final int TAB_INSERTED = 2;

    /** A tab was removed. */
    public static final int TAB_REMOVED = 3;

    /** A tab was moved from the original index to the tab index. */
    public static final int TAB_MOVED = 4;

    /** A tab was given a new name. */
    public static final int TAB_RENAMED = 5;

    /**
     * This is not checked against the TAB_ constants, so any int is passed on.
     */
    private final int changeType;

    private final String tabName;

    private final int tabIndex;

    /**
     * Only a move gives this a meaning apart from tabIndex. For other changes it is whatever the
     * caller passed.
     */
    private final int originalTabIndex;

    /**
     * @param source           the tabbed pane
     * @param changeType       one of the TAB_ constants
     * @param tabName          the tab's (new) name
     * @param tabIndex         the tab's (new) index
     * @param originalTabIndex the tab's index before the change
     */
    public TabChangeEvent(Object source, int changeType, String tabName, int tabIndex, int originalTabIndex)
    {
        // EventObject throws IllegalArgumentException for a null source, so a tabbed pane must
        // always be given.
        super(source);
        this.changeType = changeType;
        this.tabName = tabName;
        this.tabIndex = tabIndex;
        this.originalTabIndex = originalTabIndex;
    }

    public int getChangeType()
    {
        return changeType;
    }

    public String getTabName()
    {
        return tabName;
    }

    public int getTabIndex()
    {
        return tabIndex;
    }

    public int getOriginalTabIndex()
    {
        return originalTabIndex;
    }
}
