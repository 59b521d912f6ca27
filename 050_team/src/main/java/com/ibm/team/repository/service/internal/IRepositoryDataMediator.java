package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.common.model.UnmanagedItem;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.ConfigurationQueryType;
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.QueryFetchRows;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.permission.read.content.IContentReadPermissionChecker;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * Suite of services
 * Note that some services may be supported only correctly only for the RdbBackend
 */
public interface IRepositoryDataMediator
{

    /**
     * Deprecated alias of Contributor.ADMIN_UUID. It always holds the same value, so new code
     * should refer to Contributor directly.
     */
    @Deprecated
    final static UUID ADMIN_UUID = Contributor.ADMIN_UUID;
    /**
     * Deprecated alias of Contributor.GUEST_UUID, in the same way as ADMIN_UUID. Interface fields
     * are implicitly public, static and final.
     */
    @Deprecated
    final static UUID GUEST_UUID = Contributor.GUEST_UUID;
    /**
     * This mediator does not know the COMPLETE set of properties, thus this is a stand-in.
     * Due to Java semantics it is not possible to use the result of Item#getAllPropertyIDs()
     * or to do an implicit conversion from IItemType to String[].
     */
    public final static String[] COMPLETE = null;

    /**
     * Get the data access mediator for a designated model element.
     * @param eClass
     * @return IMediatorService instance that is specialized for the eClass. Do not modify its contents. Typically supplied by a vertical.
     */
    public IMediatorService serviceFor(EClass eClass) throws InternalRepositoryException;

    /**
     * @return a newly created RepositoryRoot that will contain the sequences .
     * @throws TeamRepositoryException 
     */
    public RepositoryRoot getRepositoryRoot(IComponentMetadataProviderManagerService componentMgr, IMappingService mappingService) throws TeamRepositoryException; 
    
    /**
     * @param handle
     * @return false if the referenced item isn't present.
     */
    public boolean itemExists(IItemHandle handle) throws TeamRepositoryException;

    /**
     * Implements using the item remembering for this item in the txn.
     * @param simpleItem
     */
    public void createSimpleItem(SimpleItem simpleItem) throws TeamRepositoryException;
    /**
     * Create the item if it doesn't already exist.
     * @param auditable
     */
    public void createAuditable(Auditable auditable) throws TeamRepositoryException;

    /**
     * Create the UnmanagedItem for the mediator.
     * @param unmanagedItem
     */
    public void createUnmanagedItem(UnmanagedItem unmanagedItem) throws TeamRepositoryException;

    /**
     * Updates the simple item by putting newer columns into the db (if it doesn't match) . Assumes that every field in this simple item is
     * a field in its parent.
     * 
     * @param item
     * @return null if the item has been deleted, otherwise the updated item Assumes that everything in this object has been cloned (and if needed, frozen and locked).
     */
    public SimpleItem updateSimpleItem(SimpleItem item) throws TeamRepositoryException, StaleDataException;

    /**
     * 
     * @param auditable
     * @throws TeamRepositoryException
     * @throws StaleDataException
     */
    public void saveAuditable(Auditable auditable) throws TeamRepositoryException, StaleDataException;

    /**
     * Save the UnmanagedItem.
     * @param unmanagedItem may be null
     */
    public void saveUnmanagedItem(UnmanagedItem unmanagedItem) throws TeamRepositoryException;

    /**
     * Overloads are chosen at compile time by the static handle type. A handle typed only as
     * IItemHandle matches neither overload, so cast it to SimpleItemHandle or AuditableHandle
     * first.
     */
    public void delete(SimpleItemHandle simpleItemHandle, ContributorHandle editor) throws TeamRepositoryException;
    /**
     * Auditable counterpart of the simple item delete. deleteItemInTxn documents the
     * in-transaction contract: no-op on missing or already deleted items.
     */
    public void delete(AuditableHandle itemHandle, ContributorHandle editor) throws TeamRepositoryException;

    /**
     * Takes a configuration-aware handle rather than a single-state handle and applies to all of
     * the item's states.
     */
    public abstract void deleteAllStates(IConfigurationAwareItemHandle configurationItemHandle, ContributorHandle currentContributor) throws TeamRepositoryException;

