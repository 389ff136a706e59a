package com.elranex.desktop.sdk;

import java.net.URL;

/**
 * One wizard panel. initialize is called whenever the page becomes visible, possibly repeatedly,
 * and finish when the wizard leaves it.
 */
public interface WizardEditorPage
{
	/**
	  * method getPageTitle
	  *  requests the Title for this page
	  */
	public String getPageTitle();

	/**
	  * method getPageDescription
	  * requests the page Description for this page
	  */
	public String getPageDescription();

	/**
	  * method getPageHelpURL
	  * requests the Help Page for this page
	  */
	public URL getPageHelpURL();

	/**
	  * method initialize 
	  * inform this page that you are now viewing it.
	  */
	public void initialize();

	/**
	  * method  finish
	  * inform this page that you have/are transitioned
	  * away from it, e.g. to remove listeners
	  */
	public void finish();
}
