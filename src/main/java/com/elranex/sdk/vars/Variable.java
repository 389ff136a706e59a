package com.elranex.sdk.vars;

/**
 * A variable: a named scalar, array or aggregate with a mode, a role and a data type.
 * Codes: mode 1 input, 2 output, 3 in/out, 4 local; role 1 parameter, 2 property, 4 control
 * parameter; structure 1 scalar, 2 array, 3 aggregate.
 */
public interface Variable extends Comparable<Variable>
{
    /**
     * getName throws no checked exception, so lookups, paths and toString use it directly.
     */
    String getName();

    String getDisplayName();

    String getDescription() throws VariableException;

    /**
     * Returns a code as listed above. VariableReference maps a failure here to 0.
     */
    int getMode() throws VariableException;

    int getRole() throws VariableException;

    int getStructure() throws VariableException;

    /**
     * @return the data type name, e.g. com.elranex.datatype.Real
     */
    String getType() throws VariableException;

    /**
     * @return the aggregate or array that holds this variable, or null
     */
    Variable getParentVariable() throws VariableException;

    /**
     * @return the upper-case path of the variable, a key for name lookups
     */
    String getNameKey();

    void addVariableChangeListener(VariableChangeListener listener);

    void removeVariableChangeListener(VariableChangeListener listener);
}
