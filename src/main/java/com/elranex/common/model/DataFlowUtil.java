package com.elranex.common.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

import com.elranex.common.gui.helpers.DataflowMapping;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.ParameterMappingBean;
import com.elranex.desktop.sdk.gui.VariableTreeNode;
import com.elranex.desktop.sdk.gui.helpers.Reselection;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

/**
 * The rules of data flows between the parameters of two components, and the data flows the
 * parameter mapping view creates and shows.
 * <p>
 * A data flow runs from a value that is produced to one that is consumed: from an output (or
 * in/out) of a component to an input (or in/out) of a sibling; from an input, in/out or local of
 * a parent to an input (or in/out) of its child; from an output (or in/out) of a child to an
 * output, in/out or local of its parent. Both ends have the same structure (an array element
 * counts as a scalar) and, unless they are aggregates, the same data type. An end takes its value
 * from one flow only. The flow belongs to the parent of two siblings, or to the parent of a child.
 * A flow between two aggregates maps their members of the same name, structure and type
 * (recursively); these implicit mappings leave out the source members the flow suppresses.
 */
public final class DataFlowUtil
{
    private static final Class<?> CLASS = DataFlowUtil.class;

    /**
     * Directions as passed to addMappings; 12 means both.
     */
    private static final int LEFT_TO_RIGHT = 10;
    private static final int RIGHT_TO_LEFT = 11;

    /** The modes that give a value, to a sibling or parent, and to a child. */
    private static final int[] PRODUCED = { 2, 3 };
    /**
     * A parent gives its child values from input, in/out and local (modes 1, 3, 4); outputs and
     * in/outs (modes 2, 3) give to siblings and the parent.
     */
    private static final int[] PRODUCED_FOR_CHILD = { 1, 3, 4 };
    /** The modes that take a value, from a sibling or parent, and from a child. */
    private static final int[] CONSUMED = { 1, 3 };
    /**
     * A parent takes from its child into output, in/out or local; inputs and in/outs (modes 1, 3)
     * take from siblings and the parent.
     */
    private static final int[] CONSUMED_FROM_CHILD = { 2, 3, 4 };

    private DataFlowUtil()
    {
    }

    /**
     * Whether the selections of the two trees can be mapped, in which directions, and why not.
     */
    public static class Mapability
    {
        private final IStringIfc leftToRight;
        private final IStringIfc rightToLeft;

        /**
         * @param leftToRight why the left selection cannot be mapped to the right one, or null
         * @param rightToLeft why the right selection cannot be mapped to the left one, or null
         */
        Mapability(IStringIfc leftToRight, IStringIfc rightToLeft)
        {
            this.leftToRight = leftToRight;
            this.rightToLeft = rightToLeft;
        }

        public boolean isLeftToRight()
        {
            return leftToRight == null;
        }

        public boolean isRightToLeft()
        {
            return rightToLeft == null;
        }

        public boolean isBidirectional()
        {
            return isLeftToRight() && isRightToLeft();
        }

        /**
         * @return why no direction is possible (the left-to-right reason), or null when one is
         */
        public IStringIfc getMappingInfo()
        {
            // When both directions fail, only the left-to-right reason is reported.
            return isLeftToRight() || isRightToLeft() ? null : leftToRight;
        }
    }

    /**
     * @param bean        the view
     * @param left        the selected paths of the left tree
     * @param right       the selected paths of the right tree
     * @param allowMoveUp the view's second try, moving up the hierarchy; these rules answer the
     *                    same either way
     * @return the directions the selections can be mapped in, or null when a side has none
     */
    public static Mapability getMapability(ParameterMappingBean bean, TreePath[] left, TreePath[] right,
        boolean allowMoveUp)
    {
        // null means a side has no selection, which differs from a Mapability refusing both
        // directions.
        if (left == null || right == null || left.length == 0 || right.length == 0)
        {
            return null;
        }
        // The pairs are thrown away; only the reasons count here.
        return new Mapability(pair(left, right, new ArrayList<VariableReference[]>()),
            pair(right, left, new ArrayList<VariableReference[]>()));
    }

    /**
     * Maps one left node and one right node.
     *
     * @param allowMoveUp  as for {@link #getMapability}
     * @param inputIndexes the view passes {-1}: the indexes are those of the selected nodes
     * @see #addMappings
     */
    public static boolean addMapping(ParameterMappingBean bean, Reselection reselection, DtComponent leftComponent,
        TreePath left, TreePath right, int direction, boolean allowMoveUp, int[] inputIndexes)
    {
        return addMappings(bean, reselection, leftComponent, new TreePath[] { left }, new TreePath[] { right },
            direction);
    }

