package com.elranex.desktop.sdk.flow.gui.dataflow;

import com.elranex.desktop.sdk.flow.GraphBuilder;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.FlowBean;
import com.elranex.desktop.sdk.flow.gui.FlowPanel;
import com.elranex.desktop.sdk.flow.layout.dataflow.DataflowLayout;
import com.elranex.desktop.sdk.gui.ModelCreator;
import com.elranex.desktop.sdk.gui.events.DataflowRequestListener;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.JComponent;

/**
 * Implementation of basic dataflow gui visualization and interaction. 
 *
 */
public class DataflowBean extends FlowBean<DataflowLayout> 
{
	/* dataflow specific tool bar */
	private DataflowToolBar toolbar;
	
    /* the reference variable */
    private DtVariable referenceVariable;
    
	/**
	 * constructor.
	 * 
	 * @param creator the model creator
	 * 
	 * @param isRuntime flag if the bean is a design or runtime type.
	 */
	public DataflowBean(ModelCreator creator, boolean isRuntime)
    {
		super(creator, isRuntime);
    }

    /**
     * sets the reference flow variable.
     * 
     * @param var the flow variable.
     */
    public void setReferenceVariable(DtVariable var) {
        // Only read when the graph is created, so a change takes effect on the next graph
        // creation.
        referenceVariable = var; 
    }

    /**
     * Accepted but ignored by this bean.
     */
    public void setSelectedElementList(List<DtElementPath> toSelect, boolean force) {
    	// we don't do anything with this
    }

    public void setShowFlowCount(boolean showFlowCount) {
    	// we don't do anything with this
    }

	/**
	 * Adds a new {@link DataflowRequestListener} object to the list of actionListeners for the panel.
	 * @param listener the DataflowRequestListener object.
	 */
	public void addDataflowRequestListener(DataflowRequestListener listener) {
		((DataflowPanel)panel).addDataflowRequestListener(listener);
	}

	/**
	 * Removes the {@link DataflowRequestListener} object from the panel's actionListeners list.
	 * @param listener the DataflowRequestListener object.
	 */
	public void removeDataflowRequestListener(DataflowRequestListener listener) {
		((DataflowPanel)panel).removeDataflowRequestListener(listener);
	}

	/**
     * create the design canvas.
     */
    protected FlowPanel createPanel(Color bkColor)
    {
    	return new DataflowPanel(bkColor);
    }
    
    /**
     * create the graph.
     */
    protected FlowGraph createGraph(DtComponent model) throws DtModelException
    {
        // The reference variable may be null if setReferenceVariable was never called.
        return GraphBuilder.createDataflowGraph(model,referenceVariable);
    }
    
    /**
     * create the layout.
     */
    protected DataflowLayout createLayout() throws DtModelException
    {
        // Relies on the graph and panel already existing when the layout is created.
        return new DataflowLayout(getGraph(),getPanel());
    }

    /**
     * lay out the canvas and the tool bar.
     */
    protected void constructBean(JComponent default_bean) 
    {
    	// get the tool bar
    	toolbar = new DataflowToolBar(this);
        setLayout(new BorderLayout());
    	add(default_bean,BorderLayout.CENTER);
    	add(toolbar,BorderLayout.WEST);
    }
}
