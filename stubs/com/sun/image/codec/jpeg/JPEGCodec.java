/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec, removed from the JDK: creates the encoder that
 * flow/gui/FlowPanel.saveAsImage uses. The encoding is handed on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public final class JPEGCodec
{
    private JPEGCodec()
    {
    }

    /**
     * @param out the stream the JPEG data is written to
     * @return an encoder writing to the stream
     */
    public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
    {
        return new JPEGImageEncoder(out);
    }
}
