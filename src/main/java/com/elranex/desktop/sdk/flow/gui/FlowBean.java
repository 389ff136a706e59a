package com.elranex.desktop.sdk.flow.gui;

import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.edge.DataFlowEdge;
import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.graph.FlowSelectionListener;
import com.elranex.desktop.sdk.flow.layout.FlowGraphLayout;
import com.elranex.desktop.sdk.flow.node.AnnotationNode;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.gui.ModelCreator;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionEvent;
import com.elranex.desktop.sdk.gui.events.PopupTriggerEvent;
import com.elranex.desktop.sdk.gui.events.WorkflowDoubleClickEvent;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelEventListener;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationEventListener;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.VariableException;
import com.mxgraph.util.mxRectangle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A class that provides an implementation of the flow chart JavaBean.
 * The bean consists of a single component for the workflow display,
 * which allows the bean to be added to other Swing components like any other JPanel.
 *
 */
public abstract class FlowBean<LAYOUT extends FlowGraphLayout> extends JPanel {

	/**
	 * The panel, drag-and-drop handler and drop target are fixed for the bean's lifetime. Only the
	 * graph, layout and model change, through setModel.
	 */
	protected final FlowPanel panel;
	protected final FlowDNDHandler dndHandler;
	protected final DropTarget dropTarget;
	protected final boolean isRuntime;
	private LAYOUT currentLayout;
	private FlowGraph currentGraph;
	private DtModelManager currentModelMgr;
	/**
	 * Guard against re-entrance. It is set while this bean changes the graph selection itself, so
	 * the listener callbacks that follow are not forwarded again.
	 */
	private boolean ignoreSelectionEvents;
	protected List<FlowElement> selectedElements;
	/**
	 * A copy-on-write set lets a listener add or remove listeners while events are being sent,
	 * without a ConcurrentModificationException. Duplicate listeners are kept only once.
	 */
	private final Set<FlowBeanListener> flowBeanListeners = new CopyOnWriteArraySet<FlowBeanListener>();

	/**
	 * A saved viewport: x and y hold the offset from the center of the view, and scale holds the
	 * zoom at the moment it was saved.
	 */
	private static class ScaledRectangle extends Rectangle {

		final double scale;

		ScaledRectangle(int x, int y, int width, int height, double scale) {
			super(x, y, width, height);
			this.scale = scale;
		}
	}

	/**
	 * Remembers the last view per model root, so returning to a component restores its zoom and
	 * scroll position.
	 */
	private final Map<DtComponentPath, ScaledRectangle> lastView = new HashMap<DtComponentPath, ScaledRectangle>();

	private final DtModelEventListener modelListener = new DtModelEventListener() {
		public void modelChanged(DtModelEvent event) throws DtModelException,
				VariableException {
			// Any model change rebuilds the whole display from the model's root component.
			setModel(new DtComponentPath(event.getModelMgr().getRootComponent()));
		}
	};

	private final ValidationEventListener validationListener = new ValidationEventListener() {
		public void valEventOccurred(ValidationEvent event) {
			handleValidationEvent(event);
		}
	};

	private final FlowSelectionListener selectionListener = new FlowSelectionListener() {
		@Override
		public void flowElementSelected(List<FlowElement> selectedElements) {
			handleElementSelection(selectedElements, true);
		}
	};

	private final FlowClickListener clickListener = new FlowClickListener() {
		@Override
		public void flowElementClicked(FlowElement element, int clickCount, int button) {
			handleElementClick(element, clickCount, button);
		}
	};

	/**
	 * Constructs a new WorkflowBean with no viewed model.
	 *
	 * @param dragDoc     the drag document relevant to this workflow
	 *                     (used to create cloned nodes for model elements dropped
	 *                     onto the flow editor)
	 */
	public FlowBean(ModelCreator dragDoc, boolean isRuntime) {
		this.isRuntime = isRuntime;
		// construct the Workflow panel which manages viewing the workflow graph
		panel = createPanel(isRuntime ? UIManager.getColor("Panel.background") : Color.WHITE);
		panel.addFlowClickListener(clickListener);
		dndHandler = new FlowDNDHandler(this, dragDoc, isRuntime);
		dropTarget = new DropTarget(panel, DnDConstants.ACTION_COPY_OR_MOVE, dndHandler);
		// Drops are received by the graph control inside the panel, not by the panel itself.
		dropTarget.setComponent(panel.getGraphControl());
		constructBean(panel);
	}

