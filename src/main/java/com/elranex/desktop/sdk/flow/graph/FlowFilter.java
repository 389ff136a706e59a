/*
 * Decides for each flow element whether the graph shows it.
 */
package com.elranex.desktop.sdk.flow.graph;

public interface FlowFilter
{

    public boolean isFlowElementVisible(FlowElement element);

}
