/*
 * Holds an RDF namespace's URI, parsed once when the object is made, and its prefix, which may be
 * null. Instances come only from create. The equals and hashCode methods compare both parts, and
 * equals accepts any IOslcNamespace.
 */
package com.ibm.team.rtc.service.oslc;

import java.net.URI;

/**
 * An RDF namespace: its URI and the prefix it is written with.
 */
public final class Namespace implements IOslcNamespace {

    public static IOslcNamespace create(final String namespaceUri, final String namespacePrefix) {
        return new Namespace(namespaceUri, namespacePrefix);
    }

    private final URI uri;
    private final String prefix;

    private Namespace(final String namespaceUri, final String namespacePrefix) {
        if (namespaceUri == null) {
            throw new NullPointerException("namespaceUri required"); //$NON-NLS-1$
        }
        // URI.create throws IllegalArgumentException on a malformed string, so every instance
        // holds a parsed URI.
        this.uri = URI.create(namespaceUri);
        this.prefix = namespacePrefix;
    }

    @Override
    public URI getNamespaceUri() {
        return uri;
    }

    @Override
    public String getNamespacePrefix() {
        return prefix;
    }

    /**
     * Namespaces are equal when their URIs and prefixes are.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IOslcNamespace)) {
            return false;
        }
        final IOslcNamespace other = (IOslcNamespace) obj;
        // The other object is read through its getters, so equality with other IOslcNamespace
        // classes depends on their values, not their type.
        return uri.equals(other.getNamespaceUri())
                && (prefix == null ? other.getNamespacePrefix() == null : prefix.equals(other.getNamespacePrefix()));
    }

    @Override
    public int hashCode() {
        return 31 * uri.hashCode() + (prefix == null ? 0 : prefix.hashCode());
    }

    @Override
    public String toString() {
        // A null prefix prints as the word null before the equals sign.
        return prefix + "=" + uri; //$NON-NLS-1$
    }
}
