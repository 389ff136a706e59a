/*
 * Builds a Task with one Script child and wires a model browser's selection to the FrameworkMgr
 * that the validation list reads. It selects the child and then fires a validation event with
 * results on the root and on the child. The list keeps only the child's result. The cell editor's
 * Go To and Fix It buttons then feed the list's callback and call the result's Fixable.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

import org.junit.Test;

import com.elranex.common.gui.helpers.FrameworkMgr;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.validation.Fixable;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;

/**
 * The validation list follows the model manager's validation events for the component selected
 * in the model browser; Go To and Fix It act on a result.
 */
public class ValidationResultListBeanTest
{
    @Test
    public void listsTheSelectedComponentsResultsAndActsOnThem() throws Exception
    {
        DtModelManager mgr = DtModelManager.createModel("com.elranex.component.Task", null);
        DtComponent root = mgr.getRootComponent();
        DtComponent a = DtModelManager.createComponent("com.elranex.component.Script", "A");
        root.addComponent(a);
        root.addControlFlow(DtModelManager.createControlFlow(null, a));

        FrameworkMgr framework = new FrameworkMgr();
        framework.setModel(root);
        ModelBrowserBean browser = new ModelBrowserBean();
        browser.addComponentSelectionListener(framework);
        browser.setRootComponent(root);
        List<ValidationResult> visited = new ArrayList<ValidationResult>();
        ValidationResultListBean list = new ValidationResultListBean(visited::add);
        list.setFrameworkMgr(framework);
        // Row 1 selects A, which is the selection the list's assertion below depends on.
        browser.setSelectionRow(1);

        List<Object> fixed = new ArrayList<Object>();
        ValidationResult onA = new ValidationResult(3, a, new IString(getClass(), 0, "A has no script"),
            new Fixable(a, new IString(getClass(), 0, "Add a script")) {
                @Override
                public void fixit()
                {
                    // Records fixTarget, which is a here, so the test can check that fixit ran on
                    // the right result.
                    fixed.add(fixTarget);
                }
            });
        // The root's result is dropped because root is not the selected component.
        mgr.fireValidationEvent(new ValidationEvent(Arrays.asList(new ValidationResult(2, root, "root"), onA)));
        assertEquals(Collections.singletonList(onA), list.getValResultList());

        JTable table = Swing.find(list, JTable.class);
        // Editing installs the cell's editor component, whose buttons react to clicks; a renderer
        // only paints.
        table.editCellAt(0, 0);
        ValidationResultBean cell = (ValidationResultBean) table.getEditorComponent();
        Swing.button(cell, "Go To").doClick();
        Swing.button(cell, "Fix It").doClick();
        assertEquals(Collections.singletonList(a), fixed);
        // Go To hands onA itself to the callback, and a second call follows Fix It with a result
        // whose element is a.
        assertSame(onA, visited.get(0));
        assertSame(a, visited.get(1).getModelElement());
    }
}
