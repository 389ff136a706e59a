/*
 * Builds a small process model and wraps paths to its elements, plus a null, in one
 * ModelElementSelectionEvent. The model's root holds two script components, A and B, with a
 * parameter on each, a property on A, a control flow from A to B and a data flow between the two
 * parameters. The test checks that each getter returns only the paths of its own kind. A component
 * is given by its component path alone, while the other elements are given as the owning
 * component's path plus the element.
 */
package com.elranex.desktop.sdk.gui.events;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;

/**
 * A selection of model elements sorted into components, parameters, properties and flows.
 */
public class ModelElementSelectionEventTest
{
    /**
     * Data type shared by the three scalar variables below.
     */
    private static final String REAL = "com.elranex.datatype.Real";

    @Test
    public void sortsTheSelectionByKind() throws Exception
    {
        DtModelManager mgr = DtModelManager.createModel("com.elranex.system.component.Process", Version.LATEST);
        DtComponent root = mgr.getRootComponent();
        DtComponent a = DtModelManager.createComponent("com.elranex.component.Script", "A");
        DtComponent b = DtModelManager.createComponent("com.elranex.component.Script", "B");
        root.addComponent(a);
        root.addComponent(b);
        // The data flow further down runs from out, on A, to in, on B, so the two parameters sit
        // on different components.
        DtVariable out = DtModelManager.createScalarVariable("x", REAL, 1, 2, null, null);
        DtVariable in = DtModelManager.createScalarVariable("y", REAL, 1, 1, null, null);
        // Added with addProperty rather than addParameter, which is what the test expects to sort
        // it into getSelectedProperties.
        DtVariable property = DtModelManager.createScalarVariable("p", REAL, 2, 1, null, null);
        a.addParameter(out);
        b.addParameter(in);
        a.addProperty(property);
        DtControlFlow flow = DtModelManager.createControlFlow(a, b);
        root.addControlFlow(flow);
        DtDataFlow dataFlow = DtModelManager.createDataFlow(new VariableReference(out), new VariableReference(in));
        root.addDataFlow(dataFlow);

        // Component arrays run from the root down: rootPath addresses the root alone, and aPath
        // addresses A inside it.
        DtComponent[] rootPath = { root };
        DtComponent[] aPath = { root, a };
        DtElementPath compA = new DtElementPath(new DtComponentPath(aPath));
        // Parameter and property paths both end at A, so they differ only by their element and by
        // the list each must land in.
        DtElementPath param = new DtElementPath(aPath, out);
        DtElementPath prop = new DtElementPath(aPath, property);
        // The flows belong to the root, so their element paths start from rootPath, not from A.
        DtElementPath control = new DtElementPath(rootPath, flow);
        DtElementPath data = new DtElementPath(rootPath, dataFlow);

        // The trailing null must be tolerated and must appear in none of the five lists below.
        ModelElementSelectionEvent event =
            new ModelElementSelectionEvent(Arrays.asList(compA, param, prop, control, data, null));

        assertEquals(Arrays.asList(compA), event.getSelectedComponents());
        assertEquals(Arrays.asList(param), event.getSelectedParameters());
        assertEquals(Arrays.asList(prop), event.getSelectedProperties());
        // Control flows are reported through getSelectedWorkflows.
        assertEquals(Arrays.asList(control), event.getSelectedWorkflows());
        assertEquals(Arrays.asList(data), event.getSelectedDataflows());
        // the components holding the selection, each once
        assertEquals(Arrays.asList(compA, new DtElementPath(new DtComponentPath(rootPath))),
            event.getSelectedComponents(true));
    }
}
