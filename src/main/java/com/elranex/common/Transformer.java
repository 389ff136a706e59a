package com.elranex.common;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Conversions between image types.
 */
public final class Transformer
{
    private Transformer()
    {
    }

    /**
     * @return the icon's image, or null for a null icon
     */
    public static Image getImage(ImageIcon icon)
    {
        // A null icon gives null instead of a NullPointerException.
        return icon == null ? null : icon.getImage();
    }
}
