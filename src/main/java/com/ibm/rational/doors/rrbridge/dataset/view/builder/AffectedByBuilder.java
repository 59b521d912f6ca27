/*
 * Wraps an AffectedBy link object and sets its link type URI, title and target relation, passing
 * each value straight through; getPojo returns that same object.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.AffectedBy;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

class AffectedByBuilder {
    private final AffectedBy affectedBy;

    AffectedByBuilder(AffectedBy affectedBy) {
        this.affectedBy = affectedBy;
    }

    /**
     * Copies the link type's about URI and title onto the link, leaving only the relation to set.
     */
    AffectedByBuilder(AffectedBy affectedBy, LinkType linkType) {
        this(affectedBy);
        setLinkType(linkType.getAbout());
        setTitle(linkType.getTitle());
    }

    public void setLinkType(String typeUri) {
        affectedBy.setLinkType(typeUri);
    }

    public void setTitle(Title title) {
        affectedBy.setTitle(title);
    }

    /**
     * Stores the URI's string form through the string overload.
     */
    public void setRelation(URI uri) {
        setRelation(uri.toString());
    }

    public void setRelation(String resourceUri) {
        affectedBy.setRelation(resourceUri);
    }

    public AffectedBy getPojo() {
        return affectedBy;
    }
}
