package com.elranex.common.gui.helpers;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * An icon with a validation overlay (information, warning or error) in its lower left corner.
 */
public class ErrorIcon extends ImageIcon
{
    private static final long serialVersionUID = 1L;

    /**
     * @param base    the icon
     * @param overlay the overlay, drawn in its own size
     */
    public ErrorIcon(ImageIcon base, ImageIcon overlay)
    {
        super(compose(base, overlay));
    }

    private static BufferedImage compose(ImageIcon base, ImageIcon overlay)
    {
        // The image is as large as the larger of the two icons in each direction.
        int w = Math.max(base.getIconWidth(), overlay.getIconWidth());
        int h = Math.max(base.getIconHeight(), overlay.getIconHeight());
        // At least 1 by 1, since a BufferedImage cannot have a zero side. Icons with no size give
        // a blank 1 by 1 image.
        BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.drawImage(base.getImage(), 0, 0, null);
        // The overlay's bottom meets the image's bottom at the left edge. For example, h 16 and an
        // overlay 8 high start at y 8.
        g.drawImage(overlay.getImage(), 0, h - overlay.getIconHeight(), null);
        g.dispose();
        return image;
    }
}
