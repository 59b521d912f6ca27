/*
 * Routes each mediator call to one of two wrapped IMediatorService instances, a pre-migration one
 * and a post-migration one. The choice depends on a repository service boolean property that
 * inPostAddTables reads again on every call. While that property is true, saveNew goes to the pre
 * service, fetchCurrent tries the pre service first and then the post service, and most other
 * writes, deletes and history fetches throw. Once the property is false or unset, those same calls
 * go to the post service. Some reads and saves go to the post service whatever the property says,
 * the two counting methods go to the migration mediator, and every context-membership and import
 * method throws. The class holds no state beyond its three final delegates, so a change to the
 * property takes effect on the next call without rebuilding the wrapper.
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
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

/**
 * A decorator for the {@link IMediatorService} that can be used to
 * coordinate between a pre-migration {@link IMediatorService} and a
 * post-migration {@link IMediatorService} interface. The idea is that coalescing
 * the pre-migration behavior into a single wrapper will enable the interface
 * to be instantiated in this exceptional configuration, and used with the
 * same sort of code as when our service is operating normally.
 */
public class ConfigurationAwareMigrationMediatorService implements IMediatorService, IMigrationMediatorService, IItemContextMediatorService{

    /**
     * Used only while the populating flag is set: it is the target of both saveNew overloads and
     * the first lookup of both fetchCurrent overloads.
     */
    private final IMediatorService preMediatorService;
    /**
     * Target of every routed call once the flag clears, of the fixed-route calls in every flag
     * state, and of the fetchCurrent fallback while the flag is set.
     */
    private final IMediatorService postMediatorService;
    /**
     * Consulted only by getNumberOfUniqueItems and getNumberOfItemStates.
     */
    private final IMigrationMediatorService migrationMediatorService;

    /**
     * Stores the three delegates as given, with no checks. A delegate is dereferenced only when a
     * call is routed to it, so a null one fails only on that path.
     */
    public ConfigurationAwareMigrationMediatorService(IMediatorService pre,IMediatorService post,IMigrationMediatorService mig) {
        preMediatorService = pre;
        postMediatorService = post;
        migrationMediatorService = mig;
    }
    
    /**
     * For example, with the property unset, inPostAddTables returns true and the item is written
     * by the post service. With the property set to true, the pre service writes it.
     */
    public void saveNew(Connection conn, Item anItem) throws TeamRepositoryException {
        if (inPostAddTables()) {
            postMediatorService.saveNew(conn, anItem);
        } else {
            preMediatorService.saveNew(conn, anItem);
        }

   }

    /**
     * <F>saveItemStateOnly();</F>
     * 
     * @see IMediatorService#saveItemStateOnly
     */
    public void saveItemStateOnly(Connection conn, Item anItem) throws TeamRepositoryException {
        // Goes to the post service even while the flag is set, unlike saveNew.
        postMediatorService.saveItemStateOnly(conn, anItem);
    }

    /**
     * <F>saveNew();</F>
     * 
     * @see IMediatorService#saveNew
     */
    public void saveNew(Connection conn, List<Item> statesOfNewItem) throws TeamRepositoryException {
        // The whole list goes to a single delegate, chosen by one flag read. The list is never
        // split between the pre and post services.
        if (inPostAddTables()) {
            postMediatorService.saveNew(conn, statesOfNewItem);
        } else {
            preMediatorService.saveNew(conn, statesOfNewItem);
        }
    }

    /**
     * <F>save();</F>
     * 
     * @see IMediatorService#save
     */
    public void save(Connection conn, Item anItem) throws TeamRepositoryException {
        // New items created in the migration will be stored with this end call
        postMediatorService.save(conn, anItem);   
    }

    /**
     * <F>update();</F>
     * 
     * @see IMediatorService#update
     */
    public void update(Connection conn, Item currentState, Item... newStates)
            throws TeamRepositoryException {
        // While the version tables are being populated, this wrapper writes nothing and the caller
        // receives a TeamRepositoryException instead.
        if (inPostAddTables()) {
            postMediatorService.update(conn, currentState, newStates);
        } else {
            throw new TeamRepositoryException("This method's use during migration not yet implemented");
        }
        
    }

    /**
     * <F>itemExists();</F>
     * 
     * @see IMediatorService#itemExists
     */
    public boolean itemExists(Connection conn, ItemHandle handle)
    throws TeamRepositoryException {
        // Unsure if this will work properly during migration.
        return postMediatorService.itemExists(conn, handle);
    }

