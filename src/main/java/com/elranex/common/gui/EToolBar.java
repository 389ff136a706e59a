package com.elranex.common.gui;

import javax.swing.JToolBar;

/**
 * The product's tool bar.
 */
public class EToolBar extends JToolBar
{
    /**
     * A fixed serial version keeps serialized forms matching while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;
}
