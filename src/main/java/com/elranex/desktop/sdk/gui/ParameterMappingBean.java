/*
 * Builds a Swing panel that shows the parameters of a left-hand component and of a chosen
 * right-hand component, or of a group of related components, as two trees. Each dataflow between
 * the two sides is drawn as a coloured Bezier curve in a centre panel, and the user can create,
 * delete and suppress dataflows and add or delete parameters. Setting the left component rebuilds
 * the left tree, refills the right combo and resets the right side. The combo, the filter panels,
 * the popup menus and the model callbacks parameterAdded, parameterRemoved and parameterChanged
 * all lead either to updateLeftTree/updateRightTree or to targeted node edits, followed by a
 * repaint. Both trees keep maps from VariableReference or DtComponent to VariableTreeNode;
 * painting, mapping lookup and state restore all read these maps, and storeState/restoreState save
 * and reapply expansion and selection per tree and per component path around each rebuild.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.SDKUtils;
import com.elranex.common.Transformer;
import com.elranex.common.gui.EComboBox;
import com.elranex.common.gui.ETree;
import com.elranex.common.gui.StatusIndicator;
import com.elranex.common.gui.beans.VariableEditBean;
import com.elranex.common.gui.command.RemoveDataflow;
import com.elranex.common.gui.helpers.BezierNearestPoint;
import com.elranex.common.gui.helpers.DataflowMapping;
import com.elranex.common.gui.helpers.EPoint;
import com.elranex.common.gui.helpers.VariableNameRendererEditor;
import com.elranex.common.i18n.IString;
import com.elranex.common.model.DataFlowUtil;
import com.elranex.common.sound.SoundManager;
import com.elranex.desktop.sdk.gui.helpers.Reselection;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.VariableFilterPanel;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtElementNotFoundException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VarUnsupportedOperationException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableFilter;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.version.Version;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The ParameterMappingBean allows two components in a model to be selected, with their variables
 * placed in a tree, thus giving the user a more visual means of creating mappings between 
 * variables of the two components.
 */
public class ParameterMappingBean extends JPanel 
{
	/**
	 * Answers to the delete-mapped-parameters prompt in removeVariable. UNKNOWN is the starting
	 * value held in the AtomicReference that deleteSelectedVariables shares across its loop. Once
	 * YES_TO_ALL or NO_TO_ALL has been stored, removeVariable stops asking for the remaining
	 * variables and applies that answer.
	 */
	private enum UserChoice 
	{
		UNKNOWN, YES, YES_TO_ALL, NO, NO_TO_ALL, CANCEL;
		
		/**
		 * Button labels used when only one parameter is being deleted. Their order has to match
		 * the single-selection branch of valueOf: index 0 means Yes, 1 means No, and anything else
		 * means Cancel.
		 */
		static final String[] singleOptions = 
		{
			ResMgr.getMessage(CLASS, 39954, "Yes"),
			ResMgr.getMessage(CLASS, 93130, "No"),
			ResMgr.getMessage(CLASS, 89966, "Cancel")
		};
		
		/**
		 * Button labels used when several parameters are being deleted. The five positions line up
		 * with the second switch in valueOf, so index 1 means Yes to All and index 3 means No to
		 * All. If this array is reordered without changing valueOf, clicks map to the wrong
		 * answer.
		 */
		static final String[] multiOptions = 
		{
			ResMgr.getMessage(CLASS, 39954, "Yes"),
			ResMgr.getMessage(CLASS, 84055, "Yes to All"),
			ResMgr.getMessage(CLASS, 93130, "No"),
			ResMgr.getMessage(CLASS, 65233, "No to All"),
			ResMgr.getMessage(CLASS, 89966, "Cancel")
		};
		
		/**
		 * Picks the button set by selection size. Only a count of exactly one yields the
		 * three-button set; every other count gets the five-button set.
		 */
		static String[] getOptions(int optionCount) 
		{
			if (optionCount == 1) 
			{
				return singleOptions;
			}
			
			return multiOptions;
		}
		
		/**
		 * Converts the index returned by JOptionPane.showOptionDialog back into a choice, using
		 * the same count that chose the buttons. Closing the dialog returns -1, which reaches the
		 * default branch and becomes CANCEL in both layouts. Example: with five buttons, index 3
		 * gives NO_TO_ALL; with three buttons, index 1 gives NO.
		 */
		static UserChoice valueOf(int index, int count) 
		{
			if (count <= 1) 
			{
				switch (index) 
				{
					case 0:
						return YES;
					case 1:
						return NO;
					default:
						return CANCEL;
				}
			}
			
			switch (index) 
			{
				case 0:
					return YES;
				case 1:
					return YES_TO_ALL;
				case 2:
					return NO;
				case 3:
					return NO_TO_ALL;
				default:
					return CANCEL;
			}
		}
	}
	
    // I18n start
    private static final transient Class<ParameterMappingBean> CLASS = ParameterMappingBean.class;
    // I18n end
    
    // Mapping type constants
    private final static int MAPPING_NORMAL = 0;
    /**
     * Used when either end of a mapping is selected in its tree; paintMappings then draws the
     * curve with a stroke three times lineThickness.
     */
    private final static int MAPPING_HIGHLIGHTED = 1;
    /**
     * Marks a mapping with at least one end on a collapsed, invisible row. The curve is then
     * attached to the nearest visible ancestor and drawn at single width with a dashed stroke.
     */
    private final static int MAPPING_HIDDEN = 2;
    
    // Mapping direction constants
    private final static int MAP_LEFT_TO_RIGHT = 10;    
    /**
     * These direction codes are compared directly with DataflowMapping.getRelationshipDirection()
     * and are passed to DataFlowUtil and new DataflowMapping instances, so they have to agree with
     * the codes those objects carry.
     */
    private final static int MAP_RIGHT_TO_LEFT = 11;         
    /**
     * No mapping here is stored as bidirectional. paintMappings derives this value when it finds a
     * dataflow in the opposite direction between the same two nodes, and it then uses the
     * bidirectional colour and a second arrow head.
     */
    private final static int MAP_BIDIRECTIONAL = 12;
    
    // Mapping colors
    private final static Color leftToRight = new Color(120, 132, 190);
    /**
     * Base colour for right-to-left curves and arrow heads; left-to-right curves use leftToRight
     * above.
     */
    private final static Color rightToLeft = new Color(192, 165, 38);
    /**
     * The highlight and hidden variants reuse the base colours, so those states show only through
     * stroke width and dashing. Giving one of these fields its own colour changes that state's
     * colour without touching the painting logic.
     */
    private final static Color leftToRightHighlight = leftToRight;
    private final static Color rightToLeftHighlight = rightToLeft;
    private final static Color leftToRightHidden = leftToRight;
    private final static Color rightToLeftHidden = rightToLeft;
    /**
     * Colour for curves that have a partner mapping in the opposite direction; its hidden and
     * highlight variants below reuse it.
     */
    private final static Color bidirectional = new Color(113, 175, 145);
    private final static Color bidirectionalHidden = bidirectional;
    private final static Color bidirectionalHighlight = bidirectional;
    /**
     * Grey used for the lines and dots drawn on the overlay while the user drags from one tree to
     * the other.
     */
    private final static Color mapCreateColor = new Color(165, 165, 165);

    // Tree selection states
    private final static int SHOW_ALL = 0;
    /**
     * Filter values for showOption in paintMappings. SHOW_SELECTED keeps a mapping only when its
     * left path or its right path is selected. SHOW_PARENT_TO_CHILD keeps only left-to-right
     * mappings and SHOW_CHILD_TO_PARENT keeps only right-to-left ones. SHOW_ALL applies no filter.
     */
    private final static int SHOW_SELECTED = 1;
    private final static int SHOW_PARENT_TO_CHILD = 2;
    private final static int SHOW_CHILD_TO_PARENT = 3;

    /**
     * Current mapping filter, read once per mapping on every paint of the centre panel.
     */
    private int showOption = SHOW_ALL;
    
    //control what type of variable to display to the right tree
    public final static int SHOW_NONFILES = 1;
    /**
     * Values for showConstant, which buildNode and buildAggregateTree read while building nodes.
     */
    public final static int SHOW_FILES = 2;
    
    /**
     * File filter applied while building nodes. SHOW_FILES keeps File-typed parameters, plus
     * top-level aggregates that contain a File somewhere. SHOW_NONFILES drops File-typed
     * parameters. Any other value, such as the default 0, keeps everything.
     */
    protected int showConstant = 0;

    /**
     * Base width of the curve strokes. Highlighted curves use three times this value; normal and
     * hidden curves use it as is.
     */
    private int lineThickness = 1;

    // Stores mapping objects and the path to their respective shapes on the mapping panel
    private Map<GeneralPath, DataflowMapping> mapShapeToPathHash = null;
    
    /**
     * Component whose parameters fill the left tree. When it is null, both trees end up with an
     * empty root and the combo stays empty. Several lookups, such as getDtDataflowMapping, read
     * its parent component without a null check, so they expect it to be set.
     */
    protected DtComponent leftComponent = null;
    protected DtComponent rightComponent = null;
    /**
     * Full element paths that key the saved ViewStates in stateHashAllTrees. A null right path
     * means the right side shows the All grouping; storeState and restoreState then match saved
     * state by component instead of by path.
     */
    protected DtElementPath leftComponentPath = null;
    protected DtElementPath rightComponentPath = null;

    // Maintains a list of currently selected mappings
    protected List<DataflowMapping> selectedMappings = new ArrayList<DataflowMapping>();
    
    // The following are variables used for the left tree.
    protected JPanel leftPanel = new JPanel(new GridBagLayout());
    /**
     * Left tree. Its custom paint draws selection bands and lead lines for mappings on top of the
     * normal rows.
     */
    protected MapTree leftTree = new MapTree();
    /**
     * Maps each VariableReference shown in the left tree to its node. updateLeftTree replaces the
     * map with a new one on every rebuild, after clearNodes has emptied the old one, so code
     * holding the old map sees it empty. parameterRemoved and parameterChanged look nodes up with
     * freshly built references, so lookups depend on VariableReference equality rather than
     * identity.
     */
    protected Map<Object,VariableTreeNode> leftVarRefNodeHash = 
            Collections.synchronizedMap(new LinkedHashMap<Object,VariableTreeNode>());
    /**
     * Maps components to their nodes in the left tree; updateLeftTree puts only the root component
     * here. restoreState uses the map to reopen component nodes.
     */
    protected Map<DtComponent, VariableTreeNode> leftCompNodeHash = 
            Collections.synchronizedMap(new LinkedHashMap<DtComponent, VariableTreeNode>());
    /**
     * Created once in init. Rebuilds swap its root instead of replacing the model, so the
     * listeners added to the tree stay in place.
     */
    protected DefaultTreeModel leftTreeModel = null;
    protected JScrollPane leftScroll = null;
    /**
     * Last vertical scroll offset of the left tree, kept by an adjustment listener. paintMappings
     * subtracts it from tree-space y values to get mapping-panel y values for the left ends of
     * curves.
     */
    private int leftScrollBarValue = 0;

    // The following are variables used for the left tree.
    
    protected VariableFilter leftVarFilter = new VariableFilterPanel.VariableFilterImpl();
    /**
     * Reports filter changes through setLeftVariableFilter, which replaces leftVarFilter and
     * rebuilds the left tree.
     */
    private VariableFilterPanel leftVarFilterPanel = new VariableFilterPanel();

    // The following are variables used for the right tree.
    protected JPanel rightPanel = new JPanel(new GridBagLayout());
    /**
     * Right tree. It shows one component, or in the All view the parent, its children and the left
     * component's children.
     */
    protected MapTree rightTree = new MapTree();
    
    /**
     * Right-side counterpart of leftVarRefNodeHash. In the All view this single map holds the
     * parameter nodes of several components, each under its own component subtree.
     */
    protected Map<Object,VariableTreeNode> rightVarRefNodeHash = 
            Collections.synchronizedMap(new LinkedHashMap<Object,VariableTreeNode>());
    /**
     * Holds every component node added to the right tree. In the All view that includes the
     * parent, each non-surrogate sibling and the left component's non-surrogate children.
     */
    protected Map<DtComponent, VariableTreeNode> rightCompNodeHash = 
            Collections.synchronizedMap(new LinkedHashMap<DtComponent, VariableTreeNode>());
    /**
     * Created once in init; updateRightTree only replaces its root.
     */
    protected DefaultTreeModel rightTreeModel = null;
    protected JScrollPane rightScroll = null;
    /**
     * Right-side counterpart of leftScrollBarValue, subtracted from the y of curve ends on the
     * right edge of the mapping panel.
     */
    private int rightScrollBarValue = 0;
    
    /**
     * Filter that updateRightTree passes to every updateTree call, whichever components the right
     * tree is showing.
     */
    protected VariableFilter rightVarFilter = new VariableFilterPanel.VariableFilterImpl();
    /**
     * Reports filter changes through setRightVariableFilter.
     */
    private VariableFilterPanel rightVarFilterPanel = new VariableFilterPanel();

    // Layout for the overall panel.  Contains the detail panel, mapping panel and buttons...
    protected JPanel basePanel = new JPanel(new GridBagLayout());

    // The following are variables used for the middle panel with auto layout
    protected JPanel centerPanel = new JPanel(new GridBagLayout());
    /**
     * Holds the direction and expand/collapse buttons. Its height is used in handleResize to size
     * the centre filler.
     */
    protected JPanel pnlButtons = new JPanel(new BorderLayout());

    // Custom panel for drawing bezier curves for mappings
    protected JPanel mappingPanel = null;

    // Panel which displays a graphical representation of a mapping being created (using a drag)
    protected JPanel pnlMapCreation = new JPanel();

    /**
     * The three direction buttons are enabled from DataFlowUtil.getMapability on every tree
     * selection change. The bidirectional button creates a left-to-right mapping and then a
     * right-to-left one.
     */
    protected JButton btnLeftToRight = new JButton();
    protected JButton btnRightToLeft = new JButton();
    protected JButton btnBidirectional = new JButton();
    /**
     * Expand and collapse act on both trees at once; collapse then reopens each root.
     */
    protected JButton btnExpandAllButton = new JButton();
    protected JButton btnCollapseAllButton = new JButton();
    
    /**
     * True from the first mouseDragged until the next mouseReleased on either tree. While it is
     * set, the mapping panel leaves the cursor alone so the drag cursor stays visible.
     */
    private boolean dragging = false;
    
    /**
     * Left-tree selection captured on the first drag event. It is reused for the rest of the drag
     * and reset to null on release, so selection changes during the drag do not change the
     * sources.
     */
    private TreePath[] tree1DragSources = null;
    /**
     * Right-tree selection captured at the start of a drag from the right tree, with the same
     * lifetime as tree1DragSources.
     */
    private TreePath[] tree2DragSources = null;
    /**
     * Entry and exit flags maintained by each tree's mouse handler. A release counts as a drop
     * only when the pointer is inside the opposite tree.
     */
    private boolean mouseInTree1 = false;
    private boolean mouseInTree2 = false;
    
    /**
     * Cursor images for drag feedback. The fields are static, but init reloads them each time an
     * instance is built.
     */
    private static Image mapLtoR = null;
    private static Image mapRtoL = null;
    private static Image mapNone = null;
    
    /**
     * One button model shared by both Show Implicit Mappings check boxes, in the tree popup and in
     * the mapping-panel popup, so ticking one ticks the other. toggleShowImplicitMappings reads
     * the flag from this model.
     */
    private JToggleButton.ToggleButtonModel showImplicitModel = new JToggleButton.ToggleButtonModel();

    // Right-click support in trees
    private JPopupMenu varPopup = new JPopupMenu(); 
    
    /**
     * Its state is copied into isSortSelected and saved to preferences when it is clicked.
     */
    private JCheckBoxMenuItem varPopupAlphabetical = 
            new JCheckBoxMenuItem(ResMgr.getMessage(CLASS, 62731, "Sort Alphabetically"));
    
    /**
     * Switched to showImplicitModel in initPopupMenus, so its own selected state is not the one
     * that counts.
     */
    private JCheckBoxMenuItem varPopupShowImplicitMappings = 
            new JCheckBoxMenuItem(ResMgr.getMessage(CLASS, 47865, "Show Implicit Mappings"));
    
    /**
     * Expands both trees, not only the tree the popup was opened on.
     */
    private JMenuItem varPopupExpandAll = 
            new JMenuItem(ResMgr.getMessage(CLASS, 49696, "Expand All"), 
                          IconMgr.getIcon(CLASS, "sdk/resources/expandAll.gif"));
    
    private JMenuItem varPopupCollapseAll = 
            new JMenuItem(ResMgr.getMessage(CLASS, 98520, "Collapse All"), 
                          IconMgr.getIcon(CLASS, "sdk/resources/collapseAll.gif"));
    
    /**
     * Enabled by the popup listener only when the selected variables may be deleted.
     */
    private JMenuItem varPopupDelete = new JMenuItem(ResMgr.getMessage(CLASS, 51681, "Delete"));
    
    /**
     * Enabled only when a single aggregate is selected and editable; it opens a dialog to add a
     * member to it.
     */
    private JMenuItem varPopupAddTo = 
            new JMenuItem(ResMgr.getMessage(CLASS, 1254, "Add Parameter To Aggregate"));
                           
    /**
     * Shown when a component node is right-clicked; contextComponent records which component its
     * actions apply to.
     */
    private JPopupMenu compPopup = new JPopupMenu(); 
    
    /**
     * Opens the new-parameter dialog for contextComponent; the popup listener enables it only for
     * editable components.
     */
    private JMenuItem compPopupAdd = 
            new JMenuItem(ResMgr.getMessage(CLASS, 57082, "Add Parameter"));
   
    /**
     * Like the variable popup's entries, these expand or collapse both trees.
     */
    private JMenuItem compPopupExpandAll = 
            new JMenuItem(ResMgr.getMessage(CLASS, 49696, "Expand All"));
   
    private JMenuItem compPopupCollapseAll = 
            new JMenuItem(ResMgr.getMessage(CLASS, 98520, "Collapse All"));    

