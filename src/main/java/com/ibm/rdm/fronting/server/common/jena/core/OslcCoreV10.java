package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * Terms of OSLC Core (namespace {@link XmlNamespaces#OSLC_Core}).
 */
public class OslcCoreV10 extends RRMModel {

	private static final String NS = XmlNamespaces.OSLC_Core.getURL();

	/** The resource shape that a resource conforms to. */
	public static final Property instanceShape = m_model.createProperty(NS, "instanceShape"); //$NON-NLS-1$
	/** The service provider that a resource belongs to. */
	public static final Property serviceProvider = m_model.createProperty(NS, "serviceProvider"); //$NON-NLS-1$

	private OslcCoreV10() {
	}
}
