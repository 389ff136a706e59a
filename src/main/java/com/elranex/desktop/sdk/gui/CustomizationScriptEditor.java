/*
 * A modal Swing dialog for editing a customization script, either for one component or, when the
 * component is null, for the whole model. The constructor builds the script editor panel,
 * registers the named globals the script can use, and lays out a collapsible panel of predefined
 * objects, help buttons and Close/Help buttons. Anonymous listener fields react to the widgets;
 * closing runs a syntax check and then hides the dialog, so the caller reads the edited script
 * afterwards. dispose() detaches every listener it can reach and drops the references before the
 * dialog is released.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.SystemViewerControl;
import com.elranex.common.gui.EMenuButton;
import com.elranex.common.gui.Utility;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.component.ComponentAPI;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.ComponentHelpGUILauncher;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.pse.SysFiper;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;
import com.elranex.system.sdk.common.BlackBoardImpl;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog used to edit a component or model customization script.
 */
public class CustomizationScriptEditor extends JDialog {
	/**
	 * Scopes every localized message and icon lookup in this class through ResMgr and IconMgr.
	 */
	final private static transient Class CLASS = CustomizationScriptEditor.class;

	/**
	 * Shared by the dialog frame and the message boxes raised from the help and error paths.
	 */
	private final static String title = ResMgr.getMessage(CLASS,  75063,
			"Component Customization");

	/**
	 * Index i here must match index i in predefObjDescriptions, because the selection and Insert
	 * listeners use the same selected index on both arrays. The names match the globals that the
	 * constructor registers with the editor panel.
	 */
	private static String[] predefObjNames = {"data",
											  "blackboard", 
											  "log", 
											  "model", 
											  "component",
											  "component_api"};

