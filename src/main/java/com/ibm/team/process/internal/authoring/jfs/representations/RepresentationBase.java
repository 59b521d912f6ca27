package com.ibm.team.process.internal.authoring.jfs.representations;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This is the base class for using annotations to convert Java object to and from XML
 * representations.
 * 
 * Supported annotations: <code>Representation</code>, <code>Attribute</code>, <code>Element</code>, 
 * 		<code>Text</code>, <code>ElementList</code>
 *
 * @see Representation
 * @see Attribute
 * @see Element
 * @see Text
 * @see ElementList
 */
public class RepresentationBase {
    
    /**
     * Constructs a new representation object.
     */
    public RepresentationBase() {
        super();
        
        // This runs in every subclass constructor, so a class with bad annotations cannot be
        // instantiated: construction throws IllegalArgumentException. The seen-set is fresh for
        // each call, so validation repeats for every object.
        this.validateRepresentationClass();
    }

    /**
     * Returns the DOM representation of this object.
     *
     * @return the DOM representation of this object
     * @throws ProcessAuthoringException 
     */
    public Document toXmlDocument() throws ProcessAuthoringException {
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setNamespaceAware(true);
            DocumentBuilder docBuilder;
            docBuilder = docBuilderFactory.newDocumentBuilder();
            Document document = docBuilder.newDocument();
            // A null parent, name and namespace make this the root. It is appended to the document
            // and takes its name and namespace from this class's annotations.
            this.toXmlElement(null, document, null, this.getClass(), this, null);
            return document;
        } catch (ParserConfigurationException e) {
            throw new ProcessAuthoringException(e);
        } catch (IllegalArgumentException e) {
            throw new ProcessAuthoringException(e);
        } catch (IllegalAccessException e) {
            throw new ProcessAuthoringException(e);
        }
    }
    
    /**
     * 
     * @return a <code>String</code> representation of this object
     * @throws ProcessAuthoringException 
     */
    public String toXmlString() throws ProcessAuthoringException  {
        try {
            // DOMException from an invalid element or attribute name is wrapped here, but it
            // reaches callers of toXmlDocument unwrapped.
            return serializeDocument(this.toXmlDocument());
        } catch (DOMException e) {
            throw new ProcessAuthoringException(e);
        } catch (IllegalArgumentException e) {
            throw new ProcessAuthoringException(e);
        } catch (TransformerException e) {
            throw new ProcessAuthoringException(e);
        } catch (IOException e) {
            throw new ProcessAuthoringException(e);
       }
    }
    

    /**
     * Builds the DOM element for the given object from its annotated fields
     * and appends it to the parent, or to the document if there is no parent.
     * 
     * @param parent
     * @param document
     * @param elementName
     * @param theClass
     * @param sourceObject
     * @param namespaceAnnotation
     * @return the created element
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    private org.w3c.dom.Element toXmlElement(org.w3c.dom.Element parent, Document document, String elementName, Class theClass, Object sourceObject,
            Namespace namespaceAnnotation) throws IllegalArgumentException, IllegalAccessException {
        
            Representation representationAnnotation = (Representation)theClass.getAnnotation(Representation.class);
            String classElementName = null;
            if(elementName != null) {
                classElementName = elementName;
            } else {
                classElementName = representationAnnotation.value();
                if(classElementName == null || classElementName.equals("")) {
                    throw new RuntimeException(MessageFormat.format(Messages.getServerString("RepresentationBase.16"),//$NON-NLS-1$
                            theClass.getName()));
                }
            }
            // A Namespace passed in from the referring field takes precedence over the one on the
            // class.
            if(namespaceAnnotation == null) {
                namespaceAnnotation = (Namespace)theClass.getAnnotation(Namespace.class);
            }

            org.w3c.dom.Element classElement = createElement(document, classElementName, namespaceAnnotation);
            // Process each annotated public field
            for(Field field : theClass.getFields()) {
                Class fieldType = field.getType();

                Attribute attributeAnnotation = field.getAnnotation(Attribute.class);
                Text textAnnotation = field.getAnnotation(Text.class);
                Element elementAnnotation = field.getAnnotation(Element.class);
                ElementList elementListAnnotation = field.getAnnotation(ElementList.class);
                
                if(attributeAnnotation != null) {
                    
                    // Name of the Java Attribute may be different from the DOM Attribute name
                    String attributeName = null;
                    // The attribute value(i.e. the attribute name) over-rides the field name
                    if(attributeAnnotation.value() != null && !attributeAnnotation.value().equals("")) {//$NON-NLS-1$
                        attributeName = attributeAnnotation.value();
                    } else {
                        // Otherwise use the field's name
                        attributeName = field.getName();
                    }
                    // Types other than String, int and boolean are skipped here; validation
                    // already rejects them for Attribute and Text.
                    if(fieldType.getName().equals("java.lang.String")) {//$NON-NLS-1$
                        if(field.get(sourceObject) != null) {
                            setAttribute(classElement, attributeName, (String)field.get(sourceObject), 
                                    field.getAnnotation(Namespace.class));
                        }
                        
                    } else if(fieldType.getName().equals("int")) {//$NON-NLS-1$
                        // int and boolean attributes are always written, so 0 and false appear in
                        // the output, while a null String is left out.
                        setAttribute(classElement, attributeName, String.valueOf(field.getInt(sourceObject)),
                                field.getAnnotation(Namespace.class));
                        
                    } else if(fieldType.getName().equals("boolean")) {//$NON-NLS-1$
                        setAttribute(classElement, attributeName, String.valueOf(field.getBoolean(sourceObject)),
                                field.getAnnotation(Namespace.class));

                    } 
                } else if(textAnnotation != null) {
                    
                    if(fieldType.getName().equals("java.lang.String")) {//$NON-NLS-1$
                        if(field.get(sourceObject) != null) {
                            classElement.setTextContent((String)field.get(sourceObject));
                        }
                        
                    } else if(fieldType.getName().equals("int")) {//$NON-NLS-1$
                        classElement.setTextContent(String.valueOf(field.getInt(sourceObject)));
                        
                    } else if(fieldType.getName().equals("boolean")) {//$NON-NLS-1$
                        classElement.setTextContent(String.valueOf(field.getBoolean(sourceObject)));
                    } 
                    
                } else if(elementListAnnotation != null) {
                    // ElementList items become direct children of this element with no wrapper. An
                    // array marked Element below gets a wrapper named after the annotation value
                    // or the field.
                    if(this.isArrayOfRepresentations(field)) {
                        Object arrayObject = field.get(sourceObject);
                        if(arrayObject != null) {
                            Class componentType = fieldType.getComponentType();
                            for(int j = 0, arrayLength = Array.getLength(arrayObject);j < arrayLength;j++) {
                                this.toXmlElement(classElement, document, null, componentType, 
                                        componentType.cast(Array.get(arrayObject, j)), null);
                            }
                        }
                    }
                } else if(elementAnnotation != null) {
                    // The value of the element annotation is the element name
                    // Otherwise assume that the field name is the element name
                    String childElementName = null;
                    if(elementAnnotation.value() != null && elementAnnotation.value().length() > 0) {
                        childElementName = elementAnnotation.value();
                    } else {
                        childElementName = field.getName();
                    }
                    
                    if(fieldType.getName().equals(String.class.getName())) {
                        if(field.get(sourceObject) != null) {
                            org.w3c.dom.Element childElement = createElement(document, childElementName, 
                                    field.getAnnotation(Namespace.class));
                            childElement.setTextContent((String)field.get(sourceObject));
                            classElement.appendChild(childElement);
                        }

                    } else if(fieldType.getName().equals(int.class.getName())) {
                        org.w3c.dom.Element childElement = createElement(document, childElementName, 
                                field.getAnnotation(Namespace.class));
                        childElement.setTextContent(String.valueOf(field.getInt(sourceObject)));
                        classElement.appendChild(childElement);
                    } else if(fieldType.getName().equals(boolean.class.getName())) {
                        org.w3c.dom.Element childElement = createElement(document, childElementName, 
                                field.getAnnotation(Namespace.class));
                        childElement.setTextContent(String.valueOf(field.getBoolean(sourceObject)));
                        classElement.appendChild(childElement);
                    } else if(this.isArrayOfRepresentations(field)) {
                        Object arrayObject = field.get(sourceObject);
                        if(arrayObject != null) {
                            Class componentType = fieldType.getComponentType();
                            org.w3c.dom.Element childElement = createElement(document, childElementName, 
                                    field.getAnnotation(Namespace.class));
                            classElement.appendChild(childElement);
                            for(int j = 0, arrayLength = Array.getLength(arrayObject);j < arrayLength;j++) {
                                this.toXmlElement(childElement, document, null, componentType, 
                                        componentType.cast(Array.get(arrayObject, j)), null);
                            }
                        }
                    } else if(this.isRepresentationType(field)) {
                        if(field.get(sourceObject) != null) {
                            // A nested representation falls back to its own class's Representation
                            // name, not to the field name as in the String, int and boolean cases.
                            if(elementAnnotation.value() != null && elementAnnotation.value().length() > 0) {
                                childElementName = elementAnnotation.value();
                            } else {
                                childElementName = null;
                            }
                            // The field's Namespace, if present, replaces the Namespace declared
                            // on the nested class.
                            this.toXmlElement(classElement, document, childElementName, field.getType(), 
                                    field.get(sourceObject), 
                                    field.getAnnotation(Namespace.class));
                        }
                    }
                } 
            }
            
            // An element is attached only after all its fields are processed. Only the top call
            // has no parent, since a document holds a single root element.
            if(parent != null) {
                parent.appendChild(classElement);
            } else {
                document.appendChild(classElement);
            }
            return classElement;
    }
    
    /**
     * Create the Element
     * @param document
     * @param elementName
     * @param namespaceAnnotation
     * @return the created element
     */
    private org.w3c.dom.Element createElement(Document document, String elementName, Namespace namespaceAnnotation) {
        if(namespaceAnnotation != null) {
            return document.createElementNS(
                    namespaceAnnotation.uri(), 
                    namespaceAnnotation.prefix() + ":" + elementName);//$NON-NLS-1$ 
        } 
        return document.createElement(elementName);
    }

    /**
     * Set the Attribute
     * @param element
     * @param attributeName
     * @param value
     * @param namespaceAnnotation
     */
    private void setAttribute(org.w3c.dom.Element element, String attributeName, String value, Namespace namespaceAnnotation) {
        if(namespaceAnnotation != null) {
            element.setAttributeNS(
                    namespaceAnnotation.uri(), 
                    namespaceAnnotation.prefix() + ":" + attributeName,//$NON-NLS-1$
                    value);
        } else {
            element.setAttribute(attributeName, value);
        }
    }

    /**
     * Convert a DOM element to objects.
     * 
     * @param element
     * @throws ProcessAuthoringException 
     */
    public void fromXml(org.w3c.dom.Element element) throws ProcessAuthoringException  {
        Representation representationAnnotation = (Representation)this.
            getClass().getAnnotation(Representation.class);
        // Validate the Representation annotation
        if(representationAnnotation == null) {
            throw new RuntimeException(
                    MessageFormat.format(Messages.getServerString("RepresentationBase.0"), //$NON-NLS-1$
                    this.getClass().getName()));
        } 
        
        // An element whose name or namespace does not match this class is ignored silently, and
        // the object keeps its current values.
        if(!this.isMatchingElement(element, this.getClass())) {
            return;
        }

        try {
            this.fromXml(element, this);
        } catch (IllegalArgumentException e) {
            throw new ProcessAuthoringException(e);
        } catch (IllegalAccessException e) {
            throw new ProcessAuthoringException(e);
        } catch (InstantiationException e) {
            throw new ProcessAuthoringException(e);
        }
    }
    
    /**
     * Determines whether the element's name and namespace match the
     * Representation and Namespace annotations of the class.
     * 
     * @param element
     * @param theClass
     * @return true if the element matches the class
     */
    private boolean isMatchingElement(org.w3c.dom.Element element, Class theClass) {
        Representation representationAnnotation = (Representation)theClass.getAnnotation(Representation.class);
        String expectedElementName = representationAnnotation.value();
        Namespace namespaceAnnotation = (Namespace)theClass.getAnnotation(Namespace.class);
        if(namespaceAnnotation != null) {
            // Compare the local name with the element name.
            if(element.getLocalName().equals(expectedElementName)
                    && element.getNamespaceURI().equals(namespaceAnnotation.uri())) {
                return true;
            }
            return false;
        }
        // When the class has no Namespace, only an unqualified element can match; any namespaced
        // element is rejected.
        if(element.getNamespaceURI() == null) {
            return element.getNodeName().equals(expectedElementName);
        } 
        
        return false;
    }

    /**
     * Parses the given XML document and update this object from the
     * data in the XML.
     * 
     * @param xml
     * @throws ProcessAuthoringException 
     */
    public void fromXml(String xml) throws ProcessAuthoringException  {
        try {
            this.fromXml(this.getXmlDocument(xml).getDocumentElement());
        } catch (IllegalArgumentException e) {
            throw new ProcessAuthoringException(e);
        } catch (DOMException e) {
            throw new ProcessAuthoringException(e);
        } catch (ParserConfigurationException e) {
            throw new ProcessAuthoringException(e);
        } catch (SAXException e) {
            throw new ProcessAuthoringException(e);
        } catch (IOException e) {
            throw new ProcessAuthoringException(e);
        }
    }
    
    /**
     * Returns a DOM document structure populated with the XML specified.
     *
     * @param xmlText The XML from which to build the document.
     * @return A fully-populated <code>Document</code>.
     * @throws ParserConfigurationException If the XML Parser cannot be created.
     * @throws SAXException If the parsing of the XML fails.
     * @throws IOException If the stream containing the XML cannot be read.
     */
    private Document getXmlDocument(String xmlText) throws ParserConfigurationException,
        SAXException, IOException
    {
        ByteArrayInputStream is = new ByteArrayInputStream(xmlText.getBytes("UTF-8")); //$NON-NLS-1$

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setNamespaceAware(true);
        // Do not resolve external entities or DTDs
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);//$NON-NLS-1$
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//$NON-NLS-1$
        docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);//$NON-NLS-1$
        docBuilderFactory.setXIncludeAware(false);
        DocumentBuilder docBuilder;
        docBuilder = docBuilderFactory.newDocumentBuilder();
        return docBuilder.parse (is);
    }

    /**
     * Populate the object from the element.
     * 
     * @param element
     * @param theObject 
     * @throws IllegalArgumentException
     * @throws DOMException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    @SuppressWarnings("null")
    private void fromXml(org.w3c.dom.Element element, Object theObject) throws IllegalArgumentException, DOMException, IllegalAccessException, InstantiationException {
            Class theClass = theObject.getClass();
            Representation representationAnnotation = (Representation)theClass.getAnnotation(Representation.class);
            // Validate the Representation annotation
            if(representationAnnotation == null) {
                throw new RuntimeException(
                        MessageFormat.format(Messages.getServerString("RepresentationBase.1"), //$NON-NLS-1$
                        theClass.getName()));
            } 

            NamedNodeMap attributes = element.getAttributes();
            org.w3c.dom.Element[] childElements = this.getChildElements(element);
            //------ First handle the attributes
            Field field = null;
            // Namespace declaration attributes are in this map too. They map to a field only
            // through a Namespace carrying the xmlns namespace URI, so they are normally skipped.
            for(int i = 0, len = attributes.getLength();i < len;i++) {
                Node attributeNode = attributes.item(i);
                field = getField(theClass, attributeNode);
                if(field != null) {
                    this.setFieldValue(field, theObject, attributeNode.getNodeValue());
                }
            }
            // If there's no child elements then check if the text should be
            // set to a field
            if(childElements.length == 0) {
                Field textField = this.getTextField(theClass);
                if(textField != null) {
                    this.setFieldValue(textField, theObject, element.getTextContent());
                }
                return;
                // There are some child elements. Check to see if there's an ElementList field to set.
            } else if((field = getElementListField(theClass)) == null) {
                // No ElementList field so loop through the child elements and set the fields.
                for(org.w3c.dom.Element childElement : childElements) {
                    field = getField(theClass, childElement);
                    if(field != null) {
                        // Attributes of a String, int or boolean child element are matched against
                        // fields of this same class, not of a nested type. They are set next to
                        // the value taken from the child's text.
                        if(this.isSupportedPrimitive(field.getType())) {
                            this.setFieldValue(field, theObject, childElement.getTextContent());
                            // The child element may have attributes so set the attributes
                            attributes = childElement.getAttributes();
                            for(int i = 0, len = attributes.getLength();i < len;i++) {
                                Node attributeNode = attributes.item(i);
                                field = getField(theClass, attributeNode);
                                if(field != null) {
                                    this.setFieldValue(field, theObject, attributeNode.getNodeValue());
                                }
                            }
                        } else if(this.isArrayOfRepresentations(field)) {
                            Class componentType = field.getType().getComponentType();
                            // Get the element name and Namespace of the array component
                            Representation childRepresentation = 
                                (Representation)componentType.getAnnotation(Representation.class);
                            Namespace namespaceAnnotation = 
                                (Namespace)componentType.getAnnotation(Namespace.class);
                            String childElementName = childRepresentation.value();
                            // Inside a wrapper element, only children with the component's
                            // Representation name and Namespace are kept; the others are dropped.
                            // The field gets a new array sized to the matches, so three matching
                            // items give an array of length 3.
                            org.w3c.dom.Element[] elementChildren = this.getChildElements(childElement, 
                                    childElementName, namespaceAnnotation);
                            
                            Object array = Array.newInstance(componentType, elementChildren.length);
                            for(int j = 0;j < elementChildren.length;j++) {
                                // Each component class needs a public no-argument constructor. If
                                // it extends RepresentationBase, that constructor validates its
                                // annotations as well.
                                Object theArrayChildObject = componentType.newInstance();
                                this.fromXml(elementChildren[j], theArrayChildObject);
                                Array.set(array, j, theArrayChildObject);
                            }
                            field.set(theObject, array);
                        } else if(this.isRepresentationType(field)) {
                            // The nested object is attached before it is filled. Its element name
                            // is not checked against the nested class's Representation.
                            Object value = field.getType().newInstance();
                            field.set(theObject, value);
                            this.fromXml(childElement, value);
                        }
                    }
                }
            } else if(this.isArrayOfRepresentations(field)) {
                Class componentType = field.getType().getComponentType();
                Object array = Array.newInstance(componentType, childElements.length);
                // The array keeps the document order of the child elements.
                for(int i = 0;i < childElements.length;i++) {
                    Object theArrayObject = componentType.newInstance();
                    this.fromXml(childElements[i], theArrayObject);
                    Array.set(array, i, theArrayObject);
                }
                field.set(theObject, array);
            }
    }

    /**
     * Determines whether the field's type is a Representation type
     * @param field
     * @return a boolean
     */
    private boolean isRepresentationType(Field field) {
        return field.getType().isAnnotationPresent(Representation.class);
    }

    /**
     * Determines if the Field is an array for representation classes
     * @param field
     * @return a boolean
     */
    private boolean isArrayOfRepresentations(Field field) {
        Class fieldType = field.getType();
        if(fieldType.isArray()) {
            Class componentType = fieldType.getComponentType();
            if(componentType.isAnnotationPresent(Representation.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the child element of the element
     * @param element
     * @return array of org.w3c.dom.Element
     */
    private org.w3c.dom.Element[] getChildElements(org.w3c.dom.Element element) {
        return this.getChildElements(element, null, null);
    }
    
    /**
     * Get the child elements of the element, filtered by element name and
     * namespace where these are given.
     * 
     * @param element
     * @param elementName
     * @param namespaceAnnotation
     * @return array of org.w3c.dom.Element
     */
    private org.w3c.dom.Element[] getChildElements(org.w3c.dom.Element element, String elementName, Namespace namespaceAnnotation) {
        List<org.w3c.dom.Element> elements = new ArrayList<org.w3c.dom.Element>();
        NodeList childNodes = element.getChildNodes();
        for(int i = 0; i < childNodes.getLength();i++) {
            // Check the element names as well
            if(childNodes.item(i) instanceof org.w3c.dom.Element) {
                // No element name or namespace specific. Take all the child elements
                if(elementName == null && namespaceAnnotation == null) {
                    elements.add((org.w3c.dom.Element)childNodes.item(i));
                } else if(elementName != null && namespaceAnnotation == null) {
                    // Without a namespace, the full node name, prefix included, must equal the
                    // expected name.
                    if(childNodes.item(i).getNodeName().equals(elementName)) {
                        elements.add((org.w3c.dom.Element)childNodes.item(i));
                    }
                    // Just match on the namespaceURI
                } else if(elementName == null && namespaceAnnotation != null) {
                    if(childNodes.item(i).getNamespaceURI().equals(namespaceAnnotation.uri())) {
                        elements.add((org.w3c.dom.Element)childNodes.item(i));
                    }
                } else if(elementName != null && namespaceAnnotation != null) {
                    // With a namespace, the local name is compared, so the prefix used in the
                    // document does not matter.
                    if(childNodes.item(i).getLocalName().equals(elementName) && 
                            childNodes.item(i).getNamespaceURI().equals(namespaceAnnotation.uri())) {
                        elements.add((org.w3c.dom.Element)childNodes.item(i));
                    }
                }
            }
        }
        return elements.toArray(new org.w3c.dom.Element[elements.size()]);
    }

    /**
     * Set the supported value for the types of elements
     *
     * @param field
     * @param obj
     * @param valueText
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    private void setFieldValue(Field field, Object obj, String valueText) throws IllegalArgumentException, IllegalAccessException {
        Class fieldType = field.getType();
        if(fieldType.getName().equals(String.class.getName())) {
            field.set(obj, valueText);
        } else if(fieldType.getName().equals(int.class.getName())) {
            // A NumberFormatException from bad digits is an IllegalArgumentException, so the
            // public fromXml methods wrap it into ProcessAuthoringException. Surrounding
            // whitespace is trimmed for int and boolean values, never for String values.
            field.setInt(obj, Integer.valueOf(valueText.trim()));
        } else if(fieldType.getName().equals(boolean.class.getName())) {
            // Anything other than "true", in any letter case, becomes false; for example, "yes"
            // and "1" both give false.
            field.setBoolean(obj, Boolean.valueOf(valueText.trim()));
        }
    }
    
    /**
     * Determines if the Field is a supported primitive type: String, int, or boolean.
     * @param classType
     * @return a boolean
     * @throws IllegalArgumentException 
     */
    private boolean isSupportedPrimitive(Class classType) throws IllegalArgumentException {
        if(classType.getName().equals(String.class.getName())) {
            return true;
        } else if(classType.getName().equals(int.class.getName())) {
            return true;
        } else if(classType.getName().equals(boolean.class.getName())) {
            return true;
        }
        return false;
    }
    
    /**
     * Get the field corresponding to the DOM node
     * by looking at the name or looking at the
     * Attribute or Element annotation
     * @param theClass
     * @param node
     * @return field
     */
    private Field getField(Class theClass, Node node) {
        Field field = null;
        // Determine the attribute name
        String attributeName = null;
        String namespaceURI = node.getNamespaceURI();
        if(namespaceURI != null) {
            attributeName = node.getLocalName();
        } else {
            attributeName = node.getNodeName();
        }
        
        try {
            // Try to get the Field using the field name
            Field fieldTemp = theClass.getField(attributeName);
            // The field name of the java class may not be the same as the name of the attribute
            // The Attribute annotation has a value that is the name of the attribute if it is
            // not the same.
            // Check if the Namespace matches
            Namespace namespaceAnnotation = fieldTemp.getAnnotation(Namespace.class);
            // A namespaced node matches only a field whose Namespace has the same URI. A node
            // without a namespace matches only a field with no Namespace. Any other case falls
            // through to the search below.
            if(namespaceURI != null) {
                // Look for the Namespace 
                if(namespaceAnnotation != null && namespaceAnnotation.uri().equals(namespaceURI)) {
                    field = fieldTemp;
                }
            } else if(namespaceAnnotation == null) {
                field = fieldTemp;
            }
        } catch (SecurityException e) {
            // When access is denied there is no match at all, and the annotation search is
            // skipped.
            return null;
        } catch (NoSuchFieldException e) {
            // Do nothing - will check the annotation values
        } 
        
        // If the field hasn't been found at this point then search through all the fields 
        // for the value of the Attribute or Element annotation
        if(field == null) {
            Field[] fields = theClass.getFields();
            // Search through all the fields for the annotation
            for(Field candidate : fields) {
                Field tempField = null;
                Attribute attributeAnnotation = (Attribute)candidate.getAnnotation(Attribute.class);
                if(attributeAnnotation != null && attributeAnnotation.value() != null && attributeAnnotation.value().equals(attributeName)) {
                    tempField = candidate;
                } else {
                    Element elementAnnotation = candidate.getAnnotation(Element.class);
                    if(elementAnnotation != null && elementAnnotation.value() != null && elementAnnotation.value().equals(attributeName)) {
                        tempField = candidate;
                    }
                }

                if(tempField != null) {
                    Namespace namespaceAnnotation = tempField.getAnnotation(Namespace.class);
                    if(namespaceURI != null) {
                        // There must be an uri for the right type of field
                        if(namespaceAnnotation != null && namespaceAnnotation.uri().equals(namespaceURI)) {
                            field = tempField;
                        } 
                    } else if(namespaceAnnotation == null) {
                        field = tempField;
                    }
                }
            }
        }

        return field;
    }
    
    /**
     * Get the ElementList field
     * @param theClass
     * @return field
     */
    private Field getElementListField(Class theClass) {
        // Validation allows at most one ElementList field, so the first one found is the only one.
        for(Field field : theClass.getFields()) {
            ElementList elementListAnnotation = field.getAnnotation(ElementList.class);
            if(elementListAnnotation != null) {
                return field;
            }
        }
        return null;
    }
    
    /**
     * Get the Text field
     * @param theClass
     * @return field
     */
    private Field getTextField(Class theClass) {
        // Validation allows at most one Text field, so the first one found is the only one.
        for(Field field : theClass.getFields()) {
            Text textAnnotation = field.getAnnotation(Text.class);
            if(textAnnotation != null) {
                return field;
            }
        }
        return null;
    }
    
    /**
     * Validates the annotations of this representation class and its member classes.
     * @throws IllegalArgumentException if the annotations are not valid
     */
    private void validateRepresentationClass() throws IllegalArgumentException {
        Set<String> classesSeen = new HashSet<String>();
        this.validateRepresentationClass(this.getClass(), classesSeen);
    }
    
    /**
     * Validates the annotations of the given class and its member classes.
     * @param theClass
     * @param classesSeen names of the classes already validated
     * @throws IllegalArgumentException if the annotations are not valid
     */
    private void validateRepresentationClass(Class theClass, Set<String> classesSeen) throws IllegalArgumentException {
        int fieldsWithElementAnnotation = 0;
        int fieldsWithElementListAnnotation = 0;
        int fieldsWithTextAnnotation = 0;
        
        // Optimization for recursive structures
        if(classesSeen.contains(theClass.getName())) {
            return;
        } else {
            classesSeen.add(theClass.getName());
        }
        
        // Check the top level value
        Representation representationAnnotation = (Representation)
            theClass.getAnnotation(Representation.class);
        if(representationAnnotation == null) {
            throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.2"),  //$NON-NLS-1$
                theClass.getName()));
        }
        
        // Only the root class must have a non-empty element name at this point; array component
        // classes are checked further down.
        if(this.getClass() == theClass) {
            if(representationAnnotation.value() == null || representationAnnotation.value().equals("")) {//$NON-NLS-1$
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.3"),  //$NON-NLS-1$
                    theClass.getName()));
            }
        } else {
            // Only the root class may hold an ElementList; a nested representation class with one
            // is rejected.
            Field elementListField = this.getElementListField(theClass);
            if(elementListField != null) {
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.4"),  //$NON-NLS-1$
                        theClass.getName()));
            }
        }
        
        for(Field field : theClass.getFields()) {
            Class fieldType = field.getType();

            // Every public field, inherited ones included, must carry one of the four supported
            // annotations.
            if(!isSupportedAnnotationPresent(field)) {
                throw new IllegalArgumentException(
                        NLS.bind(Messages.getServerString("RepresentationBase.5"),  //$NON-NLS-1$
                                field.getName()));
            }
            
            if(field.isAnnotationPresent(Element.class)) {
                fieldsWithElementAnnotation++;
            }
            if(field.isAnnotationPresent(Text.class)) {
                fieldsWithTextAnnotation++;
            }
            if(field.isAnnotationPresent(ElementList.class)) {
                fieldsWithElementListAnnotation++;
            }
            
            // An array whose component type lacks Representation passes this check, but both
            // serialization and parsing then skip it.
            if(fieldType.isArray()) {
                if(fieldType.getComponentType().getName().equals(String.class.getName()) ||
                        fieldType.getComponentType().isPrimitive()) {
                    throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.6"), field.getName()));//$NON-NLS-1$
                }
                Class componentType = fieldType.getComponentType();
                representationAnnotation = (Representation)componentType.getAnnotation(Representation.class);
                // Possible that this is not an array of Representation types.
                if(representationAnnotation != null) {
                    // Check that the Representation's value(i.e. name of XML element) is not null
                    if(representationAnnotation.value() == null || representationAnnotation.value().equals("")) {//$NON-NLS-1$
                        throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.8"),  //$NON-NLS-1$
                                componentType.getName(), field.getName()));
                    }
                }
            } else if(field.isAnnotationPresent(ElementList.class)) {
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.9"),//$NON-NLS-1$
                        field.getName()));
            }
            
            // Attribute and Text fields may hold only String, int or boolean.
            if((field.isAnnotationPresent(Attribute.class) || field.isAnnotationPresent(Text.class)) && !this.isSupportedPrimitive(field.getType())) {
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.10"),//$NON-NLS-1$
                        field.getName(), field.getType().getName()));
            }
        }

        // Search into the tree
        for(Class memberClass : theClass.getClasses()) {
            // Only public member classes are walked; a top-level class used as a field type is not
            // validated here. classesSeen stops endless recursion through self-referencing
            // classes.
            this.validateRepresentationClass(memberClass, classesSeen);
        }
        
        // These counts are checked after the member classes, so an error in a member class is
        // reported first. A class may have at most one Text field, and it excludes Element fields.
        // It may have at most one ElementList field, and that excludes both Element and Text
        // fields.
        if(fieldsWithTextAnnotation > 0) {
            if(fieldsWithTextAnnotation != 1) {
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.11"), //$NON-NLS-1$
                        theClass.getName()));
            }
            if(fieldsWithElementAnnotation > 0) {
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.12"), //$NON-NLS-1$
                        theClass.getName()));
            }
        } 
        if(fieldsWithElementListAnnotation > 0) {
            if(fieldsWithElementListAnnotation != 1) {
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.13"), //$NON-NLS-1$
                        theClass.getName()));
            }
            if(fieldsWithElementAnnotation > 0) {
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.14"), //$NON-NLS-1$
                        theClass.getName()));
            }
            if(fieldsWithTextAnnotation > 0) {
                throw new IllegalArgumentException(NLS.bind(Messages.getServerString("RepresentationBase.15"), //$NON-NLS-1$
                        theClass.getName()));
            }
        }
    }
    
    /**
     * Determines is a supported Annotation is present
     * @param field
     * @return True if a supported Annotation is present
     */
    private boolean isSupportedAnnotationPresent(Field field) {
        if(field.isAnnotationPresent(Attribute.class)) {
            return true;
        } else if(field.isAnnotationPresent(Element.class)) {
            return true;
        } else if(field.isAnnotationPresent(Text.class)) {
            return true;
        } else if(field.isAnnotationPresent(ElementList.class)) {
            return true;
        } 
        return false;
    }
    
    /**
     * Serializes a DOM document to an XML string.
     *
     * @param doc The document to serialize into XML.
     * @throws TransformerException If the serialization process fails.
     * @throws IOException 
     */
    private static String serializeDocument(Document doc) throws TransformerException, IOException {
        TransformerFactory trFactory = TransformerFactory.newInstance();

        try {
            // Not every TransformerFactory knows this attribute. An IllegalArgumentException only
            // means default indentation, so it is ignored.
            trFactory.setAttribute("indent-number", new Integer(4));//$NON-NLS-1$
        } catch (IllegalArgumentException e) {
        }
        Transformer trans = trFactory.newTransformer();
        trans.setOutputProperty(OutputKeys.METHOD, "xml");//$NON-NLS-1$
        trans.setOutputProperty(OutputKeys.INDENT, "yes");//$NON-NLS-1$
        try {
            // The two spellings of the indent amount cover different Xalan-based transformers; a
            // rejected key is ignored for the same reason.
            trans.setOutputProperty     ("{http://xml.apache.org/xalan}indent-amount", "4");//$NON-NLS-1$ 
            trans.setOutputProperty     ("{http://xml.apache.org/xslt}indent-amount", "4");//$NON-NLS-1$ 
        }  catch (IllegalArgumentException e) {
        }

        
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // The XML declaration uses the default UTF-8 output encoding, which matches this writer,
        // the decoding below and getContentType.
        StreamResult result = new StreamResult(new OutputStreamWriter(byteStream, "UTF-8"));//$NON-NLS-1$
        DOMSource domSource = new DOMSource(doc);
        trans.transform(domSource, result);

        return byteStream.toString("UTF-8");//$NON-NLS-1$
    }

    /**
     * The content type of this Representation.
     *
     * @return The content type of this representation (application/xml).
     */
    public String getContentType() {
        // This matches the UTF-8 encoding used by toXmlString.
        return "application/xml;charset=UTF-8";//$NON-NLS-1$
    }

}
