package com.elranex.desktop.sdk.gui.helpers;

import com.elranex.sdk.model.DtElementPath;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node carrying its own text, icon, element path and TYPE_* code. ModelBrowserTreeCell
 * displays getText(), not the user object or toString().
 */
public class ModelExplorerTreeNode extends DefaultMutableTreeNode {

	/** Node type for root of model. */
	public static final int	TYPE_ROOT									= -1;

	/** Node type for component. */
	public static final int	TYPE_COMPONENT						= 0;

	/** Node type for parameter. */
	public static final int	TYPE_PARAMETER						= 1;

	/** Node type for parameter container. */
	public static final int	TYPE_PARAMETER_CONTAINER	= 2;

	/** Node type for property. */
	public static final int	TYPE_PROPERTY							= 3;

	/** Node type for property container. */
	public static final int	TYPE_PROPERTY_CONTAINER		= 4;

	/** Node type for dataflow. */
	public static final int	TYPE_DATAFLOW							= 5;

	/** Node type for dataflow container. */
	public static final int	TYPE_DATAFLOW_CONTAINER		= 6;

	/** Node type for workflow. */
	public static final int	TYPE_WORKFLOW							= 7;

	/** Node type for workflow container. */
	public static final int	TYPE_WORKFLOW_CONTAINER		= 8;

	/** Node type for more parameter marker. */
	public static final int	TYPE_PARAMETER_MORE				= 9;

	/** Node type for sub model marker. */
	public static final int	TYPE_SUBMODEL							= 10;

	/** Node type for dataflow parameter root marker. */
	public static final int	TYPE_DP_ROOT							= 11;

	/** Node type for dataflow analysis marker. */
	public static final int	TYPE_DP_ANALYSIS					= 12;

	/** Node type for dataflow design marker. */
	public static final int	TYPE_DP_DESIGN						= 13;

	/** Node type for unavailable component. */
	public static final int	TYPE_COMPONENT_UNAVAILABLE= 14;

	/** Node type for unconfigured component. */
	public static final int	TYPE_COMPONENT_UNCONFIGURED		= 15;

	/** Node type for file */
	public static final int	TYPE_FILE							= 16;

	/** Node type for file container */
	public static final int	TYPE_FILE_CONTAINER			= 17;

	/** Node type for formulations */
	public static final int	TYPE_FORMULATION				= 18;

	/** text label for node */
	private String	text									= null;

	/** Icon for node */
	private Icon		icon									= null;

	/** Is the node in an error condition. */
	private boolean	inError								= false;

	/** Is the node currently open for editing? */
	private boolean	isOpen								= false;

	/** Is the node marked as complete */
	private boolean	isComplete						= false;

	/** Element path associated with node. */
	private DtElementPath	elementPath		= null;

	/** Node type. */
	private int						nodeType					= -1;

	/** Is node to be tagged? */
	private boolean tagged						= false;

	/** Is node currently selected? */
	private boolean selected					= false;

	/**
	 * Creates a node without a user object.
	 */
	public ModelExplorerTreeNode(int nodeType, String text, Icon icon, DtElementPath elementPath) {
		// This constructor leaves the user object null; the text lives only in the text field.
		super();
		this.nodeType = nodeType;
		this.text = text;
		this.icon = icon;
		this.elementPath = elementPath;
		isComplete = false;
		inError = false;
	}

	/**
	 * Creates a node whose user object is the given text.
	 * 
	 * @param allowsChildren
	 *          if true, the node is allowed to have child nodes -- otherwise, it
	 *          is always a leaf node.
	 */
	public ModelExplorerTreeNode(int nodeType, String text, Icon icon, DtElementPath elementPath, boolean allowsChildren) {
		// Here the text also becomes the user object. setText later changes only the text field,
		// not the user object.
		super(text, allowsChildren);
		this.nodeType = nodeType;
		this.text = text;
		this.icon = icon;
		this.elementPath = elementPath;
		isComplete = false;
		inError = false;
	}

	/**
	 * getText.
	 * 
	 * @return
	 */
	public String getText() {
		return text;
	}


	/**
	 * setText.
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
	}


	/**
	 * getIcon.
	 * 
	 * @return
	 */
	public Icon getIcon() {
		return icon;
	}


	/**
	 * setIcon.
	 * 
	 * @param icon
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
	}


	/**
	 * getInError.
	 * 
	 * @return
	 */
	public boolean getInError() {
		return inError;
	}


	/**
	 * setInError.
	 * 
	 * @param inError
	 */
	public void setInError(boolean inError) {
		this.inError = inError;
	}


	/**
	 * getIsComplete.
	 * 
	 * @return
	 */
	public boolean getIsComplete() {
		return isComplete;
	}


	/**
	 * setIsComplete.
	 * 
	 * @param isComplete
	 */
	public void setIsComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}


	/**
	 * getElementPath.
	 * 
	 * @return
	 */
	public DtElementPath getElementPath() {
		return elementPath;
	}


	/**
	 * setElementPath.
	 * 
	 * @param elementPath
	 */
	public void setElementPath(DtElementPath elementPath) {
		this.elementPath = elementPath;
	}


	/**
	 * getIsOpen.
	 * 
	 * @return
	 */
	public boolean getIsOpen() {
		return isOpen;
	}


	/**
	 * setIsOpen.
	 * 
	 * @param isOpen
	 */
	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * Tells how to display the node in an object tree.
	 * 
	 * @return The prefix for this node.
	 * 
	 */
	public String toString() {
		// Returns a fixed prefix, not the node's text.
		return "Node:";
	}

	public int getNodeType() {
		return nodeType;
	}

	public void setNodeType(int type) {
		nodeType = type;
	}

	public boolean isComponentNode() {
		// Besides available, unavailable and unconfigured components, the model root and the
		// dataflow parameter root also count as component nodes.
		if ((nodeType == TYPE_COMPONENT) || (nodeType == TYPE_COMPONENT_UNAVAILABLE)
				|| (nodeType == TYPE_COMPONENT_UNCONFIGURED) || (nodeType == TYPE_ROOT)
				|| (nodeType == TYPE_DP_ROOT)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isVariableNode() {
		// Only file, parameter and property nodes are variables; their container nodes are not.
		if ((nodeType != TYPE_FILE) && (nodeType != TYPE_PARAMETER)
				&& (nodeType != TYPE_PROPERTY)) {
			return false;
		}
		return true;
	}

	public boolean isTagged() {
		return tagged;
	}

	public void setTagged(boolean tag) {
		tagged = tag;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean sel) {
		selected = sel;
	}
	
	public void setUserObject(Object o) {
		// Prints to the console when a node is given another node as its user object; the value is
		// stored either way.
		if (o instanceof ModelExplorerTreeNode) {
			System.out.println("Got it");
		}
		super.setUserObject(o);
	}

}
