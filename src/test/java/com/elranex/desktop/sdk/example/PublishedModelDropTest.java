/*
 * Publishes a model file in a temporary library folder named by a system property, adds a palette
 * button for it and drops it on the workflow view. Each drop onto the root's open-ended control
 * flow asks whether to copy or reference, and the answers pick one choice each time. The test
 * checks the copy's children and data flow, the reference's parameter and reference root, the
 * refusal once the file is deleted, and the drop onto an empty view, which makes the published
 * model the one shown. forgetLibrary clears the property after each test so that the folder does
 * not reach other tests.
 */
package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.gui.simflow.SimflowBean;
import com.elranex.desktop.sdk.gui.helpers.LibraryObjectRepresentation;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.version.Version;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dropping published models from the palette onto the workflow view.
 */
public class PublishedModelDropTest extends ExampleTestBase
{
    /**
     * Beam holds parameter "load" and children Mesh and Analyze, linked by control flows, one with
     * no from and one with no to, and by one data flow from Beam's load to Mesh.load.
     */
    static final String BEAM = "<model name='Beam' description='A cantilever beam'>"
        + "<component name='Beam' type='com.elranex.component.Task'><parameter name='load' value='100'/>"
        + "<component name='Mesh' type='com.elranex.component.Script'><parameter name='load'/></component>"
        + "<component name='Analyze' type='com.elranex.component.Simcode'/>"
        + "<controlflow to='Mesh'/><controlflow from='Mesh' to='Analyze' label='meshed'/><controlflow from='Analyze'/>"
        + "<dataflow from='load' to='Mesh.load'/></component></model>";

    @Rule
    public TemporaryFolder library = new TemporaryFolder();

    @After
    public void forgetLibrary()
    {
        System.clearProperty(SysLibrary.FOLDER_PROPERTY);
    }

    /** Picks one of the input dialog's choices (0 copy, 1 reference). */
    private static Consumer<JDialog> pick(int choice)
    {
        // Answers the input dialog with the value at index choice of its selection values.
        return d -> input(pane(d).getSelectionValues()[choice]).accept(d);
    }

    private boolean dropOnLastFlow(LibraryObjectRepresentation rep) throws Exception
    {
        return onEdt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            for (Object cell : bean.getGraph().getChildCells(bean.getGraph().getDefaultParent(), false, true))
            {
                // Edges that are not control flows give null and are skipped.
                DtControlFlow f = cell instanceof ControlFlowEdge
                    ? (DtControlFlow) ((ControlFlowEdge) cell).getPath().getLastPathElement() : null;
                // The flow in the root that has no target is the one the drop goes onto; the
                // drop's result is returned.
                if (f != null && f.getTo() == null && f.getParentComponent() == root)
                {
                    return drop(bean, rep, cell);
                }
            }
            throw new AssertionError("no flow to the end");
        });
    }

    @Test
    public void aPublishedModelDropsByCopyOrByReferenceAndAnUnpublishedOneIsRefused() throws Exception
    {
        System.setProperty(SysLibrary.FOLDER_PROPERTY, library.getRoot().getPath());
        // The folder Studies/Beam and the file name 1.0.xml match the palette entry "Studies/Beam"
        // at version 1.0 added below.
        File file = new File(library.newFolder("Studies", "Beam"), "1.0.xml");
        Files.write(file.toPath(), BEAM.getBytes("UTF-8"));
        edt(() -> example.getSimflowBean().getPalette().addButton("Studies/Beam", Version.create("1.0"), 1, "", 0, -1));
        LibraryObjectRepresentation beam = paletteEntry("Studies/Beam");
        assertEquals("Beam A cantilever beam", beam.getDisplayName() + " " + beam.getDescription());

        // One answer for each of the two drops: the first copies, the second references.
        Answers dialogs = answer(pick(0), pick(1));
        assertTrue(dropOnLastFlow(beam));
        assertTrue(dropOnLastFlow(beam));
        answered(dialogs);
        // The copy is appended after the three fixture components and holds Mesh, Analyze and the
        // one data flow from the file.
        DtComponent copy = root.getComponentList().get(3);
        assertEquals("Beam [Mesh, Analyze] 1", copy.getName() + " " + copy.getComponentList() + " "
            + copy.getDataFlowList().size());
        DtComponent reference = root.getComponentList().get(4);
        // The reference shows only the published model's parameter "load", and its reference root
        // holds Mesh and Analyze.
        assertEquals("Reference to Beam [load]", reference.getName() + " " + reference.getParameterList());
        assertTrue(reference.isReference());
        assertEquals("[Mesh, Analyze]", reference.getReferenceRoot().getComponentList().toString());
        // Mesh inside the reference root has exactly one node in the workflow graph.
        assertEquals(1, onEdt(() -> example.getSimflowBean().getGraph().getComponentNodes(reference.getReferenceRoot()
            .getComponentList().get(0))).size());

        // Deleting the file unpublishes the model, so the next drop is refused with a message and
        // the root keeps its five components.
        file.delete();
        AtomicReference<Object> message = new AtomicReference<Object>();
        dialogs = answer(message(message));
        dropOnLastFlow(beam);
        answered(dialogs);
        assertTrue(String.valueOf(message.get()).startsWith("The selected model could not be dropped because it is no longer published."));
        assertEquals(5, root.getComponentList().size());

        // dropped on the empty view, a published model becomes the model shown
        Files.write(file.toPath(), BEAM.getBytes("UTF-8"));
        String shown = onEdt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            // With no model shown, a drop at 100,100 must load the published model itself; its
            // root's children are Mesh and Analyze.
            bean.setModel(null);
            assertTrue(drop(bean, beam, 100, 100));
            return bean.getModel().getRootComponent().getComponentList().toString();
        });
        assertEquals("[Mesh, Analyze]", shown);
    }
}
