package com.elranex.sdk.vars;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * Helpers for variables: descriptions of codes, paths, filters and flattening.
 */
public final class VariableUtil
{
    private static final Class<?> CLASS = VariableUtil.class;

    /** The limit of a variable that has none. It cannot be changed. */
    public static final Limit LIMITLESS;

    /**
     * Built once when the class loads. A failed lookup becomes ExceptionInInitializerError, and
     * the class cannot be used after that.
     */
    static
    {
        try
        {
            LIMITLESS = new Limit(MetaModelManager.instance().lookupMetaModel("com.elranex.limit.Limitless"));
        }
        catch (MetaModelException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    private VariableUtil()
    {
    }

    /**
     * @param mode 1 input, 2 output, 3 in/out, 4 local
     * @return the mode's display text
     */
    public static String getModeDesc(int mode)
    {
        // Unknown codes give an empty string rather than an error.
        switch (mode)
        {
            case 1:
                return ResMgr.getMessage(CLASS, 1, "Input");
            case 2:
                return ResMgr.getMessage(CLASS, 2, "Output");
            case 3:
                return ResMgr.getMessage(CLASS, 3, "In/Out");
            case 4:
                return ResMgr.getMessage(CLASS, 4, "Local");
            default:
                return "";
        }
    }

    /**
     * @param structure 1 scalar, 2 array, 3 aggregate
     * @return the structure's display text
     */
    public static String getStructDesc(int structure)
    {
        switch (structure)
        {
            case 1:
                return ResMgr.getMessage(CLASS, 5, "Scalar");
            case 2:
                return ResMgr.getMessage(CLASS, 6, "Array");
            case 3:
                return ResMgr.getMessage(CLASS, 7, "Aggregate");
            default:
                return "";
        }
    }

    /**
     * @return the names from the root variable down to this one, joined with ".", e.g. "A.B.x"
     */
    public static String getVariablePathAsString(Variable variable) throws VariableException
    {
        Variable parent = variable.getParentVariable();
        // Recurses to the root first, so names run outermost to innermost: "A.B.x".
        return parent == null ? variable.getName() : getVariablePathAsString(parent) + "." + variable.getName();
    }

    /**
     * @return the indexes joined with ",", a wildcard (-1) written as "*"
     */
    public static String indexesToString(int[] indexes)
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < indexes.length; i++)
        {
            // A negative index is written as "*", e.g. {1, -1} gives "1,*". An empty array gives
            // "".
            text.append(i > 0 ? "," : "").append(indexes[i] < 0 ? "*" : Integer.toString(indexes[i]));
        }
        return text.toString();
    }

    /**
     * Splits a path such as "A.B.x[1,2]" at the dots outside brackets.
     *
     * @return the parts, or null if the path is empty or has an empty part
     */
    public static String[] splitVariablePath(String path)
    {
        List<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        // The loop runs one past the end and treats that position as a '.', so the last part is
        // added by the same code. "A.B" gives ["A", "B"], while "", ".A", "A." and "A..B" give
        // null.
        for (int i = 0; i <= path.length(); i++)
        {
            char c = i < path.length() ? path.charAt(i) : '.';
            // Dots split only at depth 0. An unmatched ']' drops the depth below 0, and later dots
            // then stay inside the part.
            depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            if (c == '.' && depth == 0)
            {
                if (i == start)
                {
                    return null;
                }
                parts.add(path.substring(start, i));
                start = i + 1;
            }
        }
        return parts.toArray(new String[0]);
    }

    /**
     * Strips the indexes, e.g. "[1,2]", from the parts of a split path.
     */
    public static void extractArrayIndexes(String[] parts)
    {
        for (int i = 0; i < parts.length; i++)
        {
            // Everything from the first '[' onward is dropped: "x[1]" becomes "x".
            int bracket = parts[i].indexOf('[');
            if (bracket >= 0)
            {
                parts[i] = parts[i].substring(0, bracket);
            }
        }
    }

    /**
     * @param parts the root's name followed by member names
     * @return the member of the variable at the path, or null if there is none
     */
    public static Variable resolveMemberPath(Variable root, String[] parts)
    {
        Variable found = root;
        try
        {
            // parts[0] names the root itself and is not checked here. Reaching a variable that is
            // not an aggregate before the end gives null.
            for (int i = 1; i < parts.length && found != null; i++)
            {
                found = found instanceof AggregateVariable ? ((AggregateVariable) found).getMember(parts[i]) : null;
            }
        }
        catch (VariableException e)
        {
            return null;
        }
        return found;
    }

    /**
     * @param path a name, or a member path such as "A.B.x"
     * @return the variable of the list, or the member of one, at the path; null if none
     */
    public static Variable findVariable(Collection<? extends Variable> variables, String path)
    {
        String[] parts = splitVariablePath(path);
        if (parts == null)
        {
            return null;
        }
        for (Variable variable : variables)
        {
            // Null entries are skipped and the first name match wins. parts[0] is compared as is,
            // so "A[1]" does not match a variable named "A".
            if (variable != null && variable.getName().equals(parts[0]))
            {
                return resolveMemberPath(variable, parts);
            }
        }
        return null;
    }

    /**
     * @return the outermost variable that holds the variable
     */
    @SuppressWarnings("unchecked")
    public static <T extends Variable> T getRootVariable(T variable)
    {
        Variable root = variable;
        try
        {
            // If a parent lookup fails, the walk stops and the last variable reached is returned.
            while (root.getParentVariable() != null)
            {
                root = root.getParentVariable();
            }
        }
        catch (VariableException e)
        {
            // the last variable reached is the root
        }
        return (T) root;
    }

