package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistent;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.common.rdf.RdfResourceId;

/**
 * What is shown of one contribution of a configuration (a local configuration, a global one or
 * one another server serves): its title, description, whether it is mutable and the component it
 * is a configuration of. It is written as RDF in the terms the configurations themselves use.
 */
public class ContributionResourceInfo {

	@RdfResourceId
	private String uri;

	@RdfPersistent("http://purl.org/dc/terms/title")
	private String name;

	@RdfPersistent("http://purl.org/dc/terms/description")
	private String description;

	@RdfPersistent("http://open-services.net/ns/config#mutable")
	private boolean mutable;

	@RdfPersistentUri("http://open-services.net/ns/config#component")
	private String component;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isMutable() {
		return mutable;
	}

	public void setMutable(boolean mutable) {
		this.mutable = mutable;
	}

	public void setComponent(String component) {
		this.component = component;
	}
}
