/*
 * Runs ComponentPaletteLoadErrorDialog's main and finds the showing frame titled "Test" and its
 * "Show Error List" button. It then clicks that button on the Swing event thread while
 * ExampleTestBase answers the dialog that opens by pressing Select All and then OK. System.out is
 * redirected while this happens, and the test expects the text "remove = true" to be printed four
 * times and the dialog title to be "Palette Load Error(s)". The finally block puts System.out back
 * and disposes the demo frame.
 */
package com.elranex.desktop.sdk.gui.helpers;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.elranex.desktop.sdk.example.ExampleTestBase;
import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;

/**
 * The palette load-error dialog's own demo lists its entries and gives back those marked for
 * removal.
 */
public class ComponentPaletteLoadErrorDialogTest
{
    /**
     * The 20-second timeout ends the test if the dialog never opens or is never answered.
     */
    @Test(timeout = 20000)
    public void mainListsTheEntriesAndGivesBackThoseToRemove() throws Exception
    {
        // Kept so that the finally block can restore the real stream.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main runs before System.out is redirected, so nothing it prints while building the frame
        // is counted.
        ComponentPaletteLoadErrorDialog.main(new String[0]);
        AbstractButton show = null;
        // The show == null check keeps the first matching frame's button if several frames
        // qualify.
        for (Frame frame : Frame.getFrames())
        {
            // the demo's frame: the one showing with its title
            if (show == null && frame.isShowing() && "Test".equals(frame.getTitle()))
            {
                show = ExampleTestBase.button(frame, "Show Error List");
            }
        }
        // Autoflush is on, so each println reaches the buffer at once and the polling below can
        // see it.
        System.setOut(new PrintStream(printed, true));
        try
        {
            AtomicReference<String> title = new AtomicReference<String>();
            // The answer records the dialog's title, selects every entry and confirms, so each
            // entry should come back marked for removal.
            Answers answers = ExampleTestBase.answer(dialog -> {
                title.set(dialog.getTitle());
                ExampleTestBase.button(dialog, "Select All").doClick();
                ExampleTestBase.button(dialog, "OK").doClick();
            });
            // The click goes through invokeLater so that the event thread opens the dialog while
            // the test thread waits in answered.
            SwingUtilities.invokeLater(show::doClick);
            ExampleTestBase.answered(answers);
            assertEquals("Palette Load Error(s)", title.get());
            // The lines may be printed after the dialog closes, so the loop polls up to 100 times
            // at 50 ms (about five seconds) and stops as soon as four are seen.
            for (int i = 0; i < 100 && count(printed) < 4; i++)
            {
                Thread.sleep(50);
            }
        }
        finally
        {
            System.setOut(out);
            // The button's window ancestor is the demo frame, and disposing it keeps it out of
            // later Frame.getFrames calls.
            SwingUtilities.getWindowAncestor(show).dispose();
        }
        assertEquals(4, count(printed));
    }

    /**
     * Counts occurrences of the marker. The -1 limit keeps trailing empty pieces, so "a remove =
     * true b remove = true" splits into "a ", " b " and "", which gives 3 - 1 = 2.
     */
    private static int count(ByteArrayOutputStream printed)
    {
        return printed.toString().split("remove = true", -1).length - 1;
    }
}
