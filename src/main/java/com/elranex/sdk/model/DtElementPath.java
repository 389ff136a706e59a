package com.elranex.sdk.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

/**
 * The path to a model element: the components from the root down to the component that holds
 * the element, and the element. For a component, the element is the last component of the path.
 * Paths are equal when their components are the same and their elements are at the same place
 * ({@link #getPathAsString()}).
 */
public class DtElementPath
{
    /**
     * For a component element the last entry is the element itself; otherwise it is the component
     * holding the element.
     */
    private final DtComponent[] components;
    private final DtModelElement element;

    public DtElementPath(DtComponentPath path)
    {
        this(path.getPath());
    }

    /**
     * @param path the components down to the element, a component
     */
    public DtElementPath(DtComponent[] path)
    {
        components = path.clone();
        // The array must hold at least one component, as the last one becomes the element.
        element = path[path.length - 1];
    }

    /**
     * @param path    the components down to the component that holds the element
     * @param element the element; a component is appended to the path
     */
    public DtElementPath(DtComponent[] path, DtModelElement element)
    {
        if (element instanceof DtComponent)
        {
            // A component is appended, so a component's path always ends in itself.
            components = Arrays.copyOf(path, path.length + 1);
            components[path.length] = (DtComponent) element;
        }
        else
        {
            // Copied, so later changes to the caller's array do not move the path.
            components = path.clone();
        }
        this.element = element;
    }

    /**
     * @return an element path for each component path
     */
    public static List<DtElementPath> fromComponentPath(Collection<DtComponentPath> paths)
    {
        List<DtElementPath> list = new ArrayList<DtElementPath>();
        for (DtComponentPath path : paths)
        {
            list.add(new DtElementPath(path));
        }
        return list;
    }

    /**
     * @return the components down to the component that holds the element
     */
    public DtComponent[] getPath()
    {
        return components.clone();
    }

    public DtComponentPath getComponentPath()
    {
        return new DtComponentPath(components);
    }

    /**
     * @return the path of the component that holds the element
     */
    public DtElementPath getLastComponentPath()
    {
        return new DtElementPath(components);
    }

    public DtComponent getLastPathComponent()
    {
        return components[components.length - 1];
    }

    public DtModelElement getLastPathElement()
    {
        return element;
    }

    /**
     * @return the path of the component holding the element, or of the parent of a component;
     *         null at the root
     */
    public DtElementPath getParentPath()
    {
        // An element that is no component has its holding component as parent.
        if (!(element instanceof DtComponent))
        {
            return getLastComponentPath();
        }
        // A path of one component is the root's, which has no parent.
        return components.length > 1 ? new DtElementPath(Arrays.copyOf(components, components.length - 1)) : null;
    }

    /**
     * @return the component names joined with ".", then for an element that is no component
     *         "/" and its kind and place, e.g. "Root.Task/controlflow:A->B"
     */
    public String getPathAsString()
    {
        return toString(components) + elementKey();
    }

    private String elementKey()
    {
        // Name lookups can fail; then the key falls back to the element's own text.
        try
        {
            if (element instanceof DtComponent)
            {
                return "";
            }
            if (element instanceof DtControlFlow)
            {
                DtControlFlow flow = (DtControlFlow) element;
                // A null end gives an empty name, e.g. "/controlflow:->B" for a flow from the
                // parent's start.
                return "/controlflow:" + name(flow.getFrom()) + "->" + name(flow.getTo());
            }
            if (element instanceof DtDataFlow)
            {
                DtDataFlow flow = (DtDataFlow) element;
                return "/dataflow:" + name(flow.getFromReference()) + "->" + name(flow.getToReference());
            }
            if (element instanceof DtVariable)
            {
                return "/variable:" + VariableUtil.getVariablePathAsString((DtVariable) element);
            }
            if (element instanceof DtApproximation)
            {
                return "/approximation:" + ((DtApproximation) element).getName();
            }
        }
        catch (DtModelException | VariableException e)
        {
            // fall through to the element's identity
        }
        // Also used for element kinds not listed above; the key then rests on the element's
        // toString().
        return "/" + element;
    }

    private static String name(DtComponent component) throws DtModelException
    {
        // A null end of a control flow is the parent's start or end and has no name.
        return component == null ? "" : component.getName();
    }

    private static String name(VariableReference reference) throws DtModelException, VariableException
    {
        // The variable is named under its own component, e.g. "Task1." followed by its full path
        // name.
        DtVariable variable = (DtVariable) reference.getVariable();
        return toString(new DtComponent[] { variable.getParentComponent() }) + "." + reference.getFullPathName();
    }

    static String toString(DtComponent[] path)
    {
        StringBuilder text = new StringBuilder();
        for (DtComponent component : path)
        {
            // Dots go only between names, e.g. "Root.Task1", never at the start.
            if (text.length() > 0)
            {
                text.append('.');
            }
            try
            {
                text.append(component == null ? "" : component.getName());
            }
            catch (DtModelException e)
            {
                // Where a name cannot be read, the component's toString() stands in so the text is
                // still built.
                text.append(component);
            }
        }
        return text.toString();
    }

    @Override
    public boolean equals(Object o)
    {
        // The same element object is equal without building keys; otherwise equal keys make
        // different objects equal, e.g. two flows between the same children.
        return o instanceof DtElementPath && Arrays.equals(((DtElementPath) o).components, components)
            && (((DtElementPath) o).element == element || ((DtElementPath) o).elementKey().equals(elementKey()));
    }

    @Override
    public int hashCode()
    {
        // Keys are built from current names on each call, so renaming an element that is no
        // component changes the hash; such paths must not sit in hash sets across a rename.
        return Arrays.hashCode(components) * 31 + elementKey().hashCode();
    }

    @Override
    public String toString()
    {
        return getPathAsString();
    }
}
