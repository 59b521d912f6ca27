/*
 * Models a mapping that links a concept and a version to a point, with all three stored as URI
 * strings. Its slug is built from the last segments of the concept and version URIs.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class Mapping extends AbstractModel {

	public Mapping() {
		super();
	}
	/**
	 * super(source) copies the base state, and the three links are then copied as plain string
	 * references.
	 */
	public Mapping(Mapping source) {
		super(source);
		this.concept = source.concept;
		this.version = source.version;
		this.point = source.point;
	}

	@FrontingName
	public static final String FRONTING_NAME = "mappings";
	
	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc#Mapping";

	@RdfPersistentUri("http://galbenia.net/ns/vvc#concept")
	private String concept;

	@RdfPersistentUri("http://galbenia.net/ns/vvc#version")
	private String version;

	@RdfPersistentUri("http://galbenia.net/ns/vvc#point")
	private String point;
	
	public String getConcept() {
		return concept;
	}
	public void setConcept(String concept) {
		this.concept = concept;
	}
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}	
	
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	
	@Override
	public String generateSlug() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(getId(concept)).append("--").append(getId(version));
		return generateSlug(buffer.toString());
	}

	// last segment of the URI after '/' or '#'
	private Object getId(String s) {
		// A missing concept or version becomes the text "null", so slug generation does not fail
		// on unset fields.
		if (s == null)
			return "null";
		String[] parts = s.split("[/#]");
		return parts[parts.length-1];
	}
}
