package com.elranex.desktop.sdk.flow.handler.dataflow;

import com.elranex.desktop.sdk.flow.gui.dataflow.DataflowPanel;
import com.elranex.desktop.sdk.flow.handler.FlowConnectPreview;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.flow.node.FlowNode;
import com.elranex.desktop.sdk.gui.events.DataflowRequestEvent;
import com.elranex.desktop.sdk.gui.events.DataflowRequestListener;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.resmgr.ResMgr;
import com.mxgraph.swing.handler.mxConnectPreview;
import com.mxgraph.swing.handler.mxConnectionHandler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JOptionPane;

/**
 * Extends the standard mxConnectionHandler in order to restrict drawing
 * connections to components that share a common parent or are in a
 * parent-child relationship.
 */
public class DataflowConnectionHandler extends mxConnectionHandler
{
    private static final transient Class<?> CLASS = DataflowConnectionHandler.class;
    /**
     * All interested listeners.
     */
    private Set<DataflowRequestListener> dfRequestListener =
            new CopyOnWriteArraySet<DataflowRequestListener>();


    /**
     * Creates an instance of DataflowConnectionHandler for the given panel.
     *
     * @param panel The panel for this handler
     */
    public DataflowConnectionHandler(DataflowPanel panel)
    {
        super(panel);

        // Prevents the connection marker from snapping to the cell under
        // the mouse.
        marker.setHotspotEnabled(false);
    }

    /**
     * Adds the listener to the internal list of listeners if not already
     * present. This listener is called when a dataflow request is made.
     *
     * @param aListener The listener to add
     */
    public void addDataflowRequestListener(DataflowRequestListener
            aListener)
    {
        // The set ignores a listener that is already registered, so each one is notified once per
        // request.
        dfRequestListener.add(aListener);
    }

    /**
     * Removes the listener from the list.  It will no longer be informed when
     * a dataflow request is made.
     *
     * @param aListener The listener to remove
     */
    public void removeDataflowRequestListener(DataflowRequestListener
            aListener)
    {
        dfRequestListener.remove(aListener);
    }

    @Override
    protected mxConnectPreview createConnectPreview()
    {
        return new FlowConnectPreview(graphComponent,
            (source, target) -> insertEdge(graphComponent.getGraph().getDefaultParent(), null, null, source, target));
    }

    /**
     * Invoked when the mouse is released. Instead of inserting an edge, a
     * dataflow request is sent to the listeners if the two components share
     * a common parent or are in a parent-child relationship.
     */
    protected Object insertEdge(Object parent, String id, Object value,
            Object source, Object target)
    {
        // Any pair that is not two component nodes falls through silently: no event is sent, no
        // dialog is shown, and null is returned.
        boolean isSourceAComponent = source instanceof ComponentNode;
        boolean isTargetAComponent = target instanceof ComponentNode;
        if(isSourceAComponent && isTargetAComponent)
        {
            FlowNode sourceNode = (FlowNode) source;
            FlowNode targetNode = (FlowNode) target;
            try
            {
                DtElementPath sourcePath = sourceNode.getPath();
                DtElementPath targetPath = targetNode.getPath();

                DtComponent targetDfComponent =  targetPath.getLastPathComponent();
                DtComponent sourceDfComponent = sourcePath.getLastPathComponent();

                DtComponent targetParent = targetDfComponent.getParentComponent();
                DtComponent sourceParent = sourceDfComponent.getParentComponent();

                // Determine the path to the data flow the new dataflow edge
                // would be apart of (if any)
                DtComponentPath dfPath = null;
                // The parent-child checks come before the shared-parent check. When the source is
                // the target's parent, the edge lives in the source's own flow, so its component
                // path is used.
                if(sourceDfComponent == targetParent)
                {
                    // Edge would belong to target component's parent
                    dfPath = sourcePath.getComponentPath();
                }
                else if(targetDfComponent == sourceParent)
                {
                    // Edge would belong to source component's parent
                    dfPath = targetPath.getComponentPath();
                }
                else if(sourceParent == targetParent)
                {
                    // Both components share the same parent, which holds the edge
                    dfPath = sourcePath.getComponentPath().getParentPath();
                }

                // Only notify the listeners if a valid data flow was found
                if(dfPath != null)
                {
                    // The panel gets no edge here. Listeners decide what to do with the request,
                    // and the trailing 0 is passed through unchanged.
                    DataflowRequestEvent evt = new DataflowRequestEvent(dfPath,
                            sourcePath.getComponentPath(), targetPath.getComponentPath(),
                            0);
                    // The set is copy-on-write, so a listener may add or remove listeners during
                    // this loop without a ConcurrentModificationException.
                    for(DataflowRequestListener listener : dfRequestListener)
                    {
                        listener.dataflowRequestMade(evt);
                    }
                }
                else
                {
                    // Notify user the source/target selection results in a invalid dataflow
                    JOptionPane.showMessageDialog(graphComponent,
                            ResMgr.getMessage(CLASS, 64056,
                                    "Dataflows may only be created between components that share a common parent component or between components in a parent-child relationship."),
                            ResMgr.getMessage(CLASS, 98967,
                                    "Invalid Dataflow"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            catch(Throwable anExp)
            {
                // Notify user and log exception
                ExceptionHandler.showSystemError(graphComponent, anExp,
                        ResMgr.getMessage(CLASS, 40311,
                                "Unable to create dataflow due to unexpected error."));
            }
         }
        // The return is always null, so mxConnectionHandler never gets an edge cell back from this
        // handler.
        return null;
    }

}
