package com.ibm.rdm.fronting.server.common.util;

import java.util.List;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;

/**
 * Reading and setting property values of resources in a model.
 */
public class RDFUtil {

	private RDFUtil() {
	}

	/**
	 * @return the value of the property on the resource as text: the lexical form of a literal,
	 *         the URI of a resource (null for a blank node); null where the resource has no such
	 *         property. Where it has several, one of them.
	 */
	public static String getValue(Resource resource, Property property) {
		RDFNode node = getValueObject(resource, property);
		if (node == null) {
			return null;
		}
		if (node.isLiteral()) {
			return node.asLiteral().getLexicalForm();
		}
		return node.asResource().getURI();
	}

	/**
	 * @return the value (object) of the property on the resource; null where it has none. Where
	 *         it has several, one of them.
	 */
	public static RDFNode getValueObject(Resource resource, Property property) {
		Statement statement = resource.getProperty(property);
		return statement == null ? null : statement.getObject();
	}

	/**
	 * @return the value of the property on the resource, viewed as the given kind of node (such
	 *         as a Seq); null where it has none
	 */
	public static <T extends RDFNode> T getValueObject(Resource resource, Property property, Class<T> view) {
		RDFNode node = getValueObject(resource, property);
		return node == null ? null : node.as(view);
	}

	/**
	 * Sets the value of the property on the resource, in place of the values it had.
	 * 
	 * @param isResource
	 *            true to set the resource with the value as URI, false to set a plain literal
	 */
	public static void setValue(Resource resource, Property property, String value, boolean isResource) {
		resource.removeAll(property);
		if (value == null) {
			return;
		}
		if (isResource) {
			resource.addProperty(property, resource.getModel().createResource(value));
		} else {
			resource.addProperty(property, value);
		}
	}

	/**
	 * @return the resources of the model that have the type (rdf:type)
	 */
	public static List<Resource> getResources(Model model, Resource type) {
		return model.listResourcesWithProperty(RDF.type, type).toList();
	}

	/**
	 * @return the attribute values of the artifact: for each attribute definition (URI), the
	 *         nodes (rm:hasAttrVal) that carry its values (rdf:value)
	 */
	public static Multimap<String, Resource> getAttributes(Resource artifact) {
		Multimap<String, Resource> attributes = ArrayListMultimap.create();
		for (StmtIterator it = artifact.listProperties(RRMType.hasAttrVal); it.hasNext();) {
			RDFNode node = it.next().getObject();
			if (!node.isResource()) {
				continue;
			}
			Resource attrVal = node.asResource();
			String attrDef = getValue(attrVal, RRMType.hasAttrDef);
			if (attrDef != null) {
				attributes.put(attrDef, attrVal);
			}
		}
		return attributes;
	}

	/**
	 * @return the resource that the model is about: the subject that no statement of the model
	 *         has as object (a resource with a URI before a blank node); null where every subject
	 *         is also an object
	 */
	public static Resource getMainResource(Model model) {
		Resource found = null;
		for (ResIterator it = model.listSubjects(); it.hasNext();) {
			Resource subject = it.next();
			if (model.contains(null, null, subject)) {
				continue;
			}
			if (subject.isURIResource()) {
				return subject;
			}
			if (found == null) {
				found = subject;
			}
		}
		return found;
	}
}
