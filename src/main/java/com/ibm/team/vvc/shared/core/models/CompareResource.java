/*
 * Refers to one resource in a comparison by concept URI, version URI and compare provider URI,
 * plus a title. All four are RDF-annotated strings with plain accessors and no checks.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

public class CompareResource {
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#concept")
	private String concept;
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc#version")
	private String version;

	/**
	 * Stored as a URI string, not as a CompareProvider object.
	 */
	@RdfPersistentUri("http://galbenia.net/ns/vvc#compareProvider")
	private String compareProvider;

	@RdfPersistent(value="http://purl.org/dc/terms/title")
	private String title;
	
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

	public String getCompareProvider() {
		return compareProvider;
	}

	public void setCompareProvider(String compareProvider) {
		this.compareProvider = compareProvider;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
