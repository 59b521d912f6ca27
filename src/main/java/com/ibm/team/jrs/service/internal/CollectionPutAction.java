/*
 * Handles a PUT whose target is an Atom collection. perform rejects non-collection content types,
 * then either builds a new feed at the request URI or updates the existing collection from the
 * validated feed document. It saves the result, plus an optional entry, through the repository
 * item service. The saved resources and the created flag are kept in package-visible fields that
 * the change event, index event and writeResponse read afterwards. perform must therefore run
 * before any of them, or they see null saved resources.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.internal.operations.ResourceAction;
import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletResponse;

/**
 * Associates the work that needs to be done to put a Collection.
 * @see ResourceAction
 */
final class CollectionPutAction implements ResourceAction {
    /**
     * Set by perform to the collection the item service returns; null until then.
     */
    Resource savedCollection;
    /**
     * Stays null unless both entry and parent were given, since only then is the entry saved.
     */
    Resource savedEntry;
    /**
     * True when no collection existed or the existing one reported itself archived; passed to
     * updatePutResponseHeaders as the create flag.
     */
    boolean created;
    final AtomCollectionService.CollectionPutOperation enclosing;
    private final AtomCollection collection;
    private final AtomEntry entry;
    private final AtomCollection parent;

    CollectionPutAction(AtomCollectionService.CollectionPutOperation enclosing, AtomCollection collection, AtomEntry entry, AtomCollection parent) {
        this.enclosing = enclosing;
        this.collection = collection;
        this.entry = entry;
        this.parent = parent;
    }

    /**
     * Puts the collection
     */
    public void perform() throws TeamRepositoryException {

        // This is a prefix match, so a content type with parameters after the collection type
        // still passes. It runs before anything is read or saved.
        if (!enclosing.request.getContentType().startsWith(AtomCollectionService.CONTENT_TYPE_COLLECTION)) {
            throw new JRSException(HttpServletResponse.SC_BAD_REQUEST,
            "A collection cannot be overwritten with another type of resource on this server.");
        }

        try {
            AtomCollection workingCollection;

            // A null collection means nothing exists at the URI, so a fresh feed is built from the
            // request instead of validating and merging a feed document.
            if (collection == null) {
                workingCollection =  enclosing.service.createFeed(enclosing.uri, null, enclosing.request);

            } else {

                XmlDocument feedDoc = enclosing.service.validateFeedInput(enclosing.request);
                // Runs before update, so a change of jurisdiction scheme is refused before the
                // collection is touched.
                validateJurisdictionSwitching(feedDoc, collection);

                workingCollection = enclosing.service.update(collection, feedDoc, enclosing.request);
                // Overwriting an archived collection treats it as newly created: it is unarchived,
                // and its creation time and creator are reset to now and the authenticated caller.
                if (workingCollection.isArchived()) {
                    workingCollection.setArchived(false);
                    workingCollection.setCreated(new Timestamp(System.currentTimeMillis()));
                    workingCollection.setCreator(enclosing.service.getAuthenticatedContributor());
                }
            }

            IRepositoryItemService itemService =  (IRepositoryItemService) enclosing.service.getService(IRepositoryItemService.class);
            savedCollection = (Resource)itemService.saveItem(workingCollection);
            // The entry's working copy is saved as it is; nothing in it is changed here.
            if (entry != null && parent != null) {
                Resource entryWorking = (Resource)entry.getWorkingCopy();
                savedEntry = (Resource)itemService.saveItem(entryWorking);
            }

            // Reads the collection passed in, not workingCollection.
            created = collection == null || collection.isArchived();

        } catch (IOException e) {
            // IO failures are logged and turned into a 500 response with no detail message.
            enclosing.service.getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
            throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Throws an exception if the request would change the jurisdiction management scheme of the existing collection.
     * @param feedDoc
     * @param existedCollection
     * @throws JRSException if the schemes don't match on a PUT
     */
    private void validateJurisdictionSwitching(XmlDocument feedDoc, AtomCollection existedCollection) throws JRSException {
        // A feed with no scheme requires the existing one to be null or "single"; a feed with a
        // scheme requires an exact match. Example: feed none with existing "single" passes. Feed
        // "single" with existing none fails, because "single".equals(null) is false.
        String s = enclosing.service.getJurisdictionManagement(feedDoc);
        if (s == null && existedCollection.getJurisdictionManagement() != null && !existedCollection.getJurisdictionManagement().equals("single")) {
            throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "Jurisdication management for a collection cannot be changed on this server.");
        }
        if (s != null && !s.equals(existedCollection.getJurisdictionManagement())) {
            throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "Jurisdication management for a collection cannot be changed on this server.");
        }
    }

    /**
     * @see ResourceAction#getChangeEvent()
     */
    public IJRSChangeEvent getChangeEvent() {
        return new CollectionPutChangeEvent(this, collection, entry);
    }

    /**
     * @see ResourceAction#getIndexEvent()
     */
    public IJRSIndexEvent getIndexEvent() {
        return new CollectionPutIndexEvent(this, collection, entry);
    }

    /**
     * @see ResourceAction#writeResponse()
     */
    public void writeResponse() throws TeamRepositoryException, IOException {
        enclosing.service.updatePutResponseHeaders(savedCollection, created, enclosing.response);
    }
}
