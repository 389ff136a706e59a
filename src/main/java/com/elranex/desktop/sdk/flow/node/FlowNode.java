package com.elranex.desktop.sdk.flow.node;

import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.FlowCanvas;

/**
 * Objects that represent icons on the main flow view.
 */
public interface FlowNode extends FlowElement {
    
    
    /** Return the tooltip for this node */
    String getToolTipText();
    
    /** Draw this flow node.
     * @param fg    the graph that this node belongs to
     * @param fc    an utility canvas that can be used
     */
    Object draw(FlowGraph fg, FlowCanvas fc);
    
    
}
