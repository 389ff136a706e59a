/*
 * Shows the available plug-ins (MetaModels) in a PluginChooserList and joins the selected
 * plug-in's WizardEditorMgr to the ComponentWizardEditor after this page. The constructor names
 * the page, lays out the chooser and wires two listeners: a double-click advances or finishes, and
 * a selection change runs listSelection. listSelection records per plug-in the next-page key
 * reported after addChain, then sets the wizard's next key and forward state and runs the optional
 * notifier. initialize fills the chooser from the wizard's MetaModel and, when only one plug-in
 * matches, may select it and move the wizard on by itself.
 */
package com.elranex.desktop.sdk;

import com.elranex.common.Disposable;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.PluginChooserList;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
  * This class serves as the main panel, hence a wizard page, for wizard derived components.
  * Is designed to work very closely with the @see ComponentWizardEditor.
  * @see ComponentWizardEditor
  */
public class ChainMetaModelWizardEditor
	extends JPanel
	implements WizardEditorPage, Disposable
{
	/**
	 * Owner class passed to ResMgr and IString for message and resource lookup.
	 */
	private static final transient Class CLASS
		= ChainMetaModelWizardEditor.class;

	private BorderLayout borderLayout = new BorderLayout();
	private PluginChooserList mmChooser = new PluginChooserList();
	private ActionListener actionListener = null;
	private ChangeListener changeListener = null;
	private String prevPage = null;
	private ComponentWizardEditor wizEd = null;
	private String pageTitle = ResMgr.getMessage(
		CLASS,
		45812,
		"Plug-in Selection");
	private String pageDescription = ResMgr.getMessage(
		CLASS,
		95059,
		"Select the plug-in you would like to use");
	private URL pageHelpURL =
		ResMgr.getHtmlURL(CLASS, "html/selectPlugin.html");
	/**
	 * Shared by every instance and only ever incremented, so each page gets a distinct name; the
	 * second page built is named "ChainPluginChooser_#2".
	 */
	private static int instance = 0;
	private String pageName = "Dummy Name";
	/**
	 * Set once initialize has skipped forward past a single plug-in; the next initialize with one
	 * plug-in then steps back instead of bouncing forward again.
	 */
	private boolean forwardSkip = false;
	private boolean autoAdvanceOnOne = true;
	private Runnable notify = null;
	/**
	 * Keyed by the MetaModel the chooser returns, so addChain runs once per plug-in; reselecting a
	 * plug-in reuses the key stored the first time.
	 */
	private HashMap metaModelWizardMap = new HashMap(); // Map(Key=MetaModel, Value=String Next)

	/**
	  * Constructor of MetaModelWizardEditor
	  * @param wizEd, the component wizard editor handling this page
	  * @param prevPage, the previous page (used for automatic page 
	  * skipping when there is but a single entry (MetaModel)
	  */
	public ChainMetaModelWizardEditor(
		ComponentWizardEditor wizEd,
		String prevPage)
		throws IException
	{
		this.wizEd = wizEd;
		this.prevPage = prevPage;

		// Must run before any listener fires, because getNext and setNext are keyed by this page
		// name.
		assignPageName();

		try
		{
			jbInit();
			// Listeners must exist before addListeners registers them; reversing these calls would
			// register null listeners.
			createListeners();
			addListeners();
		}
		catch (Exception e)
		{
			// Any setup failure surfaces to the caller as an IException.
			throw new IException(
				e,
				new IString(
					CLASS,
					36103,
					"constructor for ChainMetaModelWizardEditor threw exception"));
		}
	}

	private void assignPageName()
	{
		instance++;
		pageName = "ChainPluginChooser_#" + instance;
	}

	public String getPageName()
	{
		return pageName;
	}

	public void setDefaultMetaModel(String metaModelName)
	{
		mmChooser.setDefaultMetaModel(metaModelName);
	}

	public String getPageTitle()
	{
		return pageTitle;
	}

	public void setPageTitle(String pageTitle)
	{
		this.pageTitle = pageTitle;
	}

	public String getPageDescription()
	{
		return pageDescription;
	}

	public void setPageDescription(String pageDescription)
	{
		this.pageDescription = pageDescription;
	}

	public URL getPageHelpURL()
	{
		return pageHelpURL;
	}

	public void setPageHelpURL(URL pageHelpURL)
	{
		this.pageHelpURL = pageHelpURL;
	}

	public void setPluginType(String pluginType) throws MetaModelException
	{
		mmChooser.setPluginType(pluginType);
	}

	public void setPluginType(String[] pluginTypes)
		throws MetaModelException
	{
		mmChooser.setPluginType(pluginTypes);
	}

	public void setPluginListLabel(String label)
	{
		mmChooser.setNameBorderLabel(label);
	}

	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout);
		this.add(mmChooser, BorderLayout.CENTER);
	}

	/**
	 * Each part is null-checked and nulled, so a second call only clears the already empty map.
	 */
	public void disposeNow()
	{
		if (actionListener != null)
		{
			mmChooser.removeActionListener(actionListener);
			actionListener = null;
		}

		if (changeListener != null)
		{
			mmChooser.removeChangeListener(changeListener);
			changeListener = null;
		}

		if (mmChooser != null)
		{
			mmChooser.disposeNow();
			mmChooser = null;
		}

		metaModelWizardMap.clear();
	}

	private void addListeners()
	{
		mmChooser.addActionListener(actionListener);
		mmChooser.addChangeListener(changeListener);
	}
	private void createListeners()
	{
		// Listen for double click for shortcut
		actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				try
				{
					// LAST_PAGE is the empty string, so a double-click finishes the wizard when
					// this page has no further page, and advances otherwise.
					if (wizEd
						.getNext(getPageName())
						.equals(ComponentWizardEditor.LAST_PAGE))
						wizEd.finish();
					else
						wizEd.next();
				}
				catch (Exception e)
				{
					wizEd.getExceptionHandler();
					ExceptionHandler.showSystemError(
						ChainMetaModelWizardEditor.this,
						e,
						new IString(
							CLASS,
							14619,
							"Double click short cut to activate next page - threw an exception"));
				}
			}
		};

		changeListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent event)
			{
				try
				{
					listSelection();
					wizEd.update();
				}
				catch (Exception e)
				{
					wizEd.getExceptionHandler();
					ExceptionHandler.showSystemError(
						ChainMetaModelWizardEditor.this,
						e,
						new IString(
							CLASS,
							62064,
							"List selection model valueChanged callback - threw an exception"));
				}
			}
		};

	}

	private void listSelection()
	{
		// With nothing selected the description is cleared, the next key becomes UNDEFINED_PAGE
		// and Next is disabled, so the wizard cannot leave this page.
		if (mmChooser.isSelectionEmpty())
		{
			mmChooser.setText(null);
			wizEd.setNext(getPageName(), ComponentWizardEditor.UNDEFINED_PAGE);
			wizEd.setCanMoveForward(false);
			if (notify != null)
				notify.run();
			wizEd.update();
			return;
		}

		MetaModel selectedPlugin = mmChooser.getSelectedPlugin();

		try
		{
			String description = selectedPlugin.getDescription();

			if (description == null)
			{
				mmChooser.setText(
					ResMgr.getMessage(
						CLASS,
						89989,
						"No Description found for plug-in {0}",
						selectedPlugin.getDisplayName()));
			}
			else
			{
				mmChooser.setText(description);
			}
		}
		catch (MetaModelException e)
		{
			// A fixed placeholder text is shown when reading the description fails.
			mmChooser.setText("*J*U*N*K*");
		}
		updateUI();

		String next = null;

		WizardEditorMgr wizardEditorMgr = null;

		// First selection of plug-in A adds A's chain and records the key getNext returns;
		// selecting B and then A again reuses A's recorded key without calling addChain again.
		if (metaModelWizardMap.containsKey(selectedPlugin))
		{
			next = (String) metaModelWizardMap.get(selectedPlugin);
		}
		else
		{
			wizardEditorMgr = getWizardEditorMgr(selectedPlugin);
			wizEd.addChain(getPageName(), wizardEditorMgr);
			next = wizEd.getNext(getPageName());
			metaModelWizardMap.put(selectedPlugin, next);
		}

		wizEd.setNext(getPageName(), next);
		wizEd.setCanMoveForward(true);
		wizEd.update();
		if (notify != null)
			notify.run();

	}

	/**
	 * True only when the list model exists and holds exactly one entry; an empty or missing list
	 * gives false.
	 */
	public boolean onlyOneMatchingMetaModel()
	{
		if ((mmChooser.getListModel() != null)
			&& (mmChooser.getListModel().getSize() == 1))
			return true;

		return false;
	}

	/* 
	 * @see WizardEditorPage.initialize()
	 */
	public void initialize()
	{
		try
		{
			// On failure the error is shown, but initialize still goes on to selection handling
			// below.
			mmChooser.initialize(wizEd.getMetaModel());
		}
		catch (MetaModelException e)
		{
			wizEd.getExceptionHandler();
			ExceptionHandler.showSystemError(
				this,
				e,
				new IString(
					CLASS,
					80437,
					"while ChainMetaModelWizardEditor was initializing the metaModelChooser an exception occured"));
		}

		/*
		If autoAdvanceOnOne is true
			If there is only one metamodel.
				If we are here moving forward then advance
				Else we are here moving backwards then step back.
		Else
			If there is one metamodel then select it.
		*/

		if (autoAdvanceOnOne)
		{
			if (onlyOneMatchingMetaModel())
			{
				if (!forwardSkip)
				{
					// First visit with one plug-in: row 0 is selected and next() is queued.
					// Arriving again, now via Back: the flag is reset and prev() is queued.
					// invokeLater defers both moves until initialize, including listSelection, has
					// finished.
					forwardSkip = true;
					mmChooser.getSelectionModel().setSelectionInterval(0, 0);

					// Advance later on the event thread rather than from within initialize
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							wizEd.next();
						}
					});
				}
				else
				{
					// When prevPage is the LAST_PAGE constant, no back step is queued and the page
					// stays shown.
					if (prevPage != ComponentWizardEditor.LAST_PAGE)
					{
						forwardSkip = false;
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								wizEd.prev();
							}
						});
					}
				}
			}
		}
		else
		{
			if (onlyOneMatchingMetaModel())
			{
				// With auto-advance off, a single entry is only preselected; the user still has to
				// press Next.
				mmChooser.getSelectionModel().setSelectionInterval(0, 0);
			}
		}

		// Runs on every path, so the next key and forward state match the current selection,
		// including a row selected just above.
		listSelection();
	}

	public void finish()
	{
	}

	public void setAutoAdvanceOnOne(boolean autoAdvanceOnOne)
	{
		this.autoAdvanceOnOne = autoAdvanceOnOne;
	}

	public MetaModel getSelectedPlugin()
	{
		return mmChooser.getSelectedPlugin();
	}

	public void setNotifier(Runnable notify)
	{
		this.notify = notify;
	}

	/**
	 * Returns null for a null metaModel or when the editor lookup throws MetaModelException, which
	 * is logged. The label is used only in that log message: the display name, else the name, else
	 * "unknown".
	 */
	public static WizardEditorMgr getWizardEditorMgr(MetaModel metaModel)
	{
		String metaModelLabel = "unknown";

		if (metaModel == null)
			return null;

		try
		{
			metaModelLabel = metaModel.getDisplayName();
		}
		catch (Exception e)
		{
			try
			{
				metaModelLabel = metaModel.getName();
			}
			catch (Exception e1)
			{
			}
		}

		WizardEditorMgr wizEdMgr = null;
		try
		{
			wizEdMgr =
				metaModel.getEditorClassInstance(
					WizardEditorMgr.class);
		}
		catch (MetaModelException e)
		{
			SysLog.log(
				2,
				e,
				new IString(
					CLASS,
					42214,
					"MetaModel for {0} does not contain an WizardEditorMgr editor",
					metaModelLabel));
		}
		return wizEdMgr;
	}
}
