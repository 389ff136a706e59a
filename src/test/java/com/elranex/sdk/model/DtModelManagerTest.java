/*
 * Each test starts from a Task model whose root holds one Calculator, with a listener that appends
 * every DtModelEvent to events. The tests check four rules. A second control flow between the same
 * ends is refused, and the list keeps one. Setting or clearing view data fires one event each
 * time. Events raised inside a transaction are held until endTransaction(false) releases them.
 * endTransaction(true) undoes a rename, a value change and two removals without any model or
 * validation event.
 */
package com.elranex.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.elranex.sdk.model.exceptions.DtIllegalArgumentException;
import com.elranex.sdk.validation.ValidationEvent;

/**
 * The rules the workflow views rest on: unique control flows, events for every change, and
 * transactions that hold their events and can be rolled back.
 */
public class DtModelManagerTest
{
    private DtModelManager manager;
    private DtComponent root;
    private DtComponent task;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<DtModelEvent> events = new ArrayList<DtModelEvent>();

    @Before
    public void setUp() throws Exception
    {
        manager = DtModelManager.createModel("com.elranex.component.Task", null);
        root = manager.getRootComponent();
        task = DtModelManager.createComponent("com.elranex.component.Calculator", "Calc");
        root.addComponent(task);
        // Registered after Calc is added, so the setup's own changes are never recorded.
        manager.addModelEventListener(events::add);
    }

    @Test
    public void refusesASecondControlFlowBetweenTheSameComponents() throws Exception
    {
        root.addControlFlow(DtModelManager.createControlFlow(null, task));
        try
        {
            // Both flows run from no component to Calc, so the second must raise
            // DtIllegalArgumentException and leave exactly one flow.
            root.addControlFlow(DtModelManager.createControlFlow(null, task));
            fail("a second flow from the start to Calc was accepted");
        }
        catch (DtIllegalArgumentException e)
        {
            assertEquals(1, root.getControlFlowList().size());
        }
    }

    @Test
    public void firesAModelEventWhenViewDataChanges() throws Exception
    {
        // View data is keyed by two strings, and one change gives exactly one event naming Calc
        // and this manager.
        task.setViewData("fiper", "position", "10;20");
        assertEquals(1, events.size());
        assertTrue(events.get(0).getModelElement() == task);
        assertTrue(events.get(0).getModelMgr() == manager);
        // A null value clears the entry, and the clearing still fires its own, second event.
        task.setViewData("fiper", "position", null);
        assertNull(task.getViewData("fiper", "position"));
        assertEquals(2, events.size());
    }

    @Test
    public void holdsEventsUntilTheTransactionEnds() throws Exception
    {
        // Inside the transaction the rename and the new flow fire nothing; endTransaction(false)
        // keeps both changes and then delivers one event per change.
        manager.startTransaction();
        task.setName("Renamed");
        root.addControlFlow(DtModelManager.createControlFlow(task, null));
        assertTrue(events.isEmpty());
        manager.endTransaction(false);
        assertEquals("Renamed", task.getName());
        assertEquals(2, events.size());
    }

    @Test
    public void rollsBackTheChangesOfATransaction() throws Exception
    {
        DtVariable x = DtModelManager.createScalarVariable("x", "com.elranex.datatype.Real", 1, 1, null, null);
        task.addParameter(x);
        // Drops the event from adding x, so only events from the transaction could show up.
        events.clear();
        List<ValidationEvent> validations = new ArrayList<ValidationEvent>();
        // Validation listeners are checked too: a rolled-back transaction must not leave
        // validation events either.
        manager.addValListener(validations::add);
        manager.startTransaction();
        task.setName("Renamed");
        ((DtScalarVariable) x).getValueObj().setValue("2.5");
        task.removeParameter(x);
        root.removeComponent(task);
        // true rolls back: Calc returns to the root with its old name, x is its parameter again,
        // and x's value goes back to 0.0, the value it had before the setValue call.
        manager.endTransaction(true);
        assertEquals(task, root.getComponentList().get(0));
        assertEquals("Calc", task.getName());
        assertTrue(x.getParentComponent() == task);
        assertEquals("0.0", ((DtScalarVariable) x).getValueObj().getAsString());
        assertTrue(events.isEmpty());
        assertTrue(validations.isEmpty());
    }
}