    /**
     * <F>delete();</F>
     * 
     * @see IMediatorService#delete
     */
    public void delete(Connection conn, ItemHandle anItemHandle, ContributorHandle contributor)
    throws TeamRepositoryException {
        // Routed like update: the post service deletes the item once the flag clears, and the call
        // throws while the flag is set.
        if (inPostAddTables()) {
            postMediatorService.delete(conn, anItemHandle, contributor);
        } else {
            throw new TeamRepositoryException("This method's use during migration not yet implemented");
        }
       
    }

    /**
     * <F>deleteAllStates();</F>
     * 
     * @see IMediatorService#deleteAllStates
     */
    public void deleteAllStates(Connection conn, ItemHandle anItemHandle,
            ContributorHandle contributor) throws TeamRepositoryException {
        // Same routing as delete, applied to every state of the handle's item.
        if (inPostAddTables()) {
            postMediatorService.deleteAllStates(conn, anItemHandle, contributor);
        } else {
            throw new TeamRepositoryException("This method's use during migration not yet implemented");
        }
        
    }
    
    /**
     * <F>deleteHistory();</F>
     * 
     * @see IMediatorService#deleteHistory
     */
    public void deleteHistory(Connection conn, AuditableHandle anAuditableHandle, UUID currentState)
            throws TeamRepositoryException {
        // Same flag check. currentState is passed through unchanged to the post service.
        if (inPostAddTables()) {
            postMediatorService.deleteHistory(conn, anAuditableHandle, currentState);
        } else {
            throw new TeamRepositoryException("This method's use during migration not yet implemented");
        }
    }

    /**
     * Throws in every flag state, so no background delete runs through this wrapper.
     */
    public void backgroundDelete(Connection conn, ItemHandle anItemHandle)
    throws TeamRepositoryException {
        throw new TeamRepositoryException("This method's use during migration not yet implemented");
    }
 
    
    /**
     * <F>fetchState();</F>
     * 
     * @see IMediatorService#fetchState
     */
    public Item fetchState(Connection conn, IItemHandle handle, String[] properties)
    throws InternalRepositoryException {
        // Reads from the post service in every flag state. Unlike fetchCurrent, the pre service is
        // never tried first.
        return postMediatorService.fetchState(conn, handle, properties);
    }

    /**
     * <F>fetchState();</F>
     */
    public Item fetchState(Connection conn, IItemHandle handle, String[] properties, boolean rewrite)
            throws InternalRepositoryException {
        return postMediatorService.fetchState(conn, handle, properties);
    }

    /**
     * <F>fetchMultipleStates();</F>
     * 
     * @see IMediatorService#fetchMultipleStates
     */
    public Item[] fetchMultipleStates(Connection conn, IItemHandle[] stateHandles,
            String[] properties) throws InternalRepositoryException {
        // Reads from the post service in every flag state, with the handles and properties passed
        // through unchanged.
        return postMediatorService.fetchMultipleStates(conn, stateHandles, properties);
    }

    /**
     * <F>fetchAllStates();</F>
     * 
     * @see IMediatorService#fetchAllStates
     */
    public ItemHandle[] fetchAllStates(Connection conn, UUID itemUuid)
    throws InternalRepositoryException {
        // While the flag is set this throws InternalRepositoryException, not the
        // TeamRepositoryException that the write methods throw, so callers catching only one type
        // must account for both.
        if (inPostAddTables()) {
            return postMediatorService.fetchAllStates(conn, itemUuid);
        } else {
            throw new InternalRepositoryException("This method's use during migration not yet implemented");
        }
    }
    
    public ItemHandle[] fetchAllStatesWithConfigurations(Connection conn, UUID itemUuid, List<IConfiguration> configurations, Timestamp modifiedSince)
            throws InternalRepositoryException {
        if (inPostAddTables()) {
            // The configuration list and the modifiedSince timestamp are forwarded to the post
            // service unchanged. This wrapper applies no filtering of its own.
            return postMediatorService.fetchAllStatesWithConfigurations(conn, itemUuid,configurations,modifiedSince);
        } else {
            throw new InternalRepositoryException("This method's use during migration not yet implemented");
        }
    }
    
    

    /**
     * <F>fetchAllStates();</F>
     * 
     * @see IMediatorService#fetchAllStates
     */
    public ItemHandle[] fetchAllStates(Connection conn, UUID[] itemUuids) throws InternalRepositoryException {
        // Array form of fetchAllStates with the same routing. All UUIDs go to the post service in
        // one call.
        if (inPostAddTables()) {
            return postMediatorService.fetchAllStates(conn, itemUuids);
        } else {
            throw new InternalRepositoryException("This method's use during migration not yet implemented");
        }
    }