	/**
	 * Returns the list of selected model elements, or null if no selection exists.
	 *
	 * @return  the currently selected element paths
	 */
	public List<FlowElement> getSelection() {
		if (selectedElements != null) {
			// Returns a copy so callers cannot change the bean's selection list.
			return new ArrayList<FlowElement>(selectedElements);
		}
		else {
			return null;
		}
	}

	/**
	 * Causes the specified component paths to become graph selections
	 * within the model tree and flow editor.
	 *
	 * @param selectedElements  the components to make selections
	 */
	public void setSelectedComponents(Collection<? extends DtElementPath> selectedElements) {
		setSelectedComponents(selectedElements, false);
	}

	/**
	 * Causes the specified component paths to become graph selections
	 * within the model tree and flow editor.
	 * <p>
	 * An application gives the selection of element paths to be made
	 * as a collection of element paths (not as a collection of nodes).
	 *
	 * @param selectedElements  the components to make selections
	 * @param fromListener      whether or not this call was made due to a notification
	 *                          to the gui that the selection changed
	 */
	void setSelectedComponents(Collection<? extends DtElementPath> selectedElements, boolean fromListener)
	{
		// if selection is being changed programatically, not through a user
		// initiated action, ignore selection listener notifications
		if ((!ignoreSelectionEvents) && (currentGraph != null)) {
			try {
				if (!fromListener) {
					// When the call does not come from a listener, the bean blocks its own
					// selection callbacks until the finally block clears the flag. In both cases
					// the flag ends up false afterwards.
					ignoreSelectionEvents = true;
				}
				// now select, cells corresponding to collection
				Collection<ComponentNode> cellsToSelect = new ArrayList<ComponentNode>(selectedElements.size());
				for (DtElementPath eachSelectedElement : selectedElements) {
					Object eachCell = currentGraph.getComponentNode(eachSelectedElement);
					// Each path is cast straight to a node with no null check, so the selection
					// may hold nulls for paths not shown in this graph.
					cellsToSelect.add((ComponentNode) eachCell);
				}
				currentGraph.setSelectionCells(cellsToSelect.toArray());
				// Recorded as the selection, which a rebuild of the view restores; paths not shown
				// are left out.
				this.selectedElements = new ArrayList<FlowElement>(cellsToSelect);
				this.selectedElements.removeIf(cell -> cell == null);
				// Make sure a non-empty selection is within current view.
				Object newSelectionCell  = currentGraph.getSelectionCell();
				mxRectangle bounds = currentGraph.getBoundingBox(newSelectionCell);
				if (bounds != null) {
					Rectangle viewRect = panel.getGraphControl().getVisibleRect();
					if (!viewRect.contains(bounds.getRectangle())) {
						// current selection is outside the window, make it visible
						Object rootCell = currentGraph.getModelRootNode();
						// The root node is brought into view by centering. Any other node is
						// scrolled into the middle of the viewport: the target rectangle is one
						// viewport in size and starts half a viewport up and left of the node's
						// origin.
						if (rootCell.equals(newSelectionCell)) {
							panel.center(true);
						} else {
							Dimension viewSize = panel.getViewport().getSize();
							Rectangle target = new Rectangle(
									(int)(bounds.getX() - viewSize.getWidth()/2), 
									(int)(bounds.getY() - viewSize.getHeight()/2), 
									(int)viewSize.getWidth(), 
									(int)viewSize.getHeight());
							panel.getGraphControl().scrollRectToVisible(target);
						}
					}
				}
			} finally {
				ignoreSelectionEvents = false;
			}
		}
	}

	/**
	 * A flag indicating whether the bean is running within the context
	 * of the full product, or within a visual bean editing environment.
	 *
	 * @return  true if the bean is running within the full product,
	 *          or false if it is running within an editing environment
	 */
	public boolean isRuntime() {
		return isRuntime;
	}

	/**
	 * Adds the specified workflow bean listener to this object.
	 * These listeners will gain notification of certain events
	 * that occur during the loading and user manipulation of this bean.
	 *
	 * @param listener  the listener to be notified of events within this bean
	 */
	public void addFlowBeanListener(FlowBeanListener listener) {
		flowBeanListeners.add(listener);
	}

