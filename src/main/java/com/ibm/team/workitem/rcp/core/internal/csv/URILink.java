/*
 * Immutable pair of a URI and an IEndPointDescriptor, built only through the static factory.
 */
package com.ibm.team.workitem.rcp.core.internal.csv;

import com.ibm.team.links.common.registry.IEndPointDescriptor;

import java.net.URI;

public class URILink {

	public static URILink create(URI link, IEndPointDescriptor descriptor) {
		return new URILink(link, descriptor);
	}

	private final URI fLink;
	private final IEndPointDescriptor fDescriptor;

	/**
	 * Private, so create is the only way in; neither argument is checked for null.
	 */
	private URILink(URI link, IEndPointDescriptor descriptor) {
		fLink = link;
		fDescriptor = descriptor;
	}

	public URI getLink() {
		return fLink;
	}

	public IEndPointDescriptor getDescriptor() {
		return fDescriptor;
	}

}
