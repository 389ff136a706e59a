package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.helpers.ProcessInfo;

import java.util.Map;

/**
 * @brief Provides process info on demand for the model.
 */
public interface JobInfoProvider
{
    /**
     * @return the processInfo for the current model.
     */
    Map<String, ProcessInfo> getProcessInfo();
}
