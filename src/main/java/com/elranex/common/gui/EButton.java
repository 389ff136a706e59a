/*
 * Swing button subclass that adds only a fixed serialization version.
 */
package com.elranex.common.gui;

import javax.swing.JButton;

/**
 * The product's button.
 */
public class EButton extends JButton
{
    private static final long serialVersionUID = 1L;
}
