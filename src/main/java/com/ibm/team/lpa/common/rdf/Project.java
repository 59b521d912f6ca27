/*
 * Represents a project as an RDF resource of type LPASchema.Project, built on AbstractRdfResource.
 * The constructors only pass their arguments to the superclass and work with the inherited
 * resource and model fields. Each accessor maps one project attribute onto one LPASchema property
 * through the inherited string, URI and date helpers. validate checks the minimum a project needs.
 */
package com.ibm.team.lpa.common.rdf;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.jfs.resources.AbstractRdfResource;
import com.ibm.team.lpa.common.util.NLS;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;

public class Project extends AbstractRdfResource {

    public Project(String jfsId) {
        super(jfsId);
    }

    public Project(String jfsId, String about) {
        super(jfsId, about);
    }

    public Project(String jfsId, HttpRequest request) throws HttpException, IOException {
        super(jfsId, request);
    }

    public Project(String jfsId, HttpServletRequest request) throws HttpException, IOException {
        super(jfsId, request);
    }

    public Project(IResource resource) throws HttpException, IOException, JfsException {
        super(resource);
    }

    public Project(String jfsId, String about, HttpRequest request) throws HttpException, IOException {
        super(jfsId, about, request);
    }

    public Project(String jfsId, String about, HttpServletRequest request) throws HttpException, IOException {
        super(jfsId, about, request);
    }

    public Project(String about, IResource resource) throws HttpException, IOException, JfsException {
        super(about, resource);
    }

    /**
     * Gives the RDF type for this resource; validate checks against the same constant.
     */
    @Override
    public Resource getResourceType() {
        return LPASchema.Project;
    }

    /**
     * Returns the inherited model field itself, not a copy.
     */
    public Model getModel() {
        return model;
    }

    /**
     * Checks the type first, then the title, and the first failure throws an IOException whose
     * localized message names the expected URI. Description, creator, parent, created date and
     * contexts are not required here.
     */
    @Override
    public void validate() throws IOException {
        if (!resource.hasProperty(RDF.type, LPASchema.Project)) {
            throw new IOException(NLS.bind(Messages.getServerString("Project.InvalidType"), LPASchema.Project.getURI())); //$NON-NLS-1$
        }
        if (!resource.hasProperty(LPASchema.title)) {
            throw new IOException(NLS.bind(Messages.getServerString("Project.MissingProperty"), LPASchema.title.getURI())); //$NON-NLS-1$
        }
    }

    public void setTitle(String title) {
        setStringProperty(LPASchema.title, title);
    }

    public String getTitle() {
        return getStringProperty(LPASchema.title);
    }

    public void setDescription(String description) {
        setStringProperty(LPASchema.description, description);
    }

    public String getDescription() {
        return getStringProperty(LPASchema.description);
    }

    /**
     * Creator and parent go through the URI helpers, while title and description use the string
     * helpers.
     */
    public void setCreator(String creator) {
        setUriProperty(LPASchema.creator, creator);
    }

    public String getCreator() {
        return getUriProperty(LPASchema.creator);
    }

    public void setParent(String parent) {
        setUriProperty(LPASchema.parent, parent);
    }

    public String getParent() {
        return getUriProperty(LPASchema.parent);
    }

    /**
     * Takes a Calendar, but getCreated returns a String, so the value is not read back in the type
     * it was written.
     */
    public void setCreated(Calendar created) {
        setDateProperty(LPASchema.created, created);
    }

    public String getCreated() {
        return getDateProperty(LPASchema.created);
    }

    /**
     * Uses the add helper rather than a setter, and getContexts returns the stored values as a
     * list of strings.
     */
    public void addContext(String contextUri) {
        addUriProperty(LPASchema.context, contextUri);
    }

    public List<String> getContexts() {
        return getUriProperties(LPASchema.context);
    }
}
