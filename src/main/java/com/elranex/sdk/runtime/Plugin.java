package com.elranex.sdk.runtime;

/**
 * A plug-in loaded in a runtime environment.
 */
public interface Plugin
{
}
