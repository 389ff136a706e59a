/*
 * Swing dialog subclass whose constructors pass owner, title and modality unchanged to JDialog;
 * the no-argument constructor keeps JDialog's defaults.
 */
package com.elranex.common.gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The product's dialog.
 */
public class EDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    public EDialog()
    {
    }

    public EDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }

    public EDialog(Dialog owner, String title, boolean modal)
    {
        super(owner, title, modal);
    }
}
