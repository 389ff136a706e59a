/*
 * Wraps a metamodel as a plug-in element of a component and shows the metamodel's name as its
 * text.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtPlugin;

/**
 * A plug-in of a component.
 */
public class DtPluginImpl extends DtModelElementImpl implements DtPlugin
{
    private final MetaModel metaModel;

    public DtPluginImpl(MetaModel metaModel)
    {
        this.metaModel = metaModel;
    }

    @Override
    public MetaModel getMetaModel()
    {
        return metaModel;
    }

    @Override
    public String toString()
    {
        return metaModel.getName();
    }
}
