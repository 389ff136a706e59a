package com.elranex.common.gui;

import javax.swing.JTextField;

/**
 * The product's text field.
 */
public class ETextField extends JTextField
{
    /**
     * A fixed serial version keeps serialized forms matching while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;
}
