package com.elranex.sdk.model;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * A plug-in of a component, e.g. its exploration strategy.
 */
public interface DtPlugin extends DtModelElement
{
    /**
     * The metamodel giving the plug-in's type.
     */
    MetaModel getMetaModel() throws DtModelException;
}
