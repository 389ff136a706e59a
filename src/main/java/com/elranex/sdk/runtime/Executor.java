package com.elranex.sdk.runtime;

/**
 * Runs the subflow of a component at run time.
 */
public interface Executor
{
}
