/*
 * Serves local configuration management on the server: it creates components, baselines and root
 * streams, and commits a change set's versions into a parent configuration. Each public entry
 * point builds a new item and derives its id from the public repository URL, a type segment and
 * the item's UUID. It then saves the item inside a transaction and records the call's elapsed time
 * in a lazily created range counter. Configurations are filled in through
 * internalCreateConfiguration. The commit path promotes versions in batches, demotes the ones they
 * replace, refreshes the cache manager and queues follow-up tasks for after the outermost
 * transaction. The cache manager is created in activate and is state shared by component creation
 * and commits.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.IPostOutermostTransactionSyncExecutor;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.vvc.ChangeSetDependencyTaskInput;
import com.ibm.team.repository.service.internal.vvc.ConceptToVersionInfoCache;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.LocalConfigurationManagementParticipant;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Lists the services this class obtains through getService; each private getter below looks up one
 * of these interfaces, and the cache manager built in activate receives five of them.
 */
@Service(requiredServices = {ICounterService.class, IInternalVVCConfigurationCacheService.class,
        IVVCConfigurationCacheService.class, IRepositoryItemService.class, IServerQueryService.class,
        ITransactionService.class, IInternalTransactionService.class, IContributorService.class,
        IServerDescriptionService.class, IItemCleanupService.class, IJPIMappingService.class})
