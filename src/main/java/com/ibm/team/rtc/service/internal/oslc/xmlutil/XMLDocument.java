package com.ibm.team.rtc.service.internal.oslc.xmlutil;

/**
 * An XML document
 */
public interface XMLDocument {

    /**
     * Get the root element of the document
     * @return the root element
     */
    public XMLElement getRootElement();

    /**
     * Set a new root element in the document
     * @param newRoot the new root element
     * @return the old root element that was replaced
     */
    public XMLElement setRootElement(XMLElement newRoot);
}
