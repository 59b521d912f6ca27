/*
 * Forwards every data-access call to one underlying mediator implementation, exposing it through
 * the three interfaces for item storage, migration and context membership at once. The constructor
 * casts the single service it receives to each interface and keeps the three typed references.
 * Each method then passes its arguments unchanged to the reference for the interface that declares
 * it, and returns that call's result or lets its exception propagate. The class holds no other
 * state and needs no particular call order. Being abstract, it is only instantiated through a
 * subclass, which can override any single method to intercept that operation while inheriting
 * plain forwarding for the rest.
 */
package com.ibm.team.repository.service.internal.dataaccess;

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
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

/**
 * A delegate wrapper for an instance of {@link IMediatorService},
 * {@link IMigrationMediatorService} and {@link IItemContextMediatorService}.
 */
public abstract class MediatorServiceDelegator implements IMediatorService, IMigrationMediatorService, IItemContextMediatorService {

    /**
     * Receives the item calls such as saving, updating, deleting and fetching items and their
     * states.
     */
    private final IMediatorService mediatorSvc;
    /**
     * Same object as mediatorSvc, typed as IMigrationMediatorService; it receives the import,
     * state-count and id lookups by time range.
     */
    private final IMigrationMediatorService migrationSvc;
    /**
     * Same object again, typed as IItemContextMediatorService; it receives every context
     * membership, context URL mapping and lock call.
     */
    private final IItemContextMediatorService itemContextMediatorSvc;

    /**
     * realSvc must implement all three interfaces: if it lacks either of the other two, the cast
     * throws ClassCastException here, at construction, rather than at the first migration or
     * context call. A null realSvc passes both casts and leaves all three fields null, so every
     * later forwarded call fails with NullPointerException.
     */
    public MediatorServiceDelegator(IMediatorService realSvc) {
        this.mediatorSvc = realSvc;
        this.migrationSvc = (IMigrationMediatorService)realSvc;
        this.itemContextMediatorSvc = (IItemContextMediatorService)realSvc;
    }

    /**
     * Returns the wrapped service itself, so a caller that uses it reaches the implementation
     * directly and bypasses any override a subclass makes in this delegator.
     */
    public IMediatorService _getMediatorService() {
        return mediatorSvc;
    }

    /**
     * Returns the same object as _getMediatorService, only typed as the migration interface; this
     * class has no matching accessor for the context interface.
     */
    public IMigrationMediatorService _getMigrationMediatorService() {
        return migrationSvc;
    }

    /**
     * The single-item and list overloads of saveNew each forward to their own counterpart; the
     * overload is chosen by the static argument type, so a List<Item> never reaches the
     * single-item form.
     */
    public void saveNew(Connection conn, Item anItem) throws TeamRepositoryException {
        mediatorSvc.saveNew(conn, anItem);
    }

    public void saveNew(Connection conn, List<Item> statesOfNewItem) throws TeamRepositoryException {
        mediatorSvc.saveNew(conn, statesOfNewItem);
    }

    public boolean itemExists(Connection conn, ItemHandle handle) throws TeamRepositoryException {
        // The result is held in a local only to return it; no check or change is applied, and the
        // fetch methods below follow the same pattern.
        boolean _returnValue = mediatorSvc.itemExists(conn, handle);
        return _returnValue;
    }

    /**
     * Routed through migrationSvc, not mediatorSvc, although both refer to one object; only
     * InternalRepositoryException can escape.
     */
    public boolean itemStateExists(Connection connection, ItemHandle itemHandle) throws InternalRepositoryException {
        boolean _returnValue = migrationSvc.itemStateExists(connection, itemHandle);
        return _returnValue;
    }

    /**
     * Both counts come back as long straight from the migration service with no caching, so each
     * call reaches the underlying service again.
     */
    public long getNumberOfItemStates(Connection connection) throws InternalRepositoryException {
        long _returnValue = migrationSvc.getNumberOfItemStates(connection);
        return _returnValue;
    }

    public long getNumberOfUniqueItems(Connection connection) throws InternalRepositoryException {
        long _returnValue = migrationSvc.getNumberOfUniqueItems(connection);
        return _returnValue;
    }

    /**
     * The three delete variants and backgroundDelete are forwarded separately; none calls another
     * within this class, so overriding one in a subclass does not affect the others.
     */
    public void delete(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor) throws TeamRepositoryException {
        mediatorSvc.delete(conn, anItemHandle, contributor);
    }

    public void deleteAllStates(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor) throws TeamRepositoryException {
        mediatorSvc.deleteAllStates(conn, anItemHandle, contributor);
    }

