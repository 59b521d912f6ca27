/*
 * Pairs an interface name with a URI and bases equality, hashing and ordering only on the name, so
 * two entries with one name but different URIs are equal and a set keeps just one of them.
 */
package com.ibm.team.repository.service.internal.doc;

import java.net.URI;

public class ImplementsInterfaces implements Comparable<ImplementsInterfaces>{
    private String interfaceName;
    private URI uri;
    public String getInterfaceName() {
        return interfaceName;
    }
    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }
    public URI getUri() {
        return uri;
    }
    public void setUri(URI uri) {
        this.uri = uri;
    }
    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if(obj instanceof ImplementsInterfaces) {
            if(((ImplementsInterfaces)obj).getInterfaceName().equals(interfaceName)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public int hashCode() {
        if(interfaceName == null) {
            return 0;
        }
        return interfaceName.hashCode();
    }
    @Override
    public int compareTo(ImplementsInterfaces other) {
        // When this side's name is null the two compare as equal, whatever the other name is.
        if(interfaceName == null) {
            return 0;
        }
        return interfaceName.compareTo(other.interfaceName);
    }
    
}
