package com.elranex.desktop.sdk.flow.handler.dataflow;

import com.elranex.desktop.sdk.flow.gui.dataflow.DataflowPanel;
import com.elranex.desktop.sdk.flow.handler.FlowGraphHandler;

import java.awt.event.MouseEvent;

/**
 * Extends the standard GraphHandler to prevent the user from being able to move
 * graph node on the data flow.
 */
public class DataflowGraphHandler extends FlowGraphHandler<DataflowPanel>
{
    /**
     * Creates an instance of <code>DataflowGraphHandler</code>.
     *
     * @param panel The component that provides the visualization
     */
    public DataflowGraphHandler(DataflowPanel panel)
    {
        // Only moving is blocked. Selection and the other handler behaviour are inherited
        // unchanged.
        super(panel);
    }

    /**
     * Override the node move behavior to do nothing.  This prevents the user
     * from being able to move nodes on the Data Flow.
     */
    @Override
    protected void moveCells(Object[] cells, double dx, double dy,
            Object target, MouseEvent e)
    {
        // No-op
    }

}
