package com.elranex.common.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;

import com.elranex.sdk.resmgr.ResMgr;

/**
 * A button that lets the user choose a colour. Each change of the selected colour fires the
 * property change {@link #COLOR_SELECTION_PROPERTY}. In trigger-only mode a click on the button
 * opens the colour chooser; otherwise a click runs the button's own action and the chooser opens
 * on the popup trigger (usually the right mouse button).
 */
public class EColorChooserControl extends JComponent
{
    private static final long serialVersionUID = 1L;

    private static final Class<?> CLASS = EColorChooserControl.class;

    /**
     * The property fired when the selected colour changes.
     */
    public static final String COLOR_SELECTION_PROPERTY = "colorSelectionProp";

    /**
     * Overriding the firing point, instead of adding a listener, keeps the action listeners from
     * ever running in trigger-only mode.
     */
    private final JButton button = new JButton()
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected void fireActionPerformed(ActionEvent event)
        {
            if (triggerOnly)
            {
                chooseColor();
            }
            else
            {
                super.fireActionPerformed(event);
            }
        }
    };

    private final JLabel swatch = new JLabel();

    private final boolean showText;

    private Color selectedColor = Color.WHITE;

    private boolean triggerOnly;

    /**
     * @param showSwatch whether a swatch of the selected colour shows beside the button
     * @param showText   whether the swatch shows the colour as #rrggbb text
     * @param gap        the space between the button and the swatch, in pixels
     */
    public EColorChooserControl(boolean showSwatch, boolean showText, int gap)
    {
        this.showText = showText;
        setLayout(new FlowLayout(FlowLayout.LEFT, gap, 0));
        add(button);
        if (showSwatch)
        {
            swatch.setOpaque(true);
            swatch.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            // A text swatch sizes itself to its text. Without text the label would have no size,
            // so it gets a fixed 16x16 square.
            swatch.setPreferredSize(showText ? null : new Dimension(16, 16));
            add(swatch);
        }
        // Both press and release are checked because platforms differ in which of the two is the
        // popup trigger.
        button.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                chooseOnPopupTrigger(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                chooseOnPopupTrigger(e);
            }
        });
        // Shows the initial white at once, as "#ffffff" when text is on.
        updateSwatch();
    }

    private void chooseOnPopupTrigger(MouseEvent e)
    {
        // A disabled button still receives mouse events, so the trigger must check the enabled
        // state itself.
        if (e.isPopupTrigger() && button.isEnabled())
        {
            chooseColor();
        }
    }

    /**
     * Opens the colour chooser; a colour the user accepts becomes the selected colour.
     */
    private void chooseColor()
    {
        // The chooser starts at the current colour. It returns null on cancel, which keeps the
        // current selection.
        Color color = JColorChooser.showDialog(this, ResMgr.getMessage(CLASS, 71402, "Select Color"), selectedColor);
        if (color != null)
        {
            setSelectedColor(color);
        }
    }

    /**
     * @return the button, so that callers can set its icon and tool tip
     */
    public AbstractButton getButton()
    {
        return button;
    }

    public Color getSelectedColor()
    {
        return selectedColor;
    }

    /**
     * Selects a colour and fires {@link #COLOR_SELECTION_PROPERTY} if it changed.
     */
    public void setSelectedColor(Color color)
    {
        Color old = selectedColor;
        selectedColor = color;
        updateSwatch();
        // Swing fires no event when the old and new colours are equal, so setting the same colour
        // again notifies no one.
        firePropertyChange(COLOR_SELECTION_PROPERTY, old, color);
    }

    /**
     * @param triggerOnly true if a click on the button only opens the colour chooser
     */
    public void setTriggerOnly(boolean triggerOnly)
    {
        this.triggerOnly = triggerOnly;
    }

    private void updateSwatch()
    {
        swatch.setBackground(selectedColor);
        // A null colour clears the swatch background, but the text is only written for a real
        // colour.
        if (showText && selectedColor != null)
        {
            // The mask drops alpha and %06x pads with zeros, so new Color(0, 0, 255) gives
            // "#0000ff" and new Color(255, 128, 0) gives "#ff8000".
            swatch.setText(String.format("#%06x", selectedColor.getRGB() & 0xFFFFFF));
        }
    }
}
