package com.elranex.common.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import com.elranex.sdk.resmgr.ResMgr;

/**
 * A toggle button that shows more or less of a view: unselected it offers "More" with an arrow
 * pointing down, selected it offers "Less" with an arrow pointing up. Upside down, the arrows point
 * the other way, for views that open upwards.
 */
public class MoreLessButton extends JToggleButton
{
    private static final long serialVersionUID = 1L;

    private static final Class<?> CLASS = MoreLessButton.class;

    /**
     * The style that shows the arrow and the text; any other style shows the arrow only.
     */
    public static final int ARROW_AND_TEXT = 1;

    private static final int ARROW_SIZE = 9;

    private final int style;

    private boolean upsideDown;

    /**
     * @param style {@link #ARROW_AND_TEXT}, or another value for the arrow only
     */
    public MoreLessButton(int style)
    {
        this.style = style;
        setIcon(new Arrow());
        // The listener keeps the text in step with the selection, also when the selection is set
        // in code.
        addItemListener(e -> updateText());
        updateText();
    }

    /**
     * @param upsideDown true if the arrows point up for "More" and down for "Less"
     */
    public void setUpsideDown(boolean upsideDown)
    {
        this.upsideDown = upsideDown;
        repaint();
    }

    private void updateText()
    {
        String text = isSelected() ? ResMgr.getMessage(CLASS, 40977, "Less") : ResMgr.getMessage(CLASS, 40978, "More");
        if (style == ARROW_AND_TEXT)
        {
            setText(text);
        }
        setToolTipText(text);
    }

    /**
     * The arrow, drawn in the button's text colour.
     */
    private class Arrow implements Icon
    {
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // Selected means "Less", which points up unless upside down. Upside down reverses both
            // directions.
            boolean up = isSelected() != upsideDown;
            int top = y + 2;
            // With ARROW_SIZE 9 the arrow spans y + 2 to y + 7, leaving two pixels free above and
            // below.
            int bottom = y + ARROW_SIZE - 2;
            Polygon p = new Polygon();
            p.addPoint(x, up ? bottom : top);
            p.addPoint(x + ARROW_SIZE, up ? bottom : top);
            p.addPoint(x + ARROW_SIZE / 2, up ? top : bottom);
            g.setColor(c.isEnabled() ? c.getForeground() : Color.GRAY);
            g.fillPolygon(p);
        }

        @Override
        public int getIconWidth()
        {
            // The base runs from x to x + ARROW_SIZE, one pixel wider than ARROW_SIZE.
            return ARROW_SIZE + 1;
        }

        @Override
        public int getIconHeight()
        {
            return ARROW_SIZE;
        }
    }
}
