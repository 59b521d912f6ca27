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
import com.ibm.team.repository.service.IConfigurationAwareRepositoryItemService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.QueryFetchRows;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.permission.read.content.IContentReadPermissionChecker;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * Defines interface used to mediate access to the underlying data store for the repository. Temporary messages are
 * directed against item handles, and are queued up until a flush is invoked to send pending messages.
 */
public interface IRepositoryDataMediator {
    /**
     * The id used by all repositories to indicate the system admin user.
     */
    public final static UUID ADMIN_UUID = Contributor.ADMIN_UUID;

    /**
     * the id used by all repositories to indicate an un-authenticated guest user
     */
    public final static UUID GUEST_UUID = Contributor.GUEST_UUID;

    /** Value used to indicate all attributes should be fetched for a read operation. */
    public final static String[] COMPLETE = null;

    /**
     * Returns the mediator service for a given item class.
     * 
     * @param eClass
     *            The item class to return the mediation service for.
     * @return IMediatorService for given item class.
     * @throws InternalRepositoryException
     *             If no service can be found for the item class.
     */
    IMediatorService serviceFor(EClass eClass) throws InternalRepositoryException;

    /**
     * Returns the repository root.
     *
     * @param metadataProviderManager repository metadata providers.
     * @param mappingService object mapping service to use for mapping handles to their object store identifiers.
     * @return The repository root.
     * @throws TeamRepositoryException
     *             If the repository root could not be accessed.
     */
    RepositoryRoot getRepositoryRoot(IComponentMetadataProviderManagerService metadataProviderManager,
            IMappingService mappingService) throws TeamRepositoryException;

    /**
     * Return true when an item exists, false otherwise.
     */
    boolean itemExists(IItemHandle itemHandle) throws TeamRepositoryException;

    /**
     * Creates the item in the database. <code>SimpleItem.getOwnerId</code> must return a non-null value
     */
    void createSimpleItem(SimpleItem item) throws TeamRepositoryException;

    /**
     * Creates an Auditable in the database, as createSimpleItem does for a SimpleItem.
     * saveAuditable requires the preceding state to already exist, so it cannot store a first
     * state.
     */
    void createAuditable(Auditable item) throws TeamRepositoryException;

    /**
     * Creates an UnmanagedItem in the database. Unlike createSimpleItem, no owner id rule is
     * stated here.
     */
    void createUnmanagedItem(UnmanagedItem item) throws TeamRepositoryException;

    /**
     * Updates the database representation of this item to match the state in memory.
     * <code>SimpleItem.getOwnerId</code> must not return null<br>
     * Cache refresh on transaction roll-back will be triggered via a post-roll-back task.
     *
     * @deprecated Replaced by {@link #saveItemInTxn(IItem, IContributorHandle, IInternalContentService)}
     */
    SimpleItem updateSimpleItem(SimpleItem item) throws TeamRepositoryException, StaleDataException;

    /**
     * Saves the state of the specified {@link Auditable item} under a new state identifier. Uses an optimistic update
     * strategy, i.e. it will check that the state corresponding to the preceding state id of the specified item exists
     * and that it is <em>not</em> the state of an item that is currently being worked on in the current transaction. The
     * latter condition is a sanity check and should never be violated. Cache refresh on transaction roll-back will be
     * triggered via a post-roll-back task.
     *
     * @param item the state of the {@link Auditable} to be saved under a new state identifier. Set the
     *            {@link Auditable#setPreviousState previousState} reference to the instance corresponding to the
     *            preceding state to ensure all {@link Auditable#isContinuedFrom isContinuedFrom} presumptions can be
     *            satisfied.
     * @throws TeamRepositoryException when one of the sanity checks fails or when the persistence operation fails.
     *
     * @deprecated Replaced by {@link #saveItemInTxn(IItem, IContributorHandle, IInternalContentService)}
     */
    void saveAuditable(Auditable item) throws TeamRepositoryException, StaleDataException;

