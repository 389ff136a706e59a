/*
 * Checks how the workflow view stores and uses a component's place once it has been moved by hand,
 * using the example host and the event helpers of ExampleTestBase. The first test drags a node,
 * and the resulting confirmation dialog is answered YES by a helper thread. It then checks that
 * the position written to the component's view data survives showing the model again, and that
 * resetting the manual layout clears it. The other tests drop a node on a flow edge and map a
 * stored "x;y" position to layout rectangles. All layout reads run on the event dispatch thread.
 */
package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.elranex.desktop.sdk.flow.gui.simflow.SimflowBean;
import com.elranex.desktop.sdk.flow.layout.LayoutRectangle;
import com.elranex.desktop.sdk.flow.layout.simflow.SimflowLayout;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.mxgraph.view.mxCellState;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Moving a component by hand once the workflow layout is unlocked.
 */
public class ManualLayoutTest extends ExampleTestBase
{
    @Test
    public void aMovedComponentKeepsItsPlaceUntilTheLayoutIsReset() throws Exception
    {
        // The third child of the root is the component that gets moved.
        DtComponent report = root.getComponentList().get(2);
        // Its offset and the view scale are taken before any move, so the later checks can compare
        // against them.
        double[] before = onEdt(() -> center(example.getSimflowBean(), report));
        // The drag is expected to raise one modal dialog, answered YES. The thread starts first so
        // that windows already showing are ignored.
        Answers unlock = answer(option(JOptionPane.YES_OPTION));
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            mxCellState s = state(bean, node(bean, root, report));
            // The mouse moves 40 pixels right and 120 pixels down on screen, starting at the
            // node's centre.
            drag(bean, (int) s.getCenterX(), (int) s.getCenterY(), (int) s.getCenterX() + 40,
                (int) s.getCenterY() + 120);
        });
        answered(unlock);
        // The stored position is read after the move, so it can be compared once the view has been
        // rebuilt.
        String position = report.getViewData("fiper", "position");
        // Showing the model again rebuilds the view, so the moved place can only come from the
        // stored view data.
        edt(() -> example.show(model));
        double[] moved = onEdt(() -> center(example.getSimflowBean(), report));
        // Screen pixels divided by the scale give layout units. At scale 0.5, the 40 pixel move is
        // 80 units. Layout y grows upward, so the downward drag lowers y.
        assertEquals(before[0] + 40 / before[2], moved[0], 1.0);
        assertEquals(before[1] - 120 / before[2], moved[1], 1.0);
        assertEquals(position, report.getViewData("fiper", "position"));

        // Resetting must drop the stored position and put the component back at its automatic
        // place.
        edt(() -> example.getSimflowBean().getFlowLayout().resetManualLayout());
        assertNull(report.getViewData("fiper", "position"));
        double[] reset = onEdt(() -> center(example.getSimflowBean(), report));
        assertEquals(before[0], reset[0], 1.0);
        assertEquals(before[1], reset[1], 1.0);
    }

    /** A component dropped on a flow of its workflow moves onto it, at the view's fitted scale. */
    @Test
    public void aComponentDroppedOnAFlowMovesOntoIt() throws Exception
    {
        DtComponent prepare = root.getComponentList().get(0);
        DtComponent solve = root.getComponentList().get(1);
        DtComponent report = root.getComponentList().get(2);
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            // The view must not be at scale 1, so the drop point only lands on the edge if screen
            // coordinates are converted.
            assertNotEquals(1.0, bean.getGraph().getView().getScale(), 0.01);
            // The report node's centre is dragged to the centre of the Prepare to Solve edge.
            drag(bean, node(bean, root, report), edge(bean, prepare, solve));
        });
        // Report is now spliced between Prepare and Solve, and no flow from Solve to Report
        // remains.
        assertEquals("[->Prepare, Solve->Prepare, Prepare->Report, Report->Solve]",
            root.getControlFlowList().toString());
    }

    /** A stored position is the offset of the component's layout corner from its parent's top centre, y up. */
    @Test
    public void storedPositionIsRelativeToTheParentsTopCentre() throws Exception
    {
        DtComponent prepare = root.getComponentList().get(0);
        // The position is stored as "x;y".
        prepare.setViewData("fiper", "position", "30;-200");
        edt(() ->
        {
            SimflowLayout layout = example.getSimflowBean().getFlowLayout();
            LayoutRectangle parent = layout.getLayout(new DtComponentPath(root));
            LayoutRectangle child = layout.getLayout(new DtComponentPath(new DtComponent[] { root, prepare }));
            // x is measured from the parent's horizontal centre. With parent.x 0 and width 400,
            // child.x is 230.
            assertEquals(30, child.x - parent.x - parent.width / 2);
            // With parent.y 500, child.y is 300.
            assertEquals(-200, child.y - parent.y);
        });
    }

    /** The component's layout corner, from the first component's, and the view's scale. */
    private static double[] center(SimflowBean bean, DtComponent c) throws Exception
    {
        // The root comes from the graph because this helper is static and cannot reach the test's
        // fields.
        DtComponent root = bean.getGraph().getModelRoot();
        SimflowLayout layout = bean.getFlowLayout();
        LayoutRectangle r = layout.getLayout(new DtComponentPath(new DtComponent[] { root, c }));
        LayoutRectangle first = layout.getLayout(new DtComponentPath(new DtComponent[] { root, root.getComponentList().get(0) }));
        // Offsets are taken from the first component, so they do not depend on where the whole
        // layout sits. The scale is appended as the third element.
        return new double[] { r.x - first.x, r.y - first.y, bean.getGraph().getView().getScale() };
    }
}
