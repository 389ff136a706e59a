/*
 * Adds lookups by component path and a list of the components that have been laid out.
 */
package com.elranex.desktop.sdk.flow.layout;

import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.exceptions.DtModelException;

import java.util.Collection;

public interface ComponentLayoutInfo extends LayoutInfo
{

    LayoutRectangle getLayout(DtComponentPath path) throws DtModelException;
    Collection<DtComponentPath> getLaidOutComponents() throws DtModelException;
}
