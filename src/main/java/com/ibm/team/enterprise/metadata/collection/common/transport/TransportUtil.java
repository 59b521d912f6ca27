/*
 * Turns a list of TransportFile objects into indented XML text and parses such text back. toXML
 * writes a properties root, a file element per TransportFile carrying its resourceURI, a
 * propertyNS element per distinct namespace, and property elements with name, userAdded and type
 * attributes whose content is either text or nested property elements. fromXML walks the same
 * shape, and createTransportProperty rebuilds each property recursively from its type attribute.
 * The type names written by getPropertyType are the only ones createTransportProperty understands,
 * so the two must change together.
 */
package com.ibm.team.enterprise.metadata.collection.common.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Utility methods for using the transport property classes
 * 
 */
public class TransportUtil
{
    /*properties and property tags */
    public static final String PROPERTIES_TAG = "properties"; //$NON-NLS-1$
    /**
     * These tag and attribute names are used both for writing and for reading, so renaming any of
     * them stops XML written with the old name from being read back.
     */
    public static final String FILE_TAG = "file"; //$NON-NLS-1$
    public static final String RESOURCE_URI_TAG = "resourceURI"; //$NON-NLS-1$
    public static final String PROPERTY_NAMESPACE_TAG = "propertyNS"; //$NON-NLS-1$
    public static final String NAMESPACE_TAG = "ns"; //$NON-NLS-1$
    public static final String PROPERTY_TAG = "property"; //$NON-NLS-1$
    public static final String NAME_TAG = "name"; //$NON-NLS-1$
    public static final String USER_ADDED_TAG = "userAdded"; //$NON-NLS-1$
    public static final String TYPE_TAG = "type"; //$NON-NLS-1$

    /**
     * Values for the type attribute. int, long, short, float and double record the concrete Number
     * class so that it survives a round trip; number marks any other Number subclass and is read
     * back as a Double; list marks nested properties.
     */
    public static final String VALUE_TYPE_STRING = "string"; //$NON-NLS-1$
    public static final String VALUE_TYPE_BOOLEAN = "boolean"; //$NON-NLS-1$
    public static final String VALUE_TYPE_NUMBER = "number"; //$NON-NLS-1$
    public static final String VALUE_TYPE_INT = "int"; //$NON-NLS-1$
    public static final String VALUE_TYPE_LONG = "long"; //$NON-NLS-1$
    public static final String VALUE_TYPE_SHORT = "short"; //$NON-NLS-1$
    public static final String VALUE_TYPE_FLOAT = "float"; //$NON-NLS-1$
    public static final String VALUE_TYPE_DOUBLE = "double"; //$NON-NLS-1$
    public static final String VALUE_TYPE_LIST = "list"; //$NON-NLS-1$

    /*Misc Strings */
    private static final String YES = "yes"; //$NON-NLS-1$
    /**
     * Xalan's indent-amount output property, given as a namespace-qualified name; together with
     * THREE it sets a three-space indent in getXmlString.
     */
    private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$
    private static final String THREE = "3"; //$NON-NLS-1$
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * Create an xml document from the TransportFile list object
     * 
     * @param metdataList
     * @return
     * @throws Exception
     */
    public static String toXML(List<TransportFile> metdataList) throws Exception
    {

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
        Document document = db.newDocument();

        // create the root
        Element rootElement = document.createElement(PROPERTIES_TAG);
        document.appendChild(rootElement);

        // foreach file create a new child element
        for (TransportFile file : metdataList)
        {
            // create the file element
            Element nextFile = document.createElement(FILE_TAG);
            rootElement.appendChild(nextFile);
            // The resource URI becomes an attribute, which fromXML reads back as the
            // TransportFile's URI.
            nextFile.setAttribute(RESOURCE_URI_TAG, file.getMetadataURI());

            // create a map for all the namespaces in the file
            HashMap<String, List<TransportProperty>> namespaceMap = createNamespaceMap(file);

            // add an element for each namespace
            Iterator<Map.Entry<String, List<TransportProperty>>> iterator = namespaceMap.entrySet().iterator();
            // createNamespaceMap returns a HashMap, so propertyNS elements come out in hash order
            // rather than in the order the properties were added, while properties inside one
            // namespace keep their list order. Example: a(ns1), b(ns2), c(ns1) gives ns1 with a
            // then c, and ns2 with b.
            while (iterator.hasNext())
            {
                Map.Entry<String, List<TransportProperty>> property = iterator.next();
                Element namespaceElement = document.createElement(PROPERTY_NAMESPACE_TAG);
                nextFile.appendChild(namespaceElement);
                // Properties get no namespace attribute of their own; fromXML assigns each one the
                // ns of its enclosing propertyNS element.
                namespaceElement.setAttribute(NAMESPACE_TAG, property.getKey());

                List<TransportProperty> props = property.getValue();
                // handle all of the properties in the namespace
                for (TransportProperty nextProperty : props)
                {
                    addPropertyElement(nextProperty, namespaceElement, document);
                }
            }
        }

        return getXmlString(document);

    }