    /**
     * Saves an UnmanagedItem. Unlike updateSimpleItem and saveAuditable, this is not deprecated
     * and returns nothing.
     */
    void saveUnmanagedItem(UnmanagedItem item) throws TeamRepositoryException;

    /**
     * Deletes all the database representation for this item. The item becomes unusable, and in contrast with
     * {@link #deleteAllStates(IConfigurationAwareItemHandle, ContributorHandle)} removes the stream association.
     * Cache refresh on transaction roll-back will be triggered via a post-roll-back task.
     *
     * @deprecated Replaced by {@link #deleteItemInTxn(IItemHandle, IContributorHandle)}
     */
    void delete(SimpleItemHandle itemHandle, ContributorHandle c) throws TeamRepositoryException;



    /** @deprecated Replaced by {@link #deleteItemInTxn(IItemHandle, IContributorHandle)}
     */
    void delete(AuditableHandle itemHandle, ContributorHandle c) throws TeamRepositoryException;

    /**
     * Deletes all the state data for this item for all configurations associated to the specified {@link Auditable item}.
     * In contrast with {@link #delete(AuditableHandle, ContributorHandle)} this operation has no effects on the
     * stream association of the specified item. Cache refresh on transaction roll-back will be triggered via a
     * post-roll-back task.
     *
     * @param item the {@link Auditable} whose state data is to be deleted for all configurations.
     * 
     * @param c the contributor of the operation.
     * @throws TeamRepositoryException when the delete operation of one of the persisted state fails.
     *
     * @deprecated Replaced by {@link #deleteItemInTxn(IItemHandle, IContributorHandle)}
     */
    void deleteAllStates(IConfigurationAwareItemHandle item, ContributorHandle c) throws TeamRepositoryException;

    /**
     * Permanently deletes all states except the initial one. The item becomes unusable. The initial state becomes
     * inactive. Cache refresh on transaction roll-back will be triggered via a post-roll-back task.
     *
     * @deprecated Replaced by {@link #deleteItemInTxn(IItemHandle, IContributorHandle)}
     */
    void deleteHistory(AuditableHandle itemHandle, ContributorHandle c) throws TeamRepositoryException;

    /**
     * Query the data store for the specified query. Performs paged query evaluation (i.e. includes the {@link QueryPaging}
     * structure from the supplied query into the code for execution).
     *
     * @param metadataProviderManager The metadata providers for resolving query element names to implementions
     * @param mappingService Service for mapping handles to internal data store identifiers
     * @param query The query to execute
     * @param attributes Attributes to select for each item found by the query
     * @param orderAttributes Select the order attributes in addition to the item attributes?
     * @param scalefactorProfileUuids an array of potential scalefactor profile uuids that the query should use to find the correct index to use
     * @return The results (as an array of array of Objects with index corresponding to the position of the attribute in the
     *         supplied list)
     * @throws InternalRepositoryException if an internal error occurred while executing the query.
     * @throws TeamRepositoryException if an unexpected exception occurred while executing the query
     */
    List<Object[]> queryData(IComponentMetadataProviderManagerService metadataProviderManager,
            IMappingService mappingService, AstQuery query, Object[] attributes, Boolean orderAttributes, UUID[] scalefactorProfileUuids)
                    throws InternalRepositoryException, TeamRepositoryException;

    /**
     * Query the data store for the specified query, for returning results to consumers on a server separate to the one on
     * which the query is being executed. Performs paged query evaluation (i.e. includes the {@link QueryPaging} structure from
     * the supplied query into the code for execution).
     *
     * @param metadataProviderManager The metadata providers for resolving query element names to implementions
     * @param mappingService Service for mapping handles to internal data store identifiers
     * @param query The query to execute
     * @param attributes Attributes to select for each item found by the query
     * @param orderAttributes Select the order attributes in addition to the item attributes?
     * @param scalefactorProfileUuids an array of potential scalefactor profile uuids that the query should use to find the correct index to use
     * @return The results
     * @throws InternalRepositoryException if an internal error occurred while executing the query.
     * @throws TeamRepositoryException if an unexpected exception occurred while executing the query
     */
    QueryFetchRows serverQueryData(IComponentMetadataProviderManagerService metadataProviderManager,
            IMappingService mappingService, AstQuery query, Object[] attributes, Boolean orderAttributes, UUID[] scalefactorProfileUuids)
                    throws InternalRepositoryException, TeamRepositoryException;

