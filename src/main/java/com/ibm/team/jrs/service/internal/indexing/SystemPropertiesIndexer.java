/*
 * Builds and keeps up to date an index entry of system properties for a resource: contributor,
 * creator, timestamps and format, plus archived flag, collection, referenced entry, owning team
 * and etag. The create, change-event, post-update and reindex hooks all go through onPostCreate,
 * which creates the entry, fills it via populateIndexEntry (which in turn calls
 * addSharedSystemProperties) and saves it. Before an update the old entries are deleted, so the
 * post-update pass writes a fresh entry. Before a delete the existing entry is kept but marked
 * archived. The static helpers take the item service and log as parameters instead of using
 * indexer state.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.Indexer;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.internal.util.Properties;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Handles the indexing required for Jazz system properties
 * 
 */
public class SystemPropertiesIndexer extends AbstractResourceIndexer {

    /**
     * Encodes the given uri, falling back to the unencoded uri if it cannot be encoded.
     */
    private static String encodeSafeUri(String uri, Log log) {
        // Returns the encoded form; on a syntax error the raw uri is logged and returned so the
        // triple is still written.
        try {
            String ret = Http.encodeSafeUri(uri);
            return ret;
        } catch (URISyntaxException e) {
            log.error("Could not create an encoded URI for: " + uri + ".", e);
            return uri;
        }
    }
 
    /**
     * @see AbstractResourceIndexer#onPostCreate(Resource)
     */
    public List<IIndexEntryHandle> onPostCreate (Resource modified) throws TeamRepositoryException {
        
        // @todo don't fetch these at complete state
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        
        // The entry's subject is the resource's own URI.
        IndexEntry newEntry = createIndexEntry(modified, modified.getUri());
        
        populateIndexEntry(newEntry, modified, itemService, getLog());

        // The saved entry returned by the service is what goes in the result, so the list always
        // holds exactly one element.
        newEntry = saveIndexEntry(newEntry);
        List<IIndexEntryHandle> entries = new ArrayList<IIndexEntryHandle>();
        entries.add(newEntry);
        
        return entries;
    }
    public static final void addSharedSystemProperties(String subject,  IndexEntry newEntry,
                                                Resource modified, Log log, IRepositoryItemService itemService) throws TeamRepositoryException {
        // Format is written only when a content type is known, while the archived flag below is
        // written every time.
        if (modified.getContentType() != null) {
            newEntry.setStringTriple(null, Properties.NAMESPACE_DC.namespacedName("format"), 
                    modified.getContentType());
        }
        newEntry.setBooleanTriple(null, Properties.NAMESPACE_JRS.namespacedName("archived"), 
                modified.isArchived());
        // Collection and entry links exist only for resources with a parent; the path is built by
        // prefixing "/jazz/resources/" and, unlike owning-team, is not encoded.
        if (modified.getParent() != null) {
            newEntry.setUrlTriple(null, Properties.NAMESPACE_JRS.namespacedName("resource-collection"),
                    "/jazz/resources/" + modified.getParent());
            // A resource that is itself an AtomEntry gets no resource-entry link; other resources
            // link to the Atom entry they reference.
            if (!(modified instanceof AtomEntry)) {
                IResourceHandle entryHandle = modified.getReferencedResource();
                if (entryHandle != null ) {
                    AtomEntry entry = null;
                    // The handle may already be the full entry; otherwise the complete item is
                    // fetched so its URI can be read.
                    if (entryHandle instanceof AtomEntry) {
                        entry = (AtomEntry) entryHandle;
                    } else {
                        entry = (AtomEntry)itemService.fetchItem(entryHandle, IRepositoryItemService.COMPLETE);
                    }
                    newEntry.setUrlTriple(null, Properties.NAMESPACE_JRS.namespacedName("resource-entry"), "/jazz/resources/" + entry.getUri());
                }
            }
        }
            
        // The context URI is run through encodeSafeUri before being stored as the owning team.
        if (modified.getContextUri() != null) {
            newEntry.setUrlTriple(null, Properties.NAMESPACE_JRS.namespacedName("owning-team"),
                    encodeSafeUri(modified.getContextUri(), log));
        }
                  
        // TODO: 'etag' should probably be a URN property and also indexed for the exact match (..._e) option.
        String etag = HttpResourceUtil.getETag(modified);
        // The etag derived by HttpResourceUtil from the resource is written on every pass.
        newEntry.setStringTriple(null, Properties.NAMESPACE_JRS.namespacedName("etag"), etag);
        
    }

