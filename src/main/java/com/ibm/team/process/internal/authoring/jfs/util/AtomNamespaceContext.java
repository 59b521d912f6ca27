/*
 * A fixed NamespaceContext that maps the single prefix "atom" to the Atom namespace and back. It
 * is shared through INSTANCE, and its private constructor blocks other instances. The two maps are
 * filled only in the constructor and are only read afterwards.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * The namespace context for atom 
 * 
 */
public class AtomNamespaceContext implements NamespaceContext {

    public static final AtomNamespaceContext INSTANCE = new AtomNamespaceContext();

    private Map<String, String> prefixToNsURIMap = new HashMap<String, String>();
    private Map<String, String> nsURIToPrefixMap = new HashMap<String, String>();

    private AtomNamespaceContext() {
        prefixToNsURIMap.put("atom", "http://www.w3.org/2005/Atom"); //$NON-NLS-1$
        nsURIToPrefixMap.put("http://www.w3.org/2005/Atom", "atom"); //$NON-NLS-1$
    }
    
    @Override
    public String getNamespaceURI(String prefix) {
        // Any prefix other than "atom", including the empty default prefix, gives null.
        return prefixToNsURIMap.get(prefix);
    }

    @Override
    public String getPrefix(String namespaceURI) {
        return nsURIToPrefixMap.get(namespaceURI);
    }

    /**
     * Gives an iterator over at most one prefix. For an unknown namespace it gives null, not an
     * empty iterator.
     */
    @Override
    public Iterator<?> getPrefixes(String namespaceURI) {
        String prefix = getPrefix(namespaceURI);
        if (prefix != null)
            return Collections.singleton(prefix).iterator();
        return null;
    }

}
