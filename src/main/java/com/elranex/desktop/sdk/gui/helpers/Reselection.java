package com.elranex.desktop.sdk.gui.helpers;

import com.elranex.sdk.model.DtElementPath;

import java.util.List;

/**
 * An interface for an thing that can be delegated the task of selecting elements
 * on a computer display surface by providing an appropriate list of DtElementPath objects that
 * represent the elements.
 *
 */
public interface Reselection {

    /**
     * Accepts a List of DtElementPath objects and selects the elements that they represent.
     *
     * @param elementPaths The List of DtElementPaths to reselect.
     */
    public void select(List<DtElementPath> elementPaths);

    /**
     * Gives the implementation the opportunity to do whatever is necessary before reselecting.
     */
    public void prepare();

    /**
     * Select the objects on the dependent surface that are represented by the relevant element paths.
     */
    public void reselect();
}
