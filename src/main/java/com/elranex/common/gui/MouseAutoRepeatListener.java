package com.elranex.common.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Repeats an action while the left mouse button is held down on a component. The repeats start
 * only after a pause of five intervals, so a plain click never repeats: the click itself is left
 * to the component's own action listener.
 */
public class MouseAutoRepeatListener extends MouseAdapter
{
    private final Timer timer;

    /**
     * Set on each press and used as the source of the repeated events.
     */
    private Component source;

    /**
     * @param interval the time between repeats, in milliseconds
     * @param action   the action repeated
     */
    public MouseAutoRepeatListener(int interval, ActionListener action)
    {
        timer = new Timer(interval, e -> action.actionPerformed(
            new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "autoRepeat")));
        // With an interval of 100 ms, the first repeat comes 500 ms after the press, then one
        // every 100 ms.
        timer.setInitialDelay(5 * interval);
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        if (SwingUtilities.isLeftMouseButton(e) && e.getComponent().isEnabled())
        {
            source = e.getComponent();
            // restart resets the timer, so each press waits the full initial delay again.
            timer.restart();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        timer.stop();
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        // Leaving the component stops the repeats. Coming back with the button still held does not
        // start them again.
        timer.stop();
    }
}
