/*
 * Builds and serves a JGraphX graph of a design model: components become ComponentNode vertices,
 * Process components can also get left and right HangerNode vertices tied to them by HangerEdges,
 * and control, data and reference flows become edges between those nodes. Each node and edge is
 * indexed by its model path in private maps, so a DtElementPath can later be turned back into a
 * cell for lookups, annotations and selection. Lookups first pass paths through handleTaskPlan,
 * which can replace a plan, analysis or reference path with a related parent or child path. Nodes
 * must be added before the edges or annotations that refer to them, since those methods return
 * null when an end is missing. Drawing, labels, visibility and selection are overridden to defer
 * to the FlowElement cells, apply FlowFilters and notify FlowSelectionListeners.
 */
package com.elranex.desktop.sdk.flow.graph;

import com.elranex.desktop.sdk.flow.annotations.Annotation;
import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.edge.DataFlowEdge;
import com.elranex.desktop.sdk.flow.edge.FlowEdge;
import com.elranex.desktop.sdk.flow.edge.HangerEdge;
import com.elranex.desktop.sdk.flow.edge.ReferenceEdge;
import com.elranex.desktop.sdk.flow.gui.FlowCanvas;
import com.elranex.desktop.sdk.flow.layout.simflow.Side;
import com.elranex.desktop.sdk.flow.node.AbstractNode;
import com.elranex.desktop.sdk.flow.node.AnnotationNode;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.flow.node.FlowNode;
import com.elranex.desktop.sdk.flow.node.HangerNode;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtDesignPlan;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtAccessControlException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.canvas.mxICanvas;
import com.mxgraph.canvas.mxImageCanvas;
import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FlowGraph extends mxGraph
{
    /**
     * Read once when the class loads, from the FIPER_DEFAULT preferences, with false as the
     * default; when true, control, data and hanger edges get the rounded style, while reference
     * and annotation edges keep the default.
     */
    private static final boolean useRoundEdges =
        PreferencesMgr.getBoolean("FIPER_DEFAULT", "RoundEdges", false);
    /**
     * When true, Process components get hanger nodes, and flows that start or end at the parent
     * component attach to those hangers instead of its main node.
     */
    private final boolean useHangers;
    /**
     * Switches path normalization in handleTaskPlan between the runtime and the design-time rules.
     */
    private final boolean isRuntime;
    private final DtComponent modelRoot;

    /**
     * Main node per component path, kept in insertion order; getEdgeNodes looks endpoints up here
     * after normalizing them.
     */
    private final Map<DtComponentPath,ComponentNode> compMainNodeMap;
    /**
     * Filled only for Process components when useHangers is set; in getEdgeNodes the left hanger
     * starts flows from the parent and the right hanger ends flows into it.
     */
    private final Map<DtComponentPath,HangerNode> compLeftMap;
    private final Map<DtComponentPath,HangerNode> compRightMap;
    /**
     * Holds the same main nodes as compMainNodeMap, keyed by the component's element path;
     * insertion order makes getComponentNodes list nodes in the order they were added.
     */
    private final Map<DtElementPath,ComponentNode> compNodeMap;
    /**
     * Edges keyed by their own path; getFlowElement searches data edges first, then control edges,
     * then component nodes.
     */
    private final Map<DtElementPath,FlowEdge> controlEdgeMap;
    private final Map<DtElementPath,FlowEdge> dataEdgeMap;
    /**
     * An entry is created on demand by getAnnotationNodeSet and dropped by deleteNode once its set
     * is empty.
     */
    private final Map<FlowElement,Set<AnnotationNode>> elemAnnotationMap;

    /**
     * Copy-on-write, so a notification loop iterates over a snapshot and listeners may be added or
     * removed meanwhile; adding the same listener twice keeps one entry.
     */
    private final Set<FlowSelectionListener> selectionListeners =
            new CopyOnWriteArraySet<FlowSelectionListener>();

    private final Set<FlowFilter> flowFilters = new CopyOnWriteArraySet<FlowFilter>();

    public FlowGraph(DtComponent modelRoot, boolean isRuntime, boolean useHangers)
    {
        this.compMainNodeMap = new LinkedHashMap<DtComponentPath,ComponentNode>();
        this.compLeftMap = new HashMap<DtComponentPath,HangerNode>();
        this.compRightMap = new HashMap<DtComponentPath,HangerNode>();
        this.compNodeMap = new LinkedHashMap<DtElementPath,ComponentNode>();
        this.controlEdgeMap = new HashMap<DtElementPath,FlowEdge>();
        this.dataEdgeMap = new HashMap<DtElementPath,FlowEdge>();
        this.elemAnnotationMap = new HashMap<FlowElement,Set<AnnotationNode>>();

        this.modelRoot = modelRoot;
        this.isRuntime = isRuntime;
        this.useHangers = useHangers;

        // Resizing is off here, and resizeCell below also ignores resize requests.
        super.setCellsResizable(false);

        // Changes the shared stylesheet's default edge style, so edges without their own
        // strokeColor or strokeWidth draw black at width 1.5.
        Map<String,Object> defaultEdgeStyle = getStylesheet().getDefaultEdgeStyle();
        defaultEdgeStyle.put(mxConstants.STYLE_STROKECOLOR, "black");
        defaultEdgeStyle.put(mxConstants.STYLE_STROKEWIDTH, "1.5");
    }

    public boolean isRuntime()
    {
        return isRuntime;
    }

    public DtComponent getModelRoot()
    {
        return modelRoot;
    }

    public ComponentNode getModelRootNode()
    {
        // The root is found through the normalized path, so at runtime a root that is a task plan
        // resolves to its parent's node.
        DtComponentPath compPath = handleTaskPlan(new DtComponentPath(modelRoot));
        return compMainNodeMap.get(compPath);
    }

    /**
     * Registers the main node under both the component path and its element path, and for a
     * Process with hangers also adds both hanger nodes and their edges. Nothing checks for an
     * existing entry, so adding the same path again adds a second cell and the maps then point to
     * the newer one.
     */
    public ComponentNode addNode(DtComponentPath compPath) throws DtModelException
    {
        DtComponent comp = compPath.getLastPathComponent();

        ComponentNode modelMainNode = new ComponentNode(compPath, isRuntime);
        super.addCell(modelMainNode);
        compMainNodeMap.put(compPath, modelMainNode);

        DtElementPath elemPath = new DtElementPath(compPath);
        compNodeMap.put(elemPath, modelMainNode);

        // Only components that are instances of the Process type get hangers.
        if (useHangers && comp.isInstanceOf("com.elranex.system.component.Process"))
        {
            HangerNode modelLeftNode = new HangerNode(compPath, Side.Left);
            HangerNode modelRightNode = new HangerNode(compPath, Side.Right);
            super.addCell(modelLeftNode);
            super.addCell(modelRightNode);

            elemPath = new DtElementPath(compPath);
            // The left edge runs main node to left hanger and the right edge runs right hanger to
            // main node, since addEdge(FlowEdge) uses nodeA as source and nodeB as target.
            HangerEdge modelLeftEdge = new HangerEdge(elemPath, Side.Left, modelMainNode, modelLeftNode);
            HangerEdge modelRightEdge = new HangerEdge(elemPath, Side.Right, modelRightNode, modelMainNode);

            if (useRoundEdges)
            {
                modelLeftEdge.setStyle("rounded=true");
                modelRightEdge.setStyle("rounded=true");
            }

            addEdge(modelLeftEdge);
            addEdge(modelRightEdge);

            compLeftMap.put(compPath, modelLeftNode);
            compRightMap.put(compPath, modelRightNode);
        }

        return modelMainNode;
    }

    /**
     * Attaches an annotation to a component node or a control-flow edge found by exact path;
     * data-flow edges are not searched, and null is returned when no host matches. The link is a
     * dashed black edge from the annotation node to its host, with the annotation ID as the edge's
     * id.
     */
    public AnnotationNode addNode(DtElementPath host, Annotation annotation) throws DtModelException
    {
        FlowElement elem = compNodeMap.get(host);

        if (elem == null)
            elem = controlEdgeMap.get(host);

        if (elem != null)
        {
            AnnotationNode annoNode = new AnnotationNode(elem, annotation);

            Set<AnnotationNode> annotationNodeSet = getAnnotationNodeSet(elem);
            annotationNodeSet.add(annoNode);

            super.addCell(annoNode);

            insertEdge(getDefaultParent(), annotation.getID(),
                null, annoNode, elem, "dashed=true;strokeColor=black");

            return annoNode;
        }
        else
            return null;
    }

    /**
     * Adds the edge only when the last component of parentPath is, by reference, the flow's
     * parent; otherwise, or when either end node is not registered, it adds nothing and returns
     * null.
     */
    public ControlFlowEdge addEdge(DtComponentPath parentPath, DtControlFlow flow)
        throws DtModelException
    {
        if (parentPath.getLastPathComponent() != flow.getParentComponent())
            return null;

        // A null from or to stands for the parent itself; getEdgeNodes then picks the parent's
        // main node or, with hangers, its left or right hanger.
        EdgeNodes edgeNodes =
                getEdgeNodes(parentPath, flow.getFrom(), flow.getTo(), useHangers);

        if (edgeNodes.from != null && edgeNodes.to != null)
        {
            ControlFlowEdge edge = new ControlFlowEdge(parentPath, flow,
                    edgeNodes.from, edgeNodes.to);

            if (useRoundEdges)
                edge.setStyle("rounded=true");

            addEdge(edge, getDefaultParent(),
                edgeNodes.from, edgeNodes.to, null);

            // Keyed by the edge's own path so getFlowElement and addNode for annotations can find
            // it.
            controlEdgeMap.put(edge.getPath(), edge);

            return edge;
        }
        else
            return null;
    }

    /**
     * Works like the control-flow overload, but the ends are the components that own the source
     * and target variables, and value is handed to the edge.
     */
    public DataFlowEdge addEdge(DtComponentPath parentPath, DtDataFlow flow, DtVariable value)
        throws DtModelException
    {
        if (parentPath.getLastPathComponent() != flow.getParentComponent())
            return null;

        DtVariable toVar = flow.getTo();
        DtVariable fromVar = flow.getFrom();
        DtComponent toComp = toVar.getParentComponent();
        EdgeNodes edgeNodes =
            getEdgeNodes(parentPath, fromVar.getParentComponent(), toComp, useHangers);

        if (edgeNodes.from != null && edgeNodes.to != null)
        {
            DataFlowEdge edge = new DataFlowEdge(parentPath, flow, value,
                edgeNodes.from, edgeNodes.to);

            if (useRoundEdges)
                edge.setStyle("rounded=true");

            addEdge(edge, getDefaultParent(), edgeNodes.from, edgeNodes.to, null);

            dataEdgeMap.put(edge.getPath(), edge);

            return edge;
        }
        else
            return null;
    }

    /**
     * Links two added components by element path without normalization; the edge goes under the
     * source's parent path, or under the source path when it has no parent, and no lookup map
     * holds it.
     */
    public Object addEdge(DtComponentPath sourcePath, DtComponentPath targetPath)
        throws DtModelException
    {
        DtElementPath sourceEp = new DtElementPath(sourcePath);
        DtElementPath targetEp = new DtElementPath(targetPath);

        FlowNode fromNode = compNodeMap.get(sourceEp);
        FlowNode toNode = compNodeMap.get(targetEp);

        if (fromNode != null && toNode != null)
        {
            DtElementPath parentEp = sourceEp.getParentPath();
            if (parentEp == null)
                parentEp = sourceEp;

            ReferenceEdge ne = new ReferenceEdge(parentEp, fromNode, toNode);

            addEdge(ne);

            return ne;
        }
        else
            return null;
    }

    /**
     * Finds the annotation's node by identity in its owner's set, then removes it from the graph
     * and from the set; an owner not found in the graph leaves everything unchanged.
     */
    public void deleteNode(Annotation annotation)
    {
        FlowElement component = getFlowElement(annotation.getOwner());

        if (component != null)
        {
            Set<AnnotationNode> annonodes = getAnnotationNodeSet(component);

            AnnotationNode node = null;

            for (AnnotationNode elem : annonodes)
            {
                if (elem.getAnnotation() == annotation)
                {
                    node = elem;
                    break;
                }
            }

            if (node != null)
            {
                annonodes.remove(node);
                removeCells(new Object[] { node });
            }

            // getAnnotationNodeSet creates an empty set when none exists, so this also drops an
            // entry made only by the lookup above.
            if (annonodes.isEmpty())
                elemAnnotationMap.remove(component);
        }
    }

    /**
     * Centers the node at the given point by updating its geometry
     * in the model.
     */
    public void setCenter(FlowNode node, double x, double y)
    {
        // The geometry is cloned so the change goes through the model's setGeometry instead of
        // editing the cell's current geometry in place. Example: width 80, height 40 and centre
        // (100, 50) give a top-left corner of (60, 30).
        mxGeometry g = (mxGeometry)node.getGeometry().clone();

        double nx = x - g.getWidth() / 2;
        double ny = y - g.getHeight() / 2;

        g.setX(nx);
        g.setY(ny);

        getModel().setGeometry(node, g);
    }

    /**
     * Null input or no match returns null; the component-node step uses the normalized component
     * path.
     */
    public FlowElement getFlowElement(DtElementPath element)
    {
        FlowElement elem = null;
        if (element != null)
        {
            elem = dataEdgeMap.get(element);

            if (elem == null)
                elem = controlEdgeMap.get(element);

            if (elem == null)
                elem = getComponentNode(element);
        }

        return elem;
    }

    /**
     * Any element path, such as a variable or flow path, is cut down to its component path and
     * normalized, so it maps to that component's node.
     */
    public ComponentNode getComponentNode(DtElementPath element)
    {
        DtComponentPath compPath = element.getComponentPath();
        compPath = handleTaskPlan(compPath);

        DtElementPath testPath = new DtElementPath(compPath);

        return compNodeMap.get(testPath);
    }

    /**
     * Matches the last component by identity, so one component reached through several paths
     * yields several nodes.
     */
    public List<ComponentNode> getComponentNodes(DtComponent component)
    {
        List<ComponentNode> list = new ArrayList<ComponentNode>();

        for (ComponentNode node : compNodeMap.values())
        {
            if (node.getComponent().getLastPathComponent() == component)
                list.add(node);
        }

        return list;
    }

    public List<ComponentNode> getComponentNodes()
    {
        Collection<ComponentNode> nodes = compNodeMap.values();
        // Returns a copy in insertion order; changing it leaves the graph's maps untouched.
        return new ArrayList<ComponentNode>(nodes);
    }

    /**
     * Uses the raw component path, without handleTaskPlan; it returns both hangers with the left
     * one first, or an empty immutable list when either one is missing.
     */
    public List<HangerNode> getHangerNodes(DtElementPath element)
    {
        DtComponentPath compPath = element.getComponentPath();

        HangerNode leftNode = compLeftMap.get(compPath);
        HangerNode rightNode = compRightMap.get(compPath);

        if (leftNode != null && rightNode != null)
        {
            List<HangerNode> list = new LinkedList<HangerNode>();
            list.add(leftNode);
            list.add(rightNode);

            return list;
        }
        else
            return Collections.emptyList();
    }

    /**
     * Union of all left and right hangers, in no set order.
     */
    public Set<HangerNode> getHangerNodes()
    {
        Collection<HangerNode> leftNodes = compLeftMap.values();
        Collection<HangerNode> rightNodes = compRightMap.values();

        Set<HangerNode> nodes = new HashSet<HangerNode>();
        nodes.addAll(leftNodes);
        nodes.addAll(rightNodes);

        return nodes;
    }

    /**
     * Returns the live set held in elemAnnotationMap, so changes made by the caller reach the map;
     * for a known element without annotations this registers a new empty set.
     */
    public Set<AnnotationNode> getAnnotationNodes(DtElementPath element)
    {
        FlowElement elem = getFlowElement(element);

        if (elem != null)
            return getAnnotationNodeSet(elem);
        else
            return Collections.emptySet();
    }

    /**
     * Copies every annotation node into a new set.
     */
    public Set<AnnotationNode> getAnnotationNodes()
    {
        Set<AnnotationNode> nodes = new HashSet<AnnotationNode>();

        for (Set<AnnotationNode> set : elemAnnotationMap.values())
        {
            nodes.addAll(set);
        }
        return nodes;
    }

    /**
     * Returns this so calls can be chained.
     */
    public FlowGraph addSelectionListener(FlowSelectionListener listener)
    {
        selectionListeners.add(listener);
        return this;
    }

    public FlowGraph removeSelectionListener(FlowSelectionListener listener)
    {
        selectionListeners.remove(listener);
        return this;
    }

    /**
     * Filters take effect in isCellVisible; adding the same filter twice keeps one entry.
     */
    public FlowGraph addFilter(FlowFilter filter)
    {
        flowFilters.add(filter);
        return this;
    }

    public FlowGraph removeFilter(FlowFilter filter)
    {
        flowFilters.remove(filter);
        return this;
    }

    /**
     * Draws a cell and its label onto the canvas.
     *
     * @param canvas
     *            Canvas to paint the cell on.
     * @param state
     *            State which represents the cell.
     * @param drawLabel
     *            Whether the state's label is drawn; nothing is drawn if it is null or empty.
     */
    @Override
    public void drawState(mxICanvas canvas, mxCellState state, boolean drawLabel)
    {
        // The label is fetched only when drawLabel is set; a null state skips everything below
        // because cell is then null.
        String labelStr = (drawLabel && state != null) ? state.getLabel() : null;
        Object cell = (state != null) ? state.getCell() : null;

        // The current view root and the model root are not drawn.
        if (  cell != null            &&
              cell != view.getCurrentRoot() &&
              cell != model.getRoot()       )
        {
            if (cell instanceof FlowElement)
            {
                FlowElement cl = (FlowElement)cell;
                // Lets the element adjust the cell state before the cell and its label are drawn
                // from it.
                cl.alterState(state);
            }

            Object gcCell = null; //GraphLibCell
            Object gcLabel = null; //GraphLibCell

            if (model.isVertex(cell))
            {
                // A FlowNode draws itself only on a FlowCanvas; other vertices and all edges use
                // the canvas's drawCell.
                if (cell instanceof FlowNode && canvas instanceof FlowCanvas)
                {
                    FlowNode fn = (FlowNode)cell;
                    FlowCanvas fc = (FlowCanvas)canvas;
                    gcCell = fn.draw(this, fc);
                }
                else
                    gcCell = canvas.drawCell(state);
            }
            else if (model.isEdge(cell))
            {
                gcCell = canvas.drawCell(state);
            }

            //Clip the label to the cell bounds if the label is clipped
            Shape clip = null;
            Rectangle rect = state.getRectangle();

            Object clipCanvas = (isLabelClipped(state.getCell())) ? canvas : null;

            // An image canvas is unwrapped to its Graphics2D canvas to reach the Graphics whose
            // clip is set.
            if (clipCanvas instanceof mxImageCanvas)
            {
                clipCanvas = ((mxImageCanvas)clipCanvas).getGraphicsCanvas();
            }

            if (clipCanvas instanceof mxGraphics2DCanvas)
            {
                Graphics g = ((mxGraphics2DCanvas)clipCanvas).getGraphics();
                // The old clip is kept so it can be restored after the label, whether or not a
                // label is drawn.
                clip = g.getClip();
                g.setClip(rect);
            }

            if (labelStr != null && !labelStr.isEmpty() && state.getLabelBounds() != null)
            {
                gcLabel = canvas.drawLabel(labelStr, state, isHtmlLabel(cell));
            }

            if (clipCanvas instanceof mxGraphics2DCanvas)
            {
                ((mxGraphics2DCanvas)clipCanvas).getGraphics().setClip(clip);
            }

            // cellDrawn is called only when the canvas returned an object for the cell.
            if (gcCell != null)
                cellDrawn(canvas, state, gcCell, gcLabel);
        }
    }

    /**
     * Returns the string value to be used as a label for the given cell.
     *
     * @param cell Object for which the label should be returned.
     * @return The value of the given cell as a string.
     */
    @Override
    public String getLabel(Object cell)
    {
        // A null cell yields an empty label; FlowElements give their own label and other cells use
        // mxGraph's default.
        String value = "";

        if (cell != null)
        {
            if (cell instanceof FlowElement)
                value = ((FlowElement)cell).getLabel();
            else
                value = super.getLabel(cell);
        }

        return value;
    }

    public String getToolTipForCell(Object cell)
    {
        // The cell must be an mxCell, since it is cast directly; only FlowNode vertices have tips,
        // and every other cell gets an empty string.
        mxCell c = (mxCell)cell;
        String tip = "";

        if (c.isVertex() && c instanceof FlowNode)
            tip = ((FlowNode)c).getToolTipText();

        return tip;
    }

    /**
     * Returns true if the cell is visible and every registered flow filter
     * accepts it.
     */
    @Override
    public boolean isCellVisible(Object cell)
    {
        // Cells that are not FlowElements, or that mxGraph already hides, skip the filters.
        boolean vis = super.isCellVisible(cell);

        if (vis && cell instanceof FlowElement)
        {
            for (FlowFilter filter : flowFilters)
            {
                if (! filter.isFlowElementVisible((FlowElement)cell))
                {
                    vis = false;
                    break;
                }
            }
        }

        return vis;
    }

    /**
     * Sets the selection cell.
     */
    public void setSelectionCell(Object cell)
    {
        // Passing null goes to clearSelection, which keeps the current selection.
        setSelectionCells((cell == null) ? null : new Object[] { cell });
    }

    /**
     * Sets the selection cells.
     */
    @Override
    public void setSelectionCells(Object[] cells)
    {
        // Because clearSelection does nothing, a null or empty array leaves both the selection and
        // the listeners untouched.
        if (cells == null || cells.length == 0)
        {
            clearSelection();
            return;
        }

        List<FlowElement> flowElems = new ArrayList<FlowElement>();
        List<Object> selCells = new ArrayList<Object>();

        for (Object cell : cells)
        {
            if (cell instanceof FlowElement)
            {
                // Selecting a control or hanger edge also selects the component node named by the
                // last component path of its path and reports that node too; the edge itself is
                // still selected below.
                if (cell instanceof ControlFlowEdge || cell instanceof HangerEdge)
                {
                    FlowElement elem = (FlowElement)cell;
                    DtElementPath ep = elem.getPath();
                    ComponentNode cn = getComponentNode(ep.getLastComponentPath());

                    if (cn != null)
                    {
                        selCells.add(cn);
                        flowElems.add(cn);
                    }
                }
                else if (cell instanceof ReferenceEdge)
                {
                    // Reference edges are neither selected nor reported.
                    continue;
                }

                flowElems.add((FlowElement)cell);
            }

            // Cells that are not FlowElements are selected but not reported.
            selCells.add(cell);
        }

        // Empty only when every cell was a reference edge; the previous selection then stays.
        if (selCells.isEmpty())
            return;

        // Listeners get only the FlowElements passed in, plus any added component nodes, not the
        // whole selection.
        super.setSelectionCells(selCells.toArray());

        for (FlowSelectionListener listener : selectionListeners)
            listener.flowElementSelected(flowElems);
    }

    /**
     * Sets the selection cells.
     */
    public void setSelectionCells(Collection<Object> cells)
    {
        // Follows the array form; a null collection keeps the current selection.
        setSelectionCells((cells == null) ? null : cells.toArray());
    }

    /**
     * Does nothing; the current selection is kept.
     */
    @Override
    public void clearSelection()
    {
    }

    /**
     * Adds the cell to the selection.
     */
    public void addSelectionCell(Object cell)
    {
        if (cell != null)
            addSelectionCells(new Object[] { cell });
    }

    /**
     * Adds the cells to the selection.
     */
    @Override
    public void addSelectionCells(Object[] cells)
    {
        // After adding, listeners receive every FlowElement now selected, not only the new ones,
        // and edges are not expanded to their component nodes as in setSelectionCells.
        super.addSelectionCells(cells);

        List<FlowElement> flowElems = new ArrayList<FlowElement>();
        Object[] selCells = getSelectionCells();

        if (selCells != null)
            for (Object cell : selCells)
            {
                if (cell instanceof FlowElement)
                    flowElems.add((FlowElement)cell);
            }

        for (FlowSelectionListener listener : selectionListeners)
            listener.flowElementSelected(flowElems);
    }

    /**
     * Cells are not resizable; returns the cell unchanged.
     */
    public Object resizeCell(Object cell, mxRectangle bounds)
    {
        return cell;
    }

    private void addEdge(FlowEdge edge)
    {
        // Connects nodeA as source to nodeB as target under the default parent.
        addEdge(edge, getDefaultParent(), edge.getNodeA(), edge.getNodeB(), null);
    }

    private Set<AnnotationNode> getAnnotationNodeSet(FlowElement component)
    {
        assert(component != null);

        // Creates and stores an empty set on first use, so the returned set is always the stored
        // one and callers can add to it.
        Set<AnnotationNode> set = elemAnnotationMap.get(component);
        if (set == null)
        {
            set = new HashSet<AnnotationNode>();
            elemAnnotationMap.put(component, set);
        }

        return set;
    }

    /**
     * Finds the source and target cells for a flow inside parentPath: an end that is null or the
     * parent itself maps to parentPath, and any other end to its child path. Example with hangers:
     * a flow from the parent to child B gives parent's left hanger to B's main node, and one from
     * B to the parent gives B's main node to parent's right hanger. A node is null when its path
     * was not added or the parent has no hangers.
     */
    private EdgeNodes getEdgeNodes(DtComponentPath parentPath, DtComponent from, DtComponent to,
        boolean useHangers)
    {
        boolean isInnerTo = to == null || to == parentPath.getLastPathComponent();
        boolean isInnerFrom = from == null || from == parentPath.getLastPathComponent();

        DtComponentPath toPath = isInnerTo ? parentPath : parentPath.getChildPath(to);

        // Both ends are normalized, so plan, analysis and reference paths are looked up as
        // handleTaskPlan rewrites them.
        toPath = handleTaskPlan(toPath);

        DtComponentPath fromPath = isInnerFrom ? parentPath : parentPath.getChildPath(from);
        fromPath = handleTaskPlan(fromPath);

        AbstractNode fromNode = (useHangers && isInnerFrom) ? compLeftMap.get(fromPath) : compMainNodeMap.get(fromPath);

        AbstractNode toNode = (useHangers && isInnerTo) ? compRightMap.get(toPath) : compMainNodeMap.get(toPath);

        return new EdgeNodes(fromNode, toNode);
    }

    /**
     * At runtime a task plan maps to its parent path; otherwise a single-run design plan maps to
     * its analysis path, and if that rule changes nothing, a reference whose root is a design-plan
     * analysis maps to the child path of that root. At design time the analysis rule applies to
     * every design plan. Any Throwable is printed and the input path returned unchanged.
     */
    private DtComponentPath handleTaskPlan(DtComponentPath parentPath)
    {
        try
        {
            if (isRuntime)
            {
                //For the case when we ask for Plan
                if (DtDesignPlan.isTaskPlan(parentPath.getLastPathComponent()))
                {
                    return parentPath.getParentPath();
                }
                else
                {
                    DtComponentPath analysisPath = extractAnalysis(parentPath, true);
                    // The identity check relies on extractAnalysis returning the same object when
                    // it changes nothing.
                    if (analysisPath == parentPath)
                        analysisPath = extractReferenceRoot(parentPath);
                    return analysisPath;
                }
            }
            else
            {
                return extractAnalysis(parentPath, false);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return parentPath;
        }
    }

    private DtComponentPath extractAnalysis(DtComponentPath parentPath, boolean onlyForSingleRun)
        throws DtModelException
    {
        // A design plan maps to its analysis path, only for single-run plans when onlyForSingleRun
        // is set. Otherwise, if the grandparent's surrogate plan has this component as its
        // analysis, the grandparent path is returned; every other case returns parentPath itself.
        DtComponent parent = parentPath.getLastPathComponent();
        DtDesignPlan dPlan;

        if (DtDesignPlan.isDesignPlan(parent))
        {
            dPlan = DtDesignPlan.getDesignPlan(parent);

            if (!onlyForSingleRun || dPlan.isSingleRun())
                return dPlan.getAnalysisPath(parentPath);
        }
        else
        {
            DtComponentPath pp = parentPath.getParentPath();

            if (pp != null)
            {
                pp = pp.getParentPath();

                if (pp != null)
                {
                    DtComponent component = pp.getLastPathComponent();

                    dPlan = DtDesignPlan.getSurrogateOf(component);

                    if (dPlan != null && parent.equals(dPlan.getAnalysis()))
                        return pp;
                }
            }
        }

        return parentPath;
    }

    private DtComponentPath extractReferenceRoot(DtComponentPath parentPath)
        throws DtModelException
    {
        DtComponent parent = parentPath.getLastPathComponent();

        if (parent.isReference())
        {
            // An access-control failure while reading the reference root keeps the path unchanged.
            try
            {
                DtComponent referenceRoot = parent.getReferenceRoot();

                if (DtDesignPlan.isDesignPlanAnalysis(referenceRoot))
                    parentPath = parentPath.getChildPath(referenceRoot);
            }
            catch (DtAccessControlException ignored)
            {}
        }

        return parentPath;
    }

    /**
     * Source and target cells handed from getEdgeNodes to the flow addEdge methods.
     */
    private class EdgeNodes
    {
        final FlowNode from;
        final FlowNode to;

        EdgeNodes(FlowNode from, FlowNode to)
        {
            assert(from != null);
            assert(to != null);

            this.from = from;
            this.to = to;
        }
    }
}
