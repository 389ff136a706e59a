package com.elranex.sdk.runtime;

/**
 * The run-time context of a component: its parameters as they stand in a run.
 */
public interface Context
{
}
