/*
 * VariableUtil.filter calls accept once per variable, keeping those returning true; a thrown
 * VariableException stops filtering.
 */
package com.elranex.sdk.vars;

/**
 * Chooses variables.
 */
public interface VariableFilter
{
    boolean accept(Variable variable) throws VariableException;
}
