/*
 * Shows a FlowGraph in a JGraphX Swing component and routes mouse input according to one
 * interaction mode. The constructor installs a shared blank graph, and init sets up the page, the
 * grid, the scroll bars and a click listener. setGraph later swaps in the real graph and layout.
 * The current Mode decides how mouse events are classified, whether edges can be drawn, and
 * whether a dragged box selects component nodes or zooms to that box. Clicks are passed to
 * registered FlowClickListeners, and the visible area can be exported as a JPEG. The page size
 * follows the current layout's bounds through an inner Paper subclass.
 */
package com.elranex.desktop.sdk.flow.gui;

import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.desktop.sdk.flow.edge.FlowEdge;
import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.handler.FlowEdgeHandler;
import com.elranex.desktop.sdk.flow.handler.FlowNodeHandler;
import com.elranex.desktop.sdk.flow.handler.FlowPanningHandler;
import com.elranex.desktop.sdk.flow.handler.FlowRubberband;
import com.elranex.desktop.sdk.flow.handler.FlowSubHandler;
import com.elranex.desktop.sdk.flow.handler.FlowZoomHandler;
import com.elranex.desktop.sdk.flow.layout.FlowGraphLayout;
import com.elranex.desktop.sdk.flow.layout.dataflow.DataflowLayout;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.flow.node.FlowNode;
import com.elranex.desktop.sdk.gui.helpers.AbstractMxGraphComponent;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.swing.handler.mxCellHandler;
import com.mxgraph.swing.handler.mxPanningHandler;
import com.mxgraph.swing.handler.mxSelectionCellsHandler;
import com.mxgraph.swing.view.mxInteractiveCanvas;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraphView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.filechooser.FileFilter;

