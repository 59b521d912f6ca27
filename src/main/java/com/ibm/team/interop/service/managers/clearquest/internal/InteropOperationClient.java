/*
 * Turns an interop operation's name and parameters into XML written to a Writer, and refuses to
 * read such XML. serialize builds an interopOperation element carrying the name attribute and adds
 * one parameter element for each parameter, in order. It fills each one by the parameter's runtime
 * type, using the helpers below or the inherited serializeMap. The finished DOM is written out
 * through a Transformer.
 */
package com.ibm.team.interop.service.managers.clearquest.internal;

import com.ibm.team.interop.service.managers.clearquest.common.IInteropOperation;
import com.ibm.team.interop.service.managers.clearquest.common.InteropException;
import com.ibm.team.interop.service.managers.clearquest.common.InteropOperationCommon;

import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class InteropOperationClient extends InteropOperationCommon implements IInteropOperation
{
    /**
     * Each list item becomes its own stringEntry element under root, in iteration order, so the
     * items must be strings.
     */
    private void serializeStringList(Document doc, Node root, List<String> values)
    {
        Iterator<String> i = values.iterator();
        while(i.hasNext())
        {
            Element child = doc.createElement("stringEntry"); //$NON-NLS-1$
            root.appendChild(child);
            addTextContent(doc, child, i.next());
        }      
    }
    
    private void serializeString(Document doc, Node root, String value)
    {
        Element child = doc.createElement("string"); //$NON-NLS-1$
        root.appendChild(child);
        addTextContent(doc, child, value);
    }
    
    private void serializeBoolean(Document doc, Node root, Boolean value)
    {
        Element child = doc.createElement("boolean"); //$NON-NLS-1$
        root.appendChild(child);
        // toString gives the text true or false.
        addTextContent(doc, child, value.toString());
    }
 
    
    public void serialize(Writer output) throws InteropException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element root = doc.createElement("interopOperation"); //$NON-NLS-1$
            doc.appendChild(root);
            root.setAttribute("name", getOperationName()); //$NON-NLS-1$
            for (Iterator<?> i= getParameters().iterator();i.hasNext();)
            {
                Object param = i.next();
                Element child = doc.createElement("parameter"); //$NON-NLS-1$
                root.appendChild(child);
                // A parameter of none of these types still gets an empty parameter element, so
                // positions stay aligned with getParameters. For example, the parameters "a" and
                // true become a parameter holding a string element, followed by one holding a
                // boolean element.
                if (param instanceof List)
                {
                    serializeStringList(doc, child, (List) param);
                }
                else if (param instanceof String)
                {
                    serializeString(doc, child, (String) param);
                }
                else if (param instanceof Boolean)
                {
                    serializeBoolean(doc, child, (Boolean) param);
                }
                else if (param instanceof Map)
                {
                    serializeMap(doc, child, (Map) param);
                }
          }
            
            // Only the output method is set on the Transformer, so the XML is written without any
            // indentation property configured here.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
            Source source = new DOMSource(doc);
            Result result = new StreamResult(output);
            transformer.transform(source, result);
        }
        catch (ParserConfigurationException e)
        {
            throw new InteropException("Error configuring XML generator for interop operation", e); //$NON-NLS-1$
        }
        catch (TransformerConfigurationException e)
        {
            throw new InteropException("Error configuring XML transformer for interop operation", e); //$NON-NLS-1$
        }
        catch (TransformerException e)
        {
            throw new InteropException("Error generating XML for interop operation", e); //$NON-NLS-1$
        }
    }

    public void deSerialize(Reader input) throws InteropException
    {
        throw new UnsupportedOperationException("Cannot deSerialize InteropOperation on a server"); //$NON-NLS-1$
    }
}
