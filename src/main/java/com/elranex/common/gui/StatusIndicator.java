package com.elranex.common.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Shows a status message with an icon for its level: 0 plain (no icon), 1 information, 2 warning,
 * 3 error. The message is also the tool tip.
 */
public class StatusIndicator extends JComponent
{
    private static final long serialVersionUID = 1L;

    /**
     * Layout mode that shows only the icon; the message shows as the tool tip.
     */
    public static final int ICON_ONLY = 0;

    /**
     * Layout mode that shows the message beside the icon.
     */
    public static final int ICON_AND_TEXT = 10;

    /**
     * Indexed by level. Index 0 is null, so a plain message shows no icon.
     */
    private static final Color[] LEVEL_COLORS = { null, new Color(0x3C78D8), new Color(0xE69138), new Color(0xCC0000) };

    private final JLabel label = new JLabel();

    private int layoutMode;

    private String message;

    public StatusIndicator()
    {
        this(ICON_ONLY);
    }

    /**
     * @param layoutMode {@link #ICON_ONLY} or {@link #ICON_AND_TEXT}
     */
    public StatusIndicator(int layoutMode)
    {
        this.layoutMode = layoutMode;
        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);
    }

    /**
     * @param layoutMode {@link #ICON_ONLY} or {@link #ICON_AND_TEXT}
     */
    public void setLayoutMode(int layoutMode)
    {
        this.layoutMode = layoutMode;
        // Only ICON_AND_TEXT shows the text. Any other mode leaves the message to the tool tip.
        label.setText(layoutMode == ICON_AND_TEXT ? message : null);
    }

    /**
     * Shows a plain message, with no level icon.
     */
    public void setMessage(String message)
    {
        setMessage(message, 0);
    }

    /**
     * Shows a message.
     *
     * @param message the message
     * @param level   0 plain, 1 information, 2 warning, 3 error
     */
    public void setMessage(String message, int level)
    {
        this.message = message;
        // Levels outside 1 to 3, negative ones included, show no icon, the same as level 0.
        Color color = level > 0 && level < LEVEL_COLORS.length ? LEVEL_COLORS[level] : null;
        label.setIcon(color == null ? null : new LevelIcon(color));
        label.setText(layoutMode == ICON_AND_TEXT ? message : null);
        setToolTipText(message);
    }

    /**
     * A dot in the level's colour.
     */
    private static final class LevelIcon implements Icon
    {
        private static final int SIZE = 12;

        private final Color color;

        LevelIcon(Color color)
        {
            this.color = color;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // Paints on a copy, so the rendering hint and colour do not carry over to the caller's
            // Graphics. dispose releases the copy.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            // Drawing at SIZE - 1 keeps the dot inside the 12 by 12 pixel area the icon reports.
            g2.fillOval(x, y, SIZE - 1, SIZE - 1);
            g2.dispose();
        }

        @Override
        public int getIconWidth()
        {
            return SIZE;
        }

        @Override
        public int getIconHeight()
        {
            return SIZE;
        }
    }
}
