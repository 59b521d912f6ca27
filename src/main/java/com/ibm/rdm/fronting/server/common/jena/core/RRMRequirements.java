package com.ibm.rdm.fronting.server.common.jena.core;

import java.io.StringWriter;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * The vocabulary of requirement artifacts: their classes, attribute values and content
 * (RRS 3.0 namespace, prefix "rm").
 */
public class RRMRequirements extends RRMModel {

	private static final String NS = XmlNamespaces.RRS30.getURL();

	// Classes
	/** The class of artifacts (the same as {@link RRMType#Artifact}). */
	public static final Resource artifactType = RRMType.Artifact;
	/** The class of collections of artifacts. */
	public static final Resource collectionType = m_model.createResource(NS + "Collection"); //$NON-NLS-1$

	// Attribute values
	public static final Property ofType = RRMType.ofType;
	public static final Property hasAttrVal = RRMType.hasAttrVal;
	public static final Property hasAttrDef = RRMType.hasAttrDef;
	public static final Property hasServerGeneratedTitle = m_model.createProperty(NS, "hasServerGeneratedTitle"); //$NON-NLS-1$

	// Content
	public static final Property rrcContentType = m_model.createProperty(NS, "rrcContentType"); //$NON-NLS-1$
	public static final Property diagramType = m_model.createProperty(NS, "diagramType"); //$NON-NLS-1$
	public static final Property diagramImageType = m_model.createProperty(NS, "diagramImageType"); //$NON-NLS-1$

	// Where a copied artifact came from
	public static final Property sourceConfiguration = m_model.createProperty(NS, "sourceConfiguration"); //$NON-NLS-1$
	public static final Property sourceComponent = m_model.createProperty(NS, "sourceComponent"); //$NON-NLS-1$

	// Links to the details of an artifact
	public static final Property detailsComments = m_model.createProperty(NS, "detailsComments"); //$NON-NLS-1$
	public static final Property detailsTags = m_model.createProperty(NS, "detailsTags"); //$NON-NLS-1$
	public static final Property detailsFolders = m_model.createProperty(NS, "detailsFolders"); //$NON-NLS-1$
	public static final Property detailsLinks = m_model.createProperty(NS, "detailsLinks"); //$NON-NLS-1$

	private RRMRequirements() {
	}

	/**
	 * @return the RDF/XML writer for a model, as for history resources
	 * @see RRMHistory#getWriter(Model)
	 */
	public static RDFWriter getWriter(Model model) {
		return RRMHistory.getWriter(model);
	}

	/**
	 * @return the RDF/XML writer for an update of a model, as for history resources
	 * @see RRMHistory#getUpdateWriter(Model)
	 */
	public static RDFWriter getUpdateWriter(Model model) {
		return RRMHistory.getUpdateWriter(model);
	}

	/**
	 * @return the model written as RDF/XML with {@link #getWriter(Model)}, against no base
	 */
	public static String serializeModelToString(Model model) {
		StringWriter writer = new StringWriter();
		getWriter(model).write(model, writer, null);
		return writer.toString();
	}
}
