package com.ibm.team.foundation.rcp.core;

import com.ibm.team.foundation.common.URIReference;

import java.net.URI;

/**
 * Internal class for convenience.
 */
public class Reference extends URIReference {
    
    /**
     * Constructor for Reference 
     */
    public Reference(URI uri, String name, String details) {
        // A null or empty name becomes a placeholder, and null details become an empty string, so
        // the superclass never receives null for either.
        super((name!=null && !"".equals(name))?name:"<No Description>", //$NON-NLS-1$ //$NON-NLS-2$
              details!=null?details:"",           //$NON-NLS-1$
              uri);
    }

    /**
     * Get a description for this reference.
     * @return the description.
     */
    public String getDescription() {
        return getName();
    }

    /**
     * A type description.
     * @return description.
     */
    public String getTypeDescription() {
        return getDetails();
    }    
}
