package com.elranex.desktop.sdk.gui;

import com.elranex.common.AbstractLog;
import com.elranex.common.gui.EComboBox;
import com.elranex.common.gui.MoreLessButton;
import com.elranex.common.gui.Utility;
import com.elranex.common.gui.helpers.VariableAttributeRendererEditor;
import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.desktop.sdk.gui.events.VariableListEvent;
import com.elranex.desktop.sdk.gui.events.VariableListListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.model.Script.Language;
import com.elranex.sdk.model.ScriptEvaluator;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.ScriptException;
import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.FileUtil;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarIllegalArgumentException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableChangeEvent;
import com.elranex.sdk.vars.VariableChangeListener;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableFilter;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.common.BlackBoardImpl;
import com.elranex.system.sdk.runtime.RtVariableCollection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.AbstractCompletion;
import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Style;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMaker;
import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * UI for editing a Script.
 *
 */
public class ScriptEditorPanel extends JPanel {
	private static final transient Class<?> CLASS = ScriptEditorPanel.class;
	
	/**
	 * Matches a Parameter as it is shown in the editor.
	 */
	protected static final Pattern DISPLAY_PARAM_PATTERN = Pattern.compile("\u200b([^\u200b]+)\u200b");
	protected static final String DISPLAY_PARAM_LEFT = "\u200b";
	protected static final String DISPLAY_PARAM_RIGHT = "\u200b";
	private static final Icon addIcon = IconMgr.getIcon(CLASS, "/com/elranex/sdk/resources/add.gif");
	private static final String TRIGGER_CHARS = " .+-*/=;:),";
	
	protected final Color PARAMETER_BACKGROUND_COLOR = (Color)UIManager.get("ESIColor.parameterBackground");
	protected final Color WARNING_COLOR = (Color)UIManager.get("ESIColor.warningBackground");
	protected final Color ERROR_COLOR = (Color)UIManager.get("ESIColor.errorBackground");

	private Language defaultLanguage = Language.JYTHON;
	private Language currentLanguage;
	private RSyntaxTextArea textArea;
	private ScriptEditorDocument textDoc;
	private int errorOffset = -1;
	private int errorLen = 0;
	private RTextScrollPane scrollPane;
	private JLabel titleLabel;
	private EComboBox languageBox;
	private VariableChooserAddBean variableChooser;
	private JButton addVariableButton;
	private JPanel collapsedPanel;
	private VariableAddDeleteBean variableBean;
	private JButton addVariableButton2;
	private JSplitPane centerSplitPane;
	private JPanel middlePanel;
	private JButton checkSyntaxButton;
	private JTextField messageBox;
	private JButton expandMessageButton;
	private MoreLessButton moreLessButton;
	protected Map<String, GlobalVariable> globalVars;
	protected Map<String, String> paramScriptType;
	int lastCaretMark = 0;
	private JPanel parameterBar;
	private int expandedSplitPaneLocation = 200;
	private Dimension expandedPreferredSize = new Dimension(600, 500);
	private Dimension compactPreferredSize = new Dimension(560, 300);
	private boolean isExpanded;
	private boolean isMaximized = false;
	private boolean isExpandCollapseDrawerOnly;
	private String applicationName;
	protected DtComponent component;
	protected boolean allowTest = false;
	protected MessageLog messageLog = new MessageLog();
	private JDialog messageDialog;
	private JTextArea messageArea;
	private AutoCompletion autoCompletion;
	private DefaultCompletionProvider globalCompletionProvider;
	private ParameterCompletionProvider parameterCompletionProvider;
	private VariableListListener variableListListener = new VariableListListener() {
		@Override
		public void variableListChanged(VariableListEvent event) {
			doVariableListChanged(event);
		}
	};

	public ScriptEditorPanel() {
		initUI();
		setLanguage(defaultLanguage);
	}
	
	/**
	 * Reset the Script, Parameters, and Message Panel.
	 */
	public void close() {
		globalVars = null;
		paramScriptType = null;
		component = null;
		applicationName = null;
		messageBox.setText(null);
		textArea.setText("");
		variableBean.getVariableBean().setVariableList(null);
		variableChooser.setVariableList(null);
		showMessageDialog(false);
	}

	/**
	 * Set the content of this panel to the provided Script.
	 * @param script may be null.
	 */
	public void setScript(Script script) {
		if (script == null) {
			textArea.setText("");
			setLanguage(defaultLanguage);
		} else {
			textArea.setText(toDisplayString(script.getText()));
			setLanguage(script.getLanguage());
		}
	}
	
	/**
	 * 	Create a Script from the current content of the text area.
	 *
	 *	@return null if that the script is empty.
	 */
	public Script getScript() {
		String text = textArea.getText();
		// A script that contains only whitespace is treated as no script.
		if (text.trim().length() == 0) {
			return null;
		}
		
		// Stored scripts always end with a newline.
		if (!text.endsWith("\n")) text += '\n';

		try {
			return new Script(currentLanguage, toStoreString(text));
		} catch (DtModelException exc) {
			// Unexpected.
			SysLog.log(4, exc);
			return null;
		}
	}
	
	
	/**
	 * Convert via regex any stored Parameter substitution into the one used internally in this Panel{@code DISPLAY_PARAM_LEFT param DISPLAY_PARAM_RIGHT}.
	 * @param text
	 * @return
	 */
	protected static String toDisplayString(String text) {
		// Converts the stored substitution syntax into the marker form; toStoreString performs the
		// reverse conversion.
		Matcher m = ScriptEvaluator.PARAM_PATTERN.matcher(text);
		
		StringBuffer sbuf = new StringBuffer();
		while (m.find()) {
            m.appendReplacement(sbuf, ScriptEvaluator.quoteReplacement(DISPLAY_PARAM_LEFT + m.group(1) + DISPLAY_PARAM_RIGHT));
        }
        m.appendTail(sbuf);
        
        return sbuf.toString();
	}

	/**
	 * Convert via regex any special parameter characters DISPLAY_PARAM_LEFT ... DISPLAY_PARAM_RIGHT into the stored Parameter substitution notation.
	 * @param text
	 * @return
	 */
	protected static String toStoreString(String text) {
		Matcher m = DISPLAY_PARAM_PATTERN.matcher(text);
		
		StringBuffer sbuf = new StringBuffer();
		while (m.find()) {
            m.appendReplacement(sbuf, ScriptEvaluator.quoteReplacement(Script.asParameterSubstitution(m.group(1))));
        }
        m.appendTail(sbuf);
        
        return sbuf.toString();
	}

	/**
	 * 	Set text to show above script text area.
	 */
	public void setTitle(String title) {
		titleLabel.setText(title);
	}
	
	/**
	 * 	@return The label that appears above the Script's text area.
	 */
	public String getTitle() {
		return titleLabel.getText();
	}
	
	public Language getDefaultLanguage() {
		return defaultLanguage;
	}

	/**
	 * Default is JYTHON.
	 *
	 * @param defaultLanguage must not be null.
	 */
	public void setDefaultLanguage(Language defaultLanguage) {
		if (defaultLanguage == null) {
			throw new IllegalArgumentException("setDefaultLanguage: Default language must not be null.");
		}
		this.defaultLanguage = defaultLanguage;
		setLanguage(defaultLanguage);
	}

	/**
	 * Set the Parameters that appear in the Script Editor.
	 * Script Types are preserved across calls.
	 *
	 * @param c Component whose Parameters are being edited.
	 * @param applicationName Scripts created and edited in this Panel use this value as the application name.
	 *
	 * @throws IllegalArgumentException if c or applicationName is null.
	 * @throws VariableException if any of the Parameters cannot be read.
	 * @throws DtModelException if an unexpected problem occurs.
	 */
	public void setParameters(DtComponent c, String applicationName) throws DtModelException, VariableException {
		setParameters(c, applicationName, null);
	}

	/**
	 * @param vars The list of Parameters to display in the Script Editor.  May be null to use the
	 * Component's Parameters.
	 * @see #setParameters(DtComponent, String)
	 */
	public void setParameters(DtComponent component, String applicationName, List<DtVariable> vars) throws VariableException, DtModelException {
		// An empty application name is rejected just as null is.
		if ((component == null) || (applicationName == null) || (applicationName.length() == 0)) {
			throw new IllegalArgumentException("Component and Application name may not be empty.");
		}
		
		if (vars == null) {
			// With no list given, the potential Parameters are joined with the Component's current
			// Parameters.
			vars = DtUtils.getPotentialParameters(component);
			vars.addAll(component.getParameterList());
		}

		this.applicationName = applicationName;
		this.component = component;
		
		setParametersImpl(vars);

		buildParameterCompletions(vars);
		
		// Script Types are loaded only on the first call, so edits made earlier are kept across
		// later calls.
		if (this.paramScriptType == null) {
			this.paramScriptType = ScriptEvaluator.getParamScriptTypes(component, applicationName);
		}
	}

	/**
	 * Set the Parameters to the passed in list.  Include any globals if any have been set.
	 */
	private void setParametersImpl(List<DtVariable> vars) {
		List<DtVariable> params;
		// Without globals, the caller's list is used as is. With globals, a new list is built so
		// the caller's list is not changed.
		if (globalVars == null || globalVars.size() <= 0) {
			params = vars;
		} else {
			params = new ArrayList<DtVariable>();
			if (vars != null) params.addAll(vars);

			for (GlobalVariable gv : globalVars.values()) {
				params.add(gv.getVariable());
			}
		}

		// The listener is removed while the list is being replaced, so loading the list does not
		// fire list-change handling back into this panel.
		if (isExpanded()) {
			variableBean.removeVariableListListener(variableListListener);
            variableBean.getVariableBean().setVariableList(params);
            variableBean.addVariableListListener(variableListListener);
		} else {
			variableChooser.removeVariableListListener(variableListListener);
            variableChooser.setVariableList(params);
            variableChooser.addVariableListListener(variableListListener);
		}

	}

