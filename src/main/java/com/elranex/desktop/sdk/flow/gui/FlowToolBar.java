package com.elranex.desktop.sdk.flow.gui;

import com.elranex.common.gui.MouseAutoRepeatListener;
import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.graph.FlowSelectionListener;
import com.elranex.desktop.sdk.flow.layout.FlowGraphLayout;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * This base class provides the common layout for a flow bean's tool bar.
 * Derived classes can specialize the interaction for each desired "Flow" type.
 * It is associated with a corresponding {@link FlowBean FlowBean}.
 * 
 * @param <LAYOUT> the flow layout type parameter
 * @param <BEAN> the flow bean type parameter
 */
public abstract class FlowToolBar<LAYOUT extends FlowGraphLayout,BEAN extends FlowBean<LAYOUT>> extends JToolBar implements ActionListener
{
	/* our class */
	private final static transient Class<?> CLASS = FlowToolBar.class;
	
	/* the owning flow bean */
	protected final BEAN        flowBean; 
	
	/* matched to interaction types */
    private JToggleButton       btnSelect;
	private JToggleButton 		btnPan;
	private JToggleButton 		btnDrawEdges;
	private JToggleButton       btnZoomMode;
    private JToggleButton       btnBoxZoom;
	
	/* mapped flow actions */
	private JButton       		btnZoomIn;
	private JButton       		btnZoomOut;
	private JButton       		btn100;
	private JButton      		btnFit;
	private JToggleButton 		btnShowHideGrid;
	private JButton       		btnSaveImage;

	/* tracks graph replacement on the flow bean */
	private FlowBeanListener flowBeanListener = new FlowBeanAdapter() {
		// Moves the selection listener from the replaced graph to the new one so selections are
		// only reported for the current graph; either side may be null.
		public void graphChanged(FlowGraph oldGraph, FlowGraph newGraph) {
			
			if (oldGraph != null) {
				oldGraph.removeSelectionListener(selectionListener);
			}
			if (newGraph != null) {
				newGraph.addSelectionListener(selectionListener);
			}

			// set the current state
			applyInteractionState();
			applyGridState();
			
			// Called last so the subclass sees the toggle states already applied to the panel.
			handleGraphChanged(oldGraph,newGraph);
		}
	};
	
