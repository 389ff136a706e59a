/*
 * Builds a Swing palette of buttons for library objects (models and components) from a
 * PaletteDescription, shown either as an ETabbedPane of PalettePanel tabs or as one PalettePanel.
 * Changes made through the GUI (context-menu move, copy and remove, drag and drop onto a tab, and
 * tab add, insert, remove, move and rename) are applied to the visible panels first and then
 * copied into the PaletteDescription, which holds the saved layout. Nothing is built by the
 * constructors: buildPalette must run before the lookup and edit methods, because
 * paletteDescription, tabbedPane and singlePanel stay null until then. setLibraryLauncher should
 * be called before buildPalette, since each PalettePanel receives libLauncher when it is created.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.IconUtils;
import com.elranex.common.gui.ETabbedPane;
import com.elranex.common.gui.ETabbedPaneTabAdder;
import com.elranex.common.gui.Utility;
import com.elranex.common.gui.event.TabChangeEvent;
import com.elranex.common.gui.event.TabChangeListener;
import com.elranex.common.gui.helpers.ApproximationIcon;
import com.elranex.common.gui.helpers.ProcessIcon;
import com.elranex.common.gui.interfaces.LibraryLauncher;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.helpers.CompPaletteLoadErrorObject;
import com.elranex.desktop.sdk.gui.helpers.ComponentPaletteLoadErrorDialog;
import com.elranex.desktop.sdk.gui.helpers.LibraryObjectRepresentation;
import com.elranex.desktop.sdk.gui.helpers.PaletteAddException;
import com.elranex.desktop.sdk.gui.helpers.PaletteButton;
import com.elranex.desktop.sdk.gui.helpers.PaletteChangeRequestHandler;
import com.elranex.desktop.sdk.gui.helpers.PaletteDescription;
import com.elranex.desktop.sdk.gui.helpers.PalettePanel;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.ModelProperties;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.version.Version;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * This is a convenience class that creates a GUI component palette.
 * This is meant to be a base class from which custom implementations of component
 * palettes can be derived.
 */
public class ComponentPaletteBean extends JPanel implements PaletteChangeRequestHandler {
    /**
     * Class token passed to ResMgr and IString so that every localized message and error text is
     * looked up against this class.
     */
    private static final transient Class CLASS = ComponentPaletteBean.class;
    
    /**
     * Set only by the constructor and read by init, the context menu, the lookups and the drop
     * handling to choose between the tabbed pane and singlePanel.
     */
    private boolean multiTabs = true;
    /**
     * Created by init in both modes, but it is added to the layout, given the tab adder and given
     * the tab listener only in multi-tab mode.
     */
    private ETabbedPane tabbedPane = null;

    /**
     * Null until init runs. The public addButton tests this field to decide whether the palette
     * still has to be built.
     */
    private PaletteDescription paletteDescription = null;

    private final static String noMultiTabsConatiner = "Default-No-Multitabs-Container";
    
    private JPopupMenu contextMenu = null;

    /**
     * Set only in single-tab mode, to the last panel built in init. It stays null in multi-tab
     * mode and when the description lists no tabs.
     */
    private PalettePanel singlePanel = null;

    /**
     * Foreground colour applied to the tab under the pointer during a drag. resetTabs restores the
     * look-and-feel colour.
     */
    private final static Color HIGHLIGHTED_TAB_COLOR = new Color(0, 200, 175);

    /**
     * Icon sizes in pixels. The chosen value is passed to PaletteDescription and used to request
     * or scale icons in addButton.
     */
    public final static int LARGE_ICONS = 32;
    public final static int MEDIUM_ICONS = 24;
    public final static int SMALL_ICONS = 16;

    private int iconSize = LARGE_ICONS;
    
