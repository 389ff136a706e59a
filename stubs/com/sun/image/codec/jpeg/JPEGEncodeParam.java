/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam, removed from the JDK: the quality of a
 * JPEG encoding, as flow/gui/FlowPanel.saveAsImage sets it.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam
{
    private float quality = 0.75f;

    JPEGEncodeParam()
    {
    }

    /**
     * @param quality        0 (smallest file) to 1 (best image)
     * @param forceBaseline  ignored: the image I/O writer writes baseline JPEG
     */
    public void setQuality(float quality, boolean forceBaseline)
    {
        this.quality = Math.max(0f, Math.min(1f, quality));
    }

    float getQuality()
    {
        return quality;
    }
}
