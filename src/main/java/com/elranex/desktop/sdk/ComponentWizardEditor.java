package com.elranex.desktop.sdk;

import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtComponent;

import javax.swing.JComponent;

/**
  *  This interface defines the API for the Java Wizard that lets 
  *  developers construct/define Wizards in an abstracted 
  *  state machine parlance.  The API relies on the usage of 
  *  WizardEditorMgr's and WizardEditorPage's to provide an abstracted
  *  interface to compose the pages and the state transitions from 
  *  page to page.  
  *
  *  A WizardEditorPage is a construct that is a single panel (page) 
  *  on the wizard.  A WizardEditorPage implements several methods 
  *  including getPageTitle, getPageDescription, getPageHelpURL, 
  *  initialize, and finish.
  *
  *  Each wizard editor is responsible to build the appropriate number 
  *  of pages and display them to the user.
  *
  *  In addition to adding pages to the WizardEditor, the developer must 
  *  tell the Wizard which page name to go to next, via setNext(current,
  *  next). Page switching involves calling the next method; without it the 
  *  WizardEditor will believe it is still on the same page.
  */
public interface ComponentWizardEditor
{
	/**
	  * Constant = " " 
	  * Describes the null destination and the state when a destination is requested but none are available.
	  */
	public static final String UNDEFINED_PAGE = " ";
	/**
	  * Constant = "" 
	  * Denotes the last page in the wizard finish is translated in this case.
	  */
	public static final String LAST_PAGE = "";

	/**
	  * Design Time Component
	  *
	  */
	public DtComponent getComponent();

	/**
	  * getMetaModel
	  *  requests the MetaModel that defined the overal wizard
	  *  @return the MetaModel that defined the wizard
	  */
	public MetaModel getMetaModel();

	/**
	  * getApplicationData
	  *  takes no arguments, returns some application object 
	  *  associated with the wizard
	  */
	public Object getApplicationData();

	/**
	  * get the ExceptionHandler for containing components
	  * @return An ExceptionHandler instance for the component.
	  */
	public ExceptionHandler getExceptionHandler();

	//// *** Begin ComponentWizardEditor Pages and Related Interfaces  *** /////

	/**
	  * add a Page to the WizardEditor
	  */
	public void addPage(String pageTitleKey, JComponent comp);
	/**
	  * Next
	  * Short cut to request the next page
	  */
	public void next();

	/**
	  * Prev
	  * Short cut to request the previous page
	  */
	public void prev();

	/**
	  * finish (does the proper thing)
	  *
	  */
	public void finish();

	/*
	  * Add a WizardEditorMgr to the ComponentWizardEditor.  It is the job 
	  * of the mgr to manage all its pages. The page key 
	  * can be used to lookup the wizard to use to go back.
	  */
	public void addChain(String nextPageKey, WizardEditorMgr mgr);

	/*
	* Remove a WizardEditorMgr from the ComponentWizardEditor.  The page key 
	* identifies the chain the mgr was added under.
	*/
	public void removeChain(String previousPageKey, WizardEditorMgr mgr);

	/**
	  * setNext 
	  * This method is used to forward nav the Wizard.
	  */
	public void setNext(String currentKey, String nextKey);

	/**
	  * getNext
	  * This method can be used to query the next page.  This would 
	  * allow a wizard to step forward w/o stepping.  This is used by calling programs to query 
	  * the wizard determinisically where it would go next, then can 
	  * do things with the knowledge of where the wizard would be 
	  * w/o actually stepping to it.
	  *
	  */
	public String getNext(String currentKey);

	/**
	  * setPrevious 
	  * This method is used to backward nav the Wizard.
	  */
	public void setPrevious(String currentKey, String nextKey);

	/**
	  * getPrevious
	  * This method can be used to query the prev page.  This would 
	  * allow a wizard to step back w/o stepping.  This is used by calling programs to query 
	  * the wizard determinisically where it would go prev, then can 
	  * do things with the knowledge of where the wizard would be 
	  * w/o actually stepping to it.
	  *
	  */
	public String getPrevious(String currentKey);

	/**
	  * set Current page of ComponentWizardEditor
	  */
	public void setCurrent(String pageName);
	/**
	  *set the first page of the wizard
	  */
	public void setFirst(String nextKey);

	/**
	  *set the first page of the wizard
	  */
	public void setFirst();

	//// *** ComponentWizardEditor Write Button Interface *** /////

	/**
	  *setMoveForward
	  * Tells the Wizard that it is or may not be done.
	  * if this is set to false, the next button will be disabled
	  */
	public void setCanMoveForward(boolean state);

	/**
	  * setMoveBackward
	  * Tells the Wizard that it is or may not be done.
	  * if this is set to false, the back button will be disabled
	  */
	public void setCanMoveBackward(boolean state);

	/**
	  *setCanFinish
	  * Tells the Wizard that it is or may not be done.
	  * if this is set to false, the finish button will be disabled
	  */
	public void setCanFinish(boolean state);

	/**
	  * This method may be invoked by a wizard page to denote that 
	  * it is suitable for the current contents of the page to be 
	  * finished. If true is passed, the finish button will be enabled for the page.  If false is 
	  * passed the finish button will be disabled. 
	  */
	public void setCanFinish(WizardEditorMgr mgr, boolean state);
	//// *** ComponentWizardEditor Write Button Interface *** /////
	//// *** ComponentWizardEditor Value Interface *** /////

	/**
	  *setValue
	  * Sets a transient value to be associated accessible with the 
	  * component editor, keyed by name.
	  */
	public void setValue(String name, Object value);

	/**
	  * getValue
	  * Gets a value keyed by name.
	  */
	public Object getValue(String name);

	/**
	  * removeValue
	  * Removes a value keyed by name.
	  */
	public void removeValue(String name);

	/**
	  * Update the wizard.
	  * Enables putting externally sourced values into the wizard to accomplish 
	  * the behaviour commonly associated with listeners.
	  */
	public void update();
}
