/*
 * Computes placement rectangles for the components of a Simflow diagram by walking the model from
 * its root component. buildAutoLayoutInfo gives a plain component a fixed 90 by -100 cell, while
 * for an expanded process or reference it lays out the inner control-flow graph through
 * buildLayoutForBranch and buildBranch, which call back into buildAutoLayoutInfo for each newly
 * reached component. WorkflowBranch and WorkflowBranchGroup carry the running width, height and
 * placed paths of a chain or fork so the enclosing rectangle can be sized. Targets reached again
 * after they were placed are shifted right afterwards, with everything downstream, through
 * adjustPositionOfComponents.
 */
package com.elranex.desktop.sdk.flow.layout.simflow;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.flow.layout.AbstractComponentLayoutInfo;
import com.elranex.desktop.sdk.flow.layout.LayoutHelper;
import com.elranex.desktop.sdk.flow.layout.LayoutRectangle;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDesignPlan;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.exceptions.DtAccessControlException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.system.sdk.model.DtComponentImpl;

import java.awt.FontMetrics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This type is responsible for computing where components should be placed
 * in a Simflow diagram whose layout was not previously saved.
 * 
 */
class AutoLayoutInfo extends AbstractComponentLayoutInfo {

    /**
     * Owner class handed to IString when logging a failure while checking whether a design plan
     * takes part in control flow.
     */
    private static final transient Class<?> CLASS = AutoLayoutInfo.class;
    
    /**
     * The whole layout is computed during construction, starting from the root component at origin
     * 0,0 with generate count 1, so rectangles can be read as soon as the object exists.
     */
    public AutoLayoutInfo(DtModelManager aModel, FontMetrics aFontMetrics, boolean aIsRuntime)
    throws DtModelException 
    {
       super(aModel, aFontMetrics, aIsRuntime);

       buildAutoLayoutInfo(new DtComponentPath(aModel.getRootComponent()), 0, 0, 1);
    }
    
    /**
     * Shifts each given path by the offset, then carries the same offset into everything nested
     * under it: the children of an expanded process, or the single root of a reference. A path
     * with no rectangle is not moved itself, but its nested components still are. Used both to
     * push a downstream chain right and to push workflow components below the row of free-standing
     * children.
     */
    void adjustPositionOfComponents(Collection<DtComponentPath> aList, int aAdjustX, int aAdjustY)
    throws DtModelException, MetaModelException {
        
        for (DtComponentPath path: aList) {
            LayoutRectangle rect = getRectangle(path);
            if (rect != null) {
                rect.x += aAdjustX;
                rect.y += aAdjustY;
            }
            
            DtComponent component = path.getLastPathComponent();
            if (LayoutHelper.isExpandedProcess(component)) {
                List<DtComponent> componentList = component.getComponentList();
                adjustPositionOfChildComponents(componentList, aAdjustX, aAdjustY, path);
            } else if (component.isReference()) {
                // If reading the reference root fails, componentRef stays null and only this
                // path's own rectangle moves.
                DtComponent componentRef = null;
                try {
                    componentRef = component.getReferenceRoot();
                } catch (DtAccessControlException ex) {
                    // Really should not happen
                }
                if (componentRef != null) {
                    Collection<DtComponent> componentList = new ArrayList<DtComponent>(1);
                    componentList.add(componentRef);
                    adjustPositionOfChildComponents(componentList, aAdjustX, aAdjustY, path);
                }
            }
        }
    }
    