    public void deleteHistory(Connection conn, AuditableHandle anAuditableHandle, UUID currentState) throws TeamRepositoryException {
        mediatorSvc.deleteHistory(conn, anAuditableHandle, currentState);
    }

    public void backgroundDelete(Connection conn, ItemHandle anItemHandle) throws TeamRepositoryException {
        mediatorSvc.backgroundDelete(conn, anItemHandle);
    }

    /**
     * Single-UUID fetchAllStates; the array comes straight from the wrapped service.
     */
    public ItemHandle[] fetchAllStates(Connection conn, UUID itemUuid) throws InternalRepositoryException {
        ItemHandle[] _returnValue = mediatorSvc.fetchAllStates(conn, itemUuid);
        return _returnValue;
    }

    /**
     * The configuration list and modifiedSince timestamp are passed through exactly as given, null
     * included; this class interprets neither.
     */
    public ItemHandle[] fetchAllStatesWithConfigurations(Connection conn, UUID itemUuid, List<IConfiguration> configurations,
            Timestamp modifiedSince) throws InternalRepositoryException {
        ItemHandle[] _returnValue = mediatorSvc.fetchAllStatesWithConfigurations(conn, itemUuid, configurations, modifiedSince);
        return _returnValue;
    }

    /**
     * Array overload of fetchAllStates, selected by the UUID[] argument type.
     */
    public ItemHandle[] fetchAllStates(Connection conn, UUID[] itemUuids) throws InternalRepositoryException {
        ItemHandle[] _returnValue = mediatorSvc.fetchAllStates(conn, itemUuids);
        return _returnValue;
    }

    public ItemHandle[] fetchStatesModifiedSince(Connection conn, UUID itemUuid, Timestamp modifiedSince) throws InternalRepositoryException {
        ItemHandle[] _returnValue = mediatorSvc.fetchStatesModifiedSince(conn, itemUuid, modifiedSince);
        return _returnValue;
    }

    /**
     * The three-argument fetchCurrent forwards to the wrapped service's own three-argument form
     * instead of calling the four-argument method here, so a subclass overriding only the rewrite
     * variant does not see these calls.
     */
    public Item fetchCurrent(Connection conn, UUID itemId, String[] properties) throws InternalRepositoryException {
        Item _returnValue = mediatorSvc.fetchCurrent(conn, itemId, properties);
        return _returnValue;
    }
    
    public Item fetchCurrent(Connection conn, UUID itemId, String[] properties, boolean rewrite) throws InternalRepositoryException {
        Item _returnValue = mediatorSvc.fetchCurrent(conn, itemId, properties, rewrite);
        return _returnValue;
    }

    /**
     * Same split as fetchCurrent: each overload forwards to its own counterpart, so overriding one
     * in a subclass leaves the other untouched.
     */
    public Item[] fetchMultipleCurrents(Connection conn, UUID[] itemIds, String[] properties) throws InternalRepositoryException {
        Item[] _returnValue = mediatorSvc.fetchMultipleCurrents(conn, itemIds, properties);
        return _returnValue;
    }
    
    public Item[] fetchMultipleCurrents(Connection conn, UUID[] itemIds, String[] properties, boolean rewrite) throws InternalRepositoryException {
        Item[] _returnValue = mediatorSvc.fetchMultipleCurrents(conn, itemIds, properties, rewrite);
        return _returnValue;
    }

    /**
     * Hands out the wrapped service's generic mediator directly, so calls made through it never
     * pass through this delegator.
     */
    public IGenericMediatorService getGenericMediatorService() {
        IGenericMediatorService _returnValue = mediatorSvc.getGenericMediatorService();
        return _returnValue;
    }

    public Item[] fetchMultipleStates(Connection conn, IItemHandle[] stateHandles, String[] properties) throws InternalRepositoryException {
        Item[] _returnValue = mediatorSvc.fetchMultipleStates(conn, stateHandles, properties);
        return _returnValue;
    }

    /**
     * The fetchState overloads likewise forward independently, with the rewrite flag passed
     * unchanged.
     */
    public Item fetchState(Connection conn, IItemHandle handle, String[] properties) throws InternalRepositoryException {
        Item _returnValue = mediatorSvc.fetchState(conn, handle, properties);
        return _returnValue;
    }
    
    public Item fetchState(Connection conn, IItemHandle handle, String[] properties, boolean rewrite) throws InternalRepositoryException {
        Item _returnValue = mediatorSvc.fetchState(conn, handle, properties, rewrite);
        return _returnValue;
    }

    public void save(Connection conn, Item anItem) throws TeamRepositoryException {
        mediatorSvc.save(conn, anItem);
    }

