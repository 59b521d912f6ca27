/*
 * Implements IOSLCReference as a fixed pair of resource URI and label, both set in the constructor
 * and returned unchanged by the two getters.
 */
package com.ibm.team.build.sample.money.internal;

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
