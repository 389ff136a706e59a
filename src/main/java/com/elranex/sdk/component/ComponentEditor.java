package com.elranex.sdk.component;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.model.DtComponent;

/**
 * An editor of one component, opened by the host on that component and destroyed when it closes.
 */
public interface ComponentEditor
{
    /**
     * Binds the editor to its component; progressRange is the share of the host's progress bar it
     * may use.
     */
    void initEditor(DtComponent component, ProgressRange progressRange) throws SDKException;

    void destroy(ProgressRange progressRange) throws SDKException;
}
