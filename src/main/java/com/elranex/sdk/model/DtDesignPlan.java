package com.elranex.sdk.model;

/**
 * A design plan: a component that runs an analysis under a plan of designs. Models built here
 * hold no design plans, so the static queries answer "none".
 */
public abstract class DtDesignPlan
{
    /**
     * @return the design plan the component is, or null
     */
    public static DtDesignPlan getDesignPlan(DtComponent component)
    {
        // Always null, like every static query here; callers must handle null and false.
        return null;
    }

    /**
     * @return the design plan the component stands in for, or null
     */
    public static DtDesignPlan getSurrogateOf(DtComponent component)
    {
        return null;
    }

    /**
     * @return the task plan holding the component, or null
     */
    public static DtDesignPlan getParentTaskPlan(DtComponent component)
    {
        return null;
    }

    public static boolean isDesignPlan(DtComponent component)
    {
        return false;
    }

    public static boolean isDesignPlanAnalysis(DtComponent component)
    {
        return false;
    }

    public static boolean isTaskPlan(DtComponent component)
    {
        return false;
    }

    public static boolean isAnalysisReference(DtComponent component)
    {
        return false;
    }

    public abstract boolean isSingleRun();

    public abstract DtComponent getAnalysis();

    /**
     * planPath leads to the plan; the analysis path is given relative to it.
     */
    public abstract DtComponentPath getAnalysisPath(DtComponentPath planPath);

    public abstract DtComponent getActiveDesignPlan();

    public abstract DtComponent getRootTask();
}