    /**
     * Convert nextProperty to an xml property and add to the document using parent as the parent for the added element
     * 
     * @param nextProperty
     * @param parent
     * @param document
     */
    private static void addPropertyElement(TransportProperty nextProperty, Element parent, Document document)
    {

        // create property element
        Element nextPropertyElement = document.createElement(PROPERTY_TAG);
        parent.appendChild(nextPropertyElement);
        nextPropertyElement.setAttribute(NAME_TAG, nextProperty.getLocalName());
        nextPropertyElement.setAttribute(USER_ADDED_TAG, Boolean.toString(nextProperty.isUserAdded()));
        // The type string must be one that createTransportProperty recognizes, because the reader
        // chooses how to parse the text from it.
        nextPropertyElement.setAttribute(TYPE_TAG, getPropertyType(nextProperty.getValue()));

        TransportPropertyValue propValue = nextProperty.getValue();
        Text textNode = null;
        // Scalars become one text node holding their toString form: for example, Integer 42 is
        // written as text 42 with type int, and Boolean true as text true with type boolean.
        switch (propValue.getValueType())
        {
            case TransportPropertyValue.VALUE_TYPE_STRING:
                textNode = document.createTextNode(propValue.getStringValue());
                nextPropertyElement.appendChild(textNode);
                break;
            case TransportPropertyValue.VALUE_TYPE_BOOLEAN:
                textNode = document.createTextNode(propValue.getBooleanValue().toString());
                nextPropertyElement.appendChild(textNode);
                break;
            case TransportPropertyValue.VALUE_TYPE_NUMBER:
                textNode = document.createTextNode(propValue.getNumberValue().toString());
                nextPropertyElement.appendChild(textNode);
                break;
            // A list writes no text. Each nested property becomes a property element directly
            // under this one, recursively and without its own namespace, so on reading every
            // nested property takes the namespace of the enclosing propertyNS element.
            case TransportPropertyValue.VALUE_TYPE_PROPERTY_LIST:
                List<TransportProperty> tPropList = propValue.getPropertyList();
                for (TransportProperty tProp : tPropList)
                {
                    addPropertyElement(tProp, nextPropertyElement, document);
                }
                break;
            default:
                break;

        }

    }

    /**
     * Returns one TransportFile per file element in document order, each holding the properties of
     * all its propertyNS elements in the order they appear.
     */
    public static List<TransportFile> fromXML(String xml) throws Exception
    {
        ArrayList<TransportFile> fileList = new ArrayList<TransportFile>();

        // Encodes the string as UTF-8 bytes for the parser, the same encoding getXmlString uses to
        // decode its output.
        ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes(UTF_8));
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // the transport format uses no DTDs, so reject them to block external entities
        documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
        documentBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
        Document document = db.parse(stream);