    /**
     * Creates the data flows between the selections, in one transaction. One source maps to every
     * target; otherwise the n-th source maps to the n-th target. If the rules refuse a mapping,
     * nothing is created and the reason shows in the view's status line.
     *
     * @param direction 10 left to right, 11 right to left, 12 both
     * @return whether the data flows were created
     */
    public static boolean addMappings(ParameterMappingBean bean, Reselection reselection, DtComponent leftComponent,
        TreePath[] left, TreePath[] right, int direction)
    {
        List<VariableReference[]> pairs = new ArrayList<VariableReference[]>();
        // Every direction asked for is checked before anything is created, so a refused
        // right-to-left pairing also keeps the left-to-right flows from being made. For both
        // directions the list holds the left-to-right pairs first.
        IStringIfc reason = direction == RIGHT_TO_LEFT ? null : pair(left, right, pairs);
        if (reason == null && direction != LEFT_TO_RIGHT)
        {
            reason = pair(right, left, pairs);
        }
        if (reason != null)
        {
            // The reason goes to the status line, and no transaction is started.
            bean.setMessage(reason.getMessage());
            return false;
        }
        boolean done = false;
        try
        {
            DtModelManager manager = leftComponent.getModelManager();
            // All the flows go into one transaction. endTransaction gets true unless every flow
            // was added, so a partial set is not kept.
            manager.startTransaction();
            try
            {
                for (VariableReference[] pair : pairs)
                {
                    // Each flow goes to the component it belongs to: the parent of two siblings,
                    // or the parent of a child.
                    holder(pair[0], pair[1]).addDataFlow(DtModelManager.createDataFlow(pair[0], pair[1]));
                }
                done = true;
            }
            finally
            {
                // In finally, so the selection is prepared and restored around the end of the
                // transaction even when adding a flow fails.
                if (reselection != null)
                {
                    reselection.prepare();
                }
                manager.endTransaction(!done);
                if (reselection != null)
                {
                    reselection.reselect();
                }
            }
            // Clears a message left by an earlier refused mapping.
            bean.setMessage(null);
        }
        catch (Exception e)
        {
            ExceptionHandler.showSystemError(bean, e, new IString(CLASS, 1, "The mapping could not be created"));
            // A failure after done was set, in endTransaction or reselect, still returns false.
            done = false;
        }
        return done;
    }

    /**
     * @param view       the view that asks
     * @param left       the left component
     * @param right      the right component, or null when the right tree shows several
     * @param leftNodes  the left tree's nodes by variable reference
     * @param rightNodes the right tree's nodes by variable reference
     * @return the mappings between nodes of the two trees, implicit ones where asked
     */
    public static List<DataflowMapping> getDataflowMappings(Object view, DtComponent left, DtComponent right,
        boolean showImplicit, Map<Object, VariableTreeNode> leftNodes, Map<Object, VariableTreeNode> rightNodes)
    {
        List<DataflowMapping> list = new ArrayList<DataflowMapping>();
        if (left == null)
        {
            return list;
        }
        try
        {
            // A flow between the left component and another one belongs to the left component
            // (a child) or to its parent (a sibling or the parent).
            for (DtComponent holder : flowHolders(left))
            {
                for (DtDataFlow flow : holder.getDataFlowList())
                {
                    addMappings(list, flow, flow.getFromReference(), flow.getToReference(), false, showImplicit,
                        leftNodes, rightNodes);
                }
            }
        }
        catch (Exception e)
        {
            // Errors are logged, not shown; the mappings found so far are still returned.
            SysLog.log(3, e, new IString(CLASS, 2, "The mappings could not be listed"));
        }
        return list;
    }

