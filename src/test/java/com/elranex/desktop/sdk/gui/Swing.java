package com.elranex.desktop.sdk.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test helper: runs code on the event thread, finds components, and answers modal dialogs from a
 * timer while the code that opened them waits.
 */
final class Swing
{
    private Swing()
    {
    }

    interface Action
    {
        void run() throws Exception;
    }

    static void edt(Action action) throws Exception
    {
        get(() ->
        {
            action.run();
            return null;
        });
    }

    static <T> T get(Callable<T> call) throws Exception
    {
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() ->
        {
            try
            {
                result[0] = call.call();
            }
            catch (Throwable t)
            {
                result[1] = t;
            }
        });
        if (result[1] instanceof Exception)
        {
            throw (Exception) result[1];
        }
        if (result[1] != null)
        {
            throw new AssertionError(result[1]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    static <T> List<T> findAll(Container root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c))
            {
                found.add(type.cast(c));
            }
            if (c instanceof Container)
            {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    static <T> T find(Container root, Class<T> type)
    {
        List<T> found = findAll(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static AbstractButton button(Container root, String text)
    {
        for (AbstractButton b : findAll(root, AbstractButton.class))
        {
            if (text.equals(b.getText()))
            {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * @return the showing window that holds a component of the type
     */
    static Window windowWith(Class<?> type)
    {
        for (Window w : Window.getWindows())
        {
            if (w.isShowing() && (type.isInstance(w) || find(w, type) != null))
            {
                return w;
            }
        }
        throw new AssertionError("no window with " + type.getSimpleName());
    }

    /**
     * Handles the next modal dialogs that open, one action each, in order.
     */
    @SafeVarargs
    static void answer(Consumer<Dialog>... actions)
    {
        List<Consumer<Dialog>> todo = new ArrayList<Consumer<Dialog>>(List.of(actions));
        List<Dialog> seen = new ArrayList<Dialog>();
        Timer timer = new Timer(50, null);
        timer.addActionListener(e ->
        {
            for (Window w : Window.getWindows())
            {
                if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && !seen.contains(w) && !todo.isEmpty())
                {
                    seen.add((Dialog) w);
                    todo.remove(0).accept((Dialog) w);
                }
            }
            if (todo.isEmpty())
            {
                timer.stop();
            }
        });
        timer.start();
    }

    /**
     * @return an action that presses the dialog's button of the text
     */
    static Consumer<Dialog> press(String text)
    {
        return d -> button(d, text).doClick();
    }

    static void disposeAll()
    {
        for (Window w : Window.getWindows())
        {
            w.dispose();
        }
    }
}