	/**
	 * Get the current list of Parameters displayed in the Panel.
	 * @return The Parameters in the Panel not including any globals.
	 */
	public List<DtVariable> getParameters() {
		List<DtVariable> all;
		if (isExpanded()) {
			all = variableBean.getVariableBean().getVariableList();
		} else {
			all = variableChooser.getVariableList();
		}

		// Globals are dropped by keeping only role-1 variables. Without globals, the list is
		// returned exactly as the bean holds it.
		if (globalVars != null) {
			// Remove any globals.
			try {
				all = new ArrayList<DtVariable>(VariableUtil.filterRole(all, 1));
			} catch (VariableException exc) {
				throw new Error(exc);
			}
		}
		
		return all;
	}

	/**
	 * Update a Component's Parameters using the Parameters referenced in the Script Editor.
	 * <p>
	 * The Script Types of the Parameters are stored in the Component.
	 * 
	 * @param c
	 *            Component to apply changes to. May not be null.
	 * 
	 * @throws DtModelException
	 *             if the Parameters cannot be merged.
	 * @throws VariableException
	 *             if the Parameters cannot be merged.
	 */
	public void applyParameterChanges(DtComponent c) throws DtModelException, VariableException {
		if (c == null) {
			throw new IllegalArgumentException("component must not be null");
		}
		
		// Use the Parameters referenced in the Script, if any.
		Collection<String> varNames = getVarNames();
		List<DtVariable> params = getParameters();
		Collection vars;
		// When the script names no Parameters, only variables without a parent Component are
		// merged.
		if ((varNames == null) || (varNames.size() == 0)) {
			vars = VariableUtil.filter(params, new VariableFilter() {
				@Override
				public boolean accept(Variable var) throws VariableException {
					try {
						return (var instanceof DtVariable) && (((DtVariable)var).getParentComponent() == null);
					} catch (DtModelException exc) {
						throw new VarIllegalArgumentException(exc);
					}
				}
			});
		} else {
			// Placed in a Set so no duplicates.
			vars = new HashSet<DtVariable>();
			for (String name : varNames) {
				// A name found in the script can fail to match any Parameter in the list.
				vars.add((DtVariable)VariableUtil.findVariable(params, name));
			}
		}

		DtUtils.mergeParameters(c, vars);

		ScriptEvaluator.storeScriptType(c.getParameterVarCollection(), applicationName, paramScriptType);
	}
	
	/**
	 * Get the Script's text area.
	 */
	public JTextArea getTextArea() {
		return textArea;
	}

	/**
	 * @return The Parameter names used in the current script.
	 */
	public Collection<String> getVarNames() {
		return FileUtil.getSubstitutedParameters(toStoreString(textArea.getText()));
	}

	/**
	 * Set the globals that can be referenced in a script.
	 * @param globals The globals.  May be null.
	 */
	public void setGlobals(Collection<GlobalVariable> globals) {
		// Parameters are refreshed whenever globals are set, or when they existed before and are
		// now cleared, so removed globals also leave the list.
		boolean hadGlobals = (globalVars != null);
		List<DtVariable> currentParams = getParameters();
		
		if (globals == null) {
			globalVars = null;
			globalCompletionProvider.clear();
		} else {
			// Create a map of globals eliminating any duplicate names.
			globalVars = new HashMap<String, GlobalVariable>(globals.size());
			globalCompletionProvider.clear();
			for (GlobalVariable gvar : globals) {
				globalVars.put(gvar.name, gvar);
				globalCompletionProvider.addCompletion(new GlobalCompletion(globalCompletionProvider, gvar));
			}
		}

		if ((globalVars != null) || hadGlobals) {
			// At least one of them was non-null so refresh the Parameters.
            setParametersImpl(currentParams);
		}
	}
	
	/**
	 * @return a Map of the current Globals Name/Value pairs.
	 */
	public Map<String, Object> getGlobalsMap() {
		if (globalVars == null) {
			return null;
		}
		
		HashMap<String, Object> map = new HashMap<String, Object>(globalVars.size());
		for (GlobalVariable gvar : globalVars.values()) {
			map.put(gvar.name, gvar.value);
		}
		
		return map;
	}
	
	/**
	 * Check to see if a given word is a Global.
	 * @param text is an array of characters containing the word.
	 * @param offset The offset in text of start of word in text to check.
	 * @param end The offset in text of the last character of the word.
	 * @return
	 */
	boolean hasGlobal(char[] text, int offset, int end) {
		if (globalVars == null) {
			return false;
		}
		
		// The end index is inclusive, so the length is end - offset + 1.
		String key = new String(text, offset, end - offset + 1);
		return globalVars.containsKey(key);
	}

	/**
	 * 
	 * @param text is an array of characters containing the word.
	 * @param offset The offset in text of the character before the word.
	 * @param end The offset in text of the character after the word.
	 * @return
	 */
	boolean hasParameter(char[] text, int offset, int end) {
		// Both offset and end are exclusive, so the name runs from offset + 1 for end - offset - 1
		// characters.
		String path = new String(text, offset + 1, end - offset - 1);

		VariableBean vb = isExpanded?variableBean.getVariableBean():variableChooser.getVariableBean();
		if ((path.indexOf('.') < 0) && (path.indexOf('[') < 0)) {
			// Don't build an array from the Parameter List just to check if this single variable exists in it.
			return vb.getVariableByName(path) != null;
		}
		
		String[] parts = VariableUtil.splitVariablePath(path);
		if (parts == null) {
			return false;
		}
		
		VariableUtil.extractArrayIndexes(parts);
		
		VariableReference ref = vb.getVariableByName(parts[0]);
		if (ref == null) {
			return false;
		}
		
		return VariableUtil.resolveMemberPath(ref.getVariable(), parts) != null;
	}

	public boolean isAllowTest() {
		return allowTest;
	}

	/**
	 * Set whether the Test Script button is available.  Default is false.
	 */
	public void setAllowTest(boolean allowTest) {
		if (this.allowTest == allowTest) return;
		
		this.allowTest = allowTest;
		if (allowTest) {
			checkSyntaxButton.setText(ResMgr.getMessage(CLASS, 22142, "Test Script"));
			checkSyntaxButton.setToolTipText(ResMgr.getMessage(CLASS, 89889, "Run the script using a copy of the Parameters"));
		} else {
			checkSyntaxButton.setText(ResMgr.getMessage(CLASS, 60133, "Check Syntax"));
			checkSyntaxButton.setToolTipText(ResMgr.getMessage(CLASS, 67264, "Check the Script for syntax errors"));
		}
	}
	
	public boolean isGlobalUsed(String varName) {
		// The match uses whole-word boundaries, so "log" does not match inside "logger".
		Pattern p = Pattern.compile("\\b" + Pattern.quote(varName) + "\\b");
		Matcher m = p.matcher(textArea.getText());
		return m.find();
	}

	public void setLanguage(Language lang) {
		// Setting the same language again does nothing. This also stops the combo box listener
		// from calling setLanguage again.
		if (lang == currentLanguage) return;
		
		currentLanguage = lang;
		setSyntaxStyle(currentLanguage);
		if (languageBox.getSelectedAppData() != currentLanguage) {
			languageBox.setSelectedAppData(currentLanguage);
		}
	}
	
	public Language getLanguage() {
		return currentLanguage;
	}

	private void setSyntaxStyle(Language lang) {
		textArea.setSyntaxEditingStyle(lang.getName());

		switch (lang) {
		case JYTHON:
			textArea.setTabsEmulated(true);
			textArea.setTabSize(4);
			// With Jython, existing tabs are converted to spaces, since tabs are emulated as 4
			// spaces.
			if (textArea.getText().trim().length() > 0) {
				// Convert tabs to 4 space characters.
				textArea.convertTabsToSpaces();
			}
			break;
		case DYNAMICJAVA:
			textArea.setTabsEmulated(false);
			textArea.setTabSize(4);
			break;
		default:
			throw new IllegalArgumentException("ScriptEditorPanel does not recognize language " + lang.toString());
		}
	}
	
	protected void checkButtonClick() {
		if (isAllowTest()) {
			testScript();
		} else {
			checkSyntax();
		}
	}

	/**
	 * Validate the Script syntax.
	 * @return the Messages logged or null if there are no warnings or errors.
	 */
	public String checkSyntax() {
		return runTestOrValidate(false);
	}
		
	/**
	 * 	Evaluate the script using a copy of the Parameters and log the Message in the Message Dialog.
	 *  @return the Messages logged or null if there are no warnings or errors.
	 */
	public String testScript() {
		return runTestOrValidate(true);
	}
	
	protected String runTestOrValidate(boolean isTest) {
		messageLog.reset();
		
		Script script = getScript();
		if (script == null) {
			messageLog.logInfo(ResMgr.getMessage(CLASS, 65904, "Script is empty."));
			return null;
		}
		
		// Copy the Parameters, if need to, so that they are not modified.
		VariableCollection paramData = null;
		try {
			// Parameters are copied only when there are some and an application name is set;
			// otherwise the script runs with null Parameter data.
			if ((getParameters().size() > 0) && (applicationName != null)) {
				paramData = new RtVariableCollection(getParameters());
				ScriptEvaluator.storeScriptType(paramData, applicationName, paramScriptType);
				// Listeners are attached to the copies, including aggregate members, so each
				// assignment made during a test is written to the log.
				addListeners(new VariableChangeListener() {
					public void variableChanged(VariableChangeEvent evt) {
						reportValueChange(evt.getVariable(), evt.getValueObj());
					}
				}, paramData.getList());
			}
		} catch (IException exc) {
			messageLog.log(3, exc, new IString(CLASS, 56736, "Unable to make copy of Parameters to execute the Script."));
			return messageLog.getMessages();
		}
		
		ScriptEvaluator evaluator = null;
		try {
			evaluator = script.createEvaluator(messageLog);
			if (isTest) {
				// For Jython, the script is validated before it is run.
				if (script.getLanguage() == Language.JYTHON) {
					evaluator.validateScript(script.getText(), getGlobalsMap(), paramData, applicationName);
				}
				evaluator.eval(script.getText(), getGlobalsMap(), paramData, applicationName);
				messageLog.logDebug(ResMgr.getMessage(CLASS, 92615, "Script completed normally."));
			} else {
				evaluator.validateScript(script.getText(), getGlobalsMap(), paramData, applicationName);
				messageLog.logDebug(ResMgr.getMessage(CLASS, 22179, "No errors found."));
			}
			
			setErrorLocation(null, script);
		} catch (ScriptException exc) {
			String msg = exc.getMessage();
			if (evaluator != null) {
				msg = evaluator.undoNameMangling(msg);
			}
			messageLog.log(3, msg);
			
			setErrorLocation(exc, script);
		}
		
		// Messages are returned only when something at warning level (2) or higher was logged.
		return (messageLog.getMaxLevel() >= 2)?messageLog.getMessages():null;
	}

