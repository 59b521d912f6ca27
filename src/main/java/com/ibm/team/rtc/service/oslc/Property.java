/*
 * Immutable pairing of a local name and a namespace that describes one RDF property, with its full
 * URI computed once at construction by appending the name to the namespace URI string; create is
 * the only way to build one.
 */
package com.ibm.team.rtc.service.oslc;

import java.net.URI;

public final class Property implements IOslcProperty {

    public static IOslcProperty create(final String propertyName, final IOslcNamespace propertyNamespace) {
        return new Property(propertyName, propertyNamespace);
    }

    private final String name;
    private final URI uri;
    private final IOslcNamespace namespace;

    private Property(final String propertyName, final IOslcNamespace propertyNamespace) {
        if (propertyName == null) {
            throw new NullPointerException("propertyName required");
        }
        if (propertyNamespace == null) {
            throw new NullPointerException("propertyNamespace required");
        }
        this.name = propertyName;
        // No separator is inserted, so any trailing delimiter must already end the namespace URI;
        // URI.create throws IllegalArgumentException if the joined string is not a valid URI.
        this.uri = URI.create(propertyNamespace.getNamespaceUri().toString() + propertyName);
        this.namespace = propertyNamespace;
    }

    @Override
    public String getPropertyName() {
        return name;
    }

    @Override
    public URI getPropertyUri() {
        return uri;
    }

    @Override
    public IOslcNamespace getPropertyNamespace() {
        return namespace;
    }

    @Override
    public String toString() {
        return uri.toString();
    }

}
