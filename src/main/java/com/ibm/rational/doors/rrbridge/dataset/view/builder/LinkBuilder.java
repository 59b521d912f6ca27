/*
 * Fills a generic Link; the two-argument constructor also tags it with the type text Link, taken
 * from the class's simple name, before copying the link type's about URI and title.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.Link;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

class LinkBuilder {
    /**
     * Package-visible, so code in the same package can reach the link directly.
     */
    final Link link;

    LinkBuilder(final Link link) {
        this.link = link;
    }

    LinkBuilder(final Link link, final LinkType linkType) {
        this(link);
        link.setType(Link.class.getSimpleName());
        setLinkType(linkType.getAbout());
        setTitle(linkType.getTitle());
    }

    public void setLinkType(final String typeUri) {
        link.setLinkType(typeUri);
    }

    public void setTitle(final Title title) {
        link.setTitle(title);
    }

    /**
     * Unlike the specific link builders, only a string relation is accepted.
     */
    public void setRelation(final String uri) {
        link.setRelation(uri);
    }

    public Link getPojo() {
        return link;
    }
}
