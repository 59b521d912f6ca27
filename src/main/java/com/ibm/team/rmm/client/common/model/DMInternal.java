/*
 * Holds the dminternal namespace and two properties, applicationId and provider, each given as a
 * full URI string and as a Jena Property.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

public class DMInternal {
	public static final String uri="http://galbenia.net/ns/dm/internal#";
	
	public static String getURI()
    {
        return uri;
    }
    
    public static String prefix="dminternal"; //$NON-NLS-1$

	/**
	 * Both URI strings are full literals that repeat the namespace rather than concatenating uri.
	 */
	public static final String applicationIdURI="http://galbenia.net/ns/dm/internal#applicationId";

	public static final String providerURI="http://galbenia.net/ns/dm/internal#provider";

	/**
	 * Each property wraps its string above.
	 */
	public static final Property applicationId = new PropertyImpl(applicationIdURI);
	public static final Property provider = new PropertyImpl(providerURI);

}
