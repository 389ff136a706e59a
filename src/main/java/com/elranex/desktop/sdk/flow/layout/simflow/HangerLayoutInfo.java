package com.elranex.desktop.sdk.flow.layout.simflow;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.flow.layout.AbstractLayoutInfo;
import com.elranex.desktop.sdk.flow.layout.LayoutHelper;
import com.elranex.desktop.sdk.flow.layout.LayoutRectangle;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDesignPlan;
import com.elranex.sdk.model.exceptions.DtAccessControlException;
import com.elranex.sdk.model.exceptions.DtModelException;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Holds the left and right hanger rectangles of each expanded process, keyed by the component path
 * string plus ".Left" or ".Right". They are computed once, when the object is built, from
 * positions in masterLayout.
 */
public class HangerLayoutInfo extends AbstractLayoutInfo
{
    private final static transient Class<?> CLASS = HangerLayoutInfo.class;

    private final AutoLayoutInfo masterLayout;
    private final FontMetrics fontMetrics;
    private final boolean isRuntime;

    /**
     * Constructor.
     * @param masterLayout Previously-calculated automatic layout – required to look up the
     *        positions of the child/contained components.
     * @param fontMetrics FontMetrics used to calculate label text widths, which
     *    are used in calculating the extension of hangers.
     * @param isRuntime true if model is runtime, false otherwise.
     */
    public HangerLayoutInfo(AutoLayoutInfo masterLayout, FontMetrics fontMetrics,
        boolean isRuntime) throws DtModelException {
        this.masterLayout = masterLayout;
        this.isRuntime = isRuntime;
        this.fontMetrics = fontMetrics;

        // Runs the whole hanger layout straight away, so masterLayout must already be fully laid
        // out before this constructor is called.
        updateHangerLayoutInfo();
    }

    public LayoutRectangle getLayout(DtComponentPath path, Side suffix) throws DtModelException
    {
        // The key is the path string with the side appended, for example "<path>.Right", the same
        // key constructHangerInfo stores under.
        return getLayout(suffix.getPath(path));
    }

    /**
     * Adjust the positions of the hangers based on movements of the hanger container.
     * @param path the hanger container's path.
     * @param dx x displacement
     * @param dy y displacement
     */
    public void adjustPositionOfHangers(DtComponentPath path, double dx, double dy) throws DtModelException {
        // Hanger rectangles are held here and changed directly, not through the masterLayout.
        LayoutRectangle leftRect = getRectangle(Side.Left.getPath(path));
        LayoutRectangle rightRect = getRectangle(Side.Right.getPath(path));
        // Hangers are moved only as a pair; if either rectangle is missing, neither moves.
        if (leftRect != null && rightRect != null) {
            // The cast truncates toward zero, so fractional displacements are dropped on every
            // move.
            leftRect.x = (int) (leftRect.x + dx);
            leftRect.y = (int) (leftRect.y + dy);
            rightRect.x = (int) (rightRect.x + dx);
            rightRect.y = (int) (rightRect.y + dy);
        }

        // Recurse into children that have no manual layout information.
        List<DtComponent> childs = new ArrayList<DtComponent>();
        DtComponent container = path.getLastPathComponent();
        if (container.isInstanceOf("com.elranex.system.component.Process")) {
            childs.addAll(container.getComponentList());
        } else if (container.isReference()) {
            childs.add(container.getReferenceRoot());
        }
        for (DtComponent comp: childs) {
            // Recurse only if no manual layout exists.
            if (comp.getViewData("fiper", "position") != null) continue;
            adjustPositionOfHangers(path.getChildPath(comp), dx, dy);
        }
    }

