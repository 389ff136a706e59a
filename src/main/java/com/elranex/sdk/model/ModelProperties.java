package com.elranex.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.exceptions.DtModelException;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * The properties of a model that show before it is opened, e.g. on the palette: its name,
 * description and icon, and whether its root has approximations.
 */
public class ModelProperties
{
    private static final Class<?> CLASS = ModelProperties.class;

    private final String modelName;
    private final String modelDescription;
    private final String modelIconString;
    private final int approximationState;

    /**
     * @param root        the model's root
     * @param name        the model's name
     * @param description the description, or null
     * @param iconString  the icon as IconUtils.encodeIconAsString gives it, or null
     */
    public ModelProperties(DtComponent root, String name, String description, String iconString)
        throws DtModelException
    {
        modelName = name;
        modelDescription = description;
        modelIconString = iconString;
        approximationState = root.getActiveApproximation() != null || root.getActiveSubflowApproximation() != null ? 1
            : root.getApproximationList().isEmpty() && root.getSubflowApproximationList().isEmpty() ? 0 : 2;
    }

    public String getModelName()
    {
        return modelName;
    }

    public String getModelDescription()
    {
        return modelDescription;
    }

    /**
     * @return the model's icon, or null where it has none
     * @throws DtModelException where the icon text is no image
     */
    public ImageIcon getModelIcon() throws DtModelException
    {
        if (modelIconString == null || modelIconString.isEmpty())
        {
            return null;
        }
        try
        {
            Image image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(modelIconString)));
            if (image != null)
            {
                return new ImageIcon(image);
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            throw new DtModelException(e, new IString(CLASS, 1, "The icon of the model {0} is damaged", modelName));
        }
        throw new DtModelException(new IString(CLASS, 1, "The icon of the model {0} is damaged", modelName));
    }

    /**
     * @return the model's icon scaled to size by size pixels, or null where it has none
     */
    public ImageIcon getModelIcon(int size) throws DtModelException
    {
        ImageIcon icon = getModelIcon();
        return icon == null ? null : new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    /**
     * @return 1 where the root has an active approximation, 2 where it has approximations but none
     *         is active, else 0
     */
    public int getModelApproximationState()
    {
        return approximationState;
    }
}
