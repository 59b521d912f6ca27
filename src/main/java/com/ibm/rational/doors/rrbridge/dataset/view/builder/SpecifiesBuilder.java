/*
 * Populates one Specifies link element. Construction with a LinkType fills in the type URI and
 * title, setRelation fills in the target, and getPojo returns the element for the caller to attach
 * to a links container.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

class SpecifiesBuilder {

	private final DataSource.Artifact.Traceability.Links.Specifies specifies;

	SpecifiesBuilder(DataSource.Artifact.Traceability.Links.Specifies specifies) {
		this.specifies = specifies;
	}

	SpecifiesBuilder(DataSource.Artifact.Traceability.Links.Specifies specifies, LinkType linkType) {
		// The element must be stored by this(specifies) first, because the setters that follow
		// write through the field.
		this(specifies);
		setLinkType(linkType.getAbout());
		setTitle(linkType.getTitle());
	}

	public void setLinkType(String typeUri) {
		specifies.setLinkType(typeUri);
	}

	public void setTitle(Title title) {
		specifies.setTitle(title);
	}

	public void setRelation(URI uri) {
		setRelation(uri.toString());
	}

	public void setRelation(String resourceUri) {
		specifies.setRelation(resourceUri);
	}
	
	public DataSource.Artifact.Traceability.Links.Specifies getPojo() {
		return specifies;
	}
}
