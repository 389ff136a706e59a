package com.elranex.common.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

/**
 * Helpers for windows, buttons and text.
 */
public final class Utility
{
    private Utility()
    {
    }

    /**
     * Centres a window on the screen.
     */
    public static void centerWindow(Window window)
    {
        centerWindow(null, window);
    }

    /**
     * Centres a window over a component, or on the screen where the component is null or not
     * showing, and keeps it on the screen.
     */
    public static void centerWindow(Component owner, Window window)
    {
        // A null owner, or one not showing, centres the window on the screen. Either way it may
        // still stick out, hence the move onto the screen.
        window.setLocationRelativeTo(owner);
        moveOnScreen(window);
    }

    /**
     * Moves a window so that it lies wholly on its screen, leaving out the task bars; a window
     * larger than the screen is aligned with its top left corner.
     */
    public static void moveOnScreen(Window window)
    {
        // Uses the screen the window is on, not the default screen.
        Rectangle screen = window.getGraphicsConfiguration().getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(window.getGraphicsConfiguration());
        int left = screen.x + insets.left;
        int top = screen.y + insets.top;
        int right = screen.x + screen.width - insets.right;
        int bottom = screen.y + screen.height - insets.bottom;
        // min comes before max, so the left edge wins. With left 0 and right 1920, a 400 wide
        // window at x 1800 moves to 1520. A 2000 wide window goes to 0.
        int x = Math.max(left, Math.min(window.getX(), right - window.getWidth()));
        int y = Math.max(top, Math.min(window.getY(), bottom - window.getHeight()));
        window.setLocation(x, y);
    }

    /**
     * Creates a dialog owned by the window that holds a component.
     *
     * @param type  the dialog's class; it needs a public constructor taking the owner Window
     * @param c     the component, or null for no owner
     * @param modal whether the dialog is modal
     * @return the dialog
     */
    public static <T extends JDialog> T createDialog(Class<T> type, Component c, boolean modal)
    {
        // A Window is its own owner. Otherwise its ancestor window is used, and a component in no
        // window gives a dialog with no owner.
        Window owner = c == null ? null : c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
        try
        {
            T dialog = type.getConstructor(Window.class).newInstance(owner);
            dialog.setModal(modal);
            return dialog;
        }
        catch (ReflectiveOperationException e)
        {
            // Any reflection failure, such as a missing Window constructor, becomes an
            // IllegalArgumentException named after the dialog class.
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    /**
     * Gives all the buttons the size of the largest, so that a row of buttons looks even.
     */
    public static void sizeButtons(JButton[] buttons)
    {
        Dimension max = new Dimension();
        for (JButton button : buttons)
        {
            // Clearing the fixed size first gives each button's natural size again, so repeated
            // calls follow changed texts.
            button.setPreferredSize(null);
            Dimension size = button.getPreferredSize();
            max.width = Math.max(max.width, size.width);
            max.height = Math.max(max.height, size.height);
        }
        for (JButton button : buttons)
        {
            button.setPreferredSize(max);
            // Setting the minimum too keeps the buttons even where a layout shrinks them. An empty
            // array changes nothing.
            button.setMinimumSize(max);
        }
    }

    /**
     * @return the width of the widest string in the given font metrics
     */
    public static int getMaxStringWidth(String[] strings, FontMetrics metrics)
    {
        int max = 0;
        for (String s : strings)
        {
            // An empty array gives 0.
            max = Math.max(max, metrics.stringWidth(s));
        }
        return max;
    }

    /**
     * Wraps text into lines of at most the given number of characters, breaking at spaces.
     * Existing line breaks are kept.
     *
     * @param text       the text, may be null
     * @param width      the maximum number of characters in a line
     * @param breakWords whether a word longer than a line is broken over several lines; where it
     *                   is not, such a word stands on a line of its own
     * @return the text with line breaks ("\n")
     */
    public static String wrapString(String text, int width, boolean breakWords)
    {
        if (text == null || width <= 0)
        {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        // Limit -1 keeps trailing empty strings, so text ending in "\n" keeps its last line break.
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++)
        {
            if (p > 0)
            {
                out.append('\n');
            }
            int lineLength = 0;
            // Splitting on runs of spaces leaves an empty first word where a line starts with
            // spaces. That word is skipped.
            for (String word : paragraphs[p].split(" +"))
            {
                if (word.isEmpty())
                {
                    continue;
                }
                // The 1 counts the space before the word.
                if (lineLength > 0 && lineLength + 1 + word.length() > width)
                {
                    out.append('\n');
                    lineLength = 0;
                }
                else if (lineLength > 0)
                {
                    out.append(' ');
                    lineLength++;
                }
                // The break only starts on an empty line, because a word that does not fit after
                // others has already moved to a new line. With width 4, "abcdefghij" becomes
                // "abcd\nefgh\nij".
                while (breakWords && word.length() > width - lineLength)
                {
                    out.append(word, 0, width - lineLength).append('\n');
                    word = word.substring(width - lineLength);
                    lineLength = 0;
                }
                out.append(word);
                lineLength += word.length();
            }
        }
        return out.toString();
    }

    /**
     * Places a component's tool tip just above the component, at the mouse's x position.
     *
     * @return the location in the component's coordinates, or null (the default place) where the
     *         component shows no tool tip for the event
     */
    public static Point getToolTipLocationAbove(JComponent c, MouseEvent event)
    {
        String text = c.getToolTipText(event);
        if (text == null)
        {
            return null;
        }
        JToolTip tip = c.createToolTip();
        tip.setTipText(text);
        // A negative y puts the tip above the component's top edge, with a two pixel gap.
        return new Point(event.getX(), -tip.getPreferredSize().height - 2);
    }
}
