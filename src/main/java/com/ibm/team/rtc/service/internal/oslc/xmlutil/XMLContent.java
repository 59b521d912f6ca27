package com.ibm.team.rtc.service.internal.oslc.xmlutil;

import com.ibm.team.rtc.service.oslc.IOslcNamespace;

import java.util.Collection;

/**
 * The content of an XML document
 */
public interface XMLContent {

    /**
     * Get the namespaces used by this content
     * @return the namespaces (possibly {@link java.util.Collections#emptySet()}) (not {@code null})
     */
    Collection<IOslcNamespace> getNamespaces();
}
