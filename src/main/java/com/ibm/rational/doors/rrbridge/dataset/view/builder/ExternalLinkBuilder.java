/*
 * Wraps an External link object and sets its link type URI, title and relation by passing each
 * value through; getPojo returns that same object.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.External;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

public class ExternalLinkBuilder {
    private final External externalLink;
    
    ExternalLinkBuilder(External externalLink) {
        this.externalLink = externalLink;
    }

    /**
     * Copies the about URI and title of the link type, so only setRelation remains before the link
     * is complete.
     */
    ExternalLinkBuilder(External externalLink, LinkType linkType) {
        this(externalLink);
        setLinkType(linkType.getAbout());
        setTitle(linkType.getTitle());
    }

    public void setLinkType(String typeUri) {
        externalLink.setLinkType(typeUri);
    }

    public void setTitle(Title title) {
        externalLink.setTitle(title);
    }

    /**
     * Delegates with the URI's string form.
     */
    public void setRelation(URI uri) {
        setRelation(uri.toString());
    }

    public void setRelation(String resourceUri) {
        externalLink.setRelation(resourceUri);
    }

    public External getPojo() {
        return externalLink;
    }
}