    /**
     * Updates all hanger rectangles.
     * @throws DtModelException
     */
    private void updateHangerLayoutInfo() throws DtModelException {

        // LOOP: All components that were laid out through masterLayout.

        // Must update deepest items first, then items up that nesting hierarchy so that
        // upper-level components don't cause overlap of nested/contained components.
        // So we must traverse the list from the end.
        List<DtComponentPath> laidOutComponents = new ArrayList<DtComponentPath>(masterLayout.getLaidOutComponents());
        // Reversed so that nested components come before their containers, as the comment above
        // requires.
        Collections.reverse(laidOutComponents);
        for (DtComponentPath path : laidOutComponents) {
            try {

            // Hangers are laid out only for expanded processes.
            if (LayoutHelper.isExpandedProcess(path.getLastPathComponent())) {

                // Hanger left
                LayoutRectangle leftLayoutInfo = constructHangerInfo(path, Side.Left);

                // Hanger right
                LayoutRectangle rightLayoutInfo = constructHangerInfo(path, Side.Right);

                // shake out contained items (children and directly contained refs)
                shakeOut(path, leftLayoutInfo, rightLayoutInfo);
            }

            } catch (Throwable e) {
                // A failure on one component is printed and skipped, so the remaining hangers are
                // still laid out.
                e.printStackTrace();
            }
        }
    }

    private void shakeOut(DtComponentPath path, LayoutRectangle leftLayoutInfo,
        LayoutRectangle rightLayoutInfo) throws MetaModelException, DtModelException
    {
        // Contained components that are control flow targets.
        Set<DtComponentPath> compsInFlow = LayoutHelper.getChildrenInFlow(path, isRuntime);

        // Contained components that are not control flow targets (design mode, no Surrogate).
        Collection<DtComponent> nonFlowChildComponents = Collections.emptyList();
        // Non-flow children are taken into account only in design mode and only when the container
        // is not a Surrogate.
        if (!isRuntime && DtDesignPlan.getSurrogateOf(path.getLastPathComponent()) == null) {
            nonFlowChildComponents = LayoutHelper.getChildComponentsNotInList(path.getLastPathComponent(), compsInFlow);
        }

        // Stay with DtComponentPath for faster path construction.
        Collection<DtComponentPath> nonFlowchildPaths = new ArrayList<DtComponentPath>();
        for (DtComponent child: nonFlowChildComponents) {
            nonFlowchildPaths.add(LayoutHelper.createPath(path, child));
        }

        // Center the hanger pair under the container.
        LayoutRectangle rect = masterLayout.getLayout(path);
        // Example: left hanger center 100 and right hanger center 300 give 200. A container at x
        // 150 with width 200 has its center at 250, so sdx is 50.
        int oldHangerCenter = (int) ((leftLayoutInfo.getCenterX() + rightLayoutInfo.getCenterX()) / 2);
        int sdx = (rect.x + rect.width / 2) - oldHangerCenter;

        // Must also center hangers under parent.
        if (sdx != 0) {
            // adjustPositionOfComponents() won't work on hanger rectangles, because they're accessed directly.
            leftLayoutInfo.x += sdx;
            rightLayoutInfo.x += sdx;
        }

        // Also shift the control flow targets, in order to keep constant gap between hangers and flow.
        masterLayout.adjustPositionOfComponents(compsInFlow, sdx, 0);

        if (!nonFlowchildPaths.isEmpty()) {
            // Calc x interval of non-CF target components (i.e. children, directly referenced).
            int leftostX = (int) rightLayoutInfo.getCenterX();
            int rightmostX = (int) leftLayoutInfo.getCenterX();
            int childCenter = (leftostX + rightmostX) / 2;
            for (DtComponentPath p : nonFlowchildPaths) {
                LayoutRectangle rect2 = masterLayout.getLayout(p);
                // Can be null if the child has no layout.
                if (rect2 == null) continue;
                if (rect2.x < leftostX) leftostX = rect2.x;
                int x2 = rect2.x + rect2.width;
                if (x2 > rightmostX) rightmostX = x2;
            }
            // Center the non-CF components between the hangers.
            sdx = childCenter - (leftostX + rightmostX) / 2;
            if (sdx != 0) {
                masterLayout.adjustPositionOfComponents(nonFlowchildPaths, sdx, 0);
            }

            // Enforce hanger length GAP around child components (left hanger: -30, right hanger: +30),
            // if hangers are not long enough. Here: calculate necessary Delta between
            // - Existing gap
            // - Target gap of hanger.width + 2 * GAP
            // If positive, move hangers Delta/2 outside. If negative nothing to do, keep
            // hanger dimensions.
            double delta = rightmostX - leftostX + 60;
            double gap = rightLayoutInfo.getCenterX() - leftLayoutInfo.getCenterX();
            double shift = (delta - gap) / 2;
            // A negative shift means the hangers already span enough; they are never pulled
            // inward.
            if (shift >= 0) {
                // The compound assignment narrows the double to int, truncating half-pixel shifts.
                leftLayoutInfo.x -= shift;
                rightLayoutInfo.x += shift;
            }
        }
    }

