package com.elranex.desktop.sdk.flow.gui.dataflow;

import com.elranex.desktop.sdk.flow.edge.DataFlowEdge;
import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.graph.FlowFilter;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.FlowToolBar;
import com.elranex.desktop.sdk.flow.layout.dataflow.DataflowLayout;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;

import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

/**
 * The flow tool bar for the dataflow gui. This houses the common toolbar buttons
 * and adds in the dataflow specific ones for mappings.
 *
 */
public class DataflowToolBar extends FlowToolBar<DataflowLayout,DataflowBean>
{
	/* our class */
	private final static transient Class<?> CLASS = DataflowToolBar.class;
	
	/* our special toggle buttons */
    private JToggleButton btnShowHideFile;
	private JToggleButton btnShowHideNonFile;
	
	/* action commands of the mapping buttons */
    private static final String ACTION_SHOW_HIDE_FILE     = "actionShowHideFile";
    private static final String ACTION_SHOW_HIDE_NON_FILE = "actionShowHideNONFile";
	
    /* our viewmode filter */
    private FlowFilter mappingFilter = new FlowFilter() {
    	// Only dataflow edges are filtered; all other elements always stay visible.
    	public boolean isFlowElementVisible(FlowElement element) 
    	{
    		if (element instanceof DataFlowEdge) {
    			if (((DataFlowEdge)element).isFileMapping()) {
    				// A selected toggle means the edge kind is shown, so both kinds show
    				// initially.
    				return btnShowHideFile.isSelected();
    			} else {
    				return btnShowHideNonFile.isSelected();
    			}
    		}
    		
    		return true;
    	}
    };
    
    /* (non-Javadoc)
     * @see com.elranex.desktop.sdk.flow.gui.FlowToolBar#handleSelection(java.util.List)
     */
    protected void handleSelection(List<FlowElement> selectedList) {
    	// we could take specific actions here, but not needed at present
    }
    
    /* (non-Javadoc)
     * @see com.elranex.desktop.sdk.flow.gui.FlowToolBar#handleGraphChanged(com.elranex.desktop.sdk.flow.graph.FlowGraph, com.elranex.desktop.sdk.flow.graph.FlowGraph)
     */
    protected void handleGraphChanged(FlowGraph oldGraph, FlowGraph newGraph)
    {
		// depending on whether we have an old or new graph or
		// just a change, deal with the filter
		if (oldGraph != null) {
			// remove it
			oldGraph.removeFilter(mappingFilter);
		}
		if (newGraph != null) {
			// add it
			newGraph.addFilter(mappingFilter);
		}

		// set the current state
		applyMappingState();
    }
    
    /* (non-Javadoc)
     * @see com.elranex.desktop.sdk.flow.gui.FlowToolBar#handleButton(javax.swing.AbstractButton, java.lang.String)
     */
    protected void handleButton(AbstractButton source,String actionCommand)
    {
    	// a dataflow filter change
    	if (source == btnShowHideFile || source == btnShowHideNonFile) {
    		// Other custom commands are ignored here.
    		applyMappingState();
    	}
    }

    /* apply the state to the canvas based on the filtering mode */
    private void applyMappingState()
    {
    	FlowGraph graph = flowBean.getGraph();
    	if (graph != null) {
			// With no graph the toggle states are kept and applied when the next graph arrives.
			graph.refresh();
    	}
    }

    /* (non-Javadoc)
     * @see com.elranex.desktop.sdk.flow.gui.FlowToolBar#createCustomButtons()
     */
	protected List<AbstractButton> createCustomButtons()
	{
		// Runs from the base constructor, before this class's field initializers; these two fields
		// have no initializers so the assignments survive.
		btnShowHideFile =  new JToggleButton();
		btnShowHideFile.setIcon(IconMgr.getIcon(CLASS,"resources/fileMapping.gif"));
		btnShowHideFile.setToolTipText(ResMgr.getMessage(CLASS, 71132, "Hide the file mappings"));
		btnShowHideFile.setActionCommand(ACTION_SHOW_HIDE_FILE);
		
		// Starts selected so file mappings are visible until toggled off.
		btnShowHideFile.setSelected(true);

		btnShowHideNonFile =  new JToggleButton();
		btnShowHideNonFile.setIcon(IconMgr.getIcon(CLASS,"resources/nonFileMapping.gif"));
		btnShowHideNonFile.setToolTipText(ResMgr.getMessage(CLASS, 87829, "Hide the non-file mappings"));
		btnShowHideNonFile.setActionCommand(ACTION_SHOW_HIDE_NON_FILE);
		
		btnShowHideNonFile.setSelected(true);

		// The base adds the action listener and places the buttons in this order.
		List<AbstractButton> skelList = new LinkedList<AbstractButton>();
		skelList.add(btnShowHideFile);
		skelList.add(btnShowHideNonFile);
		return skelList;
	}
	
	protected JToggleButton createFlowLinkButton()
	{
		// The base adds the listener and button group for this button.
		JToggleButton btnDrawEdges = new JToggleButton();
		btnDrawEdges.setIcon(IconMgr.getIcon(CLASS,"resources/dfLink.gif"));
		btnDrawEdges.setToolTipText(ResMgr.getMessage(CLASS, 96257, "Dataflow Link"));
		return btnDrawEdges;
	}

    /**
     * constructor
     * 
     * @param bean the parent flow bean
     */
	public DataflowToolBar(DataflowBean bean)
	{
		super(bean);
	}

}
