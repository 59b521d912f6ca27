/*
 * Populates one TrackedBy link element. A LinkType given at construction supplies the type URI and
 * title, setRelation supplies the target as a string, and getPojo returns the element.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

class TrackedByBuilder {

	private final DataSource.Artifact.Traceability.Links.TrackedBy trackedBy;

	TrackedByBuilder(DataSource.Artifact.Traceability.Links.TrackedBy trackedBy) {
		this.trackedBy = trackedBy;
	}

	TrackedByBuilder(DataSource.Artifact.Traceability.Links.TrackedBy trackedBy, LinkType linkType) {
		this(trackedBy);
		setLinkType(linkType.getAbout());
		setTitle(linkType.getTitle());
	}

	public void setLinkType(String typeUri) {
		trackedBy.setLinkType(typeUri);
	}

	public void setTitle(Title title) {
		trackedBy.setTitle(title);
	}

	/**
	 * Converts with toString and delegates, so a URI and its string form give the same stored
	 * relation; a null URI throws NullPointerException.
	 */
	public void setRelation(URI uri) {
		setRelation(uri.toString());
	}

	public void setRelation(String resourceUri) {
		trackedBy.setRelation(resourceUri);
	}

	public DataSource.Artifact.Traceability.Links.TrackedBy getPojo() {
		return trackedBy;
	}
}
