package com.ibm.team.rtc.service.internal.oslc.xmlutil;

/**
 * XML Document Instance
 */
final class DefaultXMLDocument implements XMLDocument {

    /**
     * Not final, because setRootElement replaces it in place.
     */
    private XMLElement rootElement;

    /**
     * Create a new XML Document with a root element
     * @param rootElement the root element of the document
     */
    public DefaultXMLDocument(XMLElement rootElement) {
        this.rootElement = rootElement;
    }

    @Override
    public XMLElement getRootElement() {
        return rootElement;
    }

    @Override
    public String toString() {
        return new StringBuilder("DefaultXMLDocument [rootElement=") //$NON-NLS-1$
            .append(rootElement)
            .append("]") //$NON-NLS-1$
            .toString();
    }

    @Override
    public XMLElement setRootElement(XMLElement newRoot) {
        XMLElement oldValue = this.rootElement;
        this.rootElement = newRoot;
        // The replaced root is handed back so the caller can keep or reattach it; the document
        // holds only the new one.
        return oldValue;
    }
}