	/**
	 * Zoom in and out use their own listeners rather than this, so actionPerformed never receives
	 * these two buttons.
	 */
	private ActionListener zoomInListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			FlowPanel panel = flowBean.getPanel();
			if (panel != null) {
				panel.zoomIn();
			}
		}
	};
	
	private ActionListener zoomOutListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			FlowPanel panel = flowBean.getPanel();
			if (panel != null) {
				panel.zoomOut();
			}
		}
	};

	/**
	 * the callback method if a flow element selection change occurs.
	 * 
	 * @param elements the flow elements.
	 */
	protected abstract void handleSelection(List<FlowElement> elements);
	
	/**
	 * this is called from the implementing class when a flow graph change
	 * occurs which results in a new graph so the specific class can
	 * apply or remove a filter or do other graph specific actions.
	 * 
	 * @param oldGraph the old graph.
	 * @param newGraph the new graph.
	 */
	protected abstract void handleGraphChanged(FlowGraph oldGraph, FlowGraph newGraph);
	
	/**
	 * called from the implementing class to get the list of any additional 
	 * buttons defined by the class. the toolbar will handle positioning of the
	 * defined instances.
	 * 
	 * @return instances of the derived toolbar appropriate buttons for the flow.
	 */
	protected abstract List<AbstractButton> createCustomButtons();
	
	/**
	 * Must return a new toggle button; the base adds the action listener, the interaction button
	 * group and the runtime visibility rule, so the subclass should not.
	 */
	protected abstract JToggleButton createFlowLinkButton();
	
	/* the callback routine for each button click. note that it has been unified
	 * on the flow bean and any shared infrastructure buttons are handled here.
	 * the {@link #handleButton} method will be called for
	 * any non-base class actions so they may be handled.
	 */
    public void actionPerformed(ActionEvent ev) 
    {
    	// With no panel the click does nothing, but the toggle states stay as the user set them
    	// and are applied on the next graph change.
    	FlowPanel panel = flowBean.getPanel();
    	if (panel == null) {
    		return;
    	}
    	Object source = ev.getSource();
    	
    	if (source == btn100) {
    		panel.resetScale();
    	} else if (source == btnFit) {
    		panel.zoomToFit();
    	} else if (source == btnShowHideGrid) {
    		applyGridState();
    	} else if (source == btnPan || source == btnSelect || source == btnDrawEdges ||
    			source == btnZoomMode || source == btnBoxZoom) {
    		applyInteractionState();
    	} else if (source == btnSaveImage) {
    		panel.saveAsImage();
    	} else if (source instanceof AbstractButton) {
    		// it should be safe here
    		handleButton((AbstractButton)source,ev.getActionCommand()); 
    	}
    }
	
    /**
     * defined by derived classes, this handles any actual command.
     * 
     * @param abstractButton the button which was pressed.
     * 
     * @param actionCommand the action command for the button
     */
	protected abstract void handleButton(AbstractButton abstractButton, String actionCommand);

    /* place a mouse listener on the button so we can repeat zoom action */
    private MouseAdapter zoomInRepeatListener  = new MouseAutoRepeatListener(100, zoomInListener);
    private MouseAdapter zoomOutRepeatListener = new MouseAutoRepeatListener(100, zoomOutListener);
    
    /* map the flow element selection listener */
    private final FlowSelectionListener selectionListener = new FlowSelectionListener() {
    	// Forwards every selection change on the current graph to the subclass, including an empty
    	// list.
    	public void flowElementSelected (List<FlowElement> selectedList) {
    		handleSelection(selectedList);
    	}
    };
	
	/**
	 * constructor for the tool bar for the input parent flow bean.
	 * 
	 * @param parent the parent flow bean.
	 */
	public FlowToolBar (BEAN parent) 
	{
		// Vertical orientation matches the bean placing this tool bar on its west side. init()
		// runs here and calls createFlowLinkButton and createCustomButtons before any subclass
		// field initializers have run, so a subclass must not rely on its own initialized fields
		// in those methods, and fields assigned there must not have initializers or they would be
		// overwritten afterwards.
		super(JToolBar.VERTICAL);
		
		// save our parent
		this.flowBean = parent;
		
		/* we need to listen to any flow bean changes */
		this.flowBean.addFlowBeanListener(flowBeanListener);
		
		// The listener is registered before init(), so the button fields may still be null if the
		// bean reports a graph change during this call.
		init();
	}

	/* apply the state to the canvas based on the interaction mode */
    private void applyInteractionState()
    {
    	FlowPanel panel = flowBean.getPanel();
    	if (panel != null) {
    		// just check them in a natural stacking order
    		boolean bPan = btnPan.isSelected();
    		boolean bDrawEdges = btnDrawEdges.isSelected();
    		boolean bZoomMode = btnZoomMode.isSelected();
    		boolean bBoxZoom = btnBoxZoom.isSelected();
            // set the state
    		if (bPan) {
    			panel.setInteractionMode(FlowPanel.Mode.Pan);
    		} else if (bDrawEdges) {
    			panel.setInteractionMode(FlowPanel.Mode.Edge);
    		} else if (bZoomMode) {
    			panel.setInteractionMode(FlowPanel.Mode.Zoom);
    		} else if (bBoxZoom) {
    			panel.setInteractionMode(FlowPanel.Mode.BoxZoom);
    		} else {
    			panel.setInteractionMode(FlowPanel.Mode.Select);
    		}
    	}
    }
	
    /* apply the grid state */
    private void applyGridState()
    {
    	FlowPanel panel = flowBean.getPanel();
    	if (panel != null) {
			// Repaint is needed so the grid change shows at once.
			panel.setGridVisible(btnShowHideGrid.isSelected());
			panel.repaint();
    	}
    }
    
	/* these buttons are common across implementations */
	private void init()
	{
		// the tool bar cannot be detached
		setFloatable(false);
		
		// create the buttons
		btnSelect = new JToggleButton();
		btnSelect.setIcon(IconMgr.getIcon(CLASS,"resources/select.gif"));
		btnSelect.setToolTipText(ResMgr.getMessage(CLASS, 49054, "Select"));
		btnSelect.addActionListener(this);
		
		btnPan = new JToggleButton();
		btnPan.setIcon(IconMgr.getIcon(CLASS,"resources/pan.gif"));
		btnPan.setToolTipText(ResMgr.getMessage(CLASS, 1063, "Pan"));
		btnPan.addActionListener(this);
		
		btnDrawEdges = createFlowLinkButton();
		btnDrawEdges.addActionListener(this);

		btnZoomMode = new JToggleButton();
		btnZoomMode.setIcon(IconMgr.getIcon(CLASS,"resources/zoomInteractive.gif"));
		btnZoomMode.setToolTipText(ResMgr.getMessage(CLASS, 63380, "Interactive Zoom"));
		btnZoomMode.addActionListener(this);

		btnBoxZoom = new JToggleButton();
		btnBoxZoom.setIcon(IconMgr.getIcon(CLASS,"resources/zoomBox.gif"));
		btnBoxZoom.setToolTipText(ResMgr.getMessage(CLASS, 44956, "Zoom to rectangle"));
		btnBoxZoom.addActionListener(this);
		
		btnZoomIn = new JButton();
		btnZoomIn.setIcon(IconMgr.getIcon(CLASS,"resources/zoomIn.gif"));
		btnZoomIn.setToolTipText(ResMgr.getMessage(CLASS, 36830, "Zoom In"));
		btnZoomIn.addActionListener(zoomInListener);
		btnZoomIn.addMouseListener(zoomInRepeatListener);
		
		btnZoomOut = new JButton();
		btnZoomOut.setIcon(IconMgr.getIcon(CLASS,"resources/zoomOut.gif"));
		btnZoomOut.setToolTipText(ResMgr.getMessage(CLASS, 78506, "Zoom Out"));
		btnZoomOut.addActionListener(zoomOutListener);
		btnZoomOut.addMouseListener(zoomOutRepeatListener);
		
		btnFit = new JButton();
		btnFit.setIcon(IconMgr.getIcon(CLASS,"resources/zoomToFit.gif"));
		btnFit.setToolTipText(ResMgr.getMessage(CLASS, 39159, "Fit to window"));
		btnFit.addActionListener(this);

		btn100 = new JButton();
		btn100.setIcon(IconMgr.getIcon(CLASS,"resources/reset.gif"));
		btn100.setToolTipText(ResMgr.getMessage(CLASS, 80414, "Reset scaling to 100%"));
		btn100.addActionListener(this);

		btnShowHideGrid = new JToggleButton();
		btnShowHideGrid.setIcon(IconMgr.getIcon(CLASS,"resources/grid.gif"));
		btnShowHideGrid.setToolTipText(ResMgr.getMessage(CLASS, 99398, "Show/Hide the workflow grid"));
		btnShowHideGrid.addActionListener(this);
		
		btnSaveImage = new JButton();
		btnSaveImage.setIcon(IconMgr.getIcon(CLASS,"sdk/resources/save.gif"));
		btnSaveImage.setToolTipText(ResMgr.getMessage(CLASS, 35679, "Save Flow as JPEG"));
		btnSaveImage.addActionListener(this);
		
		// set the layout to be buttongroup because of the toggle behavior
    	// several are common
		ButtonGroup group = new ButtonGroup();
		group.add(btnSelect);
		group.add(btnPan);
		group.add(btnDrawEdges);
		group.add(btnZoomMode);
		group.add(btnBoxZoom);
		
		// get them in place by their groups. after each grouping
		// add in a separator
		add(btnSelect);
		add(btnPan);
		add(btnDrawEdges);
		add(btnZoomMode);
		add(btnBoxZoom);
		addSeparator();
		add(btnZoomIn);
		add(btnZoomOut);
		add(btnFit);
		add(btn100);
		addSeparator();
		
		// add any additional buttons
		for (AbstractButton flowButton : createCustomButtons()) {
			flowButton.addActionListener(this);
			add(flowButton);
		}
		addSeparator();
		add(btnShowHideGrid);
		addSeparator();
		add(btnSaveImage);
		
    	// set select as the default
		btnSelect.setSelected(true);
		// the grid is shown by default at design time only
		btnShowHideGrid.setSelected(!flowBean.isRuntime());
		if (flowBean.isRuntime()) {
			btnShowHideGrid.setVisible(false);
			btnDrawEdges.setVisible(false);
		}
	}

}
