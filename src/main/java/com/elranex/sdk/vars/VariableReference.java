package com.elranex.sdk.vars;

import java.util.Arrays;

import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * A variable, or an element or slice of an array variable. Indexes are null for the whole
 * variable; an index of -1 is a wildcard that makes the reference a slice.
 */
public class VariableReference
{
    private final Variable variable;
    private final int[] indexes;

    public VariableReference(Variable variable)
    {
        this(variable, null);
    }

    /**
     * @param indexes the indexes, copied, or null
     */
    public VariableReference(Variable variable, int[] indexes)
    {
        this.variable = variable;
        // Copied, so later writes to the caller's array cannot change this reference or its hash
        // code.
        this.indexes = indexes == null ? null : indexes.clone();
    }

    public static VariableReference create(Variable variable)
    {
        return new VariableReference(variable);
    }

    public static VariableReference create(Variable variable, int[] indexes)
    {
        return new VariableReference(variable, indexes);
    }

    public Variable getVariable()
    {
        return variable;
    }

    public int[] getIndexes()
    {
        // Returns the held array itself. Writing into it changes equals and hashCode of this
        // reference.
        return indexes;
    }

    /**
     * @return whether an index is a wildcard
     */
    public boolean isSlice()
    {
        if (indexes != null)
        {
            for (int index : indexes)
            {
                // Any negative index counts as a wildcard, not only -1.
                if (index < 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the array element referred to, or the variable itself for a whole variable or a
     *         slice; null if the element does not exist
     */
    public Variable getElementVariable()
    {
        if (indexes == null || isSlice())
        {
            return variable;
        }
        try
        {
            // A variable that is not an array fails the cast. That failure and any lookup error
            // both give null.
            return ((ArrayVariable) variable).getElement(indexes);
        }
        catch (VariableException | RuntimeException e)
        {
            return null;
        }
    }

    /**
     * @return the outermost variable that holds this one
     */
    public Variable getRootVariable()
    {
        return VariableUtil.getRootVariable(variable);
    }

    /**
     * @return the variable's name, without indexes
     */
    public String getName() throws VariableException
    {
        return variable.getName();
    }

    public String getDisplayName()
    {
        return variable.getDisplayName() + indexSuffix();
    }

    /**
     * @return the path of the variable from its root variable, with the indexes, e.g. "A.x[1,2]"
     */
    public String getFullPathName() throws VariableException, DtModelException
    {
        return VariableUtil.getVariablePathAsString(variable) + indexSuffix();
    }

    private String indexSuffix()
    {
        // An empty index array gives "[]". Wildcards print as "*", e.g. "[1,*]".
        return indexes == null ? "" : "[" + VariableUtil.indexesToString(indexes) + "]";
    }

    public int getMode()
    {
        try
        {
            return variable.getMode();
        }
        catch (VariableException e)
        {
            // 0 is no mode code, so callers can tell a failed lookup apart.
            return 0;
        }
    }

    /**
     * @return 1 for an array element, else the variable's structure
     */
    public int getStructure()
    {
        // A single element is a scalar, whatever the array holds.
        if (indexes != null && !isSlice())
        {
            return 1;
        }
        try
        {
            return variable.getStructure();
        }
        catch (VariableException e)
        {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o)
    {
        // Variables compare by identity, indexes by content. Two whole-variable references (null
        // indexes) are equal.
        return o instanceof VariableReference && ((VariableReference) o).variable == variable
            && Arrays.equals(((VariableReference) o).indexes, indexes);
    }

    @Override
    public int hashCode()
    {
        // The identity hash matches the == test in equals. Arrays.hashCode(null) is 0.
        return System.identityHashCode(variable) * 31 + Arrays.hashCode(indexes);
    }

    @Override
    public String toString()
    {
        return variable.getName() + indexSuffix();
    }
}
