/*
 * Manages change-set configurations on the repository server. It reads current versions through a
 * cache manager, moves change sets from open to completed to committed, discards them, deletes
 * their configurations and orphaned version mappings, and records which change sets each one
 * depends on. A change set and its configuration are looked up by the same id. Completing changes
 * both of them, discarding deletes both, and committing updates the parent stream and then deletes
 * the change-set configuration, marking its versions unreferenced. Writes run inside
 * transaction-service transactions, and after each save or delete the cache manager is given the
 * saved or removed item.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.ItemHandleSet;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCommonUtil;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl.VersionQueryModelImpl;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

/**
 * The services listed here must be available to this service; the getters used below, such as
 * getTransactionService and getServerQueryService, reach them. Each public method takes a value
 * from startCounter and passes it to a counter update in a finally block. That way the call is
 * recorded under its own name even when it throws.
 */
@Service(
        requiredServices = {ICounterService.class,
                IInternalVVCConfigurationCacheService.class,
                IVVCConfigurationCacheService.class,
                IRepositoryItemService.class,
                IServerQueryService.class,
                ITransactionService.class,
                IInternalTransactionService.class,
                IContributorService.class,
                IServerDescriptionService.class,
                IItemCleanupService.class,
                IJPIMappingService.class
        })
public class FoundationVVCConfigurationManager extends AbstractService implements IInternalConfigurationManagementService, ILocalConfigurationManagementService {

    // Used to build typed handles from the bare UUIDs that data queries return: VERSION_ECLASS for
    // ignored previous versions, CHANGESET_ECLASS for dependency change sets.
    private static final EClass VERSION_ECLASS = ItemUtil.getEClass("Version", "com.ibm.team.vvc");
    private static final EClass CHANGESET_ECLASS = ItemUtil.getEClass("ChangeSet", "com.ibm.team.vvc");

    // Every read goes through this cache manager, and every save or delete in this class is
    // followed by a matching handle/replace/remove call on it.
    private LocalConfigMgmtCacheManager cacheManager;

    // Passed to getConfigurationFromCache as the kind of configuration expected: ChangeSetMutable
    // when completing, Stream for a commit's parent. A null is passed when the caller accepts any
    // kind.
    private enum Type {
        Stream, Baseline, ChangeSetMutable, ChangeSetImmutable, StreamOrBaseline, ChangeSet
    }

    // Selects which versions of a configuration setUnReferencedFlag marks; deleting a
    // configuration uses allVersions.
    public enum UnReferencedActionScope {
        allVersions, currentVersions, nonCurrentVersions, specifiedVersions
    }

    @Override
    public Map<String, VersionInfoInternal> getVersions(String configurationId, Collection<String> conceptUris) throws TeamRepositoryException {
        long start = startCounter();
        try {
            // A null configuration and a null or empty concept list are both rejected before the
            // cache is touched, so the cache manager never sees an empty request.
            if (configurationId == null) {
                throw new TeamRepositoryException("Configuration must not be null");
            }

            if (conceptUris == null || conceptUris.size() <= 0) {
                throw new TeamRepositoryException("Concept list must not be null or empty");
            }

            // The result comes straight from the cache manager's current-versions lookup for the
            // given concepts; the flags are passed as they stand.
            Map<String, VersionInfoInternal> internalResult = this.cacheManager.getInternalCurrentVersionsForConcepts(configurationId, conceptUris, true, false, true);

            return internalResult;
        } finally {
            this.updateInternalCounter("getVersions", start);
        }
    }

    @Override
    public void deleteConfiguration(String configurationId) throws TeamRepositoryException {
        long start = this.startCounter();
        try {
            // A public delete carries no concept list, so setUnReferencedFlag receives null for
            // the concepts to remove.
            deleteConfiguration(configurationId, null);
        } finally {
            this.updateInternalCounter("deleteConfiguration", start);
        }
    }

