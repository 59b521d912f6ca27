package com.ibm.team.rtc.service.internal.oslc.xmlutil;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.ibm.team.rtc.service.oslc.IOslcNamespace;
import com.ibm.team.rtc.service.oslc.IOslcProperty;
import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.Namespace;

/**
 * Factory operations for creating XML elements, attributes and values
 */
public final class XMLFactory {

    /**
     * Throws so that even a reflective call cannot create an instance; everything here is static.
     */
    private XMLFactory() {
        throw new RuntimeException("Do not create instances of " + getClass().getName()); //$NON-NLS-1$
    }

    /**
     * Creates an XML document with a specified root element
     * @param rootElement the document root element (not {@code null})
     * @return the XML document with the specified root
     */
    public static XMLDocument createXMLDocument(XMLElement rootElement) {
        return new DefaultXMLDocument(rootElement);
    }

    /**
     * Creates an XML Qualified Name (QName)
     * @param namespace the namespace in which the element is defined (not {@code null})
     * @param localName the element local name (not {@code null})
     * @return the QName with the specified namespace and local name
     */
    public static XMLName createQName(IOslcNamespace namespace, String localName) {
        return new DefaultXMLName(namespace, localName);
    }

    /**
     * Create a QName from a URI (property), using namespace prefixes in the model
     * @param uri the property
     * @param prefixes the mappings of prefixes to namespaces
     * @return the qualified name
     */
    public static XMLName createQName(String uri, PrefixMapping prefixes) {
        
        // Jena returns null when none of the declared prefixes can form a qname for the URI.
        final String qname = prefixes.qnameFor(uri);
        if(qname == null) {
            throw new IllegalArgumentException("Prefix not found in URI"); //$NON-NLS-1$
        }
        
        // Collect namespace prefix and create QName
        final String[] splitName = qname.split(":"); //$NON-NLS-1$
        
        // For example "dcterms:title" splits into prefix "dcterms" and local name "title"; the
        // prefix is looked up again to get its namespace URI.
        final IOslcNamespace namespace = Namespace.create(prefixes.getNsPrefixURI(splitName[0]), splitName[0]);
        return createQName(namespace, splitName[1]);
    }
    
    /**
     * Create an XML element with a name from a URI using namespace prefixes in the model
     * @param uri the URI of type of the element
     * @param prefixes the prefixes that use the namespaces
     * @return the XML element
     */
    public static XMLElement createXMLElement(String uri, PrefixMapping prefixes) {
        // Throws IllegalArgumentException when no prefix in the mapping covers the URI.
        return createXMLElement(createQName(uri, prefixes));
    }

    /**
     * Creates an XML element with a namespace and element name from a property in a model
     * @param property the property and name in an Apache Jena model
     * @return the XML element
     */
    public static XMLElement createXMLElement(Property property) {
        final Model model = property.getModel();
        final String nsURI = property.getNameSpace();
        // The prefix comes from the property's model; if the model maps none, Jena returns null
        // and that null is passed on as the prefix.
        final IOslcNamespace namespace = Namespace.create(nsURI, model.getNsURIPrefix(nsURI));
        return createXMLElement(createQName(namespace, property.getLocalName()));
    }
    
    /**
     * Creates an XML element with a specified name
     * @param name the qualified name that identifies the element (not {@code null})
     * @return An empty XML element with the specified name
     */
    public static XMLElement createXMLElement(XMLName name) {
        return new DefaultXMLElement(name);
    }

    /**
     * Creates an XML element for a resource type 
     * @param resourceType the resource type
     * @return the XML element
     */
    public static XMLElement createXMLElement(IOslcResourceType resourceType) {
        // Only the namespace and name are used; the type URI plays no part in the XML name.
        final XMLName name = createQName(resourceType.getTypeNamespace(), resourceType.getTypeName());
        return new DefaultXMLElement(name);
    }

    /**
     * Creates an XML element for a resource property type 
     * @param property the property 
     * @return the XML element
     */
    public static XMLElement createXMLElement(IOslcProperty property) {
        // Only the namespace and name are used; the property URI plays no part in the XML name.
        final XMLName name = createQName(property.getPropertyNamespace(), property.getPropertyName());
        return new DefaultXMLElement(name);
    }

    /**
     * Creates an XML attribute
     * @param name the name of the attribute (not {@code null})
     * @param value the value of the attribute (not {@code null})
     * @return the new XML attribute
     */
    public static XMLAttribute createXMLAttribute(XMLName name, XMLAttributeValue value) {
        return new DefaultXMLAttribute(name, value);
    }
    
    /**
     * Creates an XML attribute
     * @param name the name of the attribute (not {@code null})
     * @param text the text value of the attribute (not {@code null})
     * @return the new XML attribute
     */
    public static XMLAttribute createXMLAttribute(XMLName name, String text) {
        // Wraps the raw text; escaping happens only when it is written.
        return new DefaultXMLAttribute(name, createXMLAttributeValue(text));
    }
    
    /**
     * Creates an XML attribute value
     * @param text the text (value) of the attribute
     * @return the attribute value
     */
    public static XMLAttributeValue createXMLAttributeValue(String text) {
        return new DefaultXMLAttributeValue(text);
    }
    
    /**
     * Creates some content
     * @param text the text of the content
     * @return an XML content instance 
     */
    public static XMLCDATA createXMLCDATA(String text) {
        // Kept raw; escaped on output.
        return new DefaultXMLCDATA(text);
    }
    
}
