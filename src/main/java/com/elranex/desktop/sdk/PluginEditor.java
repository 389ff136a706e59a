package com.elranex.desktop.sdk;

import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtPlugin;

import javax.swing.JComponent;

/**
 * PluginEditor is an interface implemented by a plug-in indicating
 * the plug-in is able to display its own custom editor.
 */
public interface PluginEditor
{
    /**
     * Initializes the custom editor with the design time plug-in
     */
    public void initEditor( DtPlugin plugin ) throws SDKException;
     
    /**
     * Applies any changes of the custom editor to the plug-in
     */
    public void apply() throws SDKException;

    /**
     * Cancels any changes made on the plug-in.
     */
    public void cancel() throws SDKException;

    /**
     * Returns the custom editor user interface component.
     */
    public JComponent getEditorUI() throws SDKException;
}
