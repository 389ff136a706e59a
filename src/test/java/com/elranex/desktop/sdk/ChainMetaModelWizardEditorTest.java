/*
 * Builds the wizard's plug-in page against a proxy host wizard and checks four things: the chooser
 * lists only some plug-ins, the default is preselected, the chosen plug-in's description is shown,
 * and a double click finishes the wizard. The proxy keeps the setNext/getNext links in a map and
 * records finish and next calls in a list, so the test can assert that the page asked for finish
 * exactly once.
 */
package com.elranex.desktop.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.Test;

import com.elranex.common.gui.ETextArea;
import com.elranex.desktop.sdk.example.ExampleTestBase;
import com.elranex.sdk.gui.PluginChooserList;
import com.elranex.sdk.metamodel.MetaModel;

/**
 * The plug-in page of a component wizard lists the plug-ins of its types, describes the chosen
 * one and finishes the wizard on a double click.
 */
public class ChainMetaModelWizardEditorTest
{
    /**
     * Page links stored through setNext; getNext falls back to LAST_PAGE for any key never set.
     */
    private final Map<String, Object> next = new HashMap<String, Object>();
    /**
     * Names of the finish and next calls, in call order; the last assertion expects a single
     * finish.
     */
    private final List<String> calls = new ArrayList<String>();

    /** The host's wizard: it keeps the page links and records what the page asks of it. */
    private final ComponentWizardEditor wizard = (ComponentWizardEditor) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] { ComponentWizardEditor.class }, (proxy, method, args) -> {
            // Dispatches on the method name alone; every wizard method not listed returns null.
            switch (method.getName())
            {
                case "setNext":
                    return next.put((String) args[0], args[1]);
                case "getNext":
                    return next.getOrDefault(args[0], ComponentWizardEditor.LAST_PAGE);
                case "finish":
                case "next":
                    calls.add(method.getName());
                    return null;
                default:
                    return null;
            }
        });

    @Test
    public void listsThePluginsAndFinishesWithTheChosenOne() throws Exception
    {
        // The page talks only to the proxy, so its navigation requests can be observed without a
        // real host.
        ChainMetaModelWizardEditor page = new ChainMetaModelWizardEditor(wizard, null);
        page.setPluginType(new String[] { "com.elranex.system.component.Process",
            "com.elranex.system.component.Activity" });
        page.setDefaultMetaModel("com.elranex.component.Task");
        page.initialize();

        PluginChooserList chooser = ExampleTestBase.find(page, PluginChooserList.class);
        List<String> names = new ArrayList<String>();
        ListModel<MetaModel> plugins = chooser.getListModel();
        for (int i = 0; i < plugins.getSize(); i++)
        {
            names.add(plugins.getElementAt(i).getName());
        }
        // The list holds component plug-ins such as Loop and Script, but neither the type names
        // passed in nor Reference.
        assertTrue(names.contains("com.elranex.component.Loop") && names.contains("com.elranex.component.Script"));
        assertTrue(!names.contains("com.elranex.system.component.Process") && !names.contains("com.elranex.component.Reference"));
        // Before any user choice, the selected plug-in is the default set above.
        assertEquals("com.elranex.component.Task", page.getSelectedPlugin().getName());

        int script = names.indexOf("com.elranex.component.Script");
        chooser.getSelectionModel().setSelectionInterval(script, script);
        assertEquals("com.elranex.component.Script", page.getSelectedPlugin().getName());
        // Selecting a row shows that plug-in's description in the chooser's text area.
        assertEquals(page.getSelectedPlugin().getDescription(), ExampleTestBase.find(chooser, ETextArea.class).getText());

        JList<?> list = ExampleTestBase.find(chooser, JList.class);
        // A click count of 2 at (5, 5) makes this a double click, and the page answers it by
        // calling finish and not next.
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        assertEquals("[finish]", calls.toString());
    }
}