    /**
     * Recursive counterpart for the components inside a container; each child path is built from
     * the parent path, so a component gets a separate rectangle under each path it appears in.
     */
    void adjustPositionOfChildComponents(Collection<DtComponent> list, int aAdjustX, int aAdjustY, DtComponentPath aParentPath)
    throws DtModelException, MetaModelException {
        for (DtComponent component : list) {
            DtComponentPath path = LayoutHelper.createPath(aParentPath, component);
            // A child with a fiper/position view value keeps its placement, and its whole subtree
            // is skipped as well, because the continue also bypasses the recursion below.
            Object fiper = path.getLastPathComponent().getViewData("fiper", "position");
            if (fiper != null) {
                // Do not change the position if one is specified explicitly
                continue;
            }
            LayoutRectangle rect = getRectangle(path);
            if (rect != null) {
                rect.x += aAdjustX;
                rect.y += aAdjustY;
            }
 
            if (LayoutHelper.isExpandedProcess(component)) {
                List<DtComponent> componentList = component.getComponentList();
                adjustPositionOfChildComponents(componentList, aAdjustX, aAdjustY, path);
            } else if (component.isReference()) {
                try {
                    DtComponent componentRef = component.getReferenceRoot();
                    if (componentRef != null) {
                        Collection<DtComponent> componentList = new ArrayList<DtComponent>(1);
                        componentList.add(componentRef);
                        adjustPositionOfChildComponents(componentList, aAdjustX, aAdjustY, path);
                    }
                 } catch (DtAccessControlException ex) {
                     // Really should not happen                    
                 }
            }
        }
    }
       