    /**
     * <F>fetchStatesModifiedSince();</F>
     * 
     * @see IMediatorService#fetchStatesModifiedSince
     */
    public ItemHandle[] fetchStatesModifiedSince(Connection conn, UUID itemUuid,
            Timestamp modifiedSince) throws InternalRepositoryException {
        // Throws in every flag state.
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    /**
     * <F>fetchCurrent();</F>
     * 
     * @see IMediatorService#fetchCurrent
     */
    public Item fetchCurrent(Connection conn, UUID itemId, String[] properties)
    throws InternalRepositoryException {
        // Once the flag clears, the current state comes from the post service alone.
        if ( inPostAddTables() ) {
            return postMediatorService.fetchCurrent(conn, itemId, properties);
        } else {
            // For the moment, we give preference to the prior version tables during migration.
            // We need this fall back so that items recently migrated will not be let through.
            Item current = preMediatorService.fetchCurrent(conn, itemId, properties);
            // Null from the pre service is taken to mean the pre tables have no current state for
            // this id. For example, if item X exists only in the post tables, the pre lookup
            // returns null and the second lookup returns the post state. If X exists in both, the
            // pre state wins and the post service is not queried.
            if ( current != null ) {
                return current;
            } else {
                // If neither service holds the item, whatever the post service returns for a
                // missing item is returned here.
                return postMediatorService.fetchCurrent(conn, itemId, properties);
            }
        }
    }

    /**
     * <F>fetchCurrent();</F>
     * 
     * @see IMediatorService#fetchCurrent
     */
    public Item fetchCurrent(Connection conn, UUID itemId, String[] properties, boolean rewrite)
            throws InternalRepositoryException {
        // Same pre-first lookup as the three-argument overload, with the rewrite flag forwarded to
        // both delegates.
        if ( inPostAddTables() ) {
            return postMediatorService.fetchCurrent(conn, itemId, properties, rewrite);
        } else {
            // For the moment, we give preference to the prior version tables during migration.
            // We need this fall back so that items recently migrated will not be let through.
            Item current = preMediatorService.fetchCurrent(conn, itemId, properties, rewrite);
            if ( current != null ) {
                return current;
            } else {
                return postMediatorService.fetchCurrent(conn, itemId, properties, rewrite);
            }
        }
    }

    /**
     * <F>fetchMultipleCurrents();</F>
     * 
     * @see IMediatorService#fetchMultipleCurrents
     */
    public Item[] fetchMultipleCurrents(Connection conn, UUID[] itemIds, String[] properties)
            throws InternalRepositoryException {
        // Always served by the post service. There is no pre-first lookup, so during population
        // the result can differ from calling fetchCurrent once per id.
        return postMediatorService.fetchMultipleCurrents(conn, itemIds, properties);
    }

    public Item[] fetchMultipleCurrents(Connection conn, UUID[] itemIds, String[] properties,
            boolean rewrite)
            throws InternalRepositoryException {
        // Same fixed route as the three-argument overload, with rewrite forwarded.
        return postMediatorService.fetchMultipleCurrents(conn, itemIds, properties, rewrite);
    }

    public IGenericMediatorService getGenericMediatorService() {
        return null;
    }
    
    public void updateState(Connection conn, Item oldItem, Item newItem, boolean isCurrent) throws TeamRepositoryException {
        if (inPostAddTables()) {
            // Forwards isCurrent unchanged once the flag clears. While the flag is set, the call
            // throws InternalRepositoryException.
            postMediatorService.updateState(conn, oldItem, newItem, isCurrent);
        } else {
            throw new InternalRepositoryException("This method's use during migration not yet implemented");
        }
    }
    
    public IItemQueryResult fetchDeletedItems(Connection connection,
            IItemType itemType, Timestamp deletedAfter, Timestamp deletedBefore) throws TeamRepositoryException {
        if (inPostAddTables()) {
            // Both timestamp bounds go to the post service unchanged once the flag clears.
            return postMediatorService.fetchDeletedItems(connection, itemType, deletedAfter, deletedBefore);
        } else {
            throw new InternalRepositoryException("This method's use during migration not yet implemented");
        }
    }
    
    public long getNumberOfUniqueItems(Connection connection) throws InternalRepositoryException {
        // Counting is delegated to the migration mediator in every flag state. The pre and post
        // services are not consulted.
        return migrationMediatorService.getNumberOfUniqueItems(connection);
    }

    public long getNumberOfItemStates(Connection connection) throws InternalRepositoryException {
        // Same delegation as getNumberOfUniqueItems.
        return migrationMediatorService.getNumberOfItemStates(connection);
    }

    public boolean itemStateExists(Connection connection, ItemHandle itemHandle) throws InternalRepositoryException {
        // Throws in every flag state.
        throw new InternalRepositoryException("This method's use during migration not yet implemented");

    }

    /**
     * This method and each find, fetch and import method after it, up to
     * importNewAuditableCurrent, throw InternalRepositoryException whatever the flag says.
     */
    public List findAllItemIds(Connection connection) throws InternalRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List findItemIdsModifiedBefore(Connection connection, Timestamp modifiedBefore) throws InternalRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List findItemIdsModifiedBetween(Connection connection, Timestamp modifiedSinceTime, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List findDeletedItemIds(Connection connection, Timestamp modifiedSinceTime, Timestamp modifiedBefore) throws InternalRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List fetchModifiedStates(Connection connection, UUID itemId, Timestamp modifiedSinceTime, Timestamp modifiedBefore) throws InternalRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List fetchModifiedStatesBefore(Connection connection, UUID itemId, Timestamp modifiedBeforeTime) throws InternalRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void importItem(Connection connection, Item item, ItemImportStatus itemStatus) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void importAuditableCurrent(Connection connection, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void importNewAuditableCurrent(Connection connection, Auditable auditable, ItemImportStatus itemStatus) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }


    // The following methods are defined on IItemContextMediatorService, which itself
    // is not defined on IMediatorService, but it defines public members of classes that
    // implement it. So until it is restructured, those existing public members will
    // need to be defined here as well.
    
    public void addUserToContext(Connection connection, UUID contributorId, UUID contextId) throws TeamRepositoryException {
        // Each context-membership, context-URL and lock method from here to initializeLock throws
        // in every flag state. None of them delegates to any wrapped service.
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void addUsersToContext(Connection connection, IContributorHandle[] contributor, UUID context) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void removeUserFromContext(Connection connection, IContributorHandle contributor, UUID context) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void removeUsersFromContext(Connection connection, IContributorHandle[] contributor, UUID context) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void setPublic(Connection connection, UUID context, boolean isPublic) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public boolean isUserInContext(Connection connection, UUID contributorId, UUID contextId) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List<String> fetchMemberContexts(Connection connection, ContextMember member) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List<String> fetchAllContexts(Connection connection) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List<String> fetchContextMembers(Connection connection, UUID contextId) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List<String> fetchPublicContexts(Connection connection) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List<String> fetchPubliclyVisibleContexts(Connection connection) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }
    
    public void addContextURLMapping(Connection connection, String contextURL, UUID contextId) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void removeContextURLMapping(Connection connection, String contextURL) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List<String> removeContextURLMapping(Connection connection, UUID contextId) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public UUID fetchContextId(Connection connection, String contextURL) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public List<String> fetchContextURLsForID(Connection connection, UUID contextId) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public boolean isMemberInContext(Connection connection, ContextMember member, UUID contextId, boolean includeSubContexts)
            throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public ContextMember[] getContextMembers(Connection connection, UUID contextId, boolean includeSubContexts)
            throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void addMembersToContext(Connection connection, ContextMember[] members, UUID contextId)
            throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void removeMembersFromContext(Connection connection, ContextMember[] members, UUID contextId)
            throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void removeContext(Connection connection, UUID contextId) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void acquireLock(Connection connection, UUID contextId) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    public void initializeLock(Connection connection) throws TeamRepositoryException {
        throw new InternalRepositoryException("This method's use during migration not yet implemented");
    }

    /**
     * Reads the property anew on every call, so flipping it at runtime changes routing at once.
     * When the property is absent, getBooleanProperty returns the default false, this method
     * returns true, and calls go to the post service.
     */
    private boolean inPostAddTables() {
        // This property is set at the beginning of performing an "add configurations"
        // migration and stays true for the duration of all migration activity. For
        // now we have assumption that nobody is saved out in the repository during this 
        // time and so there shouldn't be any simultaneous venerability concerns that might
        // otherwise be associated with this type of global variable.
        boolean populatingVersionTables = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.populatingVersionTables", false);
        
        // The result is simply the negation of the property: set to true, routing goes to the pre
        // service; false or unset, it goes to the post service.
        if ( populatingVersionTables ) {
            return false;
        } else {
            return true;
        }
    }
    
}