    private static void addMappings(List<DataflowMapping> list, DtDataFlow flow, VariableReference from,
        VariableReference to, boolean implicit, boolean showImplicit, Map<Object, VariableTreeNode> leftNodes,
        Map<Object, VariableTreeNode> rightNodes) throws Exception
    {
        int direction = LEFT_TO_RIGHT;
        // The maps are looked up by VariableReference, so the lookup relies on its equals and
        // hashCode. A flow whose source is on the left and target on the right is left to right;
        // otherwise the ends are tried the other way round.
        VariableTreeNode leftNode = leftNodes.get(from);
        VariableTreeNode rightNode = rightNodes.get(to);
        if (leftNode == null || rightNode == null)
        {
            direction = RIGHT_TO_LEFT;
            leftNode = leftNodes.get(to);
            rightNode = rightNodes.get(from);
        }
        // A flow with an end missing from either tree adds no row, but its aggregate members are
        // still tried.
        if (leftNode != null && rightNode != null)
        {
            list.add(new DataflowMapping(new TreePath(leftNode.getPath()), new TreePath(rightNode.getPath()),
                direction, flow, implicit));
        }
        // Only a flow between two aggregates has implicit mappings; nested aggregates recurse, and
        // their rows are marked implicit.
        if (showImplicit && from.getStructure() == 3 && to.getStructure() == 3)
        {
            Set<String> suppressed = flow.getSuppressedVarIdList();
            for (Variable member : ((AggregateVariable) from.getVariable()).getMemberList())
            {
                Variable other = ((AggregateVariable) to.getVariable()).getMember(member.getName());
                VariableReference memberRef = new VariableReference(member);
                // Members the flow suppresses, members with no namesake, and members whose
                // structure or type differ get no implicit mapping.
                if (other != null && !suppressed.contains(((DtVariable) member).getID())
                    && disagreement(memberRef, new VariableReference(other)) == null)
                {
                    addMappings(list, flow, memberRef, new VariableReference(other), true, true, leftNodes,
                        rightNodes);
                }
            }
        }
    }

    /**
     * Pairs sources with targets and checks each pair.
     *
     * @param pairs receives the pairs
     * @return why they cannot be mapped, or null
     */
    private static IStringIfc pair(TreePath[] from, TreePath[] to, List<VariableReference[]> pairs)
    {
        // One source for every target, or one source per target: 1 source and 3 targets give 3
        // pairs, while 2 sources and 3 targets are refused.
        if (from.length != 1 && from.length != to.length)
        {
            return new IString(CLASS, 3, "Select one source or as many sources as targets");
        }
        for (int i = 0; i < to.length; i++)
        {
            // A single source is reused for each target.
            VariableReference source = reference(from[from.length == 1 ? 0 : i]);
            VariableReference target = reference(to[i]);
            if (source == null || target == null)
            {
                return new IString(CLASS, 4, "Only parameters can be mapped");
            }
            // Stops at the first refused pair. The pairs added before it stay in the list; callers
            // that get a reason do not use it.
            IStringIfc reason = reason(source, target, true);
            if (reason != null)
            {
                return reason;
            }
            pairs.add(new VariableReference[] { source, target });
        }
        return null;
    }

    private static VariableReference reference(TreePath path)
    {
        Object node = path == null ? null : path.getLastPathComponent();
        return node instanceof VariableTreeNode ? ((VariableTreeNode) node).getVariableReference() : null;
    }

    /**
     * @return why the data flow, one of a model's, breaks the rules, or null; the rule that an end
     *         takes its value from one flow only is not applied to it again
     */
    public static IStringIfc getBrokenRule(DtDataFlow flow) throws DtModelException
    {
        return reason(flow.getFromReference(), flow.getToReference(), false);
    }

    /**
     * @param proposed whether the flow is yet to be created, when its target must take no value
     *                 from another flow
     * @return why the source cannot be mapped to the target, or null
     */
    private static IStringIfc reason(VariableReference source, VariableReference target, boolean proposed)
    {
        try
        {
            return check(source, target, proposed);
        }
        catch (Exception e)
        {
            // A read failure becomes a reason, so callers show it instead of failing.
            return new IString(CLASS, 5, "The parameters could not be read: {0}", e.getMessage());
        }
    }

