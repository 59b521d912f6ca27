/*
 * Wraps an ElaboratedBy link object and passes its link type URI, title and relation straight to
 * it; getPojo returns that same object once filled.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.ElaboratedBy;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

class ElaboratedByBuilder {
    private final ElaboratedBy elaboratedBy;

    ElaboratedByBuilder(ElaboratedBy elaboratedBy) {
        this.elaboratedBy = elaboratedBy;
    }

    /**
     * Takes the about URI and title from the link type, so callers only need to add the relation.
     */
    ElaboratedByBuilder(ElaboratedBy elaboratedBy, LinkType linkType) {
        this(elaboratedBy);
        setLinkType(linkType.getAbout());
        setTitle(linkType.getTitle());
    }

    public void setLinkType(String typeUri) {
        elaboratedBy.setLinkType(typeUri);
    }

    public void setTitle(Title title) {
        elaboratedBy.setTitle(title);
    }

    /**
     * Converts the URI to its string form and delegates to the string overload.
     */
    public void setRelation(URI uri) {
        setRelation(uri.toString());
    }

    public void setRelation(String resourceUri) {
        elaboratedBy.setRelation(resourceUri);
    }

    public ElaboratedBy getPojo() {
        return elaboratedBy;
    }
}