	/**
	 * Called when a Variable in the Parameters copy is changed during the
	 * execution of a Script.
	 * @param var
	 * @param value
	 */
	protected void reportValueChange(Variable var, Value value) {
		try {
			String varName = VariableUtil.getVariablePathAsString(var);
			// For an array, the element index is located by matching the changed Value object by
			// identity.
			if (var.getStructure() == 2) {
				ArrayVariable arr = (ArrayVariable)var;
				for (int i = 0; i < arr.getSize(); ++i) {
					if (arr.isValueInitialized(i) && (value == arr.getValueObj(i))) {
						varName += '[' + VariableUtil.indexesToString(arr.mapToIndexes(i)) + ']';
						break;
					}
				}
			}
			
			messageLog.logInfo(new IString(CLASS, 45496, "{0} = {1}", new Object[] {varName, value.getAsString()}));
		} catch (VariableException exc) {
			messageLog.logError(exc, new IString(CLASS, 64709, "Cannot get path or value of variable: {0}", exc.getMessage()));
		}
	}

	private void addListeners(VariableChangeListener listener, Collection<? extends Variable> vars) throws VariableException {
		for (Variable var: vars) {
			var.addVariableChangeListener(listener);
			// Structure 3 is aggregate, so listeners are added to its members recursively.
			if (var.getStructure() == 3) {
				addListeners(listener, ((AggregateVariable)var).getMemberList());
			}
		}
	}
	
	public RuntimeEnv getTestRuntimeEnv(DtComponent component) {
		try {
			return new RuntimeEnvTest(messageLog, IOUtil.getLocalTempDirectory(), component.getMetaModel(), component);
		} catch (IOException exc) {
            throw new Error(exc);
        } catch (DtModelException exc) {
        	throw new Error(exc);
        }
	}
	
	void addParameter(VariableReference varRef) {
		if (varRef == null) return;
		
		try {
			String varText = varRef.getFullPathName();
			
			// Mark the Parameter's text with DISPLAY_PARAM_LEFT and DISPLAY_PARAM_RIGHT so
			// that the Parser formats it.
			if (varRef.getVariable().getRole() != 2) {
				varText = asDisplayParam(varText);
			}
			textArea.replaceSelection(varText);
			textArea.requestFocusInWindow();
		} catch (Exception exc) {
			SysLog.log(4, exc, new IString(CLASS, 62740, "Unable to insert Parameter into text: {0}", exc.getMessage()));
		}
	}
	
	protected String asDisplayParam(String name) {
		return DISPLAY_PARAM_LEFT + name + DISPLAY_PARAM_RIGHT;
	}

