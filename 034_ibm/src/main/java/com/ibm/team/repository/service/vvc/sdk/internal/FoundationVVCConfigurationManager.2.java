/*
 * Creates and archives version-control configurations (streams, baselines' derived streams and
 * change sets) as repository items, and keeps their versions' unreferenced flags in step with
 * archiving. Every public entry point times itself with startCounter and records the time in a
 * finally block, checks its arguments, then does its writes inside a transaction runnable. Streams
 * and change sets get ids built from the public repository URL, a "cm/stream/" or "cm/changeset/"
 * segment and the new item's UUID. A change set is stored twice: as a Configuration created
 * through internalCreateConfiguration and as a ChangeSet item sharing the same id. The historical
 * variants are allowed only while migration is in progress and let the caller supply the creator
 * and creation time.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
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
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * Service class whose required services (counters, configuration caches, item, query, transaction,
 * contributor, server description, cleanup and mapping services) are the ones the framework must
 * supply before its methods run.
 */
@Service(requiredServices = { ICounterService.class,
        IInternalVVCConfigurationCacheService.class,
        IVVCConfigurationCacheService.class, IRepositoryItemService.class,
        IServerQueryService.class, ITransactionService.class,
        IInternalTransactionService.class, IContributorService.class,
        IServerDescriptionService.class, IItemCleanupService.class, IJPIMappingService.class })
