package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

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
        DtModelManager mgr = DtModelManager.createModel("com.elranex.component.Task", null);
        DtComponent root = mgr.getRootComponent();
        DtComponent shown = DtModelManager.createComponent("com.elranex.component.Script", "Shown");
        DtComponent hidden = DtModelManager.createComponent("com.elranex.component.Loop", "Hidden");
        root.addComponent(shown);
        root.addComponent(hidden);
        hidden.addComponent(DtModelManager.createComponent("com.elranex.component.Calculator", "Inside"));
        root.addControlFlow(DtModelManager.createControlFlow(null, shown));
        root.addParameter(DtModelManager.createScalarVariable("x", REAL, 1, 1, null, null));
        root.addParameter(DtModelManager.createArrayVariable("y", REAL, 1, 2, new int[] { 2, 3 }));
        shown.addParameter(DtModelManager.createScalarVariable("f", "com.elranex.datatype.File", 1, 4, null, null));
        DtAggregateVariable agg = DtModelManager.createAggregateVariable("agg", 1, 3);
        agg.addMember(DtModelManager.createScalarVariable("m", REAL, 1, 3, null, null));
        hidden.addParameter(agg);

        List<String> shownCounts = new ArrayList<String>();
        collect(ContentsSummaryPanel.newModelInstance(mgr.getModelContentsSummary()), shownCounts);
        // components, hidden, parameters, scalar, aggregate, array, elements, files, internal, external
        assertEquals("[4, 2, 4, 2, 1, 1, 6, 1, 0, 1]", shownCounts.toString());

        shownCounts.clear();
        collect(ContentsSummaryPanel.newComponentInstance(new ContentsSummary(root)), shownCounts);
        // parameters, input, output, in/out, local, then as above
        assertEquals("[4, 1, 1, 1, 1, 2, 1, 1, 6, 1, 0, 1]", shownCounts.toString());
    }

    private static void collect(Container container, List<String> texts)
    {
        for (Component child : container.getComponents())
        {
            if (child instanceof JTextField)
            {
                texts.add(((JTextField) child).getText());
            }
            else if (child instanceof Container)
            {
                collect((Container) child, texts);
            }
        }
    }
}
