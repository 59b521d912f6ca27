package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * The vocabulary of collections (namespace {@link XmlNamespaces#RRMCollection}, prefix
 * "rrmCollection").
 */
public class RRMCollection extends RRMModel {

	/** An artifact that a collection contains. */
	public static final Property artifact = m_model.createProperty(XmlNamespaces.RRMCollection.getURL(), "artifact"); //$NON-NLS-1$

	private RRMCollection() {
	}
}
