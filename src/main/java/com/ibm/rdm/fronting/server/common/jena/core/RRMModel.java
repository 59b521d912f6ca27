package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * Base of the RRM vocabulary classes: the model their properties and resources are created in,
 * the RRS30 namespace, and the creation of models that carry the RRM namespace prefixes.
 */
public class RRMModel {

	/**
	 * The model the vocabulary's properties and resources are created in.
	 */
	protected static final Model m_model = ModelFactory.createDefaultModel();

	/**
	 * The RRS30 namespace (prefix "rm").
	 */
	public static final Resource RRS30 = m_model.createResource(XmlNamespaces.RRS30.getURL());

	/**
	 * The title of a resource (dcterms:title, as the type system writes it).
	 */
	public static final Property title = DCTerms.title;

	/**
	 * The description of a resource (dcterms:description, as the type system writes it).
	 */
	public static final Property description = DCTerms.description;

	/**
	 * The namespaces a new RRM model is given prefixes for.
	 */
	private static final XmlNamespaces[] RRM_NAMESPACES = new XmlNamespaces[] {
			XmlNamespaces.Rdf, XmlNamespaces.Rdfs, XmlNamespaces.Dc, XmlNamespaces.DcTerms,
			XmlNamespaces.RRS30, XmlNamespaces.RRS30Types };

	/**
	 * @return a new, empty model with the prefixes of the RRM namespaces
	 */
	public static Model initialiseRRMModel() {
		return initialiseRRMModel(RRM_NAMESPACES);
	}

	/**
	 * @return a new, empty model with the prefixes of the given namespaces
	 */
	public static Model initialiseRRMModel(XmlNamespaces... namespaces) {
		Model rrmModel = ModelFactory.createDefaultModel();
		if (namespaces != null) {
			for (XmlNamespaces namespace : namespaces) {
				rrmModel.setNsPrefix(namespace.getPrefix(), namespace.getURL());
			}
		}
		return rrmModel;
	}
}
