package com.elranex.sdk.model;

import com.elranex.sdk.vars.ScalarVariable;

/**
 * A scalar variable of a model.
 */
public interface DtScalarVariable extends DtVariable, ScalarVariable
{
    /**
     * @return a detached copy with a new id
     */
    DtScalarVariable clone();
}
