/*
 * Forwards every call of three mediator interfaces to one wrapped service, so a subclass only
 * overrides the operations it wants to change. The constructor stores the same object under three
 * field types, casting it to the migration and item-context interfaces. Item save, delete, fetch
 * and storage calls go through the IMediatorService view. State counts, imports and item-id
 * searches go through the migration view. Context membership, URL mapping and lock calls go
 * through the item-context view. No state is kept besides these references, and no method adds its
 * own checks, ordering or exception handling.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.IConfigurationAwareItemHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.IItemContextMediatorService;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

/**
 * A useful base class for writing new mediators since it automatically delegates
 * to the wrapped service. It implements all the interfaces needed by almost
 * all data access mediator services.
 *
 */
public abstract class MediatorServiceDelegator implements IMediatorService, IMigrationMediatorService, IItemContextMediatorService {
    /**
     * Primary view of the wrapped service, used for saving, deleting, fetching and storage sizing,
     * and also by fetchDeletedItems even though that method sits among the migration calls.
     */
    private final IMediatorService mediatorSvc;
    /**
     * Same object as mediatorSvc, typed as the migration interface.
     */
    private final IMigrationMediatorService migrationSvc;
    /**
     * Same object again, typed for context, URL mapping and lock calls; all three fields are
     * final, so the wrapped service cannot be swapped after construction.
     */
    private final IItemContextMediatorService itemContextMediatorSvc;

    /**
     * The wrapped service must implement all three interfaces: if it does not, the two casts throw
     * ClassCastException here rather than at the first migration or context call. A null argument
     * passes both casts and leaves all three fields null, so the failure instead appears as a
     * NullPointerException on the first forwarded call.
     */
    public MediatorServiceDelegator(IMediatorService realSvc ) {
        mediatorSvc = realSvc;
        migrationSvc = (IMigrationMediatorService) realSvc;
        itemContextMediatorSvc = (IItemContextMediatorService) realSvc;
    }

    /**
     * Returns the wrapped object itself, not this delegator, so calls made through the result
     * bypass any overrides in a subclass.
     */
    public IMediatorService _getMediatorService() {
        return mediatorSvc;
    }

    /**
     * Returns the same object as _getMediatorService, typed as the migration interface; it
     * bypasses subclass overrides in the same way.
     */
    public IMigrationMediatorService _getMigrationMediatorService() {
        return migrationSvc;
    }

    /**
     * The single-item and list forms of saveNew forward separately, so a subclass that overrides
     * one overload leaves the other going straight to the wrapped service.
     */
    public void saveNew(Connection conn, Item anItem) throws TeamRepositoryException {
        mediatorSvc.saveNew(conn, anItem);
    }

    public void saveNew(Connection conn, List<Item> statesOfNewItem) throws TeamRepositoryException {
        mediatorSvc.saveNew(conn, statesOfNewItem);
    }

    public boolean itemExists(Connection conn, ItemHandle handle) throws TeamRepositoryException {
        boolean result = mediatorSvc.itemExists(conn, handle);
        return result;
    }

    /**
     * Answered through the migration view, whereas itemExists uses mediatorSvc. Since both are the
     * same object, the split only decides which interface method a subclass must override to
     * intercept the call.
     */
    public boolean itemStateExists(Connection connection, ItemHandle itemHandle) throws InternalRepositoryException {
        boolean result = migrationSvc.itemStateExists(connection, itemHandle);
        return result;
    }

    /**
     * Nothing is cached, so each call is answered afresh by the wrapped service.
     */
    public long getNumberOfItemStates(Connection connection) throws InternalRepositoryException {
        long numberOfItemStates = migrationSvc.getNumberOfItemStates(connection);
        return numberOfItemStates;
    }

    public long getNumberOfUniqueItems(Connection connection) throws InternalRepositoryException {
        long numberOfUniqueItems = migrationSvc.getNumberOfUniqueItems(connection);
        return numberOfUniqueItems;
    }

    /**
     * The three delete forms are separate pass-throughs. Overriding delete in a subclass does not
     * change deleteAllStates, deleteHistory or backgroundDelete.
     */
    public void delete(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor)
    throws TeamRepositoryException {
        mediatorSvc.delete(conn, anItemHandle, contributor);
    }

    public void deleteAllStates(Connection conn, ItemHandle anItemHandle,
            ContributorHandle contributor) throws TeamRepositoryException {
        mediatorSvc.deleteAllStates(conn, anItemHandle, contributor);
    }

    public void deleteHistory(Connection conn, AuditableHandle anAuditableHandle,
            UUID currentState) throws TeamRepositoryException {
        mediatorSvc.deleteHistory(conn, anAuditableHandle, currentState);
    }

