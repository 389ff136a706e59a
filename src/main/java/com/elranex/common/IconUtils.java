package com.elranex.common;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.IconMgr;

/**
 * Helpers for icons and images.
 */
public final class IconUtils
{
    private static final Class<?> CLASS = IconUtils.class;

    private IconUtils()
    {
    }

    /**
     * @return the product's icon (a blank placeholder where the image file is missing)
     */
    public static ImageIcon getFIPERIcon()
    {
        return IconMgr.getIcon(CLASS, "resources/product.gif");
    }

    /**
     * Draws an image into a new ARGB buffered image of the same size.
     */
    public static BufferedImage createBufferedImageFromImage(Image image)
    {
        // ImageIcon waits until the image is loaded, so its size is known.
        ImageIcon loaded = new ImageIcon(image);
        // BufferedImage rejects a side of 0 or less, and ImageIcon reports -1 for an image that
        // failed to load, so each side is at least 1.
        BufferedImage result = new BufferedImage(Math.max(1, loaded.getIconWidth()),
            Math.max(1, loaded.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(loaded.getImage(), 0, 0, null);
        g.dispose();
        return result;
    }

    /**
     * Scales an image to fit a square of the given size, keeping its aspect ratio and centring it,
     * and draws it into a fully loaded image.
     *
     * @param image the image
     * @param size  the side of the square in pixels
     * @param hints the scaling algorithm, one of the {@code Image.SCALE_*} constants
     * @return the scaled image, size by size pixels
     */
    public static Image scaleImageAndMakeRenderable(BufferedImage image, int size, int hints)
    {
        // The longer side sets the factor. Example: 200 by 100 into 32 gives 0.16, so 32 by 16 is
        // drawn at (0, 8) and the margins stay transparent.
        double factor = (double) size / Math.max(image.getWidth(), image.getHeight());
        int w = Math.max(1, (int) Math.round(image.getWidth() * factor));
        // Without the minimum a very thin image could round to 0, as 1000 by 1 into 32 would.
        int h = Math.max(1, (int) Math.round(image.getHeight() * factor));
        Image scaled = image.getScaledInstance(w, h, hints);
        BufferedImage result = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // getScaledInstance loads lazily; wrapping it in an ImageIcon waits for the pixels before
        // they are drawn.
        g.drawImage(new ImageIcon(scaled).getImage(), (size - w) / 2, (size - h) / 2, null);
        g.dispose();
        return result;
    }

    /**
     * Encodes an icon as text: its image as PNG, in Base64.
     *
     * @param icon the icon, or null
     * @return the text, or null for a null icon or when the image cannot be encoded
     */
    public static String encodeIconAsString(ImageIcon icon)
    {
        if (icon == null)
        {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            // PNG keeps the alpha of the ARGB copy.
            ImageIO.write(createBufferedImageFromImage(icon.getImage()), "png", out);
        }
        catch (IOException e)
        {
            SysLog.log(3, e, new IString(CLASS, 52817, "The icon could not be encoded"));
            return null;
        }
        // Standard Base64 with padding and no line breaks.
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
