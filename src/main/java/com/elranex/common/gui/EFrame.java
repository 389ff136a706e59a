/*
 * Swing frame subclass that adds only a fixed serialization version.
 */
package com.elranex.common.gui;

import javax.swing.JFrame;

/**
 * The product's frame.
 */
public class EFrame extends JFrame
{
    private static final long serialVersionUID = 1L;
}
