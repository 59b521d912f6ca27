package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * Terms of OSLC Requirements Management 2.0 (namespace {@link XmlNamespaces#OSLC_RM_20}).
 */
public class OslcRmV20 extends RRMModel {

	/** A requirement collection uses a requirement. */
	public static final Property uses = m_model.createProperty(XmlNamespaces.OSLC_RM_20.getURL(), "uses"); //$NON-NLS-1$

	private OslcRmV20() {
	}
}
