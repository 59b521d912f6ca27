package com.ibm.rdm.fronting.server.common.types;

import java.util.ArrayList;
import java.util.List;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;

/**
 * An object type (artifact type) of a project, and its RDF form: the attribute definitions its
 * artifacts have (those users set, and those the server sets), their order, and the format new
 * artifacts of the type get.
 */
public class ObjectType extends BaseType {

	private final List<String> hasAttributes = new ArrayList<String>();
	private final List<String> hasSystemAttributes = new ArrayList<String>();
	private String attributeOrdering;
	private String defaultFormat;
	private String sameAs;
	private String identifier;

	/** Adds attribute definitions (URLs) whose values users set. */
	public void addHasAttributes(String... attributeDefinitions) {
		for (String attributeDefinition : attributeDefinitions) {
			hasAttributes.add(attributeDefinition);
		}
	}

	/** @return the attribute definitions (URLs) whose values users set */
	public List<String> getHasAttributes() {
		return hasAttributes;
	}

	/** Adds an attribute definition (URL) whose values the server sets. */
	public void addHasSystemAttributes(String attributeDefinition) {
		hasSystemAttributes.add(attributeDefinition);
	}

	/** @return the attribute definitions (URLs) whose values the server sets */
	public List<String> getHasSystemAttributes() {
		return hasSystemAttributes;
	}

	/** Sets the order the attributes are shown in, as text. */
	public void setAttributeOrdering(String attributeOrdering) {
		this.attributeOrdering = attributeOrdering;
	}

	/** @return the format (URL) that new artifacts of the type get */
	public String getDefaultFormat() {
		return defaultFormat;
	}

	public void setDefaultFormat(String defaultFormat) {
		this.defaultFormat = defaultFormat;
	}

	/** @return the well-known type (URI) that this type is the same as, or null */
	public String getSameAs() {
		return sameAs;
	}

	public void setSameAs(String sameAs) {
		this.sameAs = sameAs;
	}

	/** Sets the identifier of the type (dcterms:identifier). */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * @return a new model with the type (at its URL) as an rm:ObjectType; properties that are
	 *         null are left out
	 */
	public Model getModel() {
		Model model = RRMType.initialiseRRMModel();
		Resource resource = model.createResource(url, RRMType.ObjectType);
		addLiteral(resource, DC.creator, creator);
		addLiteral(resource, DCTerms.created, created);
		addLiteral(resource, DC.contributor, contributor);
		addLiteral(resource, DCTerms.modified, modified);
		addLiteral(resource, RRMType.title, title);
		addLiteral(resource, RRMType.description, description);
		addLiteral(resource, DCTerms.identifier, identifier);
		addLiteral(resource, RRMType.attributeOrdering, attributeOrdering);
		for (String attributeDefinition : hasAttributes) {
			resource.addProperty(RRMType.hasAttribute, model.createResource(attributeDefinition));
		}
		for (String attributeDefinition : hasSystemAttributes) {
			resource.addProperty(RRMType.hasSystemAttribute, model.createResource(attributeDefinition));
		}
		if (defaultFormat != null) {
			resource.addProperty(RRMType.defaultFormat, model.createResource(defaultFormat));
		}
		if (sameAs != null) {
			resource.addProperty(OWL.sameAs, model.createResource(sameAs));
		}
		return model;
	}

	private static void addLiteral(Resource resource, Property property, String value) {
		if (value != null) {
			resource.addProperty(property, value);
		}
	}

	/**
	 * @return the object type that the resource describes, read as {@link #getModel()} writes it
	 */
	public static ObjectType deserialize(Resource resource) {
		ObjectType objectType = new ObjectType();
		objectType.setUrl(resource.getURI());
		objectType.creator = literal(resource, DC.creator);
		objectType.created = literal(resource, DCTerms.created);
		objectType.contributor = literal(resource, DC.contributor);
		objectType.modified = literal(resource, DCTerms.modified);
		objectType.title = literal(resource, RRMType.title);
		objectType.description = literal(resource, RRMType.description);
		objectType.identifier = literal(resource, DCTerms.identifier);
		objectType.attributeOrdering = literal(resource, RRMType.attributeOrdering);
		for (StmtIterator it = resource.listProperties(RRMType.hasAttribute); it.hasNext();) {
			objectType.hasAttributes.add(it.next().getResource().getURI());
		}
		for (StmtIterator it = resource.listProperties(RRMType.hasSystemAttribute); it.hasNext();) {
			objectType.hasSystemAttributes.add(it.next().getResource().getURI());
		}
		Statement statement = resource.getProperty(RRMType.defaultFormat);
		objectType.defaultFormat = statement == null ? null : statement.getResource().getURI();
		statement = resource.getProperty(OWL.sameAs);
		objectType.sameAs = statement == null ? null : statement.getResource().getURI();
		return objectType;
	}

	private static String literal(Resource resource, Property property) {
		Statement statement = resource.getProperty(property);
		return statement == null ? null : statement.getString();
	}
}
