/*
 * Holds a resource URI and label set once at construction and returns them through the
 * IOSLCReference getters.
 */
package com.ibm.team.apt.sample.money.internal;

import com.ibm.team.repository.common.transport.IOSLCReference;

import java.net.URI;

public class InternalOSLCReference implements IOSLCReference {
	private URI fResourceURI;
	private String fLabel;
	
	/**
	 * Stores both arguments as given, without null checks.
	 */
	public InternalOSLCReference(URI resourceURI, String label){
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