    private void deleteConfiguration(final String configurationId, final Collection<String> conceptsToRemoveFromChangeSet) throws TeamRepositoryException {
        long start = this.startCounter();
        try {
            // Unlike the other checks in this class, this one throws an unchecked
            // IllegalArgumentException rather than a TeamRepositoryException.
            if (configurationId == null) {
                throw new IllegalArgumentException("configurationId must not be null");
            }

            final Configuration configuration = getConfiguration(configurationId);
            if (configuration == null) {
                throw new ItemNotFoundException("Configuration does not exist in repository: " + configurationId);
            }

            // Only change-set configurations may be deleted; a stream or baseline id fails here
            // before any transaction starts.
            if (!isChangeSet(configuration)) {
                throw new TeamRepositoryException("Invalid configuration type. Cannot delete configurations other than changeset or immutable changeset: " + configurationId);
            }

            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
                @Override
                public Void run() throws TeamRepositoryException {
                    IRepositoryItemService repositoryItemService = getRepositoryItemService();
                    // The item delete, the unreferenced marking and the cache removal run in one
                    // transaction. A failure in the marking therefore also undoes the repository
                    // delete. The cache is updated last, only after both repository steps
                    // returned.
                    repositoryItemService.deleteItem(configuration);
                    // Mark the versions in this configuration as unreferenced.
                    setUnReferencedFlag(configuration, UnReferencedActionScope.allVersions, false,null, conceptsToRemoveFromChangeSet);
                    cacheManager.handleRemoveConfiguration(configuration);

                    return null;
                }
            });
        } finally {
            this.updatePrivateCounter("deleteConfiguration", start);
        }
    }



    @Override
    public void deleteOrphanedMappingsForConfiguration(final UUID configuration) throws TeamRepositoryException {
        long start = this.startCounter();
        try {
            // only delete mappings if the configuration no longer exists
            BaseConfigurationQueryModel.ConfigurationQueryModel configurationQueryModel = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
            IItemQuery query = IItemQuery.FACTORY.newInstance(configurationQueryModel);
            query.filter(configurationQueryModel.itemId()._eq(query.newUUIDArg()));
            query.distinct();
            // One row is enough to prove the configuration exists, so the query stops after the
            // first match.
            query.setResultLimit(1);
            IItemQueryResult queryItems = getServerQueryService().queryItems(query, new Object[]{configuration});

            try {
                if (queryItems.hasNext()) {
                    return;
                }
            } finally {
                // The result is closed in finally even on the early return when the configuration
                // is found.
                queryItems.close();
            }

            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
                @Override
                public Void run() throws TeamRepositoryException {

                    // The mappings are the version items whose configuration is the given id. Each
                    // is deleted inside the transaction, so a failure partway leaves none of them
                    // deleted.
                    Set<IItemHandle> mappingsForConfiguration = getMappingsForConfiguration(configuration);
                    IRepositoryItemService repositoryItemService = getRepositoryItemService();
                    for (IItemHandle handle : mappingsForConfiguration) {
                        repositoryItemService.deleteItemInTxn(handle);
                    }

                    return null;
                }
            });
        } finally {
            this.updateInternalCounter("deleteOrphanedMappingsForConfiguration", start);
        }
    }

    @Override
    public Set<IItemHandle> getMappingsForConfiguration(UUID configurationItemId) throws TeamRepositoryException {
        long start = this.startCounter();
        try {
            // Version items are the mappings. The filter keeps those whose configuration equals
            // the single handle argument, and distinct drops repeated rows.
            BaseVersionQueryModel.VersionQueryModel model = VersionQueryModelImpl.ROOT;
            IItemQuery query = IItemQuery.FACTORY.newInstance(model);
            IPredicate versionPredicate = model.configuration()._eq(query.newItemHandleArg());
            query.filter(versionPredicate);
            query.distinct();

            Set<IItemHandle> internalVersionHandles = new HashSet<IItemHandle>();

            IItemQueryResult results = this.getServerQueryService().queryItems(query, new Object[]{configurationItemId});
            try {
                while (results.hasNext()) {
                    // Handles are read in pages of up to 2048 until the result is exhausted. For
                    // example, 5000 matches arrive as pages of 2048, 2048 and 904. No matches
                    // yields an empty set, not null.
                    IItemHandle[] versionHandles = results.nextHandles(2048);
                    internalVersionHandles.addAll(Arrays.asList(versionHandles));
                }

                return internalVersionHandles;
            } finally {
                // Closing in finally releases the query result even if paging throws.
                results.close();
            }
        } finally {
            this.updateInternalCounter("getMappingsForConfiguration", start);
        }
    }



    @Override
    public void completeChangeSet(final String changeSetId) throws TeamRepositoryException {
        long start = this.startCounter();
        try {
            if (changeSetId == null) {
                throw new TeamRepositoryException("changeSetId is null");
            }

            // The state change of the change set and the type change of its configuration run in
            // one transaction, so either both are stored or neither is.
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
                @Override
                public Void run() throws TeamRepositoryException {
                    ChangeSet changeSet = getInternalChangeSet(changeSetId);
                    if (changeSet == null) {
                        throw new ItemNotFoundException("Change set does not exist: " + changeSetId);
                    }
                    // Only an OPEN change set can be completed; completed or committed ones are
                    // rejected with their state in the message.
                    if (!(changeSet.getState() == ChangeSetState.OPEN_LITERAL)) {
                        throw new TeamRepositoryException("Change set is not open: " + changeSet);
                    }

                    // Edits are made on a working copy, and the item returned by saveItem is what
                    // the cache receives, so the cache holds the stored state.
                    changeSet = (ChangeSet) changeSet.getWorkingCopy();
                    changeSet.setState(ChangeSetState.COMPLETED_LITERAL);
                    changeSet = getRepositoryItemService().saveItem(changeSet);
                    cacheManager.handleReplaceChangeSet(changeSet);

                    // The configuration has the same id as the change set and must still be the
                    // mutable change-set kind. It is then switched to the immutable change-set
                    // type to match the COMPLETED state.
                    Configuration configuration = getConfigurationFromCache(changeSetId, "change set configuration", true, false, Type.ChangeSetMutable);
                    configuration = (Configuration) configuration.getWorkingCopy();
                    configuration.setType(ConfigurationType.CHANGE_SET_IMMUTABLE_LITERAL);
                    configuration = getRepositoryItemService().saveItem(configuration);
                    cacheManager.handleReplaceConfiguration(configuration);

                    return null;
                }
            });
        } finally {
            this.updateExternalCounter("completeChangeSet", start);
        }
    }

    @Override
    public void discardChangeSet(final String changeSetId) throws TeamRepositoryException {
        long start = this.startCounter();
        try {
            if (changeSetId == null) {
                throw new TeamRepositoryException("changeSetId is null");
            }

            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
                @Override
                public Void run() throws TeamRepositoryException {
                    ChangeSet changeSet = getInternalChangeSet(changeSetId);

                    // Only committed change sets are refused, so both OPEN and COMPLETED change
                    // sets can be discarded.
                    if (changeSet == null) {
                        throw new ItemNotFoundException("changeSetId not found: " + changeSetId);
                    } else if (changeSet.getState() == ChangeSetState.COMMITTED_LITERAL) {
                        throw new TeamRepositoryException("Committed changesets cannot be discarded: " + changeSetId);
                    } else {
                        // The change set item is deleted and removed from the cache first. Then
                        // its configuration, stored under the same id, is deleted through the
                        // public deleteConfiguration, which also marks its versions unreferenced.
                        getRepositoryItemService().deleteItem(changeSet);
                        cacheManager.handleRemoveChangeSet(changeSet);

                        // delete the corresponding configuration
                        deleteConfiguration(changeSetId);
                    }

                    return null;
                }
            });
        } finally {
            this.updateExternalCounter("discardChangeSet", start);
        }
    }

    @Override
    public void computeChangeSetDependencies(Collection<String> changeSetIds) throws TeamRepositoryException {
        long start = startCounter();
        try {
            // Null is an error, but an empty collection just returns. So does an id list that
            // resolves to no handles.
            if (changeSetIds == null) {
                throw new TeamRepositoryException("changeSetIds cannot be null or empty");
            }

            if (changeSetIds.isEmpty()) {
                return;
            }

            // Ids are turned into change-set handles first, with the flags passed as they stand,
            // so dependency queries work on handles rather than strings.
            List<IChangeSetHandle> changeSetHandles = getChangeSetHandles(changeSetIds, true, false);

            if (changeSetHandles.isEmpty()) {
                return;
            }

            for (IChangeSetHandle changeSetHandle : changeSetHandles) {
                // Dependencies are queried before the change set is fetched; the fetched item is
                // then checked to see whether another process already finished the work.
                Set<IChangeSetHandle> dependencyHandles = calculateDependencies(changeSetHandle);

                ChangeSet changeSet = (ChangeSet) getRepositoryItemService().fetchItem(changeSetHandle, IRepositoryItemService.COMPLETE);
                if (changeSet == null) {
                    error("Changeset does not exist. Cannot update the dependencies: %s", changeSetHandle);
                }

                // A change set whose dependencies are already marked computed is skipped, so
                // running this twice does not add the dependents again.
                if (changeSet.isDependenciesComputed()) {
                    // Some other process computed the dependencies, nothing more to do
                    continue;
                }

                final ChangeSet changeSetWorkingCopy = (ChangeSet) changeSet.getWorkingCopy();
                changeSetWorkingCopy.getDependents().addAll(dependencyHandles);
                changeSetWorkingCopy.setDependenciesComputed(true);
                try {
                    // Each change set is saved in its own transaction. When a later one fails, the
                    // earlier ones stay saved.
                    getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
                        @Override
                        public Void run() throws TeamRepositoryException {
                            ChangeSet updatedChangeSet = getRepositoryItemService().saveItem(changeSetWorkingCopy);
                            cacheManager.handleReplaceChangeSet(updatedChangeSet);
                            return null;
                        }
                    });
                } catch (StaleDataException e) {
                    error(e, "Changeset dependencies could not be saved for change set %s", changeSetWorkingCopy);
                    continue; // the change set was saved concurrently; go on with the next one
                } catch (TeamRepositoryException e) {
                    error(e, "Changeset dependencies could not be saved for change set %s", changeSetWorkingCopy);
                    throw e;
                }

            }
        } finally {
            updateInternalCounter("computeChangeSetDependencies", start);
        }
    }

    // Builds the set of change sets that must be delivered with this one. For each non-internal
    // version of the change set, its non-internal previous version is taken. A previous version
    // that is not ignored adds its change set. An ignored one is queued, and the later loop looks
    // further back through it. Example: version v3 has previous v2, which is ignored, and v2 has
    // previous v1 in change set A. The first query queues v2, the loop then queries v2 and adds A.
    private Set<IChangeSetHandle> calculateDependencies(IChangeSetHandle changeSet) throws TeamRepositoryException {
        // Collects the change sets of the previous versions of this change set's versions.
        // Ignored previous versions are followed further back by the later queries.

        List<VersionHandle> ignoredVersions = null;
        // Being a Set, this keeps each change set once even when several versions point back to
        // the same one.
        Set<IChangeSetHandle> dependencies = new ItemHandleSet<IChangeSetHandle>();

        // Run the query to get the changes that must be delivered with this changeset.
        BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
        long start = startCounter();
        try {
            IDataQuery query = IDataQuery.FACTORY.newInstance(model);
            IPredicate predicate = model.changeSet()._eq(query.newItemHandleArg())
                    ._and(model.internal()._isFalse())
                    ._and(model.previousVersion()._isNull()._not())
                    ._and(model.previousVersion().internal()._isFalse());
            query.filter(predicate);
            query.distinct();
            // Column 0 is the previous version's change-set id, column 1 its ignored flag, and
            // column 2 its own item id. The row reads below depend on this order.
            query.select(new ISelectionElement[]{model.previousVersion().changeSet().itemId(),
                    model.previousVersion().ignored(), model.previousVersion().itemId()});

            ignoredVersions = new ArrayList<VersionHandle>();
            IDataQueryResult result = this.getServerQueryService().queryData(query, new Object[]{changeSet});
            try {
                while (result.hasNext()) {
                    IDataRow row = result.nextDataRow();

                    boolean ignored = row.getBoolean(1);
                    if (ignored) {
                        UUID uuid = row.getUUID(2);
                        VersionHandle versionHandle = (VersionHandle) ItemUtil.createItemHandle(VERSION_ECLASS, uuid, null);
                        ignoredVersions.add(versionHandle);
                    } else {
                        UUID uuid = row.getUUID(0);
                        IChangeSetHandle changeSetHandle = (IChangeSetHandle) ItemUtil.createItemHandle(CHANGESET_ECLASS, uuid, null);
                        dependencies.add(changeSetHandle);
                    }
                }
            } finally {
                result.close();
            }
        } finally {
            this.updateInternalCounter("calculateDependencies (direct)", start);
        }

        // Each loop pass replaces the ignored list with the ignored predecessors of the versions
        // queried in that pass, walking back one version per pass. The loop ends when a pass finds
        // no ignored predecessor, so a change set with no ignored previous versions skips it
        // entirely.
        this.debug("Found %d direct dependencies, %d ignored versions for change set %s", dependencies.size(), ignoredVersions.size(), changeSet);
        int iterations = 0;

        start = startCounter();
        try {
            // Run query for the versions that are ignored.
            while (!ignoredVersions.isEmpty()) {
                IDataQuery query = IDataQuery.FACTORY.newInstance(model);
                // The queued ignored versions are placed in an in-clause on item id. The rest of
                // the filter repeats the direct query's conditions, so internal versions and
                // versions without a predecessor are still excluded.
                LocalConfigMgmtCommonUtil.InClauseObject inHandleList = LocalConfigMgmtCommonUtil.inHandleList(model.itemId(), query, ignoredVersions);
                IPredicate predicate = inHandleList.predicate
                        ._and(model.internal()._isFalse())
                        ._and(model.previousVersion()._isNull()._not())
                        ._and(model.previousVersion().internal()._isFalse());
                query.filter(predicate);
                query.distinct();
                query.select(new ISelectionElement[]{model.previousVersion().changeSet().itemId(),
                        model.previousVersion().ignored(), model.previousVersion().itemId()});

                // The list is cleared before the rows are read, so afterwards it holds only this
                // pass's newly found ignored versions, which drive the next pass.
                ignoredVersions.clear();

                // The query arguments come from the in-clause object built above, not from the
                // list that was just cleared.
                IDataQueryResult result = this.getServerQueryService().queryData(query, inHandleList.values.toArray());
                try {
                    while (result.hasNext()) {
                        IDataRow row = result.nextDataRow();
                        boolean ignored = row.getBoolean(1);
                        if (ignored) {
                            UUID uuid = row.getUUID(2);
                            VersionHandle versionHandle = (VersionHandle) ItemUtil.createItemHandle(VERSION_ECLASS, uuid, null);
                            ignoredVersions.add(versionHandle);
                        } else {
                            UUID uuid = row.getUUID(0);
                            IChangeSetHandle changeSetHandle = (IChangeSetHandle) ItemUtil.createItemHandle(CHANGESET_ECLASS, uuid, null);
                            dependencies.add(changeSetHandle);
                        }
                    }
                } finally {
                    result.close();
                }

                debug("Found %d total dependencies, %d ignored versions in iteration %d for change set %s", dependencies.size(), ignoredVersions.size(), iterations, changeSet);
                // Counts completed passes for the debug output.
                iterations++;
            }
        } finally {
            this.updateInternalCounter("calculateDependencies (indirect)", start);
        }
        debug("Found %d total dependencies after %d iterations for change set %s", dependencies.size(), iterations, changeSet);


        return dependencies;
    }

    @Override
    public void commitHistoricalChangeSet(final String changeSetId) throws TeamRepositoryException {
        long start = this.startCounter();
        try {
            // A historical commit passes isHistorical true, which the shared commit accepts only
            // while the server is in migration mode.
            this.internalCommitThatReturnsBackgroundJobData(changeSetId, true, null);
        } finally {
            this.updateExternalCounter("commitHistoricalChangeSet", start);
        }
    }

    @Override
    public void commitChangeSet(final String changeSetId) throws TeamRepositoryException {
        long start = startCounter();
        try {
            // A normal commit ignores no concepts, so all of the change set's versions take part
            // in the parent update and in the unreferenced marking.
            this.internalCommitThatReturnsBackgroundJobData(changeSetId, false, null);
        } finally {
            this.updateExternalCounter("commitChangeSet", start);
        }
    }

    @Override
    public void commitChangeSetDuringDelivery(final String changeSetId, Set<String> conceptsToIgnore) throws TeamRepositoryException {
        long start = startCounter();
        try {
            // The concepts to ignore go both to the parent-stream update and to the later
            // configuration delete, where they are the concepts removed from the change set.
            this.internalCommitThatReturnsBackgroundJobData(changeSetId, false, conceptsToIgnore);
        } finally {
            updateInternalCounter("commitChangeSetDuringDelivery", start);
        }
    }



    @Override
    public UnReferencedVersionsToConsider internalCommitThatReturnsBackgroundJobData(final String changeSetId, final boolean isHistorical, final Set<String> conceptsToIgnore) throws TeamRepositoryException {
        long start = startCounter();
        try {
            if (changeSetId == null) {
                throw new TeamRepositoryException("changeSetId is null");
            }

            // A historical commit outside migration mode is refused before any lookup or
            // transaction.
            if (isHistorical && isMigrationInProgress() == false) {
                throw new TeamRepositoryException("This API should be invoked during migration only. Server is not in migration mode");
            }

            // The change-set configuration is read before the transaction, with no expected kind,
            // so both open and completed change sets can be committed. Its id is used after the
            // transaction for the delete.
            final Configuration configuration = getConfigurationFromCache(changeSetId, "change set configuration", true, false, null);

            UnReferencedVersionsToConsider update = getTransactionService().runInTransaction(false, new ITransactionRunnable<UnReferencedVersionsToConsider>() {
                @Override
                public UnReferencedVersionsToConsider run() throws TeamRepositoryException {

                    // The change set must exist and must not already be committed; open and
                    // completed ones are both accepted here.
                    ChangeSet changeSet = getInternalChangeSet(changeSetId);
                    if (changeSet == null) {
                        throw new ItemNotFoundException("Change set does not exist: " + changeSetId);
                    } else if (changeSet.getState() == ChangeSetState.COMMITTED_LITERAL) {
                        throw new TeamRepositoryException("Change set is already committed: " + changeSet);
                    } else {
                        // The change set's parent must resolve to a stream configuration. The
                        // commit's effect on that stream and the unreferenced-version data to
                        // return both come from handleParentUpdateForChangeSetCommit.
                        Configuration parentConfiguration = getConfigurationFromCache(changeSet.getParentStream(), "change set parent configuration", true, false, Type.Stream);
                        UnReferencedVersionsToConsider update = handleParentUpdateForChangeSetCommit(changeSet, parentConfiguration, configuration, isHistorical, conceptsToIgnore);
                        return update;
                    }
                }
            });

            // delete the change set configuration once the commit succeeded
            deleteConfiguration(configuration.getId(), conceptsToIgnore);

            // The returned data is the unreferenced-version information produced by the parent
            // update inside the transaction.
            return update;
        } finally {
            this.updatePrivateCounter("internalCommitThatReturnsBackgroundJobData", start);
        }
    }


}
