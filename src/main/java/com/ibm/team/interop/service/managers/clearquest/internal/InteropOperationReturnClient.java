/*
 * Turns an XML reply to an interop operation back into a Java return value on the client side.
 * deSerialize parses the reader into a DOM, checks the root element, and picks a helper from the
 * name of the root's first child. That result is a map, a string, a list of maps, an array of type
 * descriptions, or an exception object, and it is stored with setReturnValue. Type descriptions
 * are built from nested property elements and their possible values. Serializing is refused here.
 */
package com.ibm.team.interop.service.managers.clearquest.internal;

import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.service.managers.clearquest.common.CQInteropConstants;
import com.ibm.team.interop.service.managers.clearquest.common.ERException;
import com.ibm.team.interop.service.managers.clearquest.common.IInteropOperationReturn;
import com.ibm.team.interop.service.managers.clearquest.common.InteropException;
import com.ibm.team.interop.service.managers.clearquest.common.InteropOperationReturnCommon;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class InteropOperationReturnClient extends InteropOperationReturnCommon implements IInteropOperationReturn
{
    
    /**
     * Walks every child of the given node and accepts only mapEntry elements. Each entry's first
     * child, not the entry itself, is handed to deSerializeMap, so the list order matches document
     * order. deSerialize passes the document root here, so every child of the root must be a
     * mapEntry.
     */
    private List<Map<String, ?>> deSerializeMapList(Node root) throws InteropException
    {
        List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
        Node child = root.getFirstChild();
        while (child != null)
        {
            String nodeName = child.getNodeName();
            if (nodeName.equals("mapEntry")) //$NON-NLS-1$
            {
                result.add(deSerializeMap(child.getFirstChild()));
            }
            else
            {
                unexpectedNodeError("mapEntry", child); //$NON-NLS-1$
            }
            
            child = child.getNextSibling();
        }
        
        return result;
    }

    
    /**
     * Gathers the text of each value child in order; any other element name is passed to
     * unexpectedNodeError.
     */
    private List<String> deSerializePossibleValues(Node root) throws InteropException
    {
        List<String> result = new ArrayList<String>();
        Node child = root.getFirstChild();
        while (child != null)
        {
            String nodeName = child.getNodeName();
            if (nodeName.equals("value")) //$NON-NLS-1$
            {
                String value = getTextContent(child,false);
                // A value element with no text yields null and is stored as the empty-string
                // constant. The list therefore has one entry per value element, so three value
                // elements give three entries even if one is empty.
                if (value == null)
                {
                    result.add(CQInteropConstants.EMPTY_STRING);
                }
                else
                {
                    result.add(value);
                }
            }
            else
            {
                unexpectedNodeError("value", child); //$NON-NLS-1$
            }
            
            child = child.getNextSibling();
        }
        
        return result;
    }
    
    private IPropertyInfoDTO deSerializeProperty(Element rootElement) throws InteropException
    {
        IPropertyInfoDTO propertyInfo = InteropFactory.INSTANCE.createPropertyInfoDTO();
        propertyInfo.setName(rootElement.getAttribute("name")); //$NON-NLS-1$
        // Boolean.parseBoolean is true only for "true" in any case, so an absent or differently
        // spelled id or modifier attribute reads as false.
        propertyInfo.setIdentifier(Boolean.parseBoolean(rootElement.getAttribute("id"))); //$NON-NLS-1$
        propertyInfo.setModifier(Boolean.parseBoolean(rootElement.getAttribute("modifier")));  //$NON-NLS-1$
        // The optional attributes are set only when present, which leaves the DTO's own defaults
        // in place otherwise.
        if (rootElement.hasAttribute("referenceTypeName")) //$NON-NLS-1$
        {
            propertyInfo.setReferenceTypeName(rootElement.getAttribute("referenceTypeName")); //$NON-NLS-1$
        }
        if (rootElement.hasAttribute("transformer")) //$NON-NLS-1$
        {
            propertyInfo.setTransformer(rootElement.getAttribute("transformer")); //$NON-NLS-1$
        }
        Node child = rootElement.getFirstChild();
        while (child != null)
        {          
            String nodeName = child.getNodeName();
            if (nodeName.equals("possibleValues")) //$NON-NLS-1$
            {
                Node firstValue = child.getFirstChild();
                // An empty possibleValues element adds nothing to the allowed values.
                if (firstValue != null)
                {
                    propertyInfo.getAllowedValues().addAll(deSerializePossibleValues(child));
                }
            }
            else
            {
                unexpectedNodeError("possibleValues", child); //$NON-NLS-1$
            }
            
            child = child.getNextSibling();
        }
        
        return propertyInfo;
    }
        
    private ITypeInfoDTO deSerializeType(Element root) throws InteropException
    {
        ITypeInfoDTO typeInfo = InteropFactory.INSTANCE.createTypeInfoDTO();
        typeInfo.setName(root.getAttribute("name")); //$NON-NLS-1$
        typeInfo.setMappedName(root.getAttribute("mappedName")); //$NON-NLS-1$
        typeInfo.setSyncAllStates(Boolean.parseBoolean(root.getAttribute("syncAllStates"))); //$NON-NLS-1$
        // Only the first child of the type element is examined, and it must exist and be named
        // properties; any later siblings are ignored.
        Node firstChild = root.getFirstChild();
        String nodeName = firstChild.getNodeName();
        if (nodeName.equals("properties")) //$NON-NLS-1$
        {
            Node child = firstChild.getFirstChild();
            while (child != null)
            {
                // Each child of properties is cast to Element, so the input is expected to carry
                // no text or comment nodes between property elements.
                typeInfo.getProperties().add(deSerializeProperty((Element) child));
                child = child.getNextSibling();
            }

        }
        else
        {
            unexpectedNodeError("properties", firstChild); //$NON-NLS-1$
        }
        
        return typeInfo;
    }
    
    /**
     * The array is sized to every child node of the root, and each child is cast to Element and
     * read as a type. Two type elements give an array of length two.
     */
    private ITypeInfoDTO[] deSerializeTypeInfo(Node root) throws InteropException
    {
        NodeList children = root.getChildNodes();
        int numberOfChildren = children.getLength();
        ITypeInfoDTO[] result = new ITypeInfoDTO[numberOfChildren];
        for (int i = 0; i < numberOfChildren; i++)
        {
            result[i] = deSerializeType((Element) children.item(i));
        }
        
        return result;
    }

    /**
     * The whole text content of the node becomes the exception message; no cause is attached.
     */
    private InteropException deSerializeInteropException(Node exceptionNode) throws InteropException
    {
        return new InteropException(getTextContent(exceptionNode, true));
    }
    
    private ERException deSerializeERException(Element exceptionNode) throws InteropException
    {
        // An absent deferred attribute parses as false.
        String deferredText = exceptionNode.getAttribute("deferred"); //$NON-NLS-1$
        boolean deferredValue = Boolean.parseBoolean(deferredText);
        Map<String,?> returnedMap = null;
        String message = null;
        Node child = exceptionNode.getFirstChild();
        if (child != null)
        {
            child = exceptionNode.getFirstChild();
            // Children other than map and message are skipped silently. If either element appears
            // more than once, the last one wins. Without a message element the exception is built
            // with a null message, and without a map element the new external object state is
            // null.
            while (child != null)
            {
                String nodeName = child.getNodeName();
                if (nodeName.equals("map")) //$NON-NLS-1$
                {
                    returnedMap = deSerializeMap(child);
                }
                if (nodeName.equals("message")) //$NON-NLS-1$
                {
                    message = getTextContent(child, true);  
                }
                child = child.getNextSibling();
            }     
        }
        
        ERException returnedException = new ERException(message);
        returnedException.setDeferred(deferredValue);
        returnedException.setNewExternalObjectState(returnedMap);
        return returnedException;
    }
        
 

    /**
     * Expects a single interopOperationReturn root element. Only the first child decides the kind
     * of value, and an unrecognised name leaves the return value null. A root with no children
     * also stores null.
     */
    public void deSerialize(Reader input) throws InteropException
    {
        try
        {
            Object returnValue = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Secure processing limits parser resource use; together with the doctype ban below,
            // it hardens parsing of the reply text.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // reject DTDs so no external entities can be resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource source = new InputSource(input);
            Document doc = builder.parse(source);
            Element root = doc.getDocumentElement();
            if (!root.getTagName().equals("interopOperationReturn")) //$NON-NLS-1$
            {
                unexpectedNodeError("interopOperationReturn", root); //$NON-NLS-1$
            }
            // The first child has to be an element directly after the root tag, because a
            // whitespace text node here would match none of the names.
            Node child = root.getFirstChild();
            if (child != null)
            {
                 String nodeName = child.getNodeName();
                 if (nodeName.equals("map")) //$NON-NLS-1$
                 {
                     returnValue = deSerializeMap(child);        
                 } 
                 else if (nodeName.equals("string")) //$NON-NLS-1$
                 {              
                     returnValue = getTextContent(child, false);                         
                 } 
                 else if (nodeName.equals("mapEntry")) //$NON-NLS-1$
                 {              
                     // For list and type replies, the root is passed instead of the first child,
                     // because those helpers iterate over all of the root's children.
                     returnValue = deSerializeMapList(root);                         
                 }
                 else if (nodeName.equals("type")) //$NON-NLS-1$
                 {              
                     returnValue = deSerializeTypeInfo(root);                         
                 }
                 else if (nodeName.equals("interopException")) //$NON-NLS-1$
                 {              
                     // The exception is stored as the return value rather than thrown, so callers
                     // learn of the failure through the returned object.
                     returnValue = deSerializeInteropException(child);                         
                 }
                 else if (nodeName.equals("erException")) //$NON-NLS-1$
                 {              
                     returnValue = deSerializeERException((Element) child);                         
                 }
            }             
            setReturnValue(returnValue);
        }
        catch (ParserConfigurationException e)
        {
            throw new InteropException("Error configuring XML parser for interop operation return", e); //$NON-NLS-1$
        }
        catch (SAXException e)
        {
            throw new InteropException("Error parsing  interop operation return", e); //$NON-NLS-1$
        }
        catch (IOException e)
        {
            throw new InteropException("Error reading  interop operation return", e); //$NON-NLS-1$
        }
        
    }

    /**
     * This class only reads replies, so asking it to write one always throws
     * UnsupportedOperationException, despite the declared InteropException.
     */
    public void serialize(Writer out) throws InteropException
    {
        throw new UnsupportedOperationException("Cannot serialize InteropOperationReturn on a client"); //$NON-NLS-1$
    }
}
