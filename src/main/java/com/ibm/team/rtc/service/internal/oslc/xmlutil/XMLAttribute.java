package com.ibm.team.rtc.service.internal.oslc.xmlutil;

import com.ibm.team.rtc.service.oslc.IOslcNamespace;
import com.ibm.team.rtc.service.oslc.Namespace;

/**
 * An attribute of an XML Element
 */
public interface XMLAttribute {

    /**
     * Names built with it print as "internal:localName".
     */
    public static final IOslcNamespace INTERNAL = Namespace.create("http://localhost/", "internal"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Get the name of the attribute
     * @return the name (QName) (not {@code null})
     */
    XMLName getAttributeName();
    
    /**
     * Get the value of the attribute
     */
    XMLAttributeValue getAttributeValue();
}
