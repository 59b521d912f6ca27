/*
 * Pairs a resource URI with a label as an IOSLCReference; the constructor stores both as given,
 * and the getters return them unchanged.
 */
package com.ibm.team.filesystem.service.sample.internal;

import com.ibm.team.repository.common.transport.IOSLCReference;

import java.net.URI;

public class InternalOSLCReference implements IOSLCReference {
    
    private URI fResourceURI;
    private String fLabel;

    public InternalOSLCReference(URI resourceURI, String label) {
        fResourceURI = resourceURI;
        fLabel = label;
    }
    
    public URI getResourceURI() {        
        return fResourceURI;
    }

    public String getLabel() {        
        return fLabel;
    }

}