    public void backgroundDelete(Connection conn, ItemHandle anItemHandle) throws TeamRepositoryException {
        mediatorSvc.backgroundDelete(conn, anItemHandle);
    }

    /**
     * Single-id and array forms of fetchAllStates are distinct overloads and forward
     * independently.
     */
    public ItemHandle[] fetchAllStates(Connection conn, UUID itemUuid) throws InternalRepositoryException {
        ItemHandle[] results = mediatorSvc.fetchAllStates(conn, itemUuid);
        return results;
    }

    /**
     * The configuration list and modifiedSince timestamp are passed on unchanged, so handling of
     * an empty list or a null timestamp is up to the wrapped service.
     */
    public ItemHandle[] fetchAllStatesWithConfigurations(Connection conn, UUID itemUuid,
            List<IConfiguration> configurations, Timestamp modifiedSince) throws InternalRepositoryException {
        ItemHandle[] results = mediatorSvc.fetchAllStatesWithConfigurations(conn, itemUuid, configurations, modifiedSince);
        return results;
    }

    public Collection<IConfigurationAwareItemHandle> fetchStateHandlesInChangeSet(Connection connection, IChangeSet changeSet)
            throws InternalRepositoryException {
        return mediatorSvc.fetchStateHandlesInChangeSet(connection, changeSet);
    }

    public ItemHandle[] fetchAllStates(Connection conn, UUID[] itemUuids) throws InternalRepositoryException {
        ItemHandle[] results = mediatorSvc.fetchAllStates(conn, itemUuids);
        return results;
    }

    public ItemHandle[] fetchStatesModifiedSince(Connection conn, UUID itemUuid,
            Timestamp modifiedSince) throws InternalRepositoryException {
        ItemHandle[] results = mediatorSvc.fetchStatesModifiedSince(conn, itemUuid, modifiedSince);
        return results;
    }

    /**
     * The three-argument form does not fill in a rewrite flag. It calls the wrapped service's own
     * three-argument method, so whatever default that service applies stays in force.
     */
    public Item fetchCurrent(Connection conn, UUID itemId, String[] properties) throws InternalRepositoryException {
        Item results = mediatorSvc.fetchCurrent(conn, itemId, properties);
        return results;
    }

    public Item fetchCurrent(Connection conn, UUID itemId, String[] properties, boolean rewrite) throws InternalRepositoryException {
        Item results = mediatorSvc.fetchCurrent(conn, itemId, properties, rewrite);
        return results;
    }

    /**
     * Id order and the meaning of the properties array are kept exactly as given, because the
     * arrays are passed through without copying or filtering.
     */
    public Item[] fetchMultipleCurrents(Connection conn, UUID[] itemIds, String[] properties) throws InternalRepositoryException {
        Item[] results = mediatorSvc.fetchMultipleCurrents(conn, itemIds, properties);
        return results;
    }

    public Item[] fetchMultipleCurrents(Connection conn, UUID[] itemIds, String[] properties, boolean rewrite) throws InternalRepositoryException {
        Item[] results = mediatorSvc.fetchMultipleCurrents(conn, itemIds, properties, rewrite);
        return results;
    }

    public ItemHandle[] fetchCurrentStateHandles(Connection txConnection, UUID[] itemIds) throws InternalRepositoryException {
        return mediatorSvc.fetchCurrentStateHandles(txConnection, itemIds);
    }

    /**
     * Returns the wrapped service's generic mediator; this class holds none of its own.
     */
    @Override
    public IGenericMediatorService getGenericMediatorService() {
        IGenericMediatorService results = mediatorSvc.getGenericMediatorService();
        return results;
    }

    /**
     * Takes IItemHandle rather than ItemHandle, matching the interface signature, and forwards
     * without converting.
     */
    public Item[] fetchMultipleStates(Connection conn, IItemHandle[] stateHandles, String[] properties) throws InternalRepositoryException {
        Item[] results = mediatorSvc.fetchMultipleStates(conn, stateHandles, properties);
        return results;
    }

    public Item fetchState(Connection connection, IItemHandle itemHandle, String[] properties) throws InternalRepositoryException {
        Item results = mediatorSvc.fetchState(connection, itemHandle, properties);
        return results;
    }

    public Item fetchState(Connection connection, IItemHandle itemHandle, String[] properties, boolean rewrite) throws InternalRepositoryException {
        Item results = mediatorSvc.fetchState(connection, itemHandle, properties, rewrite);
        return results;
    }

    /**
     * save, update and updateState are independent pass-throughs. Intercepting writes in a
     * subclass means overriding each one that callers use.
     */
    public void save(Connection conn, Item anItem) throws TeamRepositoryException {
        mediatorSvc.save(conn, anItem);
    }

