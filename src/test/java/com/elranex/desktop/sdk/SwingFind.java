package com.elranex.desktop.sdk;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.AbstractButton;

/**
 * Finds the parts of a window as a user would: by type and label.
 */
public final class SwingFind
{
    private SwingFind()
    {
    }

    /**
     * @param text the button's label, or null for the first component of the type
     * @return the component, or null
     */
    public static <T extends Component> T find(Container container, Class<T> type, String text)
    {
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child)
                && (text == null || child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())))
            {
                return type.cast(child);
            }
            if (child instanceof Container)
            {
                T found = find((Container) child, type, text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * @return the dialog with the title once it shows; waits up to 5 seconds
     */
    public static Dialog waitForDialog(String title) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            for (Window window : Window.getWindows())
            {
                if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle()))
                {
                    return (Dialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog " + title);
    }
}
