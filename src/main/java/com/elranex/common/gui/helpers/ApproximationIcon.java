package com.elranex.common.gui.helpers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * An icon with an approximation badge in its upper right corner: a disc with a wave, black for an
 * active approximation, grey where approximations exist but none is active.
 */
public class ApproximationIcon extends ImageIcon
{
    private static final long serialVersionUID = 1L;

    /**
     * @param base   the icon
     * @param active whether an approximation is active
     * @param color  the disc's colour
     */
    public ApproximationIcon(ImageIcon base, boolean active, Color color)
    {
        super(compose(base, active, color));
    }

    private static BufferedImage compose(ImageIcon base, boolean active, Color color)
    {
        // A base icon of zero or negative size still gives a 1 by 1 image, since BufferedImage
        // rejects a size of zero.
        int w = Math.max(1, base.getIconWidth());
        int h = Math.max(1, base.getIconHeight());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.drawImage(base.getImage(), 0, 0, null);
        // The disc is half the smaller side but at least 7. A 16 icon gives 8, and a 10 icon gives
        // 7. On an icon narrower than 7, x is negative and the disc is clipped at the left.
        int d = Math.max(7, Math.min(w, h) / 2);
        int x = w - d;
        g.setColor(color);
        // Drawing at d - 1 keeps the outline inside the image, which ends at w - 1.
        g.fillOval(x, 0, d - 1, d - 1);
        g.setColor(Color.DARK_GRAY);
        g.drawOval(x, 0, d - 1, d - 1);

        Path2D.Double wave = new Path2D.Double();
        double mid = (d - 1) / 2.0;
        double q = (d - 1) / 4.0;
        // The wave starts and ends 0.6 of a quarter in from each side, with one arc above the
        // middle and one below.
        wave.moveTo(x + q * 0.6, mid);
        wave.quadTo(x + q * 1.3, mid - q, x + mid, mid);
        wave.quadTo(x + mid + q * 0.7, mid + q, x + d - 1 - q * 0.6, mid);
        g.setColor(active ? Color.BLACK : Color.GRAY);
        // The stroke grows with the disc: a disc of 8 gives 1, and a disc of 16 gives 2.
        g.setStroke(new BasicStroke(Math.max(1f, d / 8f)));
        g.draw(wave);
        g.dispose();
        return image;
    }
}
