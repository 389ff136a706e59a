package com.elranex.desktop.sdk;

import com.elranex.sdk.component.ComponentEditor;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.validation.ValidationResult;

/**
 * Editor lifecycle as seen by the desktop. closeRequest and cancelRequest answer with a
 * CloseRequestDescriptor, and a denial may lead the framework to offer a force close that shows
 * the given reason.
 */
public interface DesktopEditor
    extends ComponentEditor
{
    /**
     * Apply the changes.
     * @param closeEditor If true, close the editor.
     * @throws SDKException
     */
    public void apply(boolean closeEditor)
        throws SDKException;

    /**
     * Cancel the changes.
     * @throws SDKException
     */
    public void cancel()
        throws SDKException;

    /**
     * Is it ok to request the editor to close?
     * @return
     */
    public CloseRequestDescriptor closeRequest()
	    throws SDKException;

    /**
     * Is it ok to request the editor to cancel?
     * If cancel is allowed then cancel is executed.
     * @return
     */
    public CloseRequestDescriptor cancelRequest()
	    throws SDKException;

    /**
     * Request to close editor.
     * @throws SDKException
     */
    public void close() throws SDKException;

    /**
     * Open the editor
     * @throws SDKException
     */
    public void open() throws SDKException;

    /**
     * Navigate to the "error".
     * @param error
     * @throws SDKException
     */
    public void navigateTo( ValidationResult error )
        throws SDKException; 
}
