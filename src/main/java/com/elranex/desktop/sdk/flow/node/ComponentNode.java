package com.elranex.desktop.sdk.flow.node;

import com.elranex.common.gui.Utility;
import com.elranex.common.gui.helpers.ApproximationIcon;
import com.elranex.common.gui.helpers.ComponentIcon;
import com.elranex.common.gui.helpers.ErrorIcon;
import com.elranex.common.gui.helpers.ProcessIcon;
import com.elranex.common.gui.helpers.ProcessInfo;
import com.elranex.common.gui.helpers.RunInfoStatus;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.FlowCanvas;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.validation.ValidationResult;
import com.mxgraph.util.mxRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * A graph node representing a component, process or subflow.
 */
public class ComponentNode extends AbstractNode {
    
    /** Used for retrieving cached messages. */
    private static final transient Class<?> CLASS = ComponentNode.class;
    
    private final transient DtComponentPath compPath;
    /** The list of validation results for the component. */
    private final List<ValidationResult> validationList = new ArrayList<ValidationResult>();
    /** Flags if this node is in the run tab flow. */
    private final boolean isRuntime;
    /** The size of the outline we draw around this node. */
    private Dimension outline;
    /** Run status of this component. */
    private RunInfoStatus runInfoStatus;
    /** True if the component (or subcomponent) is currently running. */
    private boolean isRunning = false;
    /**
     * Stays -1 until estimateRuns succeeds. It also stays -1 if estimation fails, and that value
     * is still passed to the widget.
     */
    private int estimatedRuns = -1;
    
    
    
    /** Creates a new instance of ComponentNode.
     * @param compPath      path to the component this node represents
     * @param isRuntimeFlow true in runtime tab, used for choosing the component icon
     */
    public ComponentNode(final DtComponentPath compPath, final boolean isRuntimeFlow) throws DtModelException {
        super(new DtElementPath(compPath), 40.0, 32.0);
        
        this.compPath = compPath;
        isRuntime = isRuntimeFlow;
    }
    
    
    /** Get the model component this object represents. */
    public DtComponentPath getComponent() {
        return compPath;
    }
    
    
    /** Clear all validation results the node has accumulated. */
    public void clearValidationResults() {
        validationList.clear();
    }
    
    
    /** Add a validation result to this node.
     * @param vr    the result to add
     */
    public void addValidationResults(final ValidationResult vr) {
        validationList.add(vr);
    }
    
    
    /** Set the run information for this node.
     * @param procInfo  the run info
     */
    public void setProcessInfo(final ProcessInfo procInfo) {
        if (procInfo == null) {
            return;
        }
        
        // The widget is created and runs are estimated only on the first non-null update. Later
        // updates reuse the cached estimate even if the model changes.
        if (runInfoStatus == null) {
            runInfoStatus = new RunInfoStatus();
            runInfoStatus.setSize(75, 16);
            try {
                estimatedRuns = estimateRuns();
            }
            catch (final DtModelException e) {
                SysLog.log(3, e, ResMgr.getMessage(CLASS, 75131, "Failed to estimate the number of runs for this component"));
            }
        }
        
        runInfoStatus.setEstimatedTotal(estimatedRuns);
        runInfoStatus.setRunningCount(procInfo.getRunning());
        runInfoStatus.setFinishedCount(procInfo.getFinished());
        runInfoStatus.setDone(procInfo.isJobDone(), procInfo.getErrorLevel());
        // Drives the green running border in draw.
        isRunning = procInfo.getRunning() > 0;
    }
    
    
    /** Set the widget that displays the run info for this node.
     * @param runWidget the run info widget
     */
    public void setRunWidget(final RunInfoStatus runWidget) {
        // Replacing the widget skips the estimate, so estimatedRuns keeps its last value.
        runInfoStatus = runWidget;
    }
    
    
    /** Get the widget that displays the run info. The returned component should not be added to any container or event listeners
     * because it is only a clone. */
    public RunInfoStatus getRunWidget() {
        if (runInfoStatus != null) {
            // A clone is returned so callers cannot alter the widget this node paints.
            return runInfoStatus.clone();
        }
        
        return null;
    }
    
    
    /** Set the outline dimensions. If null is passed in, this flags to remove the outline rectangle. */
    public void setOutline(final Dimension newOutline) {
        outline = newOutline;
    }
    
    
    @Override
    public String getLabel() {
        String name = null;
        try {
            final DtComponent comp = compPath.getLastPathComponent();
            name = comp.getName();
        }
        catch (final Exception ex) {
            // Fall back to the raw path text if the component or its name cannot be read.
            name = pathAsString;
        }
        // Wrap the name at 15 characters so long names do not widen the label.
        return Utility.wrapString(name, 15, true);
    }
    
    
    @Override
    public Object draw(final FlowGraph graph, final FlowCanvas canvas) {
        ImageIcon icon = null;
        try {
            icon = getComponentIcon();
            final double scale = graph.getView().getScale();
            final mxRectangle bb = graph.getView().getBounds(new Object[] {this});
            
            if (outline != null) {
                final Graphics2D g = (Graphics2D) canvas.getGraphics().create();
                // The outline starts at the node's centre and extends right and down by the scaled
                // outline size.
                final int x = (int) bb.getCenterX();
                final int y = (int) bb.getCenterY();
                final int h = (int) (outline.height * scale);
                final int w = (int) (outline.width * scale);

                g.setColor(Color.LIGHT_GRAY);
                g.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[] {5.0f, 5.0f}, 5.0f));
                g.drawRect(x, y, w, h);
                g.dispose();
            }
            