	// Descriptions of the predefined objects, in the same order as predefObjNames.
	private static String[] predefObjDescriptions = {
	ResMgr.getMessage(CLASS,  93194,
	// "data",
	"A VariableCollection object.  When a customizable model is run, the"
	+ " user must provide information which describes how the customization"
	+ " scripts are to modify the model; Isight requires this information to"
	+ " be passed in via parameter objects (including 'in-model' File parameters)."
	+ "  For the topmost model, these parameters are copies of the root"
	+ " component's inputs, with values replaced by runtime data (using the"
	+ " Gateway 'Configure and Run' feature, or via name-value files, etc);"
	+ " for published submodels these parameters are copies of the submodel's"
	+ " Model Interface inputs, with values replaced by those of the Reference"
	+ " component running the submodel.\n\n"
	+ "Data variables may be accessed via these methods (not a complete list):\n\n"
	+ "get(String name) - Get the named variable ("
	+ "does not get aggregate members)\n"
	+ "getVariableById(String id) - Get the variable having the given model "
	+ "element ID\n"
	+ "getVariableByTag(String tag) - Get the variable having the given tag"),

	ResMgr.getMessage(CLASS,  18733,
	// blackboard
	"An object used to associate String keys with Java objects.  Associations"
	+ " persist throughout customization, so scripts may use this object to"
	+ " pass arbitrary data to other scripts - that is, data may be put"
	+ " on the blackboard by one script and read from the blackboard by"
	+ " another. Associations are made and accessed via these methods:\n\n"
	+ "hasEntry(String key) - Returns true if the blackboard contains an object"
	+ " associated with the given key, false otherwise.\n"
	+ "getEntry(String key) - Returns the object associated with a key;"
	+ " throws an exception if there is no such association.\n"
	+ "addEntry(String key, Object value) - Associates a key with an object;"
	+ " throws an exception if that key is already associated.\n\n"
	+ "Note: You must understand the component customization order"
	+ " to make effective use of this feature."),
	
	ResMgr.getMessage(CLASS,  96732,
	// "log",
	"A Log object used to record messages logged during job execution.  Any"
	+ " uncaught exception generated during customization is logged as an"
	+ " unrecoverable error via this object.  Users may use this object to"
	+ " make notes during customization for debugging purposes.\n\n"
	+ "If an error is logged during customization, then customization is"
	+ " considered to have failed.\n\n"
	+ "Examples:\n"
	+ "    log.logDebug(\"Setting value of X to \" + X)\n"
	+ "    log.logError(\"Customization data for component \" + "
	+ "component.getName() + \" was not provided\")"),

	ResMgr.getMessage(CLASS,  69711,
	// "model",
	"The DtModelManager object representing the model to be customized.  Scripts"
	+ " may access (and alter) the model properties and the model root"
	+ " component via this object, and may fetch any model element given its"
	+ " unique internal ID.\n\n"
	+ "Examples:\n"
	+ "    model.getModelProperties().setModelName(\"Test Version\" + version)\n"
	+ "    newVar = model.createScalarVariable(varName, ...)\n"
	+ "    model.addComponentAsSubmodel(newComponent)"),

	ResMgr.getMessage(CLASS,  60528,
	// "component",
	"The DtComponent object representing the component whose script is"
	+ " currently being interpreted.  Scripts may access (and alter) the"
	+ " component's name, properties, parameters, children, workflow,"
	+ " dataflow, etc., via this object.\n\n"
	+ "Examples:\n"
	+ "    component.addParameter(newVar)\n"
	+ "    fromDFList = component.getFromDataFlowList(parentComp)\n"
	+ "    component.setPrologue(prologueText)"),
	
	ResMgr.getMessage(CLASS,  54571,
	//"component_api" 
	"A ComponentAPI object tied to the component whose script is currently"
	+ " being interpreted.  Scripts may access (and alter) the component's"
	+ " properties via this object; when the component is a driver (DOE,"
	+ " MonteCarlo, Optimization, etc), scripts may access (and alter)"
	+ " the driver configuration via this object.\n\n"
	+ "Important: This API object implements a transaction-like protocol -"
	+ " changes made to it are not reflected in the component unless and"
	+ " until the object's apply() method is called.\n\n"
	+ "Each API object implements methods specific to the"
	+ " associated component type.  These methods (not a complete list)"
	+ " are implemented for all component types:\n\n"
	+ "setTimeout(int seconds) - Sets the execution time-limit on this"
	+ " component\n"
	+ "setAffinity(String type,String value) - Sets the named affinity"
	+ " for the component to the given value.\n"
	+ "setRundirectory(String dirName) - Sets the directory that the"
	+ " component is to be run in.")
	};
	
	/**
	 * togglePredefined swaps between this label and hidePredef to show the state of predefPane.
	 */
	private static String showPredef = ResMgr.getMessage(CLASS,  77278,
			"Show Predefined Objects");
	private static String hidePredef = ResMgr.getMessage(CLASS,  45327,
			"Hide Predefined Objects");
	
	/**
	 * When this button is clicked a predefined object information
	 * panel will be shown/hidden.
	 */
	private JButton btnPredef = new JButton();
	
	

	/**
	 * Stays null for a model-level script; it is created only when a component is given, which is
	 * also the only case in which the Component API menu item can call it.
	 */
	private ComponentHelpGUILauncher apiHelpLauncher = null;

	/*
	 * This panel is displayed when the user clicks on the "Predefined
	 * Objects" button.  Clicking again hides the panel. 
	 */
	private JPanel predefPane;
	
	/**
	 * The list of predefined objects.
	 */
	private JList jlPredefObjects = new JList(predefObjNames);
	
	/**
	 * Help about methods available
	 * to the script editing context.
	 */
	private JButton btnAPIHelp = null;

	/**
	 * Lets the user view help for general Java methods.
	 */	
	private JMenuItem jmiJavaHelp = null;

	/**
	 * Lets the user view help for the component API methods.
	 */
	private JMenuItem jmiCompHelp = null;
	
