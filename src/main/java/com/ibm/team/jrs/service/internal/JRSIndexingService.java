/*
 * Routes resource lifecycle events to content-type-matched indexers and forwards the index entries
 * they return to an optional RDF store. A JrsIndexerRegistry started in activate supplies the
 * subscriptions. Each hook builds a ContentType from the resource, asks every matching
 * subscription's indexer for entries, and passes any entries to createRDFFromIndexes when an RDF
 * store service exists. Deletion runs through DeleteOperation, which gathers and deletes index
 * entry items. accept lets an event call back into the create, delete and update hooks through
 * IndexRecorder.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.internal.http.ContentType;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;
import com.ibm.team.jrs.service.IJRSIndexingService;
import com.ibm.team.jrs.service.internal.indexing.JrsIndexerRegistry;
import com.ibm.team.jrs.service.internal.indexing.Subscription;
import com.ibm.team.jrs.service.internal.operations.ItemOperation;
import com.ibm.team.jrs.service.rdfstore.IRDFStoreService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JRSIndexingService extends AbstractService implements IJRSIndexingService {

    /**
     * Set in activate and cleared in deactivate. The hooks use it without a null check, so they
     * depend on the service being active.
     */
    private JrsIndexerRegistry registry = null;
    /**
     * Stays null when no RDF store service is available; every hook checks it before writing RDF.
     */
    private IRDFStoreService storeService = null;

    @Override
    protected void activate() {
        registry = new JrsIndexerRegistry();
        registry.start();
        try {
            // getService throwing IllegalArgumentException is treated as the RDF store not being
            // configured, and activation continues without it.
            storeService = getService(IRDFStoreService.class);
        }
        catch (IllegalArgumentException e) {
            // expected exception. RDF store is optional
            getLog().info("No RDF Store is configured.");
        }
    }

    
    @Override
    protected void deactivate() {
        // Stopping and clearing the registry lets a later activate build a fresh one.
        if (registry != null) {
            registry.stop();
            registry = null;
        }
    }


    /**
     * Indexes a child added under parent. The child's content type picks the subscriptions, and
     * the RDF is created for the child, not the parent.
     */
    public void onPostAddDependent(Resource parent, Resource child) {
        ArrayList<IIndexEntryHandle> entries = new ArrayList<IIndexEntryHandle>();
        ContentType type = new ContentType(child.getContentType());
        List<Subscription> list = registry.getSubscriptions();
        for (Subscription subscription : list) {
            if (subscription.match(type)) {
                // An indexer error is logged as a warning and the loop continues. One failing
                // indexer therefore blocks neither the others nor the RDF write for entries
                // already gathered.
                try {
                    List<IIndexEntryHandle> indexEntries = subscription.getIndexer().onPostAddDependent(parent, child);
                    if (indexEntries != null) {
                        entries.addAll(indexEntries);
                    }
                } catch (TeamRepositoryException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                } catch (IOException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                }
            }
        }
        // With no matching subscription, or only null or empty results, entries stays empty and
        // the RDF store is not called.
        if (entries.size() > 0 && storeService != null) {
            storeService.createRDFFromIndexes(child, entries);
        }
    }
    
    /**
     * Follows the same collect-then-store pattern as onPostAddDependent, using each indexer's
     * onPostCreate for a new resource.
     */
    public void onPostCreate(Resource modified) {
        ArrayList<IIndexEntryHandle> entries = new ArrayList<IIndexEntryHandle>();
        ContentType type = new ContentType(modified.getContentType());
        List<Subscription> list = registry.getSubscriptions();
        for (Subscription subscription : list) {
            if (subscription.match(type)) {
                try {
                    List<IIndexEntryHandle> indexEntries = subscription.getIndexer().onPostCreate(modified);
                    if (indexEntries != null) {
                        entries.addAll(indexEntries);
                    }
                } catch (TeamRepositoryException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                } catch (IOException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                }
            }
        }
        if (entries.size() > 0 && storeService != null) {
            storeService.createRDFFromIndexes(modified, entries);
        }
    }

    /**
     * Bypasses the indexers and passes entries computed elsewhere straight to the RDF store.
     * entries must not be null, since size() is called on it.
     */
    public void onPostCreateChangeEvent(Resource modified, List<IIndexEntryHandle> entries) {
      if (entries.size() > 0 && storeService != null) {
          storeService.createRDFFromIndexes(modified, entries);
      }
    }
    
    /**
     * Runs before a resource is deleted, while its content type can still be read. The entries the
     * indexers return are still sent to createRDFFromIndexes.
     */
    public void onPreDelete(Resource resource) {
        ArrayList<IIndexEntryHandle> entries = new ArrayList<IIndexEntryHandle>();
        ContentType type = new ContentType(resource.getContentType());
        List<Subscription> list = registry.getSubscriptions();
        for (Subscription subscription : list) {
            if (subscription.match(type)) {
                try {
                    List<IIndexEntryHandle> indexEntries = subscription.getIndexer().onPreDelete(resource);
                    if (indexEntries != null) {
                        entries.addAll(indexEntries);
                    }
                } catch (TeamRepositoryException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                } catch (IOException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                }
            }
        }
        if (entries.size() > 0 && storeService != null) {
            storeService.createRDFFromIndexes(resource, entries);
        }
    }
    
    
    /**
     * Removes index entries for all given resources in one ItemOperation. A repository or I/O
     * failure is logged and not rethrown to the caller.
     */
    public void onDelete(Resource[] resources)
    {
        DeleteOperation deleteOp = new DeleteOperation(resources);
        try {
            deleteOp.run();
        } catch (TeamRepositoryException e) {
            getLog().error("An error occurred while deleting index entries.", e);
        } catch (IOException e) {
            getLog().error("An error occurred while deleting index entries.", e);
        }
    }

    /**
     * Works in two steps: prepare gathers and fetches the index entry items, and perform deletes
     * them. perform reads entriesToDelete, so prepare must have filled it first.
     */
    private class DeleteOperation extends ItemOperation
    {
        Resource[]  resourcesDeleted;
        IItem[]  entriesToDelete;
        public DeleteOperation(Resource[] resources) {
            this.resourcesDeleted = resources;
        }

        @Override
        protected ITransactionService getTransactionService() throws TeamRepositoryException {
            return getService(ITransactionService.class);
        }

        @Override
        protected void perform() throws TeamRepositoryException {     
            List<IIndexEntryHandle> entries = new ArrayList<IIndexEntryHandle>(entriesToDelete.length);
            IRepositoryItemService itemService = JRSIndexingService.this.getService(IRepositoryItemService.class);
            for (IItem item : entriesToDelete)
            {
                // Each fetched entry item is deleted through the repository item service.
                itemService.deleteItem(item);
                entries.add((IIndexEntryHandle)item);
            }
        }

        @Override
        protected void prepare() throws TeamRepositoryException {
            // A HashSet keeps each handle once. An entry reported for several resources, or by
            // several indexers, is therefore fetched and deleted only once, based on the handles'
            // equals and hashCode.
            Set<IItemHandle> itemHandles = new HashSet<IItemHandle>();
            for (Resource resource : resourcesDeleted) {
                getAllEntriesFor(resource, itemHandles);
            }

            IItemHandle[] toDelete = itemHandles.toArray(new IItemHandle[itemHandles.size()]);
            IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            // Turns the collected handles into complete items, which perform passes to deleteItem.
            entriesToDelete = itemService.fetchItems(toDelete, IRepositoryItemService.COMPLETE);
        }
        
        /**
         * Asks every matching indexer which entries belong to the resource. If an indexer throws,
         * its error is logged and its entries are left out, so they are not deleted.
         */
        protected void getAllEntriesFor(Resource resource, Set<IItemHandle> items) {
            ContentType type = new ContentType( resource.getContentType() );
            for (Subscription subscription : registry.getSubscriptions()) {
                if (subscription.match(type)) {
                    try {
                        List<IIndexEntryHandle> indexEntries = subscription.getIndexer().getEntriesToDelete(resource);
                        if (indexEntries != null) {
                            items.addAll(indexEntries);
                        }
                    } catch (TeamRepositoryException e) {
                        getLog().warn("Error reported during indexing, exception: " +e);
                    } catch (IOException e) {
                        getLog().warn("Error reported during indexing, exception: " +e);
                    }
                }
            }
        }
    }
    
    
    /**
     * Called with the resource as it was before an update. In IndexRecorder.onUpdate it runs
     * before onPostUpdate on the saved version.
     */
    public void onPreUpdate(Resource original) {
        ArrayList<IIndexEntryHandle> entries = new ArrayList<IIndexEntryHandle>();
        ContentType type = new ContentType(original.getContentType());
        List<Subscription> list = registry.getSubscriptions();
        for (Subscription subscription : list) {
            if (subscription.match(type)) {
                try {
                    List<IIndexEntryHandle> indexEntries = subscription.getIndexer().onPreUpdate(original);
                    if (indexEntries != null) {
                        entries.addAll(indexEntries);
                    }
                } catch (TeamRepositoryException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                } catch (IOException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                }
            }
        }
        if (entries.size() > 0 && storeService != null) {
            storeService.createRDFFromIndexes(original, entries);
        }
    }

    /**
     * Indexes the saved version after an update, with the same per-subscription error handling and
     * RDF step as the other hooks.
     */
    public void onPostUpdate(Resource modified) {
        ArrayList<IIndexEntryHandle> entries = new ArrayList<IIndexEntryHandle>();
        ContentType type = new ContentType(modified.getContentType());
        List<Subscription> list = registry.getSubscriptions();
        for (Subscription subscription : list) {
            if (subscription.match(type)) {
                try {
                    List<IIndexEntryHandle> indexEntries = subscription.getIndexer().onPostUpdate(modified);
                    if (indexEntries != null) {
                        entries.addAll(indexEntries);
                    }
                } catch (TeamRepositoryException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                } catch (IOException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                }
            }
        }
        if (entries.size() > 0 && storeService != null) {
            storeService.createRDFFromIndexes(modified, entries);
        }
    }
    
    /**
     * The reindexer task calls this for each resource. TeamRepositoryException and IOException
     * from an indexer are caught here, so they never reach the task's per-resource error record.
     */
    public void onReindex(Resource original) {
        ArrayList<IIndexEntryHandle> entries = new ArrayList<IIndexEntryHandle>();
        ContentType type = new ContentType(original.getContentType());
        List<Subscription> list = registry.getSubscriptions();
        for (Subscription subscription : list) {
            if (subscription.match(type)) {
                try {
                    List<IIndexEntryHandle> indexEntries = subscription.getIndexer().onReindex(original);
                    if (indexEntries != null) {
                        entries.addAll(indexEntries);
                    }
                } catch (TeamRepositoryException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                } catch (IOException e) {
                    getLog().warn("Error reported during indexing, exception: " +e);
                }
            }
        }
        if (entries.size() > 0 && storeService != null) {
            storeService.createRDFFromIndexes(original, entries);
        }
    }
    
    
    /**
     * Adapts an index event to this service. The event calls back onCreate, onDelete or onUpdate,
     * each of which delegates to the matching hook.
     */
    private class IndexRecorder extends ItemOperation  implements IJRSIndexRecorder
    {
        IJRSIndexEvent event;
        
        /**
         * Replaces the inherited run with a direct call to perform; prepare has nothing to do
         * here.
         */
        @Override
        public void  run() throws TeamRepositoryException {
            perform();
        }
        
        public IndexRecorder(IJRSIndexEvent event)
        {
            this.event = event;
        }
        
        @Override
        protected ITransactionService getTransactionService() throws TeamRepositoryException {
            return getService(ITransactionService.class);
        }

        @Override
        protected void prepare() throws TeamRepositoryException
        {
        }
        
        @Override
        protected void perform() throws TeamRepositoryException
        {
            // Hands this recorder to the event so it can report each change through the callbacks
            // below.
            event.registerIndexingChanges(this);
        }

        public void onCreate(Resource saved)
        {
            onPostCreate(saved);            
        }

        public void onDelete(Resource original)
        {
            onPreDelete(original);
        }

        /**
         * The original's pre-update hook runs before the saved version's post-update hook, so
         * indexers see the old state first.
         */
        public void onUpdate(Resource original, Resource saved)
        {
            onPreUpdate(original);
            onPostUpdate(saved);
        }
    }

    /**
     * Errors raised while the event registers its changes are logged and not passed to the caller.
     */
    public void accept(IJRSIndexEvent event)
    {
        IndexRecorder r = new IndexRecorder(event);
        try {
            r.run();
        } catch (TeamRepositoryException e) {
            getLog().error("An error occurred during indexing.", e);
        }
    }
}