    /**
     * The varargs newStates array is handed on as is, so a call with no new states forwards a
     * zero-length array.
     */
    public void update(Connection conn, Item currentState, Item... newStates) throws TeamRepositoryException {
        mediatorSvc.update(conn, currentState, newStates);
    }

    public void updateState(Connection conn, Item oldItem, Item newItem, boolean isCurrent) throws TeamRepositoryException {
        mediatorSvc.updateState(conn, oldItem, newItem, isCurrent);
    }

    /**
     * Import calls go through the migration view. The status object is passed on for the wrapped
     * service to fill in.
     */
    public void importAuditableCurrent(Connection conn, Auditable importedObj, ItemImportStatus status)
    throws TeamRepositoryException {
        migrationSvc.importAuditableCurrent(conn, importedObj, status);
    }

    public void importNewAuditableCurrent(Connection conn, Auditable importedObj, ItemImportStatus status)
    throws TeamRepositoryException {
        migrationSvc.importNewAuditableCurrent(conn, importedObj, status);
    }

    /**
     * Returns the wrapped service's raw List unchanged; its element type is whatever that service
     * puts in it.
     */
    public List fetchModifiedStates(Connection conn, UUID itemId, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime)
    throws InternalRepositoryException {
        List results = migrationSvc.fetchModifiedStates(conn, itemId, modifiedSinceTime, modifiedBeforeTime);
        return results;
    }

    public List fetchModifiedStatesBefore(Connection conn, UUID itemId, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
        List results = migrationSvc.fetchModifiedStatesBefore(conn, itemId, modifiedBeforeTime);
        return results;
    }

    public List findAllItemIds(Connection connection) throws InternalRepositoryException {
        List results = migrationSvc.findAllItemIds(connection);
        return results;
    }

    public List findDeletedItemIds(Connection conn, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime)
    throws InternalRepositoryException {
        List results = migrationSvc.findDeletedItemIds(conn, modifiedSinceTime, modifiedBeforeTime);
        return results;
    }

    public List findItemIdsModifiedBetween(Connection connection, Timestamp after, Timestamp before)
    throws InternalRepositoryException {
        List results = migrationSvc.findItemIdsModifiedBetween(connection, after, before);
        return results;
    }

    public List findItemIdsModifiedBefore(Connection connection, Timestamp before) throws InternalRepositoryException {
        List results = migrationSvc.findItemIdsModifiedBefore(connection, before);
        return results;
    }

    /**
     * Routed through mediatorSvc, not migrationSvc, despite its place among the migration methods.
     */
    public IItemQueryResult fetchDeletedItems(Connection conn,
            IItemType itemType, Timestamp deletedAfter, Timestamp deletedBefore)
    throws TeamRepositoryException {
        IItemQueryResult result = mediatorSvc.fetchDeletedItems(conn, itemType,
                deletedAfter, deletedBefore);
        return result;
    }

    /**
     * Like the auditable imports, the item and its status object go straight to the migration
     * view.
     */
    public void importItem(Connection conn, Item importedObj, ItemImportStatus itemStatus)
    throws TeamRepositoryException {
        migrationSvc.importItem(conn, importedObj, itemStatus);
    }

    /**
     * The array form and the single-user form below forward to different methods, so neither is
     * built on the other here.
     */
    public void addUsersToContext(Connection conn, IContributorHandle[] contributors, UUID contextId)
    throws TeamRepositoryException {
        itemContextMediatorSvc.addUsersToContext(conn, contributors,  contextId);
    }

    public void addUserToContext(Connection conn, UUID userId, UUID contextId)
    throws TeamRepositoryException {
        itemContextMediatorSvc.addUserToContext(conn, userId, contextId);
    }

    public void removeUsersFromContext(Connection conn, IContributorHandle[] contributors,
            UUID contextId) throws TeamRepositoryException {
        itemContextMediatorSvc.removeUsersFromContext(conn, contributors, contextId);
    }

    public void removeUserFromContext(Connection conn, IContributorHandle contributor, UUID contextId)
    throws TeamRepositoryException {
        itemContextMediatorSvc.removeUserFromContext(conn, contributor, contextId);
    }

    /**
     * The publik flag is forwarded unchanged for the given context id.
     */
    public void setPublic(Connection conn, UUID contextId, boolean publik)
    throws TeamRepositoryException {
        itemContextMediatorSvc.setPublic(conn, contextId, publik);
    }

    public boolean isUserInContext(Connection conn, UUID userId, UUID contextId)
    throws TeamRepositoryException {
        return itemContextMediatorSvc.isUserInContext(conn, userId, contextId);
    }

