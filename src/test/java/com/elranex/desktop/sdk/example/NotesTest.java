/*
 * Tests notes on workflow components, which are stored as text in a component's view data under
 * "fiper" and "annotation list". The first test adds, edits with a double click, hides and shows,
 * and removes a note through the workflow view's buttons, answering each editor with write. The
 * second test builds two notes, stores them as one string, puts that string in the root's view
 * data, reads the list back and expects the same string. Both tests check the stored text, so they
 * also fix the storage format.
 */
package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elranex.common.gui.ETextArea;
import com.elranex.desktop.sdk.flow.annotations.Annotation;
import com.elranex.desktop.sdk.flow.gui.simflow.SimflowBean;
import com.elranex.desktop.sdk.flow.node.AnnotationNode;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtElementPath;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Notes on the components of the workflow view, kept in the model's view data.
 */
public class NotesTest extends ExampleTestBase
{
    private static Consumer<JDialog> write(String text)
    {
        return d ->
        {
            find(d, ETextArea.class).setText(text);
            // Setting the option pane's value to OK_OPTION answers the note editor as pressing OK
            // would.
            pane(d).setValue(JOptionPane.OK_OPTION);
        };
    }

    @Test
    public void addEditHideAndDeleteANote() throws Exception
    {
        DtComponent solve = root.getComponentList().get(1);
        Answers dialogs = answer(write("Check the mesh size"));
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            click(bean, node(bean, root, solve));
            button(bean, "Add Note").doClick();
        });
        answered(dialogs);
        // The stored list starts with the note's text followed by its "<-TXT" marker.
        assertTrue(solve.getViewData("fiper", "annotation list").startsWith("Check the mesh size<-TXT"));

        // the host opens the note editor on a double click
        dialogs = answer(write("Check the mesh"));
        // A double click on the only note node opens its editor, which write answers with the
        // shorter text.
        edt(() -> click(example.getSimflowBean(), example.getSimflowBean().getGraph().getAnnotationNodes().iterator().next(), 2));
        answered(dialogs);
        assertTrue(solve.getViewData("fiper", "annotation list").startsWith("Check the mesh<-TXT"));
        assertEquals("Check the mesh", onEdt(() -> example.getSimflowBean().getGraph().getAnnotationNodes().iterator().next()
            .getValue()));

        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            AnnotationNode shown = bean.getGraph().getAnnotationNodes().iterator().next();
            button(bean, "Show/Hide the notes").doClick();
            assertFalse(bean.getGraph().isCellVisible(shown));
            button(bean, "Show/Hide the notes").doClick();
            assertTrue(bean.getGraph().isCellVisible(shown));
            // Selecting the note makes Remove Note act on it; the YES answer below confirms the
            // removal.
            click(bean, shown);
        });
        dialogs = answer(option(JOptionPane.YES_OPTION));
        edt(() -> button(example.getSimflowBean(), "Remove Note").doClick());
        answered(dialogs);
        // With its last note removed, Solve's stored list is the empty string and the graph has no
        // note nodes.
        assertEquals("", solve.getViewData("fiper", "annotation list"));
        assertTrue(onEdt(() -> example.getSimflowBean().getGraph().getAnnotationNodes()).isEmpty());
    }

    /** A note list is stored as text and read back with its text, place, colour and wrapping. */
    @Test
    public void noteListStorageRoundTrip() throws Exception
    {
        DtElementPath owner = new DtElementPath(new DtComponentPath(root));
        Annotation a = new Annotation(owner);
        a.setAnnotationText("first");
        a.setRelativePosition(-75.0, 50.0);
        a.setBackGroundColor(java.awt.Color.GREEN);
        a.setWordWrap(false);
        a.setCharsPerLine(20);
        Annotation b = new Annotation(owner);
        b.setAnnotationText("second");
        String stored = Annotation.storeList(java.util.Arrays.asList(a, b));
        // Each value is followed by its marker: text "<-TXT", position "<-POS", colour as an
        // integer "<-COL", word wrap "<-WW", chars per line "<-PL", and each note ends with
        // "NEXT_ANNOTATION"; b shows the defaults 0.0,0.0, true and 35.
        assertEquals("first<-TXT-75.0,50.0<-POS-16711936<-COLfalse<-WW20<-PLNEXT_ANNOTATION"
            + "second<-TXT0.0,0.0<-POS-256<-COLtrue<-WW35<-PLNEXT_ANNOTATION", stored);
        root.setViewData("fiper", "annotation list", stored);
        // Reads the list from the view data of the owner's element, which the previous line set to
        // the stored string.
        List<Annotation> read = Annotation.createListFromElement(owner);
        assertEquals(2, read.size());
        // Storing the read list again gives the same string, so every field survives the round
        // trip.
        assertEquals(stored, Annotation.storeList(read));
    }
}
