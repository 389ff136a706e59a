package com.elranex.common.gui.command;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * The command that removes a data flow from the component that holds it.
 */
public class RemoveDataflow
{
    private DtDataFlow dataflow;

    /**
     * @return a new command
     */
    public static RemoveDataflow getInstance()
    {
        // The data flow must be set before execute.
        return new RemoveDataflow();
    }

    public void setDataflow(DtDataFlow dataflow)
    {
        this.dataflow = dataflow;
    }

    /**
     * Removes the data flow from its component; a flow that belongs to none stays as it is.
     */
    public void execute() throws DtModelException
    {
        DtComponent holder = dataflow.getParentComponent();
        if (holder != null)
        {
            // The flow is removed from the component it reports as its parent, not from one the
            // caller names.
            holder.removeDataFlow(dataflow);
        }
    }
}