	private void initUI() {
		titleLabel = new JLabel();
		titleLabel.setHorizontalAlignment(JLabel.LEFT);
		titleLabel.setFont(UIManager.getFont("ESIFont.smallTitleFont"));
		
		JLabel label = new JLabel(ResMgr.getMessage(CLASS, 42167, "Language"));

		languageBox = new EComboBox();
		languageBox.setEditable(false);
		for (Language lang : Language.values()) {
			languageBox.addItem(lang.getDisplayString(), lang);
		}
		languageBox.setSelectedAppData(defaultLanguage);
		languageBox.setToolTipText(ResMgr.getMessage(CLASS, 40817,
				"Select the language the script will use.\nJython is recommended for new scripts."));
		languageBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setLanguage((Language)languageBox.getSelectedAppData());
			}
		});
		
		JPanel titlePanel = new JPanel(new GridBagLayout());
		titlePanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 2), 0, 0));
		titlePanel.add(label, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		titlePanel.add(languageBox, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		
		textArea = new RSyntaxTextArea(textDoc = new ScriptEditorDocument());
		textArea.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent evt) {
				// Any selection is widened to whole Parameters; a plain caret move is pushed out
				// of any Parameter.
				if (evt.getDot() != evt.getMark()) {
					selectText(evt.getMark(), evt.getDot());
				} else {
					// Prevent the Caret from being placed in the middle of a parameter replacement.
					moveCaret(evt.getMark());
				}
			}
		});
		textArea.setAutoIndentEnabled(true);
		textArea.setBracketMatchingEnabled(true);
		textArea.setMarkOccurrences(true);
		textArea.setClearWhitespaceLinesEnabled(true);
		textArea.setLineWrap(false);
		
		textArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override public void changedUpdate(DocumentEvent arg0) {}
			// Any edit clears the error mark, because its offsets may no longer be valid.
			@Override public void insertUpdate(DocumentEvent arg0) {
				setErrorLocation(null, null);
			}
			@Override public void removeUpdate(DocumentEvent arg0) {
				setErrorLocation(null, null);
			}
		});

		parameterCompletionProvider = new ParameterCompletionProvider();
		globalCompletionProvider = new DefaultCompletionProvider();
		// Globals are offered first, then Parameters from the parent provider.
		globalCompletionProvider.setParent(parameterCompletionProvider);

		autoCompletion = new AutoCompletion(globalCompletionProvider);
		autoCompletion.setShowDescWindow(true);
		autoCompletion.install(textArea);

		// Recognize a typed Parameter name when one of these keys is pressed.
		for (int i = 0; i < TRIGGER_CHARS.length(); i += 1) {
			installTriggerKey(KeyStroke.getKeyStroke(TRIGGER_CHARS.charAt(i)));
		}
		installTriggerKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		
		//Style for parameter
		SyntaxScheme scheme = (SyntaxScheme)textArea.getSyntaxScheme().clone();
		Style myStyle = scheme.styles[14];
		myStyle.foreground = Color.BLACK;
		myStyle.background = PARAMETER_BACKGROUND_COLOR;
		scheme.setStyle(14, myStyle);

		//Style for syntax error
		myStyle = scheme.styles[23];
		myStyle.background = ERROR_COLOR;
		myStyle.foreground = Color.BLACK;
		// The error style is applied to styles 23 through 26.
		scheme.setStyle(26, myStyle);
		scheme.setStyle(23, myStyle);
		scheme.setStyle(24, myStyle);
		scheme.setStyle(25, myStyle);
		
		// Underlined style.
		myStyle = scheme.styles[19];
		myStyle.underline = true;
		myStyle.foreground = Color.BLACK;
		scheme.setStyle(19, myStyle);
		
		textArea.setSyntaxScheme(scheme);

		scrollPane = new RTextScrollPane(textArea, true);
		
		variableBean = new VariableAddDeleteBean(new VariableBean() {
			protected String getVariableNameToolTip(VariableReference varRef) {
				String tipText = ScriptEditorPanel.this.getVariableNameToolTip(varRef);
				if (tipText == null) {
					tipText = super.getVariableNameToolTip(varRef);
				}
				return tipText;
			}
		});
        variableBean.setViewOptionsPreferenceKey("ScriptEditorPanel");
		variableBean.setViewOptionsEnable(true);  // Allows the user to turn on an off the Globals.
		variableBean.setButtonLocation("East");
		variableBean.setButtonProperties(0);
		variableBean.getVariableBean().setArrayElementsExposed(false);
		variableBean.setShowDeleteBtn(false);
		variableBean.getVariableBean().setEditMode(2);
		variableBean.getVariableBean().setVarListModificationAllowed(false);
		variableBean.setToolTipText(ResMgr.getMessage(CLASS, 6285, "Select a Parameter or Global Variable to add to the Script"));
		TableColumn appDataCol = new TableColumn(1);
		ScriptTypeRendererEditor editor = new ScriptTypeRendererEditor();
		appDataCol.setCellEditor(editor);
		appDataCol.setCellRenderer(editor);
		appDataCol.setHeaderValue(ResMgr.getMessage(CLASS, 2186, "Script Type"));
		appDataCol.setPreferredWidth(100);
		VariableBean vb = variableBean.getVariableBean();
		vb.setColumns(new TableColumn[] { vb.getNameColumn(), appDataCol });
		addVariableButton2 = new JButton(addIcon);
		addVariableButton2.setToolTipText(ResMgr.getMessage(CLASS, 12678, "Add the Parameter or Global Variable to the Script"));
		addVariableButton2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				addParameter(variableBean.getVariableBean().getSelectedVariableReference());
			}
		});
		
		variableBean.addComponentToButtonPanel(addVariableButton2);
		
		variableBean.addVariableListListener(variableListListener);

		centerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
		
		// Create the UI to select a Parameter from a single row.
		JLabel paramLabel = new JLabel(ResMgr.getMessage(CLASS, 83367, "Parameter"));
		paramLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 2));
		
		variableChooser = new VariableChooserAddBean();
		variableChooser.setViewOptionsEnable(true);  // Allows the user to turn on an off the Globals.
        variableChooser.setViewOptionsPreferenceKey("ScriptEditorPanel");
		variableChooser.getVariableBean().setArrayElementsExposed(false);
		variableChooser.setMinWidth(350);
		variableChooser.showEditButton(false);
		variableChooser.addVariableListListener(variableListListener);

		appDataCol = new TableColumn(1);
		editor = new ScriptTypeRendererEditor();
		appDataCol.setCellEditor(editor);
		appDataCol.setCellRenderer(editor);
		appDataCol.setHeaderValue(ResMgr.getMessage(CLASS, 2186, "Script Type"));
		appDataCol.setPreferredWidth(100);
		vb = variableChooser.getVariableBean();
		vb.setColumns(new TableColumn[] { vb.getNameColumn(), appDataCol });
		addVariableButton = new JButton(addIcon);
		addVariableButton.setMargin(new Insets(2, 2, 2, 2));
		addVariableButton.setToolTipText(ResMgr.getMessage(CLASS, 12678, "Add the Parameter or Global Variable to the Script"));
		addVariableButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				addParameter(variableChooser.getSelectedVariable());
			}
		});
		
		parameterBar = new JPanel(new BorderLayout());
		parameterBar.add(paramLabel, BorderLayout.WEST);
		parameterBar.add(variableChooser, BorderLayout.CENTER);
		parameterBar.add(addVariableButton, BorderLayout.EAST);
		
		collapsedPanel = new JPanel(new BorderLayout());
		
		middlePanel = new JPanel(new BorderLayout());
		
		checkSyntaxButton = new JButton(ResMgr.getMessage(CLASS, 60133, "Check Syntax"));
		checkSyntaxButton.setMargin(new Insets(2, 5, 2, 5));
		checkSyntaxButton.setToolTipText(ResMgr.getMessage(CLASS, 67264, "Check the Script for syntax errors"));
		checkSyntaxButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkButtonClick();
			}
		});
		
		expandMessageButton = new JButton("...");
		expandMessageButton.setMargin(new Insets(2, 5, 2, 5));
		expandMessageButton.setToolTipText(ResMgr.getMessage(CLASS, 37208, "Show message details"));
		expandMessageButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showMessageDialog(true);				
			}
		});
		
		messageBox = new JTextField();
		messageBox.setEditable(false);
		messageBox.getDocument().addDocumentListener(new DocumentListener() {
			@Override public void changedUpdate(DocumentEvent evt) {
				expandMessageButton.setEnabled(evt.getDocument().getLength() > 0);
			}
			@Override public void insertUpdate(DocumentEvent e) {
				changedUpdate(e);
			}
			@Override public void removeUpdate(DocumentEvent e) {
				changedUpdate(e);
			}
		});
		
		moreLessButton = new MoreLessButton(1);
		moreLessButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setExpanded(moreLessButton.isSelected());
			}
		});

		JPanel bottomPanel = new JPanel(new GridBagLayout());
		bottomPanel.add(checkSyntaxButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
				GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		bottomPanel.add(messageBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 0), 0, 0));
		bottomPanel.add(expandMessageButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
				GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
		bottomPanel.add(moreLessButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
		
		setLayout(new BorderLayout());
		add(titlePanel, BorderLayout.NORTH);
		add(middlePanel, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
		
		configureUI();
	}
	
	/**
	 * Wraps the key's existing action so Parameter recognition runs first and the original
	 * behavior still follows. The key stroke itself is used as the new action map key.
	 */
	private void installTriggerKey(KeyStroke ks) {
		InputMap im = textArea.getInputMap();
		Object key = im.get(ks);
		im.put(ks, ks);
		ActionMap am = textArea.getActionMap();
		Action action = am.get(key);
		am.put(ks, new AutoCompleteParamAction(action));
	}
	
	/**
	 * Called before a trigger key runs its normal action. If the identifier just typed ends
	 * exactly on a known, non-aggregate Parameter name, it is replaced with the marked display
	 * form.
	 */
	void possiblyRecognizeParameter(int dot) {
		// The dot must be at least 1 because there has to be a character before it.
		if (dot < 1) {
			// Need at least one identifier character.
			return;
		}
		
		Token tok = findTokenForLocation(dot - 1);
		// Parameters are never recognized inside comments or string literals.
		if (tok != null && isCommentOrStringType(tok.type)) {
			return;
		}
		
		String text;
		try {
			// Reads the character at the dot. If it is part of an identifier, the word is still
			// being typed and nothing is replaced.
			text = textArea.getText(dot, 1);
		} catch (BadLocationException exc) {
			return;
		}
		if (Character.isJavaIdentifierPart(text.charAt(0))) {
			// Inside an identifier.
			return;
		}
		
		// Check if the text immediately prior the dot is a Parameter.
		Completion comp = parameterCompletionProvider.getCompletionAt(textArea, dot);
		if (comp == null) {
			return;
		}
		
		int len = comp.getAlreadyEntered(textArea).length();
		// The replacement starts at the beginning of the text that matched the Parameter name and
		// ends at the dot.
		int startOffset = dot - len;

		textArea.replaceRange(comp.getReplacementText(), startOffset, dot);
	}
	
	/**
	 * These token type codes are the ones treated as comment or string text, where no Parameter
	 * recognition happens.
	 */
	private boolean isCommentOrStringType(int type) {
		return (type == 3) || (type == 1) || (type == 2) ||
				(type == 26) || (type == 25) || (type == 11) || (type == 10) ||
				(type == 22) || (type == 20) || (type == 21);
	}

	/**
	 * 
	 * @param param VariableReference of Parameter or Global Variable.
	 * @return null if Global and no information on it was passed in to be used in the Editor.
	 */
	protected String getVariableNameToolTip(VariableReference param) {
		String toolTipText;
		Variable var = param.getVariable();
		try {
			if (var.getRole() != 2) {
				toolTipText = getParameterToolTip(var);
			} else {
				GlobalVariable gvar = globalVars.get(var.getName());
				toolTipText = (gvar != null)?gvar.getToolTipText():null;
			}
		} catch (VariableException exc) {
			// Use default tool tip for a Variable.
			toolTipText = null;
		}
		
		return htmlToText(toolTipText);
	}
	
	private String htmlToText(String toolTipText) {
		return (toolTipText == null || toolTipText.trim().length() == 0)?null:
				toolTipText.replaceAll("(?i)<br>", "\n").replaceAll("(?i)<p>", "\n").replaceAll("(?i)<[^>]*>", "");
	}
	
	protected String getParameterToolTip(Variable param) {
		String toolTipText;
		try {
			switch (param.getStructure()) {
			case 1:
				toolTipText = ResMgr.getMessage(CLASS, 97995, "Scalar parameter \"{0}\"<br>mode {1}<br>type {2}<br>value {3}",  
						new Object[] {VariableUtil.getVariablePathAsString(param), VariableUtil.getModeDesc(param.getMode()),
						param.getType(), ((ScalarVariable)param).getValueObj().getAsString()});
				break;
			case 2: 
				toolTipText = ResMgr.getMessage(CLASS, 23943, "Array parameter \"{0}\"<br>mode {1}<br>type {2}<br>size {3}",
						new Object[] {VariableUtil.getVariablePathAsString(param), VariableUtil.getModeDesc(param.getMode()),
						param.getType(), ((ArrayVariable)param).getSize()});
				break;
			case 3:
				toolTipText = ResMgr.getMessage(CLASS, 99582, "Aggregate parameter \"{0}\"<br>mode {1}<br>{2} members",
						new Object[] {VariableUtil.getVariablePathAsString(param), VariableUtil.getModeDesc(param.getMode()), 
						((AggregateVariable)param).getMemberList().size()});
				break;
			default:
				toolTipText = param.toString();
			}
		} catch (VariableException exc) {
			toolTipText = param.toString() + ": " + exc.toString();
		}
		
		return toolTipText;
	}
	
	/**
	 * Updates the Parameter Completion list when the Parameter list changes.
	 * @param evt
	 */
	void doVariableListChanged(VariableListEvent evt) {
		switch(evt.getEventType()) {
		case 0:
			addParameterCompletion((DtVariable)evt.getVariable().getVariable());
			break;
		case 1:
			buildParameterCompletions(getParameters());
			break;
		}
	}

	protected void buildParameterCompletions(Collection<DtVariable> params) {
		parameterCompletionProvider.clear();
		for (DtVariable param : params) {
			try {
                addParameterCompletion(param, param.getName());
            } catch (VariableException e) {
                SysLog.log(3, e);
            }
		}
	}
	
	protected void addParameterCompletion(DtVariable param) {
		try {
			String path;
			if (param.getParentVariable() == null) {
				path = param.getName();
			} else {
				path = VariableUtil.getVariablePathAsString(param);
			}
			addParameterCompletion(param, path);
		} catch (VariableException exc) {
            SysLog.log(3, exc);
		}
	}

	/**
	 * Recursively add a Parameter and its members to the completion list.
	 * @param param
	 * @param path
	 * @throws VariableException
	 */
	private void addParameterCompletion(DtVariable param, String path) throws VariableException {
		parameterCompletionProvider.addCompletion(new ParameterCompletion(parameterCompletionProvider, param, path));
		if (param.getStructure() == 3) {
			for (DtVariable member : (List<DtVariable>)(List)((DtAggregateVariable)param).getMemberList()) {
				addParameterCompletion(member, path + "." + member.getName());
			}
		}
	}

	/**
	 * Configure the sizes of the components that have fixed sizes.  The Parameters are represented in one
	 * of two ways depending on the current layout mode: a single selectable row or a table from which
	 * they an be added.
	 */
	protected void configureUI() {
		// Lets save the Parameters as we switch between Table and Row views.
		middlePanel.removeAll();
		
		List<DtVariable> vars = variableBean.getVariableBean().getVariableList();
		if (vars == null) {
			vars = Collections.emptyList();
		}
		List<DtVariable> vars2 = variableChooser.getVariableList();
		if (vars2 == null) {
			vars2 = Collections.emptyList();
		}
		
		// Use the larger set just in case one is incorrectly populated.
		List<DtVariable> list = (vars.size() >= vars2.size())?vars:vars2;
		
		moreLessButton.setSelected(isExpanded);
		if (isExpanded) {
			centerSplitPane.setTopComponent(scrollPane);
			centerSplitPane.setBottomComponent(variableBean);
			middlePanel.add(centerSplitPane, BorderLayout.CENTER);
			variableBean.getVariableBean().setVariableList(list);
			centerSplitPane.setResizeWeight(1.0);
			centerSplitPane.getTopComponent().setMinimumSize(new Dimension(50, 45));
			// A location of -1 read from a config string leaves the divider where it is.
			if (expandedSplitPaneLocation > 0) {
				centerSplitPane.setDividerLocation(expandedSplitPaneLocation);
			}
		} else {
			collapsedPanel.add(scrollPane, BorderLayout.CENTER);
			collapsedPanel.add(parameterBar, BorderLayout.SOUTH);
			middlePanel.add(collapsedPanel, BorderLayout.CENTER);
			variableChooser.setVariableList(list);
		}

		if (!isExpandCollapseDrawerOnly) {
			// Not in a drawer so dimensions may change.

			this.setPreferredSize(isExpanded?expandedPreferredSize:compactPreferredSize);
			Component win = SwingUtilities.getRoot(this);
			if (win instanceof Window) {
				((Window)win).pack();
			}
			// The window is maximized only after pack, because pack resets the size.
			if ((win instanceof Frame) && isMaximized) {
				// Maximize after the Frame is packed.
				((Frame)win).setExtendedState(JFrame.MAXIMIZED_BOTH);
			}
		}
		
		validate();
		repaint();

		textArea.requestFocusInWindow();
	}
	
	protected void showMessageDialog(boolean visible) {
		if (!visible) {
			if (messageDialog != null) {
				messageDialog.setVisible(false);
			}
			return;
		}
		
		if (messageDialog == null) {
			messageDialog = Utility.createDialog(JDialog.class, this, false);
			messageDialog.setTitle(ResMgr.getMessage(CLASS, 84916, "Script Messages"));
			messageDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			messageArea = new JTextArea();
			messageArea.setWrapStyleWord(true);
			messageArea.setLineWrap(true);
			messageArea.setEditable(false);
			messageArea.setTabSize(4);
			JScrollPane scroller = new JScrollPane(messageArea);
			JButton okButton = new JButton(ResMgr.getMessage(CLASS, 91878, "OK"));
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					messageDialog.setVisible(false);
				}
			});
			JPanel p = new JPanel();
			p.add(okButton);
			messageDialog.getContentPane().setLayout(new BorderLayout());
			messageDialog.add(scroller, BorderLayout.CENTER);
			messageDialog.add(p, BorderLayout.SOUTH);
			Component win = SwingUtilities.getWindowAncestor(this);
			// The dialog opens to the right of the owning window, with the same height and a width
			// of 300, and is then moved back on screen if needed.
			int x = win.getX() + win.getWidth() + 5;
			messageDialog.setSize(300, win.getHeight());
			messageDialog.setLocation(x, win.getY());
			Utility.moveOnScreen(messageDialog);
		}
		
		messageArea.setText(messageLog.getMessages());
		messageArea.setCaretPosition(0);
		messageDialog.setVisible(true);
	}
	
	protected boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * 
	 * @param val true for the Full layout with Parameter Table; false for the
	 * compact layout with single selectable row of Parameters.
	 */
	public void setExpanded(boolean val) {
		if (isExpanded == val) return;
		
		saveDimensions();
		
		isExpanded = val;
		
		configureUI();
	}
	
	/**
	 * Whether the buttons expand the view or expand the drawer.
	 * @param val true to keep the Panel size constant and just use a drawer
	 * to show information; false to resize the whole Frame/Dialog to show
	 * information.
	 */
	public void setExpandCollapseDrawerOnly(boolean val) {
		isExpandCollapseDrawerOnly = val;
		moreLessButton.setUpsideDown(val);
	}
	
	protected void saveDimensions() {
		Component win = SwingUtilities.getRoot(this);
		if (win instanceof Frame) {
			isMaximized = (((Frame)win).getExtendedState() == Frame.MAXIMIZED_BOTH);
		}
		
		// Sizes are not saved while the window is maximized, so the unmaximized sizes survive.
		if (!isMaximized) {
			Dimension dim = getSize();
			if (dim != null && dim.width > 0 && dim.height > 0) {
				// Only save sizes once the Panel has been laid out.
				if (isExpanded()) {
					expandedPreferredSize = dim;
					expandedSplitPaneLocation = centerSplitPane.getDividerLocation();
				} else {
					compactPreferredSize = dim;
				}
			}
		}
	}

	/** Return a configuration string that can be used to restore the settings
	 * made by the user.*/
	public String getConfigString() {
		final String SEP = ";";
		saveDimensions();
		// Format: version "1";expanded;compact width;compact height;expanded width;expanded
		// height;divider;maximized.
		return "1" + SEP + isExpanded() + SEP + 
				compactPreferredSize.width + SEP + compactPreferredSize.height + SEP +
				expandedPreferredSize.width + SEP + expandedPreferredSize.height +
				SEP + expandedSplitPaneLocation + SEP +
				isMaximized;
	}

	/** Restore the settings made by the user using a configuration String
	 * returned by calling <code>getConfigString()</code>.*/
	public void setConfigString(String config) {
		if ((config == null) || (config.trim().length() == 0)) {
			return;
		}

		final String SEP = ";";
		String headerPrefix = "1" + SEP;
		
		config = config.trim();
		if (config.startsWith(headerPrefix)) {
			StringTokenizer st = new StringTokenizer(config, SEP);
			st.nextToken();
			isExpanded = Boolean.parseBoolean(st.nextToken());
			compactPreferredSize = new Dimension(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
			expandedPreferredSize = new Dimension(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
			// The last two fields are optional, so older, shorter strings still load.
			if (st.hasMoreTokens()) {
				expandedSplitPaneLocation = Integer.parseInt(st.nextToken());
			} else {
				expandedSplitPaneLocation = -1;
			}
			if (st.hasMoreTokens()) {
				isMaximized = Boolean.parseBoolean(st.nextToken());
			} else {
				isMaximized = false;
			}
			configureUI();
		} else {
			SysLog.log(2, new IString(CLASS, 95922, "Unrecognized format of Script Editor Configuration, ignored: {0}", config));
		}
		return;
	}
	
	/**
	 * @param anchor Dot where a click starts or a selection starts.
	 * @param pos Either the beginning or end of a selection.  
	 */
	void selectText(int anchor, int pos) {
		if (pos >= anchor) {
			setParameterSelectionStart(anchor);
			setParameterSelectionEnd(pos);
		} else {
			setParameterSelectionStart(pos);
			setParameterSelectionEnd(anchor);
		}
		// Resetting the mark after a selection means the next caret move is not taken as a
		// backwards step.
		lastCaretMark = -1;

	}

	/**
	 * Widens the selection start back to the start of any parameter token it falls inside, so a
	 * selection never splits a parameter.
	 */
	void setParameterSelectionStart(int mark) {
		int selectionStart = mark;
		Token next = findParamForLocation(mark);
		if (next != null) {
			selectionStart = next.offset;
		}
		
		// The selection is only set when it actually changes, so no extra caret events are fired
		// for unchanged selections.
		if (selectionStart != mark) {
			textArea.setSelectionStart(selectionStart);
		}
	}

	/**
	 * Widens the selection end forward to the end of any parameter token it falls inside.
	 */
	private void setParameterSelectionEnd(int mark) {
		int selectionEnd = mark;
		Token next = findParamForLocation(mark - 1);
		if (next != null) {
			selectionEnd = next.offset + next.textCount;
		}
		
		if (selectionEnd != mark) {
			textArea.setSelectionEnd(selectionEnd);
		}
	}

	/**
	 * Keeps the caret out of the inside of a parameter token. Moving left lands on the token's
	 * start and any other move lands on its end, judged by comparison with the previous caret
	 * position.
	 */
	private void moveCaret(int mark) {
		Token token = findParamForLocation(mark);
		if (token != null) {
			// Only move if placed into the token but not at the end, which also handles the beginning. 
			if ((mark > token.offset) && (mark < (token.offset + token.textCount))) {
				// A caret exactly one position before the last one is treated as moving backwards.
				if (mark == lastCaretMark - 1) {
					// Caret is moving backwards.
					mark = token.offset;
				} else {
					mark = token.offset + token.textCount;
				}
				textArea.setCaretPosition(mark);
			}
		}

		lastCaretMark = mark;
	}
	
	Token findParamForLocation(int offset) {
		Token token = findTokenForLocation(offset);
		if (token != null) {
			// Styles 14 and 23 are the two token types given the parameter and error styles in
			// initUI; both are treated as parameter tokens here.
			if ((token.type == 14) || (token.type == 23)) {
				return token;
			}
		}
		
		return null;
	}

	/**
	 * Returns null for offsets outside the document. Only paintable tokens on the offset's line
	 * are searched.
	 */
	Token findTokenForLocation(int offset) {
		if ((offset < 0) || (offset >= textArea.getDocument().getLength())) {
			return null;
		}
		
		try {
			int lineNumber = textArea.getLineOfOffset(offset);
			for (Token token = textArea.getTokenListForLine(lineNumber); token != null && token.isPaintable(); token = token.getNextToken()) {
				if (token.containsPosition(offset)) {
					return token;
				}
			}
		} catch (BadLocationException exc) {
			throw new Error(exc);	// Unexpected.
		}
		
		return null;
	}
	
	protected void setScriptType(DtVariable var, String type) throws DtModelException, VariableException {
		if (!"primitive".equals(type) && !"value".equals(type) && !"variable".equals(type)) {
			throw new IllegalArgumentException("Invalid script type for parameter: " + type);
		}
		paramScriptType.put(VariableUtil.getVariablePathAsString(var), type);
	}
	
	/**
	 * A missing type defaults to "variable" for aggregates and to "primitive" for everything else.
	 */
	protected String getScriptType(DtVariable var) throws VariableException {
		String type = paramScriptType.get(VariableUtil.getVariablePathAsString(var));
		if (type == null) {
			// Default to Primitive for Scalars/Arrays but Variable for Aggregates.
			if (var.getStructure() == 3) {
				return "variable";
			}
			
			type = "primitive";
		}
		return type;
	}
	
	/**
	 * Can set the offset of an error to be underlined.  When an error exception is present, 
	 * the offset is determined from the line and column numbers.
	 * @param exc
	 */
	void setErrorLocation(ScriptException exc, Script script) {
		boolean reformat = false;
		// An existing mark has to be repainted away even if no new error is set.
		if (errorOffset >= 0) {
			reformat = true;
		}

		int line;
		int col;
		if (exc == null) {
			line = -1;
			col = -1;
		} else {
			line = exc.getLine();
			col = exc.getCol();
		}

		String text;
		if (script != null) {
			text = script.getText();
		} else {
			text = "";
		}

		// Some errors report only an absolute character offset in the column and no line. That
		// offset is turned into a 1-based line and column here so the offset lookup below can be
		// used.
		if ((line <= 0) && (col >= 0)) {
			// Some errors only set the column number.  
			// So, to have the offset recognized below, try to set the line number. 
			// The error offset may resolve to the next line.
			int startLineOffset = 0;
			line = 1;
			int eol = 0;
			// Walks line by line until the line that holds the absolute column is reached. With
			// text "ab\ncd" and col 4, the loop stops after one newline, giving line 2,
			// startLineOffset 3 and col 4 - 3 + 1 = 2.
			while (startLineOffset < text.length() && (eol = text.indexOf('\n', startLineOffset)) >= 0 && (eol < col)) {
				startLineOffset = eol + 1;
				++line;
			}
			if (eol < 0) {
				eol = text.length();
			}
			// A column that falls exactly on the start of a line becomes 0, so the whole line is
			// underlined instead of a single character.
			if (col == startLineOffset) {
				col = 0;
			} else {
				col = col - startLineOffset + 1;
			}
		}

		if (line > 0) {
			// Get the offset that starts the information.
			int lineEndOffset;
			try {
				errorOffset = textArea.getLineStartOffset(line - 1);
				lineEndOffset = textArea.getLineEndOffset(line - 1);
			} catch (BadLocationException e) {
				// If the line is past the end of the document, the mark is placed at the end of
				// the text.
				errorOffset = textDoc.getLength();
				lineEndOffset = errorOffset;
			}
			if (col > 0) {
				try {
					String lineText = textArea.getText(errorOffset, lineEndOffset - errorOffset);
					Matcher m = DISPLAY_PARAM_PATTERN.matcher(lineText);
					while (m.find() && m.start() < col) {
						// Each marker that starts before the error column shortens the line
						// relative to the stored form, so the column reported against the stored
						// text is pulled back by the length difference. With two zero-width
						// markers replacing "{var " and "}", each parameter before the column
						// subtracts 6 - 2 = 4.
						col -= "{var ".length() + "}".length() - (DISPLAY_PARAM_LEFT.length() + DISPLAY_PARAM_RIGHT.length());
					}
					errorOffset += col;
					errorLen = 1;
				} catch (BadLocationException e) {
					errorOffset = -1;
					errorLen = 0;
				}
			} else {
				// With no usable column, the whole line except its trailing newline is marked.
				errorLen = lineEndOffset - errorOffset - 1;
			}
			reformat = true;
		} else {
			errorOffset = -1;
			errorLen = 0;
		}

		// Highlighting is recomputed whenever an old mark existed or a new one was set, so a
		// cleared mark also stops being painted.
		if (reformat) {
			// Make the associated line repaint.
			textDoc.updateSyntaxHighlightingInformation();
		}
	}
	
	boolean isErrorLocation(int offset, int len) {
		boolean result;
		if (errorOffset < 0) {
			result = false;
		} else {
			// This is an inclusive overlap test, so a token that only touches the error range at
			// either end still counts as the error location.
			result = (offset <= (errorOffset + errorLen)) && ((offset + len) >= errorOffset);
		}
		return result;
	}

	protected class ScriptEditorDocument extends RSyntaxDocument {
		public ScriptEditorDocument() {
			super("text/plain");
			setTokenMakerFactory(new ScriptTokenMakerFactory());
		}

		/**
		 * A Deletion can involve either the beginning or end of a replacement and the whole
		 * replacement has to be deleted.
		 * 
		 * @see javax.swing.text.AbstractDocument#remove(int, int)
		 */
		@Override
		public void remove(int offset, int len) throws BadLocationException {
			// Deleting into the middle of a parameter token would leave a broken marker pair
			// behind. Both ends of the range are widened to cover any parameter token they cut into,
			// so the parameter is always removed whole.
			Token startToken = findParamForLocation(offset);
			if (startToken != null) {
				// Extend the front of this Edit.
				len += offset - startToken.offset;
				offset = startToken.offset;
			}

			Token endToken = (len > 0) ? findParamForLocation(offset + len - 1) : null;
			if (endToken != null) {
				// Extend the end of this Edit.
				len += endToken.textCount - (offset + len - endToken.offset);
			}
			
			super.remove(offset, len);
		}
		
		@Override
		public void updateSyntaxHighlightingInformation() {
			super.updateSyntaxHighlightingInformation();
		}
	}

	protected class ScriptTokenMakerFactory extends TokenMakerFactory {
		@Override
		protected TokenMaker getTokenMakerImpl(String key) {
			TokenMaker tm = null;
			if (Language.JYTHON.getName().equals(key)) {
				tm = new ScriptPythonTokenMaker(ScriptEditorPanel.this);
			} else if (Language.DYNAMICJAVA.getName().equals(key)) {
				tm = new ScriptJavaTokenMaker(ScriptEditorPanel.this);
			}

			return tm;
		}

		protected Map createTokenMakerKeyToClassNameMap() {
			return null;
		}

		@Override
		public Set keySet() {
			return null;
		}
	}
	
	class MessageLog extends AbstractLog {
		private int maxLevelLogged;
		private CharArrayWriter messages = new CharArrayWriter(500);
		private PrintWriter messagePrinter = new PrintWriter(messages);
		
		public MessageLog() {
			setLevel(0);
			reset();
		}

		void reset() {
			maxLevelLogged = 0;
			messages.reset();
			if (messageBox != null) {
				messageBox.setText("");
				messageBox.setBackground(Color.WHITE);
			}
			if ((messageDialog != null) && messageDialog.isVisible()) {
				messageArea.setText("");
			}
		}
		
		int getMaxLevel() {
			return maxLevelLogged;
		}
		
		String getMessages() {
			return messages.toString();
		}

		@Override
		public void log(int severity, Throwable throwable, IStringIfc descr) {
			if (severity < getLevel()) return;
			
			String message;
			if (descr != null) {
				message = descr.getMessage();
			} else if (throwable != null) {
				message = throwable.getMessage();
			} else {
				message = SysLog.getSeverityName(severity);
			}

			// Severity 100 is shown as severity 1.
			if (severity == 100) {
				severity = 1;
			}
			
			// A message at the current highest level is added to the same line. A higher level
			// replaces the line, and a lower one only goes into the full log.
			if ((severity == maxLevelLogged) && (messageBox.getDocument().getLength() > 0)) {
				// Put on same line separated by a ';'.
				messageBox.setCaretPosition(messageBox.getDocument().getLength());
				messageBox.replaceSelection("; " + message);
			} else if (severity >= maxLevelLogged) {
				messageBox.setText(getSeverityName(severity) + message);
				messageBox.setBackground(getColor(severity));
				maxLevelLogged = severity;
			} // else - Below current severity, just ignore.
			// Since replacing text, make the first line visible.
			messageBox.setCaretPosition(0);

			messagePrinter.print(getSeverityName(severity));
			messagePrinter.println(message);
			if (throwable != null) {
				throwable.printStackTrace(messagePrinter);
			}
			messagePrinter.flush();
			
			if ((messageDialog != null) && messageDialog.isVisible()) {
				messageArea.setText(getMessages());
				messageArea.setCaretPosition(messageArea.getDocument().getLength());
			}
		}

		/**
		 * Severity 1 or lower gets no prefix.
		 */
		private String getSeverityName(int severity) {
			if (severity <= 1) {
				return "";
			}
			
			return SysLog.getSeverityName(severity) + ": ";
		}

		private Color getColor(int severity) {
			Color color;
			switch (severity) {
			case 2: color = WARNING_COLOR; break;
			case 3:
			case 4: color = ERROR_COLOR; break;
			default: color = Color.WHITE;
			}
			return color;
		}
		
	}

	class JythonCompletion extends DefaultCompletionProvider implements CompletionProvider {
		
		private final String[] JYTHON_KEYWORDS = {
				""
		};

		public JythonCompletion() {
			addWordCompletions(JYTHON_KEYWORDS);
		}
	}

	public class DynamicJavaCompletion extends DefaultCompletionProvider implements CompletionProvider {
		
	}

	class ParameterCompletionProvider extends DefaultCompletionProvider implements CompletionProvider {
		int maxNameLength;
		
      public ParameterCompletionProvider() {
      }
      
      /**
       * Adds a single completion to this completion list.
       * 
       * @param completion The new completion.
       */
		@Override
		public void addCompletion(Completion completion) {
			super.addCompletion(completion);

			// Tracks the longest input text; getCompletionAt uses it to limit how far back it
			// searches.
			int nameLen = completion.getInputText().length();
			if (nameLen > maxNameLength) {
				maxNameLength = nameLen;
			}
		}

      @Override
      public void clear() {
        super.clear();
        // The maximum length is reset together with the list so stale long names do not widen the
        // search.
        maxNameLength = 0;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected List getCompletionsImpl(JTextComponent comp) {

         List retVal = new ArrayList();
         getTextBeforeDot(comp, comp.getCaretPosition());
         if (seg.count<0) {
             return null;
         }

         int start = seg.offset;
         int end = seg.offset + seg.count;
         char[] array = seg.array;

         // Get the biggest list of possible completions that match
         // our text
         
         // Allow a Parameter to be separated by spaces or special non-Java characters, like '-'.
         for (int i = end; i > start; ) {
         	// Same backwards scan as in getCompletionAt, but every prefix match is collected so
         	// names that contain separators can still be offered.
         	while ((--i) >= start && isValidChar(array[i])) {
         		// Keep going back one character at a time.
         	}
         	if (i + 1 == end) continue; // Try again to find a usable Parameter from the next term.
         	String text = new String(array, i + 1, end - i - 1);
         	// The completions stay sorted by the case-insensitive comparator, so the binary search
         	// finds the first entry that could share the prefix. The loop then stops at the first
         	// entry that does not.
         	int index = Collections.binarySearch(completions, text, comparator);
         	if (index < 0) {
                index = -index - 1;
            } 
            for (; index < completions.size(); index += 1) {
               ParameterCompletion pc = (ParameterCompletion)completions.get(index);
               if (startsWithIgnoreCase(pc.getInputText(), text)) {
                   pc.setMatchedPrefix(text);
                   if (!retVal.contains(pc)) retVal.add(pc);
               } else {
                   break;
               }
            }
            // Check the next term for another Parameter.
         }

         if (retVal.size()==0) {
             // If there are no matches, return all completions,
        	 // but ensure that inserting this text would not be redundant.
        	 int last = end - 1;
        	 // When nothing matches, all completions are offered only if the caret does not
        	 // directly follow identifier text, so an unmatched word is not completed into
        	 // something unrelated.
        	 if ((end == start) || (!isValidChar(array[last]))) {
        		 for (ParameterCompletion pc : (List<ParameterCompletion>)completions) {
                    pc.setMatchedPrefix("");
                    retVal.add(pc);
        		 }
        	 }
         }
         
         return retVal;
      }
      
      protected boolean isValidChar(char ch) {
    	  return Character.isJavaIdentifierPart(ch);
      }
      
      public Completion getCompletionAt(JTextComponent comp, int dot) {
      	getTextBeforeDot(comp, dot);
      	if (seg.count <= 0) return null;
      	
      	ParameterCompletion pc = null;
      	int start = seg.offset;
         int end = seg.offset + seg.count;
         char[] array = seg.array;

         // Find the Parameter immediately before the dot.
         for (int i = end; i > start && i > end - maxNameLength; ) {
         	// Steps back over identifier characters to find the start of the current term. When
         	// the term is empty the loop continues with the term before it, which lets names
         	// contain spaces or symbols such as "-".
         	while ((--i) >= start && isValidChar(array[i])) {
         		// Keep going back one character at a time.
         	}
         	if (i + 1 == end) continue; // Try again to find a usable Parameter from the next term.
         	String text = new String(array, i + 1, end - i - 1);
         	int index = Collections.binarySearch(completions, text, comparator);
         	// Only an exact, case-insensitive name match counts here.
         	if (index >= 0) {
               ParameterCompletion tmp = (ParameterCompletion)completions.get(index);
               // Finding a second, different exact match that ends at the same dot makes the
               // result ambiguous, so nothing is returned.
               if (tmp == pc) {
               	tmp.setMatchedPrefix(text);
               } else if (pc != null) {
               	// Had already found a Parameter ending at this offset and found another going backwards.
               	// One of them is wrong.
               	return null;
               } else {
               	// An Aggregate is not a usable Parameter, so continue looking for one going backwards.
             	if (!tmp.isAggregate()) {
             		pc = tmp;
             		pc.setMatchedPrefix(text);
           		}
               }
            } 
         }
         
         return pc;
      }

      /**
       * Fills seg with the text from the start of the dot's line up to the dot.
       */
      private void getTextBeforeDot(JTextComponent comp, int dot) {
         Document doc = comp.getDocument();
         Element map = doc.getDefaultRootElement();
         int lineNumber = map.getElementIndex(dot);
         Element line = map.getElement(lineNumber);
         int start = line.getStartOffset();
         int len = dot - start;
         try {
            doc.getText(start, len, seg);
         } catch (BadLocationException ble) {
            SysLog.log(3, ble);
            // A count of -1 tells callers that the text could not be read.
            seg.count = -1;
         }
      }

   }
	
	class ParameterCompletion extends AbstractCompletion {
	   
	   private String path;
	   private DtVariable param;
	   private String matchedPrefix;
		
		public ParameterCompletion(CompletionProvider provider, DtVariable param, String path) {
			super(provider);
			this.path = path;
			this.param = param;
		}
		
		public boolean isAggregate() {
			try {
				return param.getStructure() == 3;
			} catch (VariableException exc) {
				return false;
			}
		}
		
		public void setMatchedPrefix(String prefix) {
			matchedPrefix = prefix;
		}
		
		@Override
		public String getAlreadyEntered(JTextComponent comp) {
         return matchedPrefix;
		}

		@Override
		public String getInputText() {
			return path;
		}
		
		@Override
		public String getReplacementText() {
			// The inserted text is wrapped in the display markers so the token makers style it as
			// a Parameter.
			return asDisplayParam(path);
		}
		
		/** Displayed in the tool tip for the item at index. */
		public String getSummary() {
			return getParameterToolTip(this.param);
		}

		/**
		 * Comparison is case-insensitive on input text, which keeps it consistent with the binary
		 * searches in the provider.
		 */
		public int compareTo(Object obj) {
			if (obj == this) return 0;
			
			if (obj instanceof Completion) {
				Completion c = (Completion)obj;
				return getInputText().compareToIgnoreCase(c.getInputText());
			}
			
			return -1;
		}
	}
	
	private static class GlobalCompletion extends AbstractCompletion {
		final GlobalVariable gvar;
		
		public GlobalCompletion(CompletionProvider provider, GlobalVariable gvar) {
			super(provider);
			this.gvar = gvar;
		}

		@Override
		public String getReplacementText() {
			return gvar.name;
		}
		
		/** Displayed in the tool tip for the item at index. */
		public String getSummary() {
			return gvar.getToolTipText();
		}

		public String getToolTipText() {
			return gvar.getToolTipText();
		}

		public int compareTo(Object obj) {
			if (obj == this) return 0;
			
			if (obj instanceof Completion) {
				Completion c = (Completion)obj;
				return getInputText().compareToIgnoreCase(c.getInputText());
			}
			
			return -1;
		}

		@Override
		public String toString() {
			return "<html><u>" + gvar.name + "</u></html>";
		}
	}
	
	// Recognizes a typed Parameter before running the key's original action.
	private class AutoCompleteParamAction extends AbstractAction {
	
		private final Action oldAction;
	
		public AutoCompleteParamAction(Action oldAction) {
			this.oldAction = oldAction;
		}
	
		@Override
		public void actionPerformed(ActionEvent e) {
			// Only auto-insert Parameters where text is being entered by the user (e.g. 
			// not because the user selected a Completion and it was inserted).
			if (e.getModifiers() == 0) {
				possiblyRecognizeParameter(textArea.getSelectionStart());
			}
			
			if (oldAction != null) {
				oldAction.actionPerformed(e);
			}
		}
	
	}

	public static class GlobalVariable {
		public final String name;
		public final String typeName;
		public final Object value;
		public final IString description;
		private DtScalarVariable variable;
		
		/**
		 * The type name is derived from the value's simple class name with any trailing "Impl"
		 * removed. For example, a class named BlackBoardImpl shows as "BlackBoard"; a null value
		 * shows as "Object".
		 */
		public GlobalVariable(String name, Object value) {
			this.name = name;
			this.value = value;
			if (value == null) {
				typeName = "Object";
			} else {
				String type = value.getClass().getName();
				int ix = type.lastIndexOf('.');
				if (ix >= 0) {
					type = type.substring(ix + 1);
				}
				if (type.endsWith("Impl")) {
					type = type.substring(0, type.length() - "Impl".length());
				}
				this.typeName = type;
			}
			this.description = new IString(CLASS, 45054, "Global variable {0}", this.name);
		}

		public GlobalVariable(String name, Object value, String typeName, IString description) {
			this.name = name;
			this.value = value;
			this.typeName = typeName;
			this.description = description;
		}
		
		/**
		 * The model variable is built lazily once and then reused, so it is always the same
		 * instance in the Parameter list.
		 */
		DtVariable getVariable() {
			if (variable == null) {
				try {
					// Created with role 2; elsewhere, role 2 is how globals are told apart from
					// Parameters.
					variable = DtModelManager.createScalarVariable(this.name, "", 2, 4, null, null);
					variable.setDisplayName("<html><u>" + name + "</u></html>");
				} catch (IException exc) {
					// Unexpected
					throw new Error(exc);
				}
			}
			return variable;
		}
		
		public String getToolTipText() {
			String toolTip;
			if (description != null) {
				if ((typeName == null) || ("Object".equals(typeName))) {
					toolTip = ResMgr.getMessage(CLASS, 51067, "<code><strong>{0}</strong></code><br>{1}", new Object[] {name, description.getMessage()});
				} else {
					toolTip = ResMgr.getMessage(CLASS, 78092, "<code>{1} <strong>{0}</strong></code><br>{2}", new Object[] {name, typeName, description.getMessage()});
				}
			} else if ((typeName == null) || ("Object".equals(typeName))) {
				toolTip = ResMgr.getMessage(CLASS, 89539, "{0}<br>Global Variable", name);
			} else {
				toolTip = ResMgr.getMessage(CLASS, 75564, "<code>{1} <strong>{0}</strong></code><br>Global variable", new Object[] {name, typeName});
			}
			
			return toolTip;
		}
	}
	
	private final class ScriptTypeRendererEditor extends VariableAttributeRendererEditor {
		private JTextField renderer;
		private JComboBox editor;
		private ItemListener editorItemListener = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					valueChanged();
					table.removeEditor();
				}
			}
		};
		private VariableReference editingVarRef;

		@Override
		public Component getTableCellRendererComponent(
				JTable table2, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			JComponent comp;
			if (renderer == null) renderer = new JTextField();
			comp = renderer;
			
			setInitialRendererBackground(renderer, table2, isSelected);
			
			try {
				// The cell value is expected to be a VariableTreeNode; anything else is shown as a
				// null variable.
				if (value != null && value instanceof VariableTreeNode) {
					VariableTreeNode vtn = (VariableTreeNode)value;
					if (isApplicable(vtn)) {
						renderer.setText(getValue(vtn.getVariableReference()));
					} else {
						comp = getNotApplicableRenderer(vtn);
					}
				} else {
					renderer.setText(ResMgr.getMessage(CLASS, 50994, "null variable"));
				}
			} catch (Exception exc) {
				SysLog.log(3, exc, new IString(CLASS, 17553, "Unable to get Script Type for Variable: {0}", exc.getMessage()));
				renderer.setText("");
			}
			setRendererBorder(comp, hasFocus);
			
			return comp;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table2,
				Object value, boolean isSelected, int row, int column) {
			table = table2;
			escaped = false;
			
			table2.removeEditor();
			
			if (value != null && value instanceof VariableTreeNode) {
				editingVarRef = ((VariableTreeNode)value).getVariableReference();
				DtVariable param = (DtVariable)editingVarRef.getVariable();
				try {
					if (param.getRole() != 2) {
						if (param.getStructure() == 3) {
							// Aggregates are not edited.
							editingVarRef = null;
							return null;
						}
						
						// Text for the Parameter's Script Type.
						String textForParam = getValue(editingVarRef);
						if (textForParam == null) {
							// Applies to Elements.
							editingVarRef = null;
							return null;
						}
						if (editor == null) {
							editor = getEditor();
						}
						
						// The listener is removed while the items are refilled, so loading them
						// does not count as a user change.
						editor.removeItemListener(editorItemListener);
						editor.removeAllItems();
						editor.addItem(getVariableTypePrimitive(param));
						editor.addItem(getVariableTypeValue(param));
						editor.addItem(getVariableTypeName(param));
						// Selecting the current type text works because it was produced by the
						// same three getters used to fill the list.
						editor.setSelectedItem(textForParam);
						editor.addItemListener(editorItemListener);
						
						((JComponent)editor).setBorder(editBorder);
						return editor;
					}
				} catch (VariableException e) {
					SysLog.log(4, e, new IString(CLASS, 92330, "Unable to edit parameter: {0}", e.getMessage()));
					return null;
				}
			}
			editingVarRef = null;
			return null;
		}
		
		/**
		 * Call valueChanged when the selection is changed.
		 *  
		 * @return a ComboBox to use as the editor; must not conflict between renderer and editor.
		 */
		protected JComboBox getEditor() {
			editor = new JComboBox() {
				// Stop editing when the popup closes while the table is editing.
				@Override
				public void hidePopup() {
					if ((table != null) && table.isEditing()) {
						stopCellEditing();
					}
				}
			};
			
			editor.setBorder(null);
			editor.addItemListener(editorItemListener);
			return editor;
		}
		
		protected boolean aggregatesAllowed() {
			return true;
		}
		
		private String getValue(VariableReference var) {
			if (var == null) return null;
			
			try {
				// Array elements have indexes and carry no Script Type of their own.
				if (var.getIndexes() != null) {
					// Not using Script Type for Scalar Element.
					return null;
				}
				
				DtVariable param = (DtVariable)var.getVariable();
				if (param == null) return null;
				
				if (param.getRole() == 2) {
					GlobalVariable gvar = globalVars.get(param.getName());
					if (gvar == null) {
						// Unexpected.
						SysLog.logError(new IString(CLASS, 90782, "Could not find global variable {0}", param.getName()));
						return null;
					}
					
					return gvar.typeName;
				}

				String typeText = getScriptType(param);
				if ((typeText == null) || (typeText.trim().length() == 0)) {
					if (param.getStructure() == 3) {
						typeText = "variable";
					} else {
						typeText = "primitive";
					}
				}
				if ("primitive".equals(typeText)) {
					typeText = getVariableTypePrimitive(param);
				} else if ("value".equals(typeText)) {
					typeText = getVariableTypeValue(param);
				} else if ("variable".equals(typeText)) {
					typeText = getVariableTypeName(param);
				}
				
				return typeText;
			} catch (VariableException exc) {
				SysLog.log(4, exc, exc.getMessage());
				return null;
			}
		}

		private String getVariableTypeName(Variable var) {
			try {
				switch (var.getStructure()) {
				case 1:
					return "ScalarVariable";
				case 2:
					return "ArrayVariable";
				case 3:
					return "AggregateVariable";
				}
			} catch (VariableException exc) {
				SysLog.log(4, exc, exc.getMessage());
			}
			return "[Unknown]";
		}

		private String getVariableTypeValue(Variable var) {
			return addArrayDims(var, "Value");
		}

		private String getVariableTypePrimitive(Variable var) {
			String varType;
			try {
				varType = var.getType();
			} catch (VariableException exc) {
				SysLog.log(4, exc, exc.getMessage());
				varType = "Unknown";
			}
			
			String primitiveType;
			// Unknown data types map to "Object".
			if ("com.elranex.datatype.Real".equals(varType)) {
				primitiveType = "double";
			} else if ("com.elranex.datatype.Integer".equals(varType)) {
				primitiveType = "int";
			} else if ("com.elranex.datatype.Bool".equals(varType)) {
				primitiveType = "boolean";
			} else if ("com.elranex.datatype.String".equals(varType)) {
				primitiveType = "String";
			} else if ("com.elranex.datatype.File".equals(varType)) {
				primitiveType = "File";
			} else {
				// Don't know which it is so do not use a primitive.
				primitiveType = "Object";
			}
			
			return addArrayDims(var, primitiveType);
		}
		
		private String addArrayDims(Variable var, String type) {
			try {
				if (var.getStructure() == 2) {
					ArrayVariable arr = (ArrayVariable)var;
					int dims = arr.getNumDims();
					for (int i = 0; i < dims; i += 1) {
						type += "[]";
					}
				}
			} catch (VariableException exc) {
				SysLog.log(4, exc, exc.getMessage());
			}

			return type;
		}

		protected void valueChanged() {
			if (editingVarRef != null) {
				String typeText = (String)editor.getSelectedItem();
				
				try {
					DtVariable param = (DtVariable)editingVarRef.getVariable();
					setScriptType(param, getAppDataType(typeText));
				} catch (Exception exc) {
					// Unexpected.
					SysLog.log(3, exc, new IString(CLASS, 43454, "Unexpected error setting the Script Type of the Parameter: {0}", exc.getMessage()));
					escaped = true;	// If the store failed then allow cell editing to be interrupted.
				}
			}
		}
		
		/**
		 * Maps display text back to a stored type by searching for keywords. "variable" is checked
		 * first, because names like "ScalarVariable" contain it; anything else that is not a value
		 * is taken as "primitive".
		 */
		private String getAppDataType(String txt) {
			txt = txt.toLowerCase().trim();

			String type;
			// For example, "AggregateVariable" maps to variable, "Value[]" maps to value, and
			// "double[]" maps to primitive.
			if (txt.indexOf("variable") >= 0) {
				type = "variable";
			} else if (txt.indexOf("value") >= 0) {
				type = "value";
			} else {
				type = "primitive";
			}
			
			return type;
		}
	}
	
	public static void main(String[] args) {
		try {
			ElranexLookAndFeel.initLookAndFeel();

			Logon.initStandalone("Script Editor Test");
			ScriptEditorPanel editor = new ScriptEditorPanel();
			DtComponent component = DtModelManager.createComponent("com.elranex.component.Task", "Test Task");
			DtVariable var = DtModelManager.createScalarVariable("first", "com.elranex.datatype.Integer", 1, 2, null, null);
			var.setAppData("ScriptEditor", "scriptVarType", "value");
			component.addParameter(var);
			var = DtModelManager.createScalarVariable("second", "com.elranex.datatype.Integer", 1, 2, null, null);
			var.setAppData("ScriptEditor", "scriptVarType", "primitive");
			component.addParameter(var);
			component.addParameter(DtModelManager.createScalarVariable("third base", "com.elranex.datatype.Integer", 1, 1, null, null));
			component.addParameter(DtModelManager.createScalarVariable("speed (m/s)", "com.elranex.datatype.Integer", 1, 2, null, null));
			component.addParameter(DtModelManager.createArrayVariable("array", "com.elranex.datatype.Integer", 1, 1, new int[] {10}));
			component.addParameter(DtModelManager.createArrayVariable("array 2D", "com.elranex.datatype.Integer", 1, 1, new int[] {5, 5}));
			DtAggregateVariable agg = DtModelManager.createAggregateVariable("my agg", 1, 1);
			agg.addMember(DtModelManager.createScalarVariable("mem1", "com.elranex.datatype.Integer", 1, 1, null, null));
			agg.addMember(DtModelManager.createScalarVariable("2 mem", "com.elranex.datatype.Integer", 1, 1, null, null));
			agg.addMember(DtModelManager.createScalarVariable("3/4", "com.elranex.datatype.Integer", 1, 1, null, null));
			component.addParameter(agg);
			editor.setParameters(component, "ScriptEditor");

			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			for (DtVariable param : (List<DtVariable>)(List)component.getParameterList()) {
				dataMap.put(param.getName(), param);
			}
			SysLog.getLog().setLevel(1);
			RuntimeEnv testRuntimeEnv = editor.getTestRuntimeEnv(component);
			List<GlobalVariable> globals = Arrays.asList(
					new GlobalVariable("data", dataMap, "Map<name, value>", new IString(CLASS, -1, "Globals for the customization process.")),
					new GlobalVariable("log", testRuntimeEnv.getJobLog(), "Log", new IString(CLASS, -1, "Log for reporting status messages.")),
					new GlobalVariable("blackboard", new BlackBoardImpl(), "Blackboard", new IString(CLASS, -1, "Scratch pad for storing script values.")),
					new GlobalVariable("model", (Object)null),
                    new GlobalVariable("component", new Object(), "DtComponent", new IString(CLASS, -1, "The Component being customized.")),
                    new GlobalVariable("component_api", new Object(), "ComponentAPI", new IString(CLASS, -1, "The API of the component.")));
			editor.setGlobals(globals);
            editor.setAllowTest(true);

			editor.setScript(null);
			editor.setTitle("Test Script Editor");
			editor.setPreferredSize(new Dimension(400, 400));
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.getContentPane().add(editor);
			frame.pack();
			Utility.centerWindow(frame);
			frame.setVisible(true);
		} catch (Throwable exc) {
			System.err.println("Global Catch: " + exc.getMessage());
			exc.printStackTrace();
		}
	}
}
