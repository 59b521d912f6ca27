/*
 * Populates one SpecifiedBy link element. The constructor that takes a LinkType copies its about
 * URI and title onto the element, setRelation records the target resource, and getPojo hands the
 * element back.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

class SpecifiedByBuilder {

	private final DataSource.Artifact.Traceability.Links.SpecifiedBy specifiedBy;

	SpecifiedByBuilder(DataSource.Artifact.Traceability.Links.SpecifiedBy affectedBy) {
		specifiedBy = affectedBy;
	}

	SpecifiedByBuilder(DataSource.Artifact.Traceability.Links.SpecifiedBy specifiedBy, LinkType linkType) {
		this(specifiedBy);
		setLinkType(linkType.getAbout());
		setTitle(linkType.getTitle());
	}

	public void setLinkType(String typeUri) {
		specifiedBy.setLinkType(typeUri);
	}

	public void setTitle(Title title) {
		specifiedBy.setTitle(title);
	}

	/**
	 * Only converts with toString and delegates, so both overloads store the same string; a null
	 * URI throws NullPointerException.
	 */
	public void setRelation(URI uri) {
		setRelation(uri.toString());
	}

	public void setRelation(String resourceUri) {
		specifiedBy.setRelation(resourceUri);
	}

	public DataSource.Artifact.Traceability.Links.SpecifiedBy getPojo() {
		return specifiedBy;
	}
}
