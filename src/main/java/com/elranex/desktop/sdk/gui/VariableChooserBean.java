/*
 * Builds a combo-box-like panel: a text field for a variable name plus a toggle button that opens
 * an undecorated dialog holding a VariableBean table of variables. Typing fires text-change events
 * that the panel also receives itself; it looks the name up with getVariableByName, selects any
 * match and tints the field for unknown non-empty names. Picking a table row writes a qualified
 * name into the field (aggregate parents dotted in front, array indexes in brackets) and hides the
 * popup. The flags changingText, recursionCounter and ignoreRemoveEventVariableTextChanging stop
 * the text→selection→text round trip from re-entering. Pressing Enter or losing focus fires
 * editing-finished events.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.ETextField;
import com.elranex.common.gui.helpers.SortFilterConfig;
import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.events.VariableSelectionEvent;
import com.elranex.desktop.sdk.gui.events.VariableSelectionListener;
import com.elranex.desktop.sdk.gui.events.VariableTextChangeEvent;
import com.elranex.desktop.sdk.gui.events.VariableTextChangeListener;
import com.elranex.desktop.sdk.gui.events.VariableTextEditingFinishedEvent;
import com.elranex.desktop.sdk.gui.events.VariableTextEditingFinishedListener;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeNode;

public class VariableChooserBean extends JPanel implements ListSelectionListener, VariableTextChangeListener
{
	/**
	 * Key passed to IString message lookups and IconMgr resource loading.
	 */
	private final static transient Class<VariableChooserBean>	CLASS		= VariableChooserBean.class;

	/**
	 * Public, mutable statics, so a change here recolors the field in every instance created
	 * afterwards.
	 */
	public static Color					BGCOLOR_NEW					= Color.yellow;
	public static Color					BGCOLOR_EXISTING			= Color.white;
	/**
	 * Read from the look-and-feel defaults once, at class load; a look and feel installed later
	 * does not change it.
	 */
	private static Color				BGCOLOR_DISABLED			= (Color) UIManager.getDefaults().get( "TextArea.disabledBackground" );

	/**
	 * Background to restore on re-enable; setTextAreaColor writes here instead of to the field
	 * while the field is disabled.
	 */
	private Color						storedColor					= BGCOLOR_EXISTING;

	private ETextField					txtVariableName				= new ETextField();
	private JToggleButton				popupTrigger				= new JToggleButton();
	private JDialog						popParams;
	/**
	 * When false, toggling the button changes its state without showing or hiding the popup.
	 */
	private boolean						hideShowPopup				= true;
	/**
	 * Set by clearSelection and consumed, then reset, by VCBVariableBean.hideContextMenu.
	 */
	private boolean						forcePopupHide				= false;
	/**
	 * True while variableTextChanged selects the matching variable, so valueChanged does not
	 * overwrite the text the user is typing.
	 */
	private boolean						changingText				= false;
	private List<VariableSelectionListener>	variableSelectionListeners	= null;
	private List<VariableTextChangeListener>	variableTextListeners		= null;
	private List<VariableTextEditingFinishedListener>	variableTextEditingFinishedListeners	= null;

	private VariableBean				variableBean;
	private VariableReference					selectedVariable			= null;
	/**
	 * While setVariableText runs, this flag mutes doTextChange and makes getVariableText return
	 * tempVariableValue. setText removes and then inserts, so without the flag the remove event
	 * would publish a transient empty name.
	 */
	private boolean						ignoreRemoveEventVariableTextChanging	= false;
	private String						tempVariableValue			= null;

	/**
	 * Depth counter that makes setSelectedVariable refuse nested calls and lets clearSelection
	 * nest at most once.
	 */
	private int							recursionCounter			= 0;
	/**
	 * Lower bound for the popup width; 0 means the popup simply matches the panel width.
	 */
	private int							minWidth					= 0;

	public VariableChooserBean()
	{
		// The private subclass adds the context-menu behaviour and the popup-hiding rules used
		// below.
		variableBean = new VCBVariableBean();

		variableBean.setAutoFilteringEnabled( false );

		try
		{
			jbInit();
		}
		catch( Exception e )
		{
			// Construction errors are reported in a dialog rather than thrown, so the panel may
			// exist without its wiring.
			ExceptionHandler.showSystemError( this, e, new IString( CLASS, 2858, "Error creating VariableChooserBean" ) );
		}
	}

	private void jbInit() throws Exception
	{


		// Fixed 20x20 button, set as preferred, minimum and maximum, so BorderLayout's EAST slot
		// never stretches it.
		Dimension dim = new Dimension( 20, 20 );
		popupTrigger.setIcon( IconMgr.getIcon( CLASS, "resources/down.gif" ) );
		popupTrigger.setPreferredSize( dim );
		popupTrigger.setMinimumSize( dim );
		popupTrigger.setMaximumSize( dim );
		popupTrigger.setSize( dim );
		setLayout( new BorderLayout() );
		add( txtVariableName, BorderLayout.CENTER );
		add( popupTrigger, BorderLayout.EAST );

		// Moves the field's border onto the panel, so one border surrounds both the field and the
		// button.
		setBorder( txtVariableName.getBorder() );
		txtVariableName.setBorder( null );

		popupTrigger.setContentAreaFilled(false);
		popupTrigger.setMargin(new Insets(0,0,0,0));
		popupTrigger.setOpaque(true);

		// The popup table shows only the name column.
		TableColumn[] columns = new TableColumn[] { variableBean.getNameColumn() };
		variableBean.setColumns( columns );
		variableBean.setColumnFilterVisible( false );

		// place the bean in sorted order
		SortFilterConfig sfc = new SortFilterConfig( variableBean.getTable().getColumnCount() );
		// Sort settings for column index 0, the single name column configured above.
		sfc.getSortInfo()[0] = 1;
		sfc.getSortOrder()[0] = 0;
		variableBean.setSortFilterConfig( sfc );

		popupTrigger.addItemListener( itemListener );
		variableBean.addListSelectionListener( this );
		// The panel listens to its own text events; this is how typed text turns into a selection.
		addVariableTextChangeListener( this );

		txtVariableName.getDocument().addDocumentListener( docListener );
		txtVariableName.addKeyListener( keyListener );
		txtVariableName.addFocusListener( focusListener );
		txtVariableName.addMouseListener( mouseListener );
	}

	/**
	 * Use setMinWidth to set just the minimum width of the popup. The popup
	 * will always be a minimum of setMinWidth wide, and will attempt to be as
	 * wide as the chooser bean
	 */
	public void setMinWidth( int minWidth )
	{
		this.minWidth = minWidth;
	}

	public void setButtonText( String text )
	{
		popupTrigger.setText( text );
		popupTrigger.setHorizontalTextPosition( SwingConstants.LEFT );
	}

	public JToggleButton getButton()
	{
		return popupTrigger;
	}

	private void showPopupMenu()
	{
		// The row count is floored at 3 and padded by 2, and the height is capped at 200. With
		// 16-pixel rows, 1 row gives 80, 10 rows give 192, and 20 rows give 352, which is clamped
		// to 200.
		int size = variableBean.getTable().getRowCount();
		if( size < 3 )
			size = 3;

		int height = variableBean.getTable().getRowHeight() * (size+2);

		if( height > 200 )
			height = 200;

		// The width follows the panel, widened to minWidth when that is larger.
		int width = getWidth();
		if( minWidth > width )
			width = minWidth;

		Dimension dim = new Dimension( width, height );
		variableBean.setPreferredSize( dim );

		// getLocationOnScreen requires the panel to be showing on screen.
		Point p = getLocationOnScreen();

		// Both these padded with longs so that we can keep values larger than
		// Integer MAX and MIN around to test whether or not they exceed MAX
		// and MIN respectively.
		long x = p.x;
		// Places the popup just below the text field's bottom edge.
		long y = (long) p.y + txtVariableName.getHeight();

		// clamp the location to the int range
		if( x > Integer.MAX_VALUE )
			x = Integer.MAX_VALUE;

		if( x < Integer.MIN_VALUE )
			x = Integer.MIN_VALUE;

		if( y > Integer.MAX_VALUE )
			y = Integer.MAX_VALUE;

		if( y < Integer.MIN_VALUE )
			y = Integer.MIN_VALUE;

		// Created lazily on first show and reused afterwards, so its owner window is fixed by the
		// ancestor found at that first show.
		if(popParams == null)
		{
			Container container = getTopLevelAncestor();
			if(container instanceof Dialog)
			{
				popParams = new JDialog((Dialog)container);
			}
			else if(container instanceof Frame)
			{
				popParams = new JDialog((Frame)container);
			}
			else
			{
				popParams = new JDialog();
			}
			popParams.setUndecorated(true);
			// Losing focus clicks the toggle button, whose item listener then hides the popup and
			// keeps the button state in step.
			popParams.addWindowFocusListener(popupFocusListener);
			popParams.add( variableBean );
		}
		// pack on every show applies the preferred size recomputed above.
		popParams.pack();
		popParams.setLocation((int)x, (int)y);
		popParams.setVisible(true);
	}

	public void hidePopupMenu()
	{
		popParams.setVisible( false );
	}

	/**
	 * With the field hidden only the button remains, so an unset minWidth defaults to 200 to keep
	 * the popup usable.
	 */
	public void setTextAreaVisible( boolean visible )
	{
		txtVariableName.setVisible( visible );

		if( minWidth == 0 )
			minWidth = 200;
	}

	/**
	 * Listener lists are created lazily as Vectors. Duplicates are kept and notified once per
	 * registration; null entries are skipped when firing.
	 */
	public void addVariableSelectionListener( VariableSelectionListener listener )
	{
		if( variableSelectionListeners == null )
			variableSelectionListeners = new Vector<VariableSelectionListener>();

		variableSelectionListeners.add( listener );
	}

	public void removeVariableSelectionListener( VariableSelectionListener listener )
	{
		if( variableSelectionListeners == null )
			return;

		variableSelectionListeners.remove( listener );
	}

	/**
	 * Listeners are notified in registration order, synchronously on the caller's thread.
	 */
	private void fireVariableSelectionEvent( VariableSelectionEvent event )
	{
		if( variableSelectionListeners != null )
		{
			for( VariableSelectionListener listener : variableSelectionListeners )
			{
				if( listener != null )
				{
					listener.variableSelectionChanged( event );
				}
			}
		}
	}

	public void addVariableTextChangeListener( VariableTextChangeListener listener )
	{
		if( variableTextListeners == null )
			variableTextListeners = new Vector<VariableTextChangeListener>();

		variableTextListeners.add( listener );
	}

	public void removeVariableTextChangeListener( VariableTextChangeListener listener )
	{
		if( variableTextListeners == null )
			return;

		variableTextListeners.remove( listener );
	}

	private void fireVariableTextChangeEvent( VariableTextChangeEvent event )
	{
		if( variableTextListeners != null )
		{
			for( VariableTextChangeListener listener : variableTextListeners )
			{
				if( listener != null )
				{
					listener.variableTextChanged( event );
				}
			}
		}
	}


	public void addVariableTextEditingFinishedListener( VariableTextEditingFinishedListener listener )
	{
		if( variableTextEditingFinishedListeners == null )
			variableTextEditingFinishedListeners = new Vector<VariableTextEditingFinishedListener>();

		variableTextEditingFinishedListeners.add( listener );
	}

	public void removeVariableTextEditingFinishedListener( VariableTextEditingFinishedListener listener )
	{
		if( variableTextEditingFinishedListeners == null )
			return;

		variableTextEditingFinishedListeners.remove( listener );
	}

	private void fireVariableTextEditingFinishedEvent( VariableTextEditingFinishedEvent event )
	{
		if( variableTextEditingFinishedListeners != null )
		{
			for( VariableTextEditingFinishedListener listener : variableTextEditingFinishedListeners )
			{
				if( listener != null )
				{
					listener.editingFinished( event );
				}
			}
		}
	}

	public List<DtVariable> getVariableList()
	{
		return variableBean.getVariableList();
	}

	/**
	 * Keeps the current text across the list swap; setVariableText then re-fires a text change, so
	 * selection and color are resolved against the new list.
	 */
	public void setVariableList( List<? extends Variable> varList )
	{
		String name = getVariableText();
		variableBean.setVariableList( varList );
		setVariableText( name );
	}

	@Override
	public void valueChanged( ListSelectionEvent evt )
	{
		boolean hideTable = false;

		// The translator maps the selected row to a tree node; rows that are not VariableTreeNodes
		// clear the table selection.
		int row = variableBean.getTable().getSelectedRow();
		TreeNode tn = variableBean.getTranslator().getNodeForRow( row );

		if( tn != null && tn instanceof VariableTreeNode )
		{
			VariableReference vr = ( (VariableTreeNode) tn ).getVariableReference();

			if( vr != null && vr.getVariable() != null )
			{
				try
				{
					String name = getFullyQualifiedName( (VariableTreeNode) tn );
					// The name is written and the popup closed only when the name differs from the
					// current text; reselecting the shown variable leaves the popup open.
					if( !getVariableName().equals( name ) )
					{
						if( !changingText )
							setVariableName( name );
						hideTable = true;
					}
				}
				catch( Exception e )
				{
					ExceptionHandler.showSystemError( this, e, new IString( CLASS, 95388, "Error setting variable name in text field" ) );
				}
			}
		}
		else
		{
			variableBean.clearSelection();
		}

		if( hideTable == true && popParams != null )
			popParams.setVisible( false );
	}

	/**
	 * Returns null for a null node or a reference without a variable. For example, element [1,2]
	 * of ArrayVar3 inside AggVar2 gives "AggVar2.ArrayVar3[1,2]", and Fred7 inside AggVar3 inside
	 * AggVar2 gives "AggVar2.AggVar3.Fred7".
	 */
	private String getFullyQualifiedName( VariableTreeNode vtn ) throws VariableException, DtModelException
	{
		String name = null;

		if( vtn != null )
		{
			Variable variable = vtn.getVariableReference().getVariable();
			if( variable != null )
			{
				name = vtn.getVariableReference().getName();
				int[] index = vtn.getVariableReference().getIndexes();
				if( index != null )
				{
					name += "[";
					for( int i = 0; i < index.length; i++ )
					{
						name += index[ i ];
						if( i < index.length - 1 )
							name += ",";
					}
					name += "]";
				}

				String newName = null;
				try
				{
					DtModelElement parent = ( (DtVariable) variable ).getParent();
					// Walks upward, prepending each enclosing aggregate's name, so the outermost
					// aggregate ends up first.
					while( parent instanceof DtAggregateVariable )
					{
						if( newName != null )
							newName = ( (DtAggregateVariable) parent ).getName() + "." + newName;
						else
							newName = ( (DtAggregateVariable) parent ).getName();

						parent = ( (DtVariable) parent ).getParent();
					}
				}
				catch( Exception e )
				{
					// Errors here are shown to the user, and the unprefixed name is still
					// returned.
					ExceptionHandler.showSystemError( this, e, new IString( CLASS, 80925, "Error getting name of variable" ) );
				}

				if( newName != null )
					name = newName + "." + name;
			}
		}

		return name;
	}

	@Override
	public void variableTextChanged( VariableTextChangeEvent evt )
	{
		// The event comes either from typing or from setVariableText.
		String name = evt.getVariableName();

		// see if that's a valid selection
		VariableReference variable = variableBean.getVariableByName( name );
		if( variable == null )
		{
			// An unknown name deselects; setSelectedVariable ignores this when the selection is
			// already null.
			setSelectedVariable( null );
		}
		else
		{
			changingText = true;
			setSelectedVariable( variable );
			changingText = false;
		}

		// now update the text area color
		if( variable != null )
		{
			// setSelectedVariable already set this color, but only if the selection actually
			// changed.
			setTextAreaColor( BGCOLOR_EXISTING );
		}
		else
		{
			// deselect the parameters we have.
			variableBean.clearSelection();

			// if the string isn't empty, set to new var color
			String varName = getVariableName();
			// Empty text counts as "no variable", not as a new one, so it keeps the normal
			// background.
			if( varName == null || varName.length() == 0 )
			{
				setTextAreaColor( BGCOLOR_EXISTING );
			}
			else
			{
				setTextAreaColor( BGCOLOR_NEW );
			}
		}
	}

	/**
	 * While the field is disabled the color is only stored, so the disabled gray stays visible
	 * until setEnabled(true) restores it.
	 */
	private void setTextAreaColor( Color c )
	{
		if( !txtVariableName.isEnabled() )
			storedColor = c;
		else
			setTextBackgroundColor(c);
	}
	
	public void setTextBackgroundColor( Color c )
	{
		txtVariableName.setBackground( c );
	}

	public VariableReference getSelectedVariable()
	{
		return selectedVariable;
	}

	/**
	 * Uses reference identity: an equal but distinct VariableReference is treated as a change and
	 * fires an event. Calls made from inside a selection listener are ignored by the counter
	 * guard.
	 */
	public void setSelectedVariable( VariableReference vr )
	{
		if( selectedVariable == vr )
			return;

		if( recursionCounter != 0 )
			return;

		try
		{
			recursionCounter++;

			selectedVariable = vr;
			variableBean.setSelectedVariable( vr );
			setTextAreaColor( BGCOLOR_EXISTING );

			fireVariableSelectionEvent( new VariableSelectionEvent( vr ) );
		}
		finally
		{
			recursionCounter--;
		}
	}

	/**
	 * A guard of >1 lets a single nested call through. forcePopupHide is set in finally, so it is
	 * set even when the text was already empty and nothing changed.
	 */
	public void clearSelection()
	{
		if( recursionCounter > 1 )
			return;

		try
		{
			recursionCounter++;

			// The text is cleared only when non-empty; setVariableText then fires a text change
			// that deselects via variableTextChanged.
			if( getVariableText().length() != 0 )
			{
				selectedVariable = null;
				setVariableText( "" );
			}
		}
		finally
		{
			recursionCounter--;
			forcePopupHide = true;
		}
	}

	/**
	 * Setting the same text again is a no-op and fires no event.
	 */
	public void setVariableName( String name )
	{

		String currentName = getVariableText();
		if( currentName != null && currentName.equals( name ) )
			return;

		setVariableText( name );
	}

	public String getVariableName()
	{
		return getVariableText();
	}

	public void selectText()
	{
		txtVariableName.selectAll();
	}

	public void selectText( int start, int end )
	{
		txtVariableName.select( start, end );
	}

	/**
	 * All three document callbacks route to doTextChange, which setVariableText mutes.
	 */
	private DocumentListener	docListener	= new DocumentListener()
	{
		@Override
		public void changedUpdate( DocumentEvent e )
		{
			doTextChange();
		}

		@Override
		public void insertUpdate( DocumentEvent e )
		{
			doTextChange();
		}

		@Override
		public void removeUpdate( DocumentEvent e )
		{
			doTextChange();
		}
	};

	private KeyListener	keyListener	= new KeyAdapter()
							{
								@Override
								public void keyPressed( KeyEvent e )
								{
									if( e.getKeyCode() == KeyEvent.VK_ENTER )
									{
										// Enter reports code 0 and focus loss reports code 1, so
										// listeners can tell the two apart.
										fireVariableTextEditingFinishedEvent(new VariableTextEditingFinishedEvent( getVariableText(), 0 ));
									}
								}
							};

	private FocusListener	focusListener	= new FocusAdapter()
							{
								@Override
								public void focusLost( FocusEvent e )
								{
									fireVariableTextEditingFinishedEvent(new VariableTextEditingFinishedEvent( getVariableText(), 1 ));
								}
							};

	private MouseListener		mouseListener		= new MouseAdapter()
								{
									@Override
									public void mouseClicked( MouseEvent e )
									{
										// Button 3 is the right mouse button; no context menu
										// while the field is disabled.
										if((e.getButton() == 3) && txtVariableName.isEnabled())
										{
											variableBean.showContextMenu( e );
										}
									}
								};
	/**
	 * Fires on both selection and deselection of the toggle button, whether by the user or by
	 * doClick.
	 */
	private ItemListener				itemListener		= new ItemListener()
											{
												@Override
												public void itemStateChanged( ItemEvent ie )
												{
													boolean selected = popupTrigger.isSelected();

													if( hideShowPopup )
													{
														if( selected )
															showPopupMenu();
														else
															hidePopupMenu();
													}
												}
											};

	private WindowFocusListener			popupFocusListener	= new WindowAdapter()
												{
													@Override
													public void windowLostFocus( WindowEvent we )
													{
														// Toggles the button; when it was selected, the item
														// listener then hides the popup.
														popupTrigger.doClick();
													}
												};
	public VariableBean getVariableBean()
	{
		return variableBean;
	}

	public ETextField getTextField()
	{
		return txtVariableName;
	}

	public void setViewOptionsPreferenceKey( String prefrencesKey )
	{
		variableBean.setViewOptionsPreferenceKey( prefrencesKey );
	}

	public boolean getViewOptionsEnable()
	{
		return variableBean.getViewOptionsEnable();
	}

	public void setViewOptionsEnable( boolean viewOptionsEnable )
	{
		variableBean.setViewOptionsEnable( viewOptionsEnable );
	}

	/**
	 * Table subclass used inside the popup, with its context menu enabled and edit mode 1.
	 */
	private class VCBVariableBean extends VariableBean
	{
		public VCBVariableBean()
		{
			enableContextMenu( true );
			setEditMode( 1 );
		}

		@Override
		protected void showContextMenu( MouseEvent me )
		{
			if( contextMenuEnabled )
			{

				JPopupMenu cm = new JPopupMenu();
				// The menu holds only the items appendCommonMenuItems adds, shown at the mouse
				// position in the clicked component's coordinates.
				appendCommonMenuItems( cm, false );
				Point p = me.getPoint();
				cm.show( me.getComponent(), p.x, p.y );
			}
		}

		@Override
		protected void hideContextMenu( java.awt.event.MouseEvent me )
		{
			if( contextMenuEnabled )
			{
				VariableReference vr = getSelectedVariableReference();

				// no selected vars, hide the popup only if forced
				if( vr == null )
				{
					// With nothing selected, the popup stays open unless clearSelection forced
					// hiding.
					if( popParams != null )
						popParams.setVisible( !forcePopupHide );
				}
				// if the selected variable is an array without a chosen
				// element, keep the popup open only while array elements
				// are exposed
				else
				{
					try
					{
						// For structure codes 2 or 3 with no indexes, or with a negative last
						// index, popup visibility follows isArrayElementsExposed; other selections
						// leave it unchanged.
						int varType = vr.getVariable().getStructure();
						int[] indexes = vr.getIndexes();
						if( ( varType == 2 || varType == 3 )
								&& ( indexes == null || indexes[ indexes.length - 1 ] < 0 ) )
						{
							if( popParams != null )
								popParams.setVisible( isArrayElementsExposed() );
						}
					}
					// print and ignore
					catch( Throwable v )
					{
						v.printStackTrace();
					}
				}
			}

			// Reset on every call, so a forced hide applies only once.
			forcePopupHide = false;
		}
	}

	/**
	 * Stand-alone demo: a 400x50 frame holding one chooser filled with the test variables.
	 */
	public static void main( String args[] )
	{
		try
		{
			ElranexLookAndFeel.initLookAndFeel();
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}

		VariableChooserBean vcb = new VariableChooserBean();

		JFrame vcbFrame = new JFrame();

		vcbFrame.setSize( 400, 50 );
		vcbFrame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		vcbFrame.getContentPane().add( vcb );

		vcb.setVariableList( createTestingVariablelist() );

		vcb.addVariableTextEditingFinishedListener(
			new VariableTextEditingFinishedListener()
			{
				@Override
				public void editingFinished( VariableTextEditingFinishedEvent evt )
				{
				}
			} );

		vcbFrame.setVisible( true );
	}

	/**
	 * Builds four scalars, one array and two aggregates; AggVar2 nests Fred6, ArrayVar3 and
	 * AggVar3, which holds Fred7. Two distinct variables are named ArrayVar1 at different levels.
	 * Returns null if any creation fails.
	 */
	private static List<Variable> createTestingVariablelist()
	{
		DtScalarVariable fred1 = null, fred2 = null, fred3 = null, fred4 = null, fred5 = null, fred6 = null, fred7 = null;
		DtArrayVariable arrayVar1 = null, arrayVar1Short = null, arrayVar3 = null;
		DtAggregateVariable aggVar1 = null, aggVar2 = null, aggVar3 = null;

		try
		{

			fred1 = DtModelManager.createScalarVariable(
						"Fred1",
						"com.elranex.datatype.Integer",
						1,
						1,
						null,
						null );

			fred2 = DtModelManager.createScalarVariable(
						"Fred2",
						"com.elranex.datatype.Integer",
						1,
						1,
						null,
						null );

			fred3 = DtModelManager.createScalarVariable(
						"Fred3",
						"com.elranex.datatype.Integer",
						1,
						1,
						null,
						null );

			fred4 = DtModelManager.createScalarVariable(
						"Fred4",
						"com.elranex.datatype.Integer",
						1,
						1,
						null,
						null );

			arrayVar1 = DtModelManager.createArrayVariable(
							"ArrayVar1",
							"com.elranex.datatype.Integer",
							1,
							1,
							"com.elranex.unit.defaults.unitless.Unitless",
							new int[]
							{ 3, 4, 5 } );

			aggVar1 = DtModelManager.createAggregateVariable( "AggVar1", 1, 1 );

			fred5 = DtModelManager.createScalarVariable(
						"Fred5",
						"com.elranex.datatype.Integer",
						1,
						1,
						null,
						null );

			arrayVar1Short = DtModelManager.createArrayVariable(
								"ArrayVar1",
								"com.elranex.datatype.Integer",
								1,
								1,
								"com.elranex.unit.defaults.unitless.Unitless",
								new int[]
								{ 4, 5 } );

			aggVar1.addMember( fred5 );
			aggVar1.addMember( arrayVar1Short );

			aggVar2 = DtModelManager.createAggregateVariable( "AggVar2", 1, 1 );

			fred6 = DtModelManager.createScalarVariable(
						"Fred6",
						"com.elranex.datatype.Integer",
						1,
						1,
						null,
						null );

			arrayVar3 = DtModelManager.createArrayVariable(
							"ArrayVar3",
							"com.elranex.datatype.Integer",
							1,
							1,
							"com.elranex.unit.defaults.unitless.Unitless",
							new int[]
							{ 2, 3 } );

			aggVar3 = DtModelManager.createAggregateVariable( "AggVar3", 1, 1 );

			fred7 = DtModelManager.createScalarVariable(
						"Fred7",
						"com.elranex.datatype.Integer",
						1,
						1,
						null,
						null );

			aggVar3.addMember( fred7 );

			aggVar2.addMember( fred6 );
			aggVar2.addMember( arrayVar3 );
			aggVar2.addMember( aggVar3 );

			Vector<Variable> vars = new Vector<Variable>();
			vars.add( fred1 );
			vars.add( fred2 );
			vars.add( fred3 );
			vars.add( fred4 );
			vars.add( arrayVar1 );
			vars.add( aggVar1 );
			vars.add( aggVar2 );
			return vars;

		}
		catch( Exception e )
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private String getVariableText()
	{
		// During setVariableText this returns the value being set, not whatever the document holds
		// mid-update.
		if(ignoreRemoveEventVariableTextChanging && tempVariableValue != null)
			return tempVariableValue;
		else
			return txtVariableName.getText();
	}
	
	/**
	 * Fires exactly one text-change event itself, because doTextChange is muted for the duration.
	 * The finally block clears the flag even if a listener throws.
	 */
	private void setVariableText(String name)
	{
		try
		{
			ignoreRemoveEventVariableTextChanging = true;
			tempVariableValue = name;
			txtVariableName.setText( name );
			fireVariableTextChangeEvent( new VariableTextChangeEvent( name ) );
		}
		finally
		{
			tempVariableValue = null;
			ignoreRemoveEventVariableTextChanging = false;
		}
	}
	
	/**
	 * Fires only for edits made outside setVariableText, such as the user typing.
	 */
	private void doTextChange()
	{
		if(ignoreRemoveEventVariableTextChanging)
			return;
		
		String name = getVariableText();
		fireVariableTextChangeEvent( new VariableTextChangeEvent( name ) );
	}
	   
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled( boolean e )
	{
		// The stored color is restored only on a real disabled-to-enabled transition.
		if( e )
		{
			if( !txtVariableName.isEnabled() )
				setTextBackgroundColor( storedColor );
		}
		else
		{
			// The background is saved only when currently enabled, so a second disable does not
			// overwrite the saved color with the disabled gray.
			if( txtVariableName.isEnabled() )
				storedColor = txtVariableName.getBackground();
			setTextBackgroundColor( BGCOLOR_DISABLED );
		}
		
		txtVariableName.setEnabled( e );
		popupTrigger.setEnabled(e);
		super.setEnabled( e );
	}

}
