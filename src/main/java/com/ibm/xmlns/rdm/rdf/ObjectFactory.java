package com.ibm.xmlns.rdm.rdf;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.ibm.xmlns.rdm.rdf package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _ObjectToSubjectLabel_QNAME = new QName("http://www.ibm.com/xmlns/rdm/rdf/", "objectToSubjectLabel");
    private final static QName _SubjectToObjectLabel_QNAME = new QName("http://www.ibm.com/xmlns/rdm/rdf/", "subjectToObjectLabel");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ibm.xmlns.rdm.rdf
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link LinkType }
     * 
     */
    public LinkType createLinkType() {
        return new LinkType();
    }

    /**
     * Create an instance of {@link SameAs }
     * 
     */
    public SameAs createSameAs() {
        return new SameAs();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rdm/rdf/", name = "objectToSubjectLabel")
    public JAXBElement<String> createObjectToSubjectLabel(String value) {
        // A null scope makes this a global element declaration. The value is stored as given,
        // including null.
        return new JAXBElement<String>(_ObjectToSubjectLabel_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.ibm.com/xmlns/rdm/rdf/", name = "subjectToObjectLabel")
    public JAXBElement<String> createSubjectToObjectLabel(String value) {
        // Same pattern for the subject-to-object label, using its own QName.
        return new JAXBElement<String>(_SubjectToObjectLabel_QNAME, String.class, null, value);
    }

}
