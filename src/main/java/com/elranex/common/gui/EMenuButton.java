package com.elranex.common.gui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that pops up a menu below itself. In trigger-only mode a click only shows the menu;
 * otherwise a click runs the button's own action and the menu shows on the popup trigger
 * (usually the right mouse button).
 */
public class EMenuButton extends JButton
{
    private static final long serialVersionUID = 1L;

    private final JPopupMenu popupMenu = new JPopupMenu();

    private boolean triggerOnly;

    public EMenuButton()
    {
        // Both press and release are checked because platforms differ in which of the two is the
        // popup trigger.
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                showOnPopupTrigger(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                showOnPopupTrigger(e);
            }
        });
    }

    private void showOnPopupTrigger(MouseEvent e)
    {
        // A disabled button still receives mouse events, so this checks the enabled state itself.
        if (e.isPopupTrigger() && isEnabled())
        {
            showPopupMenu();
        }
    }

    /**
     * @param triggerOnly true if a click only shows the menu
     */
    public void setTriggerOnly(boolean triggerOnly)
    {
        this.triggerOnly = triggerOnly;
    }

    public void addMenuItem(JMenuItem item)
    {
        popupMenu.add(item);
    }

    public void removeAllMenuItems()
    {
        popupMenu.removeAll();
    }

    public JPopupMenu getPopupMenu()
    {
        return popupMenu;
    }

    @Override
    protected void fireActionPerformed(ActionEvent event)
    {
        // In trigger-only mode the button's action listeners never run.
        if (triggerOnly)
        {
            showPopupMenu();
        }
        else
        {
            super.fireActionPerformed(event);
        }
    }

    private void showPopupMenu()
    {
        // With no items nothing is shown, so a trigger-only click then does nothing.
        if (popupMenu.getComponentCount() > 0)
        {
            // A y of the button's height puts the menu's top-left corner at the button's
            // bottom-left corner.
            popupMenu.show(this, 0, getHeight());
        }
    }
}
