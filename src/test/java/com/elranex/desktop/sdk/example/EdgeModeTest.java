/*
 * Draws control flows in the workflow view's link mode. A drag between Prepare and Solve, which
 * already have a flow, raises a message and adds nothing. A drag from the model root node to
 * Report then adds a flow with no source, which the graph shows as exactly one edge. The message
 * dialog is answered from a helper thread, since the modal dialog holds the event dispatch thread
 * until it closes.
 */
package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.gui.simflow.SimflowBean;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtControlFlow;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * Drawing control flows in the workflow view's Edge mode.
 */
public class EdgeModeTest extends ExampleTestBase
{
    @Test
    public void drawingAddsAControlFlowAndRefusesADuplicate() throws Exception
    {
        DtComponent prepare = root.getComponentList().get(0);
        DtComponent solve = root.getComponentList().get(1);
        DtComponent report = root.getComponentList().get(2);
        // The count before drawing is also the index the new flow gets once it is appended.
        int flows = root.getControlFlowList().size();
        AtomicReference<Object> message = new AtomicReference<Object>();
        // Started before the drag, so it is already waiting when the modal message opens.
        Answers dialog = answer(message(message));
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            button(bean, "Sim-flow Link").doClick();
            drag(bean, node(bean, root, prepare), node(bean, root, solve));
        });
        answered(dialog);
        assertEquals("Cannot create more that one workflow between components", message.get());
        // The refused drag left the flow list unchanged.
        assertEquals(flows, root.getControlFlowList().size());
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            drag(bean, bean.getGraph().getModelRootNode(), node(bean, root, report));
            DtControlFlow added = root.getControlFlowList().get(flows);
            // Starting at the model root node gives the flow no source component.
            assertTrue(added.getFrom() == null && added.getTo() == report);
            int shown = 0;
            for (Object cell : bean.getGraph().getChildCells(bean.getGraph().getDefaultParent(), false, true))
            {
                // Counts edges whose path ends at the new flow; a duplicate or missing edge makes
                // this differ from 1.
                shown += cell instanceof ControlFlowEdge
                    && ((ControlFlowEdge) cell).getPath().getLastPathElement() == added ? 1 : 0;
            }
            assertEquals(1, shown);
        });
    }
}
