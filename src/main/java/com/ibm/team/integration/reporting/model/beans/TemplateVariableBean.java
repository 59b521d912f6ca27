package com.ibm.team.integration.reporting.model.beans;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.model.vocabulary.GW;

/**
 * A variable of a query template ($name$ in the template text): its name, description, data type
 * and the default value put in its place when no value is given.
 * <p>
 * In the store it is a gw:TemplateVariable resource that the query links with
 * gw:hasTemplateVariable, carrying dcterms:identifier (the name), gw:hasDatatype,
 * dcterms:description and gw:defaultValue.
 */
public class TemplateVariableBean {

	private static final Property DEFAULT_VALUE = new PropertyImpl(GW.getURI() + GW.ndefaultValue);

	private String name;
	private String description;
	private String dataType;
	private String defaultValue;

	public TemplateVariableBean(String name, String description, String dataType, String defaultValue) {
		this.name = name;
		this.description = description;
		this.dataType = dataType;
		this.defaultValue = defaultValue;
	}

	/**
	 * Reads a stored gw:TemplateVariable resource.
	 */
	public TemplateVariableBean(Resource templateVariable) {
		this.name = getString(templateVariable, DCTerms.identifier);
		this.description = getString(templateVariable, DCTerms.description);
		this.dataType = getString(templateVariable, GW.hasDatatype);
		this.defaultValue = getString(templateVariable, DEFAULT_VALUE);
	}

	private static String getString(Resource resource, Property property) {
		Statement stmt = resource.getProperty(property);
		if (stmt == null) {
			return null;
		}
		RDFNode object = stmt.getObject();
		return object.isLiteral() ? object.asLiteral().getString() : object.asResource().getURI();
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDataType() {
		return dataType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