    /**
     * Shared by every button made in createPaletteButton. Clicks, presses and releases are all
     * forwarded because Swing can report the popup trigger on a different event on different
     * platforms.
     */
    private MouseListener mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            handleMouseEvent(e);
        }

        public void mousePressed(MouseEvent e) {
            handleMouseEvent(e);
        }

        public void mouseReleased(MouseEvent e) {
            handleMouseEvent(e);
        }
                
    };

    /**
     * A single listener serves every "Move to" item. The item itself carries the target panel and
     * the button.
     */
    private ActionListener moveToListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            handleMoveToRequest(e);
        }
    };

    private ActionListener copyToListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            handleCopyToRequest(e);
        }
    };

    private ActionListener removeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            handleRemoveRequest(e);
        }
    };

    /**
     * Keeps the PaletteDescription in step with tab edits made directly in the ETabbedPane. Any
     * exception is reported in a dialog, but the change already made in the pane is not undone.
     */
    private TabChangeListener tabChangeListener = new TabChangeListener() {
        public void tabChanged(TabChangeEvent evt) {
            try {
                if (evt.getChangeType() == TabChangeEvent.TAB_ADDED) {
                    getPaletteDescription().addTab(evt.getTabName());
                } else if (evt.getChangeType() == TabChangeEvent.TAB_INSERTED) {
                    getPaletteDescription().insertTab(evt.getTabName(), evt.getTabIndex());
                } else if (evt.getChangeType() == TabChangeEvent.TAB_REMOVED) {
                    getPaletteDescription().removeTab(evt.getTabName());
                } else if (evt.getChangeType() == TabChangeEvent.TAB_MOVED) {
                    // For a move, the description is updated only when the index really changed.
                    // For example, a tab dragged from index 2 back to index 2 causes no call.
                    int from = evt.getOriginalTabIndex();
                    int to = evt.getTabIndex();
                    if (from != to) {
                        getPaletteDescription().moveTab(from, to);
                    }
                } else if (evt.getChangeType() == TabChangeEvent.TAB_RENAMED) {
                    getPaletteDescription().renameTab(evt.getTabIndex(), evt.getTabName());
                }
            } catch(Exception e) {
                ExceptionHandler.showSystemError(ComponentPaletteBean.this, e,
                      new IString(CLASS, 63385,
                      "Unable to change the tabs due to unexpected exception"));

            }
        }

        // Asks the user to confirm and allows removal only on OK. Any Throwable, such as a bad
        // index in getTitleAt, also returns false, so the tab is kept.
        public boolean canRemoveTab(final int tabIndex) {
            boolean remove = true;
            try
            {
                String title = tabbedPane.getTitleAt(tabIndex);		
                final String message = ResMgr.getMessage(CLASS, 61367,
                    "Are you sure you want to delete the tab \"{0}\"?", title);
    				int result = JOptionPane.showConfirmDialog
                    (ComponentPaletteBean.this,
                      message,
                      ResMgr.getMessage(CLASS, 23065, "Delete Confirmation"),
                      JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
    				if(result != JOptionPane.OK_OPTION ) {
    					remove = false;
    				}
            } catch(Throwable t) {				
      			remove = false;
      		}
      		return remove;
        }

        public boolean canMoveTab(final int fromIndex, final int toIndex) {
            return true;
        }

        // The description decides whether the name is acceptable for this tab index. When it is
        // not, the user is told the name is in use and the rename is refused.
        public boolean canRenameTab(int tabIndex, String tabName) {
            if (getPaletteDescription().isValidTabName(tabName, tabIndex))
                return true;
            else {
                JOptionPane.showMessageDialog(ComponentPaletteBean.this,
                    ResMgr.getMessage(CLASS, 7215,
                    "The name {0} is already in use. Please use a different name.", tabName),
                    ResMgr.getMessage(CLASS, 20113, "Invalid Tab Name"),
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
    };

    /**
     * Supplies the empty panel for a tab added through the pane, wired to the shared launcher and
     * to this handler. When getNewTabName returns null, null is returned instead of a panel.
     */
    private ETabbedPaneTabAdder tabAdder = new ETabbedPaneTabAdder() {
            public JComponent getNewTab() {
                PalettePanel pPanel = new PalettePanel(libLauncher);
                pPanel.setPaletteChangeRequestHandler(ComponentPaletteBean.this);
                String name = tabbedPane.getNewTabName();
                if (name != null)
                    pPanel.setName(name);
                else
                    pPanel = null;
                return pPanel;
            }
    };
    /**
     * Passed to each PalettePanel when it is constructed. Panels created before setLibraryLauncher
     * keep the value that was current at that time.
     */
    protected LibraryLauncher libLauncher = null;
    /**
     * The default constructor. Creates a multi-tabbed palette with large icons.
     */
    public ComponentPaletteBean() {
        this(true, LARGE_ICONS);
    }

    /**
     * @param multiTabs If true a multi-tabbed palette is created. If false, 
     * a single tab palette is created.
     */
    public ComponentPaletteBean(boolean multiTabs) {
        this(multiTabs, LARGE_ICONS);
    }

    public ComponentPaletteBean(int iconSize) {
        this(true, iconSize);
    }

    /**
     * Only stores the settings. The GUI is built later by buildPalette.
     */
    public ComponentPaletteBean(boolean multiTabs, int iconSize) {
        this.multiTabs = multiTabs;
        this.iconSize = iconSize;
    }

    /**
     * Loads the description, resolves load errors, then builds one PalettePanel per tab and one
     * button per loadable object. Errors are handled before the panels exist, so objects the user
     * removes never get buttons. Any exception is shown as a system error, and the bean may be
     * left only partly built.
     */
    private void init(String paletteFileName, String nameOfPalette) {
        
        setLayout(new BorderLayout());
        
        try {
            paletteDescription = new PaletteDescription(iconSize, paletteFileName, nameOfPalette);
            List errorList = paletteDescription.getLoadErrorList();
            if (errorList != null && errorList.size() > 0) {
                // For a default palette every failed object is dropped without asking. Otherwise
                // the user chooses what to remove, through a dialog.
                handlePaletteLoadErrors(paletteDescription, errorList, paletteDescription.isDefaultPalette());
            }
            if (!isMultiTabs()) {
                // In single-tab mode the description is asked to make a single tab. No DropTarget
                // is registered, because there are no tabs to drop onto.
                paletteDescription.makeSingleTab();
            } else {
                //Allow drag and drop in the tabbed pane.
                new DropTarget(this, new DropListener());                
            }
			
			if (paletteDescription != null) {
	            String[] tabNames = paletteDescription.getTabList();
                PalettePanel palette = null;
                if (tabbedPane == null) {
    				tabbedPane = new ETabbedPane();
                }
                for (int tab = 0; tab < tabNames.length; tab++) {
					String curTab = tabNames[tab];
					palette = new PalettePanel(libLauncher);
					palette.setName(curTab);
					palette.setPaletteChangeRequestHandler(this);
					LibraryObjectRepresentation[] objects =
						paletteDescription.getLibraryObjectList(curTab);
					for (int j = 0; j < objects.length; j++) {
						LibraryObjectRepresentation rep = objects[j];
                        // Objects whose representation appears in errorList are skipped, even when
                        // the user chose to keep them in the description. For example, with X
                        // listed as an error on tab A, tab A is built without X.
                        if (libObjectExists(rep, errorList)) {
                            PaletteButton paletteButton = createPaletteButton(rep);
                            palette.addPaletteButton(paletteButton);
                        }
					}
                    if (multiTabs) {
						tabbedPane.addTab(curTab, palette);
                    }
				}
                // In single-tab mode only the last panel built in the loop is shown and remembered
                // as singlePanel.
                if (!multiTabs) {
                    add(palette, BorderLayout.CENTER);
                    singlePanel = palette;
                } else {
                    add(tabbedPane, BorderLayout.CENTER);
					// The adder and the listener are attached after the initial tabs are added, so
					// building the tabs does not fire tab events back into the description.
					tabbedPane.setTabAdder(tabAdder);
                    tabbedPane.addTabChangeListener(tabChangeListener);
    			}
            
            }
        } catch(Exception e) {
            ExceptionHandler.showSystemError(this, e,
                  new IString(CLASS, 41528,
                  "Unable to build the component palette due to unexpected exception"));
        }

    }

    public PaletteDescription getPaletteDescription() {
        return paletteDescription;
    }

    public boolean isMultiTabs() {
        return multiTabs;
    }
    
        
    /**
     * Only popup-trigger events whose source is a PaletteButton open a menu. The menu is shown at
     * the pointer, relative to the button.
     */
    private void handleMouseEvent(MouseEvent e) {
        if (e.isPopupTrigger()) {      
            Object source = e.getSource();  
            if (source != null) {
                if (source instanceof PaletteButton) {
                    PaletteButton button= (PaletteButton)source;
                    JPopupMenu menu = buildContextMenu(button);
                    menu.show(button, e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * Every button, including copies, is made here, so each one gets the context-menu mouse
     * listener.
     */
    @Override
    public PaletteButton createPaletteButton(LibraryObjectRepresentation obj) {
        PaletteButton paletteButton = new PaletteButton(obj);
        paletteButton.addMouseListener(mouseListener);        
        return paletteButton;
    }
    
    /**
     * In multi-tab mode, "Move to" and "Copy to" list each tab panel that does not already hold
     * the button. For example, with tabs A, B and C and the button on B, both submenus offer A and
     * C, and with one tab they are empty. "Remove" is always present. Its item carries a null
     * panel because the remove handler finds the panel itself.
     */
    private JPopupMenu buildContextMenu(PaletteButton button) {
        JPopupMenu menu = new JPopupMenu();
        if (multiTabs) {
            // Add the move to command
            JMenu moveTo = new JMenu(ResMgr.getMessage(CLASS, 52745, "Move to"));
            //Add the copy to command
            JMenu copyTo = new JMenu(ResMgr.getMessage(CLASS, 6171, "Copy to"));
        
            int count = tabbedPane.getTabCount();
            for (int i = 0; i < count; i++) {
                Component current = tabbedPane.getComponentAt(i);                
                if (current instanceof PalettePanel) {
                    PalettePanel panel = (PalettePanel)current;
                    if (!panel.hasPaletteButton(button)) {
                        String name = panel.getName();
                        ButtonActionItem item = new ButtonActionItem(panel, button, name);
                        item.addActionListener(moveToListener);            
                        moveTo.add(item);

                        ButtonActionItem copyItem = new ButtonActionItem(panel, button, name);
                        copyItem.addActionListener(copyToListener);
                        copyTo.add(copyItem);
                    }
               }
           }
           // Add all the menu items 
           menu.add(moveTo);
           menu.add(copyTo);
        }
        // Add the delete command
         ButtonActionItem item = new ButtonActionItem(null, button, ResMgr.getMessage(CLASS, 12927, "Remove"));
        item.addActionListener(removeListener);
        menu.add(item);

        return  menu;        
    }

    /**
     * The target panel comes from the menu item, and the source panel is found by search. Passing
     * -1 places the button at the end of the target panel.
     */
    private void handleMoveToRequest(ActionEvent e) {
        PalettePanel fromPanel = null;
        PalettePanel toPanel = null;
        PaletteButton buttonToMove = null;

        ButtonActionItem item = (ButtonActionItem)e.getSource();
        if (item != null) {
            buttonToMove = item.button;
            toPanel = item.panel;
        }
        if (buttonToMove != null && toPanel != null) {
            fromPanel = getPanelContainingButton(buttonToMove);
            moveButton(fromPanel, toPanel, buttonToMove, -1);
        }
    }
    
    /**
     * A new button is made for the same library object, so the copy has its own listener.
     * addButton then appends it to the chosen tab and records it in the description.
     */
    private void handleCopyToRequest(ActionEvent e) {
        PalettePanel toPanel = null;
        PaletteButton buttonToMove = null;	
        ButtonActionItem item = (ButtonActionItem)e.getSource();
        if (item != null) {
            buttonToMove = item.button;
            toPanel = item.panel;
        }            
        PaletteButton copy = createPaletteButton(buttonToMove.getLibraryObjectRepresentation());
        if (buttonToMove != null && toPanel != null) {
            addButton(toPanel, copy, -1);
        }
    }

    /**
     * Removes the button from whichever panel currently holds it and from the description.
     */
    private void handleRemoveRequest(ActionEvent e) {
        PaletteButton remove = null;
        ButtonActionItem item = (ButtonActionItem)e.getSource();
        if (item != null) {
            remove = item.button;        
        }
        if (remove != null) {
            removeButton(getPanelContainingButton(remove), remove);
        }
    }
    
    /**
     * Returns the first tab, in tab order, that holds the button, or null when none does. In
     * single-tab mode only singlePanel is checked.
     */
    @Override
    public PalettePanel getPanelContainingButton(PaletteButton pButton) {
        PalettePanel fromPanel = null;

        if (isMultiTabs()) {
            
            int count = tabbedPane.getTabCount();
            for (int i = 0; i < count; i++) {
                Component current = tabbedPane.getComponentAt(i);
                if (current instanceof PalettePanel) {                    
                    PalettePanel panel = (PalettePanel)current;
                    if (panel.hasPaletteButton(pButton)) {
                        fromPanel = panel;
                        break;
                    }
                }
            }
        } else {
            if (singlePanel.hasPaletteButton(pButton)) {
                fromPanel = singlePanel;
            }
        }
        return fromPanel;
    }
    
    /**
     * A negative index means the selected tab, and an index past the last tab returns null. For
     * example, with 3 tabs, index 5 gives null and index -1 with tab 1 selected gives tab 1. When
     * the component at the index is not a PalettePanel, the pane adds a new tab and the lookup is
     * repeated.
     */
    public PalettePanel getPalettePanel(int index) {
        if (isMultiTabs()) {
            if (index < 0) {
                index = tabbedPane.getSelectedIndex();
            }
            // check that the index is not past the last tab
            if (tabbedPane.getTabCount() - 1 < index) {
                return null;
            }
            Component current = tabbedPane.getComponentAt(index);
            if (current instanceof PalettePanel) {
                return (PalettePanel)current;
            } else {
                tabbedPane.addNewTab();
                return getPalettePanel(index);
            }
            
        } else {
            return singlePanel;
        }
    }
    
    /**
     * Searches the tabs in order and returns the first button that a panel reports for the given
     * representation, or null.
     */
    @Override
    public PaletteButton getPaletteButton(LibraryObjectRepresentation rep) {
        if (isMultiTabs()) {
            int count = tabbedPane.getTabCount();
            for (int i = 0; i < count; i++) {
                Component current = tabbedPane.getComponentAt(i);
                if (current instanceof PalettePanel) {
                    PalettePanel pp = (PalettePanel)current;
                    PaletteButton button = pp.getPaletteButton(rep);
                    if (button != null) {
                        return button;
                    }
                }
            }
        } else {
            PaletteButton button = singlePanel.getPaletteButton(rep);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /**
     * Finds the existing button for the dropped object and moves it to the end of the tab at
     * tabIndex. When no button represents the object, the drop has no effect.
     */
    private void handleDrop(int tabIndex, LibraryObjectRepresentation data) {
        PaletteButton dropped = getPaletteButton(data);
        if (dropped != null) {
            PalettePanel fromPanel = getPanelContainingButton(dropped);
            PalettePanel toPanel = (PalettePanel)tabbedPane.getComponentAt(tabIndex);
            if (fromPanel != null && toPanel != null) {
                moveButton(fromPanel, toPanel, dropped, -1);
            }

        }
    }
    
    /**
     * Menu item that carries the panel and button it acts on, so the shared listeners can tell
     * what was chosen. For "Remove" the panel is null.
     */
    private class ButtonActionItem extends JMenuItem {
        private PalettePanel panel = null;
        private PaletteButton button = null;
        
        private ButtonActionItem(PalettePanel pPanel, PaletteButton pButton, String iString) {
            super(iString);
            panel = pPanel;
            button = pButton;
        }
    }

    /**
     * Tracks which tab the drag is over, highlights it, selects it after a hover delay, and on
     * drop moves the dragged button to that tab.
     */
    private class DropListener implements DropTargetListener {
        /**
         * Index of the tab under the pointer, with -1 meaning no tab.
         */
        private int currentDragOverTab = -1;
        
        private ActionListener timerListener = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              timerExpired();
          }            
        };

        /**
         * Fires after 1000 ms of hovering over one tab. dragOver stops it, and restarts it when
         * needed, each time the hovered tab changes.
         */
        private Timer timer = new Timer(1000, timerListener);

        /**
         * Selects only tabs 0 to tabCount-2, so with 4 tabs the last one (index 3) is never
         * auto-selected. The timer is stopped once a tab has been selected.
         */
        private void timerExpired() {
            int tabCount = tabbedPane.getTabCount();
            if (currentDragOverTab > -1 && currentDragOverTab < tabCount - 1) {
                tabbedPane.setSelectedIndex(currentDragOverTab);
                timer.stop();
            }
        }
        
        /**
         * Only drags carrying the palette object flavor are accepted, either as a move or as a
         * copy.
         */
        public void dragEnter(DropTargetDragEvent e) {
            // is the drag supported?
            if (e.isDataFlavorSupported(LibraryObjectRepresentation.PALETTE_OBJECT_FLAVOR)) {
                e.acceptDrag(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
            } else {
                e.rejectDrag();
            }
        }

        /**
         * When the hovered tab changes, the hover timer restarts. Over tabs 0 to tabCount-2 the
         * drag is accepted as a move: all tabs are first reset to the look-and-feel foreground, so
         * only the tab under the pointer is highlighted.
         */
        public void dragOver(DropTargetDragEvent e) {
            Point location = e.getLocation();            
            int index = getIndexOfDrag(location);
            int tabCount = tabbedPane.getTabCount();
            if (index != currentDragOverTab) {
                currentDragOverTab = index;
                timer.stop();
                if (currentDragOverTab > -1 && currentDragOverTab < tabCount - 1) {
                    timer.start();
                }
            }
            
            if (index > -1 && index < tabCount - 1) {
                // accept the over
                e.acceptDrag(DnDConstants.ACTION_MOVE);
                // highlight the tab
                Color reg = UIManager.getColor("TabbedPane.foreground");
                for (int i = 0; i < tabCount; i++)
                    tabbedPane.setForegroundAt(i,  reg);
                tabbedPane.setForegroundAt(index, HIGHLIGHTED_TAB_COLOR);
            } else {
                // reject the drop
                e.rejectDrag();
            }
        }

        public void dropActionChanged(DropTargetDragEvent e) {
        }

        /**
         * The drop is processed for any tab index of zero or more. dropComplete reports whether it
         * worked, and tab colours are reset in every case.
         */
        public void drop(DropTargetDropEvent e) {
            Point location = e.getLocation();            
            int index = getIndexOfDrag(location);
            boolean success = true;
            if (index >= 0) {
                Transferable t = e.getTransferable();
                try {
                    Object data = t.getTransferData(LibraryObjectRepresentation.PALETTE_OBJECT_FLAVOR);
                    if (data instanceof LibraryObjectRepresentation) {
                        LibraryObjectRepresentation rep = (LibraryObjectRepresentation)data;
                        handleDrop(index, rep);
                        e.acceptDrop(DnDConstants.ACTION_MOVE);
                    } else {
                        e.rejectDrop();
                        success = false;
                    }
                } catch(Exception exception) {
                    // A failure to read the transfer data is logged rather than shown, and the
                    // drop is rejected.
                    SysLog.log(3, exception, new IString(CLASS, 65901,
                                                       "Error handling the drop in Component Palette."));
                    e.rejectDrop();
                    success = false;
                }
            } else {
                e.rejectDrop();
                success = false;
            }
            
            e.dropComplete(success);
            resetTabs();
        }

        /**
         * Leaving the bean removes any tab highlight.
         */
        public void dragExit(DropTargetEvent e) {
            resetTabs();
        }
        
        private void resetTabs() {
            int tabCount = tabbedPane.getTabCount();
            Color reg = UIManager.getColor("TabbedPane.foreground");
            for (int i = 0; i < tabCount; i++)
                tabbedPane.setForegroundAt(i,  reg);
            
        }

        /**
         * Asks the pane's UI for the tab at the point. tabForCoordinate returns -1 when the point
         * is not over a tab.
         */
        private int getIndexOfDrag(Point location) {
            int index = -1;
            javax.swing.plaf.TabbedPaneUI tbUI = tabbedPane.getUI();
            index = tbUI.tabForCoordinate(tabbedPane, location.x, location.y);
            return index;
        }
    }

    /**
     * A negative index becomes the panel's component count, so the button is appended. The panel
     * is updated before the description, and a failure to store is only reported: the button stays
     * and true is still returned. False is returned only when the panel or the button is null.
     */
    @Override
    public boolean addButton(PalettePanel tabName, PaletteButton button, int index) {
        boolean success = true;
        
        if (index < 0 && tabName != null) {
            index = tabName.getNumComponents();
        }

        if (button != null && tabName != null) {
            tabName.addPaletteButton(button, index);
            try {
                paletteDescription.addButton(tabName.getName(), button.getLibraryObjectRepresentation(), index);
            } catch(Exception exception) {
                ExceptionHandler.showSystemError(this, exception, 
                    new IString(CLASS, 65389, "Failed to store changes to the component palette configuration."));
            }
            if (isMultiTabs()) {
                tabbedPane.setSelectedComponent(tabName);
            }
        } else {
            success = false;
        }
        
        return success;
    }

    /**
     * Allows component application to programmatically add it's own components to the
     * palette.
     * @param libraryName The name inside the library
     * @param version The version inside the library
     * @param type The library object type. Currently supported: 1 for a model and
     * 2 for a component
     * @param defaultDescription  A description for this button
     * @param tabIndex The index of the tab under which this button should go. A negative value uses the selected tab.
     * @param index The index of this button in the tab. a -ve value adds this to the end of the list.
     * @return Returns true if the button was added successfully.
     * @throws PaletteAddException If some error occured adding the button to the palette
     */
    public boolean addButton(String libraryName, Version version, int type,
                             String defaultDescription, int tabIndex, int index) throws PaletteAddException {

        // Builds the palette first when buildPalette has never been called.
        if (paletteDescription == null) {
            buildPalette("", ""); //$NON-NLS-1$
        }
        
        // This is null when tabIndex is past the last tab. In that case the final addButton
        // returns false and nothing is added.
        PalettePanel panelToAddto = getPalettePanel(tabIndex);
        
        LibraryObjectRepresentation obj = new LibraryObjectRepresentation(libraryName, version, type);
        // Is this a component?
	if (type == 2) {
        	try {
            	    MetaModel meta = MetaModelManager.instance().lookupMetaModel(libraryName, version);
            	    if (!meta.isOfType("com.elranex.system.component.Component")) {
                        throw
                         new PaletteAddException(new IString(CLASS, 70309,
                         "{0} is not a Component or Model. Only Components and Models may be added to the palette", libraryName));
            	    }
                    
            	    obj.setDisplayName(meta.getDisplayName());
            	    obj.setDescription(meta.getDescription());
            	    // Get the icon
            	    Object icon = meta.getIcon(getIconSize());
                    if (meta.isOfType("com.elranex.system.component.Process") && icon != null) {
                        icon = new ProcessIcon((ImageIcon)icon, getIconSize());
                    }
                    obj.setIcon((ImageIcon)icon);

        	} catch (MetaModelException ex) {
                    throw new PaletteAddException(ex);
                }
        }
        // Is this a model?
	else if (type == 1) {
            try {
                ModelProperties mp = DtModelManager.createModelProperties(libraryName, version);
                Object icon = mp.getModelIcon(getIconSize());
                if (icon == null) {
                    icon = new ImageIcon(IconUtils.getFIPERIcon().getImage()
                        .getScaledInstance(getIconSize(), getIconSize(), Image.SCALE_SMOOTH));
                }

                int approxState = mp.getModelApproximationState();
                if (approxState == 1) {
                    icon = new ApproximationIcon((ImageIcon)icon, true, Color.WHITE);
                } else if (approxState == 2) {
                    icon = new ApproximationIcon((ImageIcon)icon, false, Color.WHITE);
                }
                obj.setIcon((ImageIcon)icon);
                obj.setDisplayName(mp.getModelName());
                obj.setDescription(mp.getModelDescription());

            } catch (Exception ex) {
                ExceptionHandler.showSystemError(this, ex, new IString(CLASS, 49267, "Error configuring component palette button."));
                return false;
            }                                     
        }
        // In either of the cases, the description may be null or empty,
        // so fall back to the default description
        String inputdesc = obj.getDescription();
        // Type values other than 1 and 2 skip both branches. In every case a null, empty or
        // whitespace-only description is replaced by defaultDescription.
        if ((inputdesc == null) || (inputdesc.trim().length() < 1)) { 
            obj.setDescription(defaultDescription);
        }

        // The button is made through createPaletteButton so that it gets the context menu.
        return addButton(panelToAddto, createPaletteButton(obj), index);
    }

 
    /**
     * A null button does nothing. Otherwise the button is removed from the panel, then from the
     * description under the panel's name. A failure to store is only reported, and the method
     * always returns true.
     */
    @Override
    public boolean removeButton(PalettePanel panel, PaletteButton button) {
        boolean success = true;
        if (button != null ) {            
            panel.removePaletteButton(button);
            try {
                paletteDescription.removeButton(panel.getName(), button.getLibraryObjectRepresentation());
            } catch(Exception exception) {              
                ExceptionHandler.showSystemError(this, exception,
                    new IString(CLASS, 65389,
                    "Failed to store changes to the component palette configuration."));
            }
            repaint();
        }
        return success;
    }

    /**
     * The source panel is found again by getPanelContainingButton, not taken from fromTab. The
     * index is passed unchanged to both the panel and the description. The description is updated
     * by a remove from the old tab name followed by an add to the new one, and true is returned
     * even when nothing was moved.
     */
    @Override
    public boolean moveButton(PalettePanel fromTab, PalettePanel toTab, PaletteButton button, int index) {
        boolean success = true;
        if (button != null && toTab != null) {
            // remove from the old panel
            PalettePanel panel = getPanelContainingButton(button);
            
            panel.removePaletteButton(button);
            // add to the new panel
            toTab.addPaletteButton(button, index);
           
            try {
                paletteDescription.removeButton(panel.getName(), button.getLibraryObjectRepresentation());
                paletteDescription.addButton(toTab.getName(), button.getLibraryObjectRepresentation(), index);
                
            } catch(Exception exception) {
                ExceptionHandler.showSystemError(this, exception,
                    new IString(CLASS, 65389,
                    "Failed to store changes to the component palette configuration."));
            }
            if (isMultiTabs()) {
                tabbedPane.setSelectedComponent(toTab);
            }
        }

        return success;
        
    }

    /**
     * @return Returns the iconSize.
     */
    public int getIconSize() {
        return iconSize;
    }
    /**
     * @param iconSize The iconSize to set.
     */
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    /**
     * Builds the GUI from the named palette. It must come after construction and after
     * setLibraryLauncher.
     */
    public void buildPalette(String paletteFileName, String nameOfPalette) {
        init(paletteFileName, nameOfPalette);
    }

    public void setLibraryLauncher(LibraryLauncher library) {
        libLauncher = library;
    }

    /**
     * For a default palette, every error entry is removed without asking. Otherwise a load-error
     * dialog is shown, owned by the top-level frame or dialog when there is one (there may be none
     * while the palette is still being built), and its remove list is read after show returns.
     * Each entry is then deleted from the description by tab name, and a failure on one entry is
     * reported without stopping the others.
     */
    private void handlePaletteLoadErrors(PaletteDescription palette, List errorList, boolean isDefault) {

        if (errorList.size() > 0) {
            ComponentPaletteLoadErrorDialog dlgError = null;
        
            List removeList = null;
        
            // Should we show the unload dialog?
            if (isDefault) {
                removeList = errorList;
            } else {
                Container topLevel = getTopLevelAncestor();
                if (topLevel instanceof JFrame) {
                    dlgError = new ComponentPaletteLoadErrorDialog((JFrame)topLevel);
                } else if (topLevel instanceof JDialog) {
                    dlgError = new ComponentPaletteLoadErrorDialog((JDialog)topLevel);
                } else {
                    // With no window ancestor, the dialog gets no owner frame, and an attempt is
                    // made to set the application icon on the frame Swing supplies, ignoring any
                    // failure.
                    dlgError = new ComponentPaletteLoadErrorDialog((JFrame)null);
                    try {
                        ((Frame)dlgError.getOwner()).setIconImage(IconUtils.getFIPERIcon().getImage());
                    } catch(Exception e) {
                    }
                }
                dlgError.setErrorList(errorList);
                Utility.centerWindow(dlgError);
                dlgError.show();
                removeList = dlgError.getRemoveList();
            }

            // now remove the following from the palette
            if (removeList != null) {
                Iterator iter = removeList.iterator();
                while(iter.hasNext()) {
                    CompPaletteLoadErrorObject lOError = (CompPaletteLoadErrorObject)iter.next();
                    if (lOError != null) {
                        try {
                            palette.removeButton(lOError.getTabName(), lOError.getLibraryObjectRepresentation());
                        } catch(Exception e) {
                            ExceptionHandler.showSystemError(this, e, 
                                new IString(CLASS, 8695,
                                "Unable to remove object from palette due to unexpected exception"));
                        }
                    }
                }
            }


        }
    }

    /**
     * We need to check if the library object is in an error list. 
     * The representations are compared by reference.
     * @param rep this is the representation to look for
     * @param errorList this is the list of error objects.
     * @return true if the object is not in the list and can 
     * be added and false if it is null or in the list.
     */
    private boolean libObjectExists(LibraryObjectRepresentation rep, List errorList) {
        boolean exists = true;
        if (rep != null) {
            // With no error list, or an empty one, every non-null object can be added.
            if (errorList == null || errorList.size() < 1) {
                return exists;
            }
            if (rep == null) {
                return exists;
            }
            // Matching is by reference, so an equal but separate representation does not count as
            // an error. For example, a copy of X made elsewhere would still get a button.
            Iterator iter = errorList.iterator();
            while(iter.hasNext()) {
                CompPaletteLoadErrorObject current = (CompPaletteLoadErrorObject) iter.next();
                if (current != null) {
                    if (rep == current.getLibraryObjectRepresentation()) {
                        exists = false;
                        break;
                    }
                }
            }
        } else {
            exists = false;
        }
        return exists;
    }
}
