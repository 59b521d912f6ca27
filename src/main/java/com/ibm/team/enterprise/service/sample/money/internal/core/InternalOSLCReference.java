/*
 * Immutable value pairing a URI with a label, for use wherever an IOSLCReference is expected.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

import com.ibm.team.repository.common.transport.IOSLCReference;

import java.net.URI;

/**
 * An OSLC reference implementation that wraps a resource URI and label.
 */
public class InternalOSLCReference implements IOSLCReference {

	private final URI fURI;
	private final String fLabel;

	public InternalOSLCReference(URI uri, String label)
		throws IllegalArgumentException {
		// Both arguments are required: a null for either throws an IllegalArgumentException
		// without a message, so the getters never return null.
		if(uri == null || label == null) {
			throw new IllegalArgumentException();
		}
		fURI = uri;
		fLabel = label;
	}

	@Override
	public URI getResourceURI() {
		return fURI;
	}

	@Override
	public String getLabel() {
		return fLabel;
	}
}
