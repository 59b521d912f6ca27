/*
 * Populates one References link element. The two-argument constructor copies the LinkType's about
 * URI and title onto it, the caller then sets the target with setRelation, and getPojo returns the
 * element.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

class ReferencesBuilder {

	private final DataSource.Artifact.Traceability.Links.References references;

	ReferencesBuilder(DataSource.Artifact.Traceability.Links.References affectedBy) {
		references = affectedBy;
	}

	ReferencesBuilder(DataSource.Artifact.Traceability.Links.References references, LinkType linkType) {
		this(references);
		// A null linkType throws NullPointerException here, before either value is set.
		setLinkType(linkType.getAbout());
		setTitle(linkType.getTitle());
	}

	public void setLinkType(String typeUri) {
		references.setLinkType(typeUri);
	}

	public void setTitle(Title title) {
		references.setTitle(title);
	}

	public void setRelation(URI uri) {
		setRelation(uri.toString());
	}

	public void setRelation(String resourceUri) {
		references.setRelation(resourceUri);
	}

	public DataSource.Artifact.Traceability.Links.References getPojo() {
		return references;
	}
}