    /**
     * The final modifier on itemHandle does not bind implementations, because parameter modifiers
     * are not part of a method signature. The mapping service is passed in per call rather than
     * held by the mediator.
     */
    public abstract void deleteHistory(final AuditableHandle itemHandle, ContributorHandle contributor, IMappingService mappingService) throws TeamRepositoryException;

    /**
     * 
     * @param componentManager
     * @param query
     * @param params
     * @param upToDate
     * @return
     * @throws TeamRepositoryException
     */
    public List<Object[]> queryData(IComponentMetadataProviderManagerService componentManager,IMappingService mappingService, AstQuery query, Object[] params, Boolean upToDate, UUID[] collectionUUIDs)
            throws InternalRepositoryException, TeamRepositoryException;

    /**
     * Query the server in a single transaction
     * @param componentManager
     * @param query
     * @param params
     * @param upToDate
     * @return
     */
    public abstract QueryFetchRows serverQueryData(IComponentMetadataProviderManagerService componentManager,IMappingService mappingService,AstQuery query, Object[] params, Boolean upToDate,
            UUID[] collectionUUIDs) throws InternalRepositoryException, TeamRepositoryException;

    /**
     * @param itemHandle
     * @param propNames
     *            the names of the properties to fetch (can be "*")
     * @return instance of the item with the desired properties, if it exists, or create it if it doesn't exist or null if it doesn't exist
     */
    public Item fetchItem(ItemHandle itemHandle, String[] propNames) throws TeamRepositoryException;

    /**
     * @param type
     * @param uuids
     * @param propertyIds
     * @return
     * @throws TeamRepositoryException
     */
    public List<ManagedItem> fetchItems(ItemType type, List<UUID> uuids, String[] propertyIds) throws TeamRepositoryException;

    /**
     * @param itemHandles
     * @return
     * @throws TeamRepositoryException
     */
    public List<Item> fetchItems(List<IItemHandle> itemHandles) throws TeamRepositoryException;

    /**
     * @param itemHandle
     * @param propNames
     *            the name of the property to fetch (can be "*")
     * @return null if the item doesn't exist
     */
    public IItem fetchState(ItemHandle itemHandle, String[] propNames) throws TeamRepositoryException;

    /** 
     * Forcibly fetch state(s) from database. For caching backends, bypasses cache and doesn't store states in cache. If the state
     * is already cached, an internal (non-final) stored object will be returned.
     *  
     *  Table-per-concrete-type-inheritance caveat: if you fetch strict subtypes they are partial objects and may be usable for 
     *  bypassing the cache, but they should probably not be cached with the RdbCachingBackend, nor should they be cloned. Presumably
     *  the parent entity will be fetched and be put into the cache.
     *      
     * @param itemHandles
     * @param propNames the names of the properties to fetch
     * @return
     * @throws TeamRepositoryException
     */
    public List<Item> fetchStates(List<? extends IItemHandle> itemHandles, String[] propNames) throws TeamRepositoryException;
    
    /**
     * Fetch all of the version handles for an item, in version id order.
     * @param itemHandle
     * @return
     * @throws InternalRepositoryException
     */
    public IItemHandle[] fetchAllStates(ItemHandle itemHandle)
      throws InternalRepositoryException;

    /**
     * Fetch all of the version handles for an item, in version id order.
     * @param itemHandle
     * @return
     * @throws InternalRepositoryException
     */
    public IItemHandle[] fetchAllStates(ItemHandle[] itemHandle)
      throws InternalRepositoryException;

    /**
     * Fetch the version handles for an item that were modified since the given timestamp.
     * @param itemHandle
     * @param ts
     * @return
     * @throws InternalRepositoryException
     */
    public IItemHandle[] fetchStatesModifiedSince(ItemHandle itemHandle, Timestamp ts)
      throws InternalRepositoryException;

    /**
     * Fetch specific state.
     * @param stateHandle a handle which specifies id and version (etag ignored).
     * @return
     * @throws InternalRepositoryException
     */
    public Item fetchStateBypassCache(IItemHandle stateHandle) throws InternalRepositoryException;

