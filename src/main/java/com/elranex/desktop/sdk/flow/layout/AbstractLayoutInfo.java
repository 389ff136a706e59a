/*
 * Caches laid-out rectangles keyed by path string in insertion order and keeps a running bounding
 * box over every rectangle stored. setRectangle is the only writer. It widens the extents and
 * stores the rectangle, and the extents never shrink, even when a path is overwritten with a
 * smaller rectangle. The bounds and edge-midpoint getters return null until the first rectangle is
 * stored, and the public rectangle getters hand out copies.
 */
package com.elranex.desktop.sdk.flow.layout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractLayoutInfo implements LayoutInfo
{
    /** This is an in memory cache of layout information. */
    private final Map<String, LayoutRectangle> layoutInfo = new LinkedHashMap<String, LayoutRectangle>();
    
    /**
     * The sentinel values make the first Math.min or Math.max adopt that rectangle's edges, and
     * hasValidBounds tests for them.
     */
    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;

    @Override
    public List<LayoutRectangle> getAllLayouts()
    {
        List<LayoutRectangle> allLayouts = new ArrayList<LayoutRectangle>();
        for (LayoutRectangle rect : layoutInfo.values())
        {
            allLayouts.add(new LayoutRectangle(rect));
        }
        return allLayouts;
    }

    @Override
    public LayoutRectangle getLayout(String path)
    {
        LayoutRectangle layout = null;
        LayoutRectangle tmp = layoutInfo.get(path);
        // Copies, so caller edits cannot alter the cache; yields null when the path was never
        // stored.
        if (tmp != null) layout = new LayoutRectangle(tmp);
        return layout;
    }

    @Override
    public Rectangle getBounds()
    {
        if (!hasValidBounds()) return null;
        
        Point   location    = new Point(minX, minY);
        // Example: rectangles (10,20,30,40) and (50,0,10,10) give minX 10, minY 0, maxX 60 and
        // maxY 60, so the result is location (10,0) with size 50 by 60.
        Dimension   size    = new Dimension((maxX - minX), (maxY - minY));
        return new Rectangle(location, size);
    }

    @Override
    public Point getTop()
    {
        if (!hasValidBounds()) return null;
        
        return new Point(centerX(), minY);
    }

    @Override
    public Point getBottom()
    {
        if (!hasValidBounds()) return null;
        
        return new Point(centerX(), maxY);
    }

    @Override
    public Point getLeft()
    {
        if (!hasValidBounds()) return null;
        
        return new Point(minX, centerY());
    }

    @Override
    public Point getRight()
    {
        if (!hasValidBounds()) return null;
        
        return new Point(maxX, centerY());
    }

    protected int centerX()
    {
        // Adding half the span to the minimum avoids overflowing the sum of two large coordinates;
        // integer division truncates, so minX 10 and maxX 15 give 12.
        return minX + (maxX - minX) / 2;
    }
    
    protected int centerY()
    {
        return minY + (maxY - minY) / 2;
    }

    protected Set<String> getLaidOutPaths()
    {
        // This is a view backed by the cache, in insertion order.
        return layoutInfo.keySet();
    }
    
    protected LayoutRectangle getRectangle(String path)
    {
        // Unlike getLayout, this returns the stored instance itself, so edits to it change the
        // cache but not the extents.
        return layoutInfo.get(path);
    }

    protected void setRectangle(String path, LayoutRectangle rectangle)
    {
        // Rectangle reports its int fields as doubles, so these casts recover the exact values.
        int x       = (int)rectangle.getX();
        int y       = (int)rectangle.getY();
        int width   = (int)rectangle.getWidth();
        int height  = (int)rectangle.getHeight();
        
        minX = Math.min(x, minX);
        minY = Math.min(y, minY);
        // The right and bottom extents are the far edges, x plus width and y plus height.
        maxX = Math.max((x + width), maxX);
        maxY = Math.max((y + height), maxY);
        
        // Replacing an existing path keeps that path's original position in the insertion order.
        layoutInfo.put(path, rectangle);
    }

    private boolean hasValidBounds()
    {
        boolean hasBounds = (minX != Integer.MAX_VALUE) &&
                            (minY != Integer.MAX_VALUE) &&
                            (maxX != Integer.MIN_VALUE) &&
                            (maxY != Integer.MIN_VALUE);
        
        return hasBounds;
    }

    /**
     * Read once at class load; printLocations prints only when the property equals "development".
     */
    private static boolean doDebug = ("development".equals(System.getProperty("fiper.system.user")));
    
    public static void printLocations(String msg, AbstractLayoutInfo info)
    {
        if (doDebug)
        {
            System.out.println(msg);
            for (Map.Entry<String, LayoutRectangle> entry : info.layoutInfo.entrySet())
            {
                System.out.println("\t" + entry.getKey().toString());
                System.out.println("\t(" + entry.getValue().getCenterX() + ", " + entry.getValue().getCenterY() + ")");
            }
        }
    }
}
