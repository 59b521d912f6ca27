/*
 * Holds one association between a source resource and a set of titled target resources, read from
 * association XML. It can be written back out in two forms: toXML produces the client-facing XML,
 * keeping only targets the current user can read and using front-side URLs, while
 * toRDFXMLResources produces the stored form with storage URIs and target JPIs. The resource id,
 * when present, is the last path segment of the association's URL in either form.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.service.representations.AssociationRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.SourceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.TargetRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.TargetsRepresentation;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.w3c.dom.Document;

public class Association {
    /**
     * Last path segment of this association's URL; it may be null until toRDFXMLResources assigns
     * one.
     */
    protected String resourceId;
    
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    protected AbstractProcessAuthoringJfsClient jfsClient;
    protected String sourceUri;
    /**
     * Keys are target URIs; a target that appears more than once keeps the title of its last
     * occurrence.
     */
    protected Map<String, String> targetsMap = new HashMap<String, String>(); // uri -> title
    
    public Association(String fileName, String xml, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        // The parsing constructor runs first, so the resource id is set only after the targets are
        // loaded.
        this(xml, jfsClient);
        this.resourceId = fileName;
    }

    public Association(String fileName, Document xmlDoc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        this(xmlDoc, jfsClient);
        this.resourceId = fileName;
    }

    /**
     * Parses association XML text; parse failures are rethrown as ProcessAuthoringException.
     */
    public Association(String xml, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        this.jfsClient = jfsClient;
        AssociationRepresentation association = new AssociationRepresentation();
        try {
            association.fromXml(xml);
            initialize(association);
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
    }

    public Association(Document xmlDoc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        this.jfsClient = jfsClient;
        AssociationRepresentation association = new AssociationRepresentation();
        try {
            association.fromXml(xmlDoc.getDocumentElement());
            initialize(association);
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
    }

    protected void initialize(AssociationRepresentation association) {
        // The source element is read without a null check, so the XML must contain one.
        sourceUri = association.source.resource;

        // An association with no targets element still keeps its source and ends with an empty
        // target map.
        if (association.targets == null || association.targets.targets == null) {
            return;
        }

        for (TargetRepresentation target : association.targets.targets) {
            targetsMap.put(target.resource, target.title);
        }
    }

    protected String getStorageAreaURL() {
        return jfsClient.getAssociationStorageURL();
    }

    protected String getFrontSideURL() {
        return jfsClient.getAssociationsFrontSideURL();
    }

    public String getDocumentRootTag() {
        return "Association";
    }

    /**
     * Builds client XML in which only targets that pass the client's read-access check appear.
     */
    public String toXML() throws ProcessAuthoringException {

        Collection<String> allowedTargets;
        if (!targetsMap.isEmpty()) {
            try {
                allowedTargets = jfsClient.checkReadAccess(targetsMap.keySet(), false);
            } catch (ServiceException e) {
                // If the access check fails, no target is treated as readable, so the output lists
                // none.
                allowedTargets = Collections.emptySet();
            }
        } else {
            allowedTargets = Collections.emptySet();
        }

        try {
            AssociationRepresentation association = new AssociationRepresentation();
            // Without a resource id the about value is the empty string, not a URL.
            association.about = resourceId != null ? (getFrontSideURL() + '/' + resourceId) : "";
            association.source = new SourceRepresentation();
            association.source.resource = jfsClient.getURIConverter().toFrontSideURI(sourceUri);
            association.targets = new TargetsRepresentation();
            List<TargetRepresentation> targets = new ArrayList<TargetRepresentation>();
            for (String uri : targetsMap.keySet()) {
                if (allowedTargets.contains(uri)) {
                    TargetRepresentation target = new TargetRepresentation();
                    // Stored target URIs are turned into URLs through the mapping service before
                    // being sent out.
                    target.resource = jfsClient.getURIConverter().getMappingService().jpiToUrl(uri);
                    target.title = targetsMap.get(uri);
                    targets.add(target);
                }
            }
            association.targets.targets = targets.toArray(new TargetRepresentation[targets.size()]);
            return association.toXmlString();
        } catch (Exception e) {
            throw new ProcessAuthoringException(e.getMessage(), e);
        }
    }

    /**
     * Builds the single stored RDF/XML resource for this association, keyed by its storage URL.
     */
    public List<RDFXMLResource> toRDFXMLResources() throws ProcessAuthoringException {
        
        if (resourceId == null)
            resourceId = EcoreUtil.generateUUID();
        
        String resourceURI = getStorageAreaURL() + '/' + resourceId;
        try {
            AssociationRepresentation association = new AssociationRepresentation();
            association.about = resourceURI;
            association.source = new SourceRepresentation();
            association.source.resource = jfsClient.getURIConverter().toStorageURI(sourceUri);
            association.targets = new TargetsRepresentation();
            List<TargetRepresentation> targets = new ArrayList<TargetRepresentation>();
            for (String uri : targetsMap.keySet()) {
                TargetRepresentation target = new TargetRepresentation();
                // Targets are stored by JPI, the reverse of the URL mapping used in toXML.
                String jpi = MappingHelper.toJpi(uri, jfsClient.getURIConverter().getMappingService());
                target.resource = jpi;
                target.title = targetsMap.get(uri);
                targets.add(target);
            }
            association.targets.targets = targets.toArray(new TargetRepresentation[targets.size()]);

            List<RDFXMLResource> resources = new ArrayList<RDFXMLResource>();
            resources.add(new RDFXMLResource(resourceURI, association.toXmlString()));
            return resources;
        } catch (Exception e) {
            throw new ProcessAuthoringException(e.getMessage(), e);
        }
    }

    public Collection<String> getTargets() {
        // The key set is a live view of the target map, not a copy.
        return targetsMap.keySet();
    }

    public String getSource() {
        return sourceUri;
    }

}
