/*
 * Handles a PUT of a whole Atom entry. With an existing resource, perform replaces its content on
 * a working copy and resets it as if new; with none, it creates a new resource at the request URI
 * from the validated entry document. New or archived targets also get an owner from the containing
 * project area and the owner header before the item service saves the result. The saved resource
 * and created flag are read later by the events and writeResponse, so perform must run first.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.internal.util.XmlResourceUtil;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * Associates the work that needs to be done to put an entry.
 * @see ResourceAction
 */
final class EntryPutAction extends AtomCollectionService.AbstractAction {
    Resource saved;
    /**
     * True when no resource existed or the existing one was archived; passed to
     * updatePutResponseHeaders.
     */
    boolean created;
    final AtomCollectionService.CollectionPutOperation enclosing;
    /**
     * Null when nothing exists at the request URI; this selects the create branch in perform and
     * in both events.
     */
    private final Resource resource;

    EntryPutAction(AtomCollectionService.CollectionPutOperation enclosing, AtomCollectionService service, Resource resource) {
        service.super();
        this.enclosing = enclosing;
        this.resource = resource;
    }

    /**
     * Puts the entry
     */
    public void perform() throws TeamRepositoryException {
        try {
            Resource workingResource = null;
            if (resource != null) {
                workingResource = (Resource)resource.getWorkingCopy();
                // Validation runs before the working copy is given content, so invalid input
                // throws before anything is saved.
                Document entryDoc = enclosing.service.validateEntryInput(enclosing.request);
                IContent content = XmlResourceUtil.createContentFor(entryDoc, enclosing.request.getCharacterEncoding(), AtomCollectionService.CONTENT_TYPE_ENTRY, (IContentService) enclosing.service.getService(IContentService.class));
                workingResource.setContent(content);
                // The overwritten entry is reset to a fresh state: unarchived, created now by the
                // caller, and detached from its parent and referenced resource.
                workingResource.setArchived(false);
                workingResource.setCreated(new Timestamp(System.currentTimeMillis()));
                workingResource.setCreator(enclosing.service.getAuthenticatedContributor());
                workingResource.setParent(null);
                workingResource.setReferencedResource(null);
                // The replaced entry no longer refers to a media resource
                if (workingResource instanceof AtomEntry) {
                    ((AtomEntry)workingResource).setMediaResource(null);
                }
            } else {
                Document entryDoc = enclosing.service.validateEntryInput(enclosing.request);
                IContent content = XmlResourceUtil.createContentFor(entryDoc, enclosing.request.getCharacterEncoding(), AtomCollectionService.CONTENT_TYPE_ENTRY, (IContentService) enclosing.service.getService(IContentService.class));
                // The new resource is built from the URI and the content; its owner is set just
                // below.
                workingResource = enclosing.service.createNewResource(enclosing.uri, content, AtomCollectionService.CONTENT_TYPE_ENTRY, null);

            }

            // The owner is set only for new or archived targets, so an overwritten live resource
            // keeps its owner. The archived check reads the resource passed in.
            if (resource == null || resource.isArchived()) {
                enclosing.service.setOwner(enclosing.service.getContainingProjectArea(enclosing.request), enclosing.service.getOwnerHeader(enclosing.request), workingResource);
            }
            IRepositoryItemService itemService =  (IRepositoryItemService) enclosing.service.getService(IRepositoryItemService.class);
            saved = (Resource)itemService.saveItem(workingResource);
            // Uses the same condition as the owner check, so the created flag and owner assignment
            // always agree.
            created = resource == null || resource.isArchived();


        } catch (IOException e) {
            // IO failures are logged and rethrown as a 500 response with no detail.
            enclosing.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
            throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * @see ResourceAction#getChangeEvent()
     */
    public IJRSChangeEvent getChangeEvent() {
        return new EntryPutChangeEvent(this, resource);
    }

    /**
     * @see ResourceAction#getIndexEvent()
     */
    public IJRSIndexEvent getIndexEvent() {
        return new EntryPutIndexEvent(this, resource);
    }

    /**
     * @see ResourceAction#writeResponse()
     */
    public void writeResponse() throws TeamRepositoryException, IOException {
        enclosing.service.updatePutResponseHeaders(saved, created, enclosing.response);
    }
}