    /**
     * @param stateHandle state handle (including version id)
     * @param deepFreeze recursively freeze the state 
     * @return a state handle
     * @throws InternalRepositoryException
     */
    public Item fetchStateBypassCache(IItemHandle stateHandle, boolean deepFreeze) throws InternalRepositoryException;

    /**
     * Specialization of fetchStateBypassCache(IItemHandle) that lets one elide properties of the state ('*' or null for all props) 
     * @param stateHandle
     * @param propNames
     * @return
     * @throws InternalRepositoryException
     */
    public Item fetchStateBypassCache(IItemHandle stateHandle, String[] propNames) throws InternalRepositoryException;

    /**
     * A combination of fetchStateBypassCache(IItemHandle, boolean) and fetchStateBypassCache(IItemHandle, String[]) 
     * @param stateHandle
     * @param propNames
     * @param deepFreeze
     * @return
     * @throws InternalRepositoryException
     */
    public Item fetchStateBypassCache(IItemHandle stateHandle, String[] propNames, boolean deepFreeze) throws InternalRepositoryException;

    /**
     * Give the mediator a chance to do any necessary internal accounting for created and modified items within the current
     * transaction, and validate invariants.
     * @throws TeamRepositoryException
     */
    public void preCommitNotify() throws TeamRepositoryException;

    /**
     * Some implementations may do so much that they don't need to override this.
     * 
     * @throws TeamRepositoryException
     */
    public void postCommitNotify() throws TeamRepositoryException;

    /**
     * Cleanup when a transaction is rolled back. This destroys all pending changes;
     * Some backends rely on being able to release running locks inside and after transactions; this is a way
     * for them to do so.
     */
    public void rolledBack();
    
    /**
     * Save the item in this transaction. No etag is updated and the operation type is explicitly specified.
     * If you are updating an existing item, it should have been fetched within this transaction
     * or the StaleDataExcpeption may be thrown.
     * 
     * <p>
     * If the transaction aborts, in this mediator, it will not see the changes unless they are fetched
     * within this transaction.
     * @param handle
     * @param editor
     * @param contentAdapter supplies method of consuming data content; is used for persisting
     *                                 and for revising.
     * @return the uuid of the affected resource if it is new or changed. If the update results in no change (e.g. the updated 
     *              object equals Objects.equals() the current version), return null. 
     * @throws TeamRepositoryException
     */
    public UUID saveItemInTxn(IItem handle, IContributorHandle editor, IInternalContentService contentAdapter)
        throws TeamRepositoryException;
    
    /**
     * Save the item in this transaction. No etag is updated and the operation type is explicitly specified.
     * If you are updating an existing item, it should have been fetched within this transaction
     * or the StaleDataExcpeption may be thrown.
     * 
     * <p>
     * If the transaction aborts, in this mediator, it will not see the changes unless they are fetched
     * within this transaction.
     * @param ignoreETag 
     * @return the uuid of the affected resource if it is new or changed. If the update results in no change (e.g. the updated 
     *              object equals Objects.equals() the current version), return null. 
     * @throws TeamRepositoryException
     */
    public UUID saveItemInTxn(IItem handle, IContributorHandle editor, IInternalContentService contentAdapter, boolean ignoreETag)
        throws TeamRepositoryException;

    /**
     * Delete the item in this transaction.  It is harmless if the item was already deleted in this transaction (it is no-op). 
     * If this transaction aborts, the deletion will too.
     * If the item doesn't exist in the first place, this does NO-OP.
     */
    public void deleteItemInTxn(IItemHandle handle, IContributorHandle editor) throws TeamRepositoryException;

    /**
     * Returns true if there are updates to the state for this handle in the current transaction.
     * A caching backend is free to implement this faithfully or conservatively. It doesn't have to have
     * an exact solution to be correct. 
     */
    public boolean hasPendingChanges(IItemHandle state);
    
    
    /**
     * An object which accepts states and deletes for processing.
     */
    public interface PendingChangesVisitor {
        /**
         * Called once per pending saved state, with javaNew passed as the backend reports it. As
         * visitPendingChanges states, the item's repository must not be used when building events.
         */
        public void acceptState(IItem state, boolean javaNew);
        /**
         * Called once per pending deletion. Only a handle is supplied, not the deleted state.
         */
        public void acceptDelete(IItemHandle state);
    }
    
