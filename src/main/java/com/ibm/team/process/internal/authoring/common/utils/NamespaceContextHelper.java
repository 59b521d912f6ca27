/*
 * Provides a fixed two-way mapping between five XML namespace prefixes and their URIs, exposed as
 * a NamespaceContext. It also turns a namespace and a tag name into a property name. Both maps are
 * filled once in the static block and never changed afterwards, so a namespace added to one must
 * be added to the other in the reverse direction.
 */
package com.ibm.team.process.internal.authoring.common.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public class NamespaceContextHelper {
    private static final Map<String, String> prefixToNsURIMap = new HashMap<String, String>();
    private static final Map<String, String> nsURIToPrefixMap = new HashMap<String, String>();
    
    static {
        prefixToNsURIMap.put("dc", "http://purl.org/dc/terms/");//$NON-NLS-1$ //$NON-NLS-2$
        prefixToNsURIMap.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");//$NON-NLS-1$ //$NON-NLS-2$
        prefixToNsURIMap.put("jtp", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");//$NON-NLS-1$ //$NON-NLS-2$
        prefixToNsURIMap.put("xml", "http://www.w3.org/XML/1998/namespace");//$NON-NLS-1$ //$NON-NLS-2$
        prefixToNsURIMap.put("jd", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/");//$NON-NLS-1$ //$NON-NLS-2$
        
        nsURIToPrefixMap.put("http://purl.org/dc/terms/", "dc");//$NON-NLS-1$ //$NON-NLS-2$
        nsURIToPrefixMap.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf");//$NON-NLS-1$ //$NON-NLS-2$
        nsURIToPrefixMap.put("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", "jtp");//$NON-NLS-1$ //$NON-NLS-2$
        nsURIToPrefixMap.put("http://www.w3.org/XML/1998/namespace", "xml");//$NON-NLS-1$ //$NON-NLS-2$
        nsURIToPrefixMap.put("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "jd");//$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * For an unknown prefix or URI, all three methods return null; getPrefixes returns null rather
     * than an empty iterator.
     */
    public static final NamespaceContext namespaceContext = new NamespaceContext() {
        public String getNamespaceURI(String prefix) {
            return prefixToNsURIMap.get(prefix);
        }

        public String getPrefix(String namespaceURI) {
            return nsURIToPrefixMap.get(namespaceURI);
        }

        public Iterator<String> getPrefixes(String namespaceURI) {
            String prefix = getPrefix(namespaceURI);
            if (prefix != null) {
                return Collections.singleton(prefix).iterator();
            }
            return null;
        }
    };

    /**
     * Returns the bare tag for the jtp namespace, prefix:tag for the other known namespaces, and
     * null for an unknown namespace. For example, the rdf namespace with tag about gives
     * rdf:about.
     */
    public static String getPropertyName(String nsURI, String tagName) {
        String prefix = namespaceContext.getPrefix(nsURI);
        return prefix == null ? null : prefix.equals("jtp") ? tagName : prefix + ':' + tagName; //$NON-NLS-1$
    }
}
