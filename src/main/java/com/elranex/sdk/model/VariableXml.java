/*
 * Turns named groups of variables into an XML string and back. write builds a DOM document with
 * one group element per map entry, serializes each variable recursively, and hands the tree to a
 * Transformer. read parses the text, checks the root element, and rebuilds each variable through
 * the DtModelManager factories. The two halves must agree on the attribute names and on the
 * structure codes: 1 is a scalar, 2 is an array, and any other code is an aggregate.
 */
package com.elranex.sdk.model;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

/**
 * Writes variables, grouped by name, as XML text and reads them back as new detached variables:
 * an XML prolog, then a {@code <fiper_GroupedVariables>} element with a {@code <group name>} per
 * group holding a {@code <variable>} per variable. A variable keeps its name, structure, type,
 * mode, role, unit, display name, description and save-to-database flag; a scalar its value and
 * limit, an array its sizes and element values, an aggregate its members.
 */
final class VariableXml
{
    private static final Class<?> CLASS = VariableXml.class;
    private static final String ROOT = "fiper_GroupedVariables";

    private VariableXml()
    {
    }

    /**
     * The map's iteration order becomes the order of the group elements, so the LinkedHashMap that
     * read returns keeps the same order on a round trip.
     */
    static String write(Map<String, List<DtVariable>> groups) throws VariableException, DtModelException
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(ROOT);
            doc.appendChild(root);
            for (Map.Entry<String, List<DtVariable>> group : groups.entrySet())
            {
                Element groupElement = doc.createElement("group");
                groupElement.setAttribute("name", group.getKey());
                root.appendChild(groupElement);
                for (DtVariable var : group.getValue())
                {
                    groupElement.appendChild(write(doc, var));
                }
            }
            Transformer out = TransformerFactory.newInstance().newTransformer();
            out.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter text = new StringWriter();
            out.transform(new DOMSource(doc), new StreamResult(text));
            return text.toString();
        }
        catch (VariableException | DtModelException e)
        {
            // Model and variable exceptions pass through unchanged, so only parser and transformer
            // failures are reported as "could not be written".
            throw e;
        }
        catch (Exception e)
        {
            throw new VariableException(e, new IString(CLASS, 1, "The variables could not be written"));
        }
    }

    /**
     * Writes one variable; aggregates recurse into this method for each member. Each cast depends
     * on the structure code matching the variable's subclass.
     */
    private static Element write(Document doc, DtVariable var) throws VariableException, DtModelException
    {
        Element e = doc.createElement("variable");
        int structure = var.getStructure();
        e.setAttribute("name", var.getName());
        e.setAttribute("structure", Integer.toString(structure));
        e.setAttribute("type", var.getType());
        e.setAttribute("mode", Integer.toString(var.getMode()));
        e.setAttribute("role", Integer.toString(var.getRole()));
        // A null description is written as an empty string, and read sets that empty string back,
        // so null does not survive a round trip.
        e.setAttribute("description", var.getDescription() == null ? "" : var.getDescription());
        e.setAttribute("saveToDB", Boolean.toString(var.isSaveToDB()));
        // The display name is written only when it differs from the name. Without the attribute,
        // read leaves the display name the factory gives the new variable.
        if (!var.getDisplayName().equals(var.getName()))
        {
            e.setAttribute("displayName", var.getDisplayName());
        }
        if (var.getUnitType() != null)
        {
            e.setAttribute("unit", var.getUnitType());
        }
        if (structure == 1)
        {
            DtScalarVariable scalar = (DtScalarVariable) var;
            e.setAttribute("value", scalar.getValueObj().getAsString());
            Limit limit = scalar.getLimit();
            // The limit attributes are written only for a defined limit, and read restores a limit
            // only when limitType is present.
            if (limit.isDefined())
            {
                e.setAttribute("limitType", limit.getMetaModel().getName());
                e.setAttribute("limit", limit.getAsString());
            }
        }
        else if (structure == 2)
        {
            DtArrayVariable array = (DtArrayVariable) var;
            e.setAttribute("dims", VariableUtil.indexesToString(array.getDimSize()));
            // Elements go out as one value element each, in flat index order from 0 to getSize() -
            // 1. read assigns them back by the same flat index.
            for (int i = 0; i < array.getSize(); i++)
            {
                Element value = doc.createElement("value");
                value.setTextContent(array.getValueObj(i).getAsString());
                e.appendChild(value);
            }
        }
        else
        {
            for (Object member : ((DtAggregateVariable) var).getMemberList())
            {
                e.appendChild(write(doc, (DtVariable) member));
            }
        }
        return e;
    }

    /**
     * @return the groups of the text, by name in order, with new detached variables
     * @throws VariableException if the text holds no grouped variables
     */
    static Map<String, List<DtVariable>> read(String text) throws VariableException, DtModelException
    {
        Element root;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any document with a DOCTYPE declaration is rejected, so no entities or external DTDs
            // are resolved. If the parser does not support this feature, the failure is caught
            // below and reported as text holding no variables.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // DefaultHandler ignores warnings and recoverable errors and throws only on fatal
            // ones. This keeps the parser's default error printing off.
            builder.setErrorHandler(new DefaultHandler());
            root = builder.parse(new InputSource(new StringReader(text))).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new VariableException(e, new IString(CLASS, 2, "The text holds no variables"));
        }
        // A well-formed document with another root element fails with the same message as
        // unparsable text.
        if (!ROOT.equals(root.getNodeName()))
        {
            throw new VariableException(new IString(CLASS, 2, "The text holds no variables"));
        }
        Map<String, List<DtVariable>> groups = new LinkedHashMap<String, List<DtVariable>>();
        for (Element group : ModelReader.children(root, "group"))
        {
            List<DtVariable> vars = new ArrayList<DtVariable>();
            for (Element var : ModelReader.children(group, "variable"))
            {
                vars.add(read(var));
            }
            // If a group name repeats, the later list replaces the earlier one but keeps the first
            // group's position in the LinkedHashMap.
            groups.put(group.getAttribute("name"), vars);
        }
        return groups;
    }

    private static DtVariable read(Element e) throws VariableException, DtModelException
    {
        String name = e.getAttribute("name");
        String type = e.getAttribute("type");
        // A missing or non-numeric mode or role throws NumberFormatException, which leaves read
        // unwrapped.
        int mode = Integer.parseInt(e.getAttribute("mode"));
        int role = Integer.parseInt(e.getAttribute("role"));
        String unit = ModelReader.attribute(e, "unit", null);
        DtVariable var;
        switch (Integer.parseInt(e.getAttribute("structure")))
        {
            case 1:
                DtScalarVariable scalar = DtModelManager.createScalarVariable(name, type, role, mode, unit, null);
                // If the value attribute is absent, getAttribute yields an empty string, and that
                // empty string is set as the value.
                scalar.getValueObj().setValue(e.getAttribute("value"));
                if (e.hasAttribute("limitType"))
                {
                    scalar.setLimit(limit(e.getAttribute("limitType"), type, e.getAttribute("limit")));
                }
                var = scalar;
                break;
            case 2:
                // A dims text such as "2,3" becomes {2, 3}, one size per dimension.
                String[] sizes = e.getAttribute("dims").split(",");
                int[] dims = new int[sizes.length];
                for (int i = 0; i < dims.length; i++)
                {
                    dims[i] = Integer.parseInt(sizes[i]);
                }
                DtArrayVariable array = DtModelManager.createArrayVariable(name, type, role, mode, unit, dims);
                List<Element> values = ModelReader.children(e, "value");
                // The loop stops at whichever count is smaller. Extra value elements are ignored,
                // and positions with no value element keep the factory's initial values.
                for (int i = 0; i < values.size() && i < array.getSize(); i++)
                {
                    array.getValueObj(i).setValue(values.get(i).getTextContent());
                }
                var = array;
                break;
            // Any structure code other than 1 or 2 builds an aggregate, which takes no type or
            // unit. Its member elements are read recursively and added in document order.
            default:
                DtAggregateVariable aggregate = DtModelManager.createAggregateVariable(name, role, mode);
                for (Element member : ModelReader.children(e, "variable"))
                {
                    aggregate.addMember(read(member));
                }
                var = aggregate;
                break;
        }
        if (e.hasAttribute("displayName"))
        {
            var.setDisplayName(e.getAttribute("displayName"));
        }
        // The description and saveToDB are always set. A missing saveToDB attribute parses as
        // false.
        var.setDescription(e.getAttribute("description"));
        var.setSaveToDB(Boolean.parseBoolean(e.getAttribute("saveToDB")));
        return var;
    }

    /**
     * Only MetaModelException, raised for an unknown limit type, is wrapped here. A
     * VariableException from setting the value type or the text passes through unchanged.
     */
    private static Limit limit(String limitType, String valueType, String text) throws VariableException
    {
        try
        {
            Limit limit = DtModelManager.createLimit(limitType);
            limit.setValueType(valueType);
            limit.setValue(text);
            return limit;
        }
        catch (MetaModelException e)
        {
            throw new VariableException(e, new IString(CLASS, 3, "Unknown limit type {0}", limitType));
        }
    }
}