    /**
     * Places one component and returns its rectangle; aParentX and aParentY are the proposed
     * top-left corner, and aGenerateCount grows by one for each nested container. Heights are
     * negative, so lower rows have smaller y values.
     */
    private LayoutRectangle buildAutoLayoutInfo(final DtComponentPath aComponentPath, final int aParentX, final int aParentY, int aGenerateCount)
    throws DtModelException 
    {
        DtComponentPath componentPath = aComponentPath;
        int parentX = aParentX;
        int parentY = aParentY;
        int adjustChildY = 0;

        DtComponent component = componentPath.getLastPathComponent();
        // A design plan is laid out through its analysis path, except at runtime for a design plan
        // that is not single run.
        if (DtDesignPlan.isDesignPlan(component)) {
            DtDesignPlan dp = DtDesignPlan.getDesignPlan(component);
            if (!isRuntime || dp.isSingleRun()) {
                componentPath = dp.getAnalysisPath(componentPath);
            }
        }
        // A reference whose target is a design plan analysis is replaced by that target, appended
        // to the same parent path, so the analysis is laid out in place of the reference.
        if (component.isReference()) {
            try {
                DtComponent target = component.getReferenceRoot();
                if (DtDesignPlan.isDesignPlanAnalysis(target)) {
                    component = component.getReferenceRoot();
                    componentPath = new DtComponentPath(componentPath.getPath(), component);
                }
            } catch (DtAccessControlException ex) {
                // Really should not happen
            }
        }

        
        // When this path already has a rectangle, x can only move right and y is taken as stored.
        // For example, a proposed x of 200 with a stored x of 350 gives 350, while a stored x of
        // 100 keeps 200.
        LayoutRectangle layoutRect = getRectangle(componentPath);
        if (layoutRect != null) {
            if (layoutRect.x > parentX) {
                parentX = layoutRect.x;
            }
            parentY = layoutRect.y;
        }
        
        // Components that are neither expanded processes nor references get a fixed cell of width
        // 90 and height -100 at the chosen corner, which ends the recursion.
        if (!(LayoutHelper.isExpandedProcess(component) || component.isReference() ) ) {
            int rectX = parentX;
            int rectY = parentY;

            int defaultWidth = 90;
            int defaultHeight = -100;

            layoutRect = new LayoutRectangle(componentPath.getPathAsString(), rectX, rectY, defaultWidth, defaultHeight, adjustChildY);

            setRectangle(componentPath, layoutRect);
            return layoutRect;
        }

        // if the parent component is expanded, then position the parent above
        // the first (top) child component
        
        int maxChildHeight = 0;
        int childWidths = 90;
    
        WorkflowBranch topBranch = new WorkflowBranch();

        // we need to generate the rectangle info for the parent root component
        // first so that we can set the width
        // this method recursively calls itself to generate layout for children
        
        DtComponentPath newRuntimeChildPath = componentPath;
        // At runtime a design plan's inner flows are read from its active design plan. Otherwise a
        // component that is the surrogate of a design plan, and whose first child is a reference
        // to that plan's analysis, reads its flows from the analysis reached through that
        // reference; in every other case the component itself is used.
        DtComponentPath newAnalChildPath = componentPath;
        if (DtDesignPlan.isDesignPlan(componentPath.getLastPathComponent()) && isRuntime) {
            DtDesignPlan dp = DtDesignPlan.getDesignPlan(componentPath.getLastPathComponent());
            newRuntimeChildPath = new DtComponentPath(componentPath.getPath(), dp.getActiveDesignPlan());
            newAnalChildPath = newRuntimeChildPath;
        } else {
            DtDesignPlan dp = DtDesignPlan.getSurrogateOf(componentPath.getLastPathComponent());
            if (dp != null) {
                DtComponent analComponent = dp.getAnalysis();
                List<DtComponent> childComponentList = componentPath.getLastPathComponent().getComponentList();
                if (childComponentList.size() > 0) {
                    DtComponent firstChildComponent = childComponentList.get(0);
                    if (firstChildComponent.isReference() && firstChildComponent.getReferenceRoot().equals(analComponent)) {
                        newRuntimeChildPath = new DtComponentPath(componentPath.getPath(), firstChildComponent);
                        newAnalChildPath = new DtComponentPath(newRuntimeChildPath.getPath(), analComponent);
                    }
                }
            }
        }
        
        // Inner flows start at the parent's x, one row below it (y - 100); the returned set holds
        // already placed targets that a later predecessor overlaps horizontally.
        HashSet<DtComponent> stackedComponents = buildLayoutForBranch(newAnalChildPath, null, topBranch, parentX, parentY + -100, aGenerateCount + 1);
        
        if (stackedComponents != null) {
            int xAdjusted = 0;
            for (DtComponent compToAdjust: stackedComponents) {
                DtComponentPath pathToAdjust = LayoutHelper.createPath(componentPath, compToAdjust);
                LayoutRectangle parentRect = getRectangle(pathToAdjust);
                // The shift for a stacked component is the largest amount by which any
                // predecessor's right edge passes its left edge, plus the widest label among its
                // incoming flows. For example, a predecessor at x 180 with width 90 and the
                // component at x 200 give 70, and a 30-pixel label makes 100.
                int adjustmentAmount = 0;
                
                Collection<DtControlFlow> flowList = LayoutHelper.getControlFlowListTo(compToAdjust, componentPath.getLastPathComponent());
                for (DtControlFlow flow: flowList) {
                    DtComponent fromComponent = flow.getFrom();
                    if (fromComponent != null) {
                        LayoutRectangle fromRect = getRectangle(LayoutHelper.createPath(componentPath, fromComponent));
                        if (fromRect != null) {
                            int newAmount = fromRect.x + fromRect.width - parentRect.x;
                            if (newAmount > adjustmentAmount) {
                                adjustmentAmount = newAmount;
                            }
                        }
                    }
                }
                adjustmentAmount += LayoutHelper.getMaxFlowLabelWidth(fontMetrics, flowList);
                if (adjustmentAmount > 0) {
                    xAdjusted = 1;
                    
                    Collection<DtComponentPath> pathList = new ArrayList<DtComponentPath>();
                    Collection<DtComponent> currentProcessed = new HashSet<DtComponent>();
                    List<DtComponent> stillToProcess = new ArrayList<DtComponent>();
                    stillToProcess.add(compToAdjust);
                    
                    // Breadth-first walk along outgoing flows collects the component and
                    // everything reachable from it; the processed set stops cycles and repeat
                    // visits, and all collected paths then move right by the same amount.
                    while (!stillToProcess.isEmpty()) {
                        DtComponent currentComponent = stillToProcess.remove(0);
                        if (!currentProcessed.contains(currentComponent)) {
                            currentProcessed.add(currentComponent);
                            Collection<DtControlFlow> flowListFrom = LayoutHelper.getControlFlowListFrom(currentComponent, componentPath.getLastPathComponent());
                            
                            for (DtControlFlow cf: flowListFrom) {
                                if (cf.getTo() != null) {
                                    stillToProcess.add(cf.getTo());
                                }
                            }
                            
                            pathList.add(LayoutHelper.createPath(componentPath, currentComponent));
                        }
                    }
                    adjustPositionOfComponents(pathList, adjustmentAmount, 0);
                }
            }
            // After any shift, the branch width is widened to cover the source of each flow that
            // getControlFlowListTo reports for a null target, measured from parentX, so shifted
            // end points still fit inside the parent.
            if (xAdjusted != 0) {
                // do final check to get rid of negative x coordinates
                
                Collection<DtControlFlow> flowList = LayoutHelper.getControlFlowListTo(null, componentPath.getLastPathComponent());
                
                for (DtControlFlow cf: flowList) {
                    LayoutRectangle fromRect = getRectangle(LayoutHelper.createPath(componentPath, cf.getFrom()));
                    if (fromRect != null) {
                        int newAmount = fromRect.x - parentX;
                        if (newAmount > topBranch.width) {
                            topBranch.width = newAmount;
                        }
                    }
                }
            }
            
        }
        
        // Design time only: children not collected in the workflow branches are laid out in one
        // row that starts 45 right of the parent and one row down. Surrogates are skipped, as are
        // design plans that are the source or target of a flow in this container.
        if (!isRuntime) {
            // position any child components that are not in the workflow branches;
            // surrogates and design plans involved in control flow are skipped
            Collection<DtComponent> alreadyPositioned = LayoutHelper.getChildComponentsNotInList(newAnalChildPath.getLastPathComponent(), topBranch.componentList);
            int childX = parentX + 45;
            for (DtComponent currentChild: alreadyPositioned) {
                if (((DtComponentImpl)currentChild).getSurrogateOf() != null) {
                    continue;
                }
                if (DtDesignPlan.isDesignPlan(currentChild)) {
                    // check if it is involved in control flow.
                    try {
                        boolean involved = false;
                        for (DtControlFlow cf: newAnalChildPath.getLastPathComponent().getControlFlowList()) {
                            if (cf != null && (currentChild == cf.getFrom() || currentChild == cf.getTo())) {
                                involved = true;
                                break;
                            }
                        }
                        if (involved) continue;
                    } catch (Exception ex) {
                        // A failure while reading the control flows is logged, and the design plan
                        // is then laid out like any other free child.
                        SysLog.log(3, ex, new IString(CLASS, 97736, "Error drawing workflow layout"));
                    }

                }
                DtComponentPath thisPath = LayoutHelper.createPath(newAnalChildPath, currentChild);
                LayoutRectangle childRect = null;

                childRect = buildAutoLayoutInfo(thisPath, childX, parentY  + -100, aGenerateCount + 1);

                // Heights are negative, so the smallest value belongs to the tallest child, while
                // widths add up along the row.
                if (childRect.height < maxChildHeight) {
                    maxChildHeight = childRect.height;
                }
                childX += childRect.width;
                childWidths += childRect.width;
            }
            // The workflow components then move down by the tallest free child's height so they
            // sit below that row; a tallest child of -300 shifts every workflow path by -300 in y.
            if (maxChildHeight < 0) {
                Collection<DtComponentPath> workflowPaths = topBranch.componentList;
                adjustPositionOfComponents(workflowPaths, 0, maxChildHeight);
            }
        }

        // Width is the branch width plus 180, or the row of free children (90 plus their widths)
        // when that is wider. For example, branch width 270 gives 450, while children of widths 90
        // and 300 give 480, so 480 is used.
        int parentWidth = topBranch.width + 180;
        
        if (childWidths > parentWidth) {
            parentWidth = childWidths;
        }

        // Height adds the branch height, the free-children height and one -100 row for the parent
        // itself; maxChildHeight is also passed as the rectangle's child y offset.
        layoutRect  = new LayoutRectangle(componentPath.getPathAsString(), parentX, parentY, parentWidth,  topBranch.height + maxChildHeight + -100, maxChildHeight);
        setRectangle(componentPath, layoutRect);
        return layoutRect;
    }

