/*
 * Immutable description of a resource or value type made of a local name and a namespace, with its
 * full URI built once by appending the name to the namespace URI string. Equality, hashing and
 * toString all rest on that URI, so this object equals any IOslcResourceType, of any
 * implementation, whose type URI matches, and create is the only way to build one.
 */
package com.ibm.team.rtc.service.oslc;

import java.net.URI;

public final class ResourceType implements IOslcResourceType {

    public static IOslcResourceType create(final String typeName, final IOslcNamespace typeNamespace) {
        return new ResourceType(typeName, typeNamespace);
    }

    private final String name;
    private final IOslcNamespace namespace;
    private final URI uri;

    private ResourceType(final String typeName, final IOslcNamespace typeNamespace) {
        if (typeName == null) {
            throw new NullPointerException("typeName required");
        }
        if (typeNamespace == null) {
            throw new NullPointerException("typeNamespace required");
        }
        this.name = typeName;
        this.namespace = typeNamespace;
        this.uri = URI.create(typeNamespace.getNamespaceUri().toString() + typeName);
    }

    @Override
    public String getTypeName() {
        return name;
    }

    @Override
    public IOslcNamespace getTypeNamespace() {
        return namespace;
    }

    @Override
    public URI getTypeURI() {
        return uri;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        } else if (!(obj instanceof IOslcResourceType)) {
            return false;
        }
        final IOslcResourceType other = (IOslcResourceType) obj;
        // Accepts any IOslcResourceType implementation, so equals and hashCode stay consistent
        // only if other implementations also compare and hash by type URI.
        return getTypeURI().equals(other.getTypeURI());
    }

    @Override
    public int hashCode() {
        return getTypeURI().hashCode();
    }

    @Override
    public String toString() {
        return getTypeURI().toString();
    }

}
