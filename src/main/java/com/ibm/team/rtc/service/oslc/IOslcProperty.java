package com.ibm.team.rtc.service.oslc;

import java.net.URI;

/**
 * An OSLC property
 */
public interface IOslcProperty {
    
    /**
     * Get the name (string) of the OSLC property
     * @return the name (not {@code null})
     */
    public String getPropertyName();

    /**
     * Get the unique resource identifier of the OSLC property.
     * @return the URI (unique resource identifier) (not {@code null})
     */
    public URI getPropertyUri();

    /**
     * Get the namespace in which the property is defined
     * @return the namespace (not {@code null})
     */
    public IOslcNamespace getPropertyNamespace();
}
