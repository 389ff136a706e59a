package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elranex.desktop.sdk.flow.gui.FlowPanel;
import com.elranex.desktop.sdk.flow.gui.simflow.SimflowBean;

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
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void modesZoomAndGrid() throws Exception
    {
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            FlowPanel panel = bean.getPanel();
            String[] buttons = { "Pan", "Sim-flow Link", "Interactive Zoom", "Zoom to rectangle", "Select" };
            FlowPanel.Mode[] modes = { FlowPanel.Mode.Pan, FlowPanel.Mode.Edge, FlowPanel.Mode.Zoom,
                FlowPanel.Mode.BoxZoom, FlowPanel.Mode.Select };
            for (int i = 0; i < buttons.length; i++)
            {
                button(bean, buttons[i]).doClick();
                assertEquals(modes[i], panel.getInteractionMode());
            }
            assertFalse(panel.isConnectable());
            double scale = panel.getGraph().getView().getScale();
            button(bean, "Zoom In").doClick();
            assertTrue(panel.getGraph().getView().getScale() > scale);
            button(bean, "Zoom Out").doClick();
            button(bean, "Zoom Out").doClick();
            assertTrue(panel.getGraph().getView().getScale() < scale);
            button(bean, "Reset scaling to 100%").doClick();
            assertEquals(1.0, panel.getGraph().getView().getScale(), 1e-9);
            button(bean, "Fit to window").doClick();
            assertTrue(panel.getGraph().getView().getScale() != 1.0);
            button(bean, "Show/Hide the workflow grid").doClick();
            assertFalse(panel.isGridVisible());
        });
    }

    @Test
    public void exportsTheViewAsJpeg() throws Exception
    {
        File file = new File(folder.getRoot(), "flow");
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
        assertEquals(onEdt(() -> example.getSimflowBean().getPanel().getViewport().getViewRect().width).intValue(),
            image.getWidth());
    }
}
