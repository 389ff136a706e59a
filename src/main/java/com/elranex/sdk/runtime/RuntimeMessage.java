package com.elranex.sdk.runtime;

/**
 * A message sent to a running component, such as a request to stop.
 */
public interface RuntimeMessage
{
}
