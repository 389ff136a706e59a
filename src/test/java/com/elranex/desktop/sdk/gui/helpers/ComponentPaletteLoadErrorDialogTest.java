package com.elranex.desktop.sdk.gui.helpers;

import static org.junit.Assert.assertEquals;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.elranex.desktop.sdk.SwingFind;

/**
 * The palette load-error dialog's own demo lists its entries and gives back those marked for
 * removal.
 */
public class ComponentPaletteLoadErrorDialogTest
{
    @Test(timeout = 20000)
    public void mainListsTheEntriesAndGivesBackThoseToRemove() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ComponentPaletteLoadErrorDialog.main(new String[0]);
        JButton show = null;
        for (Frame frame : Frame.getFrames())
        {
            show = show != null ? show : SwingFind.find(frame, JButton.class, "Show Error List");
        }
        System.setOut(new PrintStream(printed, true));
        try
        {
            SwingUtilities.invokeLater(show::doClick);
            Dialog dialog = SwingFind.waitForDialog("Palette Load Error(s)");
            SwingUtilities.invokeAndWait(() -> {
                SwingFind.find(dialog, JCheckBox.class, "Select All").doClick();
                SwingFind.find(dialog, JButton.class, "OK").doClick();
            });
            for (int i = 0; i < 100 && count(printed) < 4; i++)
            {
                Thread.sleep(50);
            }
        }
        finally
        {
            System.setOut(out);
            SwingUtilities.getWindowAncestor(show).dispose();
        }
        assertEquals(4, count(printed));
    }

    private static int count(ByteArrayOutputStream printed)
    {
        return printed.toString().split("remove = true", -1).length - 1;
    }
}
