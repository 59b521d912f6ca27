/*
 * Wraps an Elaborates link object and writes its link type URI, title and relation directly onto
 * it; getPojo returns the same object.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.Elaborates;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

public class ElaboratesBuilder {
    private final Elaborates elaborates;

    ElaboratesBuilder(Elaborates elaborates) {
        this.elaborates = elaborates;
    }

    /**
     * Fills link type and title from the LinkType's about URI and title, leaving the relation for
     * a later call.
     */
    ElaboratesBuilder(Elaborates elaborates, LinkType linkType) {
        this(elaborates);
        setLinkType(linkType.getAbout());
        setTitle(linkType.getTitle());
    }

    public void setLinkType(String typeUri) {
        elaborates.setLinkType(typeUri);
    }

    public void setTitle(Title title) {
        elaborates.setTitle(title);
    }

    /**
     * Delegates with the URI's string form.
     */
    public void setRelation(URI uri) {
        setRelation(uri.toString());
    }

    public void setRelation(String resourceUri) {
        elaborates.setRelation(resourceUri);
    }

    public Elaborates getPojo() {
        return elaborates;
    }
}
