package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * Properties of a wrapper resource: an artifact that wraps an uploaded file (RRS 3.0 namespace,
 * prefix "rm").
 */
public class RRMWrapperResource extends RRMModel {

	private static final String NS = XmlNamespaces.RRS30.getURL();

	/** The stored file that the artifact wraps. */
	public static final Property wrappedResourceURI = m_model.createProperty(NS, "wrappedResourceURI"); //$NON-NLS-1$
	/** The revision of the stored file that the artifact wraps. */
	public static final Property wrappedResourceRevisionURI = m_model.createProperty(NS, "wrappedResourceRevisionURI"); //$NON-NLS-1$
	/** The MIME type of the wrapped file. */
	public static final Property wrappedResourceMimeType = m_model.createProperty(NS, "wrappedResourceMimeType"); //$NON-NLS-1$

	private RRMWrapperResource() {
	}
}
