/*
 * A Rectangle tagged with the path it lays out and a beginEndY value taken as given from pairY.
 * The copy constructor carries both fields along.
 */
package com.elranex.desktop.sdk.flow.layout;

import java.awt.Point;
import java.awt.Rectangle;

public class LayoutRectangle extends Rectangle
{
    public final String path;
    public final int beginEndY;
    
    public LayoutRectangle(String path, int x, int y, int width, int height, int pairY)
    {
        super(x, y, width, height);
        
        this.path       = path;
        this.beginEndY  = pairY;
    }
    
    public LayoutRectangle(LayoutRectangle rectangle)
    {
        super(rectangle);
        
        this.path       = rectangle.path;
        this.beginEndY  = rectangle.beginEndY;
    }

    /**
     * Uses strict comparisons, so a point on any border counts as outside, unlike
     * Rectangle.contains, which includes the left and top edges. For x 0 and width 10, the points
     * x 0 and x 10 fail, while x 5 passes.
     */
    @Override
    public boolean  contains(Point location)
    {
        boolean horizontalOK = false;
        boolean verticalOK = false;

        if ((location.x > x) && (location.x < (x + width)))
        {
            horizontalOK = true;
        }

        if ((location.y > y) && (location.y < (y + height)))
        {
            verticalOK = true;
        }
        
        return (horizontalOK && verticalOK);
    }

    @Override
    public String toString()
    {
        return "Layout (" + x + ", " + y + ") width = " + width + " height = " + height;
    }
}