    /**
     * Lays out everything reached by flows leaving aTestPrevious inside the container
     * aComponentPath, or the flows LayoutHelper returns for a null source when aTestPrevious is
     * null, starting at aStartX plus the widest flow label. Flows are sorted so the arms of a fork
     * stack in a fixed order. A container with no such flows that is a reference continues into
     * its reference root. Returns the set from the last buildBranch call made.
     */
    private HashSet<DtComponent> buildLayoutForBranch(final DtComponentPath aComponentPath,final DtComponentPath aTestPrevious,final WorkflowBranch aBranch, final int aStartX, final int aStartY, int aGenerateCount) 
    throws DtModelException 
    {   
        HashSet<DtComponent> unbalancedComponents = null;
        DtComponent previousComponent = null;
        if (aTestPrevious != null) {
            previousComponent = aTestPrevious.getLastPathComponent();
        }
        List<DtControlFlow> dtControlFlowList = LayoutHelper.getControlFlowListFrom(previousComponent, aComponentPath.getLastPathComponent());
        Collections.sort(dtControlFlowList);
        int numOfALinks = dtControlFlowList.size();
        int maxEdgeLabelWidth = LayoutHelper.getMaxFlowLabelWidth(fontMetrics, dtControlFlowList);
        
        int flowX = aStartX + maxEdgeLabelWidth;
        int flowY = aStartY;
        aBranch.width += maxEdgeLabelWidth;
        WorkflowBranchGroup group = null;
        // With more than one flow, a WorkflowBranchGroup gives each arm its own branch; with a
        // single flow, placements go straight into aBranch.
        if (numOfALinks > 1) {
            group = new WorkflowBranchGroup();
        }
        if (numOfALinks > 0) {
           
            
            for (int i = 0; i < numOfALinks; i++) {
               
                DtControlFlow nextCF = dtControlFlowList.get(i);
                DtComponent endOfFlow = nextCF.getTo();
                // buildBranch moves only p.y, so each arm of a fork starts at the same x, one
                // branch height below the previous arm.
                Point p = new Point(flowX,flowY);
                unbalancedComponents = buildBranch(aComponentPath, aTestPrevious, endOfFlow, aBranch, p, aGenerateCount, group);
                flowX = p.x;
                flowY = p.y;
            }
           
        } else if (aComponentPath != null && aComponentPath.getLastPathComponent().isReference()) {
            try {
                DtComponent endOfRef = aComponentPath.getLastPathComponent().getReferenceRoot();
                if (endOfRef != null) {
                    Point p = new Point(flowX,flowY);
                    unbalancedComponents = buildBranch(aComponentPath, aTestPrevious, endOfRef, aBranch, p, aGenerateCount, group);
                    flowX = p.x;
                    flowY = p.y;
                }
            } catch (DtAccessControlException ex) {
                // Really should not happen
            }
        }
        // A fork adds its summed arm heights and widest arm to the enclosing branch and merges
        // every arm's paths into it, so later shifts in buildAutoLayoutInfo reach components
        // placed in any arm.
        if (group != null) {
            // adjust for multiple branches
            aBranch.height += group.height;
            aBranch.width += group.width;
            
            Iterator<WorkflowBranch> it = group.iterator();
            while (it.hasNext()) {
                WorkflowBranch nextBranch = it.next();
                if (nextBranch != null) {
                    Collection<DtComponentPath> bcl = nextBranch.componentList;
                    if (bcl != null) {
                        Iterator<DtComponentPath> it2 = bcl.iterator();
                        while (it2.hasNext()) {
                            DtComponentPath nextPath = it2.next();
                            if (nextPath != null) {
                                aBranch.componentList.add(nextPath);
                            }
                        }
                    }
                }
            }
       }
        return unbalancedComponents;
    }

