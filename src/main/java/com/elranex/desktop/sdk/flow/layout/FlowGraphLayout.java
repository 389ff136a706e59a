/*
 * Combines a JGraphX graph layout with layout queries, plus an apply step and offsets.
 */
package com.elranex.desktop.sdk.flow.layout;

import com.mxgraph.layout.mxIGraphLayout;

public interface FlowGraphLayout extends mxIGraphLayout, LayoutInfo
{
    public void apply();
    
    public double getOffsetX();
    public double getOffsetY();
}
