/*
 * Namespace context for XPath that maps the atom and jrs prefixes to their URIs and each URI back
 * to its prefix. setPrefix can register further pairs.
 */
package com.ibm.team.jrs.internal.xml;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

/**
 * Namespace context with default implementation for common namespaces.
 * 
 */
public class DefaultNamespaceContext implements NamespaceContext {
    
    /**
     * Holds both directions in one map: each prefix is a key for its URI, and each URI is a key
     * for its prefix.
     */
    private HashMap<String, String> prefixToNamespaceUri;

    public static final String ATOM_NAMESPACE_URI = "http://www.w3.org/2005/Atom";
    public static final String ATOM_NAMESPACE_PREFIX = "atom";

    public static final String JRS_NAMESPACE_URI = "http://galbenia.net/xmlns/v0.6";
    public static final String JRS_NAMESPACE_PREFIX = "jrs";

    public DefaultNamespaceContext() {
        prefixToNamespaceUri = new HashMap<String, String>();
        setPrefix(ATOM_NAMESPACE_PREFIX, ATOM_NAMESPACE_URI);
        setPrefix(JRS_NAMESPACE_PREFIX, JRS_NAMESPACE_URI);
    }
    
    public void setPrefix(String prefix, String namespaceUri) {
        prefixToNamespaceUri.put(prefix, namespaceUri);
        prefixToNamespaceUri.put(namespaceUri, prefix);
    }

    @Override
    public String getNamespaceURI(String prefix) {
        return prefixToNamespaceUri.get(prefix);
    }

    @Override
    public String getPrefix(String namespaceURI) {
        // Uses the same map as getNamespaceURI and finds the prefix because setPrefix also stored
        // the URI as a key.
        return prefixToNamespaceUri.get(namespaceURI);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterator getPrefixes(String namespaceURI) {
        // Returns every key in the map, prefixes and URIs alike, for any namespaceURI argument.
        return prefixToNamespaceUri.keySet().iterator();
    }

}
