package com.ibm.team.rtc.service.oslc;

import java.net.URI;

/**
 * A type of an OSLC resource 
 */
public interface IOslcResourceType {

    /**
     * Redeclared to make value equality part of the contract; equals and hashCode must stay
     * consistent.
     */
    @Override
    public boolean equals(Object other);
    
    @Override
    public int hashCode();
    
    /**
     * Get the namespace in which the resource type is declared
     * @return the namespace (not {@code null})
     */
    public IOslcNamespace getTypeNamespace();

    /**
     * Get the name (string) of the OSLC resource
     * @return the name (not {@code null})
     */
    public String getTypeName();

    /**
     * Get the unique resource identifier of the OSLC resource
     * @return the unique resource identifier
     */
    public URI getTypeURI();
}
