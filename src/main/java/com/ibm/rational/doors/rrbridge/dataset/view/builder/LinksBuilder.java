/*
 * Gathers traceability links of several kinds into one Links object. Each typed addLink overload
 * forwards to addAnyLink, which appends to the single mixed list from
 * getReqArtifactOrDecompositionOrEmbedding, so links of all kinds are kept together in the order
 * added. The overloads restrict at compile time which link classes callers can add, although the
 * list itself accepts any object.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.AffectedBy;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.ElaboratedBy;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.Elaborates;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.External;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.ImplementedBy;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.Link;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.References;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.SpecifiedBy;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.Specifies;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.TrackedBy;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability.Links.ValidatedBy;

class LinksBuilder {
    private final Links links;

    public LinksBuilder(Links links) {
        this.links = links;
    }

    /**
     * Private so that only the typed overloads append; there is no duplicate check, so adding the
     * same link twice stores it twice.
     */
    private void addAnyLink(Object link) {
        links.getReqArtifactOrDecompositionOrEmbedding().add(link);
    }

    /**
     * Generic links, such as those from LinkBuilder.getPojo, share the list with the typed ones.
     */
    public void addLink(Link link) {
        addAnyLink(link);
    }

    public void addLink(AffectedBy link) {
        addAnyLink(link);
    }

    public void addLink(ElaboratedBy link) {
        addAnyLink(link);
    }

    public void addLink(Elaborates link) {
        addAnyLink(link);
    }

    public void addLink(ImplementedBy link) {
        addAnyLink(link);
    }

    public void addLink(References link) {
        addAnyLink(link);
    }

    public void addLink(SpecifiedBy link) {
        addAnyLink(link);
    }

    public void addLink(Specifies link) {
        addAnyLink(link);
    }

    public void addLink(TrackedBy link) {
        addAnyLink(link);
    }

    public void addLink(ValidatedBy link) {
        addAnyLink(link);
    }
    
    public void addLink(External link) {
        addAnyLink(link);
    }

    public Links getPojo() {
        return links;
    }
}
