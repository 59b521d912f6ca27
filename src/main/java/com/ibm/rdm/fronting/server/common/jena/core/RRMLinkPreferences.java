package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * The vocabulary of link preferences: which link types an artifact type can be the subject or
 * the object of (RRS 3.0 namespace, prefix "rm").
 */
public class RRMLinkPreferences extends RRMModel {

	private static final String NS = XmlNamespaces.RRS30.getURL();

	/** The class of link preferences. */
	public static final Resource LinkPreferences = m_model.createResource(NS + "LinkPreferences"); //$NON-NLS-1$
	/** The artifact type that link preferences are for. */
	public static final Property artifactType = m_model.createProperty(NS, "artifactType"); //$NON-NLS-1$
	/** A link type that artifacts of the type can be the subject of. */
	public static final Property canBeSubjectOf = m_model.createProperty(NS, "canBeSubjectOf"); //$NON-NLS-1$
	/** A link type that artifacts of the type can be the object of. */
	public static final Property canBeObjectOf = m_model.createProperty(NS, "canBeObjectOf"); //$NON-NLS-1$

	private RRMLinkPreferences() {
	}
}
