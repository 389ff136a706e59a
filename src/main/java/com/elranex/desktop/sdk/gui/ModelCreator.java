package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.version.Version;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;

/**
 * Implementations create a new model either from a type and schema version, by copying an existing
 * model, or from a dropped transfer.
 */
public interface ModelCreator
{
    /**
     * Create a model of specified type and version.
     * 
     * @param type type of model, e.g. "com.elranex.vstandard.VGroup" 
     * @param version the model schema version
     */
    public void createModel(String type, Version version);
    
    /**
     * Create a model from a source model.
     * 
     * @param sourceModel the model to copy
     * @param fileName the file name for the new model
     */
    public void createModel(DtComponent sourceModel, String fileName);
    
    /**
     * Create a new model given a dragged model file.
     *
     * @param t the dropped content.
     * @param dtde the drop event.
     * @param target Target of the drop.
     */
    public void createModel(Transferable t, DropTargetDropEvent dtde, Component target);
}
