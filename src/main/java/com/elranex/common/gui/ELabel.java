/*
 * Swing label subclass that adds only a fixed serialization version.
 */
package com.elranex.common.gui;

import javax.swing.JLabel;

/**
 * The product's label.
 */
public class ELabel extends JLabel
{
    private static final long serialVersionUID = 1L;
}
