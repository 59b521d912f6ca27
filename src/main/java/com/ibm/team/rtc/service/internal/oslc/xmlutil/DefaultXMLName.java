package com.ibm.team.rtc.service.internal.oslc.xmlutil;

import com.ibm.team.rtc.service.oslc.IOslcNamespace;

/**
 * A simple implementation of a QName
 */
public final class DefaultXMLName implements XMLName {

    private final IOslcNamespace namespace;
    private final String qname;
    
    /**
     * Create an OSLC QName
     * @param namespace the OSLC namespace of the element
     * @param localName the name of the element
     */
    public DefaultXMLName(IOslcNamespace namespace, String localName) {
        this.namespace = namespace;
        // Only the prefix goes into the string, e.g. prefix "dcterms" and local name "title" give
        // "dcterms:title"; the namespace URI is kept separately.
        this.qname = String.format("%1$s:%2$s", namespace.getNamespacePrefix(), localName); //$NON-NLS-1$
    }
    
    @Override
    public String getName() {
        return qname;
    }
    
    @Override
    public String toString() {
        return qname;
    }

    @Override
    public IOslcNamespace getNamespace() {
        return namespace;
    }
}
