package com.elranex.common.gui.helpers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A title bar: a title with optional icons on a band that fades from the bar colour at the left
 * into the fade colour at the right.
 */
public class ETitleBar extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final JLabel titleLabel = new JLabel();

    private final JLabel rightLabel = new JLabel();

    private final Color fadeColor;

    private final Color barColor;

    /**
     * @param title      the title
     * @param fadeColor  the colour at the right end; null for the bar colour
     * @param barColor   the colour at the left end; null for the fade colour
     * @param font       the title's font, or null for the default
     * @param titleColor the title's colour, or null for the default
     * @param leftIcon   the icon before the title, or null
     * @param rightIcon  the icon at the right end, or null
     */
    public ETitleBar(String title, Color fadeColor, Color barColor, Font font, Color titleColor, Icon leftIcon,
        Icon rightIcon)
    {
        super(new BorderLayout());
        // Each missing colour takes the other, so one colour gives a flat band. With both null
        // nothing is painted behind the labels.
        this.fadeColor = fadeColor != null ? fadeColor : barColor;
        this.barColor = barColor != null ? barColor : fadeColor;
        // Not opaque, so the superclass does not paint a background over the gradient drawn in
        // paintComponent.
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        if (font != null)
        {
            titleLabel.setFont(font);
        }
        if (titleColor != null)
        {
            titleLabel.setForeground(titleColor);
        }
        titleLabel.setText(title);
        titleLabel.setIcon(leftIcon);
        rightLabel.setIcon(rightIcon);
        add(titleLabel, BorderLayout.CENTER);
        add(rightLabel, BorderLayout.EAST);
    }

    public void setTitle(String title)
    {
        titleLabel.setText(title);
    }

    public void setLeftIcon(Icon icon)
    {
        titleLabel.setIcon(icon);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        if (barColor != null)
        {
            // Paints with a copy of the graphics so the gradient paint does not carry over into
            // the labels' painting.
            Graphics2D g2 = (Graphics2D) g.create();
            // The gradient runs along x only: the bar colour at x 0 and the fade colour at the
            // right edge, whatever the height.
            g2.setPaint(new GradientPaint(0, 0, barColor, getWidth(), 0, fadeColor));
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.dispose();
        }
        // Called after the fill so the labels are painted over the band.
        super.paintComponent(g);
    }
}
