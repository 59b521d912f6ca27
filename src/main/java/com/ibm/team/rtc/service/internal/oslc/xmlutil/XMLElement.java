package com.ibm.team.rtc.service.internal.oslc.xmlutil;

import java.util.Collection;
import java.util.List;

/**
 * An XML element in a document
 */
public interface XMLElement extends XMLContent {

    /**
     * Get the name of the element
     * @return the name (QName) (not {@code null})
     */
    public XMLName getElementName();

    /**
     * Get the attributes of this element
     * @return the unmodifiable collection of attributes (not {@code null})
     */
    public Collection<XMLAttribute> getAttributes();
    
    /**
     * Add an attribute to the element 
     * @param attribute the attribute (not {@code null})
     */
    public void addAttribute(XMLAttribute attribute);
    
    /**
     * Get the content (children) of this element (elements and CDATA)
     * @return the unmodifiable ordered list of content (not {@code null})
     */
    public List<XMLContent> getContents();
    
    /**
     * Add some content (children) to this element 
     * @param content the content (not {@code null})
     */
    public void addContent(XMLContent content);
}