    // The following variables define the "inplicit" connection line dash information.
    private final float[] implicitDashArray = new float[] { 2f, 5f };
    /**
     * Strokes for the short lead lines MapTree draws between a row and the tree edge. Implicit
     * mappings use the dashed stroke, which is 2 pixels on and 5 off.
     */
    private final BasicStroke standardStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    /**
     * Uses implicitDashArray with miter limit 15 and phase 0, matching the dashed curve strokes
     * built in paintMappings.
     */
    private final BasicStroke implicitStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 15, implicitDashArray, 0f);
    /**
     * Wide stroke drawn in the tree selection colour under a curve whose two ends are both
     * selected, giving a band behind the coloured line.
     */
    private final BasicStroke highlightStroke = new BasicStroke(18.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    /**
     * Warning icon drawn at the middle of each curve whose dataflow has a non-empty
     * suppressed-variable list. Its width and height are used to centre the image.
     */
    private ImageIcon suppressionIcon;
    /**
     * Image taken from suppressionIcon once in init and drawn for each suppressed dataflow.
     */
    private Image suppressionImage;
    
    /**
     * Target of the component popup. It is set on right-click and cleared after Add Parameter
     * runs.
     */
    private DtComponent contextComponent = null;
    /**
     * Tree whose right-click opened the variable popup. Menu actions read its selection and then
     * reset it to null; most of them do nothing when it is null.
     */
    private JTree contextTree = null;
    /**
     * Status line at the bottom of the panel, written only through setMessage.
     */
    private StatusIndicator statusBean = new StatusIndicator(10);
    /**
     * Set by setLeftComponent. While it is true, setRightComponent rebuilds the right tree even
     * when the requested right component equals the current one, for example null for All both
     * times.
     */
    private boolean leftCompChanged = false;
    
    // Right combobox used for selecting which components the user would like to map to
    // In addition to other components, this will also contain items
    // such as "All".
    private EComboBox rightCmbComponent = new EComboBox();
    /**
     * Raised while setLeftComponent refills the combo, so selection events fired while items are
     * added do not reach the reselection handler.
     */
    private boolean ignoreRightComboSelection = false;

    /**
     * Both flags are overwritten from preferences in init. isSortSelected decides whether
     * parameter lists are sorted before nodes are built and whether buildNode inserts new nodes by
     * binary search or appends them.
     */
    private boolean isSortSelected = true;
    /**
     * Passed to DataFlowUtil.getDataflowMappings on every paint and selection change, so it
     * decides whether implicit mappings are drawn and can be selected.
     */
    private boolean isShowImplicitMappings = true;
    /**
     * Detail panels for the single selected node of each tree; updateLeftDetails and
     * updateRightDetails fill or clear them.
     */
    private VariableEditBean leftVarEditBean = new VariableEditBean();
    private VariableEditBean rightVarEditBean = new VariableEditBean();
    
    /**
     * Empty labels sized in handleResize so the three columns line up vertically. The left filler
     * matches the combo height, and the centre fillers match the filter-plus-combo height and the
     * edit-panel height.
     */
    private JLabel lblLeftFiller = new JLabel();
    private JLabel lblCenterFiller = new JLabel();
    private JLabel lblCenterBottomFiller = new JLabel();
    
    /**
     * Set from outside through setReselectionHandler. Combo selections, drops and deletions call
     * it. handleItemStateChanged calls select without a null check, so the handler has to be set
     * before the combo is used; otherwise the resulting exception is reported through
     * handleException.
     */
    private Reselection reselectionHandler = null;
    
    /**
     * Saved view state, keyed first by tree and then by component path. Each ViewState holds the
     * expanded items and the selected item as references, containers or components rather than
     * TreePaths, so it survives rebuilding the nodes.
     */
    private HashMap<MapTree, HashMap<DtElementPath, ViewState>> stateHashAllTrees = 
            new HashMap<MapTree, HashMap<DtElementPath, ViewState>>();
    /**
     * Set at the end of setLeftComponent. The next setRightComponent call without force clears it
     * and returns without doing anything, which absorbs one right-component change that follows a
     * left change.
     */
    private boolean restoreInProgress = false;
    
    // Listeners
    private ItemListener itemListener = new ItemListener()
    {
        // setRightComponent removes and re-adds this same listener instance around a programmatic
        // selection, so it has to stay the instance registered in init.
        public void itemStateChanged(ItemEvent e)
        {
            handleItemStateChanged(e);
        }
    };

    /**
     * Shared by all five buttons in the strip; handleMappingButtonAction dispatches on the event
     * source.
     */
    private ActionListener mappingActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            handleMappingButtonAction(e);
        }
    };
    
    /**
     * Registered on the edit panels, the combo and the button strip. A resize of any of them
     * recomputes the filler sizes.
     */
    private ComponentListener resizeListener = new ComponentAdapter()
    {
        public void componentResized(ComponentEvent evt)
        {
            handleResize(evt);
        }
    };

    /**
     * Registered on both trees; handleTreeSelection tells them apart by event source.
     */
    private TreeSelectionListener treeSelectionHandler = new TreeSelectionListener()
    {
        public void valueChanged(final TreeSelectionEvent e)
        {
            handleTreeSelection(e);
        }
    };
    
    /**
     * Bound to the Delete key for the whole window in init. The action command check limits it to
     * the command registered there.
     */
    private ActionListener deleteSelectedMappingActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equals("DeleteMapping"))
            {
                deleteSelectedMappings();
            }
        }
    };
    
    /**
     * Constructor.
     */
    public ParameterMappingBean()
    {
        // All layout, listener and preference setup happens in init; the trees show empty roots
        // until setLeftComponent is called.
        init();
    }

    /**
     * Initialize visual elements and connections.
     */
    private void init()
    {
    	// Loaded once per instance; paintMappings draws the image for each suppressed dataflow.
    	suppressionIcon = IconMgr.getIcon(CLASS, "sdk/resources/warning.gif");
    	suppressionImage = suppressionIcon.getImage();
    	
        // OverlayLayout stacks the transparent pnlMapCreation over basePanel. drag paints its
        // feedback straight onto the overlay's graphics while the real controls stay underneath
        // and keep working.
        setLayout(new OverlayLayout(this));
        // Added first, so it sits at the top of the overlay's z-order; it is made non-opaque below
        // so the panels underneath show through.
        add(pnlMapCreation);
        add(basePanel);
        
        pnlMapCreation.setOpaque(false);
        
        // The centre panel paints its normal contents first and then every mapping curve.
        // paintMappings(Graphics) also rebuilds the shape-to-mapping map used for hit testing, so
        // clicks are tested against the last painted frame.
        mappingPanel = new JPanel()
        {
            public void paint(Graphics g)
            {
                super.paint(g);
                paintMappings(g);
            }
        };
        
        // Each column is a GridBagLayout panel inside a one-row GridLayout, so the three columns
        // get equal widths. Rows 0 to 3 of each column hold the filter, the combo or buttons, the
        // tree or mapping panel, and the edit panel.
        JPanel top1 = new JPanel(new GridBagLayout());
        JPanel top2 = new JPanel(new GridBagLayout());
        JPanel top3 = new JPanel(new GridBagLayout());
        JPanel allTop = new JPanel(new GridLayout(1, 3));

        // The centre panel uses the tree background colour so the curves appear to run across one
        // continuous surface.
        mappingPanel.setBackground(javax.swing.UIManager.getColor("Tree.background"));
        mappingPanel.setOpaque(true);
        mappingPanel.setMinimumSize(new Dimension(100, 10));
        
        // Assign trees the the scroll panes.
        leftScroll = new JScrollPane(leftTree);
        // The scroll pane fills all spare space of leftPanel; the vertical scroll bar is listened
        // to further below.
        leftPanel.add(leftScroll, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        rightScroll = new JScrollPane(rightTree);
        rightPanel.add(rightScroll, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        // The left and right edit panels differ only in title alignment.
        leftVarEditBean.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED), 
                ResMgr.getMessage(CLASS, 78900, "Selected Parameter"), 
                TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION));
        
        rightVarEditBean.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED), 
                ResMgr.getMessage(CLASS, 78900, "Selected Parameter"), 
                TitledBorder.RIGHT, TitledBorder.DEFAULT_POSITION));
        
        TitledBorder filterBorder = 
                new TitledBorder(ResMgr.getMessage(CLASS, 48549, "Filter Parameters"));
        
        // The same border object serves both filter panels.
        leftVarFilterPanel.setBorder(filterBorder);
        rightVarFilterPanel.setBorder(filterBorder);
        
        // Builds the button strip before it is placed in the centre column below.
        initColorKeyPanel();

        // Put the filter panels on top of the lists.
        top1.add(leftVarFilterPanel, new GridBagConstraints(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        top2.add(lblCenterFiller, new GridBagConstraints(1, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        top3.add(rightVarFilterPanel, new GridBagConstraints(2, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // Place the buttons and combo box below the filter panels.
        top1.add(lblLeftFiller, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        top2.add(pnlButtons, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        top3.add(rightCmbComponent, new GridBagConstraints(2, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Install the trees into containers made up of the above objects.
        top1.add(leftPanel, new GridBagConstraints(0, 2, 1, 1, 0.4, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        // The mapping panel sits in row 2 of the centre column, level with the two tree panels, so
        // tree row y values and panel y values share an origin once the fillers are sized.
        top2.add(mappingPanel, new GridBagConstraints(1, 2, 1, 1, 0.2, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        top3.add(rightPanel, new GridBagConstraints(2, 2, 1, 1, 0.4, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        
        top1.add(leftVarEditBean, new GridBagConstraints(0, 3, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, 
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        top2.add(lblCenterBottomFiller, new GridBagConstraints(1, 3, 1, 1, 0.0,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        
        top3.add(rightVarEditBean, new GridBagConstraints(2, 3, 1, 1, 0.0,
                                                          0.0, GridBagConstraints.CENTER, 
                                                          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        allTop.add(top1);
        allTop.add(top2);
        allTop.add(top3);

        // Add the detail/mapping panel for top left.
        basePanel.add(allTop, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        
        // Add status bar at the bottom of the base panel
        basePanel.add(statusBean, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        // Both trees start with a root that holds no user object, which renders as an empty tree
        // until a component is set.
        try
        {
            // First, create the root objects, if any, for the two trees.
            leftTreeModel = new DefaultTreeModel(new VariableTreeNode(null));
            rightTreeModel = new DefaultTreeModel(new VariableTreeNode(null));
        }
        catch (Exception exc)
        {
            handleException(exc, new IString(CLASS, 59222, 
            "Creating root nodes of the trees failed."));
        }

        // The models are installed once; later rebuilds only call setRoot on them.
        leftTree.setModel(leftTreeModel);
        rightTree.setModel(rightTreeModel);

        // Register mouse listeners on the middle panel
        MappingPanelMouseHandler mphandler = new MappingPanelMouseHandler();
        // The same handler serves clicks, popups and hover on the mapping panel.
        mappingPanel.addMouseListener(mphandler);
        mappingPanel.addMouseMotionListener(mphandler);

        // Register combo listener
        rightCmbComponent.addItemListener(itemListener);

        // Install listeners on scrollbars to keep scroll in sync with the mapping panel.
        leftScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
        {
            // Curve ends are computed from tree bounds minus these offsets, so every scroll has to
            // repaint the curves. The offset is stored before mappingsChanged so the repaint uses
            // the new value.
            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                leftScrollBarValue = e.getValue();
                mappingsChanged();
            }
                
        });
        
        rightScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
        {
            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                rightScrollBarValue = e.getValue();
                mappingsChanged();
            }
        });
        
        // Register listener for tree expand events
        leftTree.addTreeExpansionListener(new TreeExpansionListener()
                {
                    // Expanding or collapsing moves rows and can change which ancestor a hidden
                    // mapping attaches to, so the curves are repainted.
                    public void treeExpanded(TreeExpansionEvent event)
                    {
                        mappingsChanged();
                    }
                    public void treeCollapsed(TreeExpansionEvent event)
                    {
                        mappingsChanged();
                    }        
                });
        
        rightTree.addTreeExpansionListener(new TreeExpansionListener()
                {
                    public void treeExpanded(TreeExpansionEvent event)
                    {
                        mappingsChanged();
                    }
                    public void treeCollapsed(TreeExpansionEvent event)
                    {
                        mappingsChanged();
                    }        
                });
        
        // Register selection listeners on the data tree
        leftTree.addTreeSelectionListener(treeSelectionHandler);
        rightTree.addTreeSelectionListener(treeSelectionHandler);

        // Register listeners for the filter panels
        leftVarFilterPanel.addFilterListener(new VariableFilterPanel.VariableFilterListener()
        {
            // The filter panel passes the new filter, which replaces the old one and rebuilds the
            // tree with its state kept.
            public void variableFilterChanged(VariableFilter filter) 
            {
                setLeftVariableFilter(filter);
            }
        });
        
        rightVarFilterPanel.addFilterListener(new VariableFilterPanel.VariableFilterListener()
        {
            public void variableFilterChanged(VariableFilter filter) 
            {
                setRightVariableFilter(filter);
            }
        });

        // Register trees for drag events
        Tree1MouseHandler tree1MHandler = new Tree1MouseHandler();
        // The same handler instance receives presses and drags, which the drag logic needs in
        // order to track one gesture.
        leftTree.addMouseListener(tree1MHandler);
        leftTree.addMouseMotionListener(tree1MHandler);

        Tree2MouseHandler tree2MHandler = new Tree2MouseHandler();
        rightTree.addMouseListener(tree2MHandler);
        rightTree.addMouseMotionListener(tree2MHandler);

        // Load in mapping images
        mapLtoR = Transformer.getImage(
                IconMgr.getIcon(CLASS, "com/elranex/sdk/resources/mapLtoR.gif"));
        mapRtoL = Transformer.getImage(
                IconMgr.getIcon(CLASS, "com/elranex/sdk/resources/mapRtoL.gif"));
        mapNone = Transformer.getImage(
                IconMgr.getIcon(CLASS, "com/elranex/sdk/resources/mapNone.gif"));
        
        // A null message puts the status line into its blank state.
        setMessage(null);
        
        statusBean.setBorder(new BevelBorder(BevelBorder.LOWERED));

        // Both preferences fall back to false when they are absent, which replaces the true
        // initial values of the fields.
        isSortSelected = PreferencesMgr.getBoolean("FIPER_DEFAULT", 
                                                   "SORT_MAPPING_TAB_ALPHABETICALLY", 
                                                   false);

        isShowImplicitMappings = PreferencesMgr.getBoolean("FIPER_DEFAULT", 
                                                           "SHOW_IMPLICIT_MAPPINGS", 
                                                           false);

        // The shared model takes its state here, before initPopupMenus switches the check box to
        // it.
        showImplicitModel.setSelected(isShowImplicitMappings);
        
        // Has to run after the preferences are read, because it copies isSortSelected into the
        // sort check box.
        initPopupMenus();        
        
        // WHEN_IN_FOCUSED_WINDOW lets the Delete key remove selected mappings whichever child of
        // the window has focus.
        this.registerKeyboardAction(deleteSelectedMappingActionListener, "DeleteMapping", 
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), 
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // Every component that affects filler sizes triggers handleResize when it changes size.
        leftVarEditBean.addComponentListener(resizeListener);
        rightVarEditBean.addComponentListener(resizeListener);
        rightCmbComponent.addComponentListener(resizeListener);
        pnlButtons.addComponentListener(resizeListener);
    }
    
    /**
     * Keeps the centre column aligned with the side columns. The centre filler height is the right
     * filter height plus the combo height minus the button strip height. Example: a filter panel
     * 60 high, a combo 24 high and a button strip 30 high give 54, so the mapping panel starts 84
     * pixels down, the same as the right tree.
     */
    private void handleResize(ComponentEvent evt)
    {
        Object src = evt.getSource();
        if ((src == leftVarEditBean) || 
            (src == rightVarEditBean) || 
            (src == rightCmbComponent) || 
            (src == pnlButtons))
        {
            // Bottom left filler will be the same size as the combo.
            Dimension d = new Dimension(1, rightCmbComponent.getHeight());
            // Preferred, minimum and current sizes are all set so GridBagLayout keeps the filler
            // at exactly this height.
            lblLeftFiller.setPreferredSize(d);
            lblLeftFiller.setMinimumSize(d);
            lblLeftFiller.setSize(d);

            // Center filler will be the same as the combo + filter - button size.
            int h = rightVarFilterPanel.getHeight() + 
                    rightCmbComponent.getHeight() - 
                    pnlButtons.getHeight();
            
            d = new Dimension(1, h);
            lblCenterFiller.setPreferredSize(d);
            lblCenterFiller.setMinimumSize(d);
            lblCenterFiller.setSize(d);

            d = new Dimension(1, rightVarEditBean.getHeight());
            lblCenterBottomFiller.setPreferredSize(d);
            lblCenterBottomFiller.setMinimumSize(d);
            lblCenterBottomFiller.setSize(d);
        }
    }
    
    /**
     * Get the current left-hand component.
     * @return
     */
    public DtComponent getLeftComponent()
    {
        return leftComponent;
    }

    /**
     * Set the left-hand component.
     * 
     * @param path  Path to the component.
     */
    public void setLeftComponent(DtElementPath path)
            throws DtModelException, VariableException
    {
        // Both trees' expansion and selection are saved under their current paths before anything
        // changes, so returning to either component later restores how it looked.
        storeState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);
        storeState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
        
        // Forces the right-tree rebuild below even when the right component stays null.
        leftCompChanged = true;
        leftComponent = null;

        // A null path leaves leftComponent null, which empties both trees and the combo.
        if (path != null)
        {
            // If the component has changed, update indicator fields and
            // trees as needed.
            leftComponent = path.getLastPathComponent();
        }

        leftComponentPath = path;
        
        // Builds the left tree from the new component; the right tree is rebuilt through
        // setRightComponent next.
        updateLeftTree();

        // Now, reset the right component and, by default, set the selection
        // to be the combo's initial value.
        setRightComponent(null);
        
        // Ignore combo selection events while the combo is being refilled.
        ignoreRightComboSelection = true;
        // Refilling the combo can fire selection events; the surrounding flag makes
        // handleItemStateChanged ignore them.
        updateRightCombo();

        // Re-enable combo change handling.
        ignoreRightComboSelection = false;
        
        // The right tree may have been rearranged, so curve positions change.
        mappingsChanged();// Right tree may have rearranged
        
        // Only the left tree's state is restored here; setRightComponent already restored the
        // right state when it rebuilt.
        restoreState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);
        
        // Arms the one-shot guard in setRightComponent: its next call without force returns early
        // after clearing the flag. A caller that selects a right component right after a left
        // change has to pass force for it to take effect.
        restoreInProgress = true;
    }

    /**
     * Get the current right-hand component.
     * @return DtComponent The right component.
     */
    public DtComponent getRightComponent()
    {
        return rightComponent;
    }

    /**
     * Set the right-hand tree component.
     * @param path The component path to select in the combo box.
     */
    public void setRightComponent(DtElementPath path)
        throws DtModelException, VariableException
    {
        // Unforced form, which the guard set by setLeftComponent can swallow once.
        setRightComponent(path, false);
    }

    /**
     * Set the right-hand tree component.
     * @param path The component path to select in the combo box.
     * @param force Apply the change even while a restore is in progress.
     */
    public void setRightComponent(DtElementPath path, boolean force)
        throws DtModelException, VariableException
    {
        // A pending guard consumes exactly one unforced call, which clears the flag and changes
        // nothing. A forced call clears the flag and carries on.
        if(restoreInProgress)
        {
            if(!force)
            {
                restoreInProgress = false;
                return;
            }
        }
        
        restoreInProgress = false;
        
        // A null right path is the All view, whose state is not saved here; it is saved by
        // setLeftComponent's storeState call.
        if (rightComponentPath != null)
        {
            storeState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
        }
        
        // A null path selects the All view, where rightComponent stays null and updateRightTree
        // groups the related components.
        DtComponent rc = null;
        
        if (path != null)
        {
            // If the component has changed, update indicator fields and
            // trees as needed.
            rc = path.getLastPathComponent();
        }

        // Rebuilds only when the component really changes, or after a left change when the same
        // right value still needs a fresh tree. The combo listener is detached during
        // setSelectedAppData so the programmatic selection does not come back through
        // handleItemStateChanged and the reselection handler.
        if (rightComponent != rc || leftCompChanged == true)
        {
            rightCmbComponent.removeItemListener(itemListener);
            rightCmbComponent.setSelectedAppData(path);
            rightCmbComponent.addItemListener(itemListener);
            
            // The component and its path are updated together; storeState and restoreState key on
            // the path.
            rightComponent = rc;
            rightComponentPath = path;
            
            // The rebuild reads rightComponent, so the assignment above has to come first.
            updateRightTree();
            
            mappingsChanged();
            
            // Reapplies the expansion and selection last saved for the new right path, if any.
            restoreState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
        }
    }

    /**
     * Expands all tree elements.
     */
    private void expandAll()
    {
        // Expands every node in both trees through ETree; curves follow through the expansion
        // listeners.
        leftTree.expandAll();
        rightTree.expandAll();
    }

    /**
     * Collapses all tree elements.
     */
    private void collapseAll()
    {
        // Collapsing the root as well would hide every parameter row, hence the root expansion
        // below.
        leftTree.collapseAll();
        rightTree.collapseAll();

        // We don't want the root node to be hidden so we expand it
        expandRoot(leftTree);
        expandRoot(rightTree);
    }

    /**
     * Expanding the root path keeps the top-level rows visible after collapseAll, since the root
     * itself is shown.
     */
    private void expandRoot(MapTree tree) {
        TreeNode root = (TreeNode)tree.getModel().getRoot();
        tree.expandPath(new TreePath(root));        
    }
    
    /**
     * Returns a list containing all of the nodes that are currently expanded in the tree.
     * The list can later be passed into setExpandedNodeList() to expand all of the nodes.  Note
     * that non-expanded nodes anywhere in the list are ok as .expandPath(TreePath) has no
     * effect.
     */
    public List<Object> getExpandedNodeList(MapTree tree) 
    {
        VariableTreeNode currentNode;
        VariableContainer container;
        VariableReference varReference;
        List<Object> list = new ArrayList<Object>();
        // getExpandedDescendants returns null when the root is not expanded, which the null check
        // below covers.
        Enumeration expandedNodes = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
        
        if (expandedNodes != null) 
        {
            while (expandedNodes.hasMoreElements()) 
            {
                Object o = expandedNodes.nextElement();
    
                if (o instanceof TreePath) 
                {
                    // Every node in these trees is a VariableTreeNode, so the cast holds for any
                    // expanded path.
                    currentNode = (VariableTreeNode)((TreePath)o).getLastPathComponent();
                    
                    if (currentNode != null) 
                    {
                        // A node is recorded by its container if it has one and otherwise by its
                        // variable reference. Component nodes have neither and are left out,
                        // unlike in getExpandedVariableList.
                        container = currentNode.getVariableContainer(); 
                        
                        if (container != null) 
                        {
                            list.add(container);
                        }
                        else 
                        {
                            varReference = currentNode.getVariableReference();
                           
                            if (varReference != null) 
                            {
                                list.add(varReference);
                            }
                        }
                    }
                }
            }
        }
        
        return list;
    }
    
    /**
     * Given a List containing VariableContainer and/or VariableReference objects, expand
     * the nodes in the tree.
     */
    public void setExpandedNodeList(MapTree tree, List<Object> list, Map <Object, VariableTreeNode> varRefNodeHash) 
    {
        // Reapplies a list from getExpandedNodeList after a rebuild by finding each item's new
        // node.
        Object currentItem;    
       
        if (list != null) 
        {
            for (Iterator i = list.iterator(); i.hasNext();) 
            {
                currentItem = i.next();
                
                // Items are sent to one of the two expandNode overloads by type; items of any
                // other type are ignored.
                if (currentItem instanceof VariableContainer) 
                {
                    expandNode(tree, (VariableContainer)currentItem, varRefNodeHash);
                }
                else if (currentItem instanceof VariableReference) 
                {
                    expandNode(tree, (VariableReference)currentItem, varRefNodeHash);
                }
            }
        }
    }
    
    /**
     * Expand tree node.
     */
    public void expandNode(MapTree tree, VariableReference ref, Map <Object, VariableTreeNode> varRefNodeHash) 
    { 
        // Looks the reference up in the rebuilt map. A reference that is no longer shown, for
        // example because a filter now hides it, is skipped without error.
        VariableTreeNode node = varRefNodeHash.get(ref);
       
        if (node != null) 
        {
            TreePath path = new TreePath(node.getPath());
       
            if (path != null) 
            {
                tree.expandPath(path);
            }
        }
    }
    
    /**
     * Expand tree node.
     */
    public void expandNode(MapTree tree, 
                            VariableContainer container, 
                            Map <Object, VariableTreeNode> varRefNodeHash) 
    {
        // Scans the map's keys as containers and takes the node of the first key whose name equals
        // the given container's name; keys with null names are skipped. Matching is by name, not
        // identity, because rebuilding creates new container objects.
        VariableTreeNode node = null;
        Iterator i = varRefNodeHash.keySet().iterator();
        
        while (i.hasNext() && node == null) 
        {
            VariableContainer current = (VariableContainer)i.next();
        
            if (current != null) 
            {
                String name = current.getName();
                
                if (name != null && name.equals(container.getName())) 
                {
                    node = varRefNodeHash.get(current);
                }
            }  
        }
        
        if (node != null) 
        {
            TreePath path = new TreePath(node.getPath());
            
            if (path != null) 
            {
                tree.expandPath(path);
            }
        }
    }
    
    /**
     * Update the left tree to reflect the current left-hand component.
     */
    private void updateLeftTree() throws DtModelException, VariableException
    {
        /*
         *  Store old node list
         */
        List<Object> expandedNodes = getExpandedNodeList(leftTree);
        
        // Empty root by default
        VariableTreeNode root = new VariableTreeNode(null);
        // Clean the node hashes        
        clearNodes(leftVarRefNodeHash);
        // Clear the reference to the old variable reference hash using the LinkedHash to provide an order
        leftVarRefNodeHash = Collections.synchronizedMap(new LinkedHashMap<Object,VariableTreeNode>());
        // Clear the reference to the old component hash
        clearNodes(leftCompNodeHash);
        // Install the new component hash
        leftCompNodeHash = Collections.synchronizedMap(new LinkedHashMap<DtComponent, VariableTreeNode>());

        // Expanded items were captured before the maps were cleared, because clearNodes removes
        // the user objects from the old nodes. They are reapplied after the new root is installed
        // by looking them up in the fresh map. With no left component the tree shows only an empty
        // root.
        if (leftComponent != null)
        {
            // Create the new root node
            root = new VariableTreeNode(leftComponent);
            
            // Add the newest left component
            leftCompNodeHash.put(leftComponent, root);

            // Build the tree using the left component's list of variables
            this.updateTree(root,
                            leftComponent.getParameterList(),
                            leftVarRefNodeHash,
                            leftVarFilter);
        }

        // Install the new root
        leftTreeModel.setRoot(root);
        
        // Expand the old node list
        setExpandedNodeList(leftTree, expandedNodes, leftVarRefNodeHash);
    }

    /**
     * Update the right tree to reflect the current left-hand component. 
     */
    private void updateRightTree() throws DtModelException, VariableException
    {
        /*
         *  Store old node list
         */
        List<Object> expandedNodes = getExpandedNodeList(rightTree);

        // Empty root by default
        VariableTreeNode root = new VariableTreeNode(null); 
        
        // Clean out the old refs
        clearNodes(rightVarRefNodeHash);
        
        // Clear the reference to the old variable reference hash using the LinkedHash to provide an order
        rightVarRefNodeHash = Collections.synchronizedMap(new LinkedHashMap<Object,VariableTreeNode>());
        
        // Clear the reference to the old component hash
        clearNodes(rightCompNodeHash);
        
        // Install the new component hash
        rightCompNodeHash = Collections.synchronizedMap(new LinkedHashMap<DtComponent,VariableTreeNode>());

        // Update is based upon selection in combo.  If right component is set,
        // use it.
        if (rightComponent != null)
        {
            // Create the root node and embed the component
            root = new VariableTreeNode(rightComponent);
            
            // Add the newest right component
            rightCompNodeHash.put(rightComponent, root);

            // A chosen right component is built like the left tree: its parameters go directly
            // under its own root.
            this.updateTree(root,
                            rightComponent.getParameterList(),
                            rightVarRefNodeHash,
                            rightVarFilter);
        }
        // Otherwise, user selected "All".  Show the parent, its children
        // and the left component's children.
        else
        {
            // All view. With a parent, the root holds the parent's own parameters followed by one
            // node per non-surrogate child. The left component's node holds subtrees for its own
            // children instead of its parameters, so the left component's parameters, already
            // shown on the left, are not repeated.
            DtComponent parent = null;
            
            if (leftComponent != null)
                parent = leftComponent.getParentComponent();

            // With neither a parent nor a left component, the empty root created above is
            // installed.
            if (parent != null)
            {
                root = new VariableTreeNode(parent);

                rightCompNodeHash.put(parent, root);

                // Parameters of the left component's parent.
                this.updateTree(root,
                                parent.getParameterList(),
                                rightVarRefNodeHash,
                                rightVarFilter);

                // Iterate over the parent's children.
                Iterator itr = parent.getComponentIterator();
                while (itr.hasNext())
                {
                    DtComponent comp = (DtComponent) itr.next();
                    // Surrogate components are skipped here, in updateRightCombo and in
                    // getMultiComponentPathsFromRightTree, so all three list the same components.
                    if (comp.getSurrogateOf() == null)
                    {
                        // Each child of the parent gets a component node, recorded in
                        // rightCompNodeHash so restoreState can reopen it.
                        VariableTreeNode leftCompNode = new VariableTreeNode(comp);
                        rightCompNodeHash.put(comp, leftCompNode);
                        
                        root.add(leftCompNode);

                        // For the left component, show its children instead of
                        // its own parameters.
                        if (comp == leftComponent)
                        {
                            // Only the left component's non-surrogate children appear under its
                            // node, each with its own parameters.
                            Iterator leftItr = leftComponent.getComponentIterator();
                            while (leftItr.hasNext())
                            {
                                DtComponent leftComp = (DtComponent) leftItr.next();
                                
                                if (leftComp.getSurrogateOf() == null)
                                {
                                    VariableTreeNode rcnode = new VariableTreeNode(leftComp);
                                    rightCompNodeHash.put(leftComp, rcnode);

                                    leftCompNode.add(rcnode);
                                    
                                    // Provide list of variables for component
                                    this.updateTree(rcnode,
                                                    leftComp.getParameterList(),
                                                    rightVarRefNodeHash,
                                                    rightVarFilter);
                                }
                            }
                        }
                        // Otherwise provide list of variables for component
                        else
                        {
                            // Other siblings show their own parameters under their component node.
                            this.updateTree(leftCompNode,
                                            comp.getParameterList(),
                                            rightVarRefNodeHash,
                                            rightVarFilter);
                        }
                    }
                }
            }
            // If the component has no parent, no need for heirarchial support.
            else 
            {
                // Without a parent, the left component itself becomes the root. Passing null to
                // updateTree adds none of its own parameters, so only its non-surrogate children
                // and their parameters appear below it.
                if (leftComponent != null)
                {
                    root = new VariableTreeNode(leftComponent);

                    rightCompNodeHash.put(leftComponent, root);

                    this.updateTree(root,
                                    null,
                                    rightVarRefNodeHash,
                                    rightVarFilter);
                    
                    Iterator itr2 = leftComponent.getComponentIterator();
                    while (itr2.hasNext())
                    {
                        DtComponent rcomp = (DtComponent) itr2.next();

                        if (rcomp.getSurrogateOf() == null)
                        {
                            VariableTreeNode rrcnode = new VariableTreeNode(rcomp);
                            rightCompNodeHash.put(rcomp, rrcnode);

                            root.add(rrcnode);
                            
                            // Provide list of variables for component
                            this.updateTree(rrcnode,
                                            rcomp.getParameterList(),
                                            rightVarRefNodeHash,
                                            rightVarFilter);
                        }
                    }
                }
            }
        }

        // Point tree at the new root
        rightTreeModel.setRoot(root);
        
        // Expand selected nodes if poss.
        setExpandedNodeList(rightTree, expandedNodes, rightVarRefNodeHash);
    }
    
    /**
     * Lists the components the All view shows, in the same order and with the same surrogate and
     * left-component rules as updateRightTree, so storeState and restoreState can match saved
     * paths to them. The result depends only on leftComponent. Example: left component B under
     * parent P with children A and B, where B has child C, gives [P, A, C].
     */
    private List<DtComponent> getMultiComponentPathsFromRightTree(MapTree tree) 
            throws DtModelException
    {
        List<DtComponent> newPaths = new ArrayList<DtComponent>();
        
        DtComponent rootComp = null;
        
        if (leftComponent != null)
        {
            rootComp = leftComponent.getParentComponent();
        }

        // Collects the same components that updateRightTree() shows when
        // no right component is selected.
        if (rootComp != null)
        {
        	// The parent comes first because it is the root of the All view.
        	newPaths.add(rootComp);
        	       	
            Iterator itr = rootComp.getComponentIterator();
            while (itr.hasNext())
            {
                DtComponent comp = (DtComponent) itr.next();
                
                if (comp.getSurrogateOf() == null)
                {
                    // For the left component, take its children instead.
                    if (comp == leftComponent)
                    {
                        Iterator leftItr = leftComponent.getComponentIterator();
                        while (leftItr.hasNext())
                        {
                            DtComponent leftComp = (DtComponent) leftItr.next();
                            
                            if (leftComp.getSurrogateOf() == null)
                            {
                            	newPaths.add(leftComp);
                            }
                        }
                    }
                    else
                    {
                    	newPaths.add(comp);
                    }
                }
            }
        }
        // If the component has no parent, no need for heirarchial support.
        else 
        {
            // Without a parent, the list holds only the left component's non-surrogate children
            // and not the left component itself, although updateRightTree uses it as the root.
            if (leftComponent != null)
            {
                Iterator itr2 = leftComponent.getComponentIterator();
                while (itr2.hasNext())
                {
                    DtComponent rcomp = (DtComponent) itr2.next();

                    if (rcomp.getSurrogateOf() == null)
                    {
                    	newPaths.add(rcomp);
                    }
                }
            }
        }

        return newPaths;
    }    
    
    /**
     * Update the contents of the right combo component box.
     */
    private void updateRightCombo() throws DtModelException
    {
        // The combo is rebuilt from scratch each time the left component changes.
        rightCmbComponent.removeAllItems();

        // With no left component the combo stays empty. Otherwise the first item, All, carries
        // null app data, which setRightComponent treats as the All view.
        if (leftComponent != null)
        {
            // Start off by adding an "All" which does not refer to any component.
            rightCmbComponent.addItem(ResMgr.getMessage(CLASS, 17524, "All"), null);

            // Determine parent.  This provides some sibling context as well.
            DtComponent parent = leftComponent.getParentComponent();

            // leftComponentPath is non-null whenever leftComponent is, because setLeftComponent
            // sets both from the same path.
            DtElementPath parentPath = leftComponentPath.getParentPath();
            
            // If there is actually a parent, display these components' siblings.
            if (parent != null)
            {
                // Add the parent so display moves up one level from the left tree's
                // frame of reference.
                rightCmbComponent.addItem(parent.getName(), parentPath);
                
                // Lists the parent's children except the left component and surrogates.
                Iterator itr = parent.getComponentIterator();
                while (itr.hasNext())
                {
                    DtComponent comp = (DtComponent) itr.next();
                 
                    // Skip the left component itself and surrogates; siblings
                    // are indented below the parent.
                    if (comp != leftComponent && comp.getSurrogateOf() == null)
                    {
                        // Sibling paths are the parent path plus the sibling, and child paths are
                        // the left path plus the child, so each item's app data is the full path
                        // setRightComponent receives. Indentation shows the level: the parent
                        // flush left, siblings two spaces in, children four.
                        DtElementPath pathForSibling = 
                            new DtElementPath(parentPath.getPath(), comp); 
                        
                        rightCmbComponent.addItem("  " + comp.getName(), pathForSibling);
                    }
                }
            }

            // Add the left component's children, indented further.
            Iterator itr = leftComponent.getComponentIterator();
            // The left component's non-surrogate children follow the siblings, so a child can be
            // mapped against its container.
            while (itr.hasNext())
            {
                DtComponent comp = (DtComponent) itr.next();
                if (comp.getSurrogateOf() == null)
                {
                    DtElementPath pathForSibling = 
                        new DtElementPath(leftComponentPath.getPath(), comp);
                    
                    rightCmbComponent.addItem("    " + comp.getName(), pathForSibling);
                }
            }
        }
    }

    /**
     * Iterate through the parameter list, creating and adding a TreeNode
     * for each new variable to the tree's root.
     * @param parent The root of the tree.
     * @param paramList The parameter list.
     */
    private void updateTree(VariableTreeNode parent, List<DtVariable> paramList, 
    						Map<Object,VariableTreeNode> node_hash_mapper, 
    						VariableFilter filter) throws DtModelException, VariableException
    {
        // A null list adds nothing; updateRightTree passes null when the left component itself is
        // the root.
        if (paramList != null)
        {
            List<DtVariable> variables;
            
            // Sorting works on a copy so the component's own parameter list keeps its order; the
            // order comes from DtVariable's natural ordering.
            if (isSortSelected)
            {
                variables = new ArrayList<DtVariable>(paramList);
                Collections.sort(variables);
            }
            else
            {
                variables = paramList;
            }
            
            for (DtVariable var : variables)
            {
                // The sorted flag tells buildNode to insert by binary search, which keeps later
                // additions in order as well.
                buildNode(var, parent, node_hash_mapper, filter, isSortSelected);
            }
        }
    }

    /**
     * Builds a tree node based on a variable.  If the variable contains other
     * variables this would find them and recursively build more nodes under the 
     * aggregate variable's node.
     * 
     * @param vr Input variable.
     * @param parent Parent node.
     * @param node_hash_mapper Map to add keys and values of variable reference
     * objects to nodes.
     * @param filter The filter used to display variables.
     * @param sorted Determines whether nodes are added based on the sorted order
     * of their names.
     */
    private VariableTreeNode buildNode(DtVariable vr, 
    		VariableTreeNode parent, 
    		Map<Object,VariableTreeNode> node_hash_mapper,
    		VariableFilter filter,
    		boolean sorted) throws DtModelException, VariableException
    {
        VariableTreeNode newNode = null;

        // A reference with null indexes stands for the whole variable and is the key into
        // node_hash_mapper. A variable that already has a node gets that node back and is not
        // inserted a second time.
        VariableReference varRef = getReferenceForVariable(vr, null);        

        // Reuse the node if it was already created for this reference.
        newNode = node_hash_mapper.get(varRef);

        if(newNode != null) // node already existed so just return it
        {
            return newNode;
        }

        // this variable has not been added to this node yet.  now check to see whether the
        // default variable filter accepts it.  if it does not, return null
        if(!filter.accept(vr))
        {
            // Variables rejected by the filter get no node, and callers treat null as nothing
            // added.
            return null;
        }

        // The file test reads the variable's type string; structure 3 is treated as an aggregate
        // below, where casts to aggregate types are made.
        boolean isFileType = varRef.getVariable().getType().equals("com.elranex.datatype.File");
        
        // In SHOW_FILES mode a non-file variable survives only if it is an aggregate that contains
        // a File member somewhere. Example: a scalar Real returns null, while an aggregate holding
        // one File is kept together with all its filtered members.
        if(this.showConstant == SHOW_FILES)
        {
            // Always insert scalar variables that have a type of "com.elranex.datatype.File" or
            // aggregate types if a variable has a type of "com.elranex.datatype.File".
            if(!isFileType)
            {
                if(vr.getStructure() != 3)
                {
                    // For example, a scalar variable that has a type of "com.elranex.datatype.Real"
                    return null;
                }
                
                // VariableUtil.containsDataType looks through the aggregate for the File type; an
                // aggregate without one is dropped whole.
                if(!VariableUtil.containsDataType((AggregateVariable)vr, "com.elranex.datatype.File"))
                {
                    return null;
                }
            }
        }
        else if(this.showConstant == SHOW_NONFILES)
        {
            // SHOW_NONFILES drops every File-typed variable whatever its structure.
            if(isFileType)
            {
                return null;
            }
        }

        newNode = new VariableTreeNode(varRef);

        // Sorted insertion uses the binary search in getInsertionIndex, which assumes the existing
        // children are already in that order. Unsorted mode appends at the end.
        int index = 0;
        
        if (sorted)
        {
            index = getInsertionIndex(parent, vr);
        }
        else
        {
            index = parent.getChildCount(); // append to the end
        }
        
        // The node is inserted into the tree nodes directly, without telling the model. Initial
        // builds are shown when the root is installed, and parameterAdded calls nodesWereInserted
        // itself.
        parent.insert(newNode, index);
        node_hash_mapper.put(varRef, newNode);

        // Structure 2 is built as one child per array element and structure 3 by recursing into
        // the members; anything else stays a leaf.
        if (vr.getStructure() == 2)
        {
            buildArrayTree((DtArrayVariable)vr,
                           newNode,
                           node_hash_mapper);
        }
        else if (vr.getStructure() == 3)
        {
        	buildAggregateTree((DtAggregateVariable)vr, 
        			newNode,
					node_hash_mapper,
					filter,
					sorted);
        } 
        
        return newNode;
    }

    /**
     * Populate an array variable's tree nodes.
     * @param vr Input variable.
     * @param root Tree node.
     */
    private void buildArrayTree(DtArrayVariable vr, 
    		                    VariableTreeNode root, 
    		                    Map<Object,VariableTreeNode> node_hash_mapper)
    {
        // Missing input leaves the node without element children.
        if (vr == null || root == null)
        {
            return;
        }

        VariableTreeNode parent = root;
        int indeces[];

        try
        {
            // Every dimension's index starts at -1. createNodes fills the indexes one level at a
            // time, and the array's own node is flagged with setIsRoot(true), a flag later passed
            // to the edit panel while element nodes get false.
            int[] tmp = vr.getDimSize();

            indeces = new int[tmp.length];

            for(int i = 0; i < indeces.length; i++)
            {
                indeces[i] = -1;
            }

            root.setIsRoot(true);

            createNodes(parent,
                        vr,
                        0,
                        tmp,
                        indeces,
                        node_hash_mapper);
        }
        catch (Exception e)
        {
            // A failure while building elements is printed and leaves the array node with whatever
            // children were made before the failure.
            e.printStackTrace();
        }

    }

    /**
     * Add all members of an aggregate variable to the tree.
     * @param vr
     * @param root
     * @param node_hash_mapper
     * @param filter
     * @param sorted
     */
    private void buildAggregateTree(DtAggregateVariable vr, 
    		VariableTreeNode root,
			Map<Object,VariableTreeNode> node_hash_mapper,
			VariableFilter filter,
			boolean sorted)
    {
        try
        {
            // Members come from getValueList and are copied so that sorting does not reorder the
            // aggregate itself.
            Collection col = vr.getValueList();
            
            ArrayList<DtVariable> list = new ArrayList<DtVariable>(col);
            
            if (sorted)
            {
                Collections.sort(list);
            }
            
            for (DtVariable vrr : list)
            {
                // Null members and members rejected by the filter are skipped. Unlike buildNode,
                // members are appended with root.add, so their order comes only from sorting the
                // copied list.
                if ((vrr != null) && (filter.accept(vrr)))
                {
                    VariableReference varRef = getReferenceForVariable(vrr, null);
                    VariableTreeNode vt = null;
                    
                    boolean isFileType = vrr.getType().equals("com.elranex.datatype.File");

                    switch (vrr.getStructure())
                    {
                        // Arrays inside an aggregate follow the same file rule as scalars before
                        // their element nodes are built.
                        case 2:

                            if ( (this.showConstant == SHOW_FILES && !isFileType) ||
                                 (this.showConstant == SHOW_NONFILES && isFileType) )
                            {
                                // Skip arrays excluded by the file filter.
                                continue;
                            }

                            vt = new VariableTreeNode(varRef);
                            root.add(vt);
                            node_hash_mapper.put(varRef, vt);

                            buildArrayTree((DtArrayVariable)vrr,
                                           vt,
                                           node_hash_mapper);
                            break;

                        // Nested aggregates are added whatever the file mode, and their members
                        // are filtered one by one in the recursive call.
                        case 3:

                            vt = new VariableTreeNode(varRef);
                            root.add(vt);
                            node_hash_mapper.put(varRef, vt);

                            buildAggregateTree((DtAggregateVariable)vrr,
                                               vt,
                                               node_hash_mapper,
                                               filter,
                                               sorted);
                            
                            break;

                        // Scalars become leaf nodes unless the file mode excludes them.
                        case 1:

                            if ( (this.showConstant == SHOW_FILES && !isFileType) ||
                                 (this.showConstant == SHOW_NONFILES && isFileType) )
                            {
                                continue;
                            }
                            
                            vt = new VariableTreeNode(varRef);
                            root.add(vt);
                            node_hash_mapper.put(varRef, vt);
                            
                            break;
                    }
                }
            }
        }
        catch (VariableException e)
        {
            // Errors are logged and stop the walk of this aggregate; members added before the
            // error stay in the tree.
            SysLog.log(3,
                       e,
                       new IString(CLASS, 80108, "Error building aggregate tree"));
        }
        catch(DtModelException e)
        {
            SysLog.log(3,
                       e,
                       new IString(CLASS, 80108, "Error building aggregate tree"));
        }
    }
    
    /**
     * Create nodes for the tree depending on the array dimensions.
     */
    private void createNodes(VariableTreeNode parent, 
    		                 DtArrayVariable vt, 
    		                 int d, 
    		                 int dimsizes[], 
    		                 int indeces[], 
    		                 Map<Object,VariableTreeNode> node_hash_mapper)
            throws DtModelException, VariableException
    {
        // Recursive walk over the dimensions. d is the dimension being filled, and each level
        // writes its loop index into indeces[d] before building a reference from a copy. Example:
        // sizes {2,3} give two nodes with indexes {0,-1} and {1,-1}, each holding three leaves,
        // {i,0} to {i,2}. A dimension of size 0 adds nothing.
        if (d < dimsizes.length)
        {
            int max = dimsizes[d];
            for (int i = 0; i < max; i++)
            {
                indeces[d] = i;

                // A copy is taken because indeces changes on every loop turn; sharing the array
                // would alter references already stored as map keys.
                VariableReference varRef = getReferenceForVariable(vt, copyIndexes(indeces));

                // The last dimension produces leaf nodes, which the tooltip uses to show element
                // values.
                if (d == dimsizes.length - 1)
                {
                    VariableTreeNode child = new VariableTreeNode(varRef);
                    child.setIsRoot(false);
                    parent.add(child);
                    node_hash_mapper.put(varRef, child);
                }
                else
                {
                    VariableTreeNode child = new VariableTreeNode(varRef);
                    child.setIsRoot(false);
                    parent.add(child);
                    node_hash_mapper.put(varRef, child);

                    // Passes a copy so the deeper level's writes do not change this level's array.
                    createNodes(child,
                                vt,
                                d + 1,
                                dimsizes,
                                copyIndexes(indeces), 
                                node_hash_mapper);
                }
            }
        }
    }

    /**
     * Get the index where the new node should be inserted into the
     * specified parent.
     * 
     * @param parent The parent component to which the variable will be added.
     * @param var The variable to add.
     * @return The index at which to insert the new varaible in the component.
     */
    private int getInsertionIndex(VariableTreeNode parent, DtVariable var)
    {
    	// binarySearch returns -(insertion point + 1) when no equal child exists, so -index-1
    	// recovers the slot. Example: a result of -3 means insert at 2. A VariableException while
    	// reading the mode or name appends at the end.
    	try
        {
            int index = binarySearch(parent, var, var.getMode(), var.getName());
			if ( index < 0 )
            {
                index = -index-1;
            }
            
            return index;
        }
        catch(VariableException e)
        {
            // Insert at the end of the list (e.g. append)
        }
        
        return parent.getChildCount();
    }    
    

    /**
     * Binary search over the parent's children using compare; it returns the matching index or
     * -(low+1). With no children, high starts at -1 and the result is -1, meaning insert at 0.
     */
    private int binarySearch(VariableTreeNode parent, DtVariable target, int targetMode, String targetName)
    {
        int low = 0;
        int high = parent.getChildCount() - 1;

        while (low <= high)
        {
            // Integer midpoint; child counts are far below the range where low + high could
            // overflow.
            int mid = (low + high) / 2;
            int result = compare((VariableTreeNode)parent.getChildAt(mid), target, targetMode, targetName);

            if (result < 0)
                low = mid + 1;
            else if (result > 0)
                high = mid - 1;
            else
                return mid; // key found
        }
        return -(low + 1);  // key not found.
    }    
        
        
    /**
     * Orders children by mode first and then by name ignoring case, with IN/OUT placed before OUT.
     * A negative result puts the target after the node. Example: node mode 3 and target mode 2
     * give 2-3 = -1, so the target goes after the IN/OUT node; node mode 1 and target mode 4 give
     * -3.
     */
    private int compare(VariableTreeNode node, DtVariable target, int targetMode, String targetName)
    {
    	int ret = 99;
    	
    	// 99 is returned for nodes without a variable, which makes the search put the target
    	// before them.
    	if (node == null) return ret;
    	
    	VariableReference vref = node.getVariableReference();
    	
    	if (vref == null) return ret;
    	
    	Variable nodeVar = vref.getVariable();
    	
    	if (nodeVar == null) return ret;
    	
    	// The same variable object counts as equal whatever its current name, which lets
    	// parameterChanged find a renamed node's slot.
    	if (nodeVar == target) return 0;
        
        try
        {
            int mode = nodeVar.getMode();
            
            if (mode == targetMode)
            {
                // Equal modes fall back to a case-insensitive name order, so "alpha" and "Alpha"
                // compare equal and the search stops there.
                ret = nodeVar.getName().compareToIgnoreCase(targetName);
            }
            else if ((mode == 2 && targetMode == 3) || (targetMode == 2 && mode == 3))
            {
            	// Order IN/OUT (3) before OUT (2).
                ret = targetMode - mode;
            }
            else
            {
                // Any other pair of modes is ordered by their numeric difference, lower mode
                // first.
                ret = mode - targetMode;
            }
        }
        catch(Exception e)
        {
            // An exception leaves ret at 99, which the search treats as the node sorting after the
            // target.
            System.out.println("Error finding insertion point for new variable. " +
                               "Inserting at the end of the list.");
        }
        
        return ret;
    }
    
    /**
     * Get a variable reference for a variable for given indexes.
     * 
     * @param var
     * @param indexes
     * @return
     */
    public VariableReference getReferenceForVariable(Variable var, int[] indexes)
    {
        // Every reference this class stores as a map key comes from here, except the lookups in
        // parameterRemoved and parameterChanged, which use the constructor directly. Null indexes
        // stand for the whole variable.
        return VariableReference.create(var, indexes);
    }
    
    /**
     * Create a new array of indexes with the same value as the original indexes
     */
    private int[] copyIndexes(int[]origin)
    {
        // Null in gives null out; otherwise the result is an element-by-element copy of the same
        // length.
        int[] retVal = null;
        
        if (origin != null)
        {
            retVal = new int[origin.length];
            
            for (int i = 0; i < origin.length; i++)
            {
                retVal[i] = origin[i];
            }
        }
        
        return retVal;
    }
    
    /**
     * Handle errors...
     * @param e
     * @param istr
     */
    protected void handleException(Throwable e, IStringIfc istr)
    {
        // Shows a system error dialog parented to this panel with the given message.
        ExceptionHandler.showSystemError(this, e, istr);
    }

    /**
     * Get the variable tree node at the selected path.
     * 
     * @param path Selected path.
     * @return
     */
    public VariableTreeNode getVariableTreeNode(TreePath path)
    {
        // A null path gives null; otherwise the last path element, which is always a
        // VariableTreeNode in these trees.
        VariableTreeNode vtn = null;
        
        if (path != null)
        {
            vtn = (VariableTreeNode)path.getLastPathComponent();
        }
        
        return vtn;
    }

    /**
     * Nulls the userObject references of VariableTreeNodes in a hashmap
     * and clears the map.
     * @param varNodeHash Hashmap referring to VariableTreeNode's.
     */
    private void clearNodes(Map<?, VariableTreeNode> varNodeHash)
    {
        // Clears each node's user object before emptying the map, so old nodes no longer point at
        // model objects. Callers then install a new map in place of this one.
        if (varNodeHash != null)
        {
            Collection col = varNodeHash.values();
        
            if (col != null)
            {
                Iterator i = col.iterator();
                
                while (i.hasNext())
                {
                    VariableTreeNode node = (VariableTreeNode)i.next();
                    
                    node.setUserObject(null);
                }
            }
            
            varNodeHash.clear();
        }
    }

    /**
     * Handle a selection change in the right combo. 
     * 
     * @param evt Item event for combo box.
     */
    private void handleItemStateChanged(ItemEvent evt)
    {
        // Only SELECTED events from the right combo act; the deselection events fired alongside
        // are ignored.
        if (evt.getStateChange() == ItemEvent.SELECTED && evt.getSource() == rightCmbComponent)
        {
            if (!ignoreRightComboSelection)
            {
                // When combo is empty, selected app data is null.
                DtElementPath path = (DtElementPath)rightCmbComponent.getSelectedAppData();

                try
                {
                	// Instead of setting the right component directly, the selection is passed to
                	// the reselection handler as a list of the left path and the chosen path, each
                	// only if non-null. Choosing All contributes no path, so only the left path is
                	// sent.
                	List<DtElementPath> selections = new ArrayList<DtElementPath>();
                	
                	if (leftComponentPath != null) selections.add(leftComponentPath);
                	if (path != null) selections.add(path);
                	
                   	reselectionHandler.select(selections);
                }
                catch(Exception e)
                {
                    handleException(e, new IString(CLASS, 86465, "Error selecting the right component"));
                }
            }
        }
    }

    /**
     * Set the VariableFilter for the left side of the mapping UI.  
     * 
     * @param varFilter Filter.
     */
    public void setLeftVariableFilter(VariableFilter varFilter)
    {
        // The new filter is stored first because updateLeftTree reads leftVarFilter.
        leftVarFilter = varFilter;
        
        try
        {
        	// State is stored before and restored after the rebuild so rows that are still shown
        	// keep their expansion and selection.
        	storeState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);
            updateLeftTree();
            // Rows may have moved, so the curves are repainted.
            paintMappings();// Expand nodes may have rearranged
            restoreState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);
        }
        catch(Exception e)
        {
            handleException(e, new IString(CLASS, 72864, "An error occurred while " + 
            "attempting to filter variables in the left tree."));
        }        
    }
    
    /**
     * Set the VariableFilter for the right side of the mapping UI.  This will filter which
     * variables are displayed in the right tree.
     * 
     * @param varFilter Filter.
     */
    public void setRightVariableFilter(VariableFilter varFilter)
    {
        // Same sequence as the left filter, applied to the right tree with whatever components it
        // currently groups.
        rightVarFilter = varFilter;
        
        try
        {
        	storeState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
            updateRightTree();
            paintMappings();//Let right tree rearrange before paint
            restoreState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
        }
        catch(Exception e)
        {
            handleException(e, new IString(CLASS, 50732, "An error occurred while " + 
            "attempting to filter variables in the right tree."));
        }        
    }
    
    /**
     * Class to handle specialized rendering of the tree and mouse over tooltips
     * for the trees.
     */ 
    private class MapTree extends ETree 
    {

        /**
         * An empty tooltip text registers the tree with the tooltip manager so
         * getToolTipText(MouseEvent) is asked for every row. The root stays visible and has a
         * handle.
         */
        public MapTree()
        {
            this.setToolTipText("");
            this.setCellRenderer(new VariableNameRendererEditor(true));
            this.setRootVisible(true);
            this.setShowsRootHandles(true);
        }
        
        /**
         * After normal painting, each selected mapping gets the selection colour on both sides of
         * its row's label, and every mapping end in this tree gets a light-grey lead line toward
         * the mapping panel.
         */
        public void paint(Graphics g)
        {
            super.paint(g);
            
            // Draw background on selected mappings
            if(selectedMappings != null)
            {
                Color savedColor;

                for (DataflowMapping mapping : selectedMappings)
                {
                    // The same paint runs for both trees, so each selected mapping tries its left
                    // path first and falls back to its right path when the left one has no bounds
                    // in this tree.
                    TreePath path1 = mapping.getPath1();
                    Rectangle b1 = this.getPathBounds(path1);
                    if(b1 == null)
                    {
                        path1 = mapping.getPath2();
                        b1 = this.getPathBounds(path1);
                    }

                    if (b1 != null)
                    {
                        savedColor = g.getColor();
                        g.setColor(UIManager.getColor("Tree.selectionBackground"));
                        // Two rectangles fill the row to the left and to the right of the label,
                        // leaving the label's own selection painting alone.
                        g.fillRect(0, b1.y, b1.x, b1.height);
                        g.fillRect(b1.x + b1.width, b1.y, 
                                getWidth() - (b1.x + b1.width), b1.height);
                        g.setColor(savedColor);
                    }
                }
            }
           
            // Draw lines and relationship issues
            List<DataflowMapping> mappings = DataFlowUtil.getDataflowMappings(
                                              this, 
                                              leftComponent, 
                                              rightComponent, 
                                              isShowImplicitMappings, 
                                              leftVarRefNodeHash, 
                                              rightVarRefNodeHash);
            
            // The mapping list is recomputed from the model on every paint of each tree.
            if(mappings != null)
            {
                for (DataflowMapping mapping : mappings)
                {
                    boolean implicitMapping = mapping.isImplicit();
                    
                    // For left-tree ends the lead runs from 3 pixels past the label to the tree's
                    // right edge, where the curve in the mapping panel begins.
                    TreePath path1 = mapping.getPath1();
                    if(path1 != null)
                    {
                        Rectangle b1 = this.getPathBounds(path1);
                        if(b1 != null)
                        {
                            g.setColor(Color.lightGray);
                            Graphics2D g2d = (Graphics2D) g;
                            Line2D.Double line = new Line2D.Double(b1.x + b1.width + 3, 
                                                                   b1.y + (b1.height / 2),
                                                                   getWidth(), // x2
                                                                   b1.y + (b1.height / 2));
                            
                            // Implicit mappings get the dotted lead; the stroke set here stays on
                            // the graphics for later drawing in this paint.
                            if (implicitMapping)
                            {
                                g2d.setStroke(implicitStroke);                            
                            }
                            else
                            {                                    
                                g2d.setStroke(standardStroke);
                            }

                            g2d.draw(line);
                        }
                    }
                    
                    // Right-tree ends get a lead from the left edge to 3 pixels before the label.
                    // A path that belongs to the other tree has no bounds here and is skipped.
                    TreePath path2 = mapping.getPath2();
                    if(path2 != null)
                    {
                        Rectangle b2 = this.getPathBounds(path2);
                        if(b2 != null)
                        {
                            g.setColor(Color.lightGray);
                            Graphics2D g2d = (Graphics2D) g;
                            Line2D.Double line = new Line2D.Double(0, // x1
                                                     b2.y + (b2.height / 2),
                                                     b2.x - 3,
                                                     b2.y + (b2.height / 2));

                            if (implicitMapping)
                            {
                                g2d.setStroke(implicitStroke);                            
                            }
                            else
                            {                                    
                                g2d.setStroke(standardStroke);
                            }
                            
                            g2d.draw(line);
                        }
                    }
                }
            }
        }

        /**
         * Rows over a component show its name. Rows over a variable show name, type, mode,
         * structure and, where it can be read, value.
         */
        public String getToolTipText(MouseEvent evt)
        {
            String str = null;
            TreePath path = getPathForLocation(evt.getX(), evt.getY());
            
            if (path != null)
            {
                VariableTreeNode vtn = getVariableTreeNode(path);
                
                if(vtn == null)
                {
                    return null;
                }

                // If tooltip is requested over a component, use its name.
                if (vtn.getVariableReference() == null &&
                        vtn.getComponent() != null)
                {
                    // Component nodes have no variable reference, so the user object's text is
                    // used as the tip.
                    Object objName = vtn.getUserObject();
                    return objName.toString();                    
                }
                
                // Any other node is taken to carry a variable reference; its variable may still be
                // null, which leaves no tooltip.
                DtVariable var = (DtVariable) vtn.getVariableReference().getVariable();
                
                if (var != null)
                {
                    try
                    {
                        int structure = var.getStructure();
                        String type = var.getType();
                        
                        String typeText = 
                                ResMgr.getMessage(CLASS, 67178, "\nType: ") + getTypeString(type);
                        
                        // Aggregates omit the type line.
                        if (structure == 3)
                        {
                            typeText = "";
                        }

                        String valueText = "";
                        // File-typed variables never show a value. Scalars show theirs, and array
                        // elements show one only on leaf nodes that carry indexes.
                        if(!type.equals("com.elranex.datatype.File"))
                        {
                            try
                            {
                                if (structure == 1)
                                {
                                    ScalarVariable sVar = (ScalarVariable) var;
                                    String value = sVar.getValueObj().getAsString();
                                    valueText = "\n" + ResMgr.getMessage(CLASS, 15014, "Value:") + value;
                                }
                                else if (structure == 2)
                                {
                                    if(vtn != null)
                                    {
                                        if(vtn.isLeaf())
                                        {
                                            if(vtn.getIndeces() != null)
                                            {
                                                ArrayVariable aVar = (ArrayVariable) var;
                                                String value = aVar.getValueObj(vtn.getIndeces()).getAsString();
                                                valueText = "\n" + ResMgr.getMessage(CLASS, 15014, "Value:") + value;
                                            }
                                        }
                                    }
                                }    
                            }
                            catch(VarUnsupportedOperationException e)
                            {
                                // Variables that do not support reading a value show no value
                                // line; any other failure shows an error line instead.
                                valueText = "";
                            }
                            catch(Exception e)
                            {
                                valueText = "\n" + ResMgr.getMessage(CLASS, 58340, "Error getting value");
                            }
                        }

                        
                        // The pattern fills name, type line, mode text, structure text and value
                        // line in that order. The type and value pieces start with a newline when
                        // present, so empty strings drop those lines.
                        str = ResMgr.getMessage(CLASS, 67885, "Name: {0}{1}\nMode: {2}\nStructure: {3}{4}", 
                                                        new Object[] { 
                                                                      var.getName(),
                                                                      typeText,
                                                                      getModeString(var.getMode()),
                                                                      VariableUtil.getStructDesc(var.getStructure()),
                                                                      valueText
                                                                     });
                    }
                    catch(VariableException e)
                    {
                        // A failure reading the name, mode or structure replaces the whole tip
                        // with an error text.
                        str = ResMgr.getMessage(CLASS, 7505, "Error getting tooltip");
                        e.printStackTrace();
                    }
                }
            }
            
            return str;
        }
        
        /**
         * Get a string representation of the variable mode.
         */
        private String getModeString(int mode)
        {
            // Mode codes 1 to 4 map to INPUT, OUTPUT, IN/OUT and LOCAL; any other code shows
            // UNKNOWN.
            String str = "";
            
            switch (mode)
            {
                case 1:
                    str = ResMgr.getMessage(CLASS, 47949, "INPUT");
                    break;
                case 2:
                    str = ResMgr.getMessage(CLASS, 8010, "OUTPUT");
                    break;
                case 3:
                    str = ResMgr.getMessage(CLASS, 66348, "IN/OUT");
                    break;
                case 4:
                    str = ResMgr.getMessage(CLASS, 78671, "LOCAL");
                    break;
                default:
                    str = ResMgr.getMessage(CLASS, 19841, "UNKNOWN");
                    break;
            }
            
            return str;
        }
        
        private String getTypeString(String type)
        {
            String str = "";
            
            try
            {
                // Looks up the latest meta model for the type string. A missing model or any
                // lookup exception gives Unknown Type.
                MetaModel tnt = MetaModelManager.instance().lookupMetaModel(type, Version.LATEST);
                
                if(tnt != null)
                {
                    str = tnt.getDisplayName();
                }
                else
                {
                    str = ResMgr.getMessage(CLASS, 81222, "Unknown Type");
                }
            }
            catch(Exception e)
            {
               str = ResMgr.getMessage(CLASS, 81222, "Unknown Type");
            }
            
            return str;
        }
    }

    // Mapping Methods
    public void mappingsChanged()
    {
        // Public entry used by this class and by callers outside it whenever curves may have
        // moved.
        this.paintMappings();
    }
    
    private void paintMappings()
    {
        // Repaints the mapping panel and both scroll panes, so the trees redraw their lead lines
        // and the panel redraws its curves.
        mappingPanel.repaint(); 
        leftScroll.repaint();
        rightScroll.repaint();
    }
    
    /**
     * Paint all of the mappings on the mapping canvas.
     * @param g The specified graphics object from paint().
     */
    private void paintMappings(Graphics g)
    {
        // Store mapping that we represent for mouse clicks.
        mapShapeToPathHash = Collections.synchronizedMap(new LinkedHashMap<GeneralPath, DataflowMapping>());
        
        // The hit-test map was just replaced, so getMappingAt finds only what this paint adds. The
        // mapping list is recomputed from the model and the node maps each time.
        List<DataflowMapping> mappings = 
                DataFlowUtil.getDataflowMappings(this, leftComponent, rightComponent, 
                                     isShowImplicitMappings, 
                                     leftVarRefNodeHash, 
                                     rightVarRefNodeHash);
        
        if (mappings != null)
        {
            int mappingType;
            int direction;
            Iterator itr = mappings.iterator();
            
            if(itr != null)
            {
                while (itr.hasNext())
                {
                    // Default to displaying as normal
                    mappingType = MAPPING_NORMAL;
                    // Colour, type and direction are reset for every mapping before its own values
                    // are chosen.
                    g.setColor(leftToRight);
                    direction = MAP_LEFT_TO_RIGHT;
                    
                    DataflowMapping currentMap = (DataflowMapping)itr.next();
                    
                    if(currentMap != null)
                    {
                        boolean implicitMapping = currentMap.isImplicit();
                        
                        TreePath path1 = currentMap.getPath1();
                        TreePath path2 = currentMap.getPath2();
                        
                        boolean showMapping = true;
                        // Filtering by showOption happens before visibility, so filtered mappings
                        // get no hit-test shape.
                        if (showOption == SHOW_SELECTED)
                        {
                            if ( (leftTree.isPathSelected(path1)) ||
                                    (rightTree.isPathSelected(path2)) )
                            {
                                showMapping = true;
                            }
                            else
                            {
                                showMapping = false;
                            }
                        }
                        else if (showOption == SHOW_PARENT_TO_CHILD)
                        {
                            if (currentMap.getRelationshipDirection() ==
                                    MAP_LEFT_TO_RIGHT)
                            {
                                showMapping = true;
                            }
                            else
                            {
                                showMapping = false;
                            }
                        }
                        else if (showOption == SHOW_CHILD_TO_PARENT)
                        {
                            if (currentMap.getRelationshipDirection() ==
                                    MAP_RIGHT_TO_LEFT)
                            {
                                showMapping = true;
                            }
                            else
                            {
                                showMapping = false;
                            }
                        }
                        
                        if (showMapping == true)
                        {
                            TreePath currPathLeft = path1;
                            TreePath currPathRight = path2;
                            
                            boolean drawLeft = true;
                            boolean drawRight = true;
                            
                            // Mappings missing either end are skipped.
                            if ((currPathLeft == null) || (currPathRight == null)) continue;
                            
                            //Check for node and parent visibility
                            while ( (currPathLeft != null) && 
                                (!leftTree.isVisible(currPathLeft)) )
                            {
                                // A collapsed end is moved up to its nearest visible ancestor; the
                                // flag records that the curve now ends on an ancestor row and is
                                // drawn as hidden.
                                drawLeft = false;
                                currPathLeft = currPathLeft.getParentPath();                            
                            }
                            
                            while ( (currPathRight != null) && 
                                (!rightTree.isVisible(currPathRight)) )
                            {
                                drawRight = false;
                                currPathRight = currPathRight.getParentPath();
                            }
                            
                            Rectangle b1 = null;
                            Rectangle b2 = null;
                            
                        
                            //Only paint mapping if both "representative" paths are viewable
                                if ( (currPathRight != null) && 
                                     (currPathLeft != null) )
                                {
                                    // Bounds are in tree coordinates; the scroll offsets
                                    // subtracted below turn them into mapping-panel y values.
                                    b1 = leftTree.getPathBounds(currPathLeft);
                                    b2 = rightTree.getPathBounds(currPathRight);
                                }
                                
                                // A path with no bounds, for example one walked up to null,
                                // produces no curve and no hit-test shape.
                                if ( (b1 != null) && (b2 != null) )
                                {
                                    GeneralPath gPath = new GeneralPath();
                                    gPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
                                    DataflowMapping otherMapping = null;
                                   
                                    Polygon arrow = null;
                                    Polygon otherArrow = null;
    
                                    Color savedColor = g.getColor();
                                   
                                    // Build the curve between both trees with an arrow head on
                                    // the target side.  If a mapping also exists in the other
                                    // direction, add a second arrow head and treat it as
                                    // bidirectional.
                                    if (currentMap.getRelationshipDirection() == MAP_LEFT_TO_RIGHT)
                                    {
                                        // Highlight depends only on whether the original end paths
                                        // are selected, not on the ancestors used for drawing.
                                        direction = MAP_LEFT_TO_RIGHT;
                                       
                                        if (leftTree.isPathSelected(path1) || rightTree.isPathSelected(path2))
                                        {
                                            mappingType = MAPPING_HIGHLIGHTED; 
                                        }
                                        else
                                        {
                                            mappingType = MAPPING_NORMAL;
                                        }

                                        // The arrow head is a triangle at the right edge, x from
                                        // width-8 to width and y from 3 above to 5 below the row
                                        // centre, shifted by the right scroll offset. Example: a
                                        // row at y 40 with height 16 and no scroll gives points
                                        // (w-8,53), (w-8,45) and (w,49).
                                        int xpoints1[] = { mappingPanel.getWidth() - 8, 
                                                           mappingPanel.getWidth() - 8, 
                                                           mappingPanel.getWidth()
                                                         };
                                        int ypoints1[] = { (b2.y + (b2.height / 2)) + 5 - rightScrollBarValue,
                                                           (b2.y + (b2.height / 2)) - 3 - rightScrollBarValue,
                                                           (b2.y + (b2.height / 2)) + 1 - rightScrollBarValue
                                                         };
                                        arrow = new Polygon(xpoints1, ypoints1, 3);
                                       
                                        float x1 = 0;
                                        // Curve ends sit one pixel below each row's centre after
                                        // removing the scroll. Example: a row at y 40, height 16,
                                        // scrolled by 10 gives 48-10+1 = 39.
                                        float y1 = (float)(b1.y + (b1.height / 2)) - leftScrollBarValue + 1;
                                        float x2 = mappingPanel.getWidth();
                                        float y2 = (float)(b2.y + (b2.height / 2)) - rightScrollBarValue + 1;
                                        float xdiff = x2 - x1;

                                        // First part of curve
                                        gPath.moveTo(x1, y1);
                                        // The path is a 20-pixel straight lead, a cubic with
                                        // control points at one third and two thirds of the width
                                        // at the start and end heights, and a straight tail to the
                                        // arrow's base. Example: width 150 gives control x values
                                        // 49.5 and 99, the curve ends at 130 and the tail at 142.
                                        // getMappingAt reads the first cubic segment.
                                        gPath.lineTo(x1 + 20, y1);
                                        gPath.curveTo(x1 + 0.33f * xdiff, y1, 
                                                      x1 + 0.66f * xdiff, y2, 
                                                      x2 - 20, y2);
                                        gPath.lineTo(x2 - 8, y2);

                                        // Look for right-to-left
                                        TreePath tmpPath1 = path1;
                                        TreePath tmpPath2 = path2;
                                       
                                        // If the same two nodes also have a right-to-left
                                        // dataflow, a second arrow head is added at the left edge
                                        // and the colour switches to bidirectional.
                                        otherMapping = this.getMapping(tmpPath1, tmpPath2, MAP_RIGHT_TO_LEFT);
                                        if (otherMapping != null)
                                        {
                                            int xpoints2[] = { 8, 
                                                               8, 
                                                               0
                                                             };
                                           
                                            int ypoints2[] = { (b1.y + (b1.height / 2)) + 5 - leftScrollBarValue,
                                                               (b1.y + (b1.height / 2)) - 3 - leftScrollBarValue,
                                                               (b1.y + (b1.height / 2)) + 1 - leftScrollBarValue
                                                             };
                                            otherArrow = new Polygon(xpoints2, ypoints2, 3);
                                           
                                            direction = MAP_BIDIRECTIONAL;
                                        }                                    
                                    }
                                    else
                                    {
                                        // Right-to-left mirrors the layout: the arrow sits at the
                                        // left edge and the path starts 8 pixels in so it meets
                                        // the arrow's base, then runs to the full right edge.
                                        direction = MAP_RIGHT_TO_LEFT;
                                       
                                        if (leftTree.isPathSelected(path1) || rightTree.isPathSelected(path2))
                                        {
                                            mappingType = MAPPING_HIGHLIGHTED; 
                                        }
                                        else
                                        {
                                            mappingType = MAPPING_NORMAL;
                                        }

                                        int xpoints1[] = { 8, 8, 0 };
                                        int ypoints1[] = { (b1.y + (b1.height / 2)) + 5 - leftScrollBarValue,
                                                           (b1.y + (b1.height / 2)) - 3 - leftScrollBarValue,
                                                           (b1.y + (b1.height / 2)) + 1 - leftScrollBarValue
                                                         };
                                        arrow = new Polygon(xpoints1, ypoints1, 3);

                                        float x1 = 0;
                                        float y1 = (float)(b1.y + (b1.height / 2)) - leftScrollBarValue + 1;
                                        float x2 = mappingPanel.getWidth();
                                        float y2 = (float)(b2.y + (b2.height / 2)) - rightScrollBarValue + 1;
                                        float xdiff = x2 - x1;
                                       
                                        gPath.moveTo(x1 + 8, y1);
                                        gPath.lineTo(x1 + 20, y1);
                                        gPath.curveTo(x1 + 0.33f * xdiff, y1, 
                                                      x1 + 0.66f * xdiff, y2, 
                                                      x2 - 20, y2);
                                        gPath.lineTo(x2, y2);
                                       
                                        // Look for left-to-right
                                        TreePath tmpPath1 = path1;
                                        TreePath tmpPath2 = path2;
                                        
                                        // A reverse left-to-right dataflow adds the right-edge
                                        // arrow head and turns the curve bidirectional.
                                        otherMapping = this.getMapping(tmpPath1, tmpPath2, MAP_LEFT_TO_RIGHT);
                                        if (otherMapping != null)
                                        {
                                            int xpoints2[] = { mappingPanel.getWidth() - 8, 
                                                               mappingPanel.getWidth() - 8, 
                                                               mappingPanel.getWidth()
                                                             };
                                            int ypoints2[] = { (b2.y + (b2.height / 2)) + 5 - rightScrollBarValue,
                                                               (b2.y + (b2.height / 2)) - 3 - rightScrollBarValue,
                                                               (b2.y + (b2.height / 2)) + 1 - rightScrollBarValue
                                                             };
                                            otherArrow = new Polygon(xpoints2, ypoints2, 3);                                        
                                        
                                            direction = MAP_BIDIRECTIONAL;
                                        }
                                    }
                                   
                                    // Turn on antialiasing for drawing.
                                    Graphics2D g2d = (Graphics2D) g;
                                    // Antialiasing stays on for the rest of this paint, including
                                    // later curves.
                                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                                                         RenderingHints.VALUE_ANTIALIAS_ON);
                                    
                                    // Draw highlight for both mapping sides when selected.
                                    if (leftTree.isPathSelected(path1) && rightTree.isPathSelected(path2))
                                    {
                                        // The highlight band is the same curve running the full
                                        // width, drawn with the 18-pixel stroke before the
                                        // coloured curve so it stays underneath.
                                        GeneralPath hPath = new GeneralPath();
                                       
                                        float x1 = 0;
                                        float y1 = (float)(b1.y + (b1.height / 2)) - leftScrollBarValue + 1;
                                        float x2 = mappingPanel.getWidth();
                                        float y2 = (float)(b2.y + (b2.height / 2)) - rightScrollBarValue + 1;
                                        
                                        float xdiff = x2 - x1; 
                                        hPath.moveTo(x1, y1);
                                        hPath.lineTo(x1 + 20, y1);
                                        hPath.curveTo(x1 + 0.33f * xdiff, 
                                                      y1, 
                                                      x1 + 0.66f * xdiff, 
                                                      y2, 
                                                      x2 - 20, y2);
                                        hPath.lineTo(x2, y2);
                                                                                                                       
                                        g2d.setStroke(highlightStroke);

                                        Color oldColor = g2d.getColor();
                                        Color highlightColor = 
                                            UIManager.getColor("Tree.selectionBackground");
                                        g2d.setColor(highlightColor);                                        
                                                                                 
                                        g2d.draw(hPath);

                                        //Reset color
                                        g2d.setColor(oldColor);
                                    }
                                   
                                    // Choose the stroke for the curve
                                    BasicStroke stroke = null;

                                    // Stroke width and dash encode state. With both ends visible
                                    // the line is solid, or dashed 2 on 5 off when implicit, at
                                    // triple width when highlighted. An end on a hidden node
                                    // forces MAPPING_HIDDEN at single width, with a 10-pixel dash
                                    // for explicit mappings and the implicit dash otherwise.
                                    if (implicitMapping)
                                    {
                                        if (drawLeft && drawRight)
                                        {
                                            if (mappingType == MAPPING_HIGHLIGHTED)
                                            {
                                                stroke = 
                                                    new BasicStroke(lineThickness * 3.0f, 
                                                                    BasicStroke.CAP_BUTT, 
                                                                    BasicStroke.JOIN_MITER, 
                                                                    15, 
                                                                    implicitDashArray, 
                                                                    0f);
                                            }
                                            else
                                            {
                                                stroke = 
                                                    new BasicStroke(lineThickness * 1.0f, 
                                                                    BasicStroke.CAP_BUTT, 
                                                                    BasicStroke.JOIN_MITER, 
                                                                    15, 
                                                                    implicitDashArray, 
                                                                    0f);               
                                            }
                                        }
                                        else
                                        {
                                            mappingType = MAPPING_HIDDEN;
                                            stroke = 
                                                new BasicStroke(lineThickness * 1.0f, 
                                                                BasicStroke.CAP_BUTT, 
                                                                BasicStroke.JOIN_MITER, 
                                                                15, 
                                                                implicitDashArray, 
                                                                0f);               

                                        }
                                    }
                                    else
                                    {
                                        if (drawLeft && drawRight)
                                        {                                    
                                            if (mappingType == MAPPING_HIGHLIGHTED)
                                            {
                                                stroke = new BasicStroke(lineThickness * 3.0f,
                                                                         BasicStroke.CAP_BUTT, 
                                                                         BasicStroke.JOIN_MITER);                               
                                            }
                                            else
                                            {
                                                stroke = new BasicStroke(lineThickness * 1.0f,
                                                                         BasicStroke.CAP_BUTT, 
                                                                         BasicStroke.JOIN_MITER);                               
                                            }
                                        }
                                        else
                                        {
                                            mappingType = MAPPING_HIDDEN;
                                            float dash_array[] = { 10 };
                                            stroke = 
                                                new BasicStroke(lineThickness * 1.0f,
                                                                BasicStroke.CAP_BUTT, 
                                                                BasicStroke.JOIN_MITER, 
                                                                15, 
                                                                dash_array, 
                                                                0f);               
                                        }
                                    }
                                    
                                    g2d.setStroke(stroke);

                                    // The colour is chosen by direction after the stroke, so a
                                    // hidden state set above picks the hidden variant.
                                    Color fillColor = leftToRight;
                                                                        
                                    switch (direction)
                                    {
                                        case MAP_LEFT_TO_RIGHT:
                                        {
                                            // select proper color mapping type
                                            if(mappingType == MAPPING_HIDDEN)
                                            {
                                                fillColor = leftToRightHidden;
                                            }
                                            else if(mappingType == MAPPING_HIGHLIGHTED)
                                            {
                                                fillColor = leftToRightHighlight;
                                            }
                                            else
                                            {
                                                fillColor = leftToRight;
                                            }
                                            
                                            break;
                                        }
                                        case MAP_RIGHT_TO_LEFT:
                                        {
                                            // select proper color mapping type
                                            if(mappingType == MAPPING_HIDDEN)
                                            {
                                                fillColor = rightToLeftHidden;
                                            }
                                            else if(mappingType == MAPPING_HIGHLIGHTED)
                                            {
                                                fillColor = rightToLeftHighlight;
                                            }
                                            else
                                            {
                                                fillColor = rightToLeft;
                                            }
                                            
                                            break;
                                        }
                                        case MAP_BIDIRECTIONAL:
                                        {
                                            // select proper color mapping type
                                            if(mappingType == MAPPING_HIDDEN)
                                            {
                                                fillColor = bidirectionalHidden;
                                            }
                                            else if(mappingType == MAPPING_HIGHLIGHTED)
                                            {
                                                fillColor = bidirectionalHighlight;
                                            }
                                            else
                                            {
                                                fillColor = bidirectional;
                                            }
                                                                                    
                                            break;
                                        }
                                    }
                                   
                                    // Fill the arrow head
                                   
                                    g.setColor(fillColor);
                                    
                                    // Implicit arrow heads are filled at alpha 150 of 255, about
                                    // 59 percent opaque, while the curve itself goes back to the
                                    // full colour below.
                                    if (implicitMapping)
                                    {
                                        g.setColor(new Color(fillColor.getRed(), 
                                                             fillColor.getGreen(), 
                                                             fillColor.getBlue(),
                                                             150));
                                    }
                                    
                                    
                                    
                                    g.fillPolygon(arrow);
                                   
                                    if (otherArrow != null)  
                                    {
                                        g.fillPolygon(otherArrow);
                                    }
                                   
                                    // Draw the curve
                                    if (implicitMapping)
                                    {
                                        g.setColor(fillColor);
                                    }
                                    
                                    g2d.draw(gPath);
                                    
                                    // Only explicit mappings with at least one suppressed variable
                                    // get the warning icon. It is centred on the curve's bounding
                                    // box and moved 4 pixels toward the arrow side and 2 down.
                                    // Example: bounds x 0, width 150 and a 16-pixel icon give a =
                                    // 67, then 71 for left-to-right.
                                    try
                                    {
                                    	if(!currentMap.isImplicit())
                                    	{
                                    		if(currentMap.getDataflow().getSuppressedVarIdList().size() > 0)
                                    		{
                                    			Rectangle gPathRect = gPath.getBounds();
                                    			
                                    			if(gPathRect != null)
                                    			{
                                    				int w = suppressionIcon.getIconWidth();
                                    				int h = suppressionIcon.getIconHeight();
                                    				int a = gPathRect.x + gPathRect.width / 2 - w / 2;
                                    				int b = gPathRect.y + gPathRect.height / 2 - h / 2;
                                    				
                                    				if(currentMap.getRelationshipDirection() == MAP_LEFT_TO_RIGHT)
                                    				{
                                    					a = a + 4;
                                    					b = b + 2;
                                    				}
                                    				else
                                    				{
                                    					a = a - 4;
                                    					b = b + 2;
                                    				}
                                    				
                                    				g.drawImage(suppressionImage, a, b, this);
                                    			}
                                    		}
                                    	}
                                    }
                                    catch(DtModelException e)
                                    {
                                    	// A failure reading the suppression list only loses the
                                    	// icon; the curve is still stored for hit testing.
                                    	SysLog.log(3, e);
                                    }
                                    
                                    // Store mapping that we represent for mouse clicks.
                                    mapShapeToPathHash.put(gPath, currentMap);
                                   
                                    // Restore the graphics color 
                                    g.setColor(savedColor);
                                }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the dataflow found for the two paths in a DataflowMapping with the given direction, or
     * returns null. Model errors are reported through handleException and also give null.
     */
    public DataflowMapping getMapping(TreePath path1, TreePath path2, int relDirection)
    {
        DataflowMapping mapping = null;
        
        try
        {
            DtDataFlow dt = getDtDataflowMapping(path1, path2, relDirection);
            if (dt != null)
            {
                mapping = new DataflowMapping(path1, path2, relDirection, dt);             
            }
        }
        catch(DtModelException e)
        {
            handleException(e, new IString(CLASS, 50895, 
                    "An error occurred attempting to get a mapping."));
        }
        
        return mapping;
    }
    
    /**
     * Get a DtDataFlow object that represents the mapping for given parameters. 
     * 
     * @param path1 Path for tree 1.
     * @param path2 Path for tree 2.
     * @param relDirection Relationship direction.
     * @return
     */
    private DtDataFlow getDtDataflowMapping(TreePath path1, TreePath path2, int relDirection)
            throws DtModelException
    {
        // path1's node supplies the variable called input and path2's node the output, whatever
        // the direction; relDirection only decides which of them is source and which is
        // destination.
        if ((path1 == null) || (path2 == null)) return null;

        VariableTreeNode inputNode = (VariableTreeNode)path1.getLastPathComponent();
        VariableTreeNode outputNode = (VariableTreeNode)path2.getLastPathComponent();

        // Local variables
        VariableReference inVarRef = null;
        VariableReference outVarRef = null;
        DtVariable inputVar = null;
        DtVariable outputVar = null;
        
        // Nodes without a variable, such as component rows, leave the variables null and the
        // method returns null.
        if ((inputNode != null) && (outputNode != null))
        {
            inVarRef = inputNode.getVariableReference();
            outVarRef = outputNode.getVariableReference();

            if (inVarRef != null) inputVar = (DtVariable) inVarRef.getVariable();
            if (outVarRef != null) outputVar = (DtVariable) outVarRef.getVariable();

            // The component whose dataflows are searched; starts at the left component.
            DtComponent comp = leftComponent;

            // The dataflows are looked up on a component chosen by where the right-hand variable
            // lives. If it belongs to the left component's parent or to one of the parent's
            // children, the parent's dataflows are searched; otherwise the left component's own
            // are.
            if (outputVar != null)
            {
                DtComponent parent = comp.getParentComponent();

                if (parent != null)
                {
                    DtComponent outputVarParent = outputVar.getParentComponent();
                    
                    if (parent == outputVarParent || 
                            parent == outputVarParent.getParentComponent())
                    {
                        // The output variable belongs to a sibling or a child of a sibling,
                        // so search the parent's dataflows.
                        comp = parent;  
                    }
                }
            }
            else
            {
                DtComponent parent = leftComponent.getParentComponent();

                if (rightComponent != null)
                {
                    if (parent != null &&
                        (parent == rightComponent || parent == rightComponent.getParentComponent() ))
                    {
                        comp = parent;                         
                    }
                }
                else  // right component is null
                {
                    if ( comp.isInstanceOf("com.elranex.system.component.Activity") ||
                            comp.isInstanceOf("com.elranex.component.Reference"))
                    {
                        comp = parent;
                    }

                } // if rightComp is null
            }

            // A lookup needs both variables and a component to search.
            if (inputVar != null && outputVar != null && comp != null)
            {
                DtVariable source = null;
                DtVariable dest = null;
                int[] fromIndexes = null;
                int[] toIndexes = null;

            	// Left-to-right makes the left variable the source. Any other value swaps them,
            	// together with the element indexes each node carries.
            	if (relDirection == MAP_LEFT_TO_RIGHT)
            	{
                    source = inputVar;
                    dest = outputVar;
                    fromIndexes = inputNode.getVariableReference().getIndexes();
                    toIndexes = outputNode.getVariableReference().getIndexes();
            	}
            	else
            	{
                    source = outputVar;
                    dest = inputVar;
                    fromIndexes = outputNode.getVariableReference().getIndexes();
                    toIndexes = inputNode.getVariableReference().getIndexes();
            	}

                // Several dataflows can join the same two variables when they are arrays; the loop
                // picks the one whose stored element indexes match the nodes'. Indexes are read
                // only for array-typed ends, so a scalar end matches a node with null indexes.
                // Example: a flow from element {1} of an array to a scalar matches node indexes
                // {1} and null.
                Iterator itr = comp.getDataFlowList(source, dest).iterator();
            	
                if (itr != null)
                {
                    while (itr.hasNext())
                    {
                        DtDataFlow df = (DtDataFlow)itr.next();
                        if (df != null)
                        {
                            int[] dsFromIndexes = null;
                            int[] dsToIndexes = null;
                            
                            DtVariable ddf_from = df.getFrom();
                            DtVariable ddf_to = df.getTo();
                            
                            if (ddf_from instanceof DtArrayVariable)
                            {
                            	dsFromIndexes = df.getFromReference().getIndexes();
                            }
                           
                            if (ddf_to instanceof DtArrayVariable)
                            {
                            	dsToIndexes = df.getToReference().getIndexes();
                            }
                           
                            if (isEqual(dsFromIndexes, fromIndexes) && isEqual(dsToIndexes, toIndexes))
                            {
                            	return df;// Get the mapping
                            }
                        }
                    }
                }
                
                
            }
        }

        return null;
    }
    
    /**
     * Check to see if the two index sets are the same.
     * @param x Dimension values.
     * @param y Dimension values.
     * @return Sets are equal or not.
     */
    public boolean isEqual(int x[], int y[])
    {
        // Two nulls or the same array are equal, and a single null is not. Otherwise the lengths
        // and then every element must agree. Example: {1,2} and {1,2} are equal, {1} and {1,0} are
        // not.
        boolean ret = true;
        
        if(x != y)
        {
            if(x == null || y == null)
            {
                return false;
            }
            else
            {
                if(x.length != y.length)
                {
                    ret = false;
                }
               
                if(ret)
                {
                    for(int i = 0; i < x.length; i++)
                    {
                        if(x[i] != y[i])
                        {
                            return false;
                        }
                    }
                }
            }
        }
       
        return ret;
    }
    
    // Button Pane Methods
    private void initColorKeyPanel()
    {
        // The strip is a one-row grid, so the five buttons share its width equally; GridLayout
        // adds columns beyond the three requested because the row count is fixed.
        pnlButtons.setLayout(new GridLayout(1, 3));
        btnLeftToRight.setIcon(IconMgr.getIcon(CLASS, "sdk/resources/leftToRightMapping.gif"));
        btnRightToLeft.setIcon(IconMgr.getIcon(CLASS, "sdk/resources/rightToLeftMapping.gif"));
        btnBidirectional.setIcon(IconMgr.getIcon(CLASS, "sdk/resources/bidirectionalMapping.gif"));
        btnExpandAllButton.setIcon(IconMgr.getIcon(CLASS, "sdk/resources/expandAll.gif"));
        btnCollapseAllButton.setIcon(IconMgr.getIcon(CLASS, "sdk/resources/collapseAll.gif"));
        btnRightToLeft.setHorizontalAlignment(SwingConstants.CENTER);
        btnLeftToRight.setHorizontalAlignment(SwingConstants.CENTER);
        btnBidirectional.setHorizontalAlignment(SwingConstants.CENTER);
        btnExpandAllButton.setHorizontalAlignment(SwingConstants.CENTER);
        btnCollapseAllButton.setHorizontalAlignment(SwingConstants.CENTER);
        
        // Button order follows the arrows: right-to-left, bidirectional, left-to-right, then
        // expand and collapse.
        pnlButtons.add(btnRightToLeft);
        pnlButtons.add(btnBidirectional);
        pnlButtons.add(btnLeftToRight);
        pnlButtons.add(btnExpandAllButton);
        pnlButtons.add(btnCollapseAllButton);
        
        btnRightToLeft.setToolTipText(
                ResMgr.getMessage(CLASS, 39580, "Create a mapping from the " + 
                        "selection(s) on the \nright to the selection(s) on the left."));
        btnLeftToRight.setToolTipText(
                ResMgr.getMessage(CLASS, 64768, "Create a mapping from the " + 
                        "selection(s) on the \nleft to the selection(s) on the right."));
        btnBidirectional.setToolTipText(
                ResMgr.getMessage(CLASS, 90242, "Create a bidirectional mapping " + 
                        "between the selection(s) on the left and the selection(s) on the right."));
        btnExpandAllButton.setToolTipText(
            ResMgr.getMessage(CLASS, 58288, "Expands the elements on both sides of the mapping UI."));
        btnCollapseAllButton.setToolTipText(
            ResMgr.getMessage(CLASS, 34309, "Collapses the elements on both sides of the mapping UI."));
        
        btnRightToLeft.addActionListener(mappingActionListener);
        btnLeftToRight.addActionListener(mappingActionListener);
        btnBidirectional.addActionListener(mappingActionListener);
        btnExpandAllButton.addActionListener(mappingActionListener);
        btnCollapseAllButton.addActionListener(mappingActionListener);
        
        // The direction buttons start disabled, since both trees are still empty.
        enableMappingButtons();
    }

    /**
     * Enable and disable the mappings buttons given the current selections in both
     * trees.
     */
    private void enableMappingButtons()
    {
        // Asks DataFlowUtil whether the current selections can be mapped without moving up the
        // hierarchy. A null answer disables all three direction buttons.
        DataFlowUtil.Mapability mapability = DataFlowUtil.getMapability(this, 
                                                  leftTree.getSelectionPaths(), 
                                                  rightTree.getSelectionPaths(), 
                                                  false);
        
        if (mapability != null)
        {                
            btnLeftToRight.setEnabled(mapability.isLeftToRight());
            btnRightToLeft.setEnabled(mapability.isRightToLeft());
            btnBidirectional.setEnabled(mapability.isBidirectional());
        }
        else
        {
            btnLeftToRight.setEnabled(false);
            btnRightToLeft.setEnabled(false);
            btnBidirectional.setEnabled(false);
        }
    }
    
    /**
     * Map selected elements based on the user's button choice.
     * 
     * @param evt Action event.
     */
    private void handleMappingButtonAction(ActionEvent evt)
    {
        Object oSrc = evt.getSource();
        
        if (oSrc == btnLeftToRight)
        {
            createMapping(MAP_LEFT_TO_RIGHT);
        }
        else if (oSrc == btnRightToLeft)
        {
            createMapping(MAP_RIGHT_TO_LEFT);
        }
        else if (oSrc == btnBidirectional)
        {
            // Bidirectional is two separate mappings, left-to-right first; each call checks the
            // selections on its own.
            createMapping(MAP_LEFT_TO_RIGHT);
            createMapping(MAP_RIGHT_TO_LEFT);
        }
        else if (oSrc == btnExpandAllButton)
        {
            expandAll();
        }
        else if (oSrc == btnCollapseAllButton)
        {
            collapseAll();
        }
    }

    /**
     * Create of a mapping between the selected nodes in both trees.
     * 
     * @param direction The direction of the mapping.
     * @return True if created, otherwise false.
     */
    private boolean createMapping(int direction)
    {        
        boolean ret = false;
        
        // A wait cursor is shown for the duration, and the previous cursor is restored on both
        // return paths.
        Cursor cursor = getCursor();
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// Both trees need a selection here. The buttons are enabled only when DataFlowUtil reports
		// the selections mappable, and drops select the target row before calling.
		final TreePath[] leftSelection = leftTree.getSelectionPaths();
		final TreePath[] rightSelection = rightTree.getSelectionPaths();

		// A one-to-one selection goes through addMapping with an index array holding -1; any other
		// combination goes through addMappings with all selected paths.
		if (leftSelection.length == 1 && rightSelection.length == 1)
		{
			int[] inputIndices =
			{
				-1
			};
			
			ret = DataFlowUtil.addMapping(this, reselectionHandler, leftComponent, 
                    leftSelection[0], rightSelection[0], direction, false, inputIndices);
			setCursor(cursor);
			return ret;
		}

        // Parent paths are taken before the mapping call and expanded after it, so the branches of
        // the selected rows are open once the model change has redrawn the trees.
        TreePath leftParentPath = leftSelection[0].getParentPath();
        TreePath rightParentPath = rightSelection[0].getParentPath();
        ret = DataFlowUtil.addMappings(this, reselectionHandler, leftComponent, 
                leftSelection, rightSelection, direction);

        // Expand nodes along selected path.
        leftTree.expandPath(leftParentPath);
        rightTree.expandPath(rightParentPath);

        setCursor(cursor);

        return ret;
    }

  /**
   * Detects whether the user has performed a drag event from one tree to the other
   * and attempts to create a mapping.
   */
  class Tree1MouseHandler extends MouseInputAdapter
  {
      /**
       * The selection is captured on the first drag event and reused until release. The drag sound
       * plays only on the first event, while dragging is still false.
       */
      public void mouseDragged(final MouseEvent e)
      {           
          if (e.isPopupTrigger())
          {
              // Get out if a popup event occurred.
              return;
          }
          
          if (tree1DragSources == null)
          {
              tree1DragSources = leftTree.getSelectionPaths();
          }

          if(tree1DragSources != null)
          {
              if (dragging == false)
              {
                  if(PreferencesMgr.getBoolean("fiper", "DragSound", false))
                  {
                      SoundManager.playDragSound();
                  }
              }
              
              drag(leftTree, tree1DragSources, e.getPoint());
          }
      }

      public void mouseReleased(MouseEvent e)
      {
          // A drop counts only when a drag is under way and the pointer is inside the right tree.
          // The release point is converted to right-tree coordinates and the row there becomes the
          // right selection.
          if (dragging && mouseInTree2)
          {
              Point target = SwingUtilities.convertPoint(leftTree, e.getPoint(), rightTree);
              TreePath targetPath = rightTree.getPathForLocation(target.x, target.y);
              rightTree.setSelectionPath(targetPath);
              
              if (tree1DragSources != null && targetPath != null)
              {
                  // createMapping(int) reads both trees' current selections, which is why the
                  // target row was selected just above.
                  createMapping(tree1DragSources, targetPath, MAP_LEFT_TO_RIGHT);
              }
              else
              {
                  // A release over empty space in the right tree plays the failure sound when that
                  // preference is on.
                  if(PreferencesMgr.getBoolean("fiper", "DropFailureSound", false))
                  {
                      SoundManager.playDropSound(false);
                  }
              }
          }
          else
          {
              if (e.isPopupTrigger()) 
              {
                handlePopupTrigger(e);                
              }  
          }
          
          // Drag state is always cleared, and the overlay and trees are repainted to remove the
          // drag lines; the status line and cursor are reset as well.
          dragging = false;
          tree1DragSources = null;
          basePanel.repaint();
          leftTree.repaint();
          rightTree.repaint();
          
          setMessage(null);
          setCursor(Cursor.getDefaultCursor());
      }

      /**
       * Popup triggers are checked on press, release and click because platforms differ in which
       * mouse event carries the trigger.
       */
      public void mousePressed(MouseEvent e)
      {
          if (e.isPopupTrigger()) 
          {
            handlePopupTrigger(e);                
          }                    
      }
      
      public void mouseClicked(MouseEvent e)
      {
          if (e.isPopupTrigger()) 
          {
            handlePopupTrigger(e);                
          }                    
      }
      
 
      /**
       * Right-clicking an unselected row selects it alone first, so the menu acts on what was
       * clicked. Component nodes open the component menu and variable nodes the variable menu.
       */
      private void handlePopupTrigger(MouseEvent e)
      {                    
        contextTree = leftTree;
        contextComponent = null;
        
        Point p = e.getPoint();
        
        TreePath path = leftTree.getPathForLocation(p.x, p.y);
        
        if (path != null)
        {
            if (leftTree.isPathSelected(path) == false)
            {
                setLeftSelectedPath(path);
            }
            
            VariableTreeNode vtn = (VariableTreeNode)path.getLastPathComponent();
            
            if (vtn != null)
            {
                // Component nodes record contextComponent for Add Parameter; contextTree is
                // recorded for both menus.
                if (vtn.getComponent() != null)
                {
                    contextComponent = vtn.getComponent();
                    compPopup.show(leftTree, p.x, p.y);               
                }
                else if (vtn.getVariableReference().getVariable() != null) 
                {
                    if (vtn.getVariableReference().getVariable() != null) 
                    {
                        varPopup.show(leftTree, p.x, p.y);               
                    }
                }
            }
        }         
      }     
      
      /**
       * Tracked so the right tree's handler can tell whether a release happened over this tree.
       */
      public void mouseEntered(MouseEvent e)
      {
          mouseInTree1 = true;
      }

      public void mouseExited(MouseEvent e)
      {
          mouseInTree1 = false;
      }
  }

  /**
   * Detects whether the user has performed a drag event from one tree to the other
   * and attempts to create a mapping.
   */
  class Tree2MouseHandler extends MouseInputAdapter
  {
      /**
       * Mirror of the left handler: the right selection is captured once per drag and sent to drag
       * with the right tree as the origin.
       */
      public void mouseDragged(final MouseEvent e)
      {            
          if (e.isPopupTrigger())
          {
              // Get out if a popup event occurred.
              return;
          }          
          
          if (tree2DragSources == null)
          {
              tree2DragSources = rightTree.getSelectionPaths();
          }

          if(tree2DragSources != null)
          {
              if (dragging == false)
              {
                  if(PreferencesMgr.getBoolean("fiper", "DragSound", false))
                  {
                      SoundManager.playDragSound();
                  }
              }
              
              drag(rightTree, tree2DragSources, e.getPoint());
          }
      }

      public void mouseReleased(MouseEvent e)
      {
          // A drop from the right tree needs the pointer inside the left tree; the row there
          // becomes the left selection before the mapping is made right-to-left.
          if (dragging && mouseInTree1)
          {
              Point target = SwingUtilities.convertPoint(rightTree, e.getPoint(), leftTree);
              TreePath targetPath = leftTree.getPathForLocation(target.x, target.y);
              leftTree.setSelectionPath(targetPath);
              
              if (tree2DragSources != null && targetPath != null)
              {
                  // The current selections of both trees are what createMapping(int) maps.
                  createMapping(tree2DragSources, targetPath, MAP_RIGHT_TO_LEFT);
              }
              else
              {                  
                  if(PreferencesMgr.getBoolean("fiper", "DropFailureSound", false))
                  {
                      SoundManager.playDropSound(false);                      
                  }
              }
          }
          else
          {
              if (e.isPopupTrigger()) 
              {
                  handlePopupTrigger(e);                
              }  
          }
          
          dragging = false;
          tree2DragSources = null;
          
          basePanel.repaint();
          leftTree.repaint();
          rightTree.repaint();
          
          setMessage(null);
          setCursor(Cursor.getDefaultCursor());
      }

      public void mousePressed(MouseEvent e)
      {

          if (e.isPopupTrigger()) 
          {
            handlePopupTrigger(e);                
          }                    
      }
      
      public void mouseClicked(MouseEvent e)
      {
          if (e.isPopupTrigger()) 
          {
            handlePopupTrigger(e);                
          }                    
      }
      
      /**
       * Same as the left handler's popup logic, acting on the right tree.
       */
      private void handlePopupTrigger(MouseEvent e)
      {                    
        contextTree = rightTree;
        contextComponent = null;
        
        Point p = e.getPoint();
        
        TreePath path = rightTree.getPathForLocation(p.x, p.y);
        
        if (path != null)
        {
            if (rightTree.isPathSelected(path) == false)
            {
                setRightSelectedPath(path);
            }
            
            VariableTreeNode vtn = (VariableTreeNode)path.getLastPathComponent();
            
            if (vtn != null)
            {
                if (vtn.getComponent() != null)
                {
                    contextComponent = vtn.getComponent();
                    compPopup.show(rightTree, p.x, p.y);               
                }
                else if (vtn.getVariableReference().getVariable() != null) 
                {
                    if (vtn.getVariableReference().getVariable() != null) 
                    {
                        varPopup.show(rightTree, p.x, p.y);               
                    }
                }
            }
        }         
      }

      /**
       * Read by the left tree's handler to recognise a drop on this tree.
       */
      public void mouseEntered(MouseEvent e)
      {
          mouseInTree2 = true;
      }

      public void mouseExited(MouseEvent e)
      {
          mouseInTree2 = false;
      }
  }
     
  /**
   * Drawing to be done while the user drags from one tree to another.
   * 
   * @param tree The JTree in which the user started drag.
   * @param src The starting TreePaths.
   * @param currentPoint The current point of the cursor.
   */
  private void drag(JTree tree, TreePath[] src, Point currentPoint)
  {        
      // Draws drag feedback straight onto the overlay's Graphics rather than through paint, so
      // basePanel is first repainted immediately under the overlay to wipe the previous frame.
      dragging = true;

      Graphics g = pnlMapCreation.getGraphics();
      Rectangle ovalBounds = pnlMapCreation.getBounds();
      
      basePanel.paintImmediately(ovalBounds);
      
      Rectangle mappingPanelBounds = mappingPanel.getBounds();
      
      // Drawing is clipped to the overlay's width and the mapping panel's vertical span.
      g.clipRect(ovalBounds.x, mappingPanelBounds.y, ovalBounds.width, mappingPanelBounds.height);
      
      int rCount = src.length; 
      Rectangle[] allRects = new Rectangle[rCount];
      
      for (int i = 0; i < rCount; i++)
      {
          // Each source row's bounds are taken in its tree and then converted to overlay
          // coordinates below.
          allRects[i] = tree.getPathBounds(src[i]);           
      }
     
      Rectangle[] allTransRects = new Rectangle[allRects.length];
      
      Point startPoint = null;
      Point targetPoint = null;
 
      
      JTree otherTree = null;
      TreePath[] leftSel = null;
      TreePath[] rightSel = null;

      int mappingType = MAP_LEFT_TO_RIGHT;
      int[] oovals = new int[allRects.length];
      Image cursorImg = mapNone;
      
      // From the left tree each line starts at the right end of a selected row; from the right
      // tree, at its left end. The cursor is converted into overlay coordinates and from there
      // into the other tree's coordinates to find the row under it.
      if (tree == leftTree)
      {
          for (int i = 0; i < rCount; i++)
          {
              allTransRects[i] = SwingUtilities.convertRectangle(leftTree, allRects[i], pnlMapCreation); 
              oovals[i] = allTransRects[i].x + allTransRects[i].width; 
          }
          
          startPoint = SwingUtilities.convertPoint(leftTree, currentPoint, pnlMapCreation);
          otherTree = rightTree;
          targetPoint = SwingUtilities.convertPoint(pnlMapCreation, startPoint, rightTree);
          leftSel = tree1DragSources;
          mappingType = MAP_LEFT_TO_RIGHT;
          Image cursorImage = mapLtoR;
      }
      else if (tree == rightTree)
      {
         for (int i = 0; i < rCount; i++)
         {
             allTransRects[i] = SwingUtilities.convertRectangle(rightTree, allRects[i], pnlMapCreation);            
             oovals[i] = allTransRects[i].x; 
         }
         
         startPoint = SwingUtilities.convertPoint(rightTree, currentPoint, pnlMapCreation);
         otherTree = leftTree;
         targetPoint = SwingUtilities.convertPoint(pnlMapCreation, startPoint, leftTree);
         rightSel = tree2DragSources;
         mappingType = MAP_RIGHT_TO_LEFT;
         Image cursorImage = mapRtoL;
      }
      
      // Find the top-most and bottom-most values of the various selected items on the tree.
      // We will draw lines from the top and bottom
      int minIndex = 0;
      // minIndex and maxIndex track the top-most and bottom-most source rows by y; those two
      // always get a line even when outside the panel's span.
      int maxIndex = allTransRects.length - 1;      
      
      for (int i = 0; i < oovals.length; i++)
      {
          if (allTransRects[i].y < allTransRects[minIndex].y)
          {
              minIndex = i; 
          }
          
          if (allTransRects[i].y > allTransRects[maxIndex].y)
          {
              maxIndex = i; 
          }
      }
      
      Color saveColor = g.getColor();
      g.setColor(mapCreateColor);
      
      Graphics2D g2d = (Graphics2D) g;
      
      // Draw lines from out selected object to the cursor.      
      for (int i = 0; i < oovals.length; i++)
      {
          // If the current object is the minimum index or maximum index
          // or it is within the range of the mapping panel's bounds,
          // draw a cursor line to it.  An object might be within the range
          // of an object with a lesser or greater y value so we want to make
          // sure that the minimum and maximum indices are also allowed to draw
          // lines to the cursor since they might be the only mappings within the
          // mapping panel's bounds
          if (i == minIndex || i == maxIndex ||
              ((allTransRects[i].y + allTransRects[i].height >= mappingPanelBounds.y) &&
               (allTransRects[i].y <= mappingPanelBounds.y + mappingPanelBounds.height)))
          {
              // Each drawn line gets a 6-pixel dot at its row end and another at the cursor,
              // joined by a 2-pixel grey line.
              g.fillOval(oovals[i], allTransRects[i].y+allTransRects[i].height/2 - 3, 6, 6);
  
              Line2D.Double line = new Line2D.Double(oovals[i], 
                                                     allTransRects[i].y + allTransRects[i].height / 2.0, 
                                                     startPoint.x, 
                                                     startPoint.y);
  
              BasicStroke stroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);                               
              g2d.setStroke(stroke);
              g2d.draw(line);
   
              g.fillOval(startPoint.x - 3, startPoint.y - 3, 6, 6);              
          }
      }
      
      if (otherTree != null && targetPoint != null)
      {
          // The row under the cursor in the other tree is selected while the drag goes on, and it
          // becomes that side's selection for the mapability test.
          TreePath targetPath = otherTree.getPathForLocation(targetPoint.x, targetPoint.y);
          
          if (targetPath != null)
          {
              boolean allowMoveUp = false;
              DataFlowUtil.Mapability mapability = null;
              String message = null;

              // The tree that is dragged over gets the target path as its selection.
              if (mappingType == MAP_LEFT_TO_RIGHT)
              {
                  // Mapping from left to right, put the right here.
                  rightSel = new TreePath[]{targetPath};
              }
              else
              {
                  // Mapping from right to left, put the left here.
                  leftSel = new TreePath[]{targetPath};
              }
              
              otherTree.setSelectionPath(targetPath);
              
              // First try without, then with moving up the hierarchy.
              for (int j = 0; j <= 1; j++)
              {
                  // Tries a strict check first and, only if that returns null, a check that allows
                  // moving up the hierarchy. The first non-null answer sets the direction.
                  allowMoveUp = (j == 1);
  
                  mapability = DataFlowUtil.getMapability(this, leftSel, rightSel, allowMoveUp);
                  
                  if (mapability != null && mapability.getMappingInfo() != null)
                  {
                      message = mapability.getMappingInfo().getMessage();
                  }
                  
                  if (mapability != null)
                  {
                      if (mapability.isLeftToRight())
                      {
                          mappingType = MAP_LEFT_TO_RIGHT;
                      }
                      else if (mapability.isRightToLeft())
                      {
                          mappingType = MAP_RIGHT_TO_LEFT;
                      }
                      
                      break;
                  }
              }
             
              // The cursor shows the direction a drop would create. A non-null answer that allows
              // neither direction shows the no-map cursor and its explanation in the status line.
              if (mapability != null)
              {
                  message = null;
                 
                  if (mappingType == MAP_LEFT_TO_RIGHT && mapability.isLeftToRight() == true)
                  {
                      cursorImg = mapLtoR;
                  }
                  else if (mapability.isRightToLeft() == true)
                  {
                      cursorImg = mapRtoL;
                  }
                  else
                  {
                      cursorImg = mapNone;
                      
                      if (mapability.getMappingInfo() != null)
                      {
                          message = mapability.getMappingInfo().getMessage();
                      }
                  }
              }
              else
              {
                  cursorImg = mapNone;
              }
              
              setMessage(message);
          }
          else
          {
              cursorImg = mapNone;
          }
      }       
      else
      {
          cursorImg = mapNone;
      }
      
      Image image = cursorImg;
      // The custom cursor's hot spot is 8 pixels down the left edge of the image.
      Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0,8), "");
      setCursor(c);
      
      // Reset graphic's old color
      g.setColor(saveColor);        
  }

  /**
   * Creates mappings between the current selections of both trees, storing
   * and restoring the tree state around the change.
   * 
   * @param leftSelection Source paths.
   * @param rightPath Target path.
   * @param relationshipType Relationship direction.
   */
  private void createMapping(TreePath[] leftSelection, TreePath rightPath, int relationshipType)
  {
      // Brackets the mapping with prepare and reselect on the reselection handler and with
      // storeState/restoreState on both trees, so the rebuild that follows the model change keeps
      // expansion and selection.
      Reselection rsHandler = getReselectionHandler();
      
      if(rsHandler != null)
      {
          rsHandler.prepare();
      }
      
      try
      {
          storeState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);
          storeState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
      }
      catch(DtModelException e)
      {
          SysLog.log(3, e, new IString(CLASS, 89847, "Error while attempting " +
          "to store state."));
      }
      
      // The result only chooses the success or failure sound.
      boolean success = createMapping(relationshipType);
      
      if(PreferencesMgr.getBoolean("fiper", "DropSuccessSound", false))
      {
          SoundManager.playDropSound(success);
      }

      try
      {
          // The right tree is restored before the left, the reverse of the store order.
          restoreState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
          restoreState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);
      }
      catch(DtModelException e)
      {
          SysLog.log(3, e, new IString(CLASS, 54533, "Error while attempting " +
          "to restore state."));          
      }
      
      if(rsHandler != null)
      {
          rsHandler.reselect();
      }
  }

  public void setMessage(String msg)
  {
      // Blank or null text writes a single space with 0 as the second argument; non-blank text is
      // passed with 3.
      if (msg != null && msg.trim().length() >= 1)
      {
          statusBean.setMessage(msg, 3);
      }
      else
      {
          statusBean.setMessage(" ", 0);
      }
  }
          
  /**
   * Selecting a path fires the selection listener, which refreshes details, buttons and curves.
   */
  public void setLeftSelectedPath(TreePath path)
  {
      leftTree.setSelectionPath(path);
  }
  
  public void setRightSelectedPath(TreePath path)
  {
      rightTree.setSelectionPath(path);
  }
 
  private void initPopupMenus()
  {
      // The check boxes take their initial state from the preference-backed flags. The
      // implicit-mapping box then switches to the shared model, so the setSelected just before it
      // affects only the box's default model, and the shared model's state from init decides what
      // is shown.
      varPopupAlphabetical.setSelected(isSortSelected);
      varPopupShowImplicitMappings.setSelected(isShowImplicitMappings);
      varPopupShowImplicitMappings.setModel(showImplicitModel);

      compPopupAdd.setIcon(IconMgr.getIcon(CLASS, "sdk/resources/parameterNew.gif"));
      compPopupExpandAll.setIcon(IconMgr.getIcon(CLASS, "sdk/resources/expandAll.gif"));
      compPopupCollapseAll.setIcon(IconMgr.getIcon(CLASS, "sdk/resources/collapseAll.gif"));

      varPopupAddTo.setIcon(IconMgr.getIcon(CLASS, "sdk/resources/parameterAdd.gif"));
      varPopupDelete.setIcon(IconMgr.getIcon(CLASS, "sdk/resources/parameterDelete.gif"));

      compPopup.add(compPopupAdd);
      compPopup.add(compPopupExpandAll);
      compPopup.add(compPopupCollapseAll);

      varPopup.add(varPopupDelete);
      varPopup.addSeparator();
      varPopup.add(varPopupAddTo);
      varPopup.addSeparator();
      varPopup.add(varPopupAlphabetical);
      varPopup.add(varPopupShowImplicitMappings);
      varPopup.addSeparator();
      varPopup.add(varPopupExpandAll);
      varPopup.add(varPopupCollapseAll);

      varPopup.addPopupMenuListener(new PopupMenuListener()
      {
          public void popupMenuCanceled(PopupMenuEvent evt){}
          public void popupMenuWillBecomeInvisible(PopupMenuEvent evt){}
          
          // Decides Delete and Add Parameter To Aggregate each time the menu opens. Delete needs
          // the first selected variable to be editable and no later one to be read-only; Add To
          // needs that plus a single aggregate selection. Example: selecting editable A and then
          // read-only B leaves Delete disabled.
          public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
          {              
              boolean canDelete = false;   
              boolean canAdd = true;
              boolean isAggregate = false;
              if (contextTree != null)
              {                                          
                  try
                  {
                      TreePath[] paths = contextTree.getSelectionPaths();
                      
                      if (paths != null)
                      {
                          Variable var = null;
                          int size = paths.length;
                          for (int i = 0; i < size; i++)
                          {
                              TreePath path = paths[i];
                              VariableTreeNode vtn = (VariableTreeNode)path.getLastPathComponent();
    
                              if (vtn != null)
                              {
                                  if (vtn.getVariableReference().getVariable() != null)
                                  {
                                      var = vtn.getVariableReference().getVariable();
                                      
                                      if (var != null)
                                      {
                                          // Special-case, if the aggregate variable is selected only,
                                          // then let an add action be performed.
                                          if(size == 1 && var.getStructure() == 3)
                                          {
                                              isAggregate = true;
                                          }

                                          if (i == 0)
                                          {
                                              // We know its a datatype variable so just cast and go.
                                              if (((DtVariable)var).isEditable() == true)
                                              {
                                                  canDelete = true;// Then, at least the first ones are editable
                                              }                                          
                                          }
                                          else
                                          {
                                              // We know its a datatype variable so just cast and go.
                                              if (((DtVariable)var).isEditable() == false)
                                              {
                                                  canDelete = false;// the ones after that are not
                                              }                                                                              
                                          }
                                      }
                                  }
                                  else
                                  {
                                      canAdd = false;
                                  }
                              }
                              else
                              {
                                  canDelete = false;// We cannot delete paths where not everything is variables
                                  canAdd = false;
                                  isAggregate = false;
                                  break;
                              }                                                                                           
                          }
                      }
                  }
                  catch (Exception exc)
                  {
                      exc.printStackTrace();
                  }
              }
              
              varPopupDelete.setEnabled(canDelete && canAdd);
              varPopupAddTo.setEnabled(canDelete && isAggregate);
          }
      });
      
      compPopup.addPopupMenuListener(new PopupMenuListener()
      {
          public void popupMenuCanceled(PopupMenuEvent evt){}
          public void popupMenuWillBecomeInvisible(PopupMenuEvent evt){}
          
          // Add Parameter is enabled only for an editable component; an error reading that leaves
          // it disabled.
          public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
          {
              boolean isEditable = false;
                
              if (contextComponent != null)
              {
                  try
                  {
                      isEditable = contextComponent.isEditable();
                  }
                  catch(Exception e)
                  {
                      e.printStackTrace();
                  }
                  
              }
                
              compPopupAdd.setEnabled(isEditable);
          }
      });
      
      // The dialog opens for the component that was right-clicked, and the context is cleared
      // afterwards.
      compPopupAdd.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent evt)
          {
              if (contextComponent != null)
              {
                  addVariable(contextComponent);
              }
              
              contextComponent = null;
          }
      });
      
      compPopupExpandAll.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent evt)
          {
              try
              {
                  expandAll();
              }
              catch(Exception e)
              {
                  handleException(e, new IString(CLASS, 41757, "An error occurred " +
                  "while attempting to expand all tree nodes."));
              }
          }
      });
      
      compPopupCollapseAll.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent evt)
          {              
              try
              {
                  collapseAll();
              }
              catch(Exception e)
              {
                  handleException(e, new IString(CLASS, 41757, "An error occurred " +
                  "while attempting to expand all tree nodes."));
              }
          }
      });
      
      // Acts only on a single selected aggregate and opens the new-parameter dialog preset for it.
      varPopupAddTo.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent evt)
          {
              if (contextTree != null)
              {
                  if (contextTree.getSelectionCount() == 1)
                  {
                      TreePath path = contextTree.getSelectionPath();                      
                      VariableTreeNode vtn = (VariableTreeNode)path.getLastPathComponent();
                      
                      if (vtn != null)
                      {
                          if (vtn.getVariableReference().getVariable() != null)
                          {
                              Variable var;
                              var = vtn.getVariableReference().getVariable();
                              try
                              {
                                  if (var != null && var.getStructure() == 3)
                                  {
                                      // We know its a datatype variable so just cast and go.
                                      addVariable((DtAggregateVariable)var);
                                  }
                              }
                              catch (VariableException exc)
                              {
                                  handleException(exc, new IString(CLASS, 15699, "Error adding variable to aggregate"));
                              }
                          }
                      }
                  }
              }
              
              contextTree = null;
          }
      });
      
      // Deletion uses every selected row of the tree the menu was opened on.
      varPopupDelete.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent evt)
          {              
              if (contextTree != null)
              {
                  deleteSelectedVariables(contextTree);                  
              }
              
              contextTree = null;
          }
      });
      
      // Saves the new sort preference and rebuilds both trees with state kept, since sort order is
      // applied only when nodes are built.
      varPopupAlphabetical.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent evt)
          {
              if (contextTree != null)
              {
                  isSortSelected = varPopupAlphabetical.isSelected();
                  PreferencesMgr.putBoolean("FIPER_DEFAULT", "SORT_MAPPING_TAB_ALPHABETICALLY", isSortSelected);

                  try
                  {
                      fullRepaintRestoringState();
                  }
                  catch(Exception e)
                  {
                      handleException(e, new IString(CLASS, 78183, "An error occurred " +
                      "while attempting to change the variable sort options in the tree."));
                  }
              }
              
              contextTree = null;
          }
      });
    
      // Both Show Implicit Mappings items end here, and either one reads the same shared model.
      varPopupShowImplicitMappings.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent evt)
          {
              toggleShowImplicitMappings();
          }
      });

      
      // Both trees are expanded, whichever one the menu came from.
      varPopupExpandAll.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent evt)
          {
              if (contextTree != null)
              {
                  try
                  {
                      expandAll();
                  }
                  catch(Exception e)
                  {
                      handleException(e, new IString(CLASS, 41757, "An error occurred " +
                      "while attempting to expand all tree nodes."));
                  }
              }
              
              contextTree = null;
          }
      });
      
      varPopupCollapseAll.addActionListener(new ActionListener()
      {
          public void actionPerformed(ActionEvent evt)
          {
              if (contextTree != null)
              {
                  try
                  {
                      collapseAll();
                  }
                  catch(Exception e)
                  {
                      handleException(e, new IString(CLASS, 32311, "An error occurred " +
                      "while attempting to collapse all tree nodes."));
                  }
              }
              
              contextTree = null;
          }
      });
  }
  
  private void toggleShowImplicitMappings()
  {
      // Reads the shared model, so either check box gives the same result. The preference is saved
      // before the rebuild.
      isShowImplicitMappings = showImplicitModel.isSelected();
      PreferencesMgr.putBoolean("FIPER_DEFAULT", "SHOW_IMPLICIT_MAPPINGS", isShowImplicitMappings);

      try
      {
          fullRepaintRestoringState();
      }
      catch(Exception e)
      {
          handleException(e, new IString(CLASS, 71676, "An error occurred " +
          "while attempting to change the implicit mapping viewing options in the tree."));
      }
      
      contextTree = null;
      
  }
  
  private void fullRepaintRestoringState() throws DtModelException, VariableException
  {      
      // Stores both states, rebuilds right then left, and restores in the same order. The rebuild
      // is needed because the node maps feed the mapping list that painting uses.
      storeState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);
      storeState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
      
      updateRightTree();
      updateLeftTree();
      
      restoreState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
      restoreState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);      
  }
  
  private void addVariable(DtComponent component)
  {    
      // Opens a new-parameter dialog under the top-level window, cast to Frame when it is not a
      // Dialog. The default name comes from a resource message.
      NewVariableConfiguration config = new NewVariableConfiguration();
      config.setName(ResMgr.getMessage(CLASS, 46974, "parameter"));
      NewVariableDialog nvb = null;
      
      Container parent = this.getTopLevelAncestor();
      
      if (parent instanceof Dialog)
      {
          nvb = new NewVariableDialog((Dialog)parent, config);               
      }
      else
      {
          nvb = new NewVariableDialog((Frame)parent, config);                                  
      }

      // The dialog gets the owning component; any node that results arrives through
      // parameterAdded.
      nvb.setParentComponent(component);
      nvb.setVisible(true);
  }
   
  private void addVariable(DtAggregateVariable var)
  {
      try
      {
          // Presets the name from DtUtils and fixes the mode to the aggregate's, so the new member
          // shares the aggregate's mode. A failure before the dialog shows is printed and no
          // dialog opens.
          NewVariableConfiguration config = new NewVariableConfiguration();      
          String defaultName = "";
          
          try
          {
              defaultName = DtUtils.getDefaultParameterName(var);
          }
          catch (Exception exc)
          {
              exc.printStackTrace();
          }
  
          config.setName(defaultName);
          config.setMode(var.getMode());
          config.setModeEditable(false);
          
          NewVariableDialog nvb = null;
          
          Container parent = this.getTopLevelAncestor();
          
          if (parent instanceof Dialog)
          {
              nvb = new NewVariableDialog((Dialog)parent, config);               
          }
          else
          {
              nvb = new NewVariableDialog((Frame)parent, config);                                  
          }
  
          // The parent is passed as a whole-variable reference to the aggregate.
          nvb.setParentVariable(getReferenceForVariable(var, null));          
          nvb.setVisible(true);
      }
      catch (Exception exc)
      {
          exc.printStackTrace();
      }
  }  
   
  private void deleteSelectedVariables(JTree tree)
  {
      // Collects the editable variables among the selected rows, asks for one confirmation, and
      // deletes them inside one model transaction opened from the first variable's manager.
      if(tree != null)
      {
          TreePath[] paths = tree.getSelectionPaths();
          
          if(paths != null)
          {
              try
              {
                  // Both trees' states are saved before deletion, since removals can rebuild or
                  // prune either tree.
                  storeState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);
                  storeState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
              }
              catch(DtModelException e)
              {
                  SysLog.log(3, e, new IString(CLASS, 89847, "Error while attempting " +
                  "to store state."));
              }
              
              try
              {
                  List<DtVariable> varList = new ArrayList<DtVariable>();
                  
                  for(TreePath path : paths)
                  {
                     VariableTreeNode vtn = (VariableTreeNode)path.getLastPathComponent();
                                          
                     if(vtn != null)
                     {
                         if(vtn.getVariableReference() != null)
                         {
                             DtVariable var = (DtVariable) vtn.getVariableReference().getVariable();
                             
                             if(var != null)
                             {
                                 // Only editable variables can be deleted.
                                 if(var.isEditable())
                                 {
                                     varList.add(var);
                                 }
                             }
                         }
                     }
                  }

                  // Nothing is asked or deleted when no selected variable is editable.
                  if (!varList.isEmpty() && JOptionPane.showConfirmDialog(
                          this, 
                          ResMgr.getMessage(CLASS, 14040, 
                          "Are you sure you would like to delete all the selected parameters?"), 
                          ResMgr.getMessage(CLASS, 65170, "Confirm Delete"), 
                          JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
                  {
                      DtModelManager manager = null;
                      
                      try
                      {
                          // A failure getting the manager leaves it null, and the deletion then
                          // runs without a transaction.
                          manager = varList.get(0).getModelManager();
                      }
                      catch(Exception e)
                      {
                          // Intentionally do nothing an continue
                      }
                      
                      // Start the transaction
                      if(manager != null)
                      {
                          manager.startTransaction();
                      }
                      
                      try
                      {
                          // One choice object is shared across the loop, so a Yes to All or No to
                          // All given for one variable applies to the rest.
                          AtomicReference<UserChoice> choice = new AtomicReference<UserChoice>(UserChoice.UNKNOWN);
    
                          // Delete the variables mapped to each var in the list if there are any.
                          for(DtVariable var : varList)
                          {
                              removeVariable(var, choice, varList.size());
                          }
                      }
                      finally
                      {
                          // The reselection handler's prepare and reselect bracket endTransaction;
                          // exceptions while ending the transaction are ignored.
                          try
                          {
                              if(manager != null)
                              {
	                              if(reselectionHandler != null)
	                              {
	                                  reselectionHandler.prepare();
	                              }
	                              manager.endTransaction();
	                              if(reselectionHandler != null)
	                              {
	                                  reselectionHandler.reselect();
	                              }
                              }
                          }
                          catch(Exception e)
                          {
                              // No cleanup necessary
                          }
                      }
                  }
              }
              catch(Throwable t)
              {
                  // Any failure, including one thrown by removeVariable, shows an error dialog.
                  JOptionPane.showMessageDialog(this, 
                          ResMgr.getMessage(CLASS, 28998, "An error occurred deleting the variable. " + 
                          "The variable was not deleted."), 
                          ResMgr.getMessage(CLASS, 97920, "Variable Deletion Error"), 
                          JOptionPane.ERROR_MESSAGE);
              }

              try
              {
                  // Restores right then left after the deletion, whatever its outcome.
                  restoreState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
                  restoreState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);
              }
              catch(DtModelException e)
              {
                  SysLog.log(3, e, new IString(CLASS, 54533, "Error while attempting " +
                  "to restore state."));
              }
          }
      }
  }

  /**
   * Removes one parameter and, if the user agrees, the parameters mapped to or from it that
   * VariableUtil reports as deletable. The prompt is skipped when an earlier answer was Yes to All
   * or No to All.
   */
  public void removeVariable(DtVariable var,
          AtomicReference<UserChoice> choice,
    	  int selectionCount)  
    throws Throwable
  {
      if (var != null)
      {    	  
          ArrayList<DtVariable> vars = new ArrayList<DtVariable>();
          vars.add(var);

          try
          {
        	  // Determine if the variables are mapped. 
              if(var.isMapped())
              {
            	  String varName = var.getName();
            	  Collection<DtVariable> mappedVariables = VariableUtil.getDeletableMappedVariables(var);

            	  if (!mappedVariables.isEmpty())
            	  {
                      // UNKNOWN, YES and NO all lead to a new prompt for the next mapped variable.
                      if(choice.get() != UserChoice.YES_TO_ALL && choice.get() != UserChoice.NO_TO_ALL) 
                      {
                      	// The variables are mapped. Determine what action to take.
                          String[] options = UserChoice.getOptions(selectionCount);
                          
                          int answer = JOptionPane.showOptionDialog(
                                  this,
                                  ResMgr.getMessage(CLASS, 11420, 
                                  "{0} is mapped to/from parameters in other components.\n" +
                                  "Would you like to delete all instances of this parameter?", 
                                  varName),
                                  ResMgr.getMessage(CLASS, 31747, "Delete All?"),
                                  JOptionPane.DEFAULT_OPTION,
                                  JOptionPane.QUESTION_MESSAGE,
                                  null,
                                  options,
                                  options[0]);
                          
                          choice.set(UserChoice.valueOf(answer, selectionCount));                      
                      }
                      
                      // Yes adds the mapped variables. Cancel empties the list, so not even this
                      // variable is removed. No, No to All and Unknown keep only this variable.
                      if(choice.get() == UserChoice.YES || choice.get() == UserChoice.YES_TO_ALL)
                      {
                          vars.addAll(mappedVariables);
                      }
                      else if(choice.get() == UserChoice.CANCEL)
                      {
                    	  // Clear the list
                    	  vars.clear();
                      }                       
                  }
              }
          }
          catch (Exception e)
          {
              // A failure while checking mappings is logged, and the variable is still removed on
              // its own.
              SysLog.log(3, e,
                           new IString(CLASS, 40384, "Error attempting to delete parameters mapped to/from {0}", var.getName()));
          }

          // Remove the list of variables in the vars list.
          for(DtVariable vr : vars)
          {
        	  // Each variable is removed from its owner: from a component by removeParameter, from
        	  // an aggregate by member name.
        	  DtModelElement parent = vr.getParent();
        	  
        	  if (parent instanceof DtComponent)
        	  {
                  ((DtComponent)parent).removeParameter(vr);
        	  }
        	  else if (parent instanceof DtAggregateVariable) 
        	  {
                  ((DtAggregateVariable)parent).removeMember(vr.getName());
        	  }
          }
      }
  }

  private void updateLeftDetails()
  {
      // Only a single selection fills the edit panel; no selection or several clear it. A node
      // without a variable reference, such as a component row, passes null with the node's
      // indexes.
      VariableTreeNode vtn = null;
      
      if (leftTree.getSelectionCount() == 1)
      {
          vtn = getVariableTreeNode(leftTree.getSelectionPath());
      }
      
      if (vtn != null)
      {
          DtVariable newValue = null;
          VariableReference vr = vtn.getVariableReference();
          
          if (vr != null)
          {
              newValue = (DtVariable) vr.getVariable();    
          }
          
          try
          {  
              leftVarEditBean.setVariable(newValue, vtn.getIndeces(), vtn.isRoot());
          }
          catch (Exception e)
          {
              handleException(e, new IString(CLASS, 59950, "Error getting details for left variable."));
          }
      }
      else
      {
          try
          {
              leftVarEditBean.setVariable(null, null, false);
          }
          catch (Exception e)
          {
              handleException(e, new IString(CLASS, 59950, "Error getting details for left variable."));
          }
      }
  }

  private void updateRightDetails()
  {
      // Same logic as updateLeftDetails for the right tree and its edit panel.
      VariableTreeNode vtn = null;
      
      if (rightTree.getSelectionCount() == 1)
      {
          vtn = getVariableTreeNode(rightTree.getSelectionPath());
      }
      
      if (vtn != null)
      {
          DtVariable newValue = null;
          VariableReference vr = vtn.getVariableReference();
          
          if (vr != null)
          {
              newValue = (DtVariable) vr.getVariable();    
          }
          
          try
          {  
              rightVarEditBean.setVariable(newValue, vtn.getIndeces(), vtn.isRoot());
          }
          catch (Exception e)
          {
              handleException(e, new IString(CLASS, 16611, "Error getting details for right variable."));
          }
      }
      else
      {
          try
          {
              rightVarEditBean.setVariable(null, null, false);
          }
          catch (Exception e)
          {
              handleException(e, new IString(CLASS, 16611, "Error getting details for right variable."));
          }
      }
  }

  private void handleTreeSelection(TreeSelectionEvent evt)
  {  
      // Updates the detail panel of the changed tree, re-evaluates the direction buttons and
      // recomputes which mappings join selected rows. The repaint then lets MapTree shade those
      // rows.
      Object oSrc = evt.getSource();
      
      if (oSrc == leftTree)
      {
          leftTreeSelectionChanged();
      }
      else if (oSrc == rightTree)
      {
          rightTreeSelectionChanged();
      }
    
      enableMappingButtons();
      // Recomputed on every selection change, so selectedMappings mirrors the trees' selections.
      selectedMappings = getSelectedMappings();
      mappingsChanged();
  }
  
  private void leftTreeSelectionChanged()
  {
      updateLeftDetails();
  }

  private void rightTreeSelectionChanged()
  {
      updateRightDetails();
  }
  
  private List<DataflowMapping> getSelectedImplicitMappings()
  {
      // Keeps the implicit mappings whose left end equals a selected left path and whose right end
      // equals a selected right path. Both trees need a selection here; the implicit popup opens
      // only after a click on a mapping, which selects both ends.
      List<DataflowMapping> implicitMappings = new ArrayList<DataflowMapping>();
      TreePath[] selection1 = leftTree.getSelectionPaths();
      TreePath[] selection2 = rightTree.getSelectionPaths();
      
      List<DataflowMapping> mappings = DataFlowUtil.getDataflowMappings(this, leftComponent, rightComponent, isShowImplicitMappings, 
                                                  leftVarRefNodeHash, rightVarRefNodeHash);
      
      if (mappings != null)
      {
          for (DataflowMapping currentMap : mappings)
          {
              if(currentMap.isImplicit())
              {
                  TreePath path1 = currentMap.getPath1();
                  TreePath path2 = currentMap.getPath2();

                  for(int i = 0; i < selection1.length; i++)
                  {
                      for(int j = 0; j < selection2.length; j++)
                      {
                          if(path1.equals(selection1[i]) && path2.equals(selection2[j]))
                          {
                              implicitMappings.add(currentMap);                   
                          }
                      }
                  }
              }
          }
      }
      
      return implicitMappings;
  }
  
  private List<DataflowMapping> getSelectedMappings()
  {
      // Pairs every selected left path with every selected right path and looks for a
      // left-to-right dataflow, then a right-to-left one; at most one mapping per pair is kept.
      // Example: two rows selected on each side means four pairs and up to eight lookups.
      List<DataflowMapping> mappings = new ArrayList<DataflowMapping>();
      
      TreePath[] selection1 = leftTree.getSelectionPaths();
      TreePath[] selection2 = rightTree.getSelectionPaths();
      
      if ((selection1 != null) && (selection1.length > 0) &&
          (selection2 != null) && (selection2.length > 0))
      {
          for (int i = 0; i < selection1.length; i++)
          {
              for(int j = 0; j < selection2.length; j++)
              { 
                  DataflowMapping mapping = getMapping(selection1[i], selection2[j], MAP_LEFT_TO_RIGHT);
                  if (mapping != null)
                  {
                      mappings.add(mapping);
                  }
                  else
                  {
                      DataflowMapping tmpMapping = getMapping(selection1[i], selection2[j], MAP_RIGHT_TO_LEFT);
                      if (tmpMapping != null)
                      {
                          mappings.add(tmpMapping);
                      }
                  }
              }
          }
      }
      
      return mappings;
  }
  
  private void clearAllSuppressedMappings()
  {
      // Clears the suppression lists of the explicit dataflows among the selected mappings;
      // implicit ones are skipped.
      List<DataflowMapping> selected = getSelectedMappings();
      
      if(selected == null || selected.isEmpty())
      {
          return;
      }
      
      for(DataflowMapping mapping : selected)
      {
          if(!mapping.isImplicit())
          {
              DtDataFlow df = mapping.getDataflow();

              try
              {
                  df.clearAllSuppressed();
              }
              catch(DtModelException e)
              {
                  SysLog.log(3, e, new IString(CLASS, 20418, "Error clearing all implicit suppressed mappings."));
              }
          }
      }
  }
  
  private void suppressSelectedMappings()
  {
      // For each selected implicit mapping, adds the source-side variable to its dataflow's
      // suppression list: the left variable for left-to-right, otherwise the right one.
      List<DataflowMapping> selected = getSelectedImplicitMappings();
      
      if(selected == null || selected.isEmpty())
      {
          return;
      }
     
      try
      {
          for(DataflowMapping mapping : selected)
          {
              DtDataFlow df = mapping.getDataflow();
              int relationshipDirection = mapping.getRelationshipDirection();
              TreePath path1 = mapping.getPath1();
              TreePath path2 = mapping.getPath2();
              VariableTreeNode lTreeNode = (VariableTreeNode)path1.getLastPathComponent();
              VariableTreeNode rTreeNode = (VariableTreeNode)path2.getLastPathComponent();
              Variable var = null;
              VariableReference rightReference = null; 
              VariableReference leftReference = null; 

              if(relationshipDirection == MAP_LEFT_TO_RIGHT)
              {
                  leftReference = lTreeNode.getVariableReference();
                  var = leftReference.getVariable(); 
              }
              else 
              {
                  rightReference = rTreeNode.getVariableReference();
                  var = rightReference.getVariable();
              }
                  
              // The first failure stops the loop and is reported; dataflows already changed stay
              // changed.
              df.addSuppressed(var);
          }
      }
      catch(Exception e)
      {
          handleException(e, new IString(CLASS, 20897, "Error suppressing implicit dataflow"));
      }
  }
  
  private void deleteSelectedMappings()
  {  
      // Resolves each selected mapping to its dataflow again, trying left-to-right first, and
      // keeps only editable ones. After one confirmation they are removed one by one through the
      // RemoveDataflow command.
      List<DataflowMapping> selected = getSelectedMappings();
      
      if(selected == null || selected.isEmpty())
      {
          return;
      }
     
      try
      { 
          List<DtDataFlow> selectedDataflows = new ArrayList<DtDataFlow>();
          
          for(DataflowMapping mapping : selected)
          {
              if(mapping != null)
              {
                  TreePath path1 = mapping.getPath1();
                  TreePath path2 = mapping.getPath2();

                  DtDataFlow df = getDtDataflowMapping(path1, path2, MAP_LEFT_TO_RIGHT);
                  
                  if(df == null)
                  {
                      df = getDtDataflowMapping(path1, path2, MAP_RIGHT_TO_LEFT);
                  }
                  
                  if(df != null && df.isEditable())
                  {
                      selectedDataflows.add(df);
                  }
              }
          }
          
          if(!selectedDataflows.isEmpty() && JOptionPane.showConfirmDialog(
                  this, 
                  ResMgr.getMessage(CLASS, 89973, 
                  "Are you sure you would like to delete all the selected mappings?"), 
                  ResMgr.getMessage(CLASS, 65170, "Confirm Delete"), 
                  JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
          {
              for(DtDataFlow df : selectedDataflows)
              {
                  // getInstance is called for each dataflow, which is then set and executed.
                  RemoveDataflow remover = RemoveDataflow.getInstance();
                  remover.setDataflow(df);
                  remover.execute();
              }
          }
      }
      catch (Throwable t)
      {
          handleException(t, new IString(CLASS, 22438, "Error removing dataflow"));
      }
  }
  
  /**
   * Called when new mappings have been added or removed.
   */
  public void mappingsAddedRemoved()
  {
      // The stored selected mappings may point at removed dataflows, so the list is emptied before
      // repainting.
      selectedMappings.clear();
      
      mappingsChanged();
      leftTree.repaint();
      rightTree.repaint();
  }
  
  class MappingPanelMouseHandler extends MouseInputAdapter
  {                
    JPopupMenu popupMenu;
    JPopupMenu implicitPopupMenu;
    JMenuItem mnuDelete;
    JMenuItem mnuViewSuppressions;
    JCheckBoxMenuItem mnuShowImplicitMappings;
    JMenuItem mnuClearAllSuppressions;
    
    /**
     * Both popup menus are built once per handler.
     */
    public MappingPanelMouseHandler()
    {
        configPopupMenu();
    }
    
    /**
     * A click on a curve selects both of its ends, replacing the selection or, with Ctrl or Shift
     * held, adding to it. Focus then moves to the right tree.
     */
    public void mousePressed(MouseEvent e)
    {        
        DataflowMapping mapping = getMappingAt(e.getPoint());
       
        if (mapping != null)
        {                            
            // Determine whether the additional item should be added
            // or just this one by itself
            boolean isAdd = false;
            
            if (e.isControlDown() == false && e.isShiftDown() == false)
            {
                leftTree.setSelectionPath(mapping.getPath1());
                rightTree.setSelectionPath(mapping.getPath2());
            }
            else
            {
                leftTree.addSelectionPath(mapping.getPath1());
                rightTree.addSelectionPath(mapping.getPath2());
                
                isAdd = true;
            }
            
            rightTree.requestFocus();                       
            
            if (isAdd == false)
            {
                // Without a modifier the selected list restarts, after the selection listener has
                // already recomputed it from the trees.
                selectedMappings.clear();
            }
            
            selectedMappings.add(mapping);
        }
        
        if (e.isPopupTrigger())
        {
            handlePopupTrigger(e);                
        }          
    }


    public void mouseReleased(MouseEvent e)
    {        
        if (e.isPopupTrigger())
        {
            handlePopupTrigger(e);                
        }                  
    }
    
    public void mouseClicked(MouseEvent e)
    {        
        if (e.isPopupTrigger())
        {
            handlePopupTrigger(e);                
        }                  

    }
    
    /**
     * Menus open only when a left component exists and is editable. The clicked mapping is
     * selected again as in mousePressed. Implicit mappings get the Suppress menu; explicit ones
     * get the main menu, with the suppression items enabled when the list is non-empty and shown
     * only when the source is an aggregate.
     */
    private void handlePopupTrigger(MouseEvent e)
    {        
        try
        {
            // Get out if the left component is not editable...
            if(leftComponent == null || leftComponent.isEditable() == false)
            {
                return;
            }
            
            DataflowMapping mapping = getMappingAt(e.getPoint());
           
            if (mapping != null)
            {                            
                // Determine whether the additional item should be added
                // or just this one by itself
                boolean isAdd = false;
                
                if (e.isControlDown() == false && e.isShiftDown() == false)
                {
                    leftTree.setSelectionPath(mapping.getPath1());
                    rightTree.setSelectionPath(mapping.getPath2());
                }
                else
                {
                    leftTree.addSelectionPath(mapping.getPath1());
                    rightTree.addSelectionPath(mapping.getPath2());
                    
                    isAdd = true;
                }
                
                rightTree.requestFocus();                       
                
                if (isAdd == false)
                {
                    selectedMappings.clear();
                }
                
                selectedMappings.add(mapping);
                
                if(mapping.isImplicit()) 
                {
                    implicitPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
                else
                {
                    boolean isSuppressed = mapping.getDataflow().getSuppressedVarIdList().size() != 0;
                    
                    mnuViewSuppressions.setEnabled(isSuppressed);
                    mnuClearAllSuppressions.setEnabled(isSuppressed);

                    // If the structure cannot be read, the suppression items stay visible.
                    boolean isAggregate = true;

                    try
                    {
                    	isAggregate = mapping.getDataflow().getFrom().getStructure() == 3;
                    }
                    catch(Exception ex)
                    {
                    	// Continue to process the request.
                    }
                    
                    mnuViewSuppressions.setVisible(isAggregate);
                    mnuClearAllSuppressions.setVisible(isAggregate);
                        
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());     
                }
            }          
        }
        catch(DtModelException e2)
        {
            e2.printStackTrace();
        }
    }

    /**
     * Outside a drag the cursor becomes a crosshair over a curve, using the same hit test as
     * clicks.
     */
    public void mouseMoved(MouseEvent e){
        if (dragging == false)
        {
            DataflowMapping mp = getMappingAt(e.getPoint());

            if(mp != null)
            {
                setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
            }
            else
            {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    public void mouseExited(MouseEvent e)
    {
        if (dragging == false)
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Get mapping object (DataflowMapping) based on coordinates.
     * 
     * @param p point
     * @return
     */
    private DataflowMapping getMappingAt(Point p)
    {
        // Hit testing uses the shapes saved by the last paint. Any path whose interior touches a
        // 4-by-4 box around the point is a candidate, and paths less than one pixel tall match
        // when their top is within 2 pixels of the point.
        if(p != null && mapShapeToPathHash != null)
        {
            Set set = mapShapeToPathHash.keySet();
            
            if(set != null)
            {
                List<GeneralPath> paths = new ArrayList<GeneralPath>();
                
                for (Iterator i = set.iterator(); i.hasNext();)
                {
                    GeneralPath path = (GeneralPath) i.next();
                    
                    if (path != null)
                    {
                        if(path.intersects(p.getX() - 2, p.getY() - 2, 4, 4))
                        {
                            paths.add(path); 
                            continue;
                        }
                        else
                        {
                            // Double-check for almost-empty rectangles.
                            Rectangle bounds = path.getBounds();

                            if (bounds.getHeight() < 1)
                            {
                                if(bounds.y >= p.y - 2 && bounds.y <= p.y + 2)
                                {
                                    paths.add(path); 
                                }
                            }
                        }
                    }
                }
                
                // A single candidate is returned directly. With several, the one whose first cubic
                // segment passes closest to the point wins, and the loop stops early at a distance
                // of zero.
                int size = paths.size();
                
                if(size <= 0)
                {
                    return null;
                }
                else if(size == 1)
                {
                    return mapShapeToPathHash.get(paths.get(0));
                }
                else
                {
                    double best = Double.MAX_VALUE;
                    
                    GeneralPath bestPath = null;
                    BezierNearestPoint nearest = null;
                    EPoint bestPoint = null;
                    
                    AffineTransform at = new AffineTransform();
                    Iterator it = paths.iterator();
                    
                    EPoint testPoint = new EPoint(p.getX(), p.getY());
                    
                    while(it.hasNext() && best > 0)
                    {
                        GeneralPath gPath = (GeneralPath)it.next();
                        
                        if(gPath != null)
                        {
                            PathIterator iter = gPath.getPathIterator(at);
                            EPoint start = null;
                            EPoint control1 = null;
                            EPoint control2 = null;
                            EPoint end = null;

                            // The start point is the end of the last line segment before the first
                            // cubic, which in both curve shapes is the end of the 20-pixel lead.
                            while(!iter.isDone())
                            {
                                double[] points = new double[6];
                                int retVal = iter.currentSegment(points);
                               
                                if(retVal == PathIterator.SEG_CUBICTO)
                                {
                                    control1 = new EPoint(points[0], points[1]);
                                    control2 = new EPoint(points[2], points[3]);
                                    end = new EPoint(points[4], points[5]);
                                    
                                    // Get out of the loop since we just want to calculate the distance to the first bezier curve we find.
                                    break;
                                }
                                else
                                {
                                    // The curve starts where the preceding line ends.
                                    if(retVal == PathIterator.SEG_LINETO)
                                    {
                                        start = new EPoint(points[0], points[1]); 
                                    }
                                }
                               
                                // Go onto next item
                                iter.next();
                            }
                            
                            if(start != null && control1 != null && control2 != null && end != null)
                            {
                                EPoint nP = BezierNearestPoint.getClosestPoint(start, control1, control2, end, testPoint);

                                if(nP != null)
                                {
                                    double distanceToPath = nP.getDistance(testPoint);

                                    if(distanceToPath < best)
                                    {
                                        best = distanceToPath;
                                        bestPath = gPath;
                                        bestPoint = nP;
                                    }
                                }
                            }
                        }
                    }
                    
                    // If no candidate yields a complete cubic, bestPath stays null and the lookup
                    // returns null.
                    return mapShapeToPathHash.get(bestPath);                   
                }
            }
        }
        
        return null;
    }
    
    /**
     * Builds the explicit-mapping menu and the separate one-item menu for implicit mappings; the
     * Show Implicit Mappings item shares showImplicitModel with the tree popup.
     */
    private void configPopupMenu()
    {
        popupMenu = new JPopupMenu();
        mnuDelete = new JMenuItem(ResMgr.getMessage(CLASS, 51681, "Delete"));
        mnuShowImplicitMappings = new JCheckBoxMenuItem(
                ResMgr.getMessage(CLASS, 47865, "Show Implicit Mappings"));
        mnuViewSuppressions = new JMenuItem(
                ResMgr.getMessage(CLASS, 32306, "View Suppressions ..."));
        mnuClearAllSuppressions = new JMenuItem(
                ResMgr.getMessage(CLASS, 43446, "Clear All Suppressions"));
        
        mnuShowImplicitMappings.setModel(showImplicitModel);

        mnuDelete.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteSelectedMappings();
            }           
        });
        
        mnuViewSuppressions.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                viewSuppressedMappings();
            }           
        });
        
        mnuShowImplicitMappings.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                toggleShowImplicitMappings();
            }           
        });
        
        mnuClearAllSuppressions.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                clearAllSuppressedMappings();
            }
        });
        
        popupMenu.add(mnuDelete);
        popupMenu.addSeparator();
        popupMenu.add(mnuShowImplicitMappings);
        popupMenu.add(mnuViewSuppressions);
        popupMenu.add(mnuClearAllSuppressions);

        implicitPopupMenu = new JPopupMenu();        
        JMenuItem mnuSuppress = new JMenuItem(
                ResMgr.getMessage(CLASS, 67964, "Suppress Implicit Mapping"));

        mnuSuppress.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                suppressSelectedMappings();
            }
        });
        
        implicitPopupMenu.add(mnuSuppress);
    }    
  }
  
  private void viewSuppressedMappings()
  {
      // Lists the suppressed variables of each selected explicit mapping, resolved by id through
      // the source variable's model manager. They are sorted within each mapping and numbered
      // continuously across mappings.
      String title = ResMgr.getMessage(CLASS, 59356, 
              "Currently Suppressed Implicit Mappings");
      
      StringBuilder sb = new StringBuilder();      
      sb.append(ResMgr.getMessage(CLASS, 63930, 
              "The following variables have their implicit mappings suppressed:\n\n"));
      
      try
      {
          List<DataflowMapping> selected = getSelectedMappings();
          
          if(selected != null && !selected.isEmpty())
          {
              int i = 1;
              
              for(DataflowMapping mapping : selected)
              {
                  if(!mapping.isImplicit()) 
                  {
                      DtDataFlow df = mapping.getDataflow();
                      Set ids = df.getSuppressedVarIdList();

                      if (ids != null && !ids.isEmpty())
                      {
                          DtModelManager mm = df.getFrom().getModelManager();
                          List<DtVariable> vars = new ArrayList<DtVariable>();
                                      
                          for(Iterator it = ids.iterator(); it.hasNext();)
                          {
                              String id = (String)it.next();

                              try
                              {
                                  // An id no longer in the model is logged and left out of the
                                  // list.
                                  DtVariable var = (DtVariable)mm.getModelElement(id);
                                  vars.add(var);
                              }
                              catch(DtElementNotFoundException e)
                              {
                                  SysLog.log(3, e, new IString(CLASS, 18094, 
                                          "Variable Id {0} not found in model but found " + 
                                          "in DataFlow suppression list.", id));
                              }
                          }
                          
                          Collections.sort(vars);

                          for(DtVariable var : vars)
                          {
                              // Each entry shows the variable's path relative to the dataflow.
                              sb.append(" ").append(i).append(". ")
                                .append(SDKUtils.getVariableRelativePathAsString(var, df)).append(
                                "\n");
                              i++;
                          }
                      }
                  }
              }
          }

          JOptionPane.showMessageDialog(this, sb.toString(), title, 
                  JOptionPane.INFORMATION_MESSAGE);          
      }
      catch(Exception e)
      {
          handleException(e, new IString(CLASS, 66282, 
                  "Error getting information for variables in " + 
                  "the implicit suppressions list."));
      }          
  }
  
  public void parameterAdded(DtVariable var)
  {        
      // Inserts a node for a new parameter in whichever trees show its owner, instead of
      // rebuilding, and selects it.
      try
      { 
          DtModelElement parent = var.getParent();
          
          if(parent != null)
          {
              VariableTreeNode node = null;
              VariableTreeNode child = null;
              boolean exists = false;
              int index = -1;

              // A member added to an aggregate: the aggregate's whole-variable reference finds its
              // node in each tree.
              if(parent instanceof DtVariable)
              {
                  VariableReference vRef = getReferenceForVariable((DtVariable) parent, null);

                  node = leftVarRefNodeHash.get(vRef);

                  if(node != null)
                  {
                      TreePath path = new TreePath(node.getPath());

                      if(path != null)
                      {
                          // buildNode inserts straight into the nodes, so the model is told
                          // afterwards through nodesWereInserted at the child's index. A
                          // filtered-out variable gives null and the tree is left unchanged.
                          child = buildNode(var, 
                                            node, 
                                            leftVarRefNodeHash, 
                                            leftVarFilter,
                                            isSortSelected);

                          if (child != null)
                          {
                              // Get its new index in the nodes's children set.
                              index = node.getIndex(child);

                              if (index > -1)
                              {
                                  leftTreeModel.nodesWereInserted(node, new int[] {index});

                                  leftTree.setSelectionPath(new TreePath(child.getPath()));
                              }
                          }
                      }
                  }

                  exists = false;
                  index = -1;
                  node = rightVarRefNodeHash.get(vRef);

                  if(node != null)
                  {
                      // First iterate over the node we're adding to and see if a node
                      // for the variable already exists.  If it does, cancel.
                      Enumeration e = node.children();

                      // On the right side the node's children are first checked for one already
                      // holding this variable object; if one is found the method returns at once,
                      // which also skips the repaint at the end.
                      while (e.hasMoreElements() && exists != true)
                      {
                          VariableTreeNode vn = (VariableTreeNode)e.nextElement();

                          if (vn != null)
                          {
                              if (vn.getVariableReference().getVariable() == var)
                              {
                                  exists = true;
                                  break;
                              }
                          }
                      }

                      if (exists == true)
                      {
                          // Get out if it does.  Silent.
                          return;
                      }

                      child = buildNode(var, 
                                        node, 
                                        rightVarRefNodeHash,
                                        rightVarFilter,
                                        isSortSelected);

                      if (child != null)
                      {
                          // Get its new index in the nodes's children set.
                          index = node.getIndex(child);

                          if (index > -1)
                          {
                              rightTreeModel.nodesWereInserted(node, new int[] {index});
                              rightTree.setSelectionPath(new TreePath(child.getPath()));
                          }
                      }
                  }
              }
              else if(parent instanceof DtComponent)
              {
                  // For a component owner the left tree is updated when it is the left component.
                  // The right tree is updated when it is the right component or, in the All view,
                  // when it is the root's component or one of the root's direct children.
                  DtComponent comp = (DtComponent) parent;

                  if (comp == leftComponent)
                  {
                      node = (VariableTreeNode)leftTreeModel.getRoot();

                      if (node != null)
                      {
                          child = buildNode(var, 
                                            node, 
                                            leftVarRefNodeHash,
                                            leftVarFilter,
                                            isSortSelected);

                          if (child != null)
                          {
                              // Get its new index in the nodes's children set.
                              index = node.getIndex(child);

                              if (index > -1)
                              {
                                  leftTreeModel.nodesWereInserted(node, new int[] {index});
                                  leftTree.setSelectionPath(new TreePath(child.getPath()));
                              }
                          }
                      }
                  }

                  // We added to the root for the right component, validate
                  if (comp == rightComponent)
                  {
                      node = (VariableTreeNode)rightTreeModel.getRoot();

                      if (node != null)
                      {
                          child = buildNode(var, 
                                            node, 
                                            rightVarRefNodeHash,
                                            rightVarFilter,
                                            isSortSelected);  

                          if (child != null)
                          {
                              // Get its new index in the nodes's children set.
                              index = node.getIndex(child);

                              if (index > -1)
                              {
                                  rightTreeModel.nodesWereInserted(node, new int[] {index});
                                  rightTree.setSelectionPath(new TreePath(child.getPath()));
                              }
                          }
                      }
                  }
                  else if (rightComponent == null)
                  {
                      // Get the root
                      node = (VariableTreeNode)rightTreeModel.getRoot();

                      // Parent may not be the root so look for it among the root's children
                      if (node.getComponent() != comp)
                      {
                          // In the All view the owner can be one of the root's children; the first
                          // child holding that component receives the node.
                          int size = node.getChildCount();

                          for (int i = 0; i < size; i++)
                          {
                              VariableTreeNode n = (VariableTreeNode)node.getChildAt(i);

                              if (n.getComponent() == comp)
                              {
                                  child = buildNode(var, 
                                                    n, 
                                                    rightVarRefNodeHash,
                                                    rightVarFilter,
                                                    isSortSelected);

                                  if (child != null)
                                  {
                                      // Get its new index in the nodes's children set.
                                      index = n.getIndex(child);

                                      if (index > -1)
                                      {
                                          rightTreeModel.nodesWereInserted(n, new int[] {index});
                                          rightTree.setSelectionPath(new TreePath(child.getPath()));
                                      }
                                  }

                                  break;
                              }
                          }                            
                      }
                      else
                      {
                          child = buildNode(var, 
                                            node, 
                                            rightVarRefNodeHash,
                                            rightVarFilter,
                                            isSortSelected);

                          if (child != null)
                          {
                              // Get its new index in the nodes's children set.
                              index = node.getIndex(child);

                              if (index > -1)
                              {
                                  rightTreeModel.nodesWereInserted(node, new int[] {index});
                                  rightTree.setSelectionPath(new TreePath(child.getPath()));
                              }
                          }  
                      }
                  }
              }

              // Curves are repainted once after all insertions.
              mappingsChanged();
          }
      }
      catch (Throwable t)
      {
          handleException(t, new IString(CLASS, 30300, "Error occured processing a variable change event"));
      }
  }
  
  public void parameterRemoved(DtVariable var)
  {       
      try
      {                            
          // Looks the variable up in each tree with a fresh whole-variable reference. The
          // selection then moves to the next sibling, else the previous one, else the parent.
          VariableReference vRef = new VariableReference(var, null);
          VariableTreeNode node = null;
          
          if(vRef != null && (node = leftVarRefNodeHash.get(vRef)) != null)
          {
              VariableTreeNode parent = (VariableTreeNode)node.getParent();
              
              if (parent != null)
              {
                  // Index of the node being removed.
                  int selectedIndex = parent.getIndex(node);

                  if (selectedIndex > -1)
                  {
                      VariableTreeNode newSelectionNode = 
                          (VariableTreeNode)parent.getChildAfter(node);

                      if (newSelectionNode == null)
                      {
                          newSelectionNode = (VariableTreeNode)parent.getChildBefore(node);
                      }

                      if (newSelectionNode == null)
                      {
                          newSelectionNode = parent;
                      }

                      // Remove the param manually.
                      parent.remove(node);

                      // The model is told of the removal so the tree drops the row; the map entry
                      // for the node stays.
                      leftTreeModel.nodesWereRemoved(parent, new int[] {selectedIndex}, 
                              new Object[]{node});
                     
                      leftTree.setSelectionPath(new TreePath(newSelectionNode.getPath()));
                  }
              }
          }       

          if(vRef != null && (node = rightVarRefNodeHash.get(vRef)) != null)
          {
              VariableTreeNode parent = (VariableTreeNode)node.getParent();

              if (parent != null)
              {
                  // Index of the node being removed.
                  int selectedIndex = parent.getIndex(node);

                  if (selectedIndex > -1)
                  {
                      VariableTreeNode newSelectionNode = 
                          (VariableTreeNode)parent.getChildAfter(node);

                      if (newSelectionNode == null)
                      {
                          newSelectionNode = (VariableTreeNode)parent.getChildBefore(node);
                      }

                      if (newSelectionNode == null)
                      {
                          newSelectionNode = parent;
                      }

                      // Remove the param manually.
                      parent.remove(node);

                      rightTreeModel.nodesWereRemoved(parent, new int[] {selectedIndex}, 
                              new Object[]{node});
                     
                      rightTree.setSelectionPath(new TreePath(newSelectionNode.getPath()));
                  }
              }                  
          }       

          mappingsChanged();
          node = null;
      }
      catch (Throwable t)
      {
          handleException(t, new IString(CLASS, 30300, "Error occured processing a variable change event"));
      }        
  }
  
  public void parameterChanged(DtVariable var, int changeType)
  {
      try
      {
          VariableReference vRef = new VariableReference(var, null);
          
          // For a node found in either tree, the node is taken out and reinserted at the index
          // getInsertionIndex computes among its remaining siblings. The model is told of both the
          // removal and the insertion, the node is selected, and the tree state is stored before
          // and restored after the move.
          if(vRef != null && leftVarRefNodeHash != null)
          {                   
              // Only these change types can move the node within its parent.
              boolean relevantChange = ((changeType == 2) ||
                  (changeType == 4) ||
                  (changeType == 6) ||
                  (changeType == 3));

              VariableTreeNode node = leftVarRefNodeHash.get(vRef);

              if(node != null && relevantChange)
              {    
                  storeState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);   

                  VariableTreeNode parent = (VariableTreeNode)node.getParent();

                  if (parent != null)
                  {
                      // First get the node's index in the parent's children set.
                      int originalIndex = parent.getIndex(node);

                      // Remove the node and re-insert it at its new position,
                      // notifying the model of both changes.
                      parent.remove(node);

                      leftTreeModel.nodesWereRemoved(parent, new int[] {originalIndex}, 
                              new Object[]{node});

                      // The slot is searched after removal, so the node is not compared with
                      // itself.
                      int newIndex = getInsertionIndex(parent, var);
                      parent.insert(node, newIndex);

                      leftTreeModel.nodesWereInserted(parent, new int[] {newIndex});
                  }

                  // valueForPathChanged makes the tree redraw the row with its new text.
                  leftTreeModel.valueForPathChanged(new TreePath(node.getPath()), node);
                  leftTree.setSelectionPath(new TreePath(node.getPath()));
              
                  restoreState(leftComponentPath, leftTree, leftCompNodeHash, leftVarRefNodeHash);   
              }

              if(rightVarRefNodeHash != null)
              {
                  node = rightVarRefNodeHash.get(vRef);
              }

              if(node != null && relevantChange)
              {    
                  storeState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);
                  
                  VariableTreeNode parent = (VariableTreeNode)node.getParent();

                  if (parent != null)
                  {
                      // First get the node's index in the parent's children set.
                      int originalIndex = parent.getIndex(node);

                      // Remove the node and re-insert it at its new position,
                      // notifying the model of both changes.
                      parent.remove(node);

                      rightTreeModel.nodesWereRemoved(parent, new int[] {originalIndex}, new Object[]{node});

                      int newIndex = getInsertionIndex(parent, var);
                      parent.insert(node, newIndex);

                      rightTreeModel.nodesWereInserted(parent, new int[] {newIndex});
                  }

                  rightTreeModel.valueForPathChanged(new TreePath(node.getPath()), node);
                  rightTree.setSelectionPath(new TreePath(node.getPath()));

                  restoreState(rightComponentPath, rightTree, rightCompNodeHash, rightVarRefNodeHash);                  
              }        
          }   
      }
      catch (Throwable t)
      {
          handleException(t, new IString(CLASS, 30300, "Error occured processing a variable change event"));
      }                                   
      
      // Detail panels are refreshed even when the tree update failed.
      updateLeftDetails();
      updateRightDetails();      
  }

  /**
   * Clean up.
   */
  public void clear()
  {
      // Resets to the empty state through setLeftComponent(null), which also stores the current
      // view state. The hit-test map, the selected mappings and the node maps are emptied
      // afterwards.
      try
      {
          setLeftComponent(null);
      }
      catch(Exception e)
      {
          handleException(e, new IString(CLASS, 28453, "Error clearing the mapping bean"));
      }
      
      if(mapShapeToPathHash != null)
      {
          mapShapeToPathHash.clear();
      }
      
      if(selectedMappings != null)
      {
          selectedMappings.clear();
      }
          
      leftVarRefNodeHash.clear();
      rightVarRefNodeHash.clear();
  }  
  
  public Reselection getReselectionHandler()
  {
      return reselectionHandler;
  }

  public void setReselectionHandler(Reselection handler)
  {
      reselectionHandler = handler;
  }

  protected void storeState(DtElementPath prevPath, MapTree tree, 
          Map<DtComponent, VariableTreeNode> componentHash, 
          Map<Object,VariableTreeNode> varHash) throws DtModelException
  {           
      // Saves a ViewState under each path that applies. With a path, only that path is used. With
      // no path, as for the All view on the right or an empty left side, saved paths whose last
      // component is among the All view's components are reused; if none match, a path made of the
      // model root twice is built from the first component that has a model manager.
      boolean isMultiComponent = false;
      
      List<DtElementPath> list = new ArrayList<DtElementPath>();
      HashMap stateHashTree = stateHashAllTrees.get(tree);
      
      if(prevPath != null)
      {
          list.add(prevPath);
      }
      else
      {
          // New path(s) based on the right tree or the model
          isMultiComponent = true;
          // The same component list restoreState uses, so both pick the same keys.
          List<DtComponent> newPaths = getMultiComponentPathsFromRightTree(tree);
          
          // Old path(s)
          if(stateHashTree != null)
          {
              for(DtElementPath path : (Set<DtElementPath>)stateHashTree.keySet())
              {
                  DtComponent pathComponent = path.getLastPathComponent();

                  if(newPaths.contains(pathComponent))
                  {
                      // At least 1 path matches.
                      list.add(path);
                      
                      // Remove so the component is not matched twice.
                      newPaths.remove(pathComponent);
                  }
              }
          }
          
          // With no saved path matching, the fallback key is used.
          if(list.size() == 0)
          {
              // Build a new path from the root component of the first
              // component that has a model manager.
              for (DtComponent pathComponent : newPaths)              
              {
                  DtModelManager mm = pathComponent.getModelManager();
                  
                  if (mm != null)
                  {
                      DtComponent root = mm.getRootModelManager().getRootComponent();

                      list.add(new DtElementPath(new DtComponent[] { root, root }));
                      break;
                  }
              }              
          } 
      }
      
      for(DtElementPath path : list)
      {
          ViewState vs = new ViewState(); 
          vs.componentPath = path;
          // The expanded list and the selected item are read from the whole tree, so in the All
          // view every matched path gets the same snapshot.
          vs.expandedList = getExpandedVariableList(tree);
          vs.selectedElement = getSelectedObj(tree);
          
          if(isMultiComponent)
          {
              // Only store values that apply to this component
              DtComponent comp = path.getLastPathComponent();
              Iterator it = vs.expandedList.iterator();

              int disCount = 0;

              while(it.hasNext())
              {   
                  Object obj = it.next();

                  if(obj instanceof VariableContainer)
                  {
                      VariableContainer vc = (VariableContainer)obj;

                      // Keep
                      disCount++;
                  }
                  else if(obj instanceof VariableReference)
                  {
                      VariableReference cur = (VariableReference)obj;
                      Variable var = cur.getVariable();

                      if(((DtVariable)var).getParentComponent() != comp)
                      {
                          // Drop variables of other components.
                          if(prevPath != null)
                          {
                              it.remove();
                          }
                      }
                      else
                      {
                          disCount++;
                      }
                  }
                  else
                  {
                      disCount++;
                  }
              }

              // Fix the selected object too
              Object selObj = vs.selectedElement;

              if(selObj instanceof VariableContainer)
              {
                  VariableContainer vc = (VariableContainer)selObj;

                  // Keep
                  disCount++;
              }
              else if(selObj instanceof VariableReference)
              {
                  VariableReference vRef = (VariableReference)selObj;

                  Variable var = vRef.getVariable();

                  if(((DtVariable)var).getParentComponent() != comp)
                  {
                      // Drop a selection that belongs to another component.
                      if(prevPath != null)
                      {
                          vs.selectedElement = null;
                      }
                  }
                  else
                  {
                      disCount++;
                  }
              }
              else
              {
                  disCount++;
              }
          }
          
          // The per-tree map is created on first store.
          if(stateHashTree == null)
          {
              stateHashTree = new HashMap();
              stateHashAllTrees.put(tree, stateHashTree);
          }

          stateHashTree.put(path, vs);                
      }
  }
  
  protected void restoreState(DtElementPath prevPath, MapTree tree, 
          Map<DtComponent, VariableTreeNode> compNodeHash, 
          Map<Object,VariableTreeNode> varRefNodeHash) throws DtModelException
  {
      // Chooses paths the same way storeState does, then reapplies each matching ViewState.
      // Expansions are looked up in both the component map and the reference map, so component and
      // variable nodes both reopen; the selection is looked up in the reference map. Errors while
      // reapplying are ignored.
      HashMap stateHashTree = stateHashAllTrees.get(tree);
      
      if(stateHashTree != null)
      {
          List<DtElementPath> prevPathsList = new ArrayList<DtElementPath>();

          if(prevPath != null)
          {
              prevPathsList.add(prevPath);
          }
          else
          {
              // Component(s) based on the right tree, not the left.
              List<DtComponent> newPaths = getMultiComponentPathsFromRightTree(tree);
              
              for(DtElementPath path : (Set<DtElementPath>)stateHashTree.keySet())
              {
                  DtComponent pathComponent = path.getLastPathComponent();

                  if(newPaths.contains(pathComponent))
                  {
                      // At least 1 path matches.
                      prevPathsList.add(path);
                      
                      // Remove so the component is not matched twice.
                      newPaths.remove(pathComponent);
                  }
              }  
              
              if(prevPathsList.size() == 0)
              {
                  // Build a new path from the root component of the first component.
                  if (!newPaths.isEmpty())
                  {
                      // Only the first component's manager is tried for the fallback key.
                      DtModelManager mm = newPaths.get(0).getModelManager();

                      if (mm != null)
                      {
                          DtComponent root = mm.getRootModelManager().getRootComponent();

                          prevPathsList.add(new DtElementPath(new DtComponent[] { root, root }));
                      }
                  }
              }               
          }

          for(DtElementPath curPrevPath : prevPathsList)
          {          
              // 1) Set expanded
              ViewState vs = (ViewState)stateHashTree.get(curPrevPath);

              if(vs != null)
              { 
                  try
                  {
                      // Each saved item is tried in both maps; a key of the wrong kind simply
                      // finds nothing.
                      setExpandedVariableList(tree, compNodeHash, vs.expandedList);
                      setExpandedVariableList(tree, varRefNodeHash, vs.expandedList);

                      // 2) Set selected
                      setSelectedObj(tree, varRefNodeHash, vs.selectedElement);
                  }
                  catch(Exception e)
                  {
                  }
              }
          }        
      }
  }
  
  /**
  * Prior expansion state of a tree, selected element, etc. for restoration later.
  */
  static private final class ViewState 
  {
      /**
       * The path this state is filed under in stateHashAllTrees.
       */
      DtElementPath componentPath = null;
      /**
       * Containers, references and components of expanded nodes, in the order
       * getExpandedDescendants returned them.
       */
      List<Object> expandedList = null;  
      /**
       * Container or reference of the lead selected node, or null.
       */
      Object selectedElement = null;  

      /**
       * Expects expandedList to be set, which storeState always does before storing.
       */
      public String toString()
      {
          StringBuilder sb = new StringBuilder();
          sb.append("\tPath = ").append(componentPath).append("\n");
          sb.append("\tExpandList [").append(expandedList.size()).append("]").append("\n");

          for(Object obj : expandedList)
          {
              sb.append("\t\t" + obj).append("\n");
          }

          sb.append("\tSelected = " + selectedElement).append("\n");   
          
          return sb.toString();
      }
  }
 
  private Object getSelectedObj(JTree tree)
  {
      // Only the lead selection path is read. A container is preferred over a reference, and nodes
      // with neither give null.
      Object selectedObj = null;

     if(tree != null)
      {
          TreePath selection = tree.getSelectionPath();

          if(selection != null)
          {
              VariableTreeNode vtn = (VariableTreeNode)selection.getLastPathComponent();

              if(vtn != null)
              {
                  VariableContainer vcont = vtn.getVariableContainer();

                  if(vcont != null)
                  {
                      selectedObj = vcont;
                  }
                  else
                  {
                      VariableReference vr = vtn.getVariableReference();

                      if(vr != null)
                      {
                          selectedObj = vr;
                      }
                  }
              }
          }
      }

      return selectedObj;
  }

  private void setSelectedObj(JTree tree, Map<Object,VariableTreeNode> nodeHash, Object obj)
  {
      // A null or no-longer-shown object finds no node, and the current selection is left as it
      // is.
      VariableTreeNode node = nodeHash.get(obj);

      if(node != null)
      {
          TreePath path = new TreePath(node.getPath());

          if(path != null)
          {
              tree.setSelectionPath(path);
          }
      }
  }

  public List<Object> getExpandedVariableList(JTree tree)
  {
      VariableTreeNode currentNode;
      VariableContainer container;
      VariableReference varReference;
      DtComponent component;
      List<Object> list = new ArrayList<Object>();
      // Like getExpandedNodeList, but component nodes are recorded as well, so restoreState can
      // reopen them through the component maps.
      Enumeration expandedNodes = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));       

      if (expandedNodes != null)
      {
          while (expandedNodes.hasMoreElements())
          {
              Object o = expandedNodes.nextElement();

              if (o instanceof TreePath)
              {
                  TreePath tpath = (TreePath)o;
                  currentNode = (VariableTreeNode)tpath.getLastPathComponent();

                  if (currentNode != null)
                  {
                      container = currentNode.getVariableContainer(); 

                      if (container != null)
                      {
                          list.add(container);
                      }
                      else 
                      {
                          varReference = currentNode.getVariableReference();

                          if (varReference != null)
                          {
                              list.add(varReference);
                          }
                          else
                          {
                              component = currentNode.getComponent();

                              if(component != null)
                              {
                                  list.add(component);
                              }
                          }
                      }
                  }
              }
          }
      }

      return list;
  }

  public void setExpandedVariableList(JTree tree, 
          Map<?,VariableTreeNode> nodeHash, List<Object> list) 
  {
      // A null list expands nothing.
      if (list != null)
      {
          for (Object currentItem : list)           
          {
              expandNode(tree, nodeHash, currentItem);
          }
      }
  }

  public void expandNode(JTree tree, 
          Map<?,VariableTreeNode> nodeHash, Object obj) 
  {
      // Looks the item up with whatever key type the map uses; items of another type simply miss.
      VariableTreeNode node = nodeHash.get(obj);

      if (node != null)
      {
          TreePath path = new TreePath(node.getPath());

          if (path != null)
          {
              tree.expandPath(path);
          }
      }
  }    
}