    /**
     * Executes the pending changes in this txn. This is used by implementations that perform
     * deferred saves. This does not commit the transaction, but instead just processes all the 
     * pending states by sending them into the DBMS in order in which they are requested by the
     * underlying backend.
     * 
     * In a backend which doesn't perform deferred saves, this is a no-op.
     */
    public void executePendingChanges() throws TeamRepositoryException;
    
    /**
     * Kinda like the above but calls back, and the underlying repo is ignored. It is the listener's
     * responsibility not to use the item's repo in building events.
     */
    public void visitPendingChanges(PendingChangesVisitor visitor);
    
    

    
    /**
     * what states have been saved in this transaction.
     */
    public List<IItemHandle> statesSavedInTxn();
    
    /**
     * Lists what items (versions) have been deleted in this transaction.
     * A caching backend might do this to filter out states which would be (normally) 
     * automatically filtered out when the delete occurs.
     * @return an empty array if nothing has been deleted, or all of the deleted items.
     */
    public List<IItemHandle> itemsDeletedInTxn();    
    
    /**
     * If the specified physical item has been modified in this transaction, abort the transaction.
     * This is needed to allow DBMS cursor based algorithms to operate over versionables while
     * allowing updates to the versionable to deadlock with active cursors. In simpler and more
     * restrictive concurrency modes, this is a don't care and this method may be implemented 
     * as no-op or throw UnsupportedOperationException.
     */
    public void abortTxnIfModified(IManagedItemHandle pItemHandle) throws TeamRepositoryException;
    
    

    
    /**
     * Stash away the temporary storage content of content into attributes internal to this mediator.
     * This is in preperation of claiming the content. This does not claim the content!
     * 
     * @param label an identifier, human readable, namespaced.
     * @param newId the id of the finished stored content; it may be new and have never ever been stored before.
     * @param predecessor the predecessor's uuid, in case we need to stitch up the chain. 
     *          If this is absent, we need to remember what the previous uuids were (as opposed to the contents's previous value)
     *          so we can compute the delta. Only the previous deltas would count. Everything else would be references. 
     *          In any case, deltas should only be served up if they are not already available by other means. If the deltas
     *          are missing in the end we could stream out the original files as they are, under a proper name.
     *          The point here is we try to make use of content for the benefit of the abstract algorithm, but if the caching path fails
     *          then remote clients lose some benefit until the server is satisfied with its storthology.
     */
    public void rememberFutureContent(String label, LineDelimiter lineDelimiter, UUID newId, UUID predecessor, InputStream compressedData, long compressedSize, long uncompressedSize, CompressionMethod compressionMethod, HashCode hashCode, String tempFileGUID) throws TeamRepositoryException;

    /**
     * If the content has been remembered by this mediator with this id then hook up the temporary file id to the content model so that
     * any file in the tmp area will be promoted into the storthology area. Note that this cannot be done until the item has been
     * saved. It may be the case that this can be deferred further, to clean-up phase, so that the (pre or post) commit hooks can set the
     * etag correctly.
     * 
     * @param item
     * @param contentModel
     * @param postcommit true if this is a postcommit, false if precommit call
     * @throws TeamRepositoryException
     * @throws InternalRepositoryException
     */
    @Deprecated
    public void claimOrConfirmContent(final Item item, final Content contentModel, boolean postcommit)
        throws TeamRepositoryException;

    /**
     * @param contentIds
     * @return a list of the server side copy of the database record
     * @throws InternalRepositoryException
     */
    public List<StoredContent> getContentMetadata(final List<?> contentIds) throws TeamRepositoryException;

