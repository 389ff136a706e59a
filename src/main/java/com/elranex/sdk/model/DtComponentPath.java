package com.elranex.sdk.model;

import java.util.Arrays;

/**
 * The components from a model root down to one component. Two paths through the same
 * components are equal.
 */
public class DtComponentPath
{
    private final DtComponent[] path;

    public DtComponentPath(DtComponent component)
    {
        this(new DtComponent[] { component });
    }

    public DtComponentPath(DtComponent[] path)
    {
        // Copied, so later changes to the caller's array do not move the path.
        this.path = path.clone();
    }

    /**
     * @param parentPath the components down to the parent
     * @param component  the last component
     */
    public DtComponentPath(DtComponent[] parentPath, DtComponent component)
    {
        // The last slot of the copy is left for the component.
        path = Arrays.copyOf(parentPath, parentPath.length + 1);
        path[parentPath.length] = component;
    }

    public DtComponent[] getPath()
    {
        // A copy, so callers cannot change the path.
        return path.clone();
    }

    public DtComponent getLastPathComponent()
    {
        // A path built from an empty array has no last component and throws here.
        return path[path.length - 1];
    }

    public DtComponent getPathComponent(int index)
    {
        return path[index];
    }

    public int getPathCount()
    {
        return path.length;
    }

    /**
     * @return the path of the parent, or null at the root
     */
    public DtComponentPath getParentPath()
    {
        // A path of one component is the root's, which has no parent.
        return path.length > 1 ? new DtComponentPath(Arrays.copyOf(path, path.length - 1)) : null;
    }

    public DtComponentPath getChildPath(DtComponent child)
    {
        return new DtComponentPath(path, child);
    }

    /**
     * @return the names joined with ".", e.g. "Root.Task1"
     */
    public String getPathAsString()
    {
        return DtElementPath.toString(path);
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares component by component, in order, with each component's equals.
        return o instanceof DtComponentPath && Arrays.equals(((DtComponentPath) o).path, path);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(path);
    }

    @Override
    public String toString()
    {
        return getPathAsString();
    }
}
