package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.gui.FlowBean;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.gui.helpers.LibraryObjectRepresentation;
import com.elranex.desktop.sdk.gui.helpers.PaletteButton;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.mxgraph.view.mxCellState;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * Starts the example host on its model, as its main does, and drives its beans on the event
 * dispatch thread; modal dialogs are answered from a helper thread.
 */
public abstract class ExampleTestBase
{
    static
    {
        // MouseEvent's class set-up takes the toolkit lock; done here, before any window, it
        // cannot wait on the toolkit thread, which may create the first mouse event meanwhile.
        MouseEvent.getMouseModifiersText(0);
    }

    @Rule
    public Timeout timeout = Timeout.seconds(60);

    protected SdkExample example;
    protected DtModelManager model;
    protected DtComponent root;

    @Before
    public void startExample() throws Exception
    {
        // each test starts from the default palette
        PreferencesMgr.put("fiper", "GUI_Palette_Description", null);
        edt(() ->
        {
            example = new SdkExample();
            model = SdkExample.buildModel();
            root = model.getRootComponent();
            example.show(model);
            example.getFrame().setVisible(true);
        });
    }

    @After
    public void closeWindows() throws Exception
    {
        edt(() ->
        {
            for (Window w : Window.getWindows())
            {
                w.dispose();
            }
        });
    }

    public interface Step
    {
        void run() throws Exception;
    }

    public static void edt(Step step) throws Exception
    {
        onEdt(() ->
        {
            step.run();
            return null;
        });
    }

