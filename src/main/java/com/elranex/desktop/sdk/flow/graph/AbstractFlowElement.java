/*
 * Base class for graph cells that stand for a model element path; the path is also the cell's
 * value. The class builds a string form of the path, adding any extra parts joined by dots. equals
 * and hashCode use only that string, so any two AbstractFlowElement instances with the same string
 * are equal, whatever their subclass or geometry. The centre comes from the cell geometry unless a
 * subclass overrides it.
 */
package com.elranex.desktop.sdk.flow.graph;

import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.mxgraph.model.mxCell;

public abstract class AbstractFlowElement extends mxCell implements FlowElement
{
    private static final transient Class<?> CLASS = AbstractFlowElement.class;
    protected static final transient String BLANK = "";

    protected final transient DtElementPath path;
    protected final String pathAsString;

    /**
     * Provide the flow element path
     *
     * @param elementPath The path that this flow element represents
     * @param additionalPaths any additional paths to add to the base flow element path.
     * @throws DtModelException if there was a problem establishing this
     *             element's details.
     */
    public AbstractFlowElement(DtElementPath elementPath, String... additionalPaths) throws DtModelException
    {
        // The check runs after the parent call, so a null path ends in IllegalArgumentException
        // once the parent has accepted it.
        super(elementPath);
        if (elementPath == null)
        {
            throw new IllegalArgumentException(ResMgr.getMessage(CLASS, 37084, "Given path is null"));
        }

        this.path = elementPath;
        // For a path string p with parts "reference" and "1:2", the result is "p.reference.1:2";
        // an empty or null array leaves p unchanged.
        if (additionalPaths != null && additionalPaths.length > 0)
        {
            StringBuilder builder = new StringBuilder();
            builder.append(elementPath.getPathAsString());
            for (String element : additionalPaths)
            {
                builder.append(".");
                builder.append(element);
            }
            pathAsString = builder.toString();
        }
        else
        {
            pathAsString = elementPath.getPathAsString();
        }
    }

    @Override
    public DtElementPath getPath()
    {
        return path;
    }

    public String getPathString()
    {
        return pathAsString;
    }

    @Override
    public double getCenterX()
    {
        // This is the centre of the cell's own geometry; edges instead use the midpoint of their
        // two nodes.
        return getGeometry().getCenterX();
    }

    @Override
    public double getCenterY()
    {
        return getGeometry().getCenterY();
    }

    @Override
    public String toString()
    {
        return getPathString() + " (" + getCenterX() + ", " + getCenterY() + ")";
    }

    @Override
    public int hashCode()
    {
        // This uses the same string as equals, so the two stay consistent in hashed collections.
        return pathAsString.hashCode();
    }

    @Override
    public boolean equals(Object object)
    {
        boolean equals = false;
        if (object instanceof AbstractFlowElement)
        {
            AbstractFlowElement other = (AbstractFlowElement) object;
            equals = pathAsString.equals(other.pathAsString);
        }
        return equals;
    }

}
