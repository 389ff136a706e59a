/*
 * Shows a horizontal strip of palette buttons in a scroll pane with no visible scroll bars. Arrow
 * buttons on either side scroll the strip, and an "Add..." button appears when a library launcher
 * is supplied. Pressing an arrow makes its ScrollButtonModel start a ScrollRunner thread, which
 * keeps stepping the scroll position until the arrow is released. DropListener accepts drags of
 * the palette object flavor: handleDragOver stores dropSpot, which the content panel paints as a
 * highlight bar. handleDrop then either moves an existing button or configures the dropped
 * representation and asks the PaletteChangeRequestHandler to build and insert a new button.
 */
package com.elranex.desktop.sdk.gui.helpers;

import com.elranex.common.IconUtils;
import com.elranex.common.gui.helpers.ApproximationIcon;
import com.elranex.common.gui.helpers.ProcessIcon;
import com.elranex.common.gui.interfaces.LibraryLauncher;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.ModelProperties;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Horizontally scrollable palette of buttons that supports drag and drop.
 */
public class PalettePanel extends JPanel {
    /**
     * Owner class passed to ResMgr for localized messages and to IconMgr for icon lookups.
     */
    private static final transient Class CLASS = PalettePanel.class;

    /**
     * When null, a drop can only move a button already in this panel to the end, and dropped items
     * that have no button are not added.
     */
    private PaletteChangeRequestHandler paletteChangeRequestHandler = null;

    /**
     * Starts as the target built in init with a DropListener; each addDropListener call replaces
     * it with a target that forwards every event to the previous one.
     */
    private DropTarget dropTarget = null;

    private Color highlightColor = new Color(0, 200, 175);

