package com.ibm.team.rtc.service.oslc;

import java.net.URI;

/**
 * A namespace used in RDF
 */
public interface IOslcNamespace {

    /**
     * Get the URI of the namespace
     * @return the URI of the RDF namespace
     */
    public URI getNamespaceUri();
    
    /**
     * Get the prefix of the namespace
     * @return the default namespace prefix
     */
    public String getNamespacePrefix();
}
