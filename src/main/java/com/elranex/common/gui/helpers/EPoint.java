package com.elranex.common.gui.helpers;

import java.awt.geom.Point2D;

/**
 * A point with double coordinates.
 */
public class EPoint extends Point2D.Double
{
    private static final long serialVersionUID = 1L;

    public EPoint(double x, double y)
    {
        super(x, y);
    }

    /**
     * @return the distance to the other point
     */
    public double getDistance(EPoint other)
    {
        // The straight-line distance, e.g. from (0, 0) to (3, 4) it is 5.
        return distance(other);
    }
}
