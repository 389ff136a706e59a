package com.elranex.common.gui.helpers;

/**
 * Finds the point of a cubic Bézier curve nearest to a given point.
 */
public final class BezierNearestPoint
{
    /** Samples of the first, coarse search along the curve. */
    private static final int SAMPLES = 64;

    /** Steps of the ternary search that refines the best sample. */
    private static final int REFINE_STEPS = 40;

    private BezierNearestPoint()
    {
    }

    /**
     * @param p0 the curve's start
     * @param p1 the first control point
     * @param p2 the second control point
     * @param p3 the curve's end
     * @param pt the point
     * @return the point of the curve nearest to pt
     */
    public static EPoint getClosestPoint(EPoint p0, EPoint p1, EPoint p2, EPoint p3, EPoint pt)
    {
        // Sample the curve, then narrow the interval around the best sample, where the distance
        // has a single minimum.
        double bestT = 0;
        // Squared distances order the same as distances, so no square roots are needed.
        double best = Double.MAX_VALUE;
        // This takes 65 samples including both ends, with t = 0, 1/64, ..., 1.
        for (int i = 0; i <= SAMPLES; i++)
        {
            double t = (double) i / SAMPLES;
            double d = pointAt(p0, p1, p2, p3, t).distanceSq(pt);
            // The strict comparison keeps the first of equally near samples.
            if (d < best)
            {
                best = d;
                bestT = t;
            }
        }
        // The search is one sample step either side of the best sample, clamped to 0..1. If the
        // curve comes near the point twice within that step, either minimum may be found.
        double lo = Math.max(0, bestT - 1.0 / SAMPLES);
        double hi = Math.min(1, bestT + 1.0 / SAMPLES);
        // Each step keeps two thirds of the interval. 40 steps shrink 2/64 to about 3e-9 in t.
        for (int i = 0; i < REFINE_STEPS; i++)
        {
            double m1 = lo + (hi - lo) / 3;
            double m2 = hi - (hi - lo) / 3;
            if (pointAt(p0, p1, p2, p3, m1).distanceSq(pt) < pointAt(p0, p1, p2, p3, m2).distanceSq(pt))
            {
                hi = m2;
            }
            else
            {
                lo = m1;
            }
        }
        return pointAt(p0, p1, p2, p3, (lo + hi) / 2);
    }

    /**
     * @return the curve's point at parameter t, 0 to 1
     */
    private static EPoint pointAt(EPoint p0, EPoint p1, EPoint p2, EPoint p3, double t)
    {
        double u = 1 - t;
        double a = u * u * u;
        double b = 3 * u * u * t;
        double c = 3 * u * t * t;
        double d = t * t * t;
        // The four weights always sum to 1, so the point is a weighted mean of the control points.
        return new EPoint(a * p0.x + b * p1.x + c * p2.x + d * p3.x, a * p0.y + b * p1.y + c * p2.y + d * p3.y);
    }
}