    /**
     * @return the variables the filter accepts
     */
    public static <T extends Variable> List<T> filter(Collection<T> variables, VariableFilter filter)
        throws VariableException
    {
        List<T> result = new ArrayList<T>();
        for (T variable : variables)
        {
            if (filter.accept(variable))
            {
                result.add(variable);
            }
        }
        return result;
    }

    /**
     * @return the variables with one of the modes
     */
    public static <T extends Variable> List<T> filterMode(Collection<T> variables, final int[] modes)
        throws VariableException
    {
        // A variable is kept if its mode equals any of the given modes. An empty array keeps none.
        return filter(variables, v ->
        {
            for (int mode : modes)
            {
                if (v.getMode() == mode)
                {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * @return the variables with the role
     */
    public static <T extends Variable> List<T> filterRole(Collection<T> variables, int role) throws VariableException
    {
        return filter(variables, v -> v.getRole() == role);
    }

    /**
     * @return the references whose variable has the data type
     */
    public static List<VariableReference> filterType(Collection<VariableReference> references, String type)
        throws VariableException
    {
        List<VariableReference> result = new ArrayList<VariableReference>();
        for (VariableReference reference : references)
        {
            // The type must not be null. A variable with no type never matches.
            if (type.equals(reference.getVariable().getType()))
            {
                result.add(reference);
            }
        }
        return result;
    }

    /**
     * @return whether the aggregate holds a member of the data type, at any depth
     */
    public static boolean containsDataType(AggregateVariable aggregate, String type) throws VariableException
    {
        for (Variable member : aggregate.getMemberList())
        {
            // Aggregate members are searched rather than matched on their own type.
            if (member instanceof AggregateVariable ? containsDataType((AggregateVariable) member, type)
                : type.equals(member.getType()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists references to a variable and, for an aggregate, to its members at every depth.
     *
     * @param withElements whether an array is followed by references to each of its elements
     */
    public static List<VariableReference> flattenVariableToVariableReferenceList(Variable variable,
        boolean withElements) throws VariableException
    {
        List<VariableReference> result = new ArrayList<VariableReference>();
        // The variable itself comes first, ahead of its members or elements, so the list is in
        // pre-order.
        result.add(new VariableReference(variable));
        if (variable instanceof AggregateVariable)
        {
            result.addAll(flattenVariableCollectionToVariableReferenceList(
                ((AggregateVariable) variable).getMemberList(), withElements));
        }
        else if (withElements && variable instanceof ArrayVariable)
        {
            ArrayVariable array = (ArrayVariable) variable;
            for (int i = 0; i < array.getSize(); i++)
            {
                // mapToIndexes turns the flat position i into the element's indexes.
                result.add(new VariableReference(array, array.mapToIndexes(i)));
            }
        }
        return result;
    }

    /**
     * @return {@link #flattenVariableToVariableReferenceList} of each variable, in order
     */
    public static List<VariableReference> flattenVariableCollectionToVariableReferenceList(
        Collection<? extends Variable> variables, boolean withElements) throws VariableException
    {
        List<VariableReference> result = new ArrayList<VariableReference>();
        for (Variable variable : variables)
        {
            result.addAll(flattenVariableToVariableReferenceList(variable, withElements));
        }
        return result;
    }

    /**
     * @param filter        chooses the variables, or null for all
     * @param withMembers   whether the members of aggregates are listed too, at every depth
     * @param withPaths     whether members are listed by path ("A.x") rather than by name
     * @return the names of the variables
     */
    public static List<String> getVariableNameList(Collection<? extends Variable> variables, VariableFilter filter,
        boolean withMembers, boolean withPaths) throws DtModelException, VariableException
    {
        List<String> names = new ArrayList<String>();
        for (Variable variable : variables)
        {
            // The filter is applied at each level, and members are still listed when their
            // aggregate is rejected.
            if (filter == null || filter.accept(variable))
            {
                names.add(withPaths ? getVariablePathAsString(variable) : variable.getName());
            }
            if (withMembers && variable instanceof AggregateVariable)
            {
                // Members are always included at deeper levels, since withMembers is true there.
                names.addAll(getVariableNameList(((AggregateVariable) variable).getMemberList(), filter, true, withPaths));
            }
        }
        return names;
    }

    /**
     * The instances of a parameter are the variables of the same name that data flows map to or
     * from it, directly or through other instances.
     *
     * @return the other instances of the variable
     */
    public static Collection<DtVariable> getDeletableMappedVariables(DtVariable variable) throws DtModelException
    {
        // The LinkedHashSet keeps discovery order. add() returns false for a variable already
        // seen, which ends cycles in the flows.
        Set<DtVariable> found = new LinkedHashSet<DtVariable>();
        found.add(variable);
        List<DtVariable> todo = new ArrayList<DtVariable>(found);
        while (!todo.isEmpty())
        {
            // Taking from the front makes the walk breadth-first.
            DtVariable current = todo.remove(0);
            DtComponent component = current.getParentComponent();
            // A variable may be mapped by flows of its own component or of the component above it.
            List<DtDataFlow> flows = new ArrayList<DtDataFlow>();
            if (component != null)
            {
                flows.addAll(component.getDataFlowList());
                if (component.getParentComponent() != null)
                {
                    flows.addAll(component.getParentComponent().getDataFlowList());
                }
            }
            for (DtDataFlow flow : flows)
            {
                // A flow links the two variables either way, whichever end is current.
                DtVariable other = flow.getFrom() == current ? flow.getTo() : flow.getTo() == current ? flow.getFrom() : null;
                // Only variables with exactly the starting variable's name count as instances.
                if (other != null && other.getName().equals(variable.getName()) && found.add(other))
                {
                    todo.add(other);
                }
            }
        }
        // The start is removed, so the result is empty when no other instance exists.
        found.remove(variable);
        return found;
    }
}