public abstract class FlowPanel
    extends AbstractMxGraphComponent
{
    /**
     * The selected value is read by isZoomingEvent, isPanningEvent and selectRegion, and
     * setInteractionMode also passes it to setConnectable and to the rubberband.
     */
    public static enum Mode
    {
        Select, Pan, Edge, Zoom, BoxZoom
    }

    /**
     * May be null, as BLANK_LAYOUT is null, so every reader checks for null or uses instanceof
     * before using it.
     */
    protected FlowGraphLayout layout;
    protected FlowZoomHandler zoomHandler;

    /**
     * Field initializers run after the superclass constructor returns and before the constructor
     * body, so this paper exists when init installs it in the page format.
     */
    private final FlowPaper flowPaper = new FlowPaper();

    private final FlowRubberband rubberband;

    public static final FlowGraph BLANK_GRAPH = new FlowGraph(null, false, false);
    /**
     * Passing this to setGraph skips layout.apply, and FlowPaper then reports a 100 by 100 page.
     */
    public static final FlowGraphLayout BLANK_LAYOUT = null;

    /**
     * Adding the same listener twice has no effect. handleMouseClick iterates over a snapshot, so
     * listeners may add or remove themselves during a notification.
     */
    private final Set<FlowClickListener> clickListeners =
            new CopyOnWriteArraySet<FlowClickListener>();

    private Mode interactionMode;

    /**
     * Used only as the owner class of the localized message logged by saveAsImage.
     */
    private static final transient Class<?> CLASS = FlowPanel.class;

    /**
     * A null colour keeps the inherited background. init runs before the rubberband is created,
     * and setInteractionMode must come last because it calls the rubberband.
     */
    public FlowPanel(Color backgroundNull)
    {
        super(BLANK_GRAPH);
        if (backgroundNull != null)
        {
            setBackground(backgroundNull);
        }
        init();
        rubberband = new FlowRubberband(this);
        setInteractionMode(Mode.Select);
    }

    /**
     * Registered listeners are notified by handleMouseClick.
     */
    public void addFlowClickListener(FlowClickListener listener)
    {
        clickListeners.add(listener);
    }

    public void removeFlowClickListener(FlowClickListener listener)
    {
        clickListeners.remove(listener);
    }

    /**
     * The selection handler is the FlowSubHandler made by createSelectionCellsHandler, and it gets
     * the new graph before the superclass does. g must not be null, because isRuntime is called on
     * it. The grid is hidden for runtime graphs. A null layout is stored without being applied.
     * Returns this so calls can be chained.
     */
    public FlowPanel setGraph(FlowGraph g, FlowGraphLayout gl)
        throws DtModelException
    {
        FlowSubHandler sub = (FlowSubHandler) selectionCellsHandler;
        sub.setGraph(g);
        super.setGraph(g);
        setGridVisible(!g.isRuntime());
        layout = gl;
        if (layout != null)
        {
            layout.apply();
        }
        zoomAndCenter();
        return this;
    }

    /**
     * In Select mode, returns the component nodes found in the region; the array may be empty. In
     * every other mode the result is null, and only BoxZoom does anything. An empty hit clears an
     * existing selection unless the event was already consumed.
     */
    public Object[] selectRegion(Rectangle region1, MouseEvent e)
    {
        if (interactionMode == Mode.Select)
        {
            Object[] cells = getComponentNodes(region1).toArray();
            if (cells.length > 0)
            {
                selectCellsForEvent(cells, e);
            }
            else if (!graph.isSelectionEmpty() && !e.isConsumed())
            {
                graph.clearSelection();
            }
            return cells;
        }
        if (interactionMode == Mode.BoxZoom)
        {
            JViewport vp = getViewport();
            Dimension viewSize = vp.getSize();
            Dimension regionSize = region1.getSize();
            double xMag = viewSize.getWidth() / regionSize.getWidth();
            double yMag = viewSize.getHeight() / regionSize.getHeight();
            // The smaller ratio makes the whole box fit. For example, an 800x600 viewport and a
            // 200x300 box give xMag 4 and yMag 2, so mag is 2.
            double mag = Math.min(xMag, yMag);
            mxGraphView view = graph.getView();
            double oldScale = view.getScale();
            mxPoint oldTranslate = view.getTranslate();
            double newScale = scale(oldScale * mag);
            // The viewport is moved only when the returned scale is not negative.
            if (newScale >= 0)
            {
                // Uses the ratio of the scale actually applied, so the box origin maps to the new
                // coordinates. For example, a box at (50,30) with newMag 4 scrolls to (200,120),
                // moved by the change of the page translate, which follows the scale.
                double newMag = newScale / oldScale;
                // The change in page translate is converted into a pixel shift at the new scale.
                double dx = (view.getTranslate().getX() - oldTranslate.getX()) * newScale;
                double dy = (view.getTranslate().getY() - oldTranslate.getY()) * newScale;
                Point p =
                        new Point((int) (region1.getX() * newMag + dx),
                                  (int) (region1.getY() * newMag + dy));
                vp.setViewPosition(p);
            }
        }
        return null;
    }

    /**
     * Edges can be connected only in Edge mode.
     */
    public void setInteractionMode(Mode m)
    {
        interactionMode = m;
        setConnectable(m == Mode.Edge);
        rubberband.setInteractionMode(m);
    }


    public Mode getInteractionMode()
    {
        return interactionMode;
    }

    public void resetScale()
    {
        // Returns to a 1.0 scale, using the inherited centerZoom setting.
        zoomTo(1.0, centerZoom);
    }

    /**
     * Fits the preferred page size into the viewport. For a DataflowLayout the height counts as
     * two thirds of its value. For example, with a 1000x900 page and a 500x300 viewport, magH is
     * 0.333, or 0.5 for dataflow, so mag becomes 0.333 or 0.5. A zero magnification is skipped.
     */
    public void zoomToFit()
    {
        Dimension pd = getPreferredSizeForPage();
        Rectangle viewRect = getViewport().getBounds();

        double viewHeight = pd.getHeight();
        if (layout instanceof DataflowLayout)
        {
            viewHeight /= 1.5;
        }
        double magW = Math.abs(viewRect.getWidth() / pd.getWidth());
        double magH = Math.abs(viewRect.getHeight() / viewHeight);

        double mag = Math.min(magW, magH);
        if (mag != 0)
        {
            centerAndScale(false, mag);
        }


    }

    /**
     * Includes nested cells, because getIntersectedCells descends into the children of cells that
     * are not hit.
     */
    public List<FlowEdge> getFlowEdges(Rectangle r)
    {
        return getCellsOfType(r, FlowEdge.class);
    }

    public List<ComponentNode> getComponentNodes(Rectangle r)
    {
        return getCellsOfType(r, ComponentNode.class);
    }

    public FlowGraphLayout getFlowLayout()
    {
        return layout;
    }

    /**
     * Returns the flow graph shown by this panel
     */
    @Override
    public FlowGraph getGraph()
    {
        // The cast assumes a FlowGraph was installed, as the constructor and setGraph do.
        return (FlowGraph) graph;
    }

    @Override
    public mxInteractiveCanvas createCanvas()
    {
        // The canvas measures text with the panel's current font.
        FontMetrics metrics = getFontMetrics(getFont());

        return new FlowCanvas(metrics);
    }

    /**
     * Depends only on the mode, not on buttons or modifiers. A null event is never a zoom.
     */
    public boolean isZoomingEvent(MouseEvent event)
    {
        return event != null ? interactionMode == Mode.Zoom : false;

    }


    @Override
    public boolean isPanningEvent(MouseEvent event)
    {
        return event != null ? interactionMode == Mode.Pan : false;
    }


    @Override
    public boolean isGridEnabledEvent(MouseEvent event)
    {
        // Holding Alt marks an event as grid-enabled.
        return event != null ? event.isAltDown() : false;
    }


    @Override
    public boolean isEditEvent(MouseEvent event)
    {
        // In-place editing never starts from a mouse event.
        return false;
    }

    // collects visible cells that intersect or lie in the rectangle, descending
    // into children of cells that are not hit themselves
    public Object[] getIntersectedCells(Rectangle rect, Object parent)
    {
        Collection<Object> result = new ArrayList<Object>();

        // Returns an empty array only when both the width and the height are zero or less.
        if ((rect.width > 0) || (rect.height > 0))
        {
            if (parent == null)
            {
                parent = graph.getDefaultParent();
            }
            if (parent != null)
            {
                // Stores current translate and scale in the canvas
                mxPoint tr = canvas.getTranslate();
                double s = canvas.getScale();

                try
                {
                    // Applies the current scale and translate to the canvas
                    canvas.setScale(graph.getView().getScale());
                    canvas.setTranslate(0, 0);

                    mxIGraphModel model = graph.getModel();
                    mxGraphView view = graph.getView();

                    int childCount = model.getChildCount(parent);

                    for (int i = 0; i < childCount; i++)
                    {
                        Object cell = model.getChildAt(parent, i);
                        mxCellState state = view.getState(cell);

                        if (!graph.isCellVisible(cell) || (state == null))
                        {
                            continue;
                        }
                        mxRectangle labelBounds = state.getLabelBounds();
                        try
                        {
                            // Label bounds are cleared so that only the cell's own shape counts as
                            // a hit. They are restored in the finally block.
                            state.setLabelBounds(null);
                            if (canvas.intersects(this, rect, state) || canvas.contains(this,
                                                                                        rect,
                                                                                        state))
                            {
                                // A hit cell is added without its children. Only a cell that is
                                // missed is searched recursively.
                                result.add(cell);
                            }
                            else
                            {
                                result.addAll(Arrays.asList(getIntersectedCells(rect,
                                                                                cell)));
                            }
                        }
                        finally
                        {
                            state.setLabelBounds(labelBounds);
                        }
                    }
                }
                finally
                {
                    // Restores the scale and translate in the canvas
                    canvas.setScale(s);
                    canvas.setTranslate(tr.getX(), tr.getY());
                }
            }
        }

        return result.toArray();
    }

    /**
     * Directories are accepted so the chooser can navigate. Only all-lowercase and all-uppercase
     * extensions match, so a name like "a.Jpg" does not.
     */
    private FileFilter jpgFileFilter = new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                String name = f.getName();
                boolean rc =
                        name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".JPG")
                                || name.endsWith(".JPEG");
                if (rc || f.isDirectory())
                {
                    return true;
                }
                return false;
            }

            @Override
            public String getDescription()
            {
                return "*.jpg, *.jpeg";
            }
        };


    /**
     * A name the filter rejects gets ".jpeg" appended in the chooser's current directory, so
     * "flow" becomes "flow.jpeg" and "flow.png" becomes "flow.png.jpeg". Any exception is logged
     * at level 3 and not rethrown. The last directory is remembered only after a successful write.
     */
    public void saveAsImage()
    {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(jpgFileFilter);
        fc.setCurrentDirectory(IOUtil.getLastOpenDir());
        int returnVal = fc.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                File file = fc.getSelectedFile();
                javax.swing.filechooser.FileFilter filter = fc.getFileFilter();
                if (!filter.accept(file))
                {
                    File opendir = fc.getCurrentDirectory();
                    String fname = file.getName() + ".jpeg";
                    file = new File(opendir, fname);

                }

                Rectangle viewRect = getViewport().getViewRect();

                // The image has the size of the visible view rect, so painting the component into
                // it keeps only that area.
                BufferedImage image =
                        new BufferedImage((int) viewRect.getWidth(),
                                          (int) viewRect.getHeight(),
                                          BufferedImage.TYPE_INT_RGB);

                Graphics2D g2d = image.createGraphics();
                this.paint(g2d);

                FileOutputStream fos = new FileOutputStream(file);
                // next() throws if no JPEG writer is registered, and the catch below handles that.
                ImageWriter encoder = ImageIO.getImageWritersByFormatName("jpeg").next();
                ImageWriteParam jpegparam = encoder.getDefaultWriteParam();
                jpegparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                // 1.0 requests the highest JPEG quality, that is, the least compression.
                jpegparam.setCompressionQuality(1.0f);
                ImageOutputStream ios = ImageIO.createImageOutputStream(fos);
                encoder.setOutput(ios);
                encoder.write(null, new IIOImage(image, null, null), jpegparam);
                ios.close();
                encoder.dispose();
                fos.close();
                fos.flush();

                IOUtil.setLastOpenDir(file);

            }
            catch (Exception e)
            {
                SysLog.log(3,
                           e,
                           new IString(CLASS,
                                       44190,
                                       "Error exporting to Image file"));
            }


        }
    }

    /**
     * Creates the handler for the given cell state.
     */
    @Override
    public mxCellHandler createHandler(mxCellState state)
    {
        // Nodes and edges get flow-specific handlers. Any other cell gets the default handler.
        Object cell = state.getCell();

        if (cell instanceof FlowNode)
        {
            return new FlowNodeHandler(this, state);
        }
        else if (cell instanceof FlowEdge)
        {
            return new FlowEdgeHandler(this, state);
        }

        return super.createHandler(state);
    }

    @Override
    protected void createHandlers()
    {
        super.createHandlers();
        // The zoom handler is added after the default handlers are created.
        zoomHandler = new FlowZoomHandler(this);
    }

    @Override
    protected mxPanningHandler createPanningHandler()
    {
        return new FlowPanningHandler(this);
    }

    @Override
    protected mxSelectionCellsHandler createSelectionCellsHandler()
    {
        // setGraph casts selectionCellsHandler to FlowSubHandler, so it relies on this factory
        // method.
        return new FlowSubHandler(this);
    }

    @Override
    protected void paintGrid(Graphics g)
    {
        // The grid is clipped to the visible view rect, and the caller's clip is restored
        // afterwards.
        Rectangle save = g.getClipBounds();
        g.setClip(getViewport().getViewRect());
        super.paintGrid(g);
        g.setClip(save);
    }

    private <T> List<T> getCellsOfType(Rectangle r, Class<T> type)
    {
        // Keeps the hit order of getIntersectedCells. The unchecked cast is guarded by isInstance.
        List<T> result = new ArrayList<>();
        Object[] candidates = getIntersectedCells(r, null);
        for (Object obj : candidates)
        {
            if (type.isInstance(obj))
            {
                result.add((T) obj);
            }
        }
        return result;
    }


    /**
     * Makes the page size follow the current layout's bounds, and falls back to 100 when there is
     * no layout.
     */
    private class FlowPaper
        extends Paper
    {
        public FlowPaper()
        {
            super();
        }

        @Override
        public double getHeight()
        {
            if (layout != null)
            {
                double scale = getGraph().getView().getScale();
                // The scale cancels out, so 200 is added. A layout 400 high gives a page 600 high.
                return layout.getBounds().getHeight() + 200 * scale / scale;
            }
            else
            {
                return 100.0d;
            }
        }

        @Override
        public double getWidth()
        {
            if (layout != null)
            {
                double scale = getGraph().getView().getScale();
                // For example, width 500, left x 40 and scale 2 give 580.
                return layout.getBounds().getWidth() + layout.getLeft().x * scale;
            }
            else
            {
                return 100.0d;
            }
        }
    }

    private MouseListener mouseListener;

    /**
     * center is called after scaling because it reads the view size, which the new scale changes.
     * toZero is passed on as lateralOnly.
     */
    void centerAndScale(boolean toZero, double mag)
    {
        scale(mag);
        center(toZero);
    }

    private void init()
    {
        mouseListener = new MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    if (e != null)
                    {
                        // A press with click count 1 notifies listeners here. If a click event
                        // follows, mouseClicked notifies them again.
                        if (e.getClickCount() == 1)
                        {
                            handleMouseClick(e);
                        }
                    }
                }

                @Override
                public void mouseClicked(MouseEvent e)
                {
                    if (e != null)
                    {
                        handleMouseClick(e);
                    }
                }
            };

        setDragEnabled(false);
        setToolTips(true);
        // Each zoom step changes the scale by 5 percent.
        setZoomFactor(1.05);
        setGridStyle(0);
        setZoomPolicy(1);
        // Both scroll bars always stay visible, so the viewport size does not change when the
        // content grows.
        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        setKeepSelectionVisibleOnZoom(false);
        setPageVisible(true);
        setCenterZoom(true);
        // The page size is taken from flowPaper, which tracks the layout.
        PageFormat format = new PageFormat();
        format.setPaper(flowPaper);
        setPageFormat(format);
        setPageScale(1.0);

        // The listener is attached to the graph control, so event coordinates match what getCellAt
        // expects.
        getGraphControl().addMouseListener(mouseListener);

        // The page, its shadow and its border all use the panel background, so the page has no
        // visible edge.
        setPageBackgroundColor(getBackground());
        setPageShadowColor(getBackground());
        setPageBorderColor(getBackground());
        // JGraphX 4.2.2 paints the page with the viewport's background.
        getViewport().setBackground(getBackground());


    }


    private void handleMouseClick(MouseEvent e)
    {
        // Both empty space and cells that are not FlowElements give a null element, and listeners
        // still get that null.
        Object obj = getCellAt(e.getX(), e.getY());
        int clickCount = e.getClickCount();
        int button = e.getButton();

        FlowElement element = null;
        if (obj != null)
        {
            if (obj instanceof FlowElement)
            {
                element = (FlowElement) obj;
            }

        }
        for (FlowClickListener fcl : clickListeners)
        {
            fcl.flowElementClicked(element, clickCount, button);
        }
    }

    void center(boolean lateralOnly)
    {
        Dimension scrollDim = getViewport().getSize();
        Dimension viewSize = getViewport().getViewSize();
        // Centers horizontally. A view 2000 wide in an 800-wide viewport gives x 600.
        double x = viewSize.getWidth() / 2 - scrollDim.getWidth() / 2;
        double y;

        // In lateral-only or dataflow use, the top follows the page translate instead of the
        // vertical center, and dataflow moves it up by a further 50 scaled units.
        if (lateralOnly || (layout instanceof DataflowLayout))
        {
            // center content in page
            mxPoint trans = (pageVisible && centerPage) ? getPageTranslate(1.0) : new mxPoint();
            double scale = graph.getView().getScale();
            y = trans.getY() * scale;
            if (layout instanceof DataflowLayout)
            {
                y -= 50 * scale;
            }
        }
        else
        {
            y = viewSize.getHeight() / 2 - scrollDim.getHeight() / 2;
        }
        Point p = new Point((int) x, (int) y);
        Rectangle viewRectangle = new Rectangle(p, scrollDim);
        // Scrolls so that a viewport-sized rectangle at p is shown.
        getGraphControl().scrollRectToVisible(viewRectangle);
    }


}
