package com.elranex.system.sdk.runtime;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

/**
 * A parameter history mapping of a process component: the values a parameter of its subflow
 * takes run after run are kept in an array parameter of the component. The component stores its
 * mappings in its ArrayMappings property, an n x 3 array with one row per mapping: the array's
 * path, the subflow parameter's path and the mapping type.
 * <p>
 * Mappings sort by the array's path, then by the subflow parameter's path.
 */
public class SubflowParmHistoryMapping implements Comparable<SubflowParmHistoryMapping>
{
    private static final Class<?> CLASS = SubflowParmHistoryMapping.class;

    private final ArrayVariable array;
    private final String arrayPath;
    private final String subflowParmPath;
    private final int type;

    /**
     * @param array       the array that keeps the values
     * @param subflowParm the subflow parameter whose values are kept
     * @param type        the mapping type
     */
    public SubflowParmHistoryMapping(ArrayVariable array, VariableReference subflowParm, int type)
        throws VariableException, DtModelException
    {
        this.array = array;
        // Both paths are stored as strings now. compareTo and store use these strings, not the
        // variables.
        this.arrayPath = VariableUtil.getVariablePathAsString(array);
        this.subflowParmPath = subflowParm.getFullPathName();
        this.type = type;
    }

    /**
     * Reads the mapping stored in a row of the property.
     *
     * @param parameters the parameters of the process component, among them the array
     * @throws VariableException if the row names no array of the parameters
     */
    public SubflowParmHistoryMapping(VariableCollection parameters, DtArrayVariable property, int row)
        throws VariableException
    {
        // Columns hold, in order: 0 the array path, 1 the subflow parameter path, 2 the type.
        // store writes them in the same order.
        arrayPath = property.getValueObj(new int[] { row, 0 }).getAsString();
        subflowParmPath = property.getValueObj(new int[] { row, 1 }).getAsString();
        // A type cell that is not an integer throws NumberFormatException, not VariableException.
        type = Integer.parseInt(property.getValueObj(new int[] { row, 2 }).getAsString().trim());
        // If nothing has that path, the result fails the instanceof check. A parameter that is not
        // an array fails it too.
        Variable found = VariableUtil.findVariable(parameters.getList(), arrayPath);
        if (!(found instanceof ArrayVariable))
        {
            throw new VariableException(new IString(CLASS, 1, "No array parameter \"{0}\" keeps the history of \"{1}\"",
                arrayPath, subflowParmPath));
        }
        array = (ArrayVariable) found;
    }

    /**
     * Writes the mapping into a row of the property, which must have the row.
     */
    public void store(DtArrayVariable property, int row) throws VariableException
    {
        property.getValueObj(new int[] { row, 0 }).setValue(arrayPath);
        property.getValueObj(new int[] { row, 1 }).setValue(subflowParmPath);
        // The type is written in decimal, so the reading constructor parses it back unchanged.
        property.getValueObj(new int[] { row, 2 }).setValue(Integer.toString(type));
    }

    public ArrayVariable getArray()
    {
        return array;
    }

    public String getArrayPath()
    {
        return arrayPath;
    }

    public String getSubflowParmPath()
    {
        return subflowParmPath;
    }

    @Override
    public int compareTo(SubflowParmHistoryMapping other)
    {
        // The type takes no part in the order. Two mappings with the same paths and different
        // types compare as equal, and a sorted set keeps only one of them.
        int order = arrayPath.compareTo(other.arrayPath);
        return order != 0 ? order : subflowParmPath.compareTo(other.subflowParmPath);
    }
}
