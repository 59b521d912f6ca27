/*
 * Replaces only the content of an existing entry. perform validates the request body as an entry
 * document, turns it into stored content using the request's character encoding, sets it on the
 * entry's working copy and saves that copy. The result goes into saved for the events and
 * writeResponse, so perform must run first. Unlike EntryPutAction, it leaves archived state,
 * creator, parent and links alone and never reports a create.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.internal.util.XmlResourceUtil;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * Associates the work that needs to be done to put an entry content.
 * @see ResourceAction
 */
final class EntryContentPutAction extends AtomCollectionService.AbstractAction {
    Resource saved;
    final AtomCollectionService.CollectionPutOperation enclosing;
    private final Resource entry;

    EntryContentPutAction(AtomCollectionService.CollectionPutOperation enclosing, AtomCollectionService service, Resource entry) {
        // Invokes AbstractAction's constructor with service as the enclosing instance of that
        // inner class.
        service.super();
        this.enclosing = enclosing;
        this.entry = entry;
    }

    /**
     * Puts the entry
     */
    public void perform() throws TeamRepositoryException {
        try {
            // entry must be non-null here; the events later pass this same entry as the old value
            // beside saved.
            Resource workingEntry = (Resource)entry.getWorkingCopy();
            // Validation happens before the working copy gets new content, so bad input throws
            // before anything is saved.
            Document entryDoc = enclosing.service.validateEntryInput(enclosing.request);
            IContent content = XmlResourceUtil.createContentFor(entryDoc, enclosing.request.getCharacterEncoding(), AtomCollectionService.CONTENT_TYPE_ENTRY, (IContentService)enclosing.service.getService(IContentService.class));
            workingEntry.setContent(content);
            IRepositoryItemService itemService =  (IRepositoryItemService) enclosing.service.getService(IRepositoryItemService.class);
            saved = (Resource)itemService.saveItem(workingEntry);
        } catch (IOException e) {
            enclosing.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
            throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * @see ResourceAction#getChangeEvent()
     */
    public IJRSChangeEvent getChangeEvent() {
        return new EntryContentPutChangeEvent(this, entry);
    }

    /**
     * @see ResourceAction#getIndexEvent()
     */
    public IJRSIndexEvent getIndexEvent() {
        return new EntryContentPutIndexEvent(this, entry);
    }

    /**
     * @see ResourceAction#writeResponse()
     */
    public void writeResponse() throws TeamRepositoryException, IOException {
        // Always reports created as false, since an existing entry was overwritten.
        enclosing.service.updatePutResponseHeaders(saved, false, enclosing.response);
    }
}
