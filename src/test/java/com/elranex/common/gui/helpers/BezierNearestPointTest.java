package com.elranex.common.gui.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The nearest point of a mapping curve, which decides the mapping a click in the parameter mapping
 * view hits.
 */
public class BezierNearestPointTest
{
    @Test
    public void projectsOntoAStraightCurve()
    {
        // Control points on the line y = 0 make the curve the segment from (0,0) to (30,0).
        EPoint p = BezierNearestPoint.getClosestPoint(new EPoint(0, 0), new EPoint(10, 0), new EPoint(20, 0),
            new EPoint(30, 0), new EPoint(12, 5));
        // The control points are evenly spaced on a line, so the curve is x = 30t. (12, 5)
        // projects to t = 0.4, which is (12, 0).
        assertEquals(12, p.x, 1e-6);
        assertEquals(0, p.y, 1e-6);
    }

    @Test
    public void clampsToTheEndPoints()
    {
        // The projection of (50, -7) lies past t = 1, so the end point is returned.
        EPoint p = BezierNearestPoint.getClosestPoint(new EPoint(0, 0), new EPoint(10, 0), new EPoint(20, 0),
            new EPoint(30, 0), new EPoint(50, -7));
        assertEquals(30, p.x, 1e-6);
        assertEquals(0, p.y, 1e-6);
    }

    @Test
    public void findsTheApexOfASymmetricArc()
    {
        // The arc's apex (15, 7.5) at t = 0.5 is nearest to a point straight above it.
        EPoint p = BezierNearestPoint.getClosestPoint(new EPoint(0, 0), new EPoint(0, 10), new EPoint(30, 10),
            new EPoint(30, 0), new EPoint(15, 20));
        // B(0.5) = (P0 + 3P1 + 3P2 + P3) / 8. That gives x = (0 + 0 + 90 + 30) / 8 = 15 and y = (0
        // + 30 + 30 + 0) / 8 = 7.5.
        assertEquals(15, p.x, 1e-6);
        assertEquals(7.5, p.y, 1e-6);
    }
}
