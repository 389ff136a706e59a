/*
 * Builds a Task component Root holding Script A and a control flow with no source that ends at A.
 * It then builds each kind of path twice, by different constructors, and checks that equals and
 * hashCode agree, since these paths serve as map keys. The kinds covered are component paths,
 * element paths to a component and element paths to a flow. Parent paths are checked too: Root.A
 * differs from its parent, and A's element and the flow's element share a parent that the flow's
 * path does not equal.
 */
package com.elranex.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Paths are map keys of the graph and layout: equal paths must be equal and hash alike.
 */
public class DtElementPathTest
{
    @Test
    public void equalPathsAreEqualAndHashAlike() throws Exception
    {
        DtComponent root = DtModelManager.createComponent("com.elranex.component.Task", "Root");
        DtComponent child = DtModelManager.createComponent("com.elranex.component.Script", "A");
        root.addComponent(child);
        // A null source is accepted, so the flow has only a target, A.
        DtControlFlow flow = DtModelManager.createControlFlow(null, child);
        root.addControlFlow(flow);

        // The same path is built in two ways: from an ancestor array plus the child, and by
        // calling getChildPath on the root's own path.
        DtComponentPath path = new DtComponentPath(new DtComponent[] { root }, child);
        DtComponentPath same = new DtComponentPath(root).getChildPath(child);
        assertEquals(path, same);
        assertEquals(path.hashCode(), same.hashCode());
        // Component names are joined with dots from the root down.
        assertEquals("Root.A", path.getPathAsString());
        assertFalse(path.equals(path.getParentPath()));

        DtElementPath element = new DtElementPath(path);
        // An element built from ancestors plus a component must equal an element that wraps the
        // ready-made component path.
        DtElementPath sameElement = new DtElementPath(new DtComponent[] { root }, child);
        assertEquals(element, sameElement);
        assertEquals(element.hashCode(), sameElement.hashCode());

        DtElementPath flowPath = new DtElementPath(new DtComponent[] { root }, flow);
        // Uses the array that getPath returns for the root's path, so it must equal the flow path
        // built from the literal array.
        DtElementPath sameFlow = new DtElementPath(new DtComponentPath(root).getPath(), flow);
        assertEquals(flowPath, sameFlow);
        assertEquals(flowPath.hashCode(), sameFlow.hashCode());
        // A flow's element path does not equal a component's path even where both hang off Root,
        // yet A's element and the flow's element report the same parent.
        assertFalse(flowPath.equals(element.getParentPath()));
        assertEquals(element.getParentPath(), flowPath.getParentPath());
    }
}
