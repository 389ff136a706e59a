package com.elranex.common.xml;

import java.io.StringReader;
import java.io.StringWriter;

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
import com.elranex.common.xml.exception.XMLHelperException;

/**
 * Converts DOM elements to and from XML text.
 */
public final class XMLHelper
{
    private static final Class<?> CLASS = XMLHelper.class;

    private XMLHelper()
    {
    }

    /**
     * @param element the element
     * @return the element and its content as XML text, without an XML declaration
     * @throws XMLHelperException if the element cannot be written
     */
    public static String elementToString(Element element) throws XMLHelperException
    {
        try
        {
            // A new transformer per call: Transformer instances must not be shared between
            // threads.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without the declaration the text can be placed inside other XML.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(element), new StreamResult(out));
            return out.toString();
        }
        catch (Exception e)
        {
            // Every failure, configuration errors included, is wrapped with the cause kept.
            throw new XMLHelperException(e, new IString(CLASS, 47126, "The XML element could not be written."));
        }
    }

    /**
     * Reads XML text into an element owned by the given document. The element is not appended to
     * the document.
     *
     * @param text     the XML text
     * @param document the document that owns the new element
     * @return the element
     * @throws XMLHelperException if the text is not well-formed XML
     */
    public static Element stringToElement(String text, Document document) throws XMLHelperException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keeps namespace URIs and prefixes on the parsed nodes so they survive the import.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Reports errors only through the exception, not on the console.
            builder.setErrorHandler(new DefaultHandler());
            Document parsed = builder.parse(new InputSource(new StringReader(text)));
            // A deep import copies the whole parsed tree into the target document; the caller must
            // append the returned element itself.
            return (Element) document.importNode(parsed.getDocumentElement(), true);
        }
        catch (Exception e)
        {
            throw new XMLHelperException(e, new IString(CLASS, 47127, "The XML text could not be read."));
        }
    }
}
