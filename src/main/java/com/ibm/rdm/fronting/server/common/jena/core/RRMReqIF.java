package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * The vocabulary of ReqIF import and export (namespace {@link XmlNamespaces#ReqIF}, prefix
 * "rmReqIF").
 */
public class RRMReqIF extends RRMModel {

	/** Whether an artifact was imported in the simplified form of a ReqIF package. */
	public static final Property isSimplified = m_model.createProperty(XmlNamespaces.ReqIF.getURL(), "isSimplified"); //$NON-NLS-1$

	private RRMReqIF() {
	}
}