    /**
     * Return the state of the specified item as it was at the time of invocation of this method (i.e. do not return the
     * in-memory representation if an operation is being performed on the item by the current txn).
     *
     * Returns null if the item could not be found.
     *
     * Attributes is the list of all attributes that needs to be fetched this can be null to denote
     * that all attributes should be fetched.
     */
    Item fetchItem(ItemHandle handle, String[] attributes) throws TeamRepositoryException;

    /**
     * Fetch items of a single type. Entities are either in the cache or fetched from the database in a single query.
     *
     * @param itemType
     *            The type of item to fetch.
     * @param keys
     *            the list IDs (UUID).
     * @return The return types are covariant to allow the results to be assigned directly where a {@code List<IManagedItem>}
     *         is needed.
     * @throws TeamRepositoryException
     */
    List<ManagedItem> fetchItems(ItemType itemType, List<UUID> keys, String[] attributes) throws TeamRepositoryException;

    /**
     * performance enhancement for fetching multiple items where the caller does not need the
     * out of order results returned into a list that has their positions maintained
     * @param itemHandles The item handles for which to fetch all states.
     * @return List of fetched Items.
     */
    List<Item> fetchItems(List<IItemHandle> itemHandles) throws TeamRepositoryException;

    /**
     * Return the state of the specified item as it was at the time of invocation of this method (i.e. do not return the
     * in-memory representation if an operation is being performed on the item by the current txn).
     *
     * Throws TeamRepositoryException if the item could not be found.
     */
    IItem fetchState(ItemHandle itemHandle, String[] attributes) throws TeamRepositoryException;

    /**
     * Fetch given item states, optionally populating the attributes.
     *
     * @param itemHandles The item handles for which to fetch all states.
     * @param attributes The attributes to fetch.
     * @return List of fetched Items.
     */
    List<Item> fetchStates(List<? extends IItemHandle> itemHandles, String[] attributes) throws TeamRepositoryException;

    /**
     * Like fetchStates (but bypasses the cache)
     */
    IItemHandle[] fetchAllStates(ItemHandle itemHandle) throws InternalRepositoryException;

    /**
     * bulk form for fetchAllStates (more efficient)
     */
    IItemHandle[] fetchAllStates(ItemHandle[] itemHandle) throws InternalRepositoryException;

    /**
     * Like {@link #fetchAllStates(ItemHandle)} except it returns only the states modified since the specified timestamp
     * (inclusive).
     */
    IItemHandle[] fetchStatesModifiedSince(ItemHandle itemHandle, Timestamp since) throws InternalRepositoryException;

    /**
     * Go to the database to return the state of the specified item. (Bypasses the cache)
     */
    Item fetchStateBypassCache(IItemHandle stateHandle) throws InternalRepositoryException;

    /**
     * Go to the database to return the state of the specified item. (Bypasses the cache)
     */
    Item fetchStateBypassCache(IItemHandle stateHandle, boolean includeFutureContent) throws InternalRepositoryException;

    /**
     * Go to the database to return the state of the specified item. (Bypasses the cache)
     */
    Item fetchStateBypassCache(IItemHandle stateHandle, String[] attributes) throws InternalRepositoryException;

    /**
     * Go to the database to return the state of the specified item. (Bypasses the cache)
     */
    Item fetchStateBypassCache(IItemHandle stateHandle, String[] attributes, boolean includeFutureContent) throws InternalRepositoryException;

    /**
     * Notify transaction lifecycle listeners that another objection manager is now ready to commit.
     * @throws TeamRepositoryException
     */
    void preCommitNotify() throws TeamRepositoryException;

