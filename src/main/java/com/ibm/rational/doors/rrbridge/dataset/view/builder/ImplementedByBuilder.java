/*
 * Wraps an ImplementedBy link object and writes its link type URI, title and relation straight
 * onto it; getPojo returns that same filled object.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.ImplementedBy;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

class ImplementedByBuilder {
    private final ImplementedBy implementedBy;

    ImplementedByBuilder(ImplementedBy implementedBy) {
        this.implementedBy = implementedBy;
    }

    /**
     * Uses the LinkType's about URI as the link type and its title as the title; the relation
     * still has to be set.
     */
    ImplementedByBuilder(ImplementedBy implementedBy, LinkType linkType) {
        this(implementedBy);
        setLinkType(linkType.getAbout());
        setTitle(linkType.getTitle());
    }

    
    public void setLinkType(String typeUri) {
        implementedBy.setLinkType(typeUri);
    }

    public void setTitle(Title title) {
        implementedBy.setTitle(title);
    }

    
    /**
     * Converts the URI to a string and delegates to the string overload.
     */
    public void setRelation(URI uri) {
        setRelation(uri.toString());
    }

    public void setRelation(String resourceUri) {
        implementedBy.setRelation(resourceUri);
    }

    public ImplementedBy getPojo() {
        return implementedBy;
    }
}