    public static <T> T onEdt(Callable<T> call) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                result.set(call.call());
            }
            catch (Exception e)
            {
                failure.set(e);
            }
        });
        if (failure.get() != null)
        {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * Answers the next modal dialogs in turn, each on the event dispatch thread once it shows;
     * dialogs that show already are left alone, so an answer may answer a dialog it opens itself.
     *
     * @return the thread; see {@link #answered}
     */
    public static Answers answer(List<Consumer<JDialog>> answers)
    {
        Answers t = new Answers(answers);
        t.setDaemon(true);
        t.start();
        return t;
    }

    @SafeVarargs
    public static Answers answer(Consumer<JDialog>... answers)
    {
        return answer(Arrays.asList(answers));
    }

    /** Waits until every dialog the thread expected came and was answered. */
    public static void answered(Answers t) throws InterruptedException
    {
        t.join(15000);
        assertEquals("dialogs answered", t.answers.size(), t.handled);
    }

    public static class Answers extends Thread
    {
        private final List<Consumer<JDialog>> answers;
        private final List<Window> done = new ArrayList<Window>();
        private volatile int handled;

        Answers(List<Consumer<JDialog>> answers)
        {
            this.answers = answers;
            for (Window w : Window.getWindows())
            {
                if (w.isShowing())
                {
                    done.add(w);
                }
            }
        }

        @Override
        public void run()
        {
            for (Consumer<JDialog> a : answers)
            {
                JDialog d = null;
                for (int i = 0; i < 200 && d == null; i++)
                {
                    pause(50);
                    for (Window w : Window.getWindows())
                    {
                        if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && !done.contains(w))
                        {
                            d = (JDialog) w;
                        }
                    }
                }
                if (d == null)
                {
                    return;
                }
                done.add(d);
                final JDialog dialog = d;
                SwingUtilities.invokeLater(() -> a.accept(dialog));
                for (int i = 0; i < 200 && dialog.isShowing(); i++)
                {
                    pause(50);
                }
                handled++;
            }
        }
    }

    /** Closes an option pane dialog with the option, e.g. JOptionPane.YES_OPTION. */
    public static Consumer<JDialog> option(int value)
    {
        return d -> pane(d).setValue(value);
    }

    /** Enters the input (text or one of the pane's selection values) and presses OK. */
    public static Consumer<JDialog> input(Object value)
    {
        return d ->
        {
            pane(d).setInputValue(value);
            pane(d).setValue(JOptionPane.OK_OPTION);
        };
    }

    /** Keeps the option pane's message and presses OK. */
    public static Consumer<JDialog> message(AtomicReference<Object> message)
    {
        return d ->
        {
            message.set(pane(d).getMessage());
            pane(d).setValue(JOptionPane.OK_OPTION);
        };
    }

    public static JOptionPane pane(JDialog d)
    {
        return find(d, JOptionPane.class);
    }

    public static <T extends Component> T find(Container c, Class<T> type)
    {
        List<T> all = findAll(c, type);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T extends Component> List<T> findAll(Container c, Class<T> type)
    {
        List<T> list = new ArrayList<T>();
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
            {
                list.add(type.cast(child));
            }
            if (child instanceof Container)
            {
                list.addAll(findAll((Container) child, type));
            }
        }
        return list;
    }

    /** The component with the name, as a form names its fields. */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T named(Container c, String name)
    {
        for (Component child : findAll(c, Component.class))
        {
            if (name.equals(child.getName()))
            {
                return (T) child;
            }
        }
        throw new AssertionError("no component " + name);
    }

    /** The button with the tool tip or text. */
    public static AbstractButton button(Container c, String name)
    {
        for (AbstractButton b : findAll(c, AbstractButton.class))
        {
            if (name.equals(b.getToolTipText()) || name.equals(b.getText()))
            {
                return b;
            }
        }
        throw new AssertionError("no button " + name);
    }

    /** The node of the component the names lead to from the root, in the bean's graph. */
    public static ComponentNode node(FlowBean<?> bean, DtComponent... path)
    {
        ComponentNode n = bean.getGraph().getComponentNode(new com.elranex.sdk.model.DtElementPath(new DtComponentPath(path)));
        assertNotNull(n);
        return n;
    }

    /** The edge of the control flow between the components, in the bean's graph. */
    public static ControlFlowEdge edge(FlowBean<?> bean, DtComponent from, DtComponent to) throws Exception
    {
        for (Object cell : bean.getGraph().getChildCells(bean.getGraph().getDefaultParent(), false, true))
        {
            if (cell instanceof ControlFlowEdge)
            {
                DtControlFlow f = (DtControlFlow) ((ControlFlowEdge) cell).getPath().getLastPathElement();
                if (f.getFrom() == from && f.getTo() == to)
                {
                    return (ControlFlowEdge) cell;
                }
            }
        }
        throw new AssertionError("no edge");
    }

    public static mxCellState state(FlowBean<?> bean, Object cell)
    {
        return bean.getGraph().getView().getState(cell);
    }

    /** Presses the left button at a cell's centre, drags to another's and releases it there. */
    public static void drag(FlowBean<?> bean, Object from, Object to)
    {
        mxCellState a = state(bean, from);
        mxCellState b = state(bean, to);
        drag(bean, (int) a.getCenterX(), (int) a.getCenterY(), (int) b.getCenterX(), (int) b.getCenterY());
    }

    public static void drag(FlowBean<?> bean, int x0, int y0, int x1, int y1)
    {
        JComponent control = bean.getPanel().getGraphControl();
        control.dispatchEvent(new MouseEvent(control, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x0, y0,
            0, false, MouseEvent.NOBUTTON));
        mouse(control, MouseEvent.MOUSE_PRESSED, x0, y0);
        for (int i = 1; i <= 5; i++)
        {
            mouse(control, MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
        }
        mouse(control, MouseEvent.MOUSE_RELEASED, x1, y1);
    }

    /** The palette's entry for the library object. */
    public LibraryObjectRepresentation paletteEntry(String name)
    {
        for (PaletteButton b : findAll(example.getSimflowBean().getPalette(), PaletteButton.class))
        {
            if (b.getLibraryObjectRepresentation().getName().equals(name))
            {
                return b.getLibraryObjectRepresentation();
            }
        }
        throw new AssertionError("not on the palette: " + name);
    }

    /**
     * Drags the transferable over the view to the point, as the window system does, and drops it
     * there; the 32 by 32 pixels below and right of the point are what it is dropped on.
     *
     * @return whether the drop completed successfully
     */
    public static boolean drop(FlowBean<?> bean, Transferable t, int x, int y)
    {
        return drop(bean.getPanel().getGraphControl(), t, x, y);
    }

    /**
     * Drags the transferable over the component to the point, as the window system does, and
     * drops it there.
     *
     * @return whether the drop completed successfully
     */
    public static boolean drop(Component c, Transferable t, int x, int y)
    {
        DropTarget target = c.getDropTarget();
        DropTargetContext context = target.getDropTargetContext();
        Point p = new Point(x, y);
        int copy = DnDConstants.ACTION_COPY;
        DropTargetDragEvent over = new DropTargetDragEvent(context, p, copy, copy)
        {
            @Override
            public DataFlavor[] getCurrentDataFlavors()
            {
                return t.getTransferDataFlavors();
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor f)
            {
                return t.isDataFlavorSupported(f);
            }
        };
        target.dragEnter(over);
        target.dragOver(over);
        boolean[] done = new boolean[1];
        target.drop(new DropTargetDropEvent(context, p, copy, copy)
        {
            @Override
            public DataFlavor[] getCurrentDataFlavors()
            {
                return t.getTransferDataFlavors();
            }

            @Override
            public Transferable getTransferable()
            {
                return t;
            }

            @Override
            public void dropComplete(boolean success)
            {
                done[0] = success;
            }
        });
        return done[0];
    }

    /** Drops the transferable onto the middle of a cell. */
    public static boolean drop(FlowBean<?> bean, Transferable t, Object cell)
    {
        mxCellState s = state(bean, cell);
        return drop(bean, t, (int) s.getCenterX() - 16, (int) s.getCenterY() - 16);
    }

    /** Clicks the left button at a cell's centre. */
    public static void click(FlowBean<?> bean, Object cell)
    {
        click(bean, cell, 1);
    }

    /** Clicks the left button at a cell's centre the times given. */
    public static void click(FlowBean<?> bean, Object cell, int times)
    {
        mxCellState s = state(bean, cell);
        click(bean.getPanel().getGraphControl(), (int) s.getCenterX(), (int) s.getCenterY(), times);
    }

    /** Clicks the left button at the point the times given, as a double click does for two. */
    public static void click(JComponent control, int x, int y, int times)
    {
        for (int count = 1; count <= times; count++)
        {
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            {
                mouse(control, id, x, y, count);
            }
        }
    }

    private static void mouse(JComponent c, int id, int x, int y)
    {
        mouse(c, id, x, y, 1);
    }

    private static void mouse(JComponent c, int id, int x, int y, int count)
    {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, count,
            false, MouseEvent.BUTTON1));
    }

    public static void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
