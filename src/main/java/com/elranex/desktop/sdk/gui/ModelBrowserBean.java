package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.helpers.ProcessIcon;
import com.elranex.common.i18n.IString;
import com.elranex.common.utils.ApplyToModelHierarchy;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionEvent;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionListener;
import com.elranex.desktop.sdk.gui.helpers.ModelBrowserTreeCell;
import com.elranex.desktop.sdk.gui.helpers.ModelExplorerTreeNode;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

///////////////////////////////////////////////////////////////////////////////
//
// Description:
//   Provides a model explorer tree bean.
//
//
///////////////////////////////////////////////////////////////////////////////
public class ModelBrowserBean extends JTree
{
    /** Class related resources. */
    private final static transient Class CLASS = ModelBrowserBean.class;

    /** Model shown by this browser. */
    private ModelBrowserModel treeModel = new ModelBrowserModel();
    
    /** Listeners for component selection events. */
    private ArrayList compSelectionListenerList = null;
    
    /**
     * @brief   Simple constructor.
     */
    public ModelBrowserBean()
    {
        // Construction errors are only printed to the console; the tree is still returned,
        // possibly without its model.
        super();
        try 
        {
            jbInit();
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * @brief   Set the root element of this model removing it as the 
     *          existing root if any.
     * @param   rootComponent  The root element to use.
     */
    public void setRootComponent(DtComponent rootComponent)
    {
        treeModel.setRootComponent(rootComponent);

        //  Select the first element.
        if (rootComponent != null)
        {
	        // The root is hidden, so row 0 is the first top-level component.
	        this.setSelectionRow(0);
	        // The event is fired explicitly as well; if the selection was already row 0, no
	        // selection change would reach listeners.
	        fireComponentSelectionEvent();
        }
    }
     
    /**
     * @brief   Do component setup work.
     */
    private void jbInit() throws Exception
    {
        // The custom model must be set first so the renderer and listener act on its nodes.
        this.setModel(treeModel);
        this.setEditable(false);
        this.setShowsRootHandles(true);
        // The "Root" placeholder node is hidden so model components show as the top level.
        this.setRootVisible(false);
        this.setCellRenderer(new ModelBrowserTreeCell());
        this.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() 
        {
            public void valueChanged(TreeSelectionEvent e) 
            {
                // Each selection change, including a cleared one, goes through here; clearing
                // fires nothing because no event is built when nothing is selected.
                fireComponentSelectionEvent();
            }
        });
    }
    
    /**
     * @brief   Register for component selection events.
     *
     * @param   listener  The listener to add.
     */
    public void addComponentSelectionListener(ModelElementSelectionListener listener)
    {
        if (compSelectionListenerList == null)
        {
            compSelectionListenerList = new ArrayList();
        }
        // A listener registered twice is kept once, so it is notified once per event.
        if (!compSelectionListenerList.contains(listener))
        {
            compSelectionListenerList.add(listener);
        }
    }

    /**
     * @brief   De-register for component selection events.
     *
     * @param   listener  The listener to remove.
     */
    public void removeComponentSelectionListener(ModelElementSelectionListener listener)
    {
        if (compSelectionListenerList != null)
        {
            if (compSelectionListenerList.contains(listener))
            {
                compSelectionListenerList.remove(listener);
            }
        }
    }
    
    /**
     * @brief   Fire a component selection event.
     */
    private void fireComponentSelectionEvent()
    {
        ModelElementSelectionEvent event = null;

        // Returns null when nothing is selected, and then no event is sent.
        TreePath[] selected = this.getSelectionPaths();
        if (selected != null && selected.length > 0)
        {
            ArrayList selectedElements = new ArrayList(selected.length);
            for (int i = 0; i < selected.length; i++)
            {
                TreePath selectedPath = selected[i];
                if (selectedPath != null)
                {
		            // Every node below the hidden root is built as a ModelExplorerTreeNode, so the
		            // cast holds for any selectable row.
		            ModelExplorerTreeNode node = 
		                (ModelExplorerTreeNode)selectedPath.getLastPathComponent();
		                
		            if (node != null)
		            {
		                selectedElements.add(node.getElementPath());
		            }
                }
            }
            event = new ModelElementSelectionEvent(selectedElements);
        }
        
        if (event != null && compSelectionListenerList != null)
        {
            // Listeners are notified in registration order; null entries are skipped.
            for (Iterator i = compSelectionListenerList.iterator(); i.hasNext(); )
            {
                ModelElementSelectionListener listener = (ModelElementSelectionListener)i.next();
                if (listener != null)
                {
                    listener.modelElementsSelected(event);
                }
            }
        }
    }
    
    /**
     * @brief   Test entry point; creates a browser.
     */
    public static void main(String[] args)
    {
        ModelBrowserBean browser = new ModelBrowserBean();
    }

    //////////////////////////////////////////////////////////////////////
    /**
     * @brief   Manages the model for the model browser.
     */
    class ModelBrowserModel extends javax.swing.tree.DefaultTreeModel
    {
        DtComponent rootComponent = null;
        DefaultMutableTreeNode rootNode = null;
        
        ModelBrowserModel()
        {
            //  Initialize the super type with an empty root.
            super(new DefaultMutableTreeNode("Root")); //$NON-NLS-1$
            
            //  Get the root node since this will always be there.
            rootNode = (DefaultMutableTreeNode)this.getRoot();
        }

        /**
         * @brief   Set the root component.
         */
        void setRootComponent(DtComponent component)
        {
            rootComponent = component;

            // The builder adds nodes under the existing rootNode, so the earlier model's go first.
            rootNode.removeAllChildren();
            TreeBuilder builder = new TreeBuilder(rootNode);
            try
            {
	            //  Recursively build the tree.
	            builder.traverse(rootComponent);
	            
	            TreeNode firstChild = null;
	            // With a null component nothing is added below the root, and the first-child
	            // lookup is skipped.
	            if (rootComponent != null)
	            {
	                firstChild = rootNode.getFirstChild();
	            }
	            
	            //  Notify the model and view listeners.
	            this.setRoot(rootNode);
	            
	            //  Expand the path to the first child.
	            if (firstChild != null)
	            {
	                // The expansion has to come after setRoot so it applies to the reloaded
	                // structure.
	                expandPath(new TreePath(((DefaultMutableTreeNode)firstChild).getPath()));
	            }
            }
            catch (Throwable ex)
            {
	            // Any failure, including runtime errors from the traversal, is shown as a dialog
	            // rather than thrown to the caller.
	            ExceptionHandler.showSystemError(ModelBrowserBean.this, ex, new IString(CLASS, 
	                K_ERR_SETROOT, "Unexpected error building tree for Model Browser"));
            }
        }
    } 
    private static final int K_ERR_SETROOT = 73421;
    
    //////////////////////////////////////////////////////////////////////
    /**
     * @brief   Builds the tree nodes by walking the model hierarchy.
     */
    private static class TreeBuilder extends ApplyToModelHierarchy
    {
        private ArrayList<DefaultMutableTreeNode> stack = new ArrayList<DefaultMutableTreeNode>();
        
        /**
         * @brief   Simple targeted constructor.
         */
        public TreeBuilder(DefaultMutableTreeNode rootNode)
        {
            super();
            
            // These options decide which child components are visited and in what order; here
            // children follow workflow order.
            doVisitEveryPathToSubModelRoot();
            doVisitOnlyWorkflowChildren();
            doAlwaysOrderChildrenByWorkflow();
            
            // Index 0 is the top of the stack; new nodes always attach to the current top.
            stack.add(0, rootNode);
        }
        
        /**
         * @brief   Add child and set self to top node.
         */
        protected boolean preRecursionAction(DtComponent component)
            throws DtModelException, VariableException
        {
            //  Get the current node to append to.
            DefaultMutableTreeNode node = stack.get(0);
            
            //  Get the node label and icon.
            String label = component.getName();
            // The icon can be null when the component has no meta model.
            Icon icon = getIcon(component);
            
            //  Create the new node.
            DtElementPath path = new DtElementPath(getDtComponentPath());
            // The path is copied from the traversal position so each node keeps its own path to
            // its component.
            ModelExplorerTreeNode newNode = new ModelExplorerTreeNode(
                0, label, icon, path, true);
            
            //  Add the new node to the parent.
            node.add(newNode);
                
            //  Set to build for the new node.
            stack.add(0, newNode);
            
            //  Visit children.
            return true;
        }

        /**
         * @brief   Pop back to the previous node when done with children.
         */
        protected void postRecursionAction(DtComponent component)
            throws DtModelException, VariableException
        {
            //  After all children have been added, then remove the top node.
            stack.remove(0);
        }
        
        /**
         * @brief   Get the node icon.
         */
        private Icon getIcon(DtComponent component)
            throws DtModelException
        {
            Icon icon = null;
            
            //  Get the icon from the component meta model.
            if (component != null)
            {
                MetaModel metaModel = component.getMetaModel();
                if (metaModel != null)
                {
                    // 16 asks the meta model for its small icon.
                    icon = metaModel.getIcon(16);
                    if (metaModel.isOfType("com.elranex.system.component.Process")) //$NON-NLS-1$
                    {
                        // For process components the icon is wrapped as a small ProcessIcon; this
                        // cast assumes the meta model icon is an ImageIcon.
                        icon = new ProcessIcon((ImageIcon)icon, ProcessIcon.SMALL);
                    }
                }
            }

            return icon;
        }
    }
}