    /**
     * Notify transaction lifecycle listeners that the transaction has been committed.
     * @throws TeamRepositoryException
     */
    void postCommitNotify() throws TeamRepositoryException;

    /**
     * Notify transaction lifecycle listeners that the transaction has been rolled-back.
     */
    void rolledBack();

    /**
     * Sends a save event to the data store to persist item with the given contributor. The attributes are retained in
     * case the item/contributor pair is successfully saved.<p>
     *
     * Calling this API requires the context of an active transaction.
     *
     * @param item the item to save to the data store.
     * @param contributor the contributor under whom the item attributes are to be stored.
     * @param cia content service this is only needed if saving an item of type IConfigurationAwareItem has been given
     *            as there could be IStoredContent needed to be created.
     */
    UUID saveItemInTxn(IItem item, IContributorHandle contributor, IInternalContentService cia) throws TeamRepositoryException;

    /**
     * @param fromWebUI Is this called from web UI context?
     */
    UUID saveItemInTxn(IItem item, IContributorHandle contributor, IInternalContentService cia, boolean fromWebUI) throws TeamRepositoryException;

    /**
     * Records the item and contributor for the delete operation.
     * @param itemHandle - IHandle the item to be deleted.
     * @param contributor - IContributor the item owner, i.e. the user who is responsible for the delete operation.
     * @throws TeamRepositoryException
     */
    void deleteItemInTxn(IItemHandle itemHandle, IContributorHandle contributor) throws TeamRepositoryException;

    /**
     * Return true when there is are pending changes to the specified item being persisted at the end of the current
     * transaction.
     */
    boolean hasPendingChanges(IItemHandle itemHandle);

    /**
     * Persists the pending changes to the data store.
     *
     * @throws TeamRepositoryException
     */
    void executePendingChanges() throws TeamRepositoryException;

    /**
     * Visits all items with pending changes in the current transaction.
     *
     * @param visitor the visitor that will visit each of the pending items.
     */
    void visitPendingChanges(PendingChangesVisitor visitor);

    /**
     * Callback passed to visitPendingChanges. Saves and deletes arrive through separate methods,
     * so a visitor that needs only one kind must still implement both.
     */
    interface PendingChangesVisitor {
        /**
         * Called once for each item state queued for saving at the end of the transaction. isNew
         * is the flag the mediator passes along with it.
         */
        void acceptState(IItem item, boolean isNew);
        /**
         * A delete carries only a handle. As itemsDeletedInTxn notes, the handle may name a single
         * state or a whole item, depending on the kind of delete.
         */
        void acceptDelete(IItemHandle handle);
    }


    /**
     * Return list of item handles that were saved during this transaction
     */
    List<IItemHandle> statesSavedInTxn();

    /**
     * Return list of item handles that were deleted during this transaction, note that the pending items returned by this method
     * could be a state or an actual item depending upon the kind of delete operation it is.
     */
    List<IItemHandle> itemsDeletedInTxn();

    /**
     * checks to see if the given handle has been deleted or saved in txn, if it has then an exception is thrown
     */
    void abortTxnIfModified(IManagedItemHandle handle) throws TeamRepositoryException;

    /**
     * Records content before any item claims it. Per cleanupUnclaimedContent, new content is
     * timestamped and can later be found unclaimed if no item takes it. The real length,
     * compressed length, compression method and hash travel together and describe the same stream.
     */
    void rememberFutureContent(String fileName, LineDelimiter lineDelimiter, UUID contentId,
            UUID originalContentId, InputStream stream, long realLength, long compressedLength, CompressionMethod compressionMethod, HashCode hash, String mimeType)
            throws TeamRepositoryException;

    /**
     * Ties content to the item that holds it, so the content is no longer unclaimed. checkok is
     * passed through as given.
     */
    void claimOrConfirmContent(Item item, Content content, boolean checkok) throws TeamRepositoryException;

