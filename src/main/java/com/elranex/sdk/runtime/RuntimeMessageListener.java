package com.elranex.sdk.runtime;

/**
 * Listens for the messages sent to a running component.
 */
public interface RuntimeMessageListener
{
}
