/*
 * Immutable pair of a resource URI and a label; the constructor rejects a null for either with
 * IllegalArgumentException, so neither getter ever returns null.
 */
package com.ibm.team.calm.foundation.common.linking;

import java.net.URI;

public class OSLCReference {
	
	private final String fLabel;
	
	private final URI fURI;
	
	public OSLCReference(URI uri, String label) throws IllegalArgumentException{
		if(uri == null || label == null){
			throw new IllegalArgumentException();
		}
		
		fURI = uri;
		fLabel = label;
	}
	
	public URI getResourceURI(){
		return fURI;
	}
	
	public String getLabel(){
		return fLabel;
	}
	
}
