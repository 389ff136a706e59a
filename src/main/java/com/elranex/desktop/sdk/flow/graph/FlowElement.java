/*
 * Contract for graph cells backed by a model element path, giving their path, centre and label,
 * and a hook to restyle their drawn state.
 */
package com.elranex.desktop.sdk.flow.graph;

import com.elranex.sdk.model.DtElementPath;
import com.mxgraph.model.mxICell;
import com.mxgraph.view.mxCellState;

public interface FlowElement extends mxICell
{

    public DtElementPath getPath();

    public String getPathString();

    public double getCenterX();

    public double getCenterY();
    
    public String getLabel();

    public void alterState(mxCellState currentState);
}