        Element rootElement = document.getDocumentElement();
        // getElementsByTagName matches file elements at any depth below the root, not only direct
        // children, and returns them in document order.
        NodeList fileNodes = rootElement.getElementsByTagName(FILE_TAG);
        for (int i = 0; i < fileNodes.getLength(); i++)
        {
            Element fileNode = (Element) fileNodes.item(i);
            // create the new TransportFile object
            TransportFile tFile = new TransportFile(fileNode.getAttribute(RESOURCE_URI_TAG));

            // Process each namespace or property list
            NodeList namespaces = fileNode.getElementsByTagName(PROPERTY_NAMESPACE_TAG);
            // Namespace elements are likewise found at any depth inside the file element.
            for (int j = 0; j < namespaces.getLength(); j++)
            {
                Element namespaceElement = (Element) namespaces.item(j);
                String currentNamespace = namespaceElement.getAttribute(NAMESPACE_TAG);

                // Only direct children of the namespace element are read here; nested list members
                // are handled inside createTransportProperty. The indentation added by
                // getXmlString appears as whitespace text nodes, which the element and name check
                // below skips.
                NodeList propertyNodes = namespaceElement.getChildNodes();
                for (int k = 0; k < propertyNodes.getLength(); k++)
                {
                    Node property = propertyNodes.item(k);
                    if (property.getNodeType() == Node.ELEMENT_NODE && property.getNodeName().equals(PROPERTY_TAG))
                    {
                        Element propertyElement = (Element) property;
                        TransportProperty newTransportProperty = createTransportProperty(currentNamespace, propertyElement);

                        tFile.getProperties().add(newTransportProperty);
                    }
                }
            }

            // A file element without namespaces still yields a TransportFile, with an empty
            // property list.
            fileList.add(tFile);

        }

