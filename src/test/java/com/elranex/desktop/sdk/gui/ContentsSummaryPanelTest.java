/*
 * Builds a small Task model and reads the text fields of the Contents panel, in component order.
 * It does this once for the manager's model-wide summary and once for a summary of the root
 * component. The model has two children, one of them with a nested child, plus scalar, array, file
 * and aggregate parameters on different components. The expected lists encode the counts each
 * summary gives.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTextField;

import org.junit.Test;

import com.elranex.sdk.model.ContentsSummary;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;

/**
 * The Contents tab shows the counts the model manager takes of its model.
 */
public class ContentsSummaryPanelTest
{
    private static final String REAL = "com.elranex.datatype.Real";

    @Test
    public void showsTheCountsOfTheModel() throws Exception
    {
        // A null version is passed here, where the other tests use Version.LATEST.
        DtModelManager mgr = DtModelManager.createModel("com.elranex.component.Task", null);
        DtComponent root = mgr.getRootComponent();
        DtComponent shown = DtModelManager.createComponent("com.elranex.component.Script", "Shown");
        DtComponent hidden = DtModelManager.createComponent("com.elranex.component.Loop", "Hidden");
        root.addComponent(shown);
        root.addComponent(hidden);
        hidden.addComponent(DtModelManager.createComponent("com.elranex.component.Calculator", "Inside"));
        // A control flow with a null source leads into Shown.
        root.addControlFlow(DtModelManager.createControlFlow(null, shown));
        root.addParameter(DtModelManager.createScalarVariable("x", REAL, 1, 1, null, null));
        root.addParameter(DtModelManager.createArrayVariable("y", REAL, 1, 2, new int[] { 2, 3 }));
        shown.addParameter(DtModelManager.createScalarVariable("f", "com.elranex.datatype.File", 1, 4, null, null));
        DtAggregateVariable agg = DtModelManager.createAggregateVariable("agg", 1, 3);
        agg.addMember(DtModelManager.createScalarVariable("m", REAL, 1, 3, null, null));
        // The aggregate's member m is not a parameter itself. The counts below include agg but not
        // m.
        hidden.addParameter(agg);

        // Four components are counted: the root, Shown, Hidden and Inside. The four parameters are
        // x, y, f and agg. The six elements are the 2 × 3 array y, and the one file is f.
        List<String> shownCounts = Swing.findAll(ContentsSummaryPanel.newModelInstance(mgr.getModelContentsSummary()),
            JTextField.class).stream().map(JTextField::getText).collect(Collectors.toList());
        // components, hidden, parameters, scalar, aggregate, array, elements, files, internal, external
        assertEquals("[4, 2, 4, 2, 1, 1, 6, 1, 0, 1]", shownCounts.toString());

        // The root holds only x and y directly, yet four parameters are counted, so the component
        // summary takes in its descendants' parameters too. Their four distinct mode arguments
        // give one in each mode column.
        shownCounts = Swing.findAll(ContentsSummaryPanel.newComponentInstance(new ContentsSummary(root)),
            JTextField.class).stream().map(JTextField::getText).collect(Collectors.toList());
        // parameters, input, output, in/out, local, then as above
        assertEquals("[4, 1, 1, 1, 1, 2, 1, 1, 6, 1, 0, 1]", shownCounts.toString());
    }
}
