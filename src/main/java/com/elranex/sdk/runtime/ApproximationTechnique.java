package com.elranex.sdk.runtime;

/**
 * An approximation technique that a running subflow uses.
 */
public interface ApproximationTechnique
{
}
