package com.elranex.common.gui.helpers;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * The icons of components: the icon of the component's metamodel at the size wanted.
 */
public final class ComponentIcon
{
    /**
     * These sizes are passed to the metamodel's getIcon as they are. Other ints are passed on too.
     */
    public static final int SMALL = 16;
    public static final int MEDIUM = 24;
    public static final int LARGE = 32;

    private ComponentIcon()
    {
    }

    public static ImageIcon getIcon(DtComponent component, int size) throws DtModelException
    {
        return component.getMetaModel().getIcon(size);
    }

    /**
     * @param runtime whether the icon is for the runtime view; the runtime view shows the same icons
     */
    public static ImageIcon getIcon(DtComponent component, int size, boolean runtime) throws DtModelException
    {
        // The runtime flag is ignored, so both views get the same icon.
        return getIcon(component, size);
    }

    /**
     * @return the icon greyed out where the component only holds the place of a missing component,
     *         else the icon itself
     */
    public static ImageIcon getDisabledIcon(DtComponent component, ImageIcon icon) throws DtModelException
    {
        // Only the presence of the property is checked, not its value.
        if (component.hasProperty("missing component placeholder"))
        {
            // A new greyed icon is built on every call.
            return new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
        }
        return icon;
    }
}
