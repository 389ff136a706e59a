package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.VariableException;

/**
 * An array variable of a model.
 */
public interface DtArrayVariable extends DtVariable, ArrayVariable
{
    /**
     * @param dim the dimension, from 1
     * @return its size
     */
    int getDimSize1(int dim) throws VariableException;

    /**
     * Resizes the array; elements inside both the old and the new sizes keep their values.
     */
    void setDimSize(int[] dims) throws DtModelException, VariableException;

    /**
     * Changing whether the array can be resized does not change its present sizes.
     */
    void setSizeable(boolean sizeable) throws DtModelException;

    void setLimit(int[] indexes, Limit limit) throws DtModelException, VariableException;

    /**
     * The unit comes before the indexes here, while setLimit takes the indexes first.
     */
    void setUnitType(String unit, int[] indexes) throws DtModelException, VariableException;
}
