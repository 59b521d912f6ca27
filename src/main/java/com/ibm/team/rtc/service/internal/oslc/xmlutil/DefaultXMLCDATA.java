package com.ibm.team.rtc.service.internal.oslc.xmlutil;

import com.ibm.team.rtc.service.oslc.IOslcNamespace;

import java.util.Collection;
import java.util.Collections;

/**
 * Section-less XML content (no markup)
 */
public final class DefaultXMLCDATA implements XMLCDATA {

    /**
     * Kept raw; SimpleXMLWriter escapes markup characters only when it writes the text.
     */
    private final String text;
    
    /**
     * Create some text content
     * @param text the text content (not {@code null})
     */
    public DefaultXMLCDATA(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Collection<IOslcNamespace> getNamespaces() {
        // Plain text declares no namespaces, so adding it never widens a parent's namespace set.
        return Collections.emptySet();
    }
}