    /**
     * Read content from the storthology into the content receiver.
     * @param contentId
     * @param visitor
     * @param permissions optional
     *
     * @throws InternalRepositoryException
     */
    public void fetchContent(final UUID contentId, IContentReceiver visitor, IContentReadPermissionChecker permissions) throws TeamRepositoryException;
    
    /**
     * Remove any files for this older than time and not claimed.
     * 
     * @param olderThanMS timestamp in milliseconds
     * @throws InternalRepositoryException
     */
    public void cleanupUnclaimedContent(long olderThanMS) throws InternalRepositoryException;
    
    /**
     * look up the predecessor uuid from the contentId. Returns null for unknown or for a full content. 
     */
    public UUID getContentDeltaPredecessor(UUID contentId) throws InternalRepositoryException;
    
    /**
     * fetch from storthology
     * @param contentId
     * @param extractor
     * @throws InternalRepositoryException
     */
    public void readContent(UUID contentId, IStoredContentExtractor extractor) throws InternalRepositoryException;

    /**
     * Save the content in the extractor 
     * @param extractor
     * @throws InternalRepositoryException
     * @throws IllegalArgumentException if the content has been saved before
     */
    public void saveContent(StoredContent extractor) throws InternalRepositoryException;
    
    /**
     * Update the content if there is a delta; otherwise insert.
     * Insert the extracted content.
     * @param extractor it is illegal if this has no predecessor set.
     * @return a uuid if the content has not been saved before
     * @throws InternalRepositoryException
     * @throws IllegalArgumentException if the content has been saved before
     */
    public UUID updateContent(StoredContent extractor) throws InternalRepositoryException;
    
    /**
     * 
     * @param contentId
     * @return contentId's exists state
     * @throws InternalRepositoryException
     */
    public boolean contentExists(UUID contentId) throws InternalRepositoryException;

    
    /** accumulate the deleted items as well
     * @param type if null, include handles of all IItemTypes present in the other items within the time range, except for collections items
     * @param modifiedSince may be null, in which case all items deleted before modifiedBefore are returned
     * @param modifiedBefore may not be null. Correctness assumes no intra-transactionals modifications occur
     * @return all matching items found within modifiedSince <= lastModifed < modifiedBefore
     * @throws TeamRepositoryException if this operation has not be implemented by the backend
     */
    public IItemQueryResult fetchDeletedItems(IItemType type, Timestamp modifiedSince,  Timestamp modifiedBefore) throws TeamRepositoryException;
    

    /**
     * If the content is known to the stored content then return whether if it has been claimed.
     * 
     * @param contentId
     * @return null if the content isn't known, or if the content is claimed, or if the content isn't known
     * @throws InternalRepositoryException
     */
    public IContentClaimInfo fetchContentClaimInfo(UUID contentId) throws InternalRepositoryException;

    /**
     * Find and remove old, unreferenced stored content.
     */
    public void findAndRemoveOldUnreferencedContent() throws TeamRepositoryException;
    
    /**
     * Unclaim the contentId so that it may be eventually collected.
     * @param contentId
     * @throws TeamRepositoryException
     */
    void unclaimContent(UUID contentId) throws TeamRepositoryException;

    /**
     * Each entry pairs a predecessor configuration with a timestamp for the item's state in the
     * given configuration.
     */
    List<IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp> getPredecessorConfigurations(
            IConfigurationAwareItemHandle itemHandle, IConfiguration configuration)
            throws TeamRepositoryException;

    /**
     * Sets a predecessor configuration for the item. It takes a configuration handle, not a full
     * configuration.
     */
    void setPredecessorConfiguration(IConfigurationAwareItemHandle itemHandle,
            IConfigurationHandle predecessor) throws TeamRepositoryException;

    /**
     * Returns a handle, so callers must fetch the configuration to inspect it.
     */
    IConfigurationHandle getOriginalStreamForState(
            IConfigurationAwareItemHandle itemHandle)
            throws TeamRepositoryException;

    /**
     * The type parameter carries the caller's handle type into the history records, so no cast is
     * needed. Records are grouped per configuration handle.
     */
    public <T extends IConfigurationAwareItemHandle> Map<IConfigurationHandle, List<IConfigurationAwareRepositoryItemService.ItemHistoryRecord<T>>> 
    getItemHistory(T itemHandle, IConfiguration[] configurations) throws TeamRepositoryException;

