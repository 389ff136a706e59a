package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * An approximation of a component or of a process's subflow.
 */
public interface DtApproximation extends DtModelElement
{
    /**
     * Element paths use this name, e.g. "Root/approximation:Fast", so two approximations of one
     * component with one name have equal paths.
     */
    String getName() throws DtModelException;

    /**
     * @return the technique plug-in, or null while none is chosen
     */
    Object getTechniquePlugin() throws DtModelException;

    boolean isInitialized() throws DtModelException;

    int getNumberOfInitializeRuns() throws DtModelException;
}
