/*
 * Assembles an Artifact by appending elements to its single mixed content list. Each setter either
 * builds an element from the rrm ObjectFactory (title, description, primary text, identifier,
 * format, about, deleted) or takes a ready-made location, collaboration or traceability element,
 * and appends it. Nothing is replaced: calling a setter twice adds a second element, and content
 * order follows call order.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.util.ResourceType;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Location;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Traceability;
import com.ibm.xmlns.rrm._1.Collaboration;
import com.ibm.xmlns.rrm._1.Description;
import com.ibm.xmlns.rrm._1.Format;
import com.ibm.xmlns.rrm._1.Identifier;
import com.ibm.xmlns.rrm._1.ObjectFactory;
import com.ibm.xmlns.rrm._1.PrimaryText;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

import javax.xml.bind.JAXBElement;

class ArtifactBuilder {
    private final Artifact artifact;
    private final ObjectFactory rrmObjectFactory;

    ArtifactBuilder(Artifact artifact, ObjectFactory rrmObjectFactory) {
        this.artifact = artifact;
        this.rrmObjectFactory = rrmObjectFactory;
    }

    /**
     * Appends without checks, so duplicates are kept as given.
     */
    void addContent(Object object) {
        artifact.getContent().add(object);
    }

    public void setTitle(final String title) {
        final Title pojo = rrmObjectFactory.createTitle();
        pojo.setValue(title);

        addContent(pojo);
    }

    public void setDescription(final String description) {
        final Description pojo = rrmObjectFactory.createDescription();
        pojo.setValue(description);
        addContent(pojo);
    }

    public void setPrimaryText(final String primaryText) {
        final PrimaryText pojo = rrmObjectFactory.createPrimaryText();
        pojo.setValue(primaryText);
        addContent(pojo);
    }

    public void setIdentifier(final String identifier) {
        final Identifier pojo = rrmObjectFactory.createIdentifier();
        pojo.setValue(identifier);
        addContent(pojo);
    }

    /**
     * Writes the ResourceType's name field as the format value.
     */
    public void setFormat(final ResourceType type) {
        final Format format = rrmObjectFactory.createFormat();
        format.setValue(type.name);
        addContent(format);
    }

    /**
     * Stores the URI's string form in an about element.
     */
    public void setAbout(final URI uri) {
        final JAXBElement<String> about = rrmObjectFactory.createAbout(uri.toString());
        addContent(about);
    }

    /**
     * Stores the given text unchanged in a deleted element.
     */
    public void setDeleted(final String deleted) {
        final JAXBElement<String> about = rrmObjectFactory.createDeleted(deleted);
        addContent(about);
    }

    /**
     * Appends a bare Location; the overload below takes one already wrapped as a JAXBElement, as
     * LocationBuilder.getWrappedPojo returns.
     */
    public void setLocation(final Location location) {
        addContent(location);
    }
    
    public void setLocation(final JAXBElement<Location> location) {
        addContent(location);
    }

    public void setCollaboration(final Collaboration collaboration) {
        addContent(collaboration);
    }

    /**
     * Takes the traceability block already wrapped as a JAXBElement and appends it like any other
     * content.
     */
    public void setTraceability(final JAXBElement<Traceability> traceability) {
        addContent(traceability);
    }

    public Artifact getPojo() {
        return artifact;
    }
}