    private static IStringIfc check(VariableReference source, VariableReference target, boolean proposed)
        throws Exception
    {
        // Both ends must be DtVariables with a parent component.
        DtComponent from = ((DtVariable) source.getVariable()).getParentComponent();
        DtComponent to = ((DtVariable) target.getVariable()).getParentComponent();
        DtComponent holder = holder(source, target);
        if (holder == null)
        {
            return new IString(CLASS, 6, "Only parameters of sibling, parent and child components can be mapped");
        }
        IStringIfc reason = disagreement(source, target);
        if (reason != null)
        {
            return reason;
        }
        // holder == from means the source's component is the parent, giving to its child.
        if (!contains(holder == from ? PRODUCED_FOR_CHILD : PRODUCED, source.getMode()))
        {
            return new IString(CLASS, 7, "{0} ({1}) gives no value to {2}", name(source),
                VariableUtil.getModeDesc(source.getMode()), to.getName());
        }
        // holder == to means the target's component is the parent, taking from its child.
        if (!contains(holder == to ? CONSUMED_FROM_CHILD : CONSUMED, target.getMode()))
        {
            return new IString(CLASS, 8, "{0} ({1}) takes no value from {2}", name(target),
                VariableUtil.getModeDesc(target.getMode()), from.getName());
        }
        // An existing flow skips the one-flow rule, which would otherwise find that flow itself as
        // the target's source.
        if (!proposed)
        {
            return null;
        }
        // A flow into the target belongs to the target's component (from a child) or to its
        // parent (from a sibling or the parent).
        for (DtComponent owner : flowHolders(to))
        {
            for (DtDataFlow flow : owner.getDataFlowList())
            {
                // Any flow into the same target refuses the new one, whatever its source,
                // including the same source again.
                if (target.equals(flow.getToReference()))
                {
                    return new IString(CLASS, 9, "{0} already takes its value from {1}", name(target),
                        name(flow.getFromReference()));
                }
            }
        }
        return null;
    }

    /**
     * @return the component itself and its parent, the components whose data flows may join it to
     *         another one
     */
    private static Set<DtComponent> flowHolders(DtComponent component) throws DtModelException
    {
        Set<DtComponent> holders = new LinkedHashSet<DtComponent>();
        // The component comes before its parent; a component without a parent gives a single
        // holder.
        holders.add(component);
        if (component.getParentComponent() != null)
        {
            holders.add(component.getParentComponent());
        }
        return holders;
    }

    /**
     * @return the component the data flow between the two belongs to, or null if their
     *         components are not siblings, nor parent and child
     */
    private static DtComponent holder(VariableReference source, VariableReference target) throws Exception
    {
        DtComponent from = ((DtVariable) source.getVariable()).getParentComponent();
        DtComponent to = ((DtVariable) target.getVariable()).getParentComponent();
        DtComponent fromParent = from.getParentComponent();
        DtComponent toParent = to.getParentComponent();
        // from != to keeps two ends on the same component out; they share a parent but are not
        // siblings.
        if (from != to && fromParent != null && fromParent == toParent)
        {
            return fromParent;
        }
        // For parent and child the flow belongs to the parent, whichever end it holds. The same
        // component, or components further apart, give null.
        return toParent == from ? from : fromParent == to ? to : null;
    }

    /**
     * @return why the structures or data types of the two differ, or null
     */
    private static IStringIfc disagreement(VariableReference source, VariableReference target) throws Exception
    {
        // The structure is read from the reference, so an array element counts as a scalar and can
        // map to one.
        int structure = source.getStructure();
        if (structure != target.getStructure())
        {
            return new IString(CLASS, 10, "{0} is {1} and {2} is {3}: the structures must agree", name(source),
                VariableUtil.getStructDesc(structure), name(target), VariableUtil.getStructDesc(target.getStructure()));
        }
        String type = source.getVariable().getType();
        // Aggregates need only the same structure; their members are compared when the implicit
        // mappings are built.
        if (structure != 3 && !type.equals(target.getVariable().getType()))
        {
            return new IString(CLASS, 11, "{0} is {1} and {2} is {3}: the data types must agree", name(source),
                typeName(type), name(target), typeName(target.getVariable().getType()));
        }
        return null;
    }

    private static String name(VariableReference reference) throws Exception
    {
        // Component name, a dot, then the variable's full path, e.g. "Comp1.x".
        return ((DtVariable) reference.getVariable()).getParentComponent().getName() + "."
            + reference.getFullPathName();
    }

    private static String typeName(String type)
    {
        try
        {
            // Falls back to the raw type name when the meta model cannot be looked up.
            return MetaModelManager.instance().lookupMetaModel(type).getDisplayName();
        }
        catch (MetaModelException e)
        {
            return type;
        }
    }

    private static boolean contains(int[] modes, int mode)
    {
        for (int m : modes)
        {
            if (m == mode)
            {
                return true;
            }
        }
        return false;
    }
}