    /**
     * Populate index entry with well known jrs data
     * @param entry
     * @param state
     * @param itemService
     * @param log
     * @throws TeamRepositoryException
     */
    public static void populateIndexEntry(IndexEntry entry, Resource state,
            IRepositoryItemService itemService, Log log)
            throws TeamRepositoryException {

        // Each contributor handle is fetched complete to read its user ID, giving a link such as
        // "/jazz/users/" plus that ID, then encoded.
        IContributorHandle handle = state.getModifiedBy();
        
        if (handle != null ) {
            IContributor modifiedBy = (IContributor) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE); 
            entry.setUrlTriple(null, Properties.NAMESPACE_DC.namespacedName("contributor"),
                encodeSafeUri("/jazz/users/" + modifiedBy.getUserId(), log));
        }
        // The same handle variable is reused for the creator.
        handle = state.getCreator();
                
        if (handle != null ) {
            IContributor createdBy = (IContributor) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE); 
            entry.setUrlTriple(null, Properties.NAMESPACE_DC.namespacedName("creator"),
                encodeSafeUri("/jazz/users/" + createdBy.getUserId(), log));
        }
        if (state.getModified() != null) {
            entry.setTimestampTriple(null,
                Properties.NAMESPACE_DC.namespacedName("modified"), state.getModified());
        }
        // When no creation time is set, the modified time is stored as "created" instead; if both
        // are null, null is passed on.
        if (state.getCreated() != null) {
            entry.setTimestampTriple(null,
                Properties.NAMESPACE_DC.namespacedName("created"), state.getCreated());
        } else {
            entry.setTimestampTriple(null,
                Properties.NAMESPACE_DC.namespacedName("created"), state.getModified());
        }
        // Any additional general system properties
        addSharedSystemProperties(null, entry, state, log, itemService);

    }
    /**
     * Change events are indexed exactly like a creation.
     */
    public List<IIndexEntryHandle> onPostCreateChangeEvent(Resource modified)
            throws TeamRepositoryException {
        return onPostCreate(modified);
    }
   

    /**
     * @see AbstractResourceIndexer#onPostUpdate(Resource)
     */
    public List<IIndexEntryHandle> onPostUpdate(Resource modified) throws TeamRepositoryException  {
        // Relies on onPreUpdate having deleted the earlier entries, so this writes a replacement
        // rather than a second entry.
        return onPostCreate(modified);
    }
    
    /**
     * @see AbstractResourceIndexer#onPreUpdate(Resource)
     */
    public List<IIndexEntryHandle> onPreUpdate(Resource original) throws TeamRepositoryException  {

        // Removes the entries of the old state before the update is applied.
        return deleteIndexEntries(original);
    }

    /**
     * @see AbstractResourceIndexer#onReindex(Resource)
     */
    public List<IIndexEntryHandle> onReindex(Resource modified) throws TeamRepositoryException {
        // Reindexing rebuilds the entry the same way as creation.
        return onPostCreate(modified);
    }
    
    public List<IIndexEntryHandle> onPreDelete (Resource resource) throws TeamRepositoryException {
    	List<IIndexEntryHandle> updated = new ArrayList<IIndexEntryHandle>(1);
    	IQueryService queryService = (IQueryService) getService(IQueryService.class);
        Log log = getLog();
        Indexer indexerModel = getIndexerModel();
        // Looks up the entries this indexer model holds for the resource.
        IIndexEntryHandle[] entryHandles = Queries.queryForIndexEntries(queryService, log, resource, indexerModel);
        IndexEntry entry = null;
        if (entryHandles != null && entryHandles.length > 0) {
            // There should only be one entry returned
            IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            // Only the first handle is used; any further entries are left unchanged.
            entry = (IndexEntry) itemService.fetchItem(entryHandles[0], null);
            // A working copy is taken because the fetched item is modified and saved.
            entry = (IndexEntry) entry.getWorkingCopy();
            entry.setBooleanTriple(null, Properties.NAMESPACE_JRS.namespacedName("archived"), true);
            entry = (IndexEntry) itemService.saveItem(entry) ;
            updated.add(entry);
        }
        
        // Empty when no entry was found, so nothing is reported as updated.
        return updated;
    }
}