    /**
     * Called with no new states, it forwards the empty array Java creates for the varargs
     * parameter; the array itself is passed, not copied.
     */
    public void update(Connection conn, Item currentState, Item... newStates) throws TeamRepositoryException {
        mediatorSvc.update(conn, currentState, newStates);
    }

    /**
     * isCurrent is forwarded as given; this class does not check it against the two items.
     */
    public void updateState(Connection conn, Item oldItem, Item newItem, boolean isCurrent) throws TeamRepositoryException {
        mediatorSvc.updateState(conn, oldItem, newItem, isCurrent);
    }

    /**
     * Both auditable import methods go to migrationSvc and pass the caller's ItemImportStatus
     * reference itself.
     */
    public void importAuditableCurrent(Connection connection, Auditable auditable, ItemImportStatus itemStatus)
            throws TeamRepositoryException {
        migrationSvc.importAuditableCurrent(connection, auditable, itemStatus);
    }

    public void importNewAuditableCurrent(Connection connection, Auditable auditable, ItemImportStatus itemStatus)
            throws TeamRepositoryException {
        migrationSvc.importNewAuditableCurrent(connection, auditable, itemStatus);
    }

    /**
     * Returns a raw List from the migration service; its element type is not declared anywhere in
     * this class.
     */
    public List fetchModifiedStates(Connection connection, UUID itemId, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime)
            throws InternalRepositoryException {
        List _returnValue = migrationSvc.fetchModifiedStates(connection, itemId, modifiedSinceTime, modifiedBeforeTime);
        return _returnValue;
    }

    public List fetchModifiedStatesBefore(Connection connection, UUID itemId, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
        List _returnValue = migrationSvc.fetchModifiedStatesBefore(connection, itemId, modifiedBeforeTime);
        return _returnValue;
    }

    /**
     * The item-id lookups differ only in the time bounds they forward: none, a before bound, or
     * since and before bounds.
     */
    public List findAllItemIds(Connection connection) throws InternalRepositoryException {
        List _returnValue = migrationSvc.findAllItemIds(connection);
        return _returnValue;
    }

    public List findDeletedItemIds(Connection connection, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime)
            throws InternalRepositoryException {
        List _returnValue = migrationSvc.findDeletedItemIds(connection, modifiedSinceTime, modifiedBeforeTime);
        return _returnValue;
    }

    public List findItemIdsModifiedBetween(Connection connection, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime)
            throws InternalRepositoryException {
        List _returnValue = migrationSvc.findItemIdsModifiedBetween(connection, modifiedSinceTime, modifiedBeforeTime);
        return _returnValue;
    }

    public List findItemIdsModifiedBefore(Connection connection, Timestamp modifiedBefore) throws InternalRepositoryException {
        List _returnValue = migrationSvc.findItemIdsModifiedBefore(connection, modifiedBefore);
        return _returnValue;
    }

    /**
     * Routed through mediatorSvc, unlike the neighbouring time-range lookups, which go to
     * migrationSvc.
     */
    public IItemQueryResult fetchDeletedItems(Connection connection, IItemType itemType, Timestamp deletedAfter, Timestamp deletedBefore)
            throws TeamRepositoryException {
        IItemQueryResult _returnValue = mediatorSvc.fetchDeletedItems(connection, itemType, deletedAfter, deletedBefore);
        return _returnValue;
    }

    /**
     * importItem takes any Item, unlike the two auditable import methods, and is forwarded to
     * migrationSvc in the same way.
     */
    public void importItem(Connection connection, Item item, ItemImportStatus itemStatus) throws TeamRepositoryException {
        migrationSvc.importItem(connection, item, itemStatus);
    }

    /**
     * From here on, every context method forwards to itemContextMediatorSvc; plural forms take
     * contributor arrays, singular forms take one contributor or ids, and each goes to its own
     * counterpart.
     */
    public void addUsersToContext(Connection connection, IContributorHandle[] contributor, UUID context) throws TeamRepositoryException {
        itemContextMediatorSvc.addUsersToContext(connection, contributor, context);
    }

    public void addUserToContext(Connection connection, UUID contributorId, UUID contextId) throws TeamRepositoryException {
        itemContextMediatorSvc.addUserToContext(connection, contributorId, contextId);
    }

    public void removeUsersFromContext(Connection connection, IContributorHandle[] contributor, UUID context) throws TeamRepositoryException {
        itemContextMediatorSvc.removeUsersFromContext(connection, contributor, context);
    }

