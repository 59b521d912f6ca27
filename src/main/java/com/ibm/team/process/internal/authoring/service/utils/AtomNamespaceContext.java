/*
 * A fixed namespace context for XPath over Atom documents, holding the one "atom" prefix mapping
 * in both directions.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public class AtomNamespaceContext implements NamespaceContext {

    /**
     * Shared single instance; its maps are filled in the private constructor and never changed
     * later.
     */
    public static final AtomNamespaceContext INSTANCE = new AtomNamespaceContext();
    
    private Map<String, String> prefixToNsURIMap;
    private Map<String, String> nsURIToPrefixMap;

    private AtomNamespaceContext() {
        prefixToNsURIMap = new HashMap<String, String>();
        nsURIToPrefixMap = new HashMap<String, String>();

        prefixToNsURIMap.put("atom", "http://www.w3.org/2005/Atom");
        nsURIToPrefixMap.put("http://www.w3.org/2005/Atom", "atom");
    }

    public String getNamespaceURI(String prefix) {
        return prefixToNsURIMap.get(prefix);
    }

    public String getPrefix(String namespaceURI) {
        return nsURIToPrefixMap.get(namespaceURI);
    }

    public Iterator<?> getPrefixes(String namespaceURI) {
        String prefix = getPrefix(namespaceURI);
        // Namespaces with no known prefix give null here instead of an empty iterator.
        if (prefix != null)
            return Collections.singleton(prefix).iterator();
        else
            return null;

    }
}
