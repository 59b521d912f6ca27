package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * Terms of the public requirements management vocabulary (namespace
 * {@link XmlNamespaces#Public_RM_10}, prefix "public_rm_10").
 */
public class RmPublicV10 extends RRMModel {

	private static final String NS = XmlNamespaces.Public_RM_10.getURL();

	/** The stored file that a wrapper artifact wraps. */
	public static final Property wrappedResource = m_model.createProperty(NS, "wrappedResource"); //$NON-NLS-1$
	/** The revision of the stored file that a wrapper artifact wraps. */
	public static final Property wrappedResourceRevision = m_model.createProperty(NS, "wrappedResourceRevision"); //$NON-NLS-1$
	/** The MIME type of the wrapped file. */
	public static final Property wrappedResourceContentType = m_model.createProperty(NS, "wrappedResourceContentType"); //$NON-NLS-1$

	private RmPublicV10() {
	}
}
