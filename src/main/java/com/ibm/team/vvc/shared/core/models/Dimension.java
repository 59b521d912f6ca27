/*
 * Holds one dimension resource as a bean whose fields carry annotations naming the predicate each
 * is stored under. Fields marked RdfPersistentUri hold URI strings, and those marked RdfPersistent
 * hold plain values. The TYPE constant is annotated as the RDF type, and the title is marked as
 * the slug source.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class Dimension extends AbstractModel {

	@FrontingName
	public static final String FRONTING_NAME = "dimensions";
	
	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc#Dimension";
	
	@Slug
	@RdfPersistent("http://purl.org/dc/terms/title")
	private String title;
	
	@RdfPersistent("http://purl.org/dc/terms/description")
	private String description;
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#oneGreaterThan")	
	private String oneGreaterThan;
	
	/**
	 * Holds the datatype URI of the dimension's values. It is read back through getValueType, not
	 * a getRange method.
	 */
	@RdfPersistentUri(value="http://www.w3.org/2000/01/rdf-schema#range")
	private String range;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
	
	public void setOneGreaterThan(String oneGreaterThan) {
		this.oneGreaterThan = oneGreaterThan;
	}

	public String getOneGreaterThan() {
		return oneGreaterThan;
	}
	
	public void setRange(String valueType) {
		this.range = valueType;
	}

	/**
	 * Stores the XML Schema integer datatype URI as the range, so callers need not spell it out.
	 */
	public void setRangeAsInteger() {
		setRange("http://www.w3.org/2001/XMLSchema#integer");
	}

	public String getValueType() {
		return range;
	}
	
	@RdfPersistent("http://galbenia.net/ns/vvc#namespacePrefix")
	private String namespacePrefix;
	public String getNamespacePrefix() {
		return namespacePrefix;
	}
	public void setNamespacePrefix(String namespacePrefix) {
		this.namespacePrefix = namespacePrefix;
	}

	@RdfPersistentUri("http://galbenia.net/ns/vvc#namespaceUri")
	private String namespaceUri;
	public String getNamespaceUri() {
		return namespaceUri;
	}
	public void setNamespaceUri(String namespaceUri) {
		this.namespaceUri = namespaceUri;
	}

	
	/**
	 * Supplies "dimension" to AbstractModel as the default resource name prefix.
	 */
	@Override
	String getDefaultResourceNamePrefix() {
		return "dimension";
	}

}
