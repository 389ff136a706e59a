/*
 * Merges several layout sources for a flow graph into one layout and places the graph's nodes from
 * it: manually stored positions, an automatic layout, a hanger layout and an annotation layout.
 * Component lookups try the manual layout before the automatic one, and hanger paths try the
 * hanger layout first. Bounds and edge points are unions or extremes over the sources. execute
 * moves component, hanger and annotation nodes inside one model update, centring them horizontally
 * and flipping y. Node drags become positions relative to the parent, stored as "fiper" view data,
 * and are only accepted while the manual layout is unlocked, which the user can do through a
 * prompt.
 */
package com.elranex.desktop.sdk.flow.layout.simflow;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.flow.annotations.Annotation;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.layout.ComponentLayoutInfo;
import com.elranex.desktop.sdk.flow.layout.FlowGraphLayout;
import com.elranex.desktop.sdk.flow.layout.LayoutRectangle;
import com.elranex.desktop.sdk.flow.node.AnnotationNode;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.flow.node.HangerNode;
import com.elranex.desktop.sdk.flow.style.SimflowEdgeStyle;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxConstants;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SimflowLayout implements FlowGraphLayout, ComponentLayoutInfo {

	/** Configures whether the dialog message advising the user with 
	 * information about manually moving components is shown when
	 * a user drags a node 
	 */
	private static boolean showUnlockPrompt = true;

	final FlowGraph graph;
	final JComponent graphComponent;
	final AutoLayoutInfo autoLayoutInfo;
	private ManualLayoutInfo manualLayoutInfo;
	private HangerLayoutInfo hangerLayoutInfo;
	private final AnnotationLayoutInfo annotationLayoutInfo;

	private JPanel unlockPromptPnl;
	private JLabel unlockPromptMsg;
	private JCheckBox unlockPromptChkBox;

	/**
	 * Starts locked, so drags do not store positions until setManualLayoutLock(false) is called or
	 * the user accepts the unlock prompt.
	 */
	private boolean manualLayoutUnlocked = false;

	private static final transient Class<?> CLASS = SimflowLayout.class;


	public SimflowLayout(FlowGraph flowGraph, JComponent jComponent) throws DtModelException{
		DtComponent comp = flowGraph.getModelRoot();
		FontMetrics fm = jComponent.getFontMetrics(jComponent.getFont());

		graph = flowGraph;
		graphComponent = jComponent;

		DtModelManager mgr = comp.getModelManager();
		// Construction order matters: the hanger layout takes the auto layout, and the manual
		// layout takes both, so the auto layout must exist first.
		autoLayoutInfo = new AutoLayoutInfo(mgr, fm, flowGraph.isRuntime());
		hangerLayoutInfo = new HangerLayoutInfo(autoLayoutInfo, fm, flowGraph.isRuntime());
		manualLayoutInfo = new ManualLayoutInfo(autoLayoutInfo, hangerLayoutInfo, mgr, fm, flowGraph.isRuntime());
		annotationLayoutInfo = new AnnotationLayoutInfo(flowGraph, this, fm);
		
		// The edge style receives this object, so default edges are routed from this combined
		// layout.
		flowGraph.getStylesheet().getDefaultEdgeStyle().put(mxConstants.STYLE_EDGE, new SimflowEdgeStyle(this));
	}


	@Override
	public double getOffsetX() {
		try{
			// Centres the root component's layout inside the combined bounds, e.g. bounds width
			// 500 and root width 300 give an offset of 100; any failure, such as a missing root
			// layout, gives 0.
			Rectangle layout = getLayout(graph.getModelRootNode().getPathString());
			return (this.getBounds().getWidth() - layout.getWidth())/2;
		} catch (Throwable t){
			return 0;
		}
	}

	@Override
	public double getOffsetY() {
		try{
			Rectangle layout = getLayout(graph.getModelRootNode().getPathString());
			return (this.getBounds().getHeight() - layout.getHeight())/2;
		} catch (Throwable t){
			return 0;
		}
	}

	public void execute(Object parent) {
		// All geometry and visibility changes happen between beginUpdate and endUpdate, so the
		// model sees them as one batch.
		graph.getModel().beginUpdate();

		double xOffset = getOffsetX();
		// Layout y grows upward and graph y grows downward, so y is negated and then shifted down
		// by this margin: a layout y of 20 becomes a graph y of 64.
		int hmargin = 84;

		for (ComponentNode node : graph.getComponentNodes()) {

			// Nodes without any layout are hidden rather than left at their old position.
			Rectangle layout = getLayout(node.getPathString());

			if (layout != null) {
				double x = layout.getCenterX() + xOffset;
				double y = -layout.getY() + hmargin;

				node.setVisible(true);
				graph.setCenter(node, x, y);
			}
			else {
				node.setVisible(false);
			}
		}

		for(HangerNode node : graph.getHangerNodes()){

			// Hangers are looked up only in the hanger layout, not through the combined lookup.
			LayoutRectangle layout = hangerLayoutInfo.getLayout(node.getPathString());
			if(layout != null){
				double x = layout.getCenterX() + xOffset;
				double y = -layout.getY() + hmargin;

				node.setVisible(true);
				graph.setCenter(node, x, y);
			}
			else{
				node.setVisible(false);
			}
		}


		for (AnnotationNode node : graph.getAnnotationNodes()) {
			LayoutRectangle layout =
					annotationLayoutInfo.getLayout(node.getPathString());

			if (layout != null) {
				// Annotations are placed by their top-left x and given the layout's width and
				// height, whereas components and hangers are centred.
				double x = layout.getX() + xOffset;
				double y = -layout.getY() + hmargin;

				// The geometry is changed on a clone and set through the model, so the change goes
				// through the model update instead of altering the node's geometry in place.
				mxGeometry g = (mxGeometry) node.getGeometry().clone();
				g.setX(x);
				g.setY(y);
				g.setWidth(layout.getWidth());
				g.setHeight(layout.getHeight());

				node.setVisible(true);
				graph.getModel().setGeometry(node, g);
			}
			else {
				node.setVisible(false);
			}
		}
		graph.getModel().endUpdate();
	}

	public void moveCell(Object cell, double x, double y) {
	}

	@Override
	public List<LayoutRectangle> getAllLayouts(){
		List<LayoutRectangle> layouts = new ArrayList<LayoutRectangle>();

		// On any error a dialog is shown and the layouts collected before the failure are
		// returned.
		try {
			for(DtComponentPath path : this.getLaidOutComponents()){
				layouts.add(this.getLayout(path));
			}

		} catch (Throwable e) {
			ExceptionHandler.showError(null, e, ResMgr.getMessage(CLASS, 31363, "msg"),
					ResMgr.getMessage(CLASS, 62576, "ttl"));
		}

		return layouts;
	}

	@Override
	public Collection<DtComponentPath> getLaidOutComponents() throws DtModelException {
		// The set of laid-out components comes only from the automatic layout; manual positions
		// only override where those components sit.
		return autoLayoutInfo.getLaidOutComponents();
	}

	@Override
	public LayoutRectangle getLayout(DtComponentPath path) throws DtModelException {
		// A manually stored position always takes precedence over the automatic one.
		LayoutRectangle layout = manualLayoutInfo.getLayout(path);

		if (layout == null) {
			layout = autoLayoutInfo.getLayout(path);
		}

		return layout;
	}

	@Override
	public LayoutRectangle getLayout(String uid) {
		LayoutRectangle layout = null;

		// Hanger paths are checked in the hanger layout first, then fall back to the manual and
		// automatic layouts like any other id.
		if (Side.isHangerPath(uid)) {
			layout = hangerLayoutInfo.getLayout(uid);
		}

		if (layout == null) {
			layout = manualLayoutInfo.getLayout(uid);
		}

		if (layout == null) {
			layout = autoLayoutInfo.getLayout(uid);
		}

		return layout;
	}

	@Override
	public Rectangle getBounds(){
		Rectangle rect1 = autoLayoutInfo.getBounds();
		Rectangle rect2 = manualLayoutInfo.getBounds();
		Rectangle rect3 = hangerLayoutInfo.getBounds();
		Rectangle rect4 = annotationLayoutInfo.getBounds();
		// The start is a 0x0 rectangle at the origin, not a negative-sized one, so Rectangle.add
		// keeps the origin inside the union; annotation bounds count here but not in the edge
		// points below.
		Rectangle rect = new Rectangle();

		if(rect1 != null){
			rect.add(rect1);
		}

		if(rect2 != null){
			rect.add(rect2);
		}

		if(rect3 != null){
			rect.add(rect3);
		}
		if(rect4 != null){
			rect.add(rect4);
		}

		return rect;
	}

	@Override
	public void apply(){
		this.execute(graph.getDefaultParent());
	}

	@Override
	public Point getBottom(){
		// The bottom point takes the rightmost x and the lowest y over the auto, manual and hanger
		// points, skipping null ones.
		Point p1 = autoLayoutInfo.getBottom();
		Point p2 = manualLayoutInfo.getBottom();
		Point p3 = hangerLayoutInfo.getBottom();

		int x = getMaxX(p1,p2,p3);
		int y = getMinY(p1,p2,p3);

		// The sentinel values remain only when all three sources return null, in which case there
		// is no bottom point.
		if(x == Integer.MIN_VALUE || y == Integer.MAX_VALUE){
			return null;
		}

		return new Point(x, y);
	}

	@Override
	public Point getTop(){
		// The top point takes the rightmost x and the highest y.
		Point p1 = autoLayoutInfo.getTop();
		Point p2 = manualLayoutInfo.getTop();
		Point p3 = hangerLayoutInfo.getTop();

		int x = getMaxX(p1,p2,p3);
		int y = getMaxY(p1,p2,p3);

		if(x == Integer.MIN_VALUE || y == Integer.MIN_VALUE){
			return null;
		}

		return new Point(x, y);
	}

	@Override
	public Point getLeft(){
		Point p1 = autoLayoutInfo.getLeft();
		Point p2 = manualLayoutInfo.getLeft();
		Point p3 = hangerLayoutInfo.getLeft();

		// The left point takes the leftmost x and the highest y.
		int x = getMinX(p1,p2,p3);
		int y = getMaxY(p1,p2,p3);

		if(x == Integer.MAX_VALUE || y == Integer.MIN_VALUE){
			return null;
		}

		return new Point(x, y);
	}

	@Override
	public Point getRight(){
		Point p1 = autoLayoutInfo.getRight();
		Point p2 = manualLayoutInfo.getRight();
		Point p3 = hangerLayoutInfo.getRight();

		// The right point takes the rightmost x and the highest y.
		int x = getMaxX(p1,p2,p3);
		int y = getMaxY(p1,p2,p3);

		if(x == Integer.MIN_VALUE || y == Integer.MIN_VALUE){
			return null;
		}

		return new Point(x, y);
	}

	public boolean isManuallyLaidout(DtComponentPath path) throws DtModelException{
		// True only if a manual position exists; an automatic layout alone does not count.
		return (manualLayoutInfo.getLayout(path) != null);
	}

	public boolean isManuallyLaidout(String uid){
		return (manualLayoutInfo.getLayout(uid) != null);
	}

	public void resetManualLayout(){
		try {
			// A failure on one component shows an error and moves on to the next, so the other
			// positions are still cleared.
			for(DtComponentPath laidout : manualLayoutInfo.getLaidOutComponents()){
				try {

					// Set the position view data to null, calling setViewData with a
					// null value removes it.
					laidout.getLastPathComponent().setViewData("fiper", "position", null);
				}
				catch(DtModelException e){
					ExceptionHandler.showError(
							graphComponent,
							e,
							new IString(CLASS, 6942, "Could clear position data for component"),
							new IString(CLASS, 54017, "Layout Error")
							);
				}
			}

			// The manual layout is reloaded before apply, so the cleared positions no longer
			// override the automatic layout.
			manualLayoutInfo.updateManualLayoutInfo();
			this.apply();
		}
		catch(DtModelException e){
			e.printStackTrace();
		}
	}

	/**
	 * Used to unlock/lock the layout programatically
	 * @param lock true to lock
	 */
	public void setManualLayoutLock(boolean lock) {
		// The stored flag means "unlocked", so it is the inverse of the argument.
		this.manualLayoutUnlocked = !lock;
	}

	public boolean isManualLayoutUnlocked() {
		return manualLayoutUnlocked;
	}

	public void moveNode(ComponentNode compNode, double dx, double dy){


		// User moved node enough to elicit 
		// warning message that the layout is locked
		if(showUnlockPrompt && !manualLayoutUnlocked &&
				(Math.abs(dx) > 32 || Math.abs(dy) > 32 )){

			// The panel is built once per instance and reused, so the checkbox keeps its state
			// between prompts.
			if(unlockPromptPnl == null){

				unlockPromptMsg = new JLabel(ResMgr.getMessage(CLASS, 37320, 
						"<html>It looks like you are trying to manually reposition a component, but the sim-flow layout is currently locked. " +
						"Would you like to unlock the sim-flow layout and move the component to the new position?</html>"));
				unlockPromptMsg.setPreferredSize(new Dimension(400, 50));	

				unlockPromptChkBox = new JCheckBox(ResMgr.getMessage(CLASS, 78649, "Do not show this message again"));

				unlockPromptPnl = new JPanel(new GridBagLayout());
				unlockPromptPnl.add(unlockPromptMsg, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
						GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
				unlockPromptPnl.add(unlockPromptChkBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
						GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(5,0,0,0), 0, 0));
				unlockPromptPnl.add(new JLabel(), new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
						GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5,0,0,0), 0, 0));
			}

			// JOptionPane.YES_OPTION is 0, so only a Yes answer unlocks; No or closing the dialog
			// leaves the layout locked.
			manualLayoutUnlocked = 0 ==JOptionPane.showConfirmDialog(graphComponent, unlockPromptPnl, 
					ResMgr.getMessage(CLASS, 62673, 
							"Unlock Layout and Move Component?"), JOptionPane.YES_NO_OPTION);

			// Ticking the checkbox clears the static flag, so no instance shows the prompt again.
			showUnlockPrompt = !unlockPromptChkBox.isSelected();
		}

		// If the user has just unlocked, the same drag is stored in this call.
		if(manualLayoutUnlocked == true){

			DtComponentPath path = compNode.getComponent();
			DtComponentPath parentPath = path.getParentPath();

			// A component without a parent, such as the root, never gets a stored position.
			if(parentPath != null){

				try{
					LayoutRectangle layout = getLayout(path);
					LayoutRectangle parentLayout = getLayout(parentPath);

					layout.x = (int) (layout.x + dx);
					// dy is subtracted because layout y runs opposite to graph y, as in execute.
					layout.y = (int) (layout.y - dy);

					// The position is stored relative to the parent's horizontal centre and its y.
					// For example, layout x 300 and a parent at x 100 with width 200 give xloc
					// 100; layout y 50 and parent y 150 give yloc -100, stored as "100;-100".
					int xloc = layout.x - parentLayout.x - parentLayout.width/2;
					int yloc = layout.y - parentLayout.y;

					String data = xloc + ";" + yloc;
					path.getLastPathComponent().setViewData("fiper", "position", data);
				}
				catch(DtModelException e){
					ExceptionHandler.showError(
							graphComponent,
							e,
							new IString(CLASS, 71733, "Could not store new position data for component"),
							new IString(CLASS, 54017, "Layout Error")
							);
				}
			}
		}
	}

	public void moveNode(AnnotationNode annoNode, double dx, double dy){
		DtElementPath owner = annoNode.getAnnotation().getOwner();
		// Annotation positions are relative to their owner, and y is flipped the same way as for
		// components.
		int xloc = (int) (annoNode.getRelativeX() + dx);
		int yloc = (int) (annoNode.getRelativeY() - dy);

		annoNode.getAnnotation().setRelativePosition(xloc , yloc);

		// The owner's whole annotation list is rewritten, not just the moved note.
		storeNotesViewData(owner);
	}

	/**
	 * Stores the current annotation list to the view data.
	 * 
	 * @param path to which the annotation will be attached.
	 * @return true if the store was successful, false otherwise.
	 */
	public boolean storeNotesViewData(DtElementPath path){
		List<Annotation> annotations = new ArrayList<>();

		// Every annotation of the path is collected so the stored list stays complete, because it
		// replaces the whole "annotation list" value.
		for(AnnotationNode annoNode : graph.getAnnotationNodes(path)){
			annotations.add(annoNode.getAnnotation());
		}

		String data = Annotation.storeList(annotations);

		try{
			path.getLastPathElement().setViewData("fiper", "annotation list", data);
		}
		catch(DtModelException e){
			// Storage errors are only printed, and callers learn of them through the false result.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// Helper functions

	private int getMinY(Point... points){
		// With no non-null points, these helpers return their sentinel starting values, which the
		// edge-point methods test for to return null.
		int minY = Integer.MAX_VALUE;

		for(Point point : points){
			if(point != null) minY = Math.min(minY, point.y);
		}

		return minY;
	}

	private int getMinX(Point... points){
		int minX = Integer.MAX_VALUE;

		for(Point point : points){
			if(point != null) minX = Math.min(minX, point.x);
		}

		return minX;
	}

	private int getMaxY(Point... points){
		int maxY = Integer.MIN_VALUE;

		for(Point point : points){
			if(point != null) maxY = Math.max(maxY, point.y);
		}

		return maxY;
	}

	private int getMaxX(Point... points){
		int maxX = Integer.MIN_VALUE;

		for(Point point : points){
			if(point != null) maxX = Math.max(maxX, point.x);
		}

		return maxX;
	}
}
