package com.elranex.common.gui;

import javax.swing.JCheckBox;

/**
 * The product's check box.
 */
public class ECheckBox extends JCheckBox
{
    /**
     * An explicit serial version, since Swing components are Serializable.
     */
    private static final long serialVersionUID = 1L;
}
