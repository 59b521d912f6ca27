/*
 * Holds a resource URI and a display label, both set once at construction, and returns them
 * unchanged through the IOSLCReference getters; null arguments are stored as given.
 */
package com.ibm.team.workitem.sample.money.internal;

import com.ibm.team.repository.common.transport.IOSLCReference;

import java.net.URI;

public class InternalOSLCReference implements IOSLCReference {

	private URI fResourceURI;
	private String fLabel;

	public InternalOSLCReference(URI resourceURI, String label) {
		this.fResourceURI = resourceURI;
		this.fLabel = label;
	}
@Override
	public URI getResourceURI() {
		return fResourceURI;
	}
@Override
	public String getLabel() {
		return fLabel;
	}

}
