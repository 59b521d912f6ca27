package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * The vocabulary of modules: a module's structure of bindings (each binding places an artifact
 * in the module) and the module's own properties (RRS 3.0 namespace, prefix "rm").
 */
public class RRMModules extends RRMModel {

	private static final String NS = XmlNamespaces.RRS30.getURL();

	// The module
	public static final Property module = m_model.createProperty(NS, "module"); //$NON-NLS-1$
	public static final Property structure = m_model.createProperty(NS, "structure"); //$NON-NLS-1$
	public static final Property composite = m_model.createProperty(NS, "composite"); //$NON-NLS-1$
	public static final Property assetFolder = m_model.createProperty(NS, "assetFolder"); //$NON-NLS-1$
	public static final Property associatedPublicViews = m_model.createProperty(NS, "associatedPublicViews"); //$NON-NLS-1$
	public static final Property associatedPrivateViews = m_model.createProperty(NS, "associatedPrivateViews"); //$NON-NLS-1$
	public static final Property isSplitModuleSystemResource = m_model.createProperty(NS, "isSplitModuleSystemResource"); //$NON-NLS-1$
	public static final Property isSplitModuleArtifactResource = m_model.createProperty(NS, "isSplitModuleArtifactResource"); //$NON-NLS-1$

	// Nodes of the structure
	public static final Property nodeType = m_model.createProperty(NS, "nodeType"); //$NON-NLS-1$
	/** The node type of a composite artifact (a module) in a structure. */
	public static final Resource compositeArtifactType = m_model.createResource(NS + "CompositeArtifact"); //$NON-NLS-1$
	public static final Property children = m_model.createProperty(NS, "children"); //$NON-NLS-1$
	public static final Property parentBinding = m_model.createProperty(NS, "parentBinding"); //$NON-NLS-1$
	public static final Property bookOrder = m_model.createProperty(NS, "bookOrder"); //$NON-NLS-1$
	public static final Property section = m_model.createProperty(NS, "section"); //$NON-NLS-1$
	public static final Property depth = m_model.createProperty(NS, "depth"); //$NON-NLS-1$
	public static final Property isHeading = m_model.createProperty(NS, "isHeading"); //$NON-NLS-1$

	// Bindings
	public static final Property boundArtifact = m_model.createProperty(NS, "boundArtifact"); //$NON-NLS-1$
	public static final Property boundVersion = m_model.createProperty(NS, "boundVersion"); //$NON-NLS-1$
	public static final Property boundIdentifier = m_model.createProperty(NS, "boundIdentifier"); //$NON-NLS-1$
	public static final Property unboundArtifacts = m_model.createProperty(NS, "unboundArtifacts"); //$NON-NLS-1$
	public static final Property unboundArtifact = m_model.createProperty(NS, "unboundArtifact"); //$NON-NLS-1$
	public static final Property artifactProperty = m_model.createProperty(NS, "artifact"); //$NON-NLS-1$

	private RRMModules() {
	}

	/**
	 * @return the namespace of the vocabulary
	 */
	public static String getURI() {
		return NS;
	}
}
