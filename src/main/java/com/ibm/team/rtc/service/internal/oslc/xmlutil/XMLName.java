package com.ibm.team.rtc.service.internal.oslc.xmlutil;

import com.ibm.team.rtc.service.oslc.IOslcNamespace;

/**
 * Name of an XML element or attribute - each name has an OSLC namespace and a string
 */
public interface XMLName {

    /**
     * Get the string that is the name
     * @return the name
     */
    String getName();

    /**
     * Get the namespace of the name
     * @return the namespace
     */
    IOslcNamespace getNamespace();
}