public class FoundationVVCConfigurationManager
        extends AbstractService
        implements IInternalConfigurationManagementService,
        ILocalConfigurationManagementService {

    // Cache manager used for direct id lookups in createHistoricalChangeSet and
    // canUpdateConfiguration, and handed the saved item after an archive; it is dereferenced
    // without a null check.
    private LocalConfigMgmtCacheManager cacheManager;

    // Ordinals are compared against configuration.getType().getValue(), so the order is part of
    // the stored encoding: Stream 0, Baseline 1, ChangeSetMutable 2, ChangeSetImmutable 3,
    // StreamOrBaseline 4, ChangeSet 5. Reordering or inserting constants changes what every is*
    // check below matches.
    private enum Type {
        Stream, Baseline, ChangeSetMutable, ChangeSetImmutable, StreamOrBaseline, ChangeSet
    }

    // Chooses which versions of a configuration setUnReferencedFlag visits; specifiedVersions
    // reuses the all-versions query and relies on the caller's version list to narrow it.
    public enum UnReferencedActionScope {
        allVersions, currentVersions, nonCurrentVersions, specifiedVersions ;
    }

    // Creates a top-level stream under a component rather than under a parent configuration,
    // keeping the caller's creator and creation time.
    @Override
    public String createHistoricalRootStream(String parentComponentId,
            final String title, final String description,
            IContributorHandle creator, Timestamp creationTime)
                    throws TeamRepositoryException {
        final long start = startCounter();
        try {
            // Checked first, so outside migration no argument validation or lookup happens at all.
            if (!isMigrationInProgress()) {
                throw new TeamRepositoryException(
                        "This API should be invoked during migration only. Server is not in migration mode");
            }

            if (title == null) {
                throw new TeamRepositoryException("Title is null");
            }
            if (parentComponentId == null) {
                throw new TeamRepositoryException("parentComponentId is null");
            }
            // Name uniqueness is scoped to the component, so the same title may exist under
            // another component.
            if (!isStreamNameUnique(title, parentComponentId)) {
                throw new TeamRepositoryException(
                        "Stream with name already exists: " + title);
            }
            debug("Creating root stream using parent component : %s, title: %s, description: %s",
                    parentComponentId, title, description);

            // A fresh item is created only to obtain a UUID for the id before anything is
            // persisted.
            final Configuration configuration = (Configuration) IConfiguration.ITEM_TYPE
                    .createItem();
            final String stream = this.getPublicRepositoryURL() + "cm/"
                    + "stream/" + configuration.getItemId().getUuidValue();
            configuration.setId(stream);
            configuration.setCreator(creator);
            configuration.setCreationTime(creationTime);

            this.getTransactionService().runInTransaction(false,
                    new ITransactionRunnable<Void>() {
                public Void run() throws TeamRepositoryException {
                    // The parent configuration argument is null and the component id is passed
                    // instead, which is what makes this a root stream.
                    internalCreateConfiguration(configuration, null,
                            parentComponentId, CONFIG_TYPE_STREAM, title, description);
                    return null;
                }
            });
            // The id is returned only if the transaction runnable completed without throwing.
            return stream;
        } finally {
            // In a finally block so the call time is recorded on failures as well as successes.
            this.updateExternalCounter("createHistoricalRootStream", start);
        }
    }

    // Historical stream whose parent is a baseline; the caller also decides whether it starts out
    // archived.
    @Override
    public String createHistoricalStreamFromBaseline(String parentBaselineId,
            final String title, final String description,
            Timestamp creationTime, IContributorHandle creator,
            boolean isArchived) throws TeamRepositoryException {
        final long start = startCounter();
        try {
            if (!isMigrationInProgress()) {
                throw new TeamRepositoryException(
                        "This API should be invoked during migration only. Server is not in migration mode");
            }
            if (title == null) {
                throw new TeamRepositoryException("title is null");
            }
            if (parentBaselineId == null) {
                throw new TeamRepositoryException("parentBaselineId is null");
            }
            // The baseline's component is resolved so the uniqueness check is scoped to the same
            // component a root stream would use.
            final String componentId = getComponent(parentBaselineId);
            if (componentId == null) {
                throw new TeamRepositoryException(
                        "Parent baseline is not associated with a valid component");
            }
            if (!isStreamNameUnique(title, componentId)) {
                throw new TeamRepositoryException(
                        "Stream with name already exists: " + title);
            }
            final Configuration configuration = (Configuration) IConfiguration.ITEM_TYPE
                    .createItem();
            final String stream = this.getPublicRepositoryURL() + "cm/"
                    + "stream/" + configuration.getItemId().getUuidValue();
            configuration.setId(stream);
            // Archived state is set before creation, so a migrated stream can be born archived
            // without going through archiveConfiguration's checks.
            configuration.setArchived(isArchived);
            configuration.setCreationTime(creationTime);
            configuration.setCreator(creator);
            this.getTransactionService().runInTransaction(false,
                    new ITransactionRunnable<Void>() {
                public Void run() throws TeamRepositoryException {
                    internalCreateConfiguration(configuration, parentBaselineId,
                            null, CONFIG_TYPE_STREAM, title, description);
                    return null;
                }
            });
            return stream;
        } finally {
            this.updateExternalCounter("createHistoricalStreamFromBaseline", start);
        }
    }

    // Non-historical stream from a baseline; creator and creation time are left unset here and no
    // name uniqueness check is made.
    @Override
    public String createStreamFromBaseline(final String baselineId, final String title,
            final String description) throws TeamRepositoryException {
        final long start = startCounter();
        try {
            if (title == null) {
                throw new TeamRepositoryException("title is null");
            }
            if (baselineId == null) {
                throw new TeamRepositoryException("baselineId is null");
            }
            // Only used to confirm the baseline belongs to a component; a null result rejects the
            // call before any item is created.
            final String componentId = getComponent(baselineId);
            if (componentId == null) {
                throw new TeamRepositoryException(
                        "Parent baseline is not associated with a valid component");
            }
            final Configuration configuration = (Configuration) IConfiguration.ITEM_TYPE
                    .createItem();
            final String stream = this.getPublicRepositoryURL() + "cm/"
                    + "stream/" + configuration.getItemId().getUuidValue();
            configuration.setId(stream);
            this.getTransactionService().runInTransaction(false,
                    new ITransactionRunnable<Void>() {
                public Void run() throws TeamRepositoryException {
                    internalCreateConfiguration(configuration, baselineId,
                            null, CONFIG_TYPE_STREAM, title, description);
                    return null;
                }
            });
            return stream;
        } finally {
            this.updateExternalCounter("createStreamFromBaseline", start);
        }
    }

    // Public wrapper that times internalCreateChangeSet and returns only the new change set's id.
    @Override
    public String createChangeSet(String streamId,
            final String title, final String description) throws TeamRepositoryException {
        final long start = startCounter();
        try {
            final ChangeSet changeSet = internalCreateChangeSet(streamId, title, description,
                    null, null);
            return changeSet.getId();
        } finally {
            this.updateExternalCounter("createChangeSet", start);
        }
    }

    // Creates the change-set configuration and its ChangeSet item in one transaction; null
    // creationTime or creator fall back to defaults in internalPopulateAndSaveChangeSet. Not timed
    // itself, so callers other than createChangeSet get no counter entry.
    @Override
    public ChangeSet internalCreateChangeSet(String streamId, final String title, final String description,
            Timestamp creationTime, IContributorHandle changesetCreator) throws TeamRepositoryException {

        if (title == null) {
            throw new TeamRepositoryException("title is null");
        }
        if (streamId == null) {
            throw new TeamRepositoryException("streamId is null");
        }

        final Configuration changeSetConfiguration = (Configuration) IConfiguration.ITEM_TYPE
                .createItem();
        // "changeset" + "/" produces the same "cm/changeset/" segment used by
        // createHistoricalChangeSet.
        final String changeSetId = this.getPublicRepositoryURL() + "cm/"
                + "changeset" + "/" + changeSetConfiguration.getItemId().getUuidValue();
        changeSetConfiguration.setId(changeSetId);
        return this.getTransactionService().runInTransaction(false,
                new ITransactionRunnable<ChangeSet>() {
            public ChangeSet run() throws TeamRepositoryException {
                // The stream id is passed as the parent configuration of the new change set.
                internalCreateConfiguration(changeSetConfiguration, streamId,
                        null, CONFIG_TYPE_CHANGE_SET, title, description);
                // Looked up after creation with Type.Stream, so a parent that is not a stream is
                // rejected by the lookup rather than by an earlier check.
                final Configuration stream = getConfigurationFromCache(streamId, "stream",
                        true, Boolean.FALSE, Type.Stream);
                final ChangeSet changeSet = (ChangeSet) ChangeSet.ITEM_TYPE
                        .createItem();
                // Sharing the configuration's id is what ties the ChangeSet item to its
                // configuration.
                changeSet.setId(changeSetConfiguration.getId());
                if (creationTime != null) {
                    changeSet.setCreationTime(creationTime);
                }
                if (changesetCreator != null) {
                    changeSet.setCreator(changesetCreator);
                }
                // User-created and OPEN; the parent stream found above becomes the change set's
                // parent stream.
                internalPopulateAndSaveChangeSet(changeSet, stream, title,
                        true, ChangeSetState.OPEN_LITERAL);
                return changeSet;
            }
        });
    }

    // Migration-time change set where creation time and creator are mandatory, unlike
    // internalCreateChangeSet where they are optional.
    @Override
    public String createHistoricalChangeSet(String parentStreamId,
            final String title, final String description, Timestamp creationTime,
            IContributorHandle creator) throws TeamRepositoryException {
        final long start = startCounter();
        try {
            if (!isMigrationInProgress()) {
                throw new TeamRepositoryException(
                        "This API should be invoked during migration only. Server is not in migration mode");
            }
            if (creationTime == null) {
                throw new TeamRepositoryException("creation time is null");
            }
            if (creator == null) {
                throw new TeamRepositoryException("Creator is null");
            }
            if (title == null) {
                throw new TeamRepositoryException("title is null");
            }
            if (parentStreamId == null) {
                throw new TeamRepositoryException(
                        "parentStreamId cannot be null");
            }

            final Configuration configuration = (Configuration) IConfiguration.ITEM_TYPE
                    .createItem();
            final String changeSet = this.getPublicRepositoryURL() + "cm/"
                    + "changeset/" + configuration.getItemId().getUuidValue();
            configuration.setId(changeSet);
            configuration.setCreator(creator);
            configuration.setCreationTime(creationTime);

            this.getTransactionService().runInTransaction(false,
                    new ITransactionRunnable<Void>() {
                public Void run() throws TeamRepositoryException {
                    internalCreateConfiguration(configuration, parentStreamId,
                            null, CONFIG_TYPE_CHANGE_SET, title, description);

                    // Direct cache lookup with no type filter; a missing parent is reported only
                    // after internalCreateConfiguration has already run in this runnable.
                    final Configuration targetConfiguration = cacheManager
                            .getConfigurationFromCache(parentStreamId);
                    if (targetConfiguration == null) {
                        throw new TeamRepositoryException(
                                "Parent stream does not exist: " + parentStreamId);
                    }

                    // Creator and creation time are set explicitly, so
                    // internalPopulateAndSaveChangeSet keeps them instead of filling defaults.
                    final ChangeSet changeset = (ChangeSet) ChangeSet.ITEM_TYPE
                            .createItem();
                    changeset.setId(configuration.getId());
                    changeset.setCreationTime(creationTime);
                    changeset.setCreator(creator);

                    internalPopulateAndSaveChangeSet(changeset,
                            targetConfiguration, title, true,
                            ChangeSetState.OPEN_LITERAL);

                    return null;
                }
            });
            return changeSet;
        } finally {
            this.updateExternalCounter("createHistoricalChangeSet", start);
        }
    }

    // Fills the shared fields of a ChangeSet working copy and saves it in the current transaction,
    // returning the saved handle. Must run inside a transaction because it uses saveItemInTxn.
    private IChangeSetHandle internalPopulateAndSaveChangeSet(ChangeSet workingCopy,
            Configuration parent, String title, boolean userCreated, ChangeSetState state)
                    throws TeamRepositoryException {
        workingCopy.setName(title);
        workingCopy.setContextId(IContext.PUBLIC);
        workingCopy.setParentStream(parent);
        workingCopy.setUserCreated(userCreated);
        // Only missing values are defaulted: a null creation time takes the next timestamp and a
        // null creator takes the authenticated contributor.
        if (workingCopy.getCreationTime() == null) {
            workingCopy.setCreationTime(getNextTimestamp());
        }
        if (workingCopy.getCreator() == null) {
            workingCopy.setCreator(getAuthenticatedContributor());
        }
        // Marked as not yet computed so the dependencies are worked out later for each newly saved
        // change set.
        workingCopy.setDependenciesComputed(false);
        workingCopy.setState(state);
        return (IChangeSetHandle)this.getRepositoryItemService().saveItemInTxn(workingCopy);
    }

    // True for type values 2 and 3, for example a value of 3 (ChangeSetImmutable) counts as a
    // change set, while 5 (ChangeSet) does not.
    private final boolean isChangeSet(Configuration configuration) {
        int type = configuration.getType().getValue();
        if(type == Type.ChangeSetImmutable.ordinal() || type == Type.ChangeSetMutable.ordinal()) {
            return true;
        }
        return false;
    }

    // True only for type value 2, the mutable change set.
    private final boolean isOpenChangeSet(Configuration configuration) {
        if(configuration.getType().getValue() == Type.ChangeSetMutable.ordinal()) {
            return true;
        }
        return false;
    }

    // True only for type value 3.
    private final boolean isImmutableChangeSet(Configuration configuration) {
        if(configuration.getType().getValue() == Type.ChangeSetImmutable.ordinal()) {
            return true;
        }
        return false;
    }

    // Baselines (1) and immutable change sets (3) are immutable; streams (0) and open change sets
    // (2) are not.
    private final boolean isImmutable(Configuration configuration) {
        int type = configuration.getType().getValue();
        if(type == Type.Baseline.ordinal() || type == Type.ChangeSetImmutable.ordinal()) {
            return true;
        }
        return false;
    }

    // Walks a configuration's versions for the given scope, sets each version's unreferenced flag
    // to the opposite of isReferenceable, and detaches versions whose concept is listed in
    // conceptsToDeleteFromChangeSet. Only versions that actually change are copied and saved,
    // within the caller's transaction.
    private void setUnReferencedFlag(
            Configuration configId,
            UnReferencedActionScope scope, final boolean isReferenceable,
            Collection<String> versionsToBeSet, Collection<String> conceptsToDeleteFromChangeSet)
                    throws TeamRepositoryException {

        IItemQueryResult queryResult = null;
        // specifiedVersions queries every version; the version filter further down does the
        // narrowing.
        if ((scope == UnReferencedActionScope.allVersions) || (scope == UnReferencedActionScope.specifiedVersions)) {
            queryResult = this.getServerQueryService().queryItems(
                    this.getItemQueryAllVersionsByConfiguration(),
                    new Object[] {configId});
        } else if (scope == UnReferencedActionScope.nonCurrentVersions) {
            queryResult = this
                    .getServerQueryService()
                    .queryItems(
                            this.getItemQueryNonCurrentVersionsByConfiguration(),
                            new Object[] { configId });
        } else if (scope == UnReferencedActionScope.currentVersions) {
            queryResult = this
                    .getServerQueryService()
                    .queryItems(
                            this.getItemQueryCurrentVersionsByConfiguration(),
                            new Object[] { configId });
        }

        // A null scope matches no branch and leaves queryResult null, so the method returns
        // without doing anything.
        if(queryResult == null) {
            return;
        }

        // A null or empty version list means no filtering, so specifiedVersions with an empty list
        // behaves like allVersions.
        final boolean checkVersionsCollection = (versionsToBeSet != null && !versionsToBeSet.isEmpty());
        final boolean hasDeleteConcepts = (conceptsToDeleteFromChangeSet != null
                && !conceptsToDeleteFromChangeSet.isEmpty());

        try {
            while (queryResult.hasNext()) {
                // Handles are read in batches of 2048 and fetched completely, bounding how many
                // items are loaded at once.
                IItemHandle[] versionHandles = queryResult
                        .nextHandles(2048);
                IItem[] dbVersions = this.getRepositoryItemService()
                        .fetchItems(versionHandles,
                                IRepositoryItemService.COMPLETE);
                for (IItem version : dbVersions) {
                    Version next = (Version) version;
                    if(checkVersionsCollection) {
                        if (!versionsToBeSet.contains(next.getVersion())) {
                            continue;
                        }
                    }

                    // True when the stored state differs from the target. Example: archiving
                    // passes isReferenceable false; a referenced version has isUnreferenced false,
                    // so false ^ true is true and it is updated; an already unreferenced one gives
                    // false ^ false and is skipped.
                    final boolean changeReferenceFlag =
                            (isReferenceable ^ (!next.isUnreferenced()));
                    // Matching is by the version's concept, not its version id.
                    final boolean delete =
                            (hasDeleteConcepts &&
                            conceptsToDeleteFromChangeSet.contains(next.getConcept()));
                    if (changeReferenceFlag || delete) {
                        // Stored items are not edited directly; a working copy is taken before any
                        // setter and then saved.
                        next = (Version) next.getWorkingCopy();
                        if(delete) {
                            next.setChangeSet(null);
                        }
                        if(changeReferenceFlag) {
                            next.setUnreferenced(!isReferenceable);
                        }
                        getRepositoryItemService().saveItemInTxn(next);
                    }
                }
            }
        } finally {
            // Closed in finally so the result is released even when a fetch or save throws.
            queryResult.close();
        }
    }

    // Data query with two arguments, parent configuration handle then archived flag, selecting
    // only the archived column since callers only test for row existence.
    private IDataQuery getDataQueryConfigurationChildren() {
        final BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
        final IDataQuery query = (IDataQuery) IDataQuery.FACTORY
                .newInstance(model);
        query.filter(model.parent()
                ._eq(query.newItemHandleArg())
                ._and(model.archived()
                        ._eq(query.newBooleanArg())));
        query.select(model.archived());
        return query;
    }

    // Versions whose configuration equals the single handle argument.
    private IItemQuery getItemQueryAllVersionsByConfiguration() {
        final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY
                .newInstance(model);
        query.filter(model.configuration()._eq(query.newItemHandleArg()));
        return query;
    }

    // Same filter restricted to versions marked current.
    private IItemQuery getItemQueryCurrentVersionsByConfiguration() {
        final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY
                .newInstance(model);
        query.filter(model.configuration()
                ._eq(query.newItemHandleArg())
                ._and(model.current()._isTrue()));
        return query;
    }

    // Same filter restricted to versions not marked current.
    private IItemQuery getItemQueryNonCurrentVersionsByConfiguration() {
        final BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY
                .newInstance(model);
        query.filter(model.configuration()
                ._eq(query.newItemHandleArg())
                ._and(model.current()._isFalse()));
        return query;
    }

    // Runs the children query with archived set to false, so any row means at least one unarchived
    // child.
    private boolean checkForUnarchivedChildren(Configuration configuration)
            throws TeamRepositoryException {
        IDataQueryResult queryResult = this.getServerQueryService().queryData(
                this.getDataQueryConfigurationChildren(),
                new Object[] { configuration.getItemHandle(), false });
        try {
            if (!queryResult.hasNext()) {
                return false;
            }
        } finally {
            queryResult.close();
        }
        return true;
    }

    // Archives a stream or baseline: rejects change sets, configurations with unarchived children,
    // and ones other unarchived configurations depend on, then saves the archived flag, marks all
    // its versions unreferenced and refreshes the cache.
    @Override
    public void archiveConfiguration(final String configurationId)
            throws TeamRepositoryException {
        final long start = startCounter();
        try {
            if (configurationId == null) {
                throw new TeamRepositoryException("configurationId is null");
            }

            this.getTransactionService().runInTransaction(false,
                    new ITransactionRunnable<Void>() {

                public Void run() throws TeamRepositoryException {
                    // The null type argument means no type filter here; the change-set check below
                    // does the type check.
                    Configuration tgtConf = getConfigurationFromCache(configurationId,
                            "configuration", true, Boolean.FALSE, null);

                    if(isChangeSet(tgtConf))  {
                        throw new TeamRepositoryException(
                                "Configuration is a change set configuration: "
                                        + tgtConf);
                    }
                    // Children are checked before dependers, so a configuration failing both
                    // reports the children error.
                    if (checkForUnarchivedChildren(tgtConf)) {
                        throw new TeamRepositoryException(
                                "Configuration has unarchived children");
                    }
                    if (checkForUnarchivedDependers(tgtConf)) {
                        throw new TeamRepositoryException(
                                "Configuration has unarchived configurations that depend on it: "
                                        + tgtConf);
                    }

                    // The cached item is read-only, so a working copy is required before setting
                    // archived.
                    tgtConf = (Configuration) tgtConf.getWorkingCopy();
                    tgtConf.setArchived(true);
                    // The saved item returned here, not the working copy, is what the version
                    // update and cache replacement use.
                    tgtConf = getRepositoryItemService().saveItem(tgtConf);
                    // allVersions with isReferenceable false marks every version of the archived
                    // configuration unreferenced and deletes nothing.
                    setUnReferencedFlag(tgtConf, UnReferencedActionScope.allVersions,
                            false, null, null);
                    // Done after the saves so the cache holds the archived state.
                    cacheManager.handleReplaceConfiguration(tgtConf);
                    return null;
                }

            });
        } finally {
            this.updateExternalCounter("archiveConfiguration", start);
        }
    }

    // True if any unarchived configuration lists this one among its dependents.
    private boolean checkForUnarchivedDependers(Configuration configuration)
            throws TeamRepositoryException {
        final BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
        final IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
        query.filter(model.dependents()._contains(configuration)._and(model.archived()._isFalse()));
        // One row is enough to answer the question, so the query stops after the first match.
        query.setResultLimit(1);
        IItemQueryResult result = getServerQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS);
        try {
            return result.hasNext();
        } finally {
            result.close();
        }
    }

    // False for unknown ids, archived configurations, baselines and immutable change sets; only
    // live streams, open change sets and other non-immutable types return true.
    @Override
    public boolean canUpdateConfiguration(String configurationId) throws TeamRepositoryException {
        final long start = startCounter();
        try {
            if (configurationId == null) {
                throw new TeamRepositoryException("configurationId is null");
            }
            // Plain cache lookup, so an id missing from the cache yields false rather than an
            // exception.
            final Configuration configuration = this.cacheManager.getConfigurationFromCache(configurationId);
            return configuration != null && !configuration.isArchived() && !isImmutable(configuration);
        } finally {
            this.updateExternalCounter("canUpdateConfiguration", start);
        }
    }

}
