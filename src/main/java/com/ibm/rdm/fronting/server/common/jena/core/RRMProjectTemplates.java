package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * The vocabulary of project templates (namespace {@link XmlNamespaces#RMProjectTemplates}, prefix
 * "projectTemplates"): a template, the project it was made from, its archive, and which of the
 * project's contents it holds (each a boolean property).
 */
public class RRMProjectTemplates extends RRMModel {

	private static final String NS = XmlNamespaces.RMProjectTemplates.getURL();

	/** The class of project templates. */
	public static final Resource projectTemplateType = m_model.createResource(NS + "ProjectTemplate"); //$NON-NLS-1$
	/** The project that a template was made from. */
	public static final Property projectProperty = m_model.createProperty(NS, "project"); //$NON-NLS-1$
	/** The stored archive that holds a template's contents. */
	public static final Property archive = m_model.createProperty(NS, "archive"); //$NON-NLS-1$

	// What a template holds
	public static final Property hasFolders = m_model.createProperty(NS, "hasFolders"); //$NON-NLS-1$
	public static final Property hasRequirementTypes = m_model.createProperty(NS, "hasRequirementTypes"); //$NON-NLS-1$
	public static final Property hasRequirements = m_model.createProperty(NS, "hasRequirements"); //$NON-NLS-1$
	public static final Property hasTags = m_model.createProperty(NS, "hasTags"); //$NON-NLS-1$
	public static final Property hasLinkTypes = m_model.createProperty(NS, "hasLinkTypes"); //$NON-NLS-1$
	public static final Property hasLinks = m_model.createProperty(NS, "hasLinks"); //$NON-NLS-1$
	public static final Property hasViews = m_model.createProperty(NS, "hasViews"); //$NON-NLS-1$
	public static final Property hasTemplates = m_model.createProperty(NS, "hasTemplates"); //$NON-NLS-1$
	public static final Property hasModuleTemplates = m_model.createProperty(NS, "hasModuleTemplates"); //$NON-NLS-1$
	public static final Property hasLinkPreferences = m_model.createProperty(NS, "hasLinkPreferences"); //$NON-NLS-1$
	public static final Property hasComments = m_model.createProperty(NS, "hasComments"); //$NON-NLS-1$

	private RRMProjectTemplates() {
	}

	/**
	 * @return the RDF/XML writer for a model, as for history resources
	 * @see RRMHistory#getWriter(Model)
	 */
	public static RDFWriter getWriter(Model model) {
		return RRMHistory.getWriter(model);
	}
}
