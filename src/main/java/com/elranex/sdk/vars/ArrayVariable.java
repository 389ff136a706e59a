package com.elranex.sdk.vars;

/**
 * A variable with a value per element. Elements are numbered row by row (the last index
 * varies fastest) from 0 to getSize() - 1.
 */
public interface ArrayVariable extends Variable
{
    /**
     * The product of the dimension sizes is getSize(); with dims {2, 3} the size is 6.
     */
    int[] getDimSize() throws VariableException;

    int getNumDims() throws VariableException;

    /**
     * @return the number of elements
     */
    int getSize() throws VariableException;

    Value getValueObj(int[] indexes) throws VariableException;

    Value getValueObj(int index) throws VariableException;

    /**
     * @return whether the element has been given a value
     */
    boolean isValueInitialized(int index) throws VariableException;

    /**
     * @return the indexes of the element with the given number
     */
    int[] mapToIndexes(int index) throws VariableException;

    /**
     * @return the element as a scalar variable
     */
    ScalarVariable getElement(int index) throws VariableException;

    ScalarVariable getElement(int[] indexes) throws VariableException;
}
