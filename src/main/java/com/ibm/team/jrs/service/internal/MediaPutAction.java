/*
 * Handles a PUT of media content belonging to an Atom entry. perform refuses to overwrite an
 * existing collection or entry, and has the opaque resource service build the new media resource
 * from the request. It checks that resource against the parent collection, then saves the media
 * followed by the entry's working copy. Both saved results are kept in fields read later by the
 * events and writeResponse, so perform must run first.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IOpaqueResourceService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Associates the work that needs to be done to put an Media Entry
 * @see ResourceAction
 */
final class MediaPutAction extends AtomCollectionService.AbstractAction {
    Resource saved;
    /**
     * Set by perform after the media resource is saved; the change event records it, but the index
     * event does not.
     */
    Resource savedEntry;
    final AtomCollectionService.CollectionPutOperation enclosing;
    private final Resource resource;
    private final Resource parent;
    private final AtomEntry entry;

    MediaPutAction(AtomCollectionService.CollectionPutOperation enclosing, AtomCollectionService service, Resource resource, Resource parent, AtomEntry entry) {
        service.super();
        this.enclosing = enclosing;
        this.resource = resource;
        this.parent = parent;
        this.entry = entry;
    }

    /**
     * Puts the media resource and saves its entry
     */
    public void perform() throws TeamRepositoryException {
        try {
            // A null resource passes this check, since instanceof is false for null.
            if (resource instanceof AtomCollection || resource instanceof AtomEntry) {
                throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "An Atom collection or entry cannot be overwritten with another type of resource on this server.");
            }
            IOpaqueResourceService opaqueService =  (IOpaqueResourceService) enclosing.service.getService(IOpaqueResourceService.class);
            IRepositoryItemService itemService =  (IRepositoryItemService) enclosing.service.getService(IRepositoryItemService.class);
            // The opaque service receives the existing resource, the URI, the request and the
            // response, and returns the working media resource that is saved below.
            Resource workingMediaResource = opaqueService.prepareNewResource(resource, enclosing.uri, enclosing.request, enclosing.response);
            // parent must be an AtomCollection at run time for this cast. Validation happens
            // before any save.
            enclosing.service.validateContent((AtomCollection)parent, workingMediaResource);
            saved = (Resource)itemService.saveItem(workingMediaResource);
            // entry must be non-null. Its working copy is saved unchanged, after the media save,
            // so a failure in the media save leaves the entry unsaved.
            Resource workingEntry = (Resource)entry.getWorkingCopy();
            savedEntry = (Resource)itemService.saveItem(workingEntry);

        } catch (IOException e) {
            enclosing.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
            throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * @see ResourceAction#getChangeEvent()
     */
    public IJRSChangeEvent getChangeEvent() {
        return new MediaPutChangeEvent(this, resource, entry);
    }

    /**
     * @see ResourceAction#getIndexEvent()
     */
    public IJRSIndexEvent getIndexEvent() {
        return new MediaPutIndexEvent(this, resource);
    }

    /**
     * @see ResourceAction#writeResponse()
     */
    public void writeResponse() throws TeamRepositoryException, IOException {
        // Always reports created as false.
        enclosing.service.updatePutResponseHeaders(saved, false, enclosing.response);
    }
}
