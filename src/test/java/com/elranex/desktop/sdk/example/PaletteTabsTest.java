/*
 * Exercises the component palette's tab menu, the reordering of palette buttons by a drop, and the
 * error report for a stored palette that cannot be read. Tab changes are checked on a palette
 * built fresh from the preferences. This means a change passes only if it was written to
 * "GUI_Palette_Description", not merely shown. Menu items that open dialogs are answered by a
 * helper thread started before the first menu action, one answer per dialog in order.
 */
package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elranex.common.gui.ETabbedPane;
import com.elranex.desktop.sdk.gui.ComponentPaletteBean;
import com.elranex.desktop.sdk.gui.helpers.PaletteButton;
import com.elranex.desktop.sdk.gui.helpers.PalettePanel;
import com.elranex.sdk.preferences.PreferencesMgr;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Adding, renaming and removing palette tabs, which the palette keeps in the preferences.
 */
public class PaletteTabsTest extends ExampleTestBase
{
    /** Opens a tab's menu, as a right click does, and picks the item. */
    private void tabMenu(int tab, String item) throws Exception
    {
        // The press and the menu search run as separate event thread tasks. Anything the press
        // queues on that thread therefore runs before the search.
        edt(() ->
        {
            ETabbedPane tabs = find(example.getSimflowBean().getPalette(), ETabbedPane.class);
            Rectangle r = tabs.getBoundsAt(tab);
            // A right-button press marked as a popup trigger, 5 pixels inside the tab's bounds,
            // opens the tab's menu.
            tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK,
                r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        edt(() ->
        {
            // Every window is searched, since the popup may be shown in a window of its own.
            for (Window w : Window.getWindows())
            {
                for (JMenuItem m : findAll(w, JMenuItem.class))
                {
                    // Only items that are showing count, so items of menus that are not open are
                    // skipped.
                    if (m.isShowing() && m.getText().equals(item))
                    {
                        m.doClick();
                        return;
                    }
                }
            }
            // Reached only when no showing item has the text.
            throw new AssertionError("no menu item " + item);
        });
    }

    /** The tabs of a palette built anew from the preferences. */
    private static List<String> storedTabs() throws Exception
    {
        return onEdt(() ->
        {
            // A new bean reads the preferences, so what it shows is what was stored.
            ComponentPaletteBean palette = new ComponentPaletteBean();
            palette.buildPalette(null, null);
            ETabbedPane tabs = find(palette, ETabbedPane.class);
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < tabs.getTabCount(); i++)
            {
                names.add(tabs.getTitleAt(i));
            }
            return names;
        });
    }

    @Test
    public void tabsAreAddedRenamedAndRemovedAndKeptInThePreferences() throws Exception
    {
        // The three answers are the new tab's name, its new name, and OK to confirm the removal.
        Answers dialogs = answer(input("Favourites"), input("Mine"), option(JOptionPane.OK_OPTION));
        // The new tab is added after the two default tabs, at index 2, which the rename and remove
        // steps use.
        tabMenu(0, "New Tab...");
        assertEquals("[Process Components, Application Components, Favourites]", storedTabs().toString());
        tabMenu(2, "Rename Tab...");
        assertEquals("[Process Components, Application Components, Mine]", storedTabs().toString());
        tabMenu(2, "Remove Tab");
        answered(dialogs);
        assertEquals("[Process Components, Application Components]", storedTabs().toString());
        // The stored description must no longer contain the removed tab's name at all.
        assertEquals(-1, PreferencesMgr.get("fiper", "GUI_Palette_Description").indexOf("Mine"));
    }

    /** A button moved by a drop on its palette goes to the drop's place, with a listener added. */
    @Test
    public void aDropReordersThePaletteAndTellsAnAddedListener() throws Exception
    {
        edt(() ->
        {
            // The first tab's panel, whose buttons are reordered.
            PalettePanel panel = example.getSimflowBean().getPalette().getPalettePanel(0);
            List<PaletteButton> buttons = findAll(panel, PaletteButton.class);
            PaletteButton first = buttons.get(0);
            // a button made as a bean takes its representation later
            PaletteButton later = new PaletteButton();
            later.setLibraryObjectRepresentation(first.getLibraryObjectRepresentation());
            assertEquals(first.getToolTipText(), later.getToolTipText());

            List<String> heard = new ArrayList<String>();
            // A listener added to the panel must hear the drop along with the panel's own
            // handling.
            panel.addDropListener(new DropTargetAdapter()
            {
                public void drop(DropTargetDropEvent dtde)
                {
                    heard.add("drop");
                }
            });
            Container content = first.getParent();
            // The first button is dropped on its own container at the right edge, near the top,
            // which sends it to the end.
            assertTrue(drop(content, first.getLibraryObjectRepresentation(), content.getWidth() - 1, 5));
            List<PaletteButton> after = findAll(panel, PaletteButton.class);
            // The moved button is now last, and the others each move forward one place.
            assertEquals(first, after.get(after.size() - 1));
            assertEquals(buttons.get(1), after.get(0));
            assertEquals("[drop]", heard.toString());
        });
    }

    /** A palette kept in the preferences that cannot be read is reported. */
    @Test
    public void aPaletteThatCannotBeReadIsReported() throws Exception
    {
        // Stores a description that cannot be read as a palette, an unclosed tag.
        PreferencesMgr.put("fiper", "GUI_Palette_Description", "<ComponentPalette");
        AtomicReference<Object> message = new AtomicReference<Object>();
        Answers dialogs = answer(message(message));
        // Building runs on the event thread. The modal error dialog blocks this call, but events
        // still pass, so the helper's queued answer can close it.
        edt(() -> new ComponentPaletteBean().buildPalette(null, null));
        answered(dialogs);
        // The captured message must open with the palette error text.
        assertTrue(String.valueOf(message.get()), String.valueOf(message.get()).startsWith("Unable to build the component palette"));
    }
}
