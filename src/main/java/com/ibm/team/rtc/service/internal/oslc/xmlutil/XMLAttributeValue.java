package com.ibm.team.rtc.service.internal.oslc.xmlutil;

/**
 * A value of an XML attribute - always a string
 */
public interface XMLAttributeValue {
    /**
     * Raw text; the writer escapes it, so callers must not escape it first.
     */
    String getText();
}