public class FoundationVVCConfigurationManager extends AbstractService implements IInternalConfigurationManagementService, ILocalConfigurationManagementService {
    public static final String REPO_VVC_NS = "com.ibm.team.vvc";
    // Component key under which the commit path queues both of its post-transaction tasks.
    public static final String REPO_VVC_COMPONENT = "com.ibm.team.repository.vvc";
    // Group and facet names shared by every range counter created in addCounter, so all timings of
    // this service appear under one group, measured in elapsed milliseconds.
    public static final String LOCAL_CONFIGMGMT_SERVICE_GROUP = "Local Configuration Management Service";
    public static final String LOCAL_CONFIGMGMT_SERVICE_FACET_TIME = "Elapsed time (in ms)";
    // Item class used to build lightweight version handles from bare item ids in the change-set
    // commit, both for real versions and for the shared placeholder handle.
    private static final EClass VERSION_ECLASS = ItemUtil.getEClass("Version", "com.ibm.team.vvc");
    private static final IItemType VERSION_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getVersion().getName(), "com.ibm.team.vvc");
    private static final EClass CHANGESET_ECLASS = ItemUtil.getEClass("ChangeSet", "com.ibm.team.vvc");
    private static final Object TIMESTAMP_PROVIDER_KEY = new Object();
    private final JazzLog LOGGER = JazzLog.getLog(FoundationVVCConfigurationManager.class);
    private LocalConfigurationManagementParticipant localConfigurationParticipant;
    // Created in activate; component creation and the commit path dereference it, so it is null
    // until activation has run.
    private LocalConfigMgmtCacheManager cacheManager;
    // Three caches of lazily created timing counters, keyed by bare method name; they are kept
    // apart because addCounter prefixes each map's counters with a different interface or class
    // name.
    private final HashMap<String, IRangeCounter> externalCounters = new HashMap<>();
    private final Map<String, IRangeCounter> internalCounters = new HashMap();
    private final Map<String, IRangeCounter> privateCounters = new HashMap(4);
    private static final char LikeEscape = '\\';

    public FoundationVVCConfigurationManager() {
        this.localConfigurationParticipant = null;
    }

    // The level check comes before String.format, so formatting the arguments costs nothing when
    // debug logging is off.
    private final void debug(String format, Object... args) {
        if (this.LOGGER.isDebugEnabled()) {
            this.LOGGER.debug(String.format(format, args));
        }
    }

    // Same guard as debug; callers with no arguments pass an empty array.
    private final void error(String format, Object... args) {
        if (this.LOGGER.isErrorEnabled()) {
            this.LOGGER.error(String.format(format, args));
        }
    }

    // Variant that hands the throwable to the logger so its stack trace is kept alongside the
    // formatted message.
    private final void error(Throwable t, String format, Object... args) {
        if (this.LOGGER.isErrorEnabled()) {
            this.LOGGER.error(String.format(format, args), t);
        }
    }

    // Builds the cache manager from five of the required services and lets it run its activation
    // handling; later calls that touch cacheManager depend on this having run first.
    @Override
    protected void activate() {
        this.cacheManager = new LocalConfigMgmtCacheManager(getRepositoryItemService(), getServerQueryService(), getInternalTransactionService(), getCounterService(), getJpiMappingService());
        this.cacheManager.handleActivation();
    }

    private ITransactionService getTransactionService() {
        return getService(ITransactionService.class);
    }

    private IInternalTransactionService getInternalTransactionService() {
        return getService(IInternalTransactionService.class);
    }

    private IJPIMappingService getJpiMappingService() {
        return getService(IJPIMappingService.class);
    }

    private IServerQueryService getServerQueryService() {
        return getService(IServerQueryService.class);
    }

    private IContributorService getContributorService() {
        return getService(IContributorService.class);
    }

    private IRepositoryItemService getRepositoryItemService() {
        return getService(IRepositoryItemService.class);
    }

    private ICounterService getCounterService() {
        return getService(ICounterService.class);
    }

    // Starts a timing measurement: a wall-clock millisecond reading that the update*Counter
    // methods subtract from their own reading.
    private final long startCounter() {
        return System.currentTimeMillis();
    }

    // Records the elapsed time of a public ILocalConfigurationManagementService call; the counter
    // for a method name is created on first use and reused afterwards, e.g. a call started at 1000
    // ms that ends at 1042 ms adds 42 to that method's counter.
    private final void updateExternalCounter(String methodName, long start) {
        long end = System.currentTimeMillis();
        IRangeCounter externalCounter = this.externalCounters.get(methodName);
        ICounterService excounterService = getCounterService();
        if (externalCounter == null) {
            externalCounter = addCounter(this.externalCounters, excounterService, LOCAL_CONFIGMGMT_SERVICE_GROUP, ILocalConfigurationManagementService.class, methodName);
        }
        excounterService.updateCounter(externalCounter, end - start);
    }

    // Same scheme as updateExternalCounter, but counters are registered under
    // IInternalConfigurationManagementService and cached in internalCounters.
    private final void updateInternalCounter(String methodName, long start) {
        long end = System.currentTimeMillis();
        IRangeCounter internalCounter = this.internalCounters.get(methodName);
        ICounterService incounterService = getCounterService();
        if (internalCounter == null) {
            internalCounter = addCounter(this.internalCounters, incounterService, LOCAL_CONFIGMGMT_SERVICE_GROUP, IInternalConfigurationManagementService.class, methodName);
        }
        incounterService.updateCounter(internalCounter, end - start);
    }

    // Same scheme for methods of this class itself, registered under this class's simple name and
    // cached in privateCounters.
    private final void updatePrivateCounter(String methodName, long start) {
        long end = System.currentTimeMillis();
        IRangeCounter privateCounter = this.privateCounters.get(methodName);
        ICounterService prcounterService = getCounterService();
        if (privateCounter == null) {
            privateCounter = addCounter(this.privateCounters, prcounterService, LOCAL_CONFIGMGMT_SERVICE_GROUP, FoundationVVCConfigurationManager.class, methodName);
        }
        prcounterService.updateCounter(privateCounter, end - start);
    }

    // Builds the short name from the class's simple name and the method name, e.g.
    // ILocalConfigurationManagementService and createComponent give
    // ILocalConfigurationManagementService.createComponent; it creates the counter in the shared
    // group and facet and caches it so the next call finds it.
    private final IRangeCounter addCounter(Map<String, IRangeCounter> counterMap, ICounterService counterService, String group, Class<?> serviceClass, String methodName) {
        String shortname = new StringBuilder(String.valueOf(serviceClass.getSimpleName())).append(".").append(methodName).toString();
        IRangeCounter returnCounter = counterService.createRangeCounter(group, shortname, LOCAL_CONFIGMGMT_SERVICE_FACET_TIME);
        counterMap.put(methodName, returnCounter);
        return returnCounter;
    }

    // Commits a change set into its parent configuration: each version it holds becomes the
    // current version of its concept in the parent and is linked to the version it replaces. The
    // change set is then marked committed, caches are refreshed and two follow-up tasks are
    // queued. The returned object holds the window from the oldest replaced version (or the change
    // set's creation) to commit time, plus the parent and change set.
    private UnReferencedVersionsToConsider handleParentUpdateForChangeSetCommit(ChangeSet changeSet, Configuration parentConfig, Configuration changeSetConfiguration, boolean isHistorical, Set<String> conceptsToIgnoreForUpdate) throws TeamRepositoryException {
        // This map is edited in place by the removal below, so concepts named in
        // conceptsToIgnoreForUpdate are neither fetched nor promoted.
        Map<String, VersionInfoInternal> currentExplicitVersionsInChangeSet = ConceptToVersionInfoCache.getActiveConceptsAndVersions(getServerQueryService(), changeSetConfiguration);
        if (conceptsToIgnoreForUpdate != null && !conceptsToIgnoreForUpdate.isEmpty()) {
            for (String name : conceptsToIgnoreForUpdate) {
                currentExplicitVersionsInChangeSet.remove(name);
            }
        }
        Map<String, VersionInfoInternal> currentAllVersionsInParentConfigHierarchy = null;
        // An empty map, whether empty from the start or after removing ignored concepts, aborts
        // the commit before anything is written.
        if (currentExplicitVersionsInChangeSet.keySet().isEmpty()) {
            throw new TeamRepositoryException("Can not commit a change set with no content");
        }
        // Looks up the current version in the parent's hierarchy for exactly the concepts being
        // committed; these are the candidates to be replaced.
        currentAllVersionsInParentConfigHierarchy = this.cacheManager.getInternalCurrentVersionsForConcepts(parentConfig.getId(), currentExplicitVersionsInChangeSet.keySet(), true, false, true);
        // oldestTime starts at the change set's creation time and can only move earlier, pulled
        // back by older replaced versions.
        Timestamp oldestTime = changeSet.getCreationTime();
        Timestamp now = getNextTimestamp();
        // Collects the new current version of each promoted concept; it is handed to the cache
        // manager after the change set is saved.
        ConcurrentHashMap<String, VersionInfoInternal> localUpdatesInConfig = new ConcurrentHashMap<>();
        // The three lists stay index-aligned: each valid concept adds exactly one entry to each,
        // so position i in the fetched arrays maps back to concepts.get(i).
        List<IItemHandle> currentVersionsToFetch = new ArrayList<>();
        List<IItemHandle> previousVersionsToFetch = new ArrayList<>();
        List<String> concepts = new ArrayList<>();
        // One shared placeholder handle with a fresh random id stands in for concepts that have no
        // version in the parent hierarchy, which keeps previousVersionsToFetch aligned with
        // currentVersionsToFetch.
        ItemHandle dummy = ItemUtil.createItemHandle(VERSION_ECLASS, UUID.generate(), null);
        for (Map.Entry<String, VersionInfoInternal> addedVersionEntry : currentExplicitVersionsInChangeSet.entrySet()) {
            String concept = addedVersionEntry.getKey();
            VersionInfoInternal versionInfo = addedVersionEntry.getValue();
            // Entries with a null concept or incomplete version info are logged and skipped
            // entirely, so they add to none of the three lists.
            if (concept == null) {
                error("The concept URL received in handleParentUpdateForChangeSetCommit is null", new Object[0]);
            } else if (versionInfo == null || versionInfo.getVersion() == null || versionInfo.getStorage() == null) {
                error("The added version info received in handleParentUpdateForChangeSetCommit is null", new Object[0]);
            } else {
                concepts.add(concept);
                VersionInfoInternal currentVersionForConceptInParentHierarchy = currentAllVersionsInParentConfigHierarchy.get(concept);
                if (currentVersionForConceptInParentHierarchy != null) {
                    ItemHandle itemHandle = ItemUtil.createItemHandle(VERSION_ECLASS, currentVersionForConceptInParentHierarchy.itemId, (UUID) null);
                    previousVersionsToFetch.add(itemHandle);
                } else {
                    previousVersionsToFetch.add(dummy);
                }
                IItemHandle handle = ItemUtil.createItemHandle(VERSION_ECLASS, versionInfo.itemId, (UUID) null);
                currentVersionsToFetch.add(handle);
            }
        }
        IItemHandle[] allCurrents = currentVersionsToFetch.toArray(new IItemHandle[currentVersionsToFetch.size()]);
        IItemHandle[] allPrevious = previousVersionsToFetch.toArray(new IItemHandle[previousVersionsToFetch.size()]);
        int offset = 0;
        // Fetch the current and previous versions in batches of at most 2048 items
        do {
            // batchStart records where this slice began, so a missing item at index i can be
            // reported as concepts.get(batchStart + i).
            int batchStart = offset;
            int end = offset + 2048;
            IItemHandle[] currents = null;
            IItemHandle[] previous = null;
            // When everything fits in one batch, the whole arrays are used without copying.
            // Otherwise slices are copied: with 5000 versions they are [0,2048), [2048,4096) and
            // [4096,5000), after which offset equals the length and the loop ends. With no valid
            // entries, both arrays are empty, one empty fetch is made and the loop stops because 0
            // is not below 0.
            if (offset == 0 && end >= allCurrents.length) {
                currents = allCurrents;
                previous = allPrevious;
                offset = allCurrents.length;
            } else {
                if (end >= allCurrents.length) {
                    end = allCurrents.length;
                }
                currents = Arrays.copyOfRange(allCurrents, offset, end);
                previous = Arrays.copyOfRange(allPrevious, offset, end);
                offset = end;
            }
            // The loop pairs items[i] with previousitems[i], relying on each fetched array
            // following the order of the handles passed in.
            IItem[] items = getRepositoryItemService().fetchItems(currents, IRepositoryItemService.COMPLETE);
            IItem[] previousitems = getRepositoryItemService().fetchItems(previous, IRepositoryItemService.COMPLETE);
            for (int i = 0; i < items.length; i++) {
                Version currentVersion = (Version) items[i];
                Version previousVersion = (Version) previousitems[i];
                // A version that cannot be fetched is logged with its concept and id and is not
                // promoted; the other versions in the batch still are.
                if (currentVersion == null) {
                    String concept2 = concepts.get(batchStart + i);
                    VersionInfoInternal versionInfo2 = currentExplicitVersionsInChangeSet.get(concept2);
                    error("Cannot retrieve the current version as part of handleParentUpdateForChangeSetCommit for concept: %s version: %s and changeset: %s", concept2, versionInfo2.itemId, changeSet.getId());
                } else {
                    // The link target defaults to the fetched previous version even when it is not
                    // current or lives in an ancestor configuration; a null previous version
                    // leaves the new version's link unset.
                    VersionHandle previousVersionHandle = previousVersion;
                    // Only a previous version still flagged current can move oldestTime earlier;
                    // e.g. a change set created at 10:00 that replaces a version created at 09:30
                    // yields an oldest time of 09:30.
                    if (previousVersion != null && previousVersion.isCurrent()) {
                        Timestamp oldVersionTimestamp = previousVersion.getCreationTime();
                        if (oldVersionTimestamp != null && oldVersionTimestamp.before(oldestTime)) {
                            oldestTime = oldVersionTimestamp;
                        }
                        UUID uuidOfConfigForPreviousVersion = previousVersion.getConfiguration() != null ? previousVersion.getConfiguration().getItemId() : null;
                        // The replaced version is demoted only when it lives in the parent
                        // configuration itself; a version inherited from higher in the hierarchy
                        // stays current there and is only linked as predecessor. Demotion saves a
                        // working copy, and the saved handle becomes the link target.
                        if (uuidOfConfigForPreviousVersion != null && uuidOfConfigForPreviousVersion.equals(parentConfig.getItemId())) {
                            previousVersion = (Version) previousVersion.getWorkingCopy();
                            previousVersion.setCurrent(false);
                            previousVersionHandle = (VersionHandle) getRepositoryItemService().saveItemInTxn(previousVersion);
                        }
                    }
                    // Edits a working copy of the fetched version: it is reassigned to the parent
                    // configuration and flagged current.
                    currentVersion = (Version) currentVersion.getWorkingCopy();
                    currentVersion.setConfiguration(parentConfig);
                    currentVersion.setCurrent(true);
                    // Historical commits keep each version's existing creation time; otherwise
                    // every version in this commit gets the same timestamp, now.
                    if (!isHistorical) {
                        currentVersion.setCreationTime(now);
                    }
                    if (previousVersionHandle != null) {
                        currentVersion.setPreviousVersion(previousVersionHandle);
                    }
                    VersionHandle newVersionHandle = (VersionHandle) getRepositoryItemService().saveItemInTxn(currentVersion);
                    // The cache entry is keyed by concept and records the saved handle's item id
                    // together with the version's properties as saved.
                    localUpdatesInConfig.put(currentVersion.getConcept(), new VersionInfoInternal(currentVersion.getVersion(), currentVersion.getStorage(), currentVersion.getCreationTime(), newVersionHandle.getItemId(), currentVersion.isInternal(), currentVersion.isIgnored()));
                }
            }
        } while (offset < allCurrents.length);
        // The change set is marked committed only after all its versions are saved. For a
        // non-historical commit it gets the same timestamp as its versions, so the end of the
        // returned window equals that shared time.
        changeSet = (ChangeSet) changeSet.getWorkingCopy();
        changeSet.setState(ChangeSetState.COMMITTED_LITERAL);
        if (!isHistorical) {
            changeSet.setCreationTime(now);
        }
        // The saved item replaces the local reference, so the cache manager and the returned
        // window see the stored state.
        changeSet = (ChangeSet) getRepositoryItemService().saveItem(changeSet);
        this.cacheManager.handleReplaceChangeSet(changeSet);
        // The cache update is skipped when no version was promoted, e.g. when every fetch of a
        // current version failed.
        if (!localUpdatesInConfig.isEmpty()) {
            this.cacheManager.handleCacheUpdates(parentConfig, localUpdatesInConfig);
        }
        UnReferencedVersionsToConsider update = new UnReferencedVersionsToConsider(oldestTime, changeSet.getCreationTime(), parentConfig, changeSet);
        // Both follow-up tasks are queued to run after the outermost transaction rather than
        // inside this one; the second receives a one-element list holding this change set's id.
        getInternalTransactionService().queuePostOutermostTransactionTask(REPO_VVC_COMPONENT, "CreateChangeEventForConfigUpdatesAsyncTask", new EObject[]{update});
        List<UUID> outgoingChangeSet = Collections.singletonList(changeSet.getId());
        ChangeSetDependencyTaskInput taskInput = new ChangeSetDependencyTaskInput(outgoingChangeSet);
        getInternalTransactionService().queuePostOutermostTransactionTask(REPO_VVC_COMPONENT, "ChangeSetDependencyUpdatesAsyncTask", new EObject[]{taskInput});
        return update;
    }

    // Creates and saves a public component with a unique title and returns its id. The id is the
    // public repository URL, then the segment cm/component/, then the new item's UUID value, with
    // no separator added. The title is checked for uniqueness before the transaction starts. The
    // elapsed time is recorded in finally, so failed calls are timed too.
    @Override
    public String createComponent(final String title, String description, final UUID associatedContext) throws TeamRepositoryException {
        long start = startCounter();
        try {
            if (title == null) {
                throw new TeamRepositoryException("title is null");
            }
            debug("Creating configuration with title: %s, description: %s", title, description);
            if (!isComponentNameUnique(title)) {
                throw new TeamRepositoryException(new StringBuilder("Component with title already exists: ").append(title).toString());
            }
            final Component component = (Component) IComponent.ITEM_TYPE.createItem();
            String componentId = new StringBuilder(String.valueOf(getPublicRepositoryURL())).append("cm/component/").append(component.getItemId().getUuidValue()).toString();
            component.setContextId(IContext.PUBLIC);
            component.setId(componentId);
            component.setName(title);
            // Description and project area are set only when given; null leaves the new item's
            // values as created.
            if (description != null) {
                component.setDescription(description);
            }
            if (associatedContext != null) {
                component.setProjectAreaId(associatedContext);
            }
            // The anonymous runnable captures component and associatedContext, which is why both
            // are final.
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
                @Override
                public Void run() throws TeamRepositoryException {
                    FoundationVVCConfigurationManager.this.getRepositoryItemService().saveItem(component);
                    if (associatedContext != null) {
                        // Invalidating the associated context's cache is deferred until the
                        // outermost transaction ends. It happens only if that transaction
                        // succeeded and was not read-only; a failed transaction leaves the cache
                        // untouched.
                        FoundationVVCConfigurationManager.this.getInternalTransactionService().queuePostOutermostTransactionSyncExecutor(new IPostOutermostTransactionSyncExecutor() {
                            @Override
                            public void transactionFailed() {
                            }

                            @Override
                            public void transactionSucceeded(boolean readOnly) {
                                if (!readOnly) {
                                    FoundationVVCConfigurationManager.this.cacheManager.invalidateContextCache(associatedContext);
                                }
                            }
                        });
                    }
                    return null;
                }
            });
            // The id is returned only after the transaction completes; an exception from it
            // propagates instead.
            return componentId;
        } finally {
            updateExternalCounter("createComponent", start);
        }
    }

    // Creates a baseline from an existing stream and returns its id: the public repository URL,
    // then cm/baseline/, then the new item's UUID value. The stream must resolve to a component
    // through getComponent before anything is created. internalCreateConfiguration then fills in
    // and saves the configuration inside a transaction, with the stream as parent and a null
    // component id.
    @Override
    public String createBaseline(final String streamId, final String title, final String description) throws TeamRepositoryException {
        long start = startCounter();
        try {
            if (streamId == null) {
                throw new TeamRepositoryException("streamId is null");
            }
            if (title == null) {
                throw new TeamRepositoryException("title is null");
            }
            String componentId = getComponent(streamId);
            if (componentId == null) {
                throw new TeamRepositoryException("streamId is not associated with a valid component");
            }
            debug("Creating baseline using parent stream : %s, title: %s, description: %s", streamId, title, description);
            final Configuration baseline = (Configuration) IConfiguration.ITEM_TYPE.createItem();
            // The id is set before the transaction, so it is already on the item when
            // internalCreateConfiguration runs.
            String baselineId = new StringBuilder(String.valueOf(getPublicRepositoryURL())).append("cm/baseline/").append(baseline.getItemId().getUuidValue()).toString();
            baseline.setId(baselineId);
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
                @Override
                public Void run() throws TeamRepositoryException {
                    FoundationVVCConfigurationManager.this.internalCreateConfiguration(baseline, streamId, null, FoundationVVCConfigurationManager.CONFIG_TYPE_BASELINE, title, description);
                    return null;
                }
            });
            return baselineId;
        } finally {
            updateExternalCounter("createBaseline", start);
        }
    }

    // Migration-only variant of createBaseline that also sets the creation time, creator and
    // archived flag, and rejects a title already used by a baseline of the same component. The
    // migration check comes first, so outside migration mode the call fails before any argument is
    // inspected.
    @Override
    public String createHistoricalBaseline(final String parentStreamId, final String title, final String description, Timestamp creationTime, IContributorHandle creator, boolean isArchived) throws TeamRepositoryException {
        long start = startCounter();
        try {
            if (!isMigrationInProgress()) {
                throw new TeamRepositoryException("This API should be invoked during migration only. Server is not in migration mode");
            }
            if (title == null) {
                throw new TeamRepositoryException("title is null");
            }
            if (parentStreamId == null) {
                throw new TeamRepositoryException("parentStreamId is null");
            }
            if (creationTime == null) {
                throw new TeamRepositoryException("creation time is null");
            }
            if (creator == null) {
                throw new TeamRepositoryException("creator is null");
            }
            String componentId = getComponent(parentStreamId);
            if (componentId == null) {
                throw new TeamRepositoryException("parentStreamId is not associated with a valid component");
            }
            if (!isBaselineNameUnique(title, componentId)) {
                throw new TeamRepositoryException(new StringBuilder("Baseline with name already exists: ").append(title).toString());
            }
            debug("Creating baseline using parent stream : %s, title: %s, description: %s", parentStreamId, title, description);
            final Configuration configuration = (Configuration) IConfiguration.ITEM_TYPE.createItem();
            String baselineId = new StringBuilder(String.valueOf(getPublicRepositoryURL())).append("cm/baseline/").append(configuration.getItemId().getUuidValue()).toString();
            configuration.setId(baselineId);
            // These history values are set before the transaction, so they are already on the item
            // when it is handed to internalCreateConfiguration.
            configuration.setArchived(isArchived);
            configuration.setCreationTime(creationTime);
            configuration.setCreator(creator);
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
                @Override
                public Void run() throws TeamRepositoryException {
                    FoundationVVCConfigurationManager.this.internalCreateConfiguration(configuration, parentStreamId, null, FoundationVVCConfigurationManager.CONFIG_TYPE_BASELINE, title, description);
                    return null;
                }
            });
            return baselineId;
        } finally {
            updateExternalCounter("createHistoricalBaseline", start);
        }
    }

    // Creates a stream with no parent stream directly under the given component and returns its
    // id: the public repository URL, then cm/stream/, then the new item's UUID value. Only null
    // arguments are checked here; the component id goes unchanged to internalCreateConfiguration
    // together with the stream type.
    @Override
    public String createRootStream(final String componentId, final String title, final String description) throws TeamRepositoryException {
        long start = startCounter();
        try {
            if (title == null) {
                throw new TeamRepositoryException("title is null");
            }
            if (componentId == null) {
                throw new TeamRepositoryException("componentId is null");
            }
            debug("Creating root stream using parent component : %s, title: %s, description: %s", componentId, title, description);
            final Configuration configuration = (Configuration) IConfiguration.ITEM_TYPE.createItem();
            String stream = new StringBuilder(String.valueOf(getPublicRepositoryURL())).append("cm/stream/").append(configuration.getItemId().getUuidValue()).toString();
            configuration.setId(stream);
            getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
                @Override
                public Void run() throws TeamRepositoryException {
                    FoundationVVCConfigurationManager.this.internalCreateConfiguration(configuration, null, componentId, FoundationVVCConfigurationManager.CONFIG_TYPE_STREAM, title, description);
                    return null;
                }
            });
            return stream;
        } finally {
            updateExternalCounter("createRootStream", start);
        }
    }
}
