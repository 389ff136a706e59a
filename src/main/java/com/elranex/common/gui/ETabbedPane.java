package com.elranex.common.gui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import com.elranex.common.gui.event.TabChangeEvent;
import com.elranex.common.gui.event.TabChangeListener;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * A tabbed pane whose tabs the user can add, rename, remove and move through a popup menu on the
 * tabs. New tabs come from the {@link ETabbedPaneTabAdder}; the {@link TabChangeListener}s approve
 * each removal, move and rename and learn of every change.
 */
public class ETabbedPane extends JTabbedPane
{
    private static final long serialVersionUID = 1L;

    private static final Class<?> CLASS = ETabbedPane.class;

    private final List<TabChangeListener> tabChangeListeners = new ArrayList<TabChangeListener>();

    private ETabbedPaneTabAdder tabAdder;

    public ETabbedPane()
    {
        // Both press and release are checked because platforms differ in which of the two is the
        // popup trigger.
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                showMenuOnPopupTrigger(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                showMenuOnPopupTrigger(e);
            }
        });
    }

    /**
     * @param tabAdder creates the tabs the user adds; null lets the user add none
     */
    public void setTabAdder(ETabbedPaneTabAdder tabAdder)
    {
        this.tabAdder = tabAdder;
    }

    public void addTabChangeListener(TabChangeListener listener)
    {
        tabChangeListeners.add(listener);
    }

    /**
     * Adds the tab the tab adder creates after the last tab, selects it and fires
     * {@link TabChangeEvent#TAB_ADDED}. Nothing is added where the adder returns null.
     */
    public void addNewTab()
    {
        // A missing adder is treated like one that returns null.
        JComponent tab = tabAdder == null ? null : tabAdder.getNewTab();
        if (tab == null)
        {
            return;
        }
        // The component's name is the tab's title. renameTab keeps the two the same.
        addTab(tab.getName(), tab);
        // addTab appends, so the new tab is always the last one.
        int index = getTabCount() - 1;
        setSelectedIndex(index);
        fireTabChanged(TabChangeEvent.TAB_ADDED, tab.getName(), index, index);
    }

    /**
     * Asks the user for the name of a new tab, until the name is neither blank nor the title of
     * another tab (ignoring case).
     *
     * @return the name, trimmed, or null where the user cancelled
     */
    public String getNewTabName()
    {
        // The first prompt is empty. After a rejection the loop shows the rejected, trimmed name
        // again so it can be edited.
        String name = "";
        while (true)
        {
            name = JOptionPane.showInputDialog(this,
                ResMgr.getMessage(CLASS, 64121, "Enter a name for the new tab:"), name);
            if (name == null)
            {
                return null;
            }
            name = name.trim();
            // Titles are compared ignoring case, so "data" is refused when a tab "Data" exists.
            if (!name.isEmpty() && !hasTitle(name))
            {
                return name;
            }
            JOptionPane.showMessageDialog(this,
                ResMgr.getMessage(CLASS, 64122, "The name \"{0}\" is empty or already in use. Please use a different name.", name),
                ResMgr.getMessage(CLASS, 64123, "Invalid Tab Name"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private boolean hasTitle(String name)
    {
        for (int i = 0; i < getTabCount(); i++)
        {
            if (name.equalsIgnoreCase(getTitleAt(i)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the user for a new name of a tab and, where every listener approves it, renames the tab
     * and its component and fires {@link TabChangeEvent#TAB_RENAMED}.
     */
    void renameTab(int index)
    {
        String input = JOptionPane.showInputDialog(this,
            ResMgr.getMessage(CLASS, 64124, "Enter a new name for the tab:"), getTitleAt(index));
        // Cancel, a blank name or an unchanged name ends here without asking the listeners. The
        // unchanged check is case-sensitive, so "Data" to "data" goes on.
        if (input == null || input.trim().isEmpty() || input.trim().equals(getTitleAt(index)))
        {
            return;
        }
        String name = input.trim();
        // The listeners are asked before anything changes, so a refusal leaves the tab as it was.
        if (!allApprove(listener -> listener.canRenameTab(index, name)))
        {
            return;
        }
        setTitleAt(index, name);
        getComponentAt(index).setName(name);
        fireTabChanged(TabChangeEvent.TAB_RENAMED, name, index, index);
    }

    /**
     * Removes a tab where every listener approves, and fires {@link TabChangeEvent#TAB_REMOVED}.
     */
    void removeTab(int index)
    {
        if (!allApprove(listener -> listener.canRemoveTab(index)))
        {
            return;
        }
        // The title is read first because the index no longer names this tab after the removal.
        String name = getTitleAt(index);
        removeTabAt(index);
        fireTabChanged(TabChangeEvent.TAB_REMOVED, name, index, index);
    }

    /**
     * Moves a tab where every listener approves, selects it and fires
     * {@link TabChangeEvent#TAB_MOVED}.
     */
    void moveTab(int from, int to)
    {
        if (!allApprove(listener -> listener.canMoveTab(from, to)))
        {
            return;
        }
        // JTabbedPane cannot move a tab, so the tab is removed and reinserted, carrying over its
        // title, icon and tip. With tabs A B C, moving 1 to 2 gives A C B.
        String title = getTitleAt(from);
        Icon icon = getIconAt(from);
        String tip = getToolTipTextAt(from);
        Component tab = getComponentAt(from);
        removeTabAt(from);
        insertTab(title, icon, tab, tip, to);
        setSelectedIndex(to);
        // The event gives the new position as index and the old one as originalIndex.
        fireTabChanged(TabChangeEvent.TAB_MOVED, title, to, from);
    }

    /**
     * Asks the listeners in turn, stopping at the first that refuses.
     *
     * @return whether every listener approves
     */
    private boolean allApprove(Predicate<TabChangeListener> test)
    {
        // Iterating over a copy lets a listener add listeners during the call without a
        // ConcurrentModificationException.
        for (TabChangeListener listener : new ArrayList<TabChangeListener>(tabChangeListeners))
        {
            if (!test.test(listener))
            {
                return false;
            }
        }
        return true;
    }

    private void fireTabChanged(int changeType, String name, int index, int originalIndex)
    {
        TabChangeEvent event = new TabChangeEvent(this, changeType, name, index, originalIndex);
        for (TabChangeListener listener : new ArrayList<TabChangeListener>(tabChangeListeners))
        {
            listener.tabChanged(event);
        }
    }

    /**
     * Shows the tab menu, where tabs can be edited at all: with a tab adder or a listener.
     */
    private void showMenuOnPopupTrigger(MouseEvent e)
    {
        // The menu appears only if tabs can be edited at all, that is, with an adder or at least
        // one listener.
        if (!e.isPopupTrigger() || (tabAdder == null && tabChangeListeners.isEmpty()))
        {
            return;
        }
        // This is -1 when the click is off the tabs, and then the menu offers only New Tab. The
        // menu is rebuilt on each trigger, so the captured index is current.
        final int index = indexAtLocation(e.getX(), e.getY());
        JPopupMenu menu = new JPopupMenu();
        if (tabAdder != null)
        {
            menu.add(menuItem(ResMgr.getMessage(CLASS, 64125, "New Tab..."), a -> addNewTab()));
        }
        if (index >= 0)
        {
            menu.add(menuItem(ResMgr.getMessage(CLASS, 64126, "Rename Tab..."), a -> renameTab(index)));
            menu.add(menuItem(ResMgr.getMessage(CLASS, 64127, "Remove Tab"), a -> removeTab(index)));
            // This is disabled on the first tab, so moveTab never gets -1 from the menu.
            menu.add(menuItem(ResMgr.getMessage(CLASS, 64128, "Move Left"), a -> moveTab(index, index - 1)))
                .setEnabled(index > 0);
            // This is disabled on the last tab, so moveTab never gets an index past the end.
            menu.add(menuItem(ResMgr.getMessage(CLASS, 64129, "Move Right"), a -> moveTab(index, index + 1)))
                .setEnabled(index < getTabCount() - 1);
        }
        menu.show(this, e.getX(), e.getY());
    }

    private static JMenuItem menuItem(String text, ActionListener action)
    {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(action);
        return item;
    }
}
