package com.elranex.common.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * Makes a button flat until the mouse is over it: the button's border and background show only
 * while the mouse rolls over an enabled button. Add the handler to the button as a mouse listener.
 */
public class RolloverButtonHandler extends MouseAdapter
{
    private final JButton button;

    public RolloverButtonHandler(JButton button)
    {
        this.button = button;
        // The button is flat from the start, before the mouse first enters.
        setRaised(false);
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
        // A disabled button stays flat under the mouse. Enabling it while the mouse is over it
        // does not raise it.
        setRaised(button.isEnabled());
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        setRaised(false);
    }

    private void setRaised(boolean raised)
    {
        button.setBorderPainted(raised);
        button.setContentAreaFilled(raised);
    }
}
