/*
 * Finds items of a sync rule's item type that were modified since the rule's last search, as
 * candidates for outgoing sync, then decides item by item whether the rule should handle them.
 * findItemsToSync builds a query for items whose modified time is later than the last search time
 * and stores a new search time in the rule's sync info. When the query has results, it loads
 * shared state: ids of items already linked to proxies, the external and item managers, whether
 * the external type can be created, whether a type qualifier is set, the project area and the
 * enabled team area ids. canSyncHandle reads all of that state, so it is meant to be called after
 * findItemsToSync has returned a non-empty result.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.service.IInteropExternalManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.interop.service.internal.utils.ServerQueryResult;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.util.NLS;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements logic to find items that may need outgoing synchronization (meaning: get the info from Jazz, map it in some way (e.g., via item manager info), and create or update an item in
 * some external repository.)
 */
public class FindItemsToSync extends AbstractInteropSynchronize {
    /**
     * Name of the query model reference compared against the rule's project area in
     * modifiedItemsQuery.
     */
    static final String PROJECT_AREA = "projectArea";
    /**
     * Name of the date-time field the query filters on.
     */
    static final String MODIFIED = "modified";

    /**
     * Only the service and rule are set here; the remaining state is filled in by findItemsToSync.
     */
    public FindItemsToSync(InteropService s, SyncRule r) {
        super(s);
        syncRule(r);
    }

    /**
     * Main method
     * @throws TeamRepositoryException
     */
    public ServerQueryResult<IItemHandle> findItemsToSync() throws TeamRepositoryException {
        // With no item type, nothing is queried and no search time is saved.
        IItemType itemType = syncRule().getSyncItemType();
        if (itemType == null) {
            return null;
        }
        debug("Searching for {0} items that may need outgoing sync", itemType.getName());
        // Taken before the query is built, so an item modified after this instant has a later
        // modified time than the stored search time and is found by the next search.
        final long nextSearchTime = now();
        final ServerQueryResult<IItemHandle> aQueryResult = findModifiedItems();
        final SyncInfo syncInfo = getSyncInfo(syncRule(), true);
        // Saved even when findModifiedItems returned null, so a rule with no earlier time gets one
        // on this call.
        syncInfo.setLastSearchTime(new Timestamp(nextSearchTime));
        doSaveSyncRuleInfo(syncRule(), syncInfo);
        // With no hits, none of the per-item state below is loaded.
        if (aQueryResult == null || !aQueryResult.hasNext()) {
            return aQueryResult;
        }
        findItemsLinkedToProxiesFor(itemType);
        // Must run before buildEnabledTeamAreaIdsFor, because that method reads the project area
        // set here.
        filterItemsNotApplicableToSyncRule();
        buildEnabledTeamAreaIdsFor();
        return aQueryResult;
    }

    /**
     * For a known set of enabled multi-teams we can quickly disregard items from the incremental sync scan that are not in those team areas.
     */
    private void buildEnabledTeamAreaIdsFor() {
        // Without a project area the id set stays empty, and canSyncHandle then applies no
        // team-area restriction.
        if (projectArea() != null) {
            this.teamAreaHierarchy(projectArea().getTeamAreaHierarchy());
            teamAreaHandles(((ISyncRule) syncRule()).getEnabledTeamAreas());
            for (ITeamAreaHandle teamAreaHandle : teamAreaHandles()) {
                enabledTeamAreaIds().add(teamAreaHandle.getItemId());
            }
        }
    }

    /**
     * Despite its name, this method only caches the rule's managers and flags for canSyncHandle;
     * it removes nothing.
     */
    private void filterItemsNotApplicableToSyncRule() throws TeamRepositoryException {
        this.externalManager(getExternalManager(syncRule().getExternalManager()));
        this.canCreateExternalObject(externalManager().canCreateObject(syncRule().getExternalTypeName()));
        this.itemManager(getItemManager(syncRule().getItemManager()));
        // A qualifier counts as present only when it is non-null and non-empty.
        this.hasQualifier(syncRule().getSyncItemTypeQualifier() != null && syncRule().getSyncItemTypeQualifier().length() != 0);
        this.projectArea(getSyncRuleProjectArea(syncRule()));
    }

    /**
     * Find all of the item handles of the specified type that are linked to any interop proxy. It's only used in this case to avoid touching an item that has already been linked.
     * 
     * @param itemType
     * @throws TeamRepositoryException
     */
    private void findItemsLinkedToProxiesFor(IItemType itemType) throws TeamRepositoryException {
        List<IItemHandle> linkedItems = findLinkedItemHandles(itemType, false);
        // The set is sized to the list; a null list leaves an empty set.
        this.linkedItemIds(new HashSet<UUID>(linkedItems == null ? 0 : linkedItems.size()));
        if (linkedItems != null) {
            for (IItemHandle itemHandle : linkedItems) {
                linkedItemIds().add(itemHandle.getItemId());
            }
        }
    }