	/**
	 * Inserts the name of the selected object
	 * into the script at the text cursor.
	 */
	private JButton btnInsert = new JButton(
			ResMgr.getMessage(CLASS,  61785, "Insert"));
	
	/**
	 * The description of the selected object.
	 */
	private JTextArea txtObjectDesc = new JTextArea();

	/**
	 * The panel used to edit the script.
	 */
	private ScriptEditorPanel eCustTxt = new ScriptEditorPanel();
	
	/**
	 * Closes this editor.
	 */
	private JButton btnClose = new JButton(
		ResMgr.getMessage(CLASS,  94750, "Close"));

	/**
	 * Shows help for this editor.
	 */
	private JButton btnHelp =  new JButton(
			ResMgr.getMessage(CLASS,  96535, "Help"));
	
	/**
	 * Listens for clicks on the predefined objects info button,
	 * and toggles the predefined object information display.
	 */
	private ActionListener predefListener = new ActionListener() {
		// Each click flips the visibility of the predefined-object panel and updates the button's
		// label and icon to match.
		public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
			togglePredefined();
		}
	};
							  
	/**
	 * Listens for selection changes to the predefined object list.
	 */
	private ListSelectionListener predefObjListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent listSelectionEvent) {
			// Shows the description at the same index as the selected name; for example, selecting
			// index 1 ("blackboard") shows the second description.
			txtObjectDesc.setText(
				predefObjDescriptions[jlPredefObjects.getSelectedIndex()]);
			// Revalidating and repainting lets the dialog lay out again after the description text
			// changes.
			invalidate();
			validate();
			repaint();
		}
	};
	
	/**
	 * Listens for selection of general Java help.
	 */
	private ActionListener javaHelpListener = new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {			
			// The previous cursor is saved so it can be restored after the wait cursor.
			Cursor cursor = getCursor();
			
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
	        // The javadoc index is resolved as javadocs/index.html under the configured home
	        // directory.
	        File fiperHome = SysFiper.getFiperConfig().getFiperHome();
			File file = new File(fiperHome,"javadocs/index.html");
			
			try
			{
                // Any Throwable from displaying the file is swallowed, so the cursor is still
                // restored below and the user gets no error message.
                SystemViewerControl.instance().displayFile(
                		CustomizationScriptEditor.this, 
                		ResMgr.getMessage(CLASS,  59438, "Java Method Help"),
                        file.getPath());
			}
			catch (Throwable e)
            {
            }
			
			setCursor(cursor);
		}
	};

	/**
	 * Listens for selection of Component-specific API help.
	 */
	private ActionListener componentAPIHelpListener = new ActionListener() {
		// Only the component branch of the constructor attaches this listener, so component and
		// apiHelpLauncher are both set whenever it runs.
		public void actionPerformed(ActionEvent actionEvent) {
			
			try {
				// The metamodel is asked for an editor class instance of ComponentAPI, and help is
				// shown only if that instance is non-null; otherwise an information box names the
				// component type.
				MetaModel metaModel = component.getMetaModel();
				Object apiComp =
					metaModel.getEditorClassInstance(ComponentAPI.class);
				if (apiComp != null) {
					apiHelpLauncher.showHelp(component);
				} else {
					JOptionPane.showMessageDialog(CustomizationScriptEditor.this,
							ResMgr.getMessage(CLASS,  20477,
							"Component type \"{0}\" does not implement a Component API.",
                            metaModel.getDisplayName()),
                         title,
                         JOptionPane.INFORMATION_MESSAGE);
				}
				
			} catch (Throwable t) {
				// Any failure, including a null metamodel, ends up in an error dialog instead of
				// propagating out of the event handler.
				ExceptionHandler.showError(
						CustomizationScriptEditor.this,
						t,
						ResMgr.getMessage(CLASS,  4775,
						"Unable to show Component API documentation."),
						CustomizationScriptEditor.title);
			}
		}
	};
	
	/**
	 * Listens for clicks of the "Insert" button.
	 */
	private ActionListener insertListener =
		new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {

				// Only the object's name is inserted, at the current caret position of the
				// editor's text area; the surrounding text is not changed.
				eCustTxt.getTextArea().insert(
							(predefObjNames[jlPredefObjects.getSelectedIndex()]),
							eCustTxt.getTextArea().getCaretPosition());
			}
		};
	
	/**
	 * Listens for clicks of the "Close" button.
	 */
	private ActionListener closeListener =
		new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				// The Close button and the window-closing event share the same close() path.
				close();
			}
		};
		
	/**
	 * Listens for the window being closed.
	 */
	private WindowAdapter windowCloseListener =
		new WindowAdapter() {
			// Fires when the user asks the window to close, so close() and its syntax check run
			// here too. Window closing by the frame itself does not pass through
			// closeListener.
			public void windowClosing(java.awt.event.WindowEvent windowEvent) {
				close();
			}
		};
            
	/**
	 * Null means a model-level script; this decides which globals are registered and which kind of
	 * API Help button is built.
	 */
	private DtComponent component;

	/**
	 * Listens for clicks of the "Help" button.
	 */
	private ActionListener helpListener =
		new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
				Cursor cursor = getCursor();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				SystemViewerControl.instance().showHelp(
					CustomizationScriptEditor.this,
					"design_gateway/model_create_customize.html",
					ResMgr.getMessage(CLASS, 70345,
						"Customization Script Editor Help"));

				setCursor(cursor);
			}
		};

	/**
	 * Builds the whole dialog. lang and scriptText become the initial script, and component may be
	 * null for a model customization script.
	 */
	public CustomizationScriptEditor(
			Dialog owner, Script.Language lang, String scriptText, DtComponent component)
	{
		// The third argument makes the dialog modal, so showing it blocks input to the owner until
		// it is hidden.
		super(owner, title, true);

		this.component = component;
		
		// pack() and setSize below set the starting size; this sets the floor for resizing.
		setMinimumSize(new Dimension(550,400));

		// Disables the panel's test feature and uses Jython as the default language; the Script
		// built below still carries the caller's lang.
		eCustTxt.setAllowTest(false);		
        eCustTxt.setDefaultLanguage(Script.Language.JYTHON);
		
		//Set the "Component" part of the title...
		String titleStr = null;
		
		// The name falls back step by step: the component's name, then its metamodel's name, then
		// a localized "[Unknown]", so a failing lookup never stops the dialog from opening.
		if (component != null) {
			
			String compName;
			try
			{
				compName = component.getName();
			}
			catch (DtModelException e1)
			{
				try {
				    compName = component.getMetaModel().getName();
				} catch (DtModelException e) {
				    compName = ResMgr.getMessage(CLASS,  9579, "[Unknown]");
                }
			}
			
			titleStr =
				ResMgr.getMessage(CLASS,  5929, "Component \"{0}\" Customization Script",
						compName);
			
		} else {
			
			titleStr =
				ResMgr.getMessage(CLASS,  69752, "Model Customization Script");
		}
		
		eCustTxt.setTitle(titleStr);
		
		// A DtModelException here becomes an unchecked Error, so the constructor fails instead of
		// opening with no script.
		try {
			eCustTxt.setScript(new Script(lang, scriptText));
		} catch (DtModelException e) {
			throw new Error(e);
		}
		
		// data, log and blackboard are registered in every case; model is added in both branches
		// below, and component and component_api only when a component is given.
		Collection globals = new ArrayList();

		// The data global gets a new empty HashMap with a Map<name, Parameter> type label, not
		// real runtime parameters.
		globals.add(new ScriptEditorPanel.GlobalVariable("data",
									   new HashMap(),
									   "Map<name, Parameter>",
									   new IString(CLASS, 82263,
										"Input Parameters for the customization process."))

		);

		globals.add(new ScriptEditorPanel.GlobalVariable("log",
				SysLog.getLog(),
				"Log",
				new IString(CLASS, 1231,
						"Log for reporting status messages.")
		));		

		globals.add(new ScriptEditorPanel.GlobalVariable("blackboard",
				   new BlackBoardImpl(),
				   "Blackboard",
				   new IString(CLASS, 19911,
						"Scratch pad for storing script values.")
		));

		if (component != null) {
			
			// If the model manager cannot be fetched, the error is logged at level 3 and the model
			// global is still registered, with a null value.
			DtModelManager dtModelManager = null;
			try {
				dtModelManager = component.getModelManager();
			} catch (DtModelException e) {
				SysLog.log(3, e,
						new IString(CLASS, 22509,
								"Error retrieving model manager."));
			}			
			
			globals.add(new ScriptEditorPanel.GlobalVariable("model",
					dtModelManager,
					"DtModelManager",
					new IString(CLASS, 11634,
						"The Model being customized.")
			));

			globals.add(new ScriptEditorPanel.GlobalVariable("component",
					component,
					"DtComponent",
					new IString(CLASS, 59759,
						"The Component being customized.")
			));
			
			// A component without an API still gets a component_api global, with a null value.
			ComponentAPI componentAPI;
			try {
			    componentAPI = component.getAPI();
            } catch (DtModelException e) {
                // No API available for this component
                componentAPI = null;
            }
			
			globals.add(new ScriptEditorPanel.GlobalVariable("component_api",
					componentAPI,
					"ComponentAPI",
					new IString(CLASS, 47347,
							"The API of the component.")
			));

		} else {
			
			// With no component, a throwaway model is built around a bare component made from the
			// "com.elranex.component.Task" metamodel, so the model global has something to point
			// at; any IException leaves it null.
			DtModelManager palleteDtModelManager;
			try {
				MetaModelManager mmm =
						MetaModelManager.instance();
				MetaModel mm = mmm.lookupMetaModel(
							"com.elranex.component.Task");
				DtComponent maskComp =
						DtModelManager.createBareComponent(mm, "Task");
				palleteDtModelManager =
						DtModelManager.createModel(maskComp);
			} catch (IException ie) {
				palleteDtModelManager = null;
			}
			globals.add(new ScriptEditorPanel.GlobalVariable("model",
					palleteDtModelManager,
					"DtModelManager",
					new IString(CLASS, 11634,
						"The Model being customized.")
			));
			
		}
		
		// The globals are handed over once, after all conditional entries have been added.
		eCustTxt.setGlobals(globals);

		JLabel predefIntroLbl = new JLabel(
			ResMgr.getMessage(CLASS,  25031,
				"Certain objects are predefined for each script to use:"));

		JLabel predefLabel =
				new JLabel(
					ResMgr.getMessage(CLASS,  43981,
			    		"<html>This script is used to customize the model at "
			    	+	"runtime.  It is evaluated before the job is started.</html>"));

		
		//The "Show/Hide predefined objects" button is an easy way for the
		//user to see and insert what objects can be used in the scripts.
		btnPredef.setText(showPredef);
		// The down icon and "Show" label match the initial hidden state set further below.
		btnPredef.setIcon(IconMgr.getIcon(CLASS, "sdk/gui/down.gif"));

		//If a component is attached, we may have access to the Component API.
		//If one is available, we need to set up a help menu so that the
		//user can choose whether to see help on general java methods
		//or component-specific methods.
		if (component != null) {
			// With a component, API Help is a menu button offering general Java help and component
			// API help; without one it is a plain button that opens only the Java help.
			jmiJavaHelp =
				new JMenuItem(
					ResMgr.getMessage(CLASS,  40472, "General Methods"));
			jmiJavaHelp.addActionListener(javaHelpListener);
			
			apiHelpLauncher =
				new ComponentHelpGUILauncher(this);
			
			jmiCompHelp =
				new JMenuItem(
					ResMgr.getMessage(CLASS, 55584, "Component API Methods"));
			jmiCompHelp.addActionListener(componentAPIHelpListener);
			
			EMenuButton emb = new EMenuButton();
			emb.setTriggerOnly(true);
			emb.addMenuItem(jmiJavaHelp);
			emb.addMenuItem(jmiCompHelp);
			btnAPIHelp = emb;
		} else {
			btnAPIHelp = new JButton();
			btnAPIHelp.addActionListener(javaHelpListener);
		}		
		// The label is set after the if/else so both kinds of button get the same text.
		btnAPIHelp.setText(
			ResMgr.getMessage(CLASS,  36774, "API Help"));
		

		//Set up the list of predefined objects.
		jlPredefObjects.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		//Set up the "Insert" button.
		btnInsert.setToolTipText(
			ResMgr.getMessage(CLASS,  90267,
				"Insert the name of the selected object into the script"));

		//The object description explains the object's purpose.
		txtObjectDesc.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		// Word wrapping with no horizontal scroll bar keeps the long descriptions within the fixed
		// width.
		txtObjectDesc.setLineWrap(true);
		txtObjectDesc.setWrapStyleWord(true);
		txtObjectDesc.setEditable(false);

		JScrollPane spObjectDesc = new JScrollPane(txtObjectDesc);
		spObjectDesc.setVerticalScrollBarPolicy(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		spObjectDesc.setHorizontalScrollBarPolicy(
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		//Size the description area to match the list and the "Insert" button.
		final int horizGap = 4;
		// The description area's height is made to equal the list plus the gap plus the Insert
		// button. For example, a 108-pixel list and a 25-pixel button give 108 + 4 + 25 = 137.
		int predefObjHeight = jlPredefObjects.getPreferredSize().height +
			horizGap +
			btnInsert.getPreferredSize().height;
		// A zero minimum size lets GridBagLayout shrink the description pane instead of dropping
		// it when space is tight.
		spObjectDesc.setMinimumSize(
			new Dimension(0, 0));
		spObjectDesc.setPreferredSize(
			new Dimension(400, predefObjHeight));
		
		// One row holding the intro label and, to its right, the show/hide toggle button.
		JPanel predefTopPane = new JPanel(new GridBagLayout());

		predefTopPane.add(predefIntroLbl,
						new GridBagConstraints(0,
											   0,
											   1,
											   1,
											   0.0,
											   0.0,
											   GridBagConstraints.WEST,
											   GridBagConstraints.NONE,
											   new Insets(0, 0, 0, 0),
											   0,
											   0));

		predefTopPane.add(btnPredef,
						  new GridBagConstraints(1,
												 0,
												 1,
												 1,
												 0.0,
												 0.0,
												 GridBagConstraints.WEST,
												 GridBagConstraints.NONE,
												 new Insets(0, 12, 0, 0),
												 0,
												 0));
		
		
		// The list sits above the Insert button in column 0, and the description spans both rows
		// in column 1; its horizontal weight of 1.0 gives it all extra width.
		predefPane = new JPanel(new GridBagLayout());

		// The bottom inset equals horizGap, which is why the same gap is added into
		// predefObjHeight above.
		predefPane.add(jlPredefObjects,
					   new GridBagConstraints(0,
							   				  0,
							   				  1,
							   				  1,
							   				  0.0,
							   				  1.0,
							   				  GridBagConstraints.NORTH,
							   				  GridBagConstraints.NONE,
							   				  new Insets(0, 0, horizGap, 0),
							   				  0,
							   				  0));

		predefPane.add(btnInsert,
					   new GridBagConstraints(0,
							   				  1,
							   				  1,
							   				  1,
							   				  0.0,
							   				  0.0,
							   				  GridBagConstraints.SOUTH,
							   				  GridBagConstraints.HORIZONTAL,
							   				  new Insets(0, 0, 0, 0),
							   				  0,
							   				  0));

		predefPane.add(spObjectDesc,
					   new GridBagConstraints(1,
							   				  0,
							   				  1,
							   				  2,
							   				  1.0,
							   				  1.0,
							   				  GridBagConstraints.CENTER,
							   				  GridBagConstraints.HORIZONTAL,
							   				  new Insets(0, 12, 0, 0),
							   				  0,
							   				  0));

		
		// The equal weights split the width evenly between Close and Help.
		JPanel buttonPane = new JPanel(new GridBagLayout());
		
		buttonPane.add(btnClose,
						new GridBagConstraints(0,
							0,
							1,
							1,
							1.0,
							0.0,
							GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(4, 12, 4, 12),
							0,
							0));

		buttonPane.add(btnHelp,
						new GridBagConstraints(1,
							0,
							1,
							1,
							1.0,
							0.0,
							GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,
							new Insets(4, 12, 4, 12),
							0,
							0));

		
		// Rows run top to bottom: info label, predefined toggle with API Help, predefined panel,
		// script editor, buttons.
		JPanel centerPane = new JPanel(new GridBagLayout());
		
		centerPane.add(predefLabel,
						new GridBagConstraints(0,
							0,
							1,
							1,
							1.0,
							0.0,
							GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL,
							new Insets(4, 12, 4, 12),
							0,
							0));

		//Set up the "Predefined objects" UI selections.
		//Its initial state is hidden.  When opened, it displays
		//a list of predefined objects, a description of
		//the selected object, and a button with which the user
		//may insert it into their script at the cursor's location.
		centerPane.add(
			predefTopPane,
			new GridBagConstraints(0,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(12, 12, 4, 12),
				0,
				0));

		// API Help shares row 1 with the toggle row and is pinned to the right edge.
		centerPane.add(
			btnAPIHelp,
			new GridBagConstraints(1,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(12, 12, 4, 12),
				0,
				0));

		// Hidden at first; when togglePredefined shows it, the layout makes room between the
		// toggle row and the editor.
		centerPane.add(
			predefPane,
			new GridBagConstraints(0,
				2,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(4, 4, 4, 4),
				0,
				0));

		
		//The script editor takes the remaining space of the dialog.
		centerPane.add(eCustTxt,
						new GridBagConstraints(0,     
							3,
							2,
							1,
							1.0,
							1.0,
							GridBagConstraints.WEST,
							GridBagConstraints.BOTH,
							new Insets(4, 4, 4, 4),
							0,
							0));

		centerPane.add(buttonPane,
			new GridBagConstraints(0,
				4,
				2,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		
		// All rows are placed in one panel inside the content pane.
		getContentPane().add(centerPane);

		
		//Now that we've created all our components, 
		//we need to add listeners to them.
		
		btnPredef.addActionListener(predefListener);		
		// The listener is attached before the first item is selected, so the selection event fills
		// in the "data" description right away.
		jlPredefObjects.addListSelectionListener(predefObjListener);
		// Selecting index 0 also gives Insert a valid index before the user touches the list.
		jlPredefObjects.setSelectedIndex(0);		//Select the first object.

		// Insert uses the same selected index as the description, so both always refer to the same
		// object.
		btnInsert.addActionListener(insertListener);

		//We initially show the dialog without predefined information showing...
		predefPane.setVisible(false);
		
		// Both the button and the window-close event are routed to close(), so the syntax check
		// runs whichever way the user leaves.
		btnClose.addActionListener(closeListener);
		addWindowListener(windowCloseListener);

		btnHelp.addActionListener(helpListener);

		// pack() lays out the components first, then setSize replaces the packed size with a fixed
		// 800x600 before the dialog is centered on its owner.
		pack();
		setSize(800, 600);
		Utility.centerWindow(owner, this);
	}

    /**
     * Returns the script as the panel now holds it, including any user edits; read it after the
     * modal dialog has been hidden.
     */
    public Script getCustomizationScript() {
        return eCustTxt.getScript();
    }
    
	/**
	 * Delegates to the editor panel, which owns the parameter list.
	 */
	public List<DtVariable> getParameters() {
		return eCustTxt.getParameters();
	}
	
	/**
	 * Passes the component, parent key and parameters to the editor panel; VariableException and
	 * DtModelException from the panel reach the caller unchanged.
	 */
	public void setParameters(final DtComponent component,
							  final String       parentKey,
							  List<DtVariable>   params)
					throws VariableException, DtModelException {
		
		eCustTxt.setParameters(component, parentKey, params);
	}
	
	/**
	 * Handle toggling the predefined object panel.
	 */
	private void togglePredefined() {
		// Visibility is flipped first, so the check below reads the new state: shown gets the
		// "Hide" label with the up icon, hidden gets "Show" with the down icon.
		predefPane.setVisible(!predefPane.isVisible());
		if (predefPane.isVisible()) {
			btnPredef.setText(hidePredef);
			btnPredef.setIcon(IconMgr.getIcon(CLASS, "sdk/gui/up.gif"));
		} else {
			btnPredef.setText(showPredef);
			btnPredef.setIcon(IconMgr.getIcon(CLASS, "sdk/gui/down.gif"));
		}		
	}

	private void close() {
		
		// checkSyntax returns null when the script has no syntax error; otherwise the returned
		// text is shown in an error box.
		String error = eCustTxt.checkSyntax();
		if (error != null) {
			JOptionPane.showMessageDialog(this, error,
						ResMgr.getMessage(CLASS,  5185, "Customization Script"), JOptionPane.ERROR_MESSAGE);
		}
		// The dialog is hidden even after a syntax error, so the caller's modal setVisible(true)
		// returns and the script can be read in its current state.
		setVisible(false);
	}

	/**
	 * Each removal mirrors a listener added in the constructor and is guarded because some fields
	 * may be null, such as the help menu items for a model-level script, or all of them after an
	 * earlier dispose.
	 */
	public void dispose() {
		
		//De-listen all listeners we've listened to...
		if (btnPredef != null) {
			// Undoes the toggle listener added in the constructor.
			btnPredef.removeActionListener(predefListener);
		}
		
		// These two menu items exist only for a component script.
		if (jmiJavaHelp != null) {
			jmiJavaHelp.removeActionListener(javaHelpListener);
		}

		if (jmiCompHelp != null) {
			jmiCompHelp.removeActionListener(componentAPIHelpListener);
		}

		// The branch matches the constructor: a menu button loses its items, while a plain button
		// loses the Java help listener.
		if (btnAPIHelp != null) {
			if (btnAPIHelp instanceof EMenuButton) {
				((EMenuButton)btnAPIHelp).removeAllMenuItems();
			} else {
				btnAPIHelp.removeActionListener(javaHelpListener);
			}
		}

		if (jlPredefObjects != null) {
			// Stops selection events from reaching the description text area.
			jlPredefObjects.removeListSelectionListener(predefObjListener);
		}

		if (btnInsert != null) {
			btnInsert.removeActionListener(insertListener);
		}

		if (btnClose != null) {
			btnClose.removeActionListener(closeListener);
			// The window listener is removed inside the btnClose check, so both are skipped
			// together once btnClose has been nulled.
			removeWindowListener(windowCloseListener);
		}

		//Null-out all components.
		btnPredef = null;
		// Clearing the widget references makes the null checks above skip all removals on any
		// later dispose call.
		jmiJavaHelp = null;
		jmiCompHelp = null;
		btnAPIHelp = null;
		jlPredefObjects = null;
		btnInsert = null;
		btnClose = null;

		// The listener fields are cleared as well, since each anonymous listener holds a reference
		// back to this dialog.
		predefListener = null;
		javaHelpListener = null;
		componentAPIHelpListener = null;
		predefObjListener = null;
		insertListener = null;
		closeListener = null;
		windowCloseListener = null;

		// The Swing window resources are released only after all the listeners above have been
		// detached.
		super.dispose();
	}

}
