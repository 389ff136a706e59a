package com.elranex.sdk.vars;

/**
 * An array of aggregates.
 */
public interface ArrayAggregateVariable extends Variable
{
}