            if (runInfoStatus != null) {
                final Graphics2D g = (Graphics2D) canvas.getGraphics().create();
                
                // Centre the 75-wide widget over the node (37 is about half of 75) and place it 20
                // above the node top, clearing its 16 height.
                final double addX = bb.getCenterX() - 37.0;
                final double addY = bb.getY() - 20.0;
                final AffineTransform trans = g.getTransform();
                trans.translate(addX, addY);
                g.setTransform(trans);
                
                // The size is reset on every paint because a widget given through setRunWidget may
                // have another size.
                runInfoStatus.setSize(75, 16);
                runInfoStatus.forcePaint(g);
                g.dispose();
            }
            
            if (icon != null) {
                final double minX = bb.getX();
                final double currX = bb.getWidth();
                final mxRectangle iconBounds = (mxRectangle) bb.clone();
                iconBounds.setWidth(icon.getIconWidth() * scale);
                iconBounds.setHeight(icon.getIconHeight() * scale);
                // Centre the scaled icon horizontally on the node. A 48-wide icon on a 40-wide
                // node at scale 1 starts 4 units left of the node.
                iconBounds.setX(minX - (iconBounds.getWidth() - currX) / 2.0);
                canvas.paintImage(iconBounds, icon.getImage());
            }
            
            if (isRunning) {
                final Graphics2D g = (Graphics2D) canvas.getGraphics().create();
                // Grow the rectangle 2 on each side so the 3-wide running border sits just outside
                // the node.
                final int x = (int) bb.getX() - 2;
                final int y = (int) bb.getY() - 2;
                final int h = (int) bb.getHeight() + 4;
                final int w = (int) bb.getWidth() + 4;
                
                g.setColor(new Color(0x5DAF5D));
                g.setStroke(new BasicStroke(3.0f));
                g.drawRect(x, y, w, h);
                g.dispose();
            }
        }
        catch (final Throwable ex) {
            // catch anything here so that a failing node is only logged
            SysLog.log(3, ex, ResMgr.getMessage(CLASS, 91996, "Failed to render the component {0}", getLabel()));
        }
        
        // Null if the icon lookup failed or the component was null.
        return icon;
    }
    
    
    @Override
    public String getToolTipText() {
        if (runInfoStatus != null) {
            return super.getToolTipText() + "\n\n" + runInfoStatus.getToolTipText();
        }
        
        return super.getToolTipText();
    }
    
    
    /**
     * Walks from this component up toward the root. It multiplies each ancestor's estimated
     * subflow runs until an ancestor with an approximation stops the walk. With ancestors
     * estimating 3 and 4 runs and no approximations, the result is 12. Values below zero (for
     * example from int overflow) or above 100000000 are capped at 100000000.
     */
    private int estimateRuns() throws DtModelException {
        int runs = 1;
        int startRun = 0;
        int index = compPath.getPathCount() - 1;
        int subRuns;
        DtApproximation subApproximation;
        DtApproximation approx;
        DtComponent component;
        
        approx = compPath.getPathComponent(index).getActiveApproximation();
        // An uninitialized approximation on the component itself adds its initialization runs on
        // top of the product.
        if ((approx != null) && !approx.isInitialized()) {
            startRun = approx.getNumberOfInitializeRuns();
        }
        
        while (--index >= 0) {
            component = compPath.getPathComponent(index);
            subRuns = component.getEstimatedSubflowRuns();
            subApproximation = component.getActiveSubflowApproximation();
            
            // For these two exploration strategies the subflow approximation is ignored, so the
            // component's own approximation decides below.
            if (component.getMetaModel().isOfType("com.elranex.component.Exploration")
                    && component.hasPlugin("Exploration Strategy")) {
                if (component.getPlugin("Exploration Strategy").getMetaModel().isOfType("com.elranex.plugin.exploration.ApproxLoop")) {
                    subApproximation = null;
                }
                else if (component.getPlugin("Exploration Strategy").getMetaModel().isOfType("com.elranex.plugin.exploration.PointerStrategy")) {
                    subApproximation = null;
                }
            }


            if (subApproximation != null) {
                // With an active subflow approximation the subflow counts as one run per pass.
                subRuns = 1;
            }
            else {
                subApproximation = component.getActiveApproximation();
            }

            if (subApproximation == null) {
                runs *= subRuns;
                continue;
            }
            else if (subApproximation.isInitialized()) {
                // An initialized approximation higher up means nothing here needs to run, so the
                // result is 0, including the startRun dropped here.
                runs = 0;
                startRun = 0;
            }
            else {
                // Only the initialization runs of an uninitialized approximation are counted, and
                // the walk stops after this ancestor.
                runs *= subRuns * subApproximation.getNumberOfInitializeRuns();
            }
            break;
        }
        runs += startRun;
        if ((runs < 0) || (runs > 100000000)) {
            runs = 100000000;
        }
        return runs;
    }
    
    /**
     * Compute the icon for this component taking into account it's state, approximation status, errors and warnings.
     * @throws Exception
     */
    public ImageIcon getComponentIcon() throws Exception {
        
        ImageIcon overlayIcon = null;
        ImageIcon icon = null;
        final DtComponent comp = compPath.getLastPathComponent();
        
        // basically if the component is null, just send it back... otherwise continue
        if (comp != null) {
            if ((validationList != null) && (!validationList.isEmpty())) {
            // Sorts the node's own list in place so the most important result is first. The
            // overlay reflects only that result.
            Collections.sort(validationList, new ResultComparator());
            
            // Severities 1 to 4 map to info, warning, error and system error overlays; any other
            // value shows no overlay.
            switch (validationList.get(0).getSeverity()) {
                case 1:
                    overlayIcon = IconMgr.getIcon(CLASS, "sdk/resources/info.gif", true);
                    break;
                case 2:
                    overlayIcon = IconMgr.getIcon(CLASS, "sdk/resources/warning.gif", true);
                    break;
                case 3:
                    overlayIcon = IconMgr.getIcon(CLASS, "sdk/resources/error.gif", true);
                    break;
                case 4:
                    overlayIcon = IconMgr.getIcon(CLASS, "sdk/resources/sysError.gif", true);
                    break;
                default:
                    overlayIcon = null;
                }
            }
            
            final MetaModel metaModel = comp.getMetaModel();
            
            icon = ComponentIcon.getIcon(comp, ComponentIcon.LARGE, isRuntime);
            
            if (metaModel.isOfType("com.elranex.system.component.Process")) {
                icon = new ProcessIcon(icon, ProcessIcon.LARGE);
            }
            
            final Color color = Color.WHITE;
            
            final DtComponent component = comp;
            
            // see if this is an approximation component... if it is we don't want
            // to show the approximation icon... if it isn't, then show the icon
            String metaModelName = "";
            try {
                metaModelName = comp.getMetaModel().getName();
            }
            catch (final DtModelException expt) {
                ExceptionHandler.showSystemError(null, expt, new IString(CLASS, 99151, "Could not get metamodel"));
            }
            
            // If the metamodel name could not be read, it stays empty and the component is treated
            // as a non-approximation.
            if (!metaModelName.equals("com.elranex.component.Approximation")) {
               
                DtApproximation activeApprox = component.getActiveApproximation();
               
                if (activeApprox == null) {   
                    activeApprox = component.getActiveSubflowApproximation();
                }
                
                // An approximation counts as visible unless its "visible" view data is exactly
                // "false".
                if ((activeApprox != null) && ((activeApprox.getViewData("Approximation", "visible") == null)
                        || (!activeApprox.getViewData("Approximation", "visible").equals("false")))) {
                  // an active approximation will always get a small icon
                    icon = new ApproximationIcon(icon, true, color);
                }
                else {
                    // if there isn't an active approximation, then there may still be
                    // other kinds of approximation for the component and we want to
                    // show them.  so, look at all of the approximations and as long as
                    // there is at least one visible, then put on one of the icon emblems
                    Collection approxList = component.getApproximationList();
                    
                    // Subflow approximations are checked only when the component has none of its
                    // own.
                    if ((approxList == null) || (approxList.size() <= 0)) {
                        approxList = component.getSubflowApproximationList();
                    }
                    if ((approxList != null) && (approxList.size() > 0)) {
                        final Iterator approxIt = approxList.iterator();
                        while (approxIt.hasNext()) {
                          final DtApproximation anApprox = (DtApproximation) approxIt.next();
                          if ((anApprox.getViewData("Approximation", "visible") == null)
                              || (!anApprox.getViewData("Approximation", "visible").equals("false"))) {
                              // no specific approximation for this component so we just flag that there is one
                                icon = new ApproximationIcon(icon, false, color);
                                break;
                            }
                        }
                    }
                }
            }
            if (overlayIcon != null) {
                // The validation overlay wraps the icon after any approximation emblem, so it is
                // drawn on top of it.
                icon = new ErrorIcon(icon, overlayIcon);
        }

            if (icon != null) {
                // The disabled variant is applied last so it covers every overlay.
                icon = ComponentIcon.getDisabledIcon(comp, icon);
            }
        }
        return icon;
    }
    
    
    /** An implementation of {@link Comparator} to put the most important validation results first. */
    private static class ResultComparator implements Comparator<ValidationResult> {
        
        /** Compare two validation result objects. Results on components come first,
         * then results with higher severity.
         * @return negative if the first result comes before the second
         */
        public int compare(final ValidationResult o1, final ValidationResult o2) {
            // Results on components sort before results on other elements; within each group,
            // higher severity comes first.
            if (o1.getModelElement() instanceof DtComponent) {
                return o2.getModelElement() instanceof DtComponent ? (o2.getSeverity() - o1.getSeverity()) : -1;
            }
            
            return o2.getModelElement() instanceof DtComponent ? 1 : (o2.getSeverity() - o1.getSeverity());
        }
        
    }
}