	/**
	 * Removes the specified workflow bean listener from this object.
	 *
	 * @param listener  the listener to be removed
	 */
	public void removeFlowBeanListener(FlowBeanListener listener) {
		flowBeanListeners.remove(listener);
	}

	/**
	 * Retrieves the FlowPanel component that comprises this bean.
	 *
	 * @return  the FlowPanel used to show the graph,
	 *          or null if no panel exists
	 */
	public FlowPanel getPanel() {
		return panel;
	}

	/**
	 * Retrieves the flow graph associated with this bean,
	 * or null if no graph is set yet.
	 *
	 * @return  the FlowGraph associated with this bean,
	 *          or null if no graph exists
	 */
	public FlowGraph getGraph() {
		return currentGraph;
	}

	/**
	 * Retrieves the flow layout associated with this bean,
	 * or null if no layout is set yet.
	 *
	 * @return  the layout used to construct the flow graph
	 *          shown within this bean
	 */
	public LAYOUT getFlowLayout() {
		return currentLayout;
	}

	/**
	 * Returns the current model loaded into this bean,
	 * or null if no model is set yet.
	 *
	 * @return  the currently displayed model,
	 *          or null if no model is set
	 */
	public DtModelManager getModel() {
		return currentModelMgr;
	}

	/**
	 * Sets a new model into this bean.
	 * If the specified model path is null, this method
	 * will clear the current model.
	 *
	 * @param modelPath  the path identifying the component that
	 *          will drive the newly created flow chart,
	 *          or null to clear the current model
	 * @throws DtModelException if the current model can't be loaded
	 */
	public final void setModel(DtComponentPath modelPath) throws DtModelException
	{
		preSetModel();

		// remove listeners
		FlowGraph oldGraph = currentGraph;
		if (currentModelMgr != null) {
			currentModelMgr.removeValListener(validationListener);
			currentModelMgr.removeModelEventListener(modelListener);
		}
		if (oldGraph != null) {
			oldGraph.removeSelectionListener(selectionListener);
			Dimension viewSize = panel.getViewport().getViewSize();
			Rectangle viewRect = panel.getViewport().getViewRect();
			// Stores the view as an offset from the center of the view size, not as an absolute
			// position. For example, a 2000-wide view scrolled to x=600 saves left=400.
			int left = viewSize.width/2 - viewRect.x;
			int top = viewSize.height/2 - viewRect.y;

			lastView.put(new DtComponentPath(oldGraph.getModelRoot()), 
                        new ScaledRectangle(left, top, viewRect.width, viewRect.height, panel.getGraph().getView().getScale()));
		}

		// check for clear
		if (modelPath == null) {
			currentModelMgr = null;
			currentGraph = null;
			currentLayout = null;
			selectedElements = null;
			panel.setGraph(FlowPanel.BLANK_GRAPH, FlowPanel.BLANK_LAYOUT);
		}
		else {
			// install the new model
			currentGraph = createGraph(modelPath.getLastPathComponent());
			currentGraph.addSelectionListener(selectionListener);
			currentLayout = createLayout();

			// call to install default workflow view begins here
			panel.setGraph(currentGraph, currentLayout);

			// The lookup works only if DtComponentPath has value equality, because the saved key
			// is a different instance.
			ScaledRectangle bounds = lastView.get(modelPath);
			// The layout must be validated before the view size is read for centering or
			// restoring.
			invalidate();
			validate();
			if (bounds == null) {
				panel.centerAndScale(true, 1.0);
			} else {
				panel.zoomTo(bounds.scale, panel.isCenterZoom());
				// restore the saved view relative to the current view size
				Dimension viewSize = panel.getViewport().getViewSize(); 
				// Reverses the saved offset against the current view size, so the view still lines
				// up if the graph's size changed. With a 2000-wide view and left=400, this scrolls
				// to x=600.
				int left = viewSize.width/2 - bounds.x;
				int top = viewSize.height/2 - bounds.y;
				Rectangle viewRect = new Rectangle(left, top, bounds.width, bounds.height);
				panel.getGraphControl().scrollRectToVisible(viewRect);
			}

			// listen for validation information
			DtModelManager newModelMgr = modelPath.getLastPathComponent().getModelManager();
			// Tells whether the same model manager is being reloaded or a new one is loaded. It
			// decides whether the selection is announced to listeners.
			boolean modelChanged = (newModelMgr != currentModelMgr); 

			currentModelMgr = newModelMgr;
			currentModelMgr.addValListener(validationListener);

			// listen for model events
			currentModelMgr.addModelEventListener(modelListener);

			// handle any current validation results that exist for the model
			handleValidationEvent(currentModelMgr.getMostRecentModelValidationEvent());

			// determine what will be selected in the new model
			List<FlowElement> cellsToSelect = new ArrayList<FlowElement>();
			// The old selection is matched to the new graph by path. Elements with no node in the
			// new graph are dropped, and with no prior selection the root is selected.
			if (selectedElements != null) {
				// update the ComponentNode references in the selectedElements list,
				// some references will also be removed if the old node doesn't exist in this new model
				for (FlowElement cell : selectedElements) {
					DtElementPath path = cell.getPath();
					Object newCell = currentGraph.getComponentNode(path);
					if (newCell != null) {
						cellsToSelect.add((ComponentNode) newCell);
					}
				}
			}
			else {
				cellsToSelect.add(currentGraph.getModelRootNode());
			}

			// based on any selections existing from the old
			// graph display, determine what happens
			if (cellsToSelect.isEmpty()) {
				// nothing left to select
				handleElementSelection(null, modelChanged);
			}
			else {
				// select the appropriate graph cells
				ignoreSelectionEvents = true;
				Collection<FlowElement> selectCells = new ArrayList<FlowElement>(cellsToSelect.size());
				selectCells.addAll(cellsToSelect);
				currentGraph.setSelectionCells(selectCells.toArray());
				ignoreSelectionEvents = false;

				// notify about the new selection
				handleElementSelection(cellsToSelect, modelChanged);
			}
		}

		// alert our listeners in the order they were added
		notifyListeners(oldGraph, currentGraph);

		postSetModel();
	}

