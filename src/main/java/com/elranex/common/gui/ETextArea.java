package com.elranex.common.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * The product's text area. In label mode it shows read-only, wrapped text that looks like a label.
 */
public class ETextArea extends JTextArea
{
    /**
     * A fixed serial version keeps serialized instances readable while the class's fields keep
     * their form.
     */
    private static final long serialVersionUID = 1L;

    public ETextArea()
    {
    }

    public ETextArea(int rows, int columns)
    {
        super(rows, columns);
    }

    /**
     * Makes the text read-only, wrapped at word boundaries, and drawn like a label: the label's
     * font and colour, no border, no background and no focus.
     */
    public void setLabelMode()
    {
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        // Without opacity the parent's background shows through, as it does behind a label.
        setOpaque(false);
        setBorder(null);
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }
}
