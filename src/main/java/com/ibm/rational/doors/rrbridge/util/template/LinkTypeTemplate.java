/*
 * Holds one link type and produces new LinkType objects carrying its about, title, description,
 * both labels, sameAs and type values.
 */
package com.ibm.rational.doors.rrbridge.util.template;

import com.ibm.xmlns.rdm.rdf.LinkType;

public class LinkTypeTemplate {

    private final LinkType backingLinkType;

    public LinkTypeTemplate(LinkType linkType) {
        this.backingLinkType = linkType;
    }

    /**
     * Every call returns a separate instance, and a null held link type fails only here, when the
     * first getter runs.
     */
    public LinkType newLinkType() {
        LinkType result = new LinkType();

        result.setAbout(backingLinkType.getAbout());
        result.setDescription(backingLinkType.getDescription());
        result.setObjectToSubjectLabel(backingLinkType.getObjectToSubjectLabel());
        result.setSameAs(backingLinkType.getSameAs());
        result.setSubjectToObjectLabel(backingLinkType.getSubjectToObjectLabel());
        result.setTitle(backingLinkType.getTitle());
        result.setType(backingLinkType.getType());

        return result;
    }
}
