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
import javax.swing.Timer;

import com.elranex.desktop.sdk.example.ExampleTestBase;

/**
 * Test helper of the beans' tests: the example host's tests' event-thread and finding helpers, and
 * modal dialogs answered from a timer while the code that opened them waits.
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
        ExampleTestBase.edt(action::run);
    }

    static <T> T get(Callable<T> call) throws Exception
    {
        return ExampleTestBase.onEdt(call);
    }

    static <T extends Component> List<T> findAll(Container root, Class<T> type)
    {
        return ExampleTestBase.findAll(root, type);
    }

    static <T extends Component> T find(Container root, Class<T> type)
    {
        return ExampleTestBase.find(root, type);
    }

    static <T extends Component> T named(Container root, String name)
    {
        return ExampleTestBase.named(root, name);
    }

    static AbstractButton button(Container root, String text)
    {
        return ExampleTestBase.button(root, text);
    }

    /**
     * @return the showing window that holds a component of the type
     */
    static Window windowWith(Class<? extends Component> type)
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
