/*
 * Normalizes a namespace URI and prefix once at construction, then builds full names by appending
 * a local name either straight to the URI or to the prefix plus COLON.
 */
package com.ibm.team.jrs.service.internal.util;

public class Namespace {
    private String namespaceUri = null;
    private String namespacePrefix = null;

    public Namespace(String uri, String prefix) {
        // With assertions disabled, a null argument instead fails with a NullPointerException at
        // the endsWith calls.
        assert (uri != null);
        assert (prefix != null);
        
        // A URI ending in neither HASH nor SLASH gets HASH appended, so namespacedName can
        // concatenate directly.
        if (!uri.endsWith(JRSConstants.HASH) && !uri.endsWith(JRSConstants.SLASH)) {
            namespaceUri = new StringBuilder(uri).append(JRSConstants.HASH).toString();
        } else {
            namespaceUri = uri;
        }
        // Only one trailing COLON is stripped, because prefixedName adds it back.
        if (prefix.endsWith(JRSConstants.COLON)) {
            namespacePrefix = prefix.substring(0, prefix.length() - 1);
        } else {
            namespacePrefix = prefix;
        }
    }

    public final String getUri() {
        return namespaceUri;
    }
    
    public final String getPrefix() {
        return namespacePrefix;
    }
    
    public final String namespacedName(String name) {
        return new StringBuilder(namespaceUri).append(name).toString();
    }
    
    public final String prefixedName(String name) {
        return new StringBuilder(namespacePrefix).append(JRSConstants.COLON).append(name).toString();
    }
}
