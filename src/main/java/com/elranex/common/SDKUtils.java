package com.elranex.common;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

/**
 * Texts of model elements for the SDK's views.
 */
public final class SDKUtils
{
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private SDKUtils()
    {
    }

    /**
     * @return the path of the variable as seen from the component that holds the data flow: the
     *         components below that one, then the variable's own path, e.g. "A.agg.s"
     */
    public static String getVariableRelativePathAsString(DtVariable variable, DtDataFlow dataflow)
        throws DtModelException, VariableException
    {
        // The loop prepends each component's name, so the outermost one ends up first.
        StringBuilder path = new StringBuilder(VariableUtil.getVariablePathAsString(variable));
        DtComponent holder = dataflow.getParentComponent();
        // Components are compared by identity. If the holder is not an ancestor of the variable,
        // the walk goes on to the top component.
        for (DtComponent c = variable.getParentComponent(); c != null && c != holder; c = c.getParentComponent())
        {
            // With variable path "agg.s", the variable's component A, and A's parent the holder,
            // the result is "A.agg.s".
            path.insert(0, c.getName() + ".");
        }
        return path.toString();
    }
}
