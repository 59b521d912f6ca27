/*
 * Declares the data-access contract for repository items and their stored content. Items are
 * created, saved and deleted through separate methods for simple, auditable and unmanaged kinds,
 * and fetched by handle or by item type plus UUID list. A transaction-scoped group of methods
 * records saves and deletes as pending changes, then exposes them through a visitor and through
 * handle lists, next to pre-commit, post-commit and rollback hooks. Content is handed over as a
 * stream with its lengths, compression and hash, then tied to an item, and read back through
 * callback receivers.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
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
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

import java.io.InputStream;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * Low-level interface for item, query, transaction and content data access.  <br />
 * <b>THIS API IS UNSUPPORTED AND SHOULD NOT BE USED BY APPLICATIONS</b>
 * @unsupported
 */
public interface IRepositoryDataMediator {
    /**
     * Callback pair passed to visitPendingChanges: a saved state arrives through acceptState with
     * a flag marking a new item, and a delete arrives through acceptDelete with only the deleted
     * item's handle.
     */
    public interface PendingChangesVisitor
    {
        public void acceptState(IItem state, boolean isNew);
        public void acceptDelete(IItemHandle handle);
    }
    /**
     * These re-export Contributor's fixed identifiers so implementers can use them without
     * referring to Contributor directly.
     */
    static final UUID ADMIN_UUID = Contributor.ADMIN_UUID;
    static final UUID GUEST_UUID = Contributor.GUEST_UUID;
	/**
	 * COMPLETE is null, so passing it as an intrinsicProperties argument is exactly the same as
	 * passing null. The meaning of null is left to implementations.
	 */
	static final String[] COMPLETE = null;
	
    /**
     * Looks up the per-type service by EMF class, and reports failure only as
     * InternalRepositoryException.
     */
    IMediatorService serviceFor(EClass type) throws InternalRepositoryException;

    /**
     * The metadata-provider manager and mapping service are passed on each call, as with
     * queryData, not held by the mediator.
     */
    RepositoryRoot getRepositoryRoot(IComponentMetadataProviderManagerService componentMetadataProviderManager,
                                     IMappingService mappingService)
      throws TeamRepositoryException;

    boolean itemExists(IItemHandle itemHandle) throws TeamRepositoryException;

    void createSimpleItem(SimpleItem item) throws TeamRepositoryException;

    void createAuditable(Auditable item) throws TeamRepositoryException;

    void createUnmanagedItem(UnmanagedItem item) throws TeamRepositoryException;

    /**
     * Unlike saveAuditable, this returns a SimpleItem. Both declare StaleDataException on top of
     * TeamRepositoryException.
     */
    SimpleItem updateSimpleItem(SimpleItem item) throws TeamRepositoryException, StaleDataException;

    void saveAuditable(Auditable item) throws TeamRepositoryException, StaleDataException;

    void saveUnmanagedItem(UnmanagedItem item) throws TeamRepositoryException;

    /**
     * The overload is chosen at compile time from the handle's static type, and both overloads
     * take the contributor making the delete.
     */
    void delete(SimpleItemHandle itemHandle, ContributorHandle modifiedBy) throws TeamRepositoryException;

    void delete(AuditableHandle itemHandle, ContributorHandle modifiedBy) throws TeamRepositoryException;

    /**
     * Each result row comes back as an untyped Object[]. positionalParameters is passed alongside
     * the query AST rather than bound into it.
     */
    List<Object[]> queryData(IComponentMetadataProviderManagerService componentMetadataProviderManager,
                             IMappingService mappingService, AstQuery query, Object[] positionalParameters)
      throws InternalRepositoryException, TeamRepositoryException;

    Item fetchItem(ItemHandle handle, String[] intrinsicProperties) throws TeamRepositoryException;

    /**
     * The type-plus-UUID form returns ManagedItem, while the handle-list form below returns Item
     * and takes no property selection.
     */
    List<ManagedItem> fetchItems(ItemType itemType, List<UUID> uuids, String[] intrinsicProperties) throws TeamRepositoryException;

    List<Item> fetchItems(List<IItemHandle> handles) throws TeamRepositoryException;

    IItem fetchState(ItemHandle itemHandle, String[] intrinsicProperties) throws TeamRepositoryException;

    List<Item> fetchStates(ItemType itemType, List<UUID> stateIds, String[] intrinsicProperties) throws TeamRepositoryException;

    List<Item> fetchStates(List<? extends IItemHandle> stateHandles, String[] intrinsicProperties) throws TeamRepositoryException;

    /**
     * Returns handles for the states, not the states themselves, so callers fetch content
     * separately, for example through fetchStates.
     */
    IItemHandle[] fetchAllStates(ItemHandle itemHandle) throws InternalRepositoryException;

    /**
     * Takes no property selection and declares only InternalRepositoryException, unlike
     * fetchState.
     */
    Item fetchStateBypassCache(IItemHandle handle) throws InternalRepositoryException;

    void preCommitNotify() throws TeamRepositoryException;

    void postCommitNotify() throws TeamRepositoryException;

    /**
     * Asks the data-mediator to cleanup in-txn caches etc.
     */
    void rolledBack();

    // Pending txn updates
    UUID saveItemInTxn(IItem item, IContributorHandle modifiedBy, IInternalContentService contentService) throws TeamRepositoryException;

    /**
     * Like saveItemInTxn, this takes the contributor making the change.
     */
    void deleteItemInTxn(IItemHandle itemHandle, IContributorHandle modifiedBy) throws TeamRepositoryException;

    void visitPendingChanges(PendingChangesVisitor visitor);

    List<IItemHandle> statesSavedInTxn();

    List<IItemHandle> itemsDeletedInTxn();

    void abortTxnIfModified(IManagedItemHandle handle) throws TeamRepositoryException;

    // Content handling

    void rememberFutureContent(String contentType, LineDelimiter delimiter,
           UUID contentId, UUID baseId, InputStream is, long rawLength,
           long storedLength, CompressionMethod compressionMethod, HashCode contentHash, String alg) throws TeamRepositoryException;
    /**
     * The isNew flag here parallels the one in PendingChangesVisitor.acceptState.
     */
    void claimOrConfirmContent(Item item, Content content, boolean isNew) throws TeamRepositoryException;

    List<StoredContent> getContentMetadata(List<?> contentIds) throws TeamRepositoryException;
    /**
     * Delivers the stored content through an IContentReceiver callback instead of returning it.
     * readContent uses an IStoredContentExtractor the same way.
     */
    void fetchContent(UUID id, IContentReceiver receiver) throws TeamRepositoryException;
    /**
     * The cutoff is a raw long timestamp compared against content age.
     */
    void cleanupUnclaimedContent(long veryOldTimestamp) throws InternalRepositoryException;

    UUID getContentDeltaPredecessor(UUID id) throws InternalRepositoryException;

    void readContent(UUID id, IStoredContentExtractor extractor) throws InternalRepositoryException;
    void saveContent(StoredContent content) throws InternalRepositoryException;
    boolean contentExists(UUID contentId) throws InternalRepositoryException;

    /**
     * Callback used by fetchContent, and receiveContent may itself throw
     * InternalRepositoryException back into the fetch.
     */
    public static interface IContentReceiver {
        void receiveContent(StoredContent content) throws  InternalRepositoryException;
    }
}