        return fileList;

    }

    /**
     * Builds one property from a property element, reading its name, userAdded and type attributes
     * and choosing from the type how to read the content.
     */
    private static TransportProperty createTransportProperty(String currentNamespace, Element propertyElement)
    {

        // get the name and user added values
        String propertyName = propertyElement.getAttribute(NAME_TAG);
        String currentUserAdded = propertyElement.getAttribute(USER_ADDED_TAG);
        // A missing type attribute reads as an empty string and matches no type name: with text
        // content the value stays null, and with no content it becomes an empty string.
        String val_type = propertyElement.getAttribute(TYPE_TAG);
        TransportPropertyValue retval = null;
        NodeList nodes = propertyElement.getChildNodes();
        // Checking for nest Property value
        if (val_type.equals(VALUE_TYPE_LIST))
        {
            // create the list
            ArrayList<TransportProperty> propList = new ArrayList<TransportProperty>();
            // Only property elements among the children are taken, which skips the whitespace text
            // nodes from indentation; each is built recursively with the same namespace as its
            // parent.
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node nestedProperty = nodes.item(i);
                if (nestedProperty.getNodeType() == Node.ELEMENT_NODE && nestedProperty.getNodeName().equals(PROPERTY_TAG))
                {
                    Element nestedElement = (Element) nestedProperty;
                    propList.add(createTransportProperty(currentNamespace, nestedElement));
                }
            }
            retval = new TransportPropertyValue(propList);
        } else
        {
            // Non-list values read only the first child node. With no child, as for an empty
            // element, the value is an empty string whatever the type says, so an empty string
            // written by toXML reads back as one. If the first child is not a text node, the value
            // is left null.
            Node valueNode = nodes.item(0);
            if (valueNode == null)
            {
                // for strings 0 length is acceptable
                retval = new TransportPropertyValue("");
            } else
            {
                // create the transportProperty object
                if (valueNode.getNodeType() == Node.TEXT_NODE)
                {
                    String textValue = ((Text) valueNode).getNodeValue();
                    // create the property value
                    if (val_type.equals(VALUE_TYPE_BOOLEAN))
                    {
                        // new Boolean(String) is true only for "true" in any letter case; any
                        // other text, such as "yes", gives false.
                        retval = new TransportPropertyValue(new Boolean(textValue));
                    } else if (val_type.equals(VALUE_TYPE_STRING))
                    {
                        retval = new TransportPropertyValue(textValue);
                    } else if (val_type.equals(VALUE_TYPE_INT))
                    {
                        // The Number constructors throw NumberFormatException on text they cannot
                        // parse, for example "abc" typed int, and that exception propagates out of
                        // fromXML.
                        retval = new TransportPropertyValue(new Integer(textValue));
                    } else if (val_type.equals(VALUE_TYPE_SHORT))
                    {
                        retval = new TransportPropertyValue(new Short(textValue));
                    } else if (val_type.equals(VALUE_TYPE_LONG))
                    {
                        retval = new TransportPropertyValue(new Long(textValue));
                    } else if (val_type.equals(VALUE_TYPE_FLOAT))
                    {
                        retval = new TransportPropertyValue(new Float(textValue));
                    } else if (val_type.equals(VALUE_TYPE_DOUBLE))
                    {
                        // Type number, which is written for Number subclasses outside the five
                        // named ones, is read as a Double: a Byte 7 is written as text 7 and comes
                        // back as Double 7.0.
                        retval = new TransportPropertyValue(new Double(textValue));
                    } else if (val_type.equals(VALUE_TYPE_NUMBER))
                    {
                        // assuming number is double
                        retval = new TransportPropertyValue(new Double(textValue));
                    }
                }
            }
        }
        // create the new transport property with the values
        boolean userAdded = false;
        if (currentUserAdded != null)
        {
            // An absent userAdded attribute reads as an empty string, which parses to false.
            userAdded = new Boolean(currentUserAdded).booleanValue();
        }
        return new TransportProperty(currentNamespace, propertyName, retval, userAdded);
    }

    /**
     * Create a map for all the namespaces in the transport file.
     * 
     * @param file
     * @return
     */
    private static HashMap<String, List<TransportProperty>> createNamespaceMap(TransportFile file)
    {
        // Groups a file's properties by namespace, keeping each namespace's properties in their
        // list order.
        HashMap<String, List<TransportProperty>> namespaceMap = new HashMap<String, List<TransportProperty>>();

        List<TransportProperty> fileProperties = file.getProperties();

        // process each property and create a unique list of namespaces for the file
        for (TransportProperty nextProperty : fileProperties)
        {
            // The first property seen for a namespace creates its list; later properties with the
            // same namespace are appended to it.
            if (namespaceMap.containsKey(nextProperty.getNamespace()))
            {
                List<TransportProperty> propList = namespaceMap.get(nextProperty.getNamespace());
                propList.add(nextProperty);
            } else
            {
                ArrayList<TransportProperty> propList = new ArrayList<TransportProperty>();
                propList.add(nextProperty);
                namespaceMap.put(nextProperty.getNamespace(), propList);
            }
        }
        return namespaceMap;
    }

    private static String getPropertyType(TransportPropertyValue value)
    {
        // Starts from string, which is also what is returned for a value whose type is not set.
        String retval = VALUE_TYPE_STRING;

        if (value.getValueType() == TransportPropertyValue.VALUE_TYPE_STRING)
        {
            retval = VALUE_TYPE_STRING;
        } else if (value.getValueType() == TransportPropertyValue.VALUE_TYPE_NUMBER)
        {
            Number number = value.getNumberValue();
            // Checks the five concrete Number classes; anything else, such as a BigDecimal, falls
            // through to number.
            if (number instanceof Integer)
            {
                retval = VALUE_TYPE_INT;
            } else if (number instanceof Long)
            {
                retval = VALUE_TYPE_LONG;
            } else if (number instanceof Short)
            {
                retval = VALUE_TYPE_SHORT;
            } else if (number instanceof Float)
            {
                retval = VALUE_TYPE_FLOAT;
            } else if (number instanceof Double)
            {
                retval = VALUE_TYPE_DOUBLE;
            } else
            {
                retval = VALUE_TYPE_NUMBER;
            }
        } else if (value.getValueType() == TransportPropertyValue.VALUE_TYPE_BOOLEAN)
        {
            retval = VALUE_TYPE_BOOLEAN;
        } else if (value.getValueType() == TransportPropertyValue.VALUE_TYPE_PROPERTY_LIST)
        {
            retval = VALUE_TYPE_LIST;
        }
        return retval;
    }

    private static String getXmlString(Document document) throws Exception
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
        Result result = new StreamResult(outputStream);
        Source source = new DOMSource(document);
        // A transformer created without a stylesheet copies the DOM tree unchanged to the output
        // stream.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, YES);
        transformer.setOutputProperty(INDENT_AMOUNT, THREE);
        transformer.transform(source, result);
        // Decodes the bytes as UTF-8, which is the transformer's default output encoding for XML.
        return outputStream.toString(UTF_8);

    }

}