    /**
     * Accepts a List<?> of content ids and returns their stored metadata as StoredContent objects.
     */
    List<StoredContent> getContentMetadata(List<?> contentIds) throws TeamRepositoryException;

    /**
     * Receiver that fetchContent pushes content into, instead of returning it.
     */
    interface IContentReceiver {
        /**
         * May throw InternalRepositoryException to stop delivery.
         */
        void receiveContent(StoredContent dto) throws InternalRepositoryException;

    }

    /**
     * Reads through the given read-permission checker. The content reaches the caller only via
     * receiver.
     */
    void fetchContent(UUID id, IContentReceiver receiver, IContentReadPermissionChecker checker) throws TeamRepositoryException;

    /**
     * When Content is created/updated, it's initially marked with a timestap.
     * The transaction can commit, the conversation can finish, and then later, from timeout thread,
     * we can call this method to find out if the old content is claimed.
     * @throws InternalRepositoryException
     */
    void cleanupUnclaimedContent(long cutOffTime) throws InternalRepositoryException;
    /**
     * Looks up the delta predecessor recorded for a content model id.
     */
    UUID getContentDeltaPredecessor(UUID contentModelId) throws InternalRepositoryException;

    /**
     * Streams stored content to the extractor rather than returning it.
     */
    void readContent(UUID contentId, IStoredContentExtractor storedContentExtractor) throws InternalRepositoryException;

    /**
     * Stores a new StoredContent record.
     */
    void saveContent(StoredContent dto) throws InternalRepositoryException;

    /**
     * Updates a stored record and returns a UUID, unlike saveContent, which returns nothing.
     */
    UUID updateContent(StoredContent dto) throws InternalRepositoryException;

    /**
     * Existence check by content id.
     */
    boolean contentExists(UUID contentId) throws InternalRepositoryException;

    /**
     * Finds deleted items of one type within a deletion time window given by two Timestamps.
     */
    IItemQueryResult fetchDeletedItems(IItemType itemType, Timestamp deletedAfter, Timestamp deletedBefore) throws TeamRepositoryException;

    /**
     * Returns claim information for a single content id.
     */
    IContentClaimInfo fetchContentClaimInfo(UUID contentId) throws InternalRepositoryException;

    /**
     * Takes no cut-off argument, unlike cleanupUnclaimedContent.
     */
    void findAndRemoveOldUnreferencedContent() throws TeamRepositoryException;

    /**
     * This method is used to correct content which was not properly unclaimed from the old versions of items when uploading non-delta files.
     * This method assumes it is being called for an UnmanagedItem which is versionable and is not a delta file.
     * @param contentModelId
     *
     * @throws TeamRepositoryException
     */
    void unclaimContent(UUID contentModelId) throws TeamRepositoryException;


    /**
     * Returns each predecessor configuration paired with a timestamp, evaluated relative to the
     * given context configuration.
     */
    List<IConfigurationAwareRepositoryItemService.ConfigurationAndTimestamp> getPredecessorConfigurations(IConfigurationAwareItemHandle state, IConfiguration context) throws TeamRepositoryException;

    /**
     * Records the configuration a state is taken to come from.
     */
    void setPredecessorConfiguration(IConfigurationAwareItemHandle state, IConfigurationHandle configuration) throws TeamRepositoryException;

    /**
     * Returns the stream recorded as the origin of a state.
     */
    IConfigurationHandle getOriginalStreamForState(IConfigurationAwareItemHandle state) throws TeamRepositoryException;

    /**
     * histories and includeSeparateBranches widen the set of configurations returned.
     */
    List<IConfigurationHandle> getConfigurationsContainingItem(IConfigurationAwareItemHandle item, boolean histories, boolean includeSeparateBranches) throws TeamRepositoryException;

    /**
     * Membership test of one state against a single configuration.
     */
    boolean isStateInConfiguration(IConfigurationAwareItemHandle state, IConfiguration configuration) throws TeamRepositoryException;

}
