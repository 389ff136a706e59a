/*
 * Adapts the string-keyed rectangle store of AbstractLayoutInfo to component paths by converting
 * each DtComponentPath to its string form before delegating. Storing a rectangle through this
 * class also records its path, so getLaidOutComponents can report the laid-out components. The
 * model manager, font metrics and runtime flag are fixed at construction for subclasses to use.
 */
package com.elranex.desktop.sdk.flow.layout;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.exceptions.DtModelException;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractComponentLayoutInfo extends AbstractLayoutInfo implements ComponentLayoutInfo
{
    protected final DtModelManager  modelMgr;
    protected final FontMetrics     fontMetrics;
    protected final boolean         isRuntime;
    
    /**
     * The LinkedHashSet keeps paths in first-insertion order and ignores a repeated path, while
     * the superclass map simply replaces the rectangle for it.
     */
    private Set<DtComponentPath>    laidOutComponents = new LinkedHashSet<DtComponentPath>();

    protected AbstractComponentLayoutInfo(DtComponent graphRoot, FontMetrics fontMetrics, boolean isRuntime) throws DtModelException
    {
        // Takes the model manager from the graph root, so graphRoot must be non-null.
        this(graphRoot.getModelManager(), fontMetrics, isRuntime);
    }
    
    protected AbstractComponentLayoutInfo(DtModelManager modelMgr, FontMetrics fontMetrics, boolean isRuntime)
    {
        this.modelMgr = modelMgr;
        this.fontMetrics = fontMetrics;
        this.isRuntime = isRuntime;
    }

    @Override
    public LayoutRectangle getLayout(DtComponentPath path) throws DtModelException
    {
        return super.getLayout(path.getPathAsString());
    }

    @Override
    public Collection<DtComponentPath> getLaidOutComponents() throws DtModelException
    {
        // Returns a copy, so callers can neither change the recorded set nor see later additions.
        return new ArrayList<DtComponentPath>(laidOutComponents);
    }

    protected LayoutRectangle getRectangle(DtComponentPath path) throws DtModelException
    {
        return super.getRectangle(path.getPathAsString());
    }

    protected void setRectangle(DtComponentPath path, LayoutRectangle rectangle) throws DtModelException
    {
        super.setRectangle(path.getPathAsString(), rectangle);
        // Only paths stored through this method are recorded, not rectangles set through the
        // superclass string overload.
        laidOutComponents.add(path);
    }
}
