package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * The vocabulary of the status of a task tracker (namespace {@link XmlNamespaces#RRMTrackerStatus},
 * prefix "rmStatus"): how far the task has got, and how it failed.
 */
public class RRMTrackerStatus extends RRMModel {

	private static final String NS = XmlNamespaces.RRMTrackerStatus.getURL();

	public static final Property workDone = m_model.createProperty(NS, "workDone"); //$NON-NLS-1$
	public static final Property totalWorkRequired = m_model.createProperty(NS, "totalWorkRequired"); //$NON-NLS-1$
	public static final Property errorMessage = m_model.createProperty(NS, "errorMessage"); //$NON-NLS-1$
	public static final Property stackTrace = m_model.createProperty(NS, "stackTrace"); //$NON-NLS-1$

	private RRMTrackerStatus() {
	}
}
