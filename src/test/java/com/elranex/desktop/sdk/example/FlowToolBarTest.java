/*
 * Drives the workflow view's tool bar on the example model: mode buttons, zoom buttons, grid
 * toggle, box zoom and JPEG export. Each test reads the result back from the FlowPanel, either as
 * the graph view's scale or as the viewport's visible rectangle. The export test answers the file
 * chooser on a helper thread and reads the written image from a temporary folder.
 */
package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elranex.desktop.sdk.flow.gui.FlowPanel;
import com.elranex.desktop.sdk.flow.gui.simflow.SimflowBean;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The workflow view's tool bar: interaction modes, zoom, grid and the JPEG export.
 */
public class FlowToolBarTest extends ExampleTestBase
{
    /**
     * A fresh folder for each test, removed after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void modesZoomAndGrid() throws Exception
    {
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            FlowPanel panel = bean.getPanel();
            // The arrays are parallel: button i must set mode i, and the loop ends in Select mode.
            String[] buttons = { "Pan", "Sim-flow Link", "Interactive Zoom", "Zoom to rectangle", "Select" };
            FlowPanel.Mode[] modes = { FlowPanel.Mode.Pan, FlowPanel.Mode.Edge, FlowPanel.Mode.Zoom,
                FlowPanel.Mode.BoxZoom, FlowPanel.Mode.Select };
            for (int i = 0; i < buttons.length; i++)
            {
                button(bean, buttons[i]).doClick();
                assertEquals(modes[i], panel.getInteractionMode());
            }
            // After the loop the panel is in Select mode and is not connectable.
            assertFalse(panel.isConnectable());
            double scale = panel.getGraph().getView().getScale();
            button(bean, "Zoom In").doClick();
            assertTrue(panel.getGraph().getView().getScale() > scale);
            // Two Zoom Out clicks after one Zoom In are needed to end below the starting scale.
            button(bean, "Zoom Out").doClick();
            button(bean, "Zoom Out").doClick();
            assertTrue(panel.getGraph().getView().getScale() < scale);
            button(bean, "Reset scaling to 100%").doClick();
            assertEquals(1.0, panel.getGraph().getView().getScale(), 1e-9);
            button(bean, "Fit to window").doClick();
            // For this model, fitting to the window gives a scale other than 1.0.
            assertTrue(panel.getGraph().getView().getScale() != 1.0);
            button(bean, "Show/Hide the workflow grid").doClick();
            // The grid starts visible, so one click hides it.
            assertFalse(panel.isGridVisible());
        });
    }

    /** Reset to 100% after zooming in keeps the workflow in view. */
    @Test
    public void resetAfterZoomingInKeepsTheWorkflowInView() throws Exception
    {
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            FlowPanel panel = bean.getPanel();
            button(bean, "Fit to window").doClick();
            // Zooms in step by step from the fitted scale until the scale reaches at least 3.0.
            while (panel.getGraph().getView().getScale() < 3.0)
            {
                button(bean, "Zoom In").doClick();
            }
            button(bean, "Reset scaling to 100%").doClick();
            Rectangle solve = state(bean, node(bean, root, root.getComponentList().get(1))).getRectangle();
            // After the reset, Solve's node rectangle must still lie inside the visible part of
            // the viewport.
            assertTrue(solve + " " + panel.getViewport().getViewRect(), panel.getViewport().getViewRect().contains(solve));
        });
    }

    /** A box drawn around the workflow at 100% is what the view shows after the box zoom. */
    @Test
    public void boxZoomShowsTheBox() throws Exception
    {
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            FlowPanel panel = bean.getPanel();
            // The box is measured at 100%, so the drag coordinates match the nodes on screen.
            button(bean, "Reset scaling to 100%").doClick();
            button(bean, "Zoom to rectangle").doClick();
            Rectangle box = state(bean, node(bean, root, root.getComponentList().get(0))).getRectangle();
            // The union of the first and third nodes' rectangles; the drag starts and ends 10
            // pixels outside it.
            box.add(state(bean, node(bean, root, root.getComponentList().get(2))).getRectangle());
            drag(bean, box.x - 10, box.y - 10, (int) box.getMaxX() + 10, (int) box.getMaxY() + 10);
            // A scale above 3 shows that the view zoomed in on the small box.
            assertTrue(panel.getGraph().getView().getScale() > 3);
            // Measured again, since the node rectangles change with the new scale.
            box = state(bean, node(bean, root, root.getComponentList().get(0))).getRectangle();
            box.add(state(bean, node(bean, root, root.getComponentList().get(2))).getRectangle());
            assertTrue(box + " " + panel.getViewport().getViewRect(), panel.getViewport().getViewRect().contains(box));
        });
    }

    @Test
    public void exportsTheViewAsJpeg() throws Exception
    {
        // Given without an extension; the image is then read from flow.jpeg, so the export appends
        // it.
        File file = new File(folder.getRoot(), "flow");
        // Started before the click, because the button opens a modal file chooser and doClick
        // returns only after it closes.
        Answers dialog = answer(d ->
        {
            JFileChooser chooser = find(d, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        edt(() -> button(example.getSimflowBean(), "Save Flow as JPEG").doClick());
        answered(dialog);
        BufferedImage image = ImageIO.read(new File(folder.getRoot(), "flow.jpeg"));
        assertNotNull(image);
        // The image is as wide as the viewport's visible rectangle, read on the event dispatch
        // thread.
        assertEquals(onEdt(() -> example.getSimflowBean().getPanel().getViewport().getViewRect().width).intValue(),
            image.getWidth());
    }
}
