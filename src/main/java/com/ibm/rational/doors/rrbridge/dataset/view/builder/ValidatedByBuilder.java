/*
 * Populates one ValidatedBy link element. The two-argument constructor copies the LinkType's about
 * URI and title onto it, setRelation stores the target resource string, and getPojo returns the
 * element.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

class ValidatedByBuilder {

	private final DataSource.Artifact.Traceability.Links.ValidatedBy validatedBy;

	ValidatedByBuilder(DataSource.Artifact.Traceability.Links.ValidatedBy validatedBy) {
		this.validatedBy = validatedBy;
	}

	ValidatedByBuilder(DataSource.Artifact.Traceability.Links.ValidatedBy validatedBy, LinkType linkType) {
		this(validatedBy);
		setLinkType(linkType.getAbout());
		setTitle(linkType.getTitle());
	}

	public void setLinkType(String typeUri) {
		validatedBy.setLinkType(typeUri);
	}

	public void setTitle(Title title) {
		validatedBy.setTitle(title);
	}

	public void setRelation(URI uri) {
		setRelation(uri.toString());
	}

	public void setRelation(String resourceUri) {
		validatedBy.setRelation(resourceUri);
	}
	
	/**
	 * Returns the held element itself, so setter calls made after getPojo still change the object
	 * the caller has.
	 */
	public DataSource.Artifact.Traceability.Links.ValidatedBy getPojo() {
		return validatedBy;
	}
}
