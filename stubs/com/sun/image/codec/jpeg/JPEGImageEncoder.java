/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder, removed from the JDK: writes an image as
 * JPEG for flow/gui/FlowPanel.saveAsImage, through the javax.imageio "jpeg" writer with an explicit
 * compression quality.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder
{
    private final OutputStream out;

    private JPEGEncodeParam param = new JPEGEncodeParam();

    JPEGImageEncoder(OutputStream out)
    {
        this.out = out;
    }

    /**
     * @return new encoding parameters with the default quality
     */
    public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image)
    {
        return new JPEGEncodeParam();
    }

    public void setJPEGEncodeParam(JPEGEncodeParam param)
    {
        this.param = param;
    }

    /**
     * Writes the image to the stream; the stream stays open.
     */
    public void encode(BufferedImage image) throws IOException
    {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam writeParam = writer.getDefaultWriteParam();
        writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        writeParam.setCompressionQuality(param.getQuality());
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
        {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), writeParam);
        }
        finally
        {
            writer.dispose();
        }
    }
}
