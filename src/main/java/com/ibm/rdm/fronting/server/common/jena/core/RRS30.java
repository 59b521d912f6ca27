package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * The RRS 3.0 vocabulary (prefix "rm"): properties and classes of artifacts, links and
 * artifact templates.
 */
public class RRS30 extends RRMModel {

	/** The namespace of the vocabulary. */
	public static final String NS = XmlNamespaces.RRS30.getURL();

	public static final Property hasAttrVal = m_model.createProperty(NS, "hasAttrVal"); //$NON-NLS-1$
	public static final Property hasAttrDef = m_model.createProperty(NS, "hasAttrDef"); //$NON-NLS-1$
	public static final Property subjectToObjectLabel = m_model.createProperty(NS, "subjectToObjectLabel"); //$NON-NLS-1$
	public static final Property objectToSubjectLabel = m_model.createProperty(NS, "objectToSubjectLabel"); //$NON-NLS-1$
	public static final Property subjectElementId = m_model.createProperty(NS, "subjectElementId"); //$NON-NLS-1$

	public static final Resource linkClass = m_model.createResource(NS + "Link"); //$NON-NLS-1$
	public static final Resource ArtifactTemplateClass = m_model.createResource(NS + "ArtifactTemplate"); //$NON-NLS-1$
	public static final Resource ArtifactTemplateGraphClass = m_model.createResource(NS + "ArtifactTemplateGraph"); //$NON-NLS-1$

	private RRS30() {
	}

	/**
	 * @return the namespace of the vocabulary
	 */
	public static String getURI() {
		return NS;
	}

	/**
	 * @return a new empty model with the prefixes of the RRM vocabularies
	 */
	public static Model createModel() {
		return initialiseRRMModel();
	}
}
