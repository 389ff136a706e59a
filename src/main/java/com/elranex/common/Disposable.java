package com.elranex.common;

/**
 * An object that holds resources, such as listeners on a model, until it is disposed.
 */
public interface Disposable
{
    /**
     * Releases the object's resources at once.
     */
    void disposeNow();
}
