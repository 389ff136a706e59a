/*
 * Reads model XML from a string into a DtModelManager and checks two cases. A data flow to a
 * parameter its target does not have fails with a DtModelException. DtUtils.changeTo replaces
 * Script B with a new component built on a Matlab component's metamodel. The new component, B1, is
 * appended to the root, takes over B's control flows with their label and carries B's parameter x.
 * B itself stays in the component list with x but is left out of every control flow.
 */
package com.elranex.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elranex.sdk.model.exceptions.DtModelException;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The model file the library keeps published models in, and the change of a component's type
 * that palette drops make.
 */
public class ModelFileTest
{
    /**
     * getBytes uses the default charset, and the texts here are plain ASCII, so the charset makes
     * no difference.
     */
    private static DtModelManager read(String xml) throws DtModelException
    {
        return DtModelManager.createModel(new ByteArrayInputStream(xml.getBytes()));
    }

    @Test
    public void aDataFlowToAMissingParameterIsRefused() throws Exception
    {
        try
        {
            // B declares no parameters, so the flow's target B.x does not exist.
            read("<model><component name='A' type='com.elranex.component.Task'><parameter name='x'/>"
                + "<component name='B' type='com.elranex.component.Script'/>"
                + "<dataflow from='x' to='B.x'/></component></model>");
            fail();
        }
        catch (DtModelException e)
        {
            // The message names the component holding the flow, A, and the target as written.
            assertEquals("A has no parameter B.x", e.getMessage());
        }
    }

    @Test
    public void aChangedComponentTakesTheOldOnesPlaceAndTheOldOneStaysUnwiredWhenKept() throws Exception
    {
        // B has x = 2, and there are three flows: from the start to B, from B to C labelled "go",
        // and from C to the end.
        DtComponent root = read("<model><component name='A' type='com.elranex.component.Task'>"
            + "<component name='B' type='com.elranex.component.Script'><parameter name='x' value='2'/></component>"
            + "<component name='C' type='com.elranex.component.Script'/>"
            + "<controlflow to='B'/><controlflow from='B' to='C' label='go'/><controlflow from='C'/>"
            + "</component></model>").getRootComponent();
        DtComponent b = root.getComponentList().get(0);
        // The new metamodel comes from a throwaway Matlab component; with the flags true and
        // false, the old B is kept.
        DtComponent changed = DtUtils.changeTo(new DtComponentPath(new DtComponent[] { root, b }),
            DtModelManager.createComponent("com.elranex.component.Matlab", "m").getMetaModel(), true, false);
        // The new component is named B1 and appended after the kept B and C.
        assertEquals("[B, C, B1]", root.getComponentList().toString());
        // Flows print as from->to with empty ends; both of B's flows now point at B1 and are
        // listed after C's own flow.
        assertEquals("[C->, ->B1, B1->C]", root.getControlFlowList().toString());
        assertEquals("go", root.getControlFlowList().get(2).getLabel());
        assertTrue(changed.hasParameter("x") && b.hasParameter("x"));
        // The kept B is in no control flow of the root.
        assertTrue(!DtUtils.isInControlFlow(root, b));
    }
}
