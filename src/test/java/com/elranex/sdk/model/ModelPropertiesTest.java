package com.elranex.sdk.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules the Model Properties dialog rests on: a model's name is its root's, and each change
 * of a property reaches the properties' listeners and the model's, once, as a transaction
 * allows.
 */
public class ModelPropertiesTest
{
    @Test
    public void changesRenameTheRootAndReachBothListenersUnlessRolledBack() throws Exception
    {
        DtModelManager model = DtModelManager.createModel("com.elranex.component.Task", null);
        ModelProperties properties = model.getModelProperties();
        List<String> seen = new ArrayList<String>();
        properties.addModelEventListener(e -> seen.add("properties " + e.getEventType() + "/" + e.getChangeType()));
        model.addModelEventListener(e -> seen.add("model " + e.getEventType() + "/" + e.getChangeType()));

        // The model name is the root's name. Renaming fires one event, and only on the model
        // (3/2).
        properties.setModelName("Beam");
        properties.setModelSeedValue(7);
        // Setting the same seed again fires nothing, so only one 12/29 pair appears.
        properties.setModelSeedValue(7);
        assertEquals("Beam", model.getRootComponent().getName());
        // Each property change reaches the properties' listener first and the model's listener
        // second.
        assertEquals("[model 3/2, properties 12/17, model 12/17, properties 12/29, model 12/29]", seen.toString());

        seen.clear();
        model.startTransaction();
        properties.setModelName("Plate");
        properties.setModelRunDir("/tmp/runs");
        // Rollback restores the name Beam and the empty run dir (hence the two spaces), and it
        // fires no events.
        model.endTransaction(true);
        assertEquals("Beam  7", properties.getModelName() + " " + properties.getModelRunDir() + " "
            + properties.getModelSeedValue());
        assertEquals("[]", seen.toString());
    }
}
