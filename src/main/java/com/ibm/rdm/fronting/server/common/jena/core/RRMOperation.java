package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * Properties that requests to change resources carry (RRS 3.0 namespace, prefix "rm").
 */
public class RRMOperation extends RRMModel {

	/** The process area that a resource belongs to. */
	public static final Property processArea = m_model.createProperty(XmlNamespaces.RRS30.getURL(), "processArea"); //$NON-NLS-1$

	private RRMOperation() {
	}
}
