package com.elranex.desktop.sdk.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import com.elranex.desktop.sdk.example.ExampleTestBase;
import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;

/**
 * Test helper of the beans' tests: the example host's tests' event-thread, finding and
 * dialog-answering helpers.
 */
final class Swing
{
    private Swing()
    {
    }

    /**
     * The Action interface lets the lambdas passed to edt throw checked exceptions.
     */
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
            // Matches the window itself or any component inside it. The first showing match in
            // Window.getWindows order wins.
            if (w.isShowing() && (type.isInstance(w) || find(w, type) != null))
            {
                return w;
            }
        }
        // Fails the test when no showing window holds the type.
        throw new AssertionError("no window with " + type.getSimpleName());
    }

    /**
     * Answers the next modal dialogs in turn, as the example host's tests do.
     *
     * @return the answering thread; see {@link #answered}
     */
    @SafeVarargs
    static Answers answer(Consumer<JDialog>... actions)
    {
        return ExampleTestBase.answer(actions);
    }

    /** Waits until every dialog the thread expected came and was answered. */
    static void answered(Answers answers) throws InterruptedException
    {
        ExampleTestBase.answered(answers);
    }

    /**
     * @return an action that presses the dialog's button of the text
     */
    static Consumer<JDialog> press(String text)
    {
        // The button is looked up in whichever dialog is passed, at the moment of the press.
        return d -> button(d, text).doClick();
    }

    static void disposeAll()
    {
        // Disposes every window, hidden ones and popups included, so the next test's windowWith
        // sees no window left showing from this one.
        for (Window w : Window.getWindows())
        {
            w.dispose();
        }
    }
}