    /**
     * Handles one flow target, using aPoint as the top-left corner and moving its y down by the
     * branch height afterwards. With a group present, placements go into a fresh branch added to
     * that group; otherwise they go into aBranch.
     */
    private HashSet<DtComponent> buildBranch(final DtComponentPath parentPath, final DtComponentPath prevPath, final DtComponent endOfFlow, final WorkflowBranch aBranch, final Point aPoint, int aGenerateCount, final WorkflowBranchGroup aGroup) 
    throws DtModelException 
    {
        HashSet<DtComponent> unbalancedComponents = null;
        DtComponent nextComponent = null;
        WorkflowBranch nextBranch = aBranch;
        // there may be multiple paths from a fork
        if (aGroup != null) {
            nextBranch = new WorkflowBranch();
            aGroup.add(nextBranch);
        }

        if (endOfFlow != null) {
            // we are putting the aPoint.x, aPoint.y as the top left of rectangle
            nextComponent = endOfFlow;
            DtComponentPath nextPath = LayoutHelper.createPath(parentPath, nextComponent);
            DtComponentPath originalNextPath = nextPath;
            // A design plan target is laid out and looked up through its analysis path under the
            // same runtime rule as in buildAutoLayoutInfo, while the original path stays the
            // previous component for the next link.
            if (DtDesignPlan.isDesignPlan(nextComponent)) {
                DtDesignPlan dp = DtDesignPlan.getDesignPlan(nextComponent);
                if (!isRuntime || dp.isSingleRun()) {
                    nextPath = dp.getAnalysisPath(nextPath);
                }
            }
            LayoutRectangle nextRect = getRectangle(nextPath);
            
            // An unplaced target goes 90 right of aPoint, and the chain continues from aPoint.x
            // plus its width with this target as the previous component. For example, aPoint x 100
            // places it at 190, and its successor at 280 plus any label width.
            if (nextRect == null) {
                nextBranch.componentList.add(nextPath);
                int nextX = aPoint.x + 90;
                int nextY = aPoint.y;
                LayoutRectangle childRect = buildAutoLayoutInfo(nextPath, nextX, nextY, aGenerateCount);
                nextBranch.width += childRect.width;

                // The branch height keeps the lower (more negative) of its current value and the
                // target's height.
                if (nextBranch.height > childRect.height) {
                    nextBranch.height = childRect.height;
                }
                unbalancedComponents = buildLayoutForBranch(parentPath, originalNextPath, nextBranch, aPoint.x + childRect.width, aPoint.y, aGenerateCount);
                // Inside a fork, arm heights add up and the group width keeps the widest arm.
                if (aGroup != null) {
                    aGroup.height += nextBranch.height;
                    if (aGroup.width < nextBranch.width) {
                        aGroup.width = nextBranch.width;
                    }
                }
                aPoint.y += nextBranch.height;
            } else {
                // The component was already placed; it has to be moved to the right when
                // the previous component overlaps it horizontally and is not in the same row
                if (prevPath != null) {
                    LayoutRectangle prevRect = getRectangle(prevPath);
                    // An already placed target counts as unbalanced only when the previous
                    // component's right edge passes the target's x and the two are on different
                    // rows. For example, previous x 0 with width 90 and a target at x 45 on
                    // another row is marked, while a target at x 90, or on the same y, is not.
                    if (prevRect == null || ((prevRect.x + prevRect.width) <= nextRect.x) || (prevRect.y == nextRect.y)) {
                        // nothing to adjust
                    } else {
                        if (unbalancedComponents == null) {
                            unbalancedComponents = new HashSet<DtComponent>();
                        }
                        unbalancedComponents.add(endOfFlow);
                    }

                }
                
            }
        } else {
            // if there is a dead end in the branch, still need to increase y position so that it considers the
            // spot taken up by the dead end arrow, connector, and label
            aPoint.y += -100;
        }
        return unbalancedComponents;
    }
    
    /**
     * Running totals for one chain of flows: width grows with each placed component and label,
     * height holds the lowest extent reached, and componentList records the placed paths for later
     * shifting.
     */
    private static class WorkflowBranch {
        int width = 0;
        int height = 0;
        List<DtComponentPath> componentList = new ArrayList<DtComponentPath>();
    }
    
    /**
     * One fork, holding its arms, with height summed over the arms and width taken from the widest
     * arm.
     */
    private static class WorkflowBranchGroup extends ArrayList<WorkflowBranch> {
        int width = 0;
        int height = 0;
    }
}
