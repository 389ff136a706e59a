package com.elranex.desktop.sdk.flow.gui.dataflow;

import com.elranex.desktop.sdk.flow.gui.FlowPanel;
import com.elranex.desktop.sdk.flow.handler.dataflow.DataflowConnectionHandler;
import com.elranex.desktop.sdk.flow.handler.dataflow.DataflowGraphHandler;
import com.elranex.desktop.sdk.gui.events.DataflowRequestListener;
import com.mxgraph.swing.handler.mxConnectionHandler;
import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.view.mxInteractiveCanvas;

import java.awt.Color;

/**
 * The extension panel for the dataflow view. It supplies the dataflow
 * specific handlers and canvas.
 * 
 */
public class DataflowPanel extends FlowPanel {
	
    /* our handler */
    private DataflowConnectionHandler dfConnectionHandler;
	
	/**
	 * constructor
	 * 
	 * @param bkColor the background color
	 */
	public DataflowPanel(Color bkColor)
	{
		super(bkColor);
	}
	
	/**
	 * Adds a new {@link DataflowRequestListener} object to the list of listeners for the handler.
	 * @param listener the DataflowRequestListener object.
	 */
	public void addDataflowRequestListener(DataflowRequestListener listener) {
		// Requires createConnectionHandler to have run first; otherwise the handler field is still
		// null.
		dfConnectionHandler.addDataflowRequestListener(listener);
	}

	/**
	 * Removes the {@link DataflowRequestListener} object from the panel's list listeners.
	 * @param listener the DataflowRequestListener object.
	 */
	public void removeDataflowRequestListener(DataflowRequestListener listener) {
		dfConnectionHandler.removeDataflowRequestListener(listener);
	}
	
	/* create and keep the dataflow connection handler */
	protected mxConnectionHandler createConnectionHandler()
	{
		// Kept in a field so request listeners can be added or removed after the handler is
		// created.
		dfConnectionHandler = new DataflowConnectionHandler(this);
		
		return dfConnectionHandler;
	}
    
    /* create the dataflow graph handler */
    protected mxGraphHandler createGraphHandler() 
    {
        return new DataflowGraphHandler(this);
    }
    
    /* (non-Javadoc)
     * @see com.mxgraph.swing.mxGraphComponent#createCanvas()
     */
    public mxInteractiveCanvas createCanvas() {
        // The canvas measures text with the panel's font as it is when the canvas is created.
        return new DataflowCanvas(	this.getFontMetrics(this.getFont())	);
    }
}