    public void removeUserFromContext(Connection connection, IContributorHandle contributor, UUID context) throws TeamRepositoryException {
        itemContextMediatorSvc.removeUserFromContext(connection, contributor, context);
    }

    public void setPublic(Connection connection, UUID context, boolean isPublic) throws TeamRepositoryException {
        itemContextMediatorSvc.setPublic(connection, context, isPublic);
    }

    /**
     * Membership checks return the wrapped service's answer directly, without caching.
     */
    public boolean isUserInContext(Connection connection, UUID contributorId, UUID contextId) throws TeamRepositoryException {
        return itemContextMediatorSvc.isUserInContext(connection, contributorId, contextId);
    }

    public List<String> fetchMemberContexts(Connection connection, ContextMember member) throws TeamRepositoryException {
        return itemContextMediatorSvc.fetchMemberContexts(connection, member);
    }
    
    public List<String> fetchAllContexts(Connection connection) throws TeamRepositoryException {
        return itemContextMediatorSvc.fetchAllContexts(connection);
    }

    public List<String> fetchPublicContexts(Connection connection) throws TeamRepositoryException {
        return itemContextMediatorSvc.fetchPublicContexts(connection);
    }

    public List<String> fetchPubliclyVisibleContexts(Connection connection) throws TeamRepositoryException {
        return itemContextMediatorSvc.fetchPubliclyVisibleContexts(connection);
    }

    public List<String> fetchContextMembers(Connection connection, UUID contextId) throws TeamRepositoryException {
        return itemContextMediatorSvc.fetchContextMembers(connection, contextId);
    }

    /**
     * URL mappings are added by URL and id; removal is overloaded by URL or by context id, and the
     * id form returns the list the wrapped service gives back.
     */
    public void addContextURLMapping(Connection connection, String contextURL, UUID contextId) throws TeamRepositoryException {
        itemContextMediatorSvc.addContextURLMapping(connection, contextURL, contextId);
    }

    public void removeContextURLMapping(Connection connection, String contextURL) throws TeamRepositoryException {
        itemContextMediatorSvc.removeContextURLMapping(connection, contextURL);
    }
    
    public List<String> removeContextURLMapping(Connection connection, UUID contextId) throws TeamRepositoryException {
        return itemContextMediatorSvc.removeContextURLMapping(connection, contextId);
    }

    /**
     * Returns whatever id the wrapped service maps to the URL; if it returns null, so does this
     * method.
     */
    public UUID fetchContextId(Connection connection, String contextURL) throws TeamRepositoryException {
        UUID contectId= itemContextMediatorSvc.fetchContextId(connection, contextURL);
        return contectId;
    }

    public List<String> fetchContextURLsForID(Connection connection, UUID contextId) throws TeamRepositoryException {
        List<String> contextURLs = itemContextMediatorSvc.fetchContextURLsForID(connection, contextId);
        return contextURLs;
    }

    /**
     * includeSubContexts is passed unchanged to both member queries.
     */
    public boolean isMemberInContext(Connection connection, ContextMember member, UUID contextId, boolean includeSubContexts) throws TeamRepositoryException {
        return itemContextMediatorSvc.isMemberInContext(connection, member, contextId, includeSubContexts);
    }
    
    public ContextMember[] getContextMembers(Connection connection, UUID contextId, boolean includeSubContexts) throws TeamRepositoryException {
        return itemContextMediatorSvc.getContextMembers(connection, contextId, includeSubContexts);
    }
    
    public void addMembersToContext(Connection connection, ContextMember[] members, UUID contextId) throws TeamRepositoryException {
        itemContextMediatorSvc.addMembersToContext(connection, members, contextId);
    }
    
    public void removeMembersFromContext(Connection connection, ContextMember[] members, UUID contextId) throws TeamRepositoryException {
        itemContextMediatorSvc.removeMembersFromContext(connection, members, contextId);
    }
    
    public void removeContext(Connection connection, UUID contextId) throws TeamRepositoryException {
        itemContextMediatorSvc.removeContext(connection, contextId);
    }
    
    /**
     * acquireLock and initializeLock are only forwarded; this delegator holds no lock state of its
     * own.
     */
    public void acquireLock(Connection connection, UUID contextId) throws TeamRepositoryException {
        itemContextMediatorSvc.acquireLock(connection, contextId);
    }

	public void initializeLock(Connection connection) throws TeamRepositoryException {
		itemContextMediatorSvc.initializeLock(connection);
		
	}

	@Override
	public void saveItemStateOnly(Connection connection, Item anItem) throws TeamRepositoryException {
		mediatorSvc.saveItemStateOnly(connection, anItem);
	}

}