    private LayoutRectangle constructHangerInfo(DtComponentPath path, Side suffix) throws DtModelException
    {
        LayoutRectangle rect = masterLayout.getLayout(path);

        // Distinguish separate cases.
        DtComponent comp = path.getLastPathComponent();
        // Component whose control flows define the hanger position.
        DtComponent flowComp = comp;
        DtComponentPath actPath = path;

        // DesignPlan active node.
        if (DtDesignPlan.isDesignPlan(comp) && isRuntime) {
            DtDesignPlan dp = DtDesignPlan.getDesignPlan(comp);
            if (! dp.isSingleRun()) {
                flowComp = dp.getActiveDesignPlan();
                actPath = new DtComponentPath(path.getPath(), flowComp);
            }
        }

        // Surrogate node.
        DtDesignPlan surrogate = DtDesignPlan.getSurrogateOf(comp);
        if (surrogate != null) {
            // For a Surrogate, the hanger follows the flows of the Surrogate's analysis.
            flowComp = surrogate.getAnalysis();
            // The analysis is contained inside the Surrogate if its first
            // contained component references it.
            List<DtComponent> children = comp.getComponentList();
            if (children.size() > 0) {
                DtComponent child = children.get(0);
                // Only a first child that references the analysis puts it inside the Surrogate's
                // path; otherwise actPath stays as it was.
                if (child.isReference() && child.getReferenceRoot().equals(flowComp)) {
                    actPath = new DtComponentPath((new DtComponentPath(path.getPath(), child)).getPath(), flowComp);
                }
            }
        }

        // Depending on component: determine connections on respective side.

        Collection<DtControlFlow> destinations;
        // The left hanger uses flows leaving flowComp, and their getTo ends; the right hanger uses
        // flows arriving at it, and their getFrom ends.
        if (suffix == Side.Left) {
            destinations = LayoutHelper.getControlFlowListFrom(null, flowComp);
        } else {
            destinations = LayoutHelper.getControlFlowListTo(null, flowComp);
        }
        int xPos = 0;
        if (destinations.isEmpty()) {
            // The hanger "takes the middle of destination nodes".
            // Here, if parent has no such nodes, use 30 offset from the border.
            if (suffix == Side.Left) xPos = rect.x + 30;
            else xPos = rect.x + rect.width - 30;
        } else {
            // x0 starts at the right border and only decreases; x1 starts at the left border and
            // only increases.
            int x0 = rect.x + rect.width;
            int x1 = rect.x;
            LayoutRectangle mostLeftDestination = null; // referenced default
            for (DtControlFlow cf : destinations) {
                DtComponent destination = cf.getFrom();
                if (suffix == Side.Left)
                    destination = cf.getTo();
                // Default: no adaptation.
                DtComponentPath destinationPath = LayoutHelper.createPath(actPath, destination);
                // Target DesignPlan: target Analysis or active DesignPlan?
                if (DtDesignPlan.isDesignPlan(destination)) {
                    DtDesignPlan dp = DtDesignPlan.getDesignPlan(destination);
                    // In design mode, or for a single-run plan, the layout entry lives under the
                    // plan's analysis path.
                    if (!isRuntime || dp.isSingleRun()) {
                        // Set laid out entity not to the DesignPlan but its Analysis.
                        destinationPath = dp.getAnalysisPath(destinationPath);
                    }
                }
                // Right hanger of active DesignPlan end => correction as well necessary
                if (suffix == Side.Right && DtDesignPlan.isDesignPlan(path.getLastPathComponent()) && isRuntime) {
                    DtDesignPlan dp = DtDesignPlan.getDesignPlan(path.getLastPathComponent());
                    DtComponentPath dpactPath = new DtComponentPath(path.getPath(), dp.getActiveDesignPlan());
                    destinationPath = new DtComponentPath(dpactPath.getPath(), destination);
                }
                // Use the referenced Analysis as destination.
                if (destination.isReference()) {
                    try
                    {
                        if (DtDesignPlan.isDesignPlanAnalysis(destination.getReferenceRoot())) {
                            DtComponent actAnalysis = destination.getReferenceRoot();
                            destinationPath = new DtComponentPath(destinationPath.getPath(), actAnalysis);
                        }
                    }
                    // Access to the reference root may be denied; keep the default path then.
                    catch (DtAccessControlException e)
                    {
                        // DO NOTHING
                    }
                }
                // The destination path has to match the path under which masterLayout stored the
                // rectangle, or the result is null.
                LayoutRectangle targetRect = masterLayout.getLayout(destinationPath);

                // Can be null if the destination has no layout.
                if (targetRect != null) {
                    // Ends up holding the last destination that has a layout; the
                    // single-destination case below relies on it.
                    mostLeftDestination = targetRect;
                    if (suffix == Side.Left && mostLeftDestination.x < x0) {
                        x0 = targetRect.x;
                    }
                    else if (suffix == Side.Right) {
                        int x2 = targetRect.x + targetRect.width;
                        if (x2 > x1) {
                            x1 = x2;
                        }
                    }
                }
                else {
                    // At runtime a missing layout is expected and not logged.
                    if (!isRuntime) {
                        SysLog.logError(new IString(CLASS, 6698, "Error building workflow node for {0}: no layout info available", destinationPath.toString()));
                    }

                }
            }
            // Example: a single destination at x 400 with width 80 moves x0 to 440, its center.
            if (destinations.size() < 2 && mostLeftDestination != null) {
                // With a single destination, use its center.
                x0 += mostLeftDestination.width / 2;
                x1 -= (mostLeftDestination.width / 2);
            }
            if (suffix == Side.Left) {
                // 90px for hanger + "distance from nodes".
                xPos = x0 - LayoutHelper.getMaxFlowLabelWidth(fontMetrics, destinations) - 90;
            }
            else {
                // 90px for hanger + "distance from nodes"
                xPos = x1 + LayoutHelper.getMaxFlowLabelWidth(fontMetrics, destinations) + 90;
            }
        }

        // Maintain distance from parent top border, but differently if component is not
        // in the parent's flow and has no contained components.
        int yPos;
        boolean notInFlow = false;
        DtComponentPath ppath = path.getParentPath();
        if (ppath != null) {
            notInFlow = !LayoutHelper.getChildrenInFlow(ppath, isRuntime).contains(path);
        }
        // A leaf component outside the parent's flow sits 66 px above its top plus beginEndY; all
        // others sit 100 px above.
        if (notInFlow && comp.getComponentList().isEmpty()) {
            yPos = rect.y - 66 + rect.beginEndY;
        } else {
            yPos = rect.y - 100 + rect.beginEndY;
        }
        // Hanger size 5 x 5.
        String key = suffix.getPath(path);
        // Stored under the side key, so getLayout(path, suffix) and adjustPositionOfHangers can
        // find it.
        LayoutRectangle newRect = new LayoutRectangle(key, xPos, yPos, 5, 5, 0);
        setRectangle(key, newRect);
        return newRect;
    }
}
