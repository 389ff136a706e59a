/*
 * Swing panel subclass that adds only a fixed serialization version.
 */
package com.elranex.common.gui;

import javax.swing.JPanel;

/**
 * The product's panel.
 */
public class EPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
}
