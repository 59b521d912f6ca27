package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * Properties of the team server's storage and query services (namespace {@link XmlNamespaces#Jfs},
 * prefix "jfs").
 */
public class JFSFoundationVocabulary extends RRMModel {

	private static final String NS = XmlNamespaces.Jfs.getURL();

	/** The project (or other context) a stored resource belongs to. */
	public static final Property resourceContext = m_model.createProperty(NS, "resourceContext"); //$NON-NLS-1$
	/** The entity tag of a stored resource. */
	public static final Property etag = m_model.createProperty(NS, "etag"); //$NON-NLS-1$
	/** The baseline a resource is in. */
	public static final Property inBaseline = m_model.createProperty(NS, "inBaseline"); //$NON-NLS-1$

	private JFSFoundationVocabulary() {
	}
}