    public List<String> fetchMemberContexts(Connection conn, ContextMember member)
    throws TeamRepositoryException {
        return itemContextMediatorSvc.fetchMemberContexts(conn, member);
    }

    public List<String> fetchAllContexts(Connection conn)
    throws TeamRepositoryException {
        return itemContextMediatorSvc.fetchAllContexts(conn);
    }

    public List<String> fetchPublicContexts(Connection conn)
    throws TeamRepositoryException {
        return itemContextMediatorSvc.fetchPublicContexts(conn);
    }

    public List<String> fetchPubliclyVisibleContexts(Connection conn)
    throws TeamRepositoryException {
        return itemContextMediatorSvc.fetchPubliclyVisibleContexts(conn);
    }

    public List<String> fetchContextMembers(Connection conn, UUID contextId)
    throws TeamRepositoryException {
        return itemContextMediatorSvc.fetchContextMembers(conn, contextId);
    }

    public void addContextURLMapping(Connection conn, String contextURL, UUID contextId)
    throws TeamRepositoryException {
        itemContextMediatorSvc.addContextURLMapping(conn, contextURL, contextId);
    }

    /**
     * This overload removes a single URL and returns nothing. The UUID overload below returns the
     * list produced by the wrapped service.
     */
    public void removeContextURLMapping(Connection conn, String contextURL)
    throws TeamRepositoryException {
        itemContextMediatorSvc.removeContextURLMapping(conn, contextURL);
    }

    public List<String> removeContextURLMapping(Connection conn, UUID contextId)
    throws TeamRepositoryException {
        return itemContextMediatorSvc.removeContextURLMapping(conn, contextId);
    }

    public UUID fetchContextId(Connection conn, String contextURL)
    throws TeamRepositoryException {
        // The context id for the URL is returned as the wrapped service gives it; a URL with no
        // mapping yields whatever that service returns.
        UUID contectId = itemContextMediatorSvc.fetchContextId(conn, contextURL);
        return contectId;
    }

    public List<String> fetchContextURLsForID(Connection conn, UUID contextId)
    throws TeamRepositoryException {
        List<String> contextURLs = itemContextMediatorSvc.fetchContextURLsForID(conn, contextId);
        return contextURLs;
    }

    /**
     * includeSubContexts is passed through, so whether nested contexts count is decided entirely
     * by the wrapped service.
     */
    public boolean isMemberInContext(Connection conn, ContextMember member, UUID contextId,
            boolean includeSubContexts) throws TeamRepositoryException {
        return itemContextMediatorSvc.isMemberInContext(conn, member, contextId, includeSubContexts);
    }

    public ContextMember[] getContextMembers(Connection conn, UUID contextId,
            boolean includeSubContexts) throws TeamRepositoryException {
        return itemContextMediatorSvc.getContextMembers(conn, contextId, includeSubContexts);
    }

    /**
     * Member arrays are forwarded without copying, so the wrapped service sees the caller's array.
     */
    public void addMembersToContext(Connection conn, ContextMember[] members, UUID contextId)
    throws TeamRepositoryException {
        itemContextMediatorSvc.addMembersToContext(conn, members, contextId);
    }

    public void removeMembersFromContext(Connection conn, ContextMember[] members, UUID contextId)
    throws TeamRepositoryException {
        itemContextMediatorSvc.removeMembersFromContext(conn, members, contextId);
    }

    public void removeContext(Connection conn, UUID contextId)
    throws TeamRepositoryException {
        itemContextMediatorSvc.removeContext(conn, contextId);
    }

    /**
     * Lock setup and acquisition both go to the item-context view on the caller's connection; any
     * ordering between initializeLock and acquireLock is left to callers and the wrapped service.
     */
    public void acquireLock(Connection conn, UUID contextId)
    throws TeamRepositoryException {
        itemContextMediatorSvc.acquireLock(conn, contextId);
    }

    public void initializeLock(Connection conn)
    throws TeamRepositoryException {
        itemContextMediatorSvc.initializeLock(conn);
    }

    /**
     * Forwarded to mediatorSvc like the other save calls; there is no separate behavior for
     * writing only the state.
     */
    public void saveItemStateOnly(Connection conn, Item anItem)
    throws TeamRepositoryException {
        mediatorSvc.saveItemStateOnly(conn, anItem);
    }

    /**
     * The handle array is passed through, and the size is returned exactly as the wrapped service
     * computes it.
     */
    public long calculateItemStorageSize(Connection conn, IItemHandle[] itemHandles)
            throws TeamRepositoryException {
        return mediatorSvc.calculateItemStorageSize(conn, itemHandles);
    }
}
