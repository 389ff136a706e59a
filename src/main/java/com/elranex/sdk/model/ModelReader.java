package com.elranex.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a model file, the form in which the model library keeps a published model:
 * <pre>
 * &lt;model name="Beam" description="..." icon="(Base64 PNG)"&gt;
 *   &lt;component name="Beam" type="com.elranex.component.Task"&gt;
 *     &lt;parameter name="length" type="com.elranex.datatype.Real" role="1" mode="1" value="2.5"/&gt;
 *     &lt;component name="Mesh" type="com.elranex.component.Script"&gt; ... &lt;/component&gt;
 *     &lt;controlflow to="Mesh"/&gt;
 *     &lt;controlflow from="Mesh" to="Solve" label="..." condition="..."/&gt;
 *     &lt;dataflow from="length" to="Mesh.length"/&gt;
 *   &lt;/component&gt;
 * &lt;/model&gt;
 * </pre>
 * A component holds its parameters (scalars), child components, control flows between its
 * children (a missing end is its own start or end) and data flows; a data flow end is a parameter
 * of the component or, after the names of child components joined by ".", of a descendant.
 * Type, role (1) and mode (1) of a parameter may be left out; its type is then a Real.
 */
final class ModelReader
{
    private static final Class<?> CLASS = ModelReader.class;

    private final Element modelElement;
    private final DtModelManager model;

    ModelReader(InputStream in) throws DtModelException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any file with a DOCTYPE is refused, so no DTD or external entity is loaded.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            modelElement = factory.newDocumentBuilder().parse(in).getDocumentElement();
            // Only direct children of the model element count as roots.
            List<Element> roots = children(modelElement, "component");
            if (roots.size() != 1)
            {
                throw new DtModelException(new IString(CLASS, 1, "A model file holds one root component"));
            }
            model = DtModelManager.createModel(readComponent(roots.get(0)));
        }
        catch (ParserConfigurationException | SAXException | IOException | VariableException e)
        {
            // Parser, I/O and variable errors all surface as the one model file error.
            throw new DtModelException(e, new IString(CLASS, 2, "The model file could not be read"));
        }
    }

    DtModelManager getModel()
    {
        return model;
    }

    ModelProperties getProperties() throws DtModelException
    {
        DtComponent root = model.getRootComponent();
        String name = modelElement.getAttribute("name");
        // getAttribute gives "" for a missing attribute: a missing name falls back to the root's
        // name, and a missing description or icon becomes "", not null.
        return new ModelProperties(root, name.isEmpty() ? root.getName() : name,
            modelElement.getAttribute("description"), modelElement.getAttribute("icon"));
    }

    private static DtComponent readComponent(Element e) throws DtModelException, VariableException
    {
        DtComponent component = DtModelManager.createComponent(e.getAttribute("type"), e.getAttribute("name"));
        // Parameters and child components are read before any flow, since flows look them up by
        // name: control flows need the children, data flows their parameters.
        for (Element p : children(e, "parameter"))
        {
            DtScalarVariable parameter = DtModelManager.createScalarVariable(p.getAttribute("name"),
                attribute(p, "type", "com.elranex.datatype.Real"), Integer.parseInt(attribute(p, "role", "1")),
                Integer.parseInt(attribute(p, "mode", "1")), null, null);
            if (p.hasAttribute("value"))
            {
                // The value is set as text after the variable is made; without the attribute no
                // value is set.
                parameter.getValueObj().setValue(p.getAttribute("value"));
            }
            component.addParameter(parameter);
        }
        for (Element c : children(e, "component"))
        {
            component.addComponent(readComponent(c));
        }
        for (Element f : children(e, "controlflow"))
        {
            // An empty or missing from or to gives null, the component's own start or end.
            DtControlFlow flow = DtModelManager.createControlFlow(child(component, f.getAttribute("from")),
                child(component, f.getAttribute("to")));
            // Null where absent; an attribute present but empty stays "".
            flow.setLabel(attribute(f, "label", null));
            flow.setCondition(attribute(f, "condition", null));
            component.addControlFlow(flow);
        }
        for (Element f : children(e, "dataflow"))
        {
            component.addDataFlow(DtModelManager.createDataFlow(parameter(component, f.getAttribute("from")),
                parameter(component, f.getAttribute("to"))));
        }
        return component;
    }

    /**
     * @return the child of the name, or null for an empty name
     */
    private static DtComponent child(DtComponent parent, String name) throws DtModelException
    {
        if (name.isEmpty())
        {
            return null;
        }
        for (DtComponent c : parent.getComponentList())
        {
            if (c.getName().equals(name))
            {
                return c;
            }
        }
        throw new DtModelException(new IString(CLASS, 3, "{0} has no component {1}", parent.getName(), name));
    }

    private static VariableReference parameter(DtComponent owner, String path) throws DtModelException
    {
        // For example "Mesh.length" walks to child Mesh and takes its parameter length; a path
        // without dots names the owner's own parameter.
        String[] names = path.split("\\.");
        DtComponent component = owner;
        for (int i = 0; i < names.length - 1; i++)
        {
            component = child(component, names[i]);
        }
        DtVariable variable = component.getParameter(names[names.length - 1]);
        if (variable == null)
        {
            throw new DtModelException(new IString(CLASS, 4, "{0} has no parameter {1}", owner.getName(), path));
        }
        return VariableReference.create(variable);
    }

    /**
     * Unlike getAttribute, tells a missing attribute from an empty one.
     */
    static String attribute(Element e, String name, String dflt)
    {
        return e.hasAttribute(name) ? e.getAttribute(name) : dflt;
    }

    /**
     * Direct children only, in document order; getElementsByTagName would also take the elements
     * of nested components.
     */
    static List<Element> children(Element e, String tag)
    {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals(tag))
            {
                list.add((Element) n);
            }
        }
        return list;
    }
}