    /**
     * This is some logic to determine if the specified item should be considered by this sync rule for possible outgoing synchronization.
     * 
     * @param handle item handle to check
     * @return true if the item should be considered for synchronization
     * @throws TeamRepositoryException
     */
    public boolean canSyncHandle(IItemHandle handle) throws TeamRepositoryException {
        IProcessArea itemProcessArea = null;
        // When a qualifier is set, the item manager has the final say on whether the rule applies.
        if (hasQualifier() && !itemManager().syncRuleApplies(syncRule(), handle)) {
            return false;
        }
        // This is null when the lookup fails; see getProcessArea.
        itemProcessArea = this.getProcessArea(handle);
        // An item is rejected only when both project areas are known and they differ.
        if ((projectArea() != null && itemProcessArea != null) && !(projectArea().sameItemId(itemProcessArea.getProjectArea()))) {
            return false;
        }
        // An item already linked to a proxy of this same rule is accepted before the creatability
        // check. It passes even when external objects can't be created. An item linked to another
        // rule's proxy falls through to the checks below.
        if (linkedItemIds().contains(handle.getItemId())) {
            IExternalProxy proxy = this.findProxybyTargetItem(handle);
            if (proxy != null && proxy.getSyncRuleHandle() != null && (syncRule().sameItemId(proxy.getSyncRuleHandle()))) {
                return true;
            }
        }
        if (!this.canCreateExternalObject()) {
            return false;
        }
        // A non-empty set requires the item to sit in a team area that is enabled or has an
        // enabled ancestor; a null or project-level process area fails.
        if (!enabledTeamAreaIds().isEmpty()) {
            if (! (itemProcessArea instanceof ITeamArea)) {
                return false;
            }
            if (! this.isParentEnabled(itemProcessArea)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks upward from the item's team area until an enabled id is found or getParent returns
     * null. For example, with team C under B under enabled A, it checks C, then B, then A and
     * returns true.
     */
    private boolean isParentEnabled(IProcessArea itemProcessArea) {
        ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) itemProcessArea;
        boolean enabled = false;
        while (teamAreaHandle != null) {
            if (enabledTeamAreaIds().contains(teamAreaHandle.getItemId())) {
                enabled = true;
                break;
            }
            teamAreaHandle = teamAreaHierarchy().getParent(teamAreaHandle);
        }
        return enabled;
    }

    private IProcessArea getProcessArea(IItemHandle aHandle) {
        IProcessArea itemProcessArea;
        try {
            // Any exception is turned into null, which makes the project check pass and the
            // team-area check fail when enabled teams exist.
            itemProcessArea = itemManager().getProcessArea(aHandle);
        } catch (Exception e) {
            itemProcessArea = null;
        }
        return itemProcessArea;
    }

    protected ServerQueryResult<IItemHandle> findModifiedItems() throws TeamRepositoryException {
        // Falls back to the rule's own modified time when no search time has been recorded.
        Timestamp sinceTime = interopService().getLastSearchTime(syncRule());
        if (sinceTime == null && syncRule().modified() != null) {
            sinceTime = new Timestamp(syncRule().modified().getTime());
        }
        // With neither time available, null is returned; findItemsToSync still saves a search
        // time, so the next run has one.
        if (sinceTime == null) {
            return null;
        }
        IItemType itemType = syncRule().getSyncItemType();
        // Unlike findItemsToSync, a missing item type is an error here.
        if (itemType == null) {
            throw new InternalRepositoryException(NLS.bind("syncItemType is not defined for sync rule {0}", syncRule().getName()));
        }
        return modifiedItemsQuery(itemType, sinceTime);
    }

    private ServerQueryResult<IItemHandle> modifiedItemsQuery(IItemType itemType, Timestamp sinceTime) throws InternalRepositoryException {
        // this type needs to have a query model
        IDynamicQueryModel dqm = dynamicQueryModelFor(itemType);
        IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance((IItemQueryModel) dqm);
        /**
         * We know this is a valid property from a developer standpoint.
         */
        IDateTimeField dtField = (IDateTimeField) dqm.getField(MODIFIED);
        // Compares the modified field with the first argument created on the query, the
        // since-time.
        IPredicate aFilter = dtField._gt(q.newDateTimeArg());
        // The project-area branch is taken only if the type's model has that reference and the
        // rule has a project area.
        boolean isProjectArea = dqm.getAllReferences().contains(PROJECT_AREA) && syncRule().getProjectArea() != null;
        if (isProjectArea) {
            IDynamicQueryModel rIModel = dqm.getReference(PROJECT_AREA);
            /**
             * This should be a valid reference for the model type.
             */
            aFilter._and(((ISingleItemQueryModel) rIModel)._eq(q.newItemHandleArg()));
            debug("Query on {0}  for outgoing sync is using project area: {1}", itemType.getName(), syncRule().getProjectArea());
        } else {
            debug("Query on {0} for outgoing sync does not include project area in filter", itemType.getName());
        }
        q.filter(aFilter);
        // The result object holds the query together with the parameter values supplied below.
        ServerQueryResult<IItemHandle> r = new ServerQueryResult<IItemHandle>(this.interopService().serverQueryService());
        r.query(q);
        // Values are given in the order the arguments were created: the time first, then the
        // project area handle.
        if (isProjectArea) {
            r.parms(new Object[] { sinceTime, syncRule().getProjectArea() });
        } else {
            r.parms(new Object[] { sinceTime });
        }
        return r;
    }

    private IDynamicQueryModel dynamicQueryModelFor(IItemType itemType) throws InternalRepositoryException {
        IDynamicItemQueryModel queryModel = itemType.getQueryModel();
        // A type without a query model can't be searched, so an exception is thrown instead of
        // returning null.
        if (queryModel == null) {
            throw new InternalRepositoryException(NLS.bind("Query model not defined for {0}; cannot do outgoing synchronization for that type", itemType.getName()));
        }
        return (IDynamicQueryModel) queryModel;
    }

    /**
     * Created empty so the isEmpty check in canSyncHandle works; ids are only ever added by
     * buildEnabledTeamAreaIdsFor.
     */
    private Set<UUID> fEnabledTeamAreaIds = new HashSet<UUID>();

    /**
     * @return the fSyncRule
     */
    private SyncRule syncRule() {
        return fSyncRule;
    }

    /**
     * @param r the fSyncRule to set
     */
    private void syncRule(SyncRule r) {
        this.fSyncRule = r;
    }

    private List<ITeamAreaHandle> teamAreaHandles() {
        return fTeamAreaHandles;
    }

    private void teamAreaHandles(List<ITeamAreaHandle> handles) {
        this.fTeamAreaHandles = handles;
    }

    private Set<UUID> enabledTeamAreaIds() {
        return fEnabledTeamAreaIds;
    }

    private Set<UUID> linkedItemIds() {
        return fLinkedItemIds;
    }

    private void linkedItemIds(Set<UUID> aSet) {
        this.fLinkedItemIds = aSet;
    }

    private ITeamAreaHierarchy teamAreaHierarchy() {
        return fTeamAreaHierarchy;
    }

    private void teamAreaHierarchy(ITeamAreaHierarchy aTeamHierarchy) {
        this.fTeamAreaHierarchy = aTeamHierarchy;
    }

    private IInteropExternalManager externalManager() {
        return fExternalManager;
    }

    private void externalManager(IInteropExternalManager aManager) {
        this.fExternalManager = aManager;
    }

    private boolean canCreateExternalObject() {
        return fCanCreateExternalObject;
    }

    private void canCreateExternalObject(boolean aFlag) {
        this.fCanCreateExternalObject = aFlag;
    }

    private IInteropItemManager itemManager() {
        return fItemManager;
    }

    private void itemManager(IInteropItemManager aManager) {
        this.fItemManager = aManager;
    }

    private boolean hasQualifier() {
        return fHasQualifier;
    }

    private void hasQualifier(boolean aFlag) {
        this.fHasQualifier = aFlag;
    }

    private IProjectArea projectArea() {
        return fProjectArea;
    }

    private void projectArea(IProjectArea aProjectArea) {
        this.fProjectArea = aProjectArea;
    }

    private List<ITeamAreaHandle> fTeamAreaHandles;

    /**
     * Ids of items linked to any proxy of the item type; it is filled by findItemsToSync before
     * canSyncHandle runs.
     */
    private Set<UUID> fLinkedItemIds;

    private ITeamAreaHierarchy fTeamAreaHierarchy;

    private IInteropExternalManager fExternalManager;

    /**
     * Whether the external manager reports that it can create the rule's external type; without
     * it, only already-linked items pass.
     */
    private boolean fCanCreateExternalObject;

    private IInteropItemManager fItemManager;

    private boolean fHasQualifier;

    private IProjectArea fProjectArea;

    private SyncRule fSyncRule;
}
