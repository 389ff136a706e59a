package com.elranex.sdk.model;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;

/**
 * An extension of the system, such as an editor, bound to a metamodel.
 */
public interface SystemExtension
{
    /**
     * Both getting and setting the metamodel can fail with a MetaModelException.
     */
    MetaModel getMetaModel() throws MetaModelException;

    void setMetaModel(MetaModel metaModel) throws MetaModelException;
}
