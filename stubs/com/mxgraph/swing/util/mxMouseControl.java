/*
 * Stand-in for com.mxgraph.swing.util.mxMouseControl of older JGraphX releases, which 4.2.2 no
 * longer has: a component that listens to the mouse, with empty listener methods for subclasses
 * (flow/handler/FlowZoomHandler) to override.
 */
package com.mxgraph.swing.util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public abstract class mxMouseControl extends JComponent implements MouseListener, MouseMotionListener
{
    private static final long serialVersionUID = 1L;

    public mxMouseControl()
    {
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
    }
}