    /**
     * Paints the children first and then a 4-pixel-wide bar over them, starting 3 pixels left of
     * dropSpot.x and spanning the panel height, so the insertion point shows on top of the
     * buttons.
     */
    private JPanel contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)) {
        public void paint(Graphics g) {
            super.paint(g);
            if (dropSpot != null) {
                g.setColor(highlightColor);
                g.fillRect(dropSpot.x - 3, this.getY(), 4, this.getHeight());
            }
        }
    };
    private JButton leftScrollButton = new JButton();
    private JButton rightScrollButton = new JButton();
    private JButton moreButton = new JButton(ResMgr.getMessage(CLASS, 99997,
            "Add..."));
    private GridBagLayout layout1 = new GridBagLayout();
    /**
     * Counts only additions and removals made through this class's methods; it is not read back
     * from contentPanel.
     */
    private int numComponents = 0;
    /**
     * Both bars are hidden, but the horizontal scroll bar still holds the scroll position that the
     * arrow buttons read and set.
     */
    private JScrollPane contentScroll = new JScrollPane(contentPanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    /**
     * Icons are loaded once for the class and shared by every instance.
     */
    private static final ImageIcon leftIcon = IconMgr.getIcon(CLASS, "resources/leftScroll.gif");
    private static final ImageIcon rightIcon = IconMgr.getIcon(CLASS, "resources/rightScroll.gif");
    private static final ImageIcon leftPressedIcon = IconMgr.getIcon(CLASS, "resources/leftScrollPressed.gif");
    private static final ImageIcon rightPressedIcon = IconMgr.getIcon(CLASS, "resources/rightScrollPressed.gif");
    private static final ImageIcon clearIcon = IconMgr.getIcon(CLASS, "resources/clearScroll.gif");
    private static final ImageIcon libIcon = IconMgr.getIcon(CLASS, "sdk/resources/library_16.gif");

    /**
     * The runner started by the most recent arrow press; both scroll button models read and
     * overwrite this one field.
     */
    private ScrollRunner scrollThread = null;

    /**
     * Left-edge point of the insertion spot while a drag is over the panel, or null when nothing
     * should be highlighted.
     */
    private Point dropSpot = null;

    /**
     * Optional; when set, init adds the "Add..." button that opens the library dialog.
     */
    private LibraryLauncher libLauncher = null;

    /**
     * Constructs a PalettePanel
     */
    public PalettePanel() {
        // Any exception from init is printed rather than thrown to the caller.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PalettePanel(LibraryLauncher libLauncher) {
        this.libLauncher = libLauncher;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the layout, wires the arrow buttons to scrolling, and registers the drop target; both
     * constructors call it.
     */
    private void init() {
        this.setLayout(layout1);

        leftScrollButton.setIcon(leftIcon);
        rightScrollButton.setIcon(rightIcon);
        leftScrollButton.setPressedIcon(leftPressedIcon);
        rightScrollButton.setPressedIcon(rightPressedIcon);
        leftScrollButton.setDisabledIcon(clearIcon);
        rightScrollButton.setDisabledIcon(clearIcon);

        // Grid columns: 0 is the left arrow, 1 is the content (the only cell with weight, so it
        // takes all extra space), 2 is the right arrow, and 3 is the optional "Add..." button.
        this.add(leftScrollButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 2, 5), 0, 0));
        this.add(contentScroll, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 2, 2, 2), 0, 0));
        this.add(rightScrollButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 2, 2), 0, 0));
        // The "Add..." button is added only when a launcher was supplied, because its action calls
        // the launcher.
        if (this.libLauncher != null) {
            this.add(moreButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 2, 2, 2), 0, 0));

            moreButton.setIcon(libIcon);
            moreButton.setToolTipText(ResMgr.getMessage(CLASS, 70577,
                    "Add a component from the library"));
            moreButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    libLauncher.showLibraryDialog();
                }
            });
        }

        // Clearing the pressed state on focus loss calls ScrollButtonModel.setPressed(false),
        // which stops the scroll thread. getModel() is read when the event fires, so it reaches
        // the models installed below.
        leftScrollButton.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent f) {
                leftScrollButton.getModel().setPressed(false);
            }
        });
        rightScrollButton.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent f) {
                rightScrollButton.getModel().setPressed(false);
            }
        });

        // These models turn press and release of each arrow into starting and stopping a
        // ScrollRunner in that direction.
        leftScrollButton.setModel(new ScrollButtonModel(SwingConstants.LEFT));
        rightScrollButton.setModel(new ScrollButtonModel(SwingConstants.RIGHT));

        leftScrollButton.setBorder(null);
        rightScrollButton.setBorder(null);
        leftScrollButton.setContentAreaFilled(false);
        rightScrollButton.setContentAreaFilled(false);
        leftScrollButton.setFocusPainted(false);
        rightScrollButton.setFocusPainted(false);
        contentScroll.setBorder(null);
        // The scroll value starts at 0, so nothing lies to the left until the first adjustment
        // event runs enableScrollButtons.
        leftScrollButton.setEnabled(false);
        // Each change of scroll position re-evaluates which arrows can still move the content.
        contentScroll.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                enableScrollButtons(e.getValue());
            }
        });

        // Each scroll step moves 40 pixels.
        contentScroll.getHorizontalScrollBar().setBlockIncrement(40);

        // Drops are accepted only over the content panel, not over the arrows or the "Add..."
        // button.
        dropTarget = new DropTarget(contentPanel, new DropListener());

    }

    /**
     * index is the child position in contentPanel, as in Container.add; revalidate relays out the
     * strip so the scroll range includes the new button.
     */
    public void addPaletteButton(JComponent component, int index) {
        contentPanel.add(component, index);
        numComponents++;
        this.revalidate();
    }

    public void addPaletteButton(JComponent component) {
        contentPanel.add(component);
        numComponents++;
        this.revalidate();
    }

    /**
     * Takes the button out of the content panel and relays out the strip.
     */
    public void removePaletteButton(JComponent component) {
        numComponents--;
        contentPanel.remove(component);
        this.revalidate();
    }

    public void removePaletteButton(int index) {
        numComponents--;
        contentPanel.remove(index);
        this.revalidate();
    }

    /**
     * Adds one block increment to the scroll value; JScrollBar clamps it to its range. Example:
     * value 100 becomes 140, or stops at the end of the range.
     */
    private void scrollRight() {
        int currentPos = contentScroll.getHorizontalScrollBar().getValue();
        int increment = contentScroll.getHorizontalScrollBar().getBlockIncrement();
        contentScroll.getHorizontalScrollBar().setValue(currentPos + increment);
    }

    /**
     * Mirror of scrollRight; a value below the minimum is clamped.
     */
    private void scrollLeft() {
        int currentPos = contentScroll.getHorizontalScrollBar().getValue();
        int increment = contentScroll.getHorizontalScrollBar().getBlockIncrement();
        contentScroll.getHorizontalScrollBar().setValue(currentPos - increment);
    }

    /**
     * The right arrow is disabled once the value reaches the bar maximum minus the scroll pane
     * width. Example: maximum 500 and width 300 disable it from value 200 on; the left arrow is
     * disabled at 0 or below.
     */
    private void enableScrollButtons(int value) {
        if (value >= contentScroll.getHorizontalScrollBar().getMaximum() - (contentScroll.getWidth())) {
            rightScrollButton.setEnabled(false);
        } else {
            rightScrollButton.setEnabled(true);
        }

        if (value <= 0) {
            leftScrollButton.setEnabled(false);
        } else {
            leftScrollButton.setEnabled(true);
        }
    }

    /**
     * Matches by reference, so an equal but distinct component is not found.
     */
    public boolean hasPaletteButton(JComponent component) {
        Component[] components = contentPanel.getComponents();
        if (components != null) {
            int numComps = components.length;
            if (numComps > 0) {
                for (int i = 0; i < numComps; i++) {
                    if (components[i] == component) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the first PaletteButton whose representation is the same object as rep, or null;
     * children that are not PaletteButtons are skipped.
     */
    public PaletteButton getPaletteButton(LibraryObjectRepresentation rep) {
        Component[] components = contentPanel.getComponents();
        if (components != null) {
            int numComps = components.length;
            if (numComps > 0) {
                for (int i = 0; i < numComps; i++) {
                    if (components[i] instanceof PaletteButton) {
                        PaletteButton button = (PaletteButton)components[i];
                        if (button.getLibraryObjectRepresentation() == rep) {
                            return button;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Makes one step right away in this thread, waits 500 ms, and then posts a step to the event
     * thread about every 100 ms until interrupt is called. Example: holding an arrow for one
     * second gives the first step plus about five more, 40 pixels each.
     */
    class ScrollRunner extends Thread {
        private int direction = SwingConstants.RIGHT;
        /**
         * Reset at the start of run and set by interrupt; the loop checks it before each wait.
         */
        private boolean stopScrolling = false;

        public void run() {
            stopScrolling = false;
            if (direction == SwingConstants.LEFT) {
                scrollLeft();
            } else {
                scrollRight();
            }
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }

            while (!stopScrolling) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {

                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (direction == SwingConstants.LEFT) {
                            scrollLeft();
                        } else {
                            scrollRight();
                        }
                    }
                });

            }
        }

        /**
         * Sets the flag before the standard interrupt, so a sleep woken by it ends the loop on its
         * next check.
         */
        public void interrupt() {
            stopScrolling = true;

            super.interrupt();
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }
    }

    /**
     * Ties the pressed state of an arrow button to a ScrollRunner in this model's direction.
     */
    class ScrollButtonModel extends DefaultButtonModel {
        private int direction = SwingConstants.RIGHT;
        private boolean pressedState = false;


        ScrollButtonModel(int direction) {

            setDirection(direction);
        }

        public void setPressed(boolean b) {
            super.setPressed(b);
            // setPressed can be called repeatedly with the same value, so a thread is started or
            // stopped only when the state actually changes.
            if (pressedState != b) { // state change
                pressedState = b;
                if (b) { // pressed state
                    // Each press creates a new runner and overwrites the shared field.
                    scrollThread = new ScrollRunner();
                    scrollThread.setDirection(this.getDirection());
                    scrollThread.start();
                } else {
                    // On release, whichever runner was started last is stopped.
                    if (scrollThread != null) {
                        scrollThread.interrupt();
                    }
                }
            }
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }
    }

    /**
     * Used by handleDrop to find buttons in other panels and to create, add, and move buttons.
     */
    public void setPaletteChangeRequestHandler(PaletteChangeRequestHandler handler) {
        this.paletteChangeRequestHandler = handler;
    }

    /**
     * Scans the children left to right. The first child whose horizontal center is at or right of
     * the pointer puts dropSpot on that child's left edge; otherwise dropSpot goes on the last
     * child's right edge. Example: buttons spanning 0-40 and 43-83 with the pointer at x 30 give
     * 43, and with the pointer at x 90 they give 83. An empty panel leaves dropSpot as it was.
     */
    private void handleDragOver(Point loc) {
        Component[] components = contentPanel.getComponents();
        if (components != null) {
            int numComps = components.length;
            if (numComps > 0) {
                for (int i = 0; i < numComps; i++) {
                    Rectangle bounds = components[i].getBounds();
                    if (loc.x <= bounds.getCenterX()) {
                        dropSpot = new Point(bounds.x, bounds.y);
                        this.repaint();
                        return;
                    }
                    if (i >= numComps - 1) {
                        dropSpot = new Point((int)bounds.getMaxX(), bounds.y);
                        this.repaint();
                    }
                }
            }
        }
    }

    /**
     * Finds the destination index with the same center rule as handleDragOver. In the same pass it
     * records where rep's button sits in this panel, if it is there.
     */
    private void handleDrop(Point loc, LibraryObjectRepresentation rep) {
        PaletteButton targetButton = null;
        int buttonSourceIndex = -1;
        int buttonDestIndex = -1;
        boolean targetFound = false;

        Component[] components = contentPanel.getComponents();
        if (components != null) {
            int numComps = components.length;
            if (numComps > 0) {
                for (int i = 0; i < numComps; i++) {
                    Rectangle bounds = components[i].getBounds();
                    if (loc.x <= bounds.getCenterX() && !targetFound) {
                        buttonDestIndex = i;
                        targetFound = true;
                    }
                    // The pointer lies past every center, so the destination is after the last
                    // child.
                    if (i >= numComps - 1 && !targetFound) {
                        buttonDestIndex = i + 1;
                        targetFound = true;
                    }
                    if (components[i] instanceof PaletteButton) {
                        if (rep == ((PaletteButton)
                                components[i]).getLibraryObjectRepresentation()) {
                            targetButton = (PaletteButton)components[i];
                            buttonSourceIndex = i;
                        }
                    }

                }
            }
        }
        // An empty panel leaves the destination at -1, so it becomes 0, the length of the empty
        // array.
        if (buttonDestIndex < 0) {
            buttonDestIndex = components.length;
        }

        // When a button moves rightward within this panel, its removal shifts later indices down
        // by one. Example: source 1 and destination 4 become 3.
        if (buttonDestIndex > buttonSourceIndex
                && buttonSourceIndex > -1) { // true when the target is being moved
            buttonDestIndex--;
        }

        PalettePanel sourcePanel = this;
        // rep has no button here, so the handler looks it up in other panels and reports which
        // panel holds it.
        if (targetButton == null && paletteChangeRequestHandler != null) { // get the button  from another palette panel
            targetButton = paletteChangeRequestHandler.getPaletteButton(rep);
            sourcePanel = paletteChangeRequestHandler.getPanelContainingButton(targetButton);
        }

        if (targetButton != null) { // reorder the components on the paletteChangeRequestHandler
            // Without a handler the button is only moved to the end of this panel, and the
            // computed index is ignored.
            if (paletteChangeRequestHandler == null) {
                removePaletteButton(targetButton);
                addPaletteButton(targetButton);
            } else {
                paletteChangeRequestHandler.moveButton(sourcePanel, this, targetButton,
                        buttonDestIndex);
            }
        } else {
            // Compose rep image, name, description based on rep info and possible Model Properties
            try {
                // Type 1 is treated as a model: icon, name, and description come from its
                // ModelProperties. A missing icon falls back to the IconUtils default scaled to
                // 32x32, and approximation state 1 or 2 wraps the icon in an ApproximationIcon
                // with flag true or false.
                if (rep.getType() == 1) {
                    ModelProperties modelProps = DtModelManager.createModelProperties(rep.getName(), rep.getVersion());
                    Object modelIcon = modelProps.getModelIcon(32);
                    if (modelIcon == null) {
                        modelIcon = new ImageIcon(IconUtils.getFIPERIcon().getImage().getScaledInstance(32, 32, Image.SCALE_SMOOTH));
                    }
                    int approximationState = modelProps.getModelApproximationState();
                    if (approximationState == 1) {
                        modelIcon = new ApproximationIcon((ImageIcon)modelIcon, true, Color.WHITE);
                    } else if (approximationState == 2) {
                        modelIcon = new ApproximationIcon((ImageIcon)modelIcon, false, Color.WHITE);
                    }
                    rep.setIcon((ImageIcon)modelIcon);
                    rep.setDisplayName(modelProps.getModelName());
                    rep.setDescription(modelProps.getModelDescription());
                } else { // it is an (Analysis)Component
                    // Any other type is looked up as a meta-model and must be of the component
                    // type; otherwise PaletteAddException is thrown and handled by the catch
                    // below.
                    MetaModel comp = MetaModelManager.instance().lookupMetaModel(rep.getName(), rep.getVersion());
                    if (!comp.isOfType("com.elranex.system.component.Component")) {
                        throw new PaletteAddException(new IString(
                                CLASS, 70036, "{0} is not a Component or Model. Only Components and Models may be added to the palette"
                                , rep.getName()));
                    } else {
                        rep.setDisplayName(comp.getDisplayName());
                        rep.setDescription(comp.getDescription());
                        Object componentIcon = comp.getIcon(32);
                        // Process components with an icon get it wrapped in a 32-pixel
                        // ProcessIcon.
                        if (comp.isOfType("com.elranex.system.component.Process") && componentIcon != null) {
                            componentIcon = new ProcessIcon((ImageIcon)componentIcon, 32);
                        }
                        rep.setIcon((ImageIcon)componentIcon);
                    }
                }
            } catch (Exception e) {
                // A failed lookup or configuration reports the error, clears the highlight, and
                // returns without adding a button.
                ExceptionHandler.showSystemError(this, e, new IString(CLASS, 49267, "Error configuring component palette button."));
                dropSpot = null;
                this.repaint();
                return;
            }

            // New buttons are built and inserted through the handler once the representation
            // above was configured; without a handler no button is added.
            if (paletteChangeRequestHandler != null) {
                PaletteButton button = paletteChangeRequestHandler.createPaletteButton(rep);
                paletteChangeRequestHandler.addButton(this, button, buttonDestIndex);
            }
        }
        // Clears the insertion highlight after any completed move or add.
        dropSpot = null;
        this.repaint();
    }

    private class DropListener implements DropTargetListener {
        public void dragEnter(DropTargetDragEvent dtde) {
            // Only drags of the palette object flavor are accepted, as copy or move; all others
            // are rejected at entry.
            if (dtde.isDataFlavorSupported(LibraryObjectRepresentation.PALETTE_OBJECT_FLAVOR)) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
            } else {
                dtde.rejectDrag();
            }
        }

        /**
         * Recomputes the highlight position on each pointer move over the content panel.
         */
        public void dragOver(DropTargetDragEvent dtde) {
            Point loc = dtde.getLocation();
            handleDragOver(loc);

        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        /**
         * handleDrop runs before the drop is accepted. Failing to read the transfer data, or
         * receiving data that is not a LibraryObjectRepresentation, rejects the drop, and
         * dropComplete reports the outcome either way.
         */
        public void drop(DropTargetDropEvent dtde) {
            boolean dropSuccess = true;
            Point dropPoint = dtde.getLocation();
            Transferable transferable = dtde.getTransferable();
            try {
                Object data = transferable.getTransferData(
                        LibraryObjectRepresentation.PALETTE_OBJECT_FLAVOR);
                if (data instanceof LibraryObjectRepresentation) {
                    LibraryObjectRepresentation obj = (LibraryObjectRepresentation)data;
                    handleDrop(dropPoint, obj);
                    dtde.acceptDrop(DnDConstants.ACTION_MOVE);
                } else {
                    dtde.rejectDrop();
                    dropSuccess = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                dtde.rejectDrop();
                dropSuccess = false;
            }
            dtde.dropComplete(dropSuccess);

        }

        /**
         * Removes the highlight when the drag leaves without dropping.
         */
        public void dragExit(DropTargetEvent dte) {
            dropSpot = null;
            PalettePanel.this.repaint();
        }
    }

    public void addDropListener(final DropTargetListener dtl) {
        // The content panel holds a single drop target, so the new one passes each event to the
        // one before it, and through it to the listeners added so far, and then to this one.
        final DropTargetListener before = dropTarget;
        dropTarget = new DropTarget(contentPanel, new DropTargetListener() {
            public void dragEnter(DropTargetDragEvent dtde) {
                before.dragEnter(dtde);
                dtl.dragEnter(dtde);
            }

            public void dragOver(DropTargetDragEvent dtde) {
                before.dragOver(dtde);
                dtl.dragOver(dtde);
            }

            public void dropActionChanged(DropTargetDragEvent dtde) {
                before.dropActionChanged(dtde);
                dtl.dropActionChanged(dtde);
            }

            // The earlier chain, which ends in the default DropListener, accepts or rejects and
            // completes the drop before the added listener sees the event.
            public void drop(DropTargetDropEvent dtde) {
                before.drop(dtde);
                dtl.drop(dtde);
            }

            public void dragExit(DropTargetEvent dte) {
                before.dragExit(dte);
                dtl.dragExit(dte);
            }
        });
    }

    /**
     * Returns the add/remove counter, not a fresh count of contentPanel's children.
     */
    public int getNumComponents() {
        return numComponents;
    }
}
