/*
 * Handles drags and drops onto a flow diagram. dragOver highlights the component node or the edges
 * under the cursor, and handleDrop turns a dropped palette object into a model component placed
 * according to that highlight; file lists and drops made without a model are handed to the
 * ModelCreator. The highlighted edge list is state shared by both methods: handleDragOver rebuilds
 * it on each drag event, and handleDrop reads it, then deselects and clears it, so a drop relies
 * on an earlier dragOver. Model edits run between startTransaction and endTransaction, and errors
 * raised while placing a palette object are shown in dialogs instead of being rethrown.
 */
package com.elranex.desktop.sdk.flow.gui;

import com.elranex.common.gui.Utility;
import com.elranex.common.gui.approximations.wizardPages.ApproxWizard;
import com.elranex.common.gui.command.RemoveComponent;
import com.elranex.common.gui.helpers.DropOnComponentQuestionPanel;
import com.elranex.common.gui.interfaces.DnDHandler;
import com.elranex.common.i18n.IString;
import com.elranex.common.sound.SoundManager;
import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.edge.FlowEdge;
import com.elranex.desktop.sdk.flow.edge.HangerEdge;
import com.elranex.desktop.sdk.flow.layout.simflow.Side;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.gui.ModelCreator;
import com.elranex.desktop.sdk.gui.helpers.LibraryObjectRepresentation;
import com.elranex.library.exception.LibraryException;
import com.elranex.library.exception.LibraryObjectNotFoundException;
import com.elranex.sdk.exception.DtLicenseException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.library.LibraryACLUtils;
import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDesignPlan;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.ModelInterface;
import com.elranex.sdk.model.ReferenceLocation;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.DtModelNotFoundException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.version.VersionException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class FlowDNDHandler extends DnDHandler
{
  /**
   * Owner class passed with each numeric message key to ResMgr.getMessage and IString, so
   * localized dialog texts and error messages are looked up under this handler.
   */
  private static final transient Class<?> CLASS = FlowDNDHandler.class;

  //approximation kinds passed to createApproximation
  private static final int APPROX_TYPE_COMPONENT = 0;
  /**
   * Tells createApproximation whether the new approximation goes on the component itself or on its
   * subflow; addComponent chooses SUBFLOW when the drop target is a process component.
   */
  private static final int APPROX_TYPE_SUBFLOW = 1;

  /** 
   * The {@link Transferable} object available during the handling of a drop 
   * event
   */
  protected Transferable transferable = null;

  /**
   * Supplies the panel, graph and current model that drops are resolved against, and is the parent
   * of the dialogs shown by the instance methods.
   */
  private final FlowBean<?> flowBean;

  /**
   * Receives the drops that cannot go into an existing model: file-list drops, and palette drops
   * made while the bean has no model.
   */
  private final ModelCreator modelCreator;

  /**
   * When true, handleDragOver skips all highlighting, so highlightedEdgeList stays empty and every
   * palette drop takes the no-edge path in handleDrop.
   */
  private final boolean isRuntime;

  /**
   * Hold onto the current control flow edge that is highlighted
   */
  private final List<FlowEdge> highlightedEdgeList = new ArrayList<FlowEdge>();

  /**
   * Hold onto the current node that is highlighted.
   */
  private ComponentNode highlightedNode = null;

  /**
   * Instantiate a new FlowDNDHandler object.
   * 
   * @param aBean The flow bean that the handler is associated with.
   * @param modelCreator The model creator that will need to be delegated to if
   * an outside source of data is used for the drag and drop operation
   * @param isRuntime Whether drop targets should be left unhighlighted
   */
  public FlowDNDHandler(FlowBean<?> aBean,
                        final ModelCreator modelCreator,
                        boolean isRuntime)
  {
    // The flow bean, the model creator and the runtime flag are stored here and read by the drag
    // and drop callbacks below.
    super(null);
    flowBean = aBean;
    this.modelCreator = modelCreator;
    this.isRuntime = isRuntime;
  }

  /*======================================================================
                            Public methods
   =====================================================================*/

  /**
   * @return Returns the transferable.
   */
  public Transferable getTransferable()
  {
    // Holds the Transferable from the latest handleDrop call. It stays set after the drop
    // finishes, and is null before the first drop.
    return transferable;
  }

  /**
   * Chooses a data flavor, then either passes a file list to the model creator or places a palette
   * object. Placement follows highlightedEdgeList as the last handleDragOver left it: an empty
   * list means a drop onto a component node or onto empty canvas, more than one edge means a split
   * or join rewrite, and exactly one edge means insertion on that edge. Only the palette branch
   * clears the highlight, selects the new component, completes the drop event and may play a
   * sound.
   */
  public void handleDrop(final Transferable aTransferable,
                         final DropTargetDropEvent anEvent) throws Exception
  {
    /*
     * Set the current Transferable to the one passed in
     */
    transferable = aTransferable;

    /*
     * Determine the proper flavour of the drop
     */
    DataFlavor flavor = null;
    final DataFlavor[] flavors = transferable.getTransferDataFlavors();

    if (flavors != null)
    {
      // The palette flavor wins over the file list whatever their order. For flavors [file list,
      // palette], the loop first records the file list, then overwrites it with the palette flavor
      // and breaks. Null and unknown flavors are skipped, and if no supported flavor is found,
      // flavor stays null and the drop is ignored.
      for (int i = 0; i < flavors.length; i++)
      {
        final DataFlavor nextFlavor = flavors[i];

        if (nextFlavor != null)
        {
          /*
           * the Palette object flavour overrides the file list flavour.
           */
          if (nextFlavor.equals(
              LibraryObjectRepresentation.PALETTE_OBJECT_FLAVOR))
          {
            flavor = LibraryObjectRepresentation.PALETTE_OBJECT_FLAVOR;
            break;
          }
          else if (nextFlavor.equals(DataFlavor.javaFileListFlavor))
          {
            flavor = DataFlavor.javaFileListFlavor;
          }
        }
      }
    }

    if (flavor != null)
    {
      /*
       * Open a new model or add a component or process to an existing model
       */
      if (flavor == DataFlavor.javaFileListFlavor)
      {
        // The whole transferable, the event and the bean are passed on. This path neither touches
        // the highlight state nor calls dropComplete in this method.
        modelCreator.createModel(aTransferable, anEvent, flowBean);
      }
      else if (flavor == LibraryObjectRepresentation.PALETTE_OBJECT_FLAVOR)
      {
        // drop_success feeds dropComplete, the selection of newComponent and the optional drop
        // sound. It is set to true only where a component or a model was actually created.
        boolean drop_success=false;
        DtComponent newComponent = null;
        
        try
        {
          final Object representation =
            aTransferable.getTransferData(flavor);

          // Transfer data of any other class is ignored, which leaves drop_success false.
          if (representation instanceof LibraryObjectRepresentation)
          {
            final LibraryObjectRepresentation objectRepresentation =
              (LibraryObjectRepresentation) representation;

            /* figure out if we have dropped on highlighted edges
             */
            final Point dropLoc = anEvent.getLocation();

            // No edge was highlighted during the drag, so the drop is resolved against component
            // nodes instead.
            if (highlightedEdgeList.isEmpty())
            {
              /* figure out if we have dropped in an empty area of the simflow.
               * This means a place where there are no transitions or no 
               * components
               */
              final Dimension dropDims = new Dimension(32, 32);
              // Nodes are searched in a 32 by 32 box whose top-left corner is the drop point. For
              // example, a drop at (100, 50) tests the area from (100, 50) to (132, 82).
              final Rectangle dropRect = new Rectangle(dropLoc, dropDims);
              DtComponentPath parentCompPath = null;
              List<ComponentNode> nodeList = 
                flowBean.getPanel().getComponentNodes(dropRect);
              if (nodeList == null || nodeList.isEmpty())
              {
                if (flowBean.getGraph() != null)
                {
                  //empty space to the right of components won't find parent
                  // look up and find component paths above drop location and
                  // select one that is close
                  double width =
                    flowBean.getGraph().getView().getGraphBounds().getWidth();
                  // The second search box spans the full graph width, from the top of the graph
                  // down to the drop point; for a drop at y = 300 it covers 0 to width by 0 to
                  // 300. filterToParentNode then narrows the hits to at most one node.
                  Rectangle parentComponentSelectRect =
                    new Rectangle(0, 0, (int)width, dropLoc.y);
                  nodeList =
                    flowBean.getPanel().getComponentNodes(
                      parentComponentSelectRect);
                  nodeList = filterToParentNode(nodeList);
                }
              }
              
              // A parent is used only when exactly one node remains. Two or more hits under the
              // drop box leave parentCompPath null, which leads to the no-parent branch below.
              if (nodeList != null && nodeList.size() == 1)
              {
                parentCompPath = nodeList.get(0).getComponent();
              }

              if (parentCompPath != null)
              {
                final DtModelManager model = parentCompPath
                    .getLastPathComponent().getModelManager();
                if (model.isEditable())
                {
                  // Only objects whose getType() is 2 can be dropped onto a node. They are built
                  // from their meta model, with a name unique among the parent's children, and are
                  // handed to addComponent, which may still ask the user what to do. Any other
                  // type gets an error dialog whose text depends on whether the parent is a
                  // process.
                  if (objectRepresentation.getType() == 2)
                  {
                    final MetaModelManager mmm = MetaModelManager.instance();
                    final MetaModel mm =
                      mmm.lookupMetaModel(objectRepresentation.getName(), 
                                          objectRepresentation.getVersion(),
                                          model);
                    final String newName = 
                              DtUtils.getNewChildComponentName(
                                  parentCompPath.getLastPathComponent(), 
                                  mm.getDisplayName());

                    newComponent = DtModelManager.createComponent(mm, newName);
                    addComponent(newComponent, parentCompPath, dropLoc);
                    drop_success = true;
                  }
                  else if (parentCompPath.getLastPathComponent()
                              .isInstanceOf("com.elranex.system.component.Process"))
                  {
                    String title = ResMgr.getMessage(CLASS, 80463, 
                                                     "Model Drop Error");
                    String msg = ResMgr.getMessage(CLASS, 39842, 
                        "To add the selected model to this process component," +
                        " drop it on the simflow.");
                    JOptionPane.showMessageDialog(flowBean, msg, title, 
                                                  JOptionPane.ERROR_MESSAGE);
                  }
                  else
                  {
                    String title = ResMgr.getMessage(CLASS, 80463, 
                                                     "Model Drop Error");
                    String msg = ResMgr.getMessage(CLASS, 47820, 
                      "Models cannot be dropped on activity components.");
                    JOptionPane.showMessageDialog(flowBean, msg, title,
                                                  JOptionPane.ERROR_MESSAGE);
                  }
                }
                else
                {
                  String msg = ResMgr.getMessage(CLASS, 14350, 
                    "You cannot add components to referenced models");
                  String title = ResMgr.getMessage(CLASS, 41786, 
                                                   "Error Adding Component");
                  JOptionPane.showMessageDialog(flowBean, msg, title,
                                                JOptionPane.ERROR_MESSAGE);
                }
              }
              else
              {
                // Display a message box to warn the user
                final String blank = "";

                // With no model in the bean, the drop starts a new model instead. A type 2 object
                // goes to the model creator by name and version; for any other type a model is
                // created from the object's name and version, and its root component is passed to
                // the model creator.
                if (flowBean.getModel() == null)
                {
                  if (objectRepresentation.getType() == 2)
                  {
                    modelCreator.createModel(objectRepresentation.getName(), 
                                             objectRepresentation.getVersion());
                  }
                  else
                  {
                    //this is a component from the palette, create a new model
                    // and add it.
                    final DtModelManager model =
                      DtModelManager.createModel(objectRepresentation.getName(),
                                                 objectRepresentation
                                                   .getVersion());
                    modelCreator.createModel(model.getRootComponent(), blank);
                  }
                  drop_success = true;
                }
                else
                {
                  // A model exists but no single parent node was found, so the user is told to
                  // drop inside the bounds of a component.
                  String message = ResMgr.getMessage(CLASS, 74614, 
                      "Drop components inside the bounds of a component");
                  JOptionPane.showMessageDialog(flowBean, message, 
                                                ResMgr.getMessage(CLASS, 76315, 
                                                  "Invalid Drop Point"), 
                                                JOptionPane.INFORMATION_MESSAGE);
                }
              }

            }
            else if (highlightedEdgeList.size() > 1)
            {
              /* if we find more than one edge we need to determine if they are
               * all leading into or out of the same node. This means we are 
               * looking for a split or a join transition that would have a 
               * wider highlighted range
               */
              handleDropOnSplitJoin(highlightedEdgeList, objectRepresentation);
            }
            else
            {
              /* add the component to the simflow
               */
              final FlowEdge nextEdge = highlightedEdgeList.get(0);
              if (null != nextEdge)
              {
                DtComponent parent = null;
                DtControlFlow nextControlFlow = null;

                // The parent is the owner of the edge's control flow. For other edges, such as
                // hangers, it is the last component on the edge's path.
                final DtModelElement lastPathElement =
                  nextEdge.getPath().getLastPathElement();
                if (lastPathElement instanceof DtControlFlow)
                {
                  nextControlFlow = (DtControlFlow) lastPathElement;
                  parent = nextControlFlow.getParentComponent();
                }
                else
                {
                  parent = nextEdge.getPath().getLastPathComponent();
                }
                
                // A null parent or a reference parent ends the drop with no dialog, and
                // drop_success stays false.
                if (null != parent && !parent.isReference())
                {
                  if (parent.isEditable())
                  {
                    final DtModelManager model = parent.getModelManager();
                    if (model == null)
                    {
                      // A parent without a model manager is reported by throwing. The generic
                      // catch below shows this as the component drop error.
                      throw new DtModelException(
                          new IString(
                              CLASS,
                              52426,
                              "The component \"{0}\" is not part of the target model model.",
                              parent.getName()));
                    }
                    else
                    {
                      final ArrayList<DtComponent> submodels =
                        new ArrayList<DtComponent>();
                      // createComponent fills submodels when a library model is copied. It returns
                      // null when the user cancels the copy-or-reference prompt, and the drop then
                      // ends here.
                      newComponent =
                        createComponent(parent, objectRepresentation, submodels);
                      if (newComponent == null)
                      {
                        return;
                      }
                      try
                      {
                        // Submodels are registered before the component is inserted.
                        // addComponentOnSimflow, addComponentOnHanger and addComponentToSimflow
                        // each open their own transaction inside this one.
                        model.startTransaction();
                        // A ControlFlowEdge inserts the component on that flow, and a HangerEdge
                        // puts it on the matching left or right hanger. Any other kind of edge
                        // wires the component between the parent's start and end.
                        if (nextEdge instanceof ControlFlowEdge)
                        {
                          if (!submodels.isEmpty())
                          {
                            model.addAllComponentsAsSubmodels(submodels);
                          }
                          addComponentOnSimflow(newComponent,
                                                nextControlFlow);
                          drop_success = true;
                        }
                        else if (nextEdge instanceof HangerEdge)
                        {
                          if (!submodels.isEmpty())
                          {
                            model.addAllComponentsAsSubmodels(submodels);
                          }
                          addComponentOnHanger(newComponent,
                                               (HangerEdge)nextEdge);
                          drop_success = true;
                        }
                        else if (null != parent)
                        {
                          if (!submodels.isEmpty())
                          {
                            parent.getModelManager()
                              .addAllComponentsAsSubmodels(submodels);
                          }
                          addComponentToSimflow(newComponent, parent);
                          drop_success = true;
                        }
                      }
                      finally
                      {
                        // The transaction is ended with false whether or not the insertion threw.
                        // An exception still propagates to the catches below.
                        model.endTransaction(false);
                      }
                    }
                  }
                  else
                  {
                    String msg = ResMgr.getMessage(CLASS, 14350, 
                      "You cannot add components to referenced models");
                    String title = ResMgr.getMessage(CLASS, 41786, 
                                                     "Error Adding Component");
                    JOptionPane.showMessageDialog(flowBean, msg, title,
                                                  JOptionPane.ERROR_MESSAGE);
                  }
                }
              }
            }
          }
        }
        catch (DtModelNotFoundException e)
        {
          // Raised by createComponent when the library object cannot be found. It is caught before
          // the generic handler, so the user gets the republish hint instead of a system error.
          final String title =
            ResMgr.getMessage(CLASS, 80463, "Model Drop Error");
          final String msg =
            ResMgr.getMessage(
              CLASS,
              58214,
              "The selected model could not be dropped because it is no longer published.\n"
                + "Either republish the model or remove the model from the palette.");
          JOptionPane.showMessageDialog(flowBean, msg, title,
                                        JOptionPane.ERROR_MESSAGE);
        }
        catch (DtLicenseException e)
        {
          // License failures put the exception's message into the localized text.
          final String title =
            ResMgr.getMessage(CLASS, 32506, "License Error");
          final String msg =
            ResMgr.getMessage(CLASS, 39952, 
              "You do not have a license to add this component to the model: {0}", 
              e.getMessage());
          
          JOptionPane.showMessageDialog(flowBean, msg, title,
                                        JOptionPane.ERROR_MESSAGE);
        }
        catch (final Exception e)
        {
          // Any other failure is shown as a system error, including those from createComponent and
          // from the meta-model lookup.
          handleException(e, 
            ResMgr.getMessage(CLASS, 8987, "An error occurred on component drop."));
        }
        
        // This cleanup runs after a success and after any handled failure. Highlighted edges are
        // removed from the graph selection and the list is emptied, so the next drag starts fresh.
        for (FlowEdge nextEdge : highlightedEdgeList)
        {
          this.flowBean.getPanel().getGraph().getSelectionModel().removeCell(nextEdge);
        }
        highlightedEdgeList.clear();
        
        // The new component is selected by its path. A failure here is only logged, because the
        // model change has already been made.
        if (drop_success && newComponent != null)
        {
          try
          {
            flowBean.setSelectedComponents(
              DtElementPath.fromComponentPath(newComponent.getPathList()), true);
          }
          catch (DtModelException e)
          {
            SysLog.getLog().logError(e);
          }
        }
        // dropComplete reports the outcome to the drag source. The sound plays only when the
        // boolean preference DropSuccessSound is true; it defaults to false.
        anEvent.dropComplete(drop_success);   
        if (PreferencesMgr.getBoolean("fiper", "DropSuccessSound", false))
          SoundManager.playDropSound(drop_success);
      }
    }
  }

  /* (non-Javadoc)
   * @see com.elranex.common.gui.interfaces.DnDHandler#
   * getSupportedDataFlavors()
   */
  protected DataFlavor[] getSupportedDataFlavors()
  {
    /**
     * this is to be some generic DataFlavor.  Components will be dragged from
     * the palette.
     */
    final DataFlavor[] flavors = new DataFlavor[2];
    // The palette flavor is listed first, matching the precedence handleDrop gives it.
    flavors[0] = LibraryObjectRepresentation.PALETTE_OBJECT_FLAVOR;
    flavors[1] = DataFlavor.javaFileListFlavor;
    
    return flavors;
  }

  /* (non-Javadoc)
   * @see com.elranex.common.gui.interfaces.DnDHandler#dragOver(
   * java.awt.dnd.DropTargetDragEvent)
   */
  @Override
  public void dragOver(DropTargetDragEvent e)
  {
    // Both supported flavors take the same path, and the point is copied before it is passed on.
    // handleDragOver returns true for any event that offers one of these flavors, so a drag is
    // rejected only when neither flavor is offered.
    boolean valid = false;

    // Check the validity of the data we support
    if (e.isDataFlavorSupported(
                LibraryObjectRepresentation.PALETTE_OBJECT_FLAVOR))
    {
      Point p = e.getLocation();
      valid = handleDragOver(new Point(p.x, p.y), e);
    }
    else if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
    {
      Point p = e.getLocation();
      valid = handleDragOver(new Point(p.x, p.y), e);
    }

    if (valid)
    {
      e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
    }
    else
    {
      e.rejectDrag();
    }
  }

  /**
   * Recomputes the highlight for the cursor point. If a single valid node lies under the 32 by 32
   * box it becomes highlightedNode; if no node is there, the valid edges become
   * highlightedEdgeList. The old edges and the old node are then taken out of the graph selection
   * and the new ones are added, so the graph selection shows the highlight. Returns true when
   * something was highlighted, and also whenever the event offers a supported flavor.
   */
  private boolean handleDragOver(Point p, DropTargetDragEvent e)
  {
    boolean valid = false;

    if (!isRuntime)
    {
      /**
       * this saves the old highlighted edges to manually unselect the cells
       */
      List<FlowEdge> oldEdgeList = new ArrayList<FlowEdge>(highlightedEdgeList);

      /**
       * remove this list so we can know what we dragged over
       */
      highlightedEdgeList.clear();

      final Dimension dropDims = new Dimension(32, 32);
      final Rectangle dropRect = new Rectangle(p, dropDims);

      /**
       * this saves the old highlighted node to manually unselect the cells
       */
      ComponentNode oldSelectedNode = this.highlightedNode;

      this.highlightedNode = null;

      // Nodes take priority over edges. When any node intersects the box, edges are not examined
      // at all; when more than one node does, nothing is highlighted.
      List<ComponentNode> nodeList = 
        flowBean.getPanel().getComponentNodes(dropRect);
      
      if (nodeList != null && !nodeList.isEmpty())
      {
        /**
         * we should only be dealing with one node
         */
        if (nodeList.size() == 1)
        {
          ComponentNode highlightedNode = nodeList.get(0);

          try
          {
            // The current node passed is null, which makes isNodeValidForDrop return true, so any
            // single node under the box is highlighted.
            if (isNodeValidForDrop(null, highlightedNode))
            {
              this.highlightedNode = highlightedNode;
              valid = true;
            }
          }
          catch (DtModelException exc)
          {
            handleException(exc, new IString(
                CLASS,
                53153,
                "Error attempting to handle component drag."));
          }
        }
      }
      else
      {
        /**
         * collect the edges under the drop point. The first valid edge is
         * highlighted; further edges are only highlighted if they all move
         * into or out of the same point (a split or a join).
         */      
        List<FlowEdge> edgeList = flowBean.getPanel().getFlowEdges(dropRect);

        // isEdgeValidForDrop gets a null current node, so it accepts every edge. The first edge is
        // always kept; each later edge is kept only if it shares its source or its target with all
        // edges kept so far. For example, with A to B kept, A to C is added but D to E is not.
        // valid becomes true even for edges that are not added.
        for (FlowEdge nextEdge : edgeList)
        {
          try
          {
            if (isEdgeValidForDrop(null, nextEdge))
            {
              if (highlightedEdgeList.isEmpty())
              {
                highlightedEdgeList.add(nextEdge);
              }
              else if (isEdgeSplitOrJoin(nextEdge, highlightedEdgeList))
              {
                highlightedEdgeList.add(nextEdge);
              }
              valid = true;
            }
          }
          catch (DtModelException exc)
          {
            handleException(exc, new IString(
                CLASS,
                53153,
                "Error attempting to handle component drag."));
          }
        }      
      }

      /**
       * manually unhighlight the old selections
       */
      for (FlowEdge edge : oldEdgeList)
      {
        // Edges that are still in the new list stay selected; only the edges that dropped out of
        // it are deselected.
        if (null == edge || highlightedEdgeList.contains(edge))
        {
          //do nothing
        }
        else
        {
          this.flowBean.getPanel().getGraph().getSelectionModel().removeCell(edge);
        }
      }

      
      // The selection changes only when the highlighted node is a different object. If the same
      // node is still under the cursor, its selection is left untouched.
      if (this.highlightedNode != oldSelectedNode)
      {
        if (oldSelectedNode != null)
        {
          this.flowBean.getPanel().getGraph().getSelectionModel()
            .removeCell(oldSelectedNode);
        }

        if (this.highlightedNode != null)
        {
          this.flowBean.getPanel().getGraph().getSelectionModel()
            .addCell(this.highlightedNode);
        }
      }
      
      /**
       * highlight (manually) the selected edges
       */
      if (!highlightedEdgeList.isEmpty())
      {
        for (FlowEdge edge : highlightedEdgeList)
        {
          if (null != edge)
          {
            this.flowBean.getPanel().getGraph().getSelectionModel().addCell(edge);
          }
        }
      }
    }
    
    // A supported flavor makes the drag acceptable even when nothing under the cursor qualifies.
    // In runtime mode this fallback is the only way valid becomes true.
    if (!valid && null != e)
    {
      if (e.isDataFlavorSupported(
                  LibraryObjectRepresentation.PALETTE_OBJECT_FLAVOR))
      {
        valid = true;
      }
      else if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
      {
        valid = true;
      }
    }

    return valid;
  }

  private void handleException(Throwable throwable, IString iString)
  {
    // Uses the flow bean as the dialog parent.
    handleException(this.flowBean, throwable, iString);
  }

  private void handleException(Throwable throwable, String str)
  {
    // Callers pass text already fetched from ResMgr. It is wrapped in an IString with message id
    // -1.
    handleException(throwable, new IString(CLASS, -1, str));    
  }

  /**
   * With a null current node, every edge is valid. Otherwise the edge is valid only when its
   * parent is the same object as the parent of the current node's component. The parent is taken
   * from its control flow, or from the last component on its path. A null edge, an edge ending in
   * some other kind of element, or a node without a component path is invalid.
   */
  private boolean isEdgeValidForDrop(ComponentNode currentNode, 
                                     FlowEdge nextEdge) 
          throws DtModelException
  {
    boolean valid = false;

    if (currentNode == null)
    {
      valid = true;
    }
    else if (nextEdge != null)
    {
      /*
       * The current edge is valid if the model element at the end of its path
       * is a DtComponent that has the same parent as the parent of the 
       * component of currentNode.
       */
      DtComponent nextEdgeParent = null;

      final DtModelElement lastPathElement =
        nextEdge.getPath().getLastPathElement();

      if (lastPathElement instanceof DtControlFlow)
      {
        final DtControlFlow controlFlow = (DtControlFlow) lastPathElement;

        if (controlFlow != null)
        {
          nextEdgeParent = controlFlow.getParentComponent();
        }
      }
      else if (lastPathElement instanceof DtComponent)
      {
        nextEdgeParent = nextEdge.getPath().getLastPathComponent();
      }

      if (nextEdgeParent != null)
      {
        DtComponentPath componentPath = currentNode.getComponent();
        DtComponent currentParent = null;
        if (componentPath != null)
        {
          currentParent = componentPath.getLastPathComponent()
            .getParentComponent();
          if (currentParent == nextEdgeParent)
          {
            valid = true;
          }
        }
      }

    }

    return valid;
  }

  /**
   * A null current node accepts any next node. Otherwise the next node is accepted when it has no
   * component path, or when its path has no parent path and the component at the end of that path
   * has no model manager.
   */
  private boolean isNodeValidForDrop(ComponentNode currentNode,
                                     ComponentNode nextNode) 
      throws DtModelException
  {
    boolean valid = false;

    if (currentNode == null)
    {
      valid = true;
    }
    else
    {
      DtComponentPath nextCompPath = nextNode.getComponent();
      if (nextCompPath == null)
      {
        valid = true;
      }
      else
      {
        /*
         * the node is invalid if it has a parent
         */
        if ((nextCompPath.getParentPath() == null) &&
            nextCompPath.getLastPathComponent().getModelManager() == null)
        {
          valid = true;
        }
      }
    }

    return valid;
  }
  
  /**
   * Returns true when the new edge's control flow has the same source as every listed edge, or the
   * same target as every listed edge. Components are compared by identity, so null start or end
   * markers also match each other. If the new edge or any listed edge is not a control flow, the
   * result is false. Example: with list [A to B], a new edge A to C has a common source, while a
   * new edge D to C shares neither end.
   */
  private boolean isEdgeSplitOrJoin(FlowEdge nextEdge, 
                                    List<FlowEdge> edgeList) 
  throws DtModelException
{
  boolean isSplitOrJoin = false;
  
  DtComponent from = null;
  DtComponent to = null;

  final DtModelElement lastPathElement =
    nextEdge.getPath().getLastPathElement();

  if (lastPathElement instanceof DtControlFlow)
  {
    final DtControlFlow dtCtrl = (DtControlFlow)lastPathElement;
    from = dtCtrl.getFrom();
    to = dtCtrl.getTo();
    boolean commonFrom = true;
    boolean commonTo = true;
    for (FlowEdge edge : edgeList)
    {
      DtModelElement element = edge.getPath().getLastPathElement();
      if (element instanceof DtControlFlow)
      {
        DtComponent fromComp = ((DtControlFlow)element).getFrom();
        DtComponent toComp = ((DtControlFlow)element).getTo();
        if (from != fromComp)
        {
          commonFrom = false;
        }
        if (to != toComp)
        {
          commonTo = false;
        }
      }
      else
      {
        return false;
      }
    }
    if (commonFrom == false && commonTo == false)
    {
      //do nothing
    }
    else
    {
      isSplitOrJoin = true;
    }
  }
  
  return isSplitOrJoin;
}

/**
 * Rewrites several highlighted edges around one new component. The first pass checks that all
 * control flows share one parent, takes from and to from the first flow, and tracks whether every
 * flow shares them. It also picks split as the parent of the first flow's source, or of its target
 * when the source is null. One of three rewrites follows; when the flows share neither end,
 * nothing is changed and no message is shown.
 */
private void handleDropOnSplitJoin(List<FlowEdge> edgeList,
                                   LibraryObjectRepresentation objectRepresentation)
{
  DtComponent from = null;
  DtComponent to = null;
  DtComponent split = null;
  
  DtComponent parent = null;
  
  boolean initialized = false;
  boolean commonFrom = true;
  boolean commonTo = true;
  
  try
  {
    for (FlowEdge edge : edgeList)
    {
      DtModelElement element = edge.getPath().getLastPathElement();
      if (element instanceof DtControlFlow)
      {
        if (parent == null)
        {
          parent = ((DtControlFlow)element).getParentComponent();
        }
        else if (parent != ((DtControlFlow)element).getParentComponent())
        {
          // Flows that belong to different process components are refused before anything is
          // created.
          String msg = ResMgr.getMessage(CLASS, 39096, 
            "You cannot add a component on the multiple simflows that you selected\n" +
            "because they are not part of the same process component.");
          String title = ResMgr.getMessage(CLASS, 41786, "Error Adding Component");
          JOptionPane.showMessageDialog(flowBean, msg, title,
                                        JOptionPane.ERROR_MESSAGE);
          return;
        }
        
        DtComponent fromComp = ((DtControlFlow)element).getFrom();
        DtComponent toComp = ((DtControlFlow)element).getTo();
        
        if (initialized == false)
        {
          from = fromComp;
          to = toComp;
          initialized = true;
        }
        
        if (from != fromComp)
        {
          commonFrom = false;
        }
        if (to != toComp)
        {
          commonTo = false;
        }
        
        if (split == null)
        {
          if (from != null)
          {
            split = from.getParentComponent();
          }
          else if (to != null)
          {
            split = to.getParentComponent();
          }
        }
      }
    }
  }
  catch (Exception exc)
  {
    handleException(exc, new IString(
        CLASS,
        20761,
        "Error determining if drop point was over a split or join."));
  }
  
  if (commonFrom == false && commonTo == false)
  {
    //do nothing
  }
  else if (commonFrom && commonTo)
  {
    //split/join match.  replace components.
    try
    {
      // Each rewrite runs in one transaction on the model manager of split, and createComponent is
      // called inside it. If the prompt is cancelled, createComponent returns null and the method
      // returns before any change, while the finally still ends the transaction.
      DtModelManager modelManager = split.getModelManager();
      modelManager.startTransaction();
      try
      {
        ArrayList<DtComponent> submodels = new ArrayList<DtComponent>();
        DtComponent newComp = createComponent(split, objectRepresentation, 
                                              submodels);
        if (newComp == null)
        {
          return;
        }
        if (!submodels.isEmpty())
        {
          modelManager.addAllComponentsAsSubmodels(submodels);
        }
        split.addComponent(newComp);
        // In this case every flow has the same source and target. Each flow is replaced by a flow
        // from the source to the new component, which keeps the old label, condition and
        // annotation view data, plus an unlabelled flow from the new component to the target.
        for (FlowEdge edge : edgeList)
        {
          //replace all edges w/ the new component
          DtControlFlow controlFlow = (DtControlFlow)edge.getPath().getLastPathElement();
          
          // The condition, label and annotation view data are read before removeControlFlow so
          // they can be copied to the replacement flow.
          String condition = controlFlow.getCondition();
          String label = controlFlow.getLabel();
          String annotations = controlFlow.getViewData("fiper", "annotation list");
          
          DtComponent parentComp = controlFlow.getParentComponent();
          if (parentComp != null)
          {
            DtComponent oldTo = controlFlow.getTo();
            DtComponent oldFrom = controlFlow.getFrom();
            
            parentComp.removeControlFlow(controlFlow);
            
            DtControlFlow from2NewComp = DtModelManager.createControlFlow(oldFrom, newComp);
            from2NewComp.setLabel(label);
            from2NewComp.setCondition(condition);
            from2NewComp.setViewData("fiper", "annotation list", annotations);
            parentComp.addControlFlow(from2NewComp);
            
            DtControlFlow newComp2To = DtModelManager.createControlFlow(newComp, oldTo);
            parentComp.addControlFlow(newComp2To);
          }
        }
      }
      finally
      {
        modelManager.endTransaction(false);
      }
    }
    catch (Exception exc)
    {
      handleException(exc, new IString(
          CLASS,
          20966,
          "Error adding component at split."));
    }
  }
  else if (commonFrom == true)
  {
    //add a component at a split replacing splitting edges
    try
    {
      DtModelManager modelManager = split.getModelManager();
      modelManager.startTransaction();
      try
      {
        ArrayList<DtComponent> submodels = new ArrayList<DtComponent>();
        DtComponent newComp = createComponent(split, objectRepresentation, 
                                              submodels);
        if (newComp == null)
        {
          return;
        }
        if (!submodels.isEmpty())
        {
          modelManager.addAllComponentsAsSubmodels(submodels);
        }
        split.addComponent(newComp);
        // Split case: the flows A to B and A to C become A to N, N to B and N to C. Each
        // replacement outgoing flow keeps its old label, condition and annotations. The single
        // incoming flow from the shared source is added afterwards and carries none of them.
        for (FlowEdge edge : edgeList)
        {
          //replace all edges w/ the new component
          DtControlFlow controlFlow = (DtControlFlow)edge.getPath().getLastPathElement();
          String condition = controlFlow.getCondition();
          String label = controlFlow.getLabel();
          String annotations = controlFlow.getViewData("fiper", "annotation list");

          DtComponent parentComp = controlFlow.getParentComponent();
          DtComponent oldTo = controlFlow.getTo();
          
          if (parentComp != null)
          {
            parentComp.removeControlFlow(controlFlow);
            DtControlFlow newComp2To = DtModelManager.createControlFlow(newComp, oldTo);
            newComp2To.setLabel(label);
            newComp2To.setCondition(condition);
            newComp2To.setViewData("fiper", "annotation list", annotations);
            
            parentComp.addControlFlow(newComp2To);
          }
        }
        // from is the shared source found in the scan. This flow is added to split, not to each
        // flow's parent.
        DtControlFlow from2NewComp = DtModelManager.createControlFlow(from, newComp);
        split.addControlFlow(from2NewComp);
      }
      finally
      {
        modelManager.endTransaction(false);
      }
    }
    catch (Exception exc)
    {
      handleException(exc, new IString(
          CLASS,
          20966,
          "Error adding component at split."));
    }
  }
  else if (commonTo == true)
  {
    // we are joining on this drop
    try
    {
      DtModelManager modelManager = split.getModelManager();
      modelManager.startTransaction();
      try
      {
        ArrayList<DtComponent> submodels = new ArrayList<DtComponent>();
        DtComponent newComp = createComponent(split, objectRepresentation, 
                                              submodels);
        if (newComp == null)
        {
          return;
        }
        if (!submodels.isEmpty())
        {
          modelManager.addAllComponentsAsSubmodels(submodels);
        }
        split.addComponent(newComp);
        // Join case: the flows A to C and B to C become A to N, B to N and N to C. The incoming
        // replacements keep the old labels, conditions and annotations, and the single outgoing
        // flow to the shared target is plain.
        for (FlowEdge edge : edgeList)
        {
          //replace all edges w/ the new component
          DtControlFlow controlFlow = (DtControlFlow)edge.getPath().getLastPathElement();
          
          String condition = controlFlow.getCondition();
          String label = controlFlow.getLabel();
          String annotations = controlFlow.getViewData("fiper", "annotation list");

          DtComponent parentComp = controlFlow.getParentComponent();
          DtComponent oldFrom = controlFlow.getFrom();
          
          if (parentComp != null)
          {
            parentComp.removeControlFlow(controlFlow);
            DtControlFlow from2NewComp = DtModelManager.createControlFlow(oldFrom, newComp);
            from2NewComp.setLabel(label);
            from2NewComp.setCondition(condition);
            from2NewComp.setViewData("fiper", "annotation list", annotations);
            
            parentComp.addControlFlow(from2NewComp);
          }
        }
        DtControlFlow newComp2To = DtModelManager.createControlFlow(newComp, to);
        split.addControlFlow(newComp2To);
      }
      finally
      {
        modelManager.endTransaction(false);
      }

    }
    catch (Exception exc)
    {
      handleException(exc, new IString(
          CLASS,
          8587,
          "Error adding component at join."));
    }
  }
}

/**
 * Builds the component for a palette object under parent, without inserting it. When getType() is
 * 1, the object is fetched from the library: depending on access rights the user may choose copy
 * or reference. A copy is parsed from the stored model, and a reference becomes a reference
 * component pointing at the library record. Objects of any other type are made from their meta
 * model. Copied submodels are appended to the caller's list, and null is returned only when the
 * copy-or-reference prompt is cancelled.
 */
private DtComponent createComponent(DtComponent parent,
                                    LibraryObjectRepresentation objectRepresentation,
                                    ArrayList<DtComponent> submodels)
    throws DtModelException, MetaModelException, VersionException
{
  DtComponent newComponent = null;
  DtModelManager model = parent.getModelManager();
  if (objectRepresentation.getType() == 1)
  {
    //with sufficient access rights, prompt for reference or copy
    LibraryRecord rec = null;
    // Reference is the default. The user is asked only when aclCompare ranks the access string
    // above "RF"; otherwise the object is added by reference.
    boolean shouldReference =
      true;
    try
    {
      rec =
        SysLibrary.getLibrary().fetch(
          objectRepresentation.getName(),
          objectRepresentation.getVersion(), true);
      String aclString =
        SysLibrary.getLibrary().checkAccessRights(
          rec.getFolderPathAndObjectName(),
          rec.getVersion());
      if (LibraryACLUtils.aclCompare(aclString, "RF") > 0)
      {
        //show dialog box asking for copy or reference
        Object[] possibilities =
          { ResMgr.getMessage(CLASS, 43344, "Copy"),
            ResMgr.getMessage(CLASS, 41587, "Reference") };
        String s =
          (String) JOptionPane
            .showInputDialog(
              flowBean,
              ResMgr
                .getMessage(
                  CLASS,
                  57386,
                  "Would you like to add this submodel by reference or by copy?"),
              ResMgr.getMessage(CLASS, 21928,
                                "Reference or Copy?"),
              JOptionPane.QUESTION_MESSAGE,
              null,
              possibilities, possibilities[0]);
        // showInputDialog returns the chosen element of possibilities, so an identity check
        // against the Copy entry is enough. A null result means the dialog was closed or
        // cancelled, and that cancels the whole drop.
        if (s == null)
        {
          return null;
        }
        else if (s == possibilities[0])
        {
          shouldReference = false;
        }
      }
    }
    catch (LibraryObjectNotFoundException e)
    {
      // Library errors become model exceptions. A missing object becomes a
      // DtModelNotFoundException, which handleDrop turns into the republish message.
      throw new DtModelNotFoundException(
                      e,
                      new IString(
                          CLASS,
                          46135,
                          "Could not locate library object."));
    }
    catch (LibraryException e)
    {
      throw new DtModelException(e, new IString(
          CLASS,
          46135,
          "Could not locate library object."));
    }
    DtModelManager copy = null;
    if (!shouldReference)
    {
      //this is a copy
      InputStream is = null;
      // The stream is closed in the finally whatever happens, and errors from close are ignored.
      try
      {
        is = rec.getInputStream();
        copy = DtModelManager.createModel(is);
      }
      catch (LibraryException e)
      {
        throw new DtModelException(e, new IString(
            CLASS,
            4948,
            "Could not construct reference to published model."));
      }
      finally
      {
        try
        {
          if (is != null)
          {
            is.close();
          }
        }
        catch (IOException ioe) {}
      }
      // The copy's submodels go to the caller, which registers them with the target model before
      // inserting the component. removeRootForPaste then takes the copy's root for the target
      // model, and the named graph templates are removed from it.
      submodels.addAll(copy.getSubmodelList());
      newComponent = copy.removeRootForPaste(model);
      DtUtils.removeGraphTemplates(
                   newComponent, 
                   true,
                   "fiper",
                   "Visual-Definitions-2.0");
    }
    else
    {
      //this is a reference
      try
      {
        // The reference component stores the library location and the model interface extracted
        // from the record's bytes. Its name comes from the localized "Reference to {0}" text, made
        // unique among the parent's children.
        ModelInterface modelInterface = 
          DtModelManager.extractModelInterface(
            rec.getBytes());
        newComponent = 
          DtModelManager.createComponent(
               MetaModelManager.instance().lookupMetaModel(
                   "com.elranex.component.Reference"),
               DtUtils.getNewChildComponentName(
                        parent, 
                        ResMgr.getMessage(
                            CLASS, 
                            40660, 
                            "Reference to {0}", 
                            objectRepresentation
                              .getDisplayName())));
        ReferenceLocation aRef = new ReferenceLocation();
        aRef.setLibraryLocation(
                 rec, 
                 objectRepresentation.getVersion());
        newComponent.setReferenceLocation(aRef, modelInterface);
      }
      catch (LibraryException e)
      {
        throw new DtModelException(e, new IString(
            CLASS,
            4948,
            "Could not construct reference to published model."));
      }
    }
    // Only copies are renamed here, to a name not yet used by the parent's children; reference
    // names were already made unique above.
    if (copy != null)
    {
      newComponent.setName(DtUtils.getNewChildComponentName(
          parent, newComponent.getName()));
    }
  }
  else
  {
    // For other types, the meta model is looked up by name and version within the parent's model,
    // the name is made unique from the meta model's display name, and the palette version is
    // recorded as the load version.
    final MetaModelManager mmm = MetaModelManager.instance();
    final MetaModel mm =
      mmm.lookupMetaModel(objectRepresentation.getName(), 
                          objectRepresentation.getVersion(),
                          model);
    final String newName = 
              DtUtils.getNewChildComponentName(
                  parent, 
                  mm.getDisplayName());

    newComponent = DtModelManager.createComponent(mm, newName);
    newComponent.setLoadVersion(objectRepresentation.getVersion());
  }
  return newComponent;
}

  /**
   * Adds newComponent to parent unless a child with that name already exists. It then adds a
   * control flow from null to the component and one from the component to null, which is the
   * start-to-end wiring the comment describes. Runs in its own transaction and reports failures in
   * a dialog instead of throwing.
   */
  private void addComponentToSimflow(DtComponent newComponent,
                                     DtComponent parent)
  {
    /** Add the component to the parent and wire it between the simflow's
     * start and end
     */
    try
    {
      DtModelManager modelManager = parent.getModelManager();
      modelManager.startTransaction();
      try
      {
        if (!parent.hasComponent(newComponent.getName()))
        {        
          parent.addComponent(newComponent);
        }
        final DtControlFlow from = 
          DtModelManager.createControlFlow(null, newComponent);
        final DtControlFlow to =
          DtModelManager.createControlFlow(newComponent, null);
        parent.addControlFlow(from);
        parent.addControlFlow(to);
      }
      finally
      {
        modelManager.endTransaction(false);
      }
    }
    catch (Exception exc)
    {
      handleException(exc, new IString(
          CLASS,
          89533,
          "Exception adding a component on a workflow"));
    }
  }
  
  /**
   * Handles a drop onto a component node. From the dropped and target component types, and
   * possibly a question dialog, it decides whether to wrap the target in a new process, attach an
   * approximation, change the target's type, or add the new component as a child. The dialogs run
   * before the transaction starts, so a cancel returns without touching the model. A wait cursor
   * is shown until the finally restores the previous one.
   */
  private void addComponent(DtComponent newComponent,
                            DtComponentPath componentPath, Point dropLoc)
  {
    //set when the user cancels the drop
    boolean drop_success = false;

    //retrieve current cursor
    Cursor currentCursor = this.flowBean.getCursor();

    DtComponent createdComponent = null;
    try
    {
      //change cursor
      Cursor hourglass = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
      this.flowBean.setCursor(hourglass);

      boolean processComp = false;
      boolean replaceComp = false;
      boolean doReplace = false;
      boolean deleteComp = false;
      boolean createApproximation = false;
      int addAsChildLoc = 0;
      ComponentNode parentNode = null;

      /**
       * This part of the method is to determine what the drop point is over
       */
      final Dimension dropDims = new Dimension(32, 32);
      final Rectangle dropRect = new Rectangle(dropLoc, dropDims);
      List<ComponentNode> nodes = this.flowBean.getPanel().getComponentNodes(dropRect);
      // The node under the drop box only decides whether a special action is considered. When no
      // node is found, all flags stay false and the plain child insertion below applies.
      if (!nodes.isEmpty())
      {
        parentNode = nodes.get(0);
      }

      DtComponent parentComp = componentPath.getLastPathComponent();

      if (parentNode != null)
      {
        // Approximations are never added as components; they become an approximation on the
        // target.
        if (newComponent.isInstanceOf("com.elranex.component.Approximation"))
        {
          createApproximation = true;
        }
        else if (newComponent.isInstanceOf("com.elranex.system.component.Process"))
        {
          // A process dropped on an activity always wraps the activity, without asking. On other
          // targets the panel choice decides: 1 wraps the target, 0 changes the target's type, and
          // any other value adds a child at the returned location.
          if (parentComp.isInstanceOf("com.elranex.system.component.Activity"))
          {
            processComp = true;
          }
          else
          {
            DropOnComponentQuestionPanel pnlDropOnComponent = 
              new DropOnComponentQuestionPanel(parentComp, newComponent);
            String title = ResMgr.getMessage(CLASS, 79967, "Specify Action");
            int userChoice = JOptionPane
                .showConfirmDialog(this.flowBean,
                                   pnlDropOnComponent,
                                   title, JOptionPane.OK_CANCEL_OPTION);
            
            // Returning here still runs the finally, which restores the cursor; no transaction has
            // been started yet.
            if (userChoice != JOptionPane.OK_OPTION)
            {
              //cancelled
              drop_success = true;
              return;
            }

            int type = pnlDropOnComponent.getChoice();
            if (type == 1)
            {
              processComp = true;
            }
            else if (type == 0)
            {
              replaceComp = true;
              doReplace = pnlDropOnComponent.isCopyParmsSelected();
              deleteComp = pnlDropOnComponent.isDeleteCompSelected();
            }
            else
            {
              addAsChildLoc = pnlDropOnComponent.getAddAsChildLocation();
            }
            
          }
        }
        else if (newComponent
            .isInstanceOf("com.elranex.system.component.Activity"))
        {
          DropOnComponentQuestionPanel pnlDropOnComponent = 
            new DropOnComponentQuestionPanel(parentComp, newComponent);
          // Activities and placeholder components are offered only the change-to option; other
          // targets are offered only adding a child. Choice 0 changes the type, 1 ends the drop,
          // and any other value adds the child at the chosen location.
          if (parentComp
              .isInstanceOf("com.elranex.system.component.Activity") ||
              parentComp.hasProperty("missing component placeholder"))
          {
            pnlDropOnComponent.showChangeToOnly(true);
          }
          else
          {
            pnlDropOnComponent.showAddChildOnly();
          }
          String title = ResMgr.getMessage(CLASS, 79967, "Specify Action");
          int userChoice =
                          JOptionPane.showConfirmDialog(this.flowBean,
                                                        pnlDropOnComponent,
                                                        title,
                                                        JOptionPane.OK_CANCEL_OPTION);
          if (userChoice != JOptionPane.OK_OPTION)
          {
            //cancelled
            drop_success = true;
            return;
          }
          
          int type = pnlDropOnComponent.getChoice();
          if (type == 0)
          {
            replaceComp = true;
            doReplace = pnlDropOnComponent.isCopyParmsSelected();
            deleteComp = pnlDropOnComponent.isDeleteCompSelected();
          }
          else if (type == 1)
          {
            //canceled
            drop_success = true;
            return;
          }
          else
          {
            addAsChildLoc = pnlDropOnComponent.getAddAsChildLocation();
          }
        }
      }

      /**
       * this is where we are actually adding the components.
       */
      DtModelManager model2 = parentComp.getModelManager();
      model2.startTransaction();
      try
      {
        if (processComp)
        {
          //encapsulate the parent in the new process
          final List<DtComponent> selectedComponents = 
            new ArrayList<DtComponent>();
          
          // For a design plan analysis, the component that gets wrapped is the plan's root task,
          // not the analysis itself.
          if (DtDesignPlan.isDesignPlanAnalysis(parentComp))
          {
            DtDesignPlan plan = DtDesignPlan.getDesignPlan(parentComp);
            parentComp = plan.getRootTask();
          }
          selectedComponents.add(parentComp);
          model2.encapsulate(newComponent, selectedComponents);
        }
        else if (createApproximation)
        {
          // Process targets get a subflow approximation; any other target gets a component
          // approximation.
          if (parentComp != null && parentComp
            .isInstanceOf("com.elranex.system.component.Process"))
          {
            createApproximation(parentComp, APPROX_TYPE_SUBFLOW);
          }
          else
          {
            createApproximation(parentComp, APPROX_TYPE_COMPONENT);
          }
          createdComponent = parentComp;
        }
        else if (replaceComp)
        {
          //change the parent to the new component's type
          createdComponent = DtUtils.changeTo(componentPath, 
                                              newComponent.getMetaModel(), 
                                              doReplace, deleteComp);
        }
        else
        {
          // Plain insertion needs a process target. addAsChildLoc 2 and 3 go to the right and left
          // hangers, 1 adds the child with start and end flows, and 0, the value left when no
          // dialog was shown, adds the child with no control flows.
          if (parentComp.isInstanceOf(
                             "com.elranex.system.component.Process"))
          {
            if (addAsChildLoc == 2)
            {
              //add to right hanger
              addComponentOnRightHanger(newComponent, parentComp);
            }
            else if (addAsChildLoc == 3)
            {
              //add to left hanger
              addComponentOnLeftHanger(newComponent, parentComp);
            }
            else
            {  
              // Add as normal child
              parentComp.addComponent(newComponent);
              if (addAsChildLoc == 1)
              {
                /* wire the new child between the simflow's start and end */
                DtControlFlow in =
                  DtModelManager.createControlFlow(null, newComponent);
                DtControlFlow out =
                  DtModelManager.createControlFlow(newComponent, null);
                parentComp.addControlFlow(in);
                parentComp.addControlFlow(out);
              }
            }
          }
          else
          {
            //bringup dialog box stating invalid parent
            createdComponent = parentComp;
            // A target that is not a process only gets a warning, and nothing is added.
            String title = ResMgr.getMessage(CLASS, 47992, "Invalid Drop");
            String msg = ResMgr.getMessage(CLASS, 6390, 
              "An activity component cannot have child components added to it.");
            JOptionPane.showMessageDialog(this.flowBean, msg, title,
                                          JOptionPane.WARNING_MESSAGE);
          }
        }
      }
      finally
      {
        // The transaction is ended with false even after an exception; the catch below then shows
        // the exception.
        model2.endTransaction(false);
      }
    }
    catch (final Exception e)
    {
      handleException(e, new IString(CLASS, 39409,
                                     "Exception adding a component"));
    }
    finally
    {
      //restore cursor
      this.flowBean.setCursor(currentCursor);
      
      if (!drop_success && createdComponent == null)
      {
        createdComponent = newComponent;
      }
    }
  }

  /**
   * Creates an approximation on comp, lets the user set it up in the ApproxWizard, and keeps or
   * removes it depending on the outcome. The wizard runs inside a transaction on comp's model
   * manager, and any failure is shown in an error dialog.
   */
  private void createApproximation(DtComponent comp, 
                                   int type)      
  {
    try
    {
      String basename = ResMgr.getMessage(CLASS, 68220, "Approximation");
      String newname = basename;
      // Picks the first unused numbered name. If Approximation1 exists and Approximation2 does
      // not, Approximation2 is used. If 1 to 99 are all taken, the base name without a number is
      // used.
      for (int i = 1; i < 100; ++i)
      {
        if (!comp.hasApproximation(basename + i))
        {
          newname = basename + i;
          break;
        }
      }
      DtApproximation approximation =
        DtModelManager.createApproximation(newname);
      // The approximation is attached before the wizard opens, and the wizard receives it through
      // setDtApproximation.
      switch (type)
      {
        case APPROX_TYPE_COMPONENT:
          comp.addApproximation(approximation);
          break;
        case APPROX_TYPE_SUBFLOW:
          comp.addSubflowApproximation(approximation);
          break;        
      }

      ApproxWizard wizard;
      
      // The wizard is owned by the bean's top-level frame or dialog, or by no window, and is
      // centered on that owner.
      Container container = flowBean.getTopLevelAncestor();
      if (container instanceof JFrame)
      {
        wizard = new ApproxWizard((JFrame)container);
      }
      else if (container instanceof JDialog)
      {
        wizard = new ApproxWizard((JDialog)container);
      }
      else
      {
        wizard = new ApproxWizard((JFrame)null);
      }
      wizard.setDtApproximation(approximation);   
      
      Utility.centerWindow(wizard.getOwner(), wizard);
      try
      {
        comp.getModelManager().startTransaction();
        wizard.setVisible(true);
        // The approximation is kept and made active when the wizard was not cancelled, or when it
        // was cancelled but the approximation already has a technique plugin and is initialized.
        // Otherwise it is removed again.
        if (!wizard.isCancelled() || 
            (approximation.getTechniquePlugin() != null && 
              approximation.isInitialized()))
        {
          switch (type)
          {
            case APPROX_TYPE_COMPONENT:
              comp.addApproximation(approximation);
              comp.setActiveApproximation(approximation);
              break;
            case APPROX_TYPE_SUBFLOW:
              comp.addSubflowApproximation(approximation);
              comp.setActiveSubflowApproximation(approximation);
              break;       
          }
        }
        else
        {
          switch (type)
          {
            case APPROX_TYPE_COMPONENT:
              comp.removeApproximation(approximation);
              break;
            case APPROX_TYPE_SUBFLOW:
              comp.removeSubflowApproximation(approximation);
              break;        
          }
        }
      }
      finally
      {
        comp.getModelManager().endTransaction(false);
      }
    }
    catch (Exception ex)
    {
      IString msg = new IString(
          CLASS,
          97672,
          "Failed to create new approximation.");
      ExceptionHandler.showError(flowBean, ex, msg, null);
    }
  }
  
  /**
   * Picks the node whose process component is a direct child (or the child of
   * a reference child) of the first node in the list.
   *
   * @param nodeList the candidate nodes
   * @return a list holding the chosen node, or an empty list
   */
  private List<ComponentNode> filterToParentNode(List<ComponentNode> nodeList  
      ) 
      throws DtModelException
  {
    ComponentNode retVal = null;
    DtComponentPath testNodePath;
    DtComponentPath parentNodePath = null;

    // The first node is the reference point. The loop stops at the first later process node whose
    // parent path ends at that node's component, or whose parent is a reference component whose
    // own parent is that component. Example: for nodes [P, Q], where Q is a process directly under
    // P's component, Q is returned. If no match is found the first node is kept, so only an empty
    // input gives an empty result.
    for (ComponentNode testNode : nodeList)
    {
      testNodePath = testNode.getComponent();
      if (parentNodePath == null)
      {
        parentNodePath = testNodePath;
        retVal = testNode;
      }
      else
      {
        DtComponent parentComp = parentNodePath.getLastPathComponent();    
        DtComponent testComponent = testNodePath.getLastPathComponent();
        if (testComponent.isInstanceOf("com.elranex.system.component.Process"))
        {
          DtComponentPath grandparentCompPath = testNodePath.getParentPath();
          if (grandparentCompPath.getLastPathComponent() == parentComp)
          {
            //this is the real parent
            parentNodePath = testNodePath;
            retVal = testNode;
            break;
          }
          else
          {
            if (grandparentCompPath.getLastPathComponent().isReference())
            {
              //this is the real parent
              if (grandparentCompPath.getParentPath().getLastPathComponent() == parentComp)
              {
                parentNodePath = testNodePath;
                retVal = testNode;
                break;
              }
            }
            else
            {
              grandparentCompPath.getParentPath();
            }
          }
        }
        else
        {
          //do nothing
        }
      }
    }
    if (retVal != null)
    {
      return Collections.<ComponentNode>singletonList(retVal);
      }
    return Collections.<ComponentNode>emptyList();
  }

  /**
   * Shows a system error dialog for the given exception.
   *
   * @param controllingComponent
   * @param exception
   * @param message
   */
  private static void handleException(Component controllingComponent, 
                                      Throwable exception, 
                                      IString message)
  {
    // The static helpers pass null here, so their dialogs have no parent component.
    ExceptionHandler.showSystemError(controllingComponent, exception, message);    
  }
  
  /**
   * Adds the component on the left or right hanger of the edge's component.
   *
   * @param comp
   * @param hangers
   */
  public static void addComponentOnHanger(final DtComponent comp,
                                          final HangerEdge hangers)
  {
    DtComponent parent = null;
    try
    {
      DtElementPath path = hangers.getPath();
      parent = path.getLastPathComponent();
      Side side = hangers.getSide();
      
      // Sides other than Left and Right do nothing. Any throwable is shown with an empty default
      // text.
      if (side == Side.Left)
      {
        addComponentOnLeftHanger(comp, parent);
      }
      else if (side == Side.Right)
      {
        addComponentOnRightHanger(comp, parent);
      }
    }
    catch (Throwable ex)
    {
      handleException(null, ex, new IString(CLASS, 42084, ""));      
    }        
  }
  
  /**
   * Inserts the component between the simflow's start and the components
   * that currently follow it.
   *
   * @param comp
   * @param parent
   */
  @SuppressWarnings("unchecked")
  private static void addComponentOnLeftHanger(final DtComponent comp, final DtComponent parent)
  {
    DtModelManager modelManager = null;
    boolean added = false;
    try
    {
      modelManager = parent.getModelManager();
      modelManager.startTransaction();
      if (!parent.hasComponent(comp.getName()))
      {        
        parent.addComponent(comp);
      }
      // Flows leaving the start (null source) are collected first and rewritten afterwards, so the
      // control flow list is not changed while it is being iterated.
      Collection<DtControlFlow> removeList = new ArrayList<DtControlFlow>();
      // The double cast views the raw list as a list of control flows, which is why the method
      // suppresses unchecked warnings.
      for (DtControlFlow flow : (List<DtControlFlow>) (List) parent.getControlFlowList())
      {
        if (flow != null && flow.getFrom() == null)
        {
          removeList.add(flow);
        }
      }
      //now add a control flow from comp to each of these controlFlows
      // and remove each of these controlFlows
      for (DtControlFlow flow : removeList)
      {
        if (flow != null)
        {
          // Each start flow is replaced by a flow from comp to its old target that keeps the old
          // label and condition; annotation view data is not copied here.
          DtComponent to = flow.getTo();
          String condition = flow.getCondition();
          String label = flow.getLabel();
          parent.removeControlFlow(flow);
          DtControlFlow newControlFlowFromComponent = DtModelManager
              .createControlFlow(comp, to);
          newControlFlowFromComponent.setLabel(label);
          newControlFlowFromComponent.setCondition(condition);
          parent.addControlFlow(newControlFlowFromComponent);          
        }
      }
      final DtControlFlow from = 
        DtModelManager.createControlFlow(null, comp);
      parent.addControlFlow(from);
      // After start to comp is added, a list size of 1 means the parent had no flows before, so
      // comp is also wired to the end. An empty process ends up with start to comp and comp to
      // end. A process with start to A and A to end becomes start to comp, comp to A and A to end.
      int size = parent.getControlFlowList().size();
      if (size == 1)
      {
        final DtControlFlow to =
          DtModelManager.createControlFlow(comp, null);
        parent.addControlFlow(to);                  
      }
      added = true;
    }
    catch (Exception e)
    {
      handleException(null, e, new IString(
          CLASS,
          89533,
          "Exception adding a component on a workflow"));
    }
    finally
    {
      try
      {
        if (modelManager != null)
        {
          // added is set only after all changes, so endTransaction receives true exactly when an
          // exception interrupted the insertion.
          modelManager.endTransaction(!added);
        }
      }
      catch (Exception e)
      {
        handleException(null, e, new IString(
            CLASS,
            80315,
            "Exception ending a model transaction"));
      }
    }    
  }

  /**
   * Inserts the component between the components that currently lead to the
   * simflow's end and the end.
   *
   * @param comp
   * @param parent
   */
  @SuppressWarnings("unchecked")
  private static void addComponentOnRightHanger(final DtComponent comp, 
                                         final DtComponent parent)
  {
    DtModelManager modelManager = null;
    boolean added = false;
    try
    {
      modelManager = parent.getModelManager();
      modelManager.startTransaction();
      if (!parent.hasComponent(comp.getName()))
      {        
        parent.addComponent(comp);
      }
      // This mirrors the left hanger. Flows into the end (null target) are collected here and
      // rewritten afterwards.
      Collection<DtControlFlow> removeList = new ArrayList<DtControlFlow>();
      DtControlFlow to = null;
      for (DtControlFlow flow : (List<DtControlFlow>) (List) parent.getControlFlowList())
      {
        if (flow != null && flow.getTo() == null)
        {
          removeList.add(flow);
        }
      }
      
      // Each end flow is replaced by a flow from its old source to comp that keeps the old label
      // and condition; then comp to end is added.
      for (DtControlFlow flow : removeList)
      {
        if(flow != null)
        {
          DtComponent from = flow.getFrom();
          String condition = flow.getCondition();
          String label = flow.getLabel();
          parent.removeControlFlow(flow);
          DtControlFlow newControlFlowTocomponent = DtModelManager
              .createControlFlow(from, comp);
          newControlFlowTocomponent.setLabel(label);
          newControlFlowTocomponent.setCondition(condition);
          parent.addControlFlow(newControlFlowTocomponent);        
        }
      }
      to = DtModelManager.createControlFlow(comp, null);
      parent.addControlFlow(to);
      // A size of 1 means comp to end is the only flow, so start to comp is added as well.
      int size = parent.getControlFlowList().size();
      if (size == 1)
      {
        DtControlFlow from = DtModelManager.createControlFlow(null, comp);
        parent.addControlFlow(from);        
      }
      added = true;
    }
    catch (Exception e)
    {
      handleException(null, e, new IString(
          CLASS,
          89533,
          "Exception adding a component on a workflow"));
    }
    finally
    {
      try
      {
        if (modelManager != null)
        {
          modelManager.endTransaction(!added);
        }
      }
      catch (Exception e)
      {
        handleException(null, e, new IString(
            CLASS,
            80315,
            "Exception ending a model transaction"));
      }
    }      
  }

  /**
   * Adds the specified component to the active edge
   * @param component
   * @param activeEdge
   */
  public static void addComponentOnSimflow(final DtComponent component, 
                                    final DtControlFlow activeEdge)
  {
    DtModelManager modelManager = null;
    boolean added = false;
    try
    {
      final DtComponent parent = activeEdge.getParentComponent();
      final DtComponent from = activeEdge.getFrom();
      final DtComponent to = activeEdge.getTo();

      // Returning here skips the transaction entirely. modelManager is still null, so the finally
      // does not end one.
      if (component == from || component == to)
      {
        // the component is already connected to the edge:
        return;
      }
      // A flow with neither end set runs from start straight to end. It is kept, and the new flows
      // are added beside it without its condition, label or annotations.
      final boolean noDirection = (null == from && null == to);
      modelManager = parent.getModelManager();
      modelManager.startTransaction();

      final String condition = activeEdge.getCondition();
      final String label = activeEdge.getLabel();
      final String annotations = activeEdge.getViewData("fiper", "annotation list");
      if (!noDirection)
      {
        parent.removeControlFlow(activeEdge);
      }
      // RemoveComponent runs on the component and parent with the temporary flag set, before the
      // component is added back below.
      final RemoveComponent rmCmd = RemoveComponent.getInstance();
      rmCmd.setComponent(component);
      rmCmd.setParentComponent(parent);
      rmCmd.setTemporary(true);
      rmCmd.execute();
      // Example: an edge A to B labelled x becomes A to C, labelled x and carrying the old
      // condition and annotations, plus an unlabelled C to B.
      final DtControlFlow fromSource = 
          DtModelManager.createControlFlow(from, component);
      final DtControlFlow toSink =
          DtModelManager.createControlFlow(component, to);
      if (!noDirection)
      {
        fromSource.setCondition(condition);
        fromSource.setLabel(label);
        fromSource.setViewData("fiper", "annotation list", annotations);
      }
      parent.addComponent(component);
      parent.addControlFlow(fromSource);
      parent.addControlFlow(toSink);
      added = true;
    }
    catch (final Throwable e)
    {
      handleException(null, e, new IString(
          CLASS,
          89533,
          "Exception adding a component on a workflow"));
    }
    finally
    {
      try
      {
        if (modelManager != null)
        {
          // true is passed only when an exception struck before added was set, including one
          // thrown by the RemoveComponent command.
          modelManager.endTransaction(!added);
        }
      }
      catch (final Exception e)
      {
        handleException(null, e, new IString(
            CLASS,
            80315,
            "Exception ending a model transaction"));
      }
    }
  }
}
