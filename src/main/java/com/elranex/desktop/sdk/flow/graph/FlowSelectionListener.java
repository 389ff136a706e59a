/*
 * Receives the flow elements that FlowGraph reports for each selection change.
 */
package com.elranex.desktop.sdk.flow.graph;

import java.util.List;

public interface FlowSelectionListener
{
    public void flowElementSelected(List<FlowElement> flowElems);
}