    /**
     * includeReadOnlyConfigurations widens the result and removeRelativesOf prunes it. For
     * filtering by ConfigurationQueryType, use the variant below.
     */
    List<IConfigurationHandle> getConfigurationsContainingItem(
            IConfigurationAwareItemHandle itemHandle, 
            boolean includeReadOnlyConfigurations, 
            boolean removeRelativesOf) throws TeamRepositoryException;


    /**
     * Like getConfigurationsContainingItem, except that a set of ConfigurationQueryType values
     * replaces the read-only flag as the filter.
     */
    public List<IConfigurationHandle> getConfigurationsForConfigurationTypesContainingItem(IConfigurationAwareItemHandle itemHandle, final Set<ConfigurationQueryType> configurationTypes, 
	    boolean removeRelativesOf) throws TeamRepositoryException;

    /**
     * Same flags as getConfigurationsContainingItem, but the result is reported per component
     * rather than per configuration.
     */
    public List<IComponentHandle> getComponentsContainingItem(
            IConfigurationAwareItemHandle itemHandle, 
            boolean includeReadOnlyConfigurations, 
            boolean removeRelativesOf) throws TeamRepositoryException;

    /**
     * Component-level counterpart of the type-filtered configuration query.
     */
    public List<IComponentHandle> getComponentsForConfigurationTypesContainingItem(IConfigurationAwareItemHandle itemHandle, final Set<ConfigurationQueryType> configurationTypes, 
	    boolean removeRelativesOf) throws TeamRepositoryException;

    /**
     * Considers the item's history as well. Unlike the current-state query, there is no
     * removeRelativesOf flag.
     */
    public List<IConfigurationHandle> getConfigurationsContainingItemHistory(IConfigurationAwareItemHandle itemHandle, final boolean includeReadOnlyConfigurations) throws TeamRepositoryException;

    /**
     * History query filtered by configuration types, again without removeRelativesOf.
     */
    public List<IConfigurationHandle> getConfigurationsForConfigurationTypesContainingItemHistory(IConfigurationAwareItemHandle itemHandle, final Set<ConfigurationQueryType> configurationTypes) throws TeamRepositoryException;

    /**
     * Checks the given state against a configuration object, not a handle.
     */
    boolean isStateInConfiguration(IConfigurationAwareItemHandle itemHandle,
            IConfiguration configuration) throws TeamRepositoryException;

    /**
     * Takes the same arguments as isStateInConfiguration, but the two are distinct checks, so one
     * result cannot stand in for the other.
     */
    boolean isStateExplicitlyInChangeSet(IConfigurationAwareItemHandle itemHandle,
            IConfiguration configuration) throws TeamRepositoryException;

    /**
     * Needs only the item handle; no configuration argument is taken.
     */
    IConfigurationHandle getSubconfiguration(IConfigurationAwareItemHandle itemHandle)
            throws TeamRepositoryException;

    /**
     * The result is limited to states from the packages in allowedPackages.
     */
    public IConfigurationAwareItemHandle[] fetchStateHandlesInChangeSet(IChangeSet cs, Collection<EPackage> allowedPackages) throws TeamRepositoryException;

    /**
     * Takes and returns arrays of handles.
     */
    public IItemHandle [] fetchStateHandles(IItemHandle[] states) throws TeamRepositoryException;

    /**
     * Unlike the IInternalRepositoryItemService form, there is no includeHistory flag here.
     */
    long calculateItemStorageSize(IItemHandle[] itemHandles) throws TeamRepositoryException;

    /**
     * Sizes the content referenced by the items, separate from calculateItemStorageSize.
     */
    long getReferencedContentSize(IItemHandle[] itemHandles) throws TeamRepositoryException;
    
    /**
     * Used by fetchStoredContent to stream back content
     */
    public interface IContentReceiver {
        /**
         * @throws InternalRepositoryException to halt the receipt
         */
        public void receiveContent(StoredContent storedContent) throws InternalRepositoryException;
    }
}