	protected void preSetModel() {
	}

	protected void postSetModel() {
	}

	protected abstract FlowPanel createPanel(Color background);

	protected abstract FlowGraph createGraph(DtComponent rootComponent) throws DtModelException;

	protected abstract LAYOUT createLayout() throws DtModelException;

	protected abstract void constructBean(JComponent bean);

	/**
	 * Updates any listeners who are interested that the flow graph has changed.
	 *
	 * @param oldGraph  the previous flow graph
	 * @param newGraph  the new flow graph
	 */
	protected void notifyListeners(FlowGraph oldGraph, FlowGraph newGraph) {
		for (FlowBeanListener listener : flowBeanListeners) {
			listener.graphChanged(oldGraph, newGraph);
		}
	}

	// handles flow element click events fired from the contained
	// flow graphs
	private void handleElementClick(FlowElement element, int clickCount, int button) {

		// handle the double-click case by forwarding an object that will inform
		// our listeners what item in the graph was clicked
		if (button == 1 && clickCount == 2) {
			WorkflowDoubleClickEvent clickEvent = null;
			// A control flow with both ends null is treated as not yet set up, so no double-click
			// event is sent for it. An exception while reading its ends leaves it clickable.
			Object clickedObject = null;

			// determine what object was clicked in the graph
			if (element instanceof ComponentNode) {
				clickedObject = ((ComponentNode) element).getComponent();
				clickEvent = new WorkflowDoubleClickEvent((DtComponentPath) clickedObject);
			}
			else if (element instanceof ControlFlowEdge) {
				clickedObject = element.getPath().getLastPathElement();
				DtControlFlow cf = (DtControlFlow) clickedObject;

				// a newly added control flow may not be fully initialized yet;
				// failures while checking its ends are ignored
				try {
					if (cf.getFrom() == null && cf.getTo() == null) {
						clickedObject = null;
					}
				} catch (Throwable t) {
					;
				}

				if (clickedObject == null) {
					clickEvent = null;
				} else {
					clickEvent = new WorkflowDoubleClickEvent(cf);
				}
			}
			else if (element instanceof DataFlowEdge) {
				clickedObject = element.getPath().getLastPathElement();
				DtDataFlow df = (DtDataFlow) clickedObject;
				clickEvent = new WorkflowDoubleClickEvent(df);
			}
			else if (element instanceof AnnotationNode) {
				clickEvent = new WorkflowDoubleClickEvent(((AnnotationNode) element).getAnnotation());
			}

			// fire a workflow double click message to all listeners
			if (clickEvent != null) {
				for (FlowBeanListener listener : flowBeanListeners) {
					listener.doubleClickOccurred(clickEvent);
				}
			}
		}
		// and for right clicks, forward an event that will
		// cause a context menu to show up
		else if (button == 3 && clickCount == 1) {
			PopupTriggerEvent popupEvent = null;
			if (element != null) {
				// fire a click event containing the modelPath array
				// of the selected nodes, plus any nodes within the selection
				// if none of them equal the clicked cell
				Point clickPoint = this.getMousePosition();
				List<DtElementPath> selection = new ArrayList<DtElementPath>();
				selection.add(element.getPath());
				if (element instanceof ComponentNode) {
					boolean isElementSelected = false;
					List<DtElementPath> currentSelection = new ArrayList<DtElementPath>();
					for (Object each : currentGraph.getSelectionCells()) {
						if (each instanceof ComponentNode) {
							if (!isElementSelected) {
								isElementSelected =
									element.equals(each);
							}
							currentSelection.add(((ComponentNode) each).getPath());
						}
					}
					// Right-clicking a node that is part of the selection targets the whole
					// selected node set. Otherwise only the clicked element is targeted.
					if (isElementSelected) {
						// use the cells that are selected
						selection = currentSelection;
					}
				}
				popupEvent = new PopupTriggerEvent(this,
						selection,  element, clickPoint);
			}
			else {
				// fire a generic click event message coming from the Workflow
				Point clickPoint = this.getMousePosition();
				if (clickPoint != null) {
					popupEvent = new PopupTriggerEvent(this, clickPoint);
				}
			}

			if (popupEvent != null) {
				for (FlowBeanListener listener : flowBeanListeners) {
					listener.contextMenuRequested(popupEvent);
				}
			}
		}
	}

