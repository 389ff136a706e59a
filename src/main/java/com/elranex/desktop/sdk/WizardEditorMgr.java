package com.elranex.desktop.sdk;

import com.elranex.sdk.exception.IException;

/**
 * A mgr owns a set of wizard pages. ChainMetaModelWizardEditor obtains one from a plug-in's
 * metamodel and chains it into the wizard under its page name.
 */
public interface WizardEditorMgr
{
    /**
      * Requests the contained pages add themselves 
      * using the addPage method of the WizardEditor.
      */
    void addPages(String index, ComponentWizardEditor wizEd)
        throws IException;

    /**
        * This method is called by a parent wizardEditor dictated by the mgrs index 
        * String.  Basically the Parent wizardEditorMgr is responsible to provide an 
        * index that maps to each child wizardEditorMgr.   
        */
    void edit(String index, Object[] data)
        throws IException;

    /**
        * Informs the container that the DtComponent was applied.
        */
    void finish()
        throws IException;
}
