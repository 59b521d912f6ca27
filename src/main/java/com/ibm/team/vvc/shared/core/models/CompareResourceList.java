/*
 * Groups CompareResource entries under one RDF-typed model. The list starts empty, and the getter
 * returns it directly, so adding to it changes the model.
 */
package com.ibm.team.vvc.shared.core.models;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;

import java.util.ArrayList;
import java.util.List;

public class CompareResourceList extends AbstractModel{

	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc#CompareResourceList";

	@RdfPersistentCollection(property="http://galbenia.net/ns/vvc#compareResource", contentType=CompareResource.class)
	private List<CompareResource> resources = new ArrayList<CompareResource>();

	public List<CompareResource> getResources() {
		return resources;
	}

	/**
	 * Replaces the list reference without making a copy.
	 */
	public void setResources(List<CompareResource> resources) {
		this.resources = resources;
	}	
}