	private void handleElementSelection(List<FlowElement> elements, boolean fromGui)
	{
		// If the selection notification is already being ignored, then do not proceed.
		// Selection notifications while the graph handler is visible are ignored as well.
		if ((!ignoreSelectionEvents) && (elements != null) && (!panel.getGraphHandler().isVisible())) {

			ignoreSelectionEvents = true;

			try {
				this.selectedElements = elements;

				// nothing special to do here other than say a new selection occurred
				if (fromGui) {
					// create a distinct set of the selected nodes' dt model paths
					Set<DtElementPath> selectedPathsSet = new HashSet<DtElementPath>();
					for (FlowElement e : elements) {
						selectedPathsSet.add(e.getPath());
					}
					List<DtElementPath> selectedPaths = new ArrayList<DtElementPath>(selectedPathsSet);

					// create the event then send it off
					ModelElementSelectionEvent sel = new ModelElementSelectionEvent(selectedPaths, 6);
					for (FlowBeanListener listener : flowBeanListeners) {
						listener.modelElementsSelected(sel);
					}
				}

			} finally {
				ignoreSelectionEvents = false;
			}
		}
	}

	private void handleValidationEvent(ValidationEvent event)
	{
		// if there's a valid event and an existing graph we can operate on
		if ((event != null) && (currentGraph != null)) {

			// clear out any old result data for flow components
			for (ComponentNode cell : currentGraph.getComponentNodes()) {
				cell.clearValidationResults();
			}

			// add each validation result to the appropriate flow component
			for (ValidationResult result : (List<ValidationResult>) (List) event.getValidationResultList()) {

				if (result == null) continue;

				DtModelElement element = result.getModelElement();
				if (element == null) continue;

				try {
					// get the object from the result's model element that has
					// results we want to update the display with
					DtComponent component;
					if (element instanceof DtComponent) {
						component = (DtComponent) element;
					}
					else {
						// A result on a non-component element is attached to the component that
						// owns it.
						component = element.getParentComponent();
					}
					// add the validation result to each ComponentNode that is associated with the DtComponent
					for (ComponentNode vertex : currentGraph.getComponentNodes(component)) {
						vertex.addValidationResults(result);
					}
				} catch (Throwable t) {
					// One bad result is logged and skipped without stopping the rest.
					t.printStackTrace();
				}
			}
		}
	}

}
