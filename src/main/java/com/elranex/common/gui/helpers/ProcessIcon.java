package com.elranex.common.gui.helpers;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import com.elranex.common.IconUtils;

/**
 * The icon of a process component: the component's icon with the product's logo in its lower right
 * quarter.
 */
public class ProcessIcon extends ImageIcon
{
    private static final long serialVersionUID = 1L;

    /** The size of small icons, in pixels. */
    public static final int SMALL = 16;

    /** The size of large icons, in pixels. */
    public static final int LARGE = 32;

    /**
     * @param base the component's icon
     * @param size the side of the icon in pixels, e.g. {@link #SMALL} or {@link #LARGE}
     */
    public ProcessIcon(ImageIcon base, int size)
    {
        super(compose(base, size));
    }

    private static BufferedImage compose(ImageIcon base, int size)
    {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Bilinear, so a base of another size scales smoothly to the given size.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // The base is stretched to fill the whole square, whatever its own size.
        g.drawImage(base.getImage(), 0, 0, size, size, null);
        // Integer halving. Size 16 gives an 8-pixel logo at (8, 8); size 15 gives a 7-pixel logo
        // at (8, 8).
        int half = size / 2;
        g.drawImage(IconUtils.getFIPERIcon().getImage(), size - half, size - half, half, half, null);
        g.dispose();
        return image;
    }
}
