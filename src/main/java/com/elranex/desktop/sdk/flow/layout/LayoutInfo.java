/*
 * Read-only view of a finished layout: the rectangle for each path, plus the overall bounds and
 * their edge midpoints, with fixed spacings of 90 and 100.
 */
package com.elranex.desktop.sdk.flow.layout;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public interface LayoutInfo
{
    public static final int 	HORIZONTAL_SEPERATION = 90;
    public static final int 	VERTICAL_SEPERATION = 100;
    
    public List<LayoutRectangle> getAllLayouts();
    public LayoutRectangle getLayout(String path);
    
    public Rectangle getBounds();
    public Point getTop();
    public Point getBottom();
    public Point getLeft();
    public Point getRight();
}
