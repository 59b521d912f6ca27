/*
 * Computes, for each concept key, the common ancestor of two versions, and looks up change sets
 * for a version or a stream. getCommonAncestors first settles easy pairs from fetched Version
 * items: the same version, or two versions on one configuration. For the rest it walks both
 * configurations' parent chains with getCommonAncestorStreamInfo, which finds the configuration
 * where they meet and the creation time of the child through which a path entered it. That meeting
 * point either settles the answer from a version's creation time, or it is queued and resolved by
 * one data query per meeting configuration. The other methods build item or data queries against
 * the server query service and close each result set in a finally block.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IItemCleanupService;
import com.ibm.team.repository.service.internal.QueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCommonUtil;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VersionHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseChangeSetQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

@Service(requiredServices = {
        ICounterService.class,
        IInternalVVCConfigurationCacheService.class,
        IVVCConfigurationCacheService.class,
        IRepositoryItemService.class,
        IServerQueryService.class,
        ITransactionService.class,
        IInternalTransactionService.class,
        IContributorService.class,
        IServerDescriptionService.class,
        IItemCleanupService.class,
        IJPIMappingService.class })
public class FoundationVVCConfigurationManager extends AbstractService implements IInternalConfigurationManagementService, ILocalConfigurationManagementService {

    // Supplies Configuration items by handle during the parent-chain walk; a null lookup there is
    // reported as a missing configuration.
    private LocalConfigMgmtCacheManager cacheManager;

    // Each stage only sees the pairs the cheaper stage before it could not settle: identical ids,
    // then the same configuration, then the meeting-point timestamp, then one query per meeting
    // configuration. A concept gets no entry when the configurations never meet or when no version
    // on the meeting configuration predates the child. A null map or null entry throws; an empty
    // map gives an empty result.
    @Override
    public Map<String, IVersionInfo> getCommonAncestors(Map<String, IInternalConfigurationManagementService.VersionInfoPair> infoPairs) throws TeamRepositoryException {
        // Timing starts before validation, and the finally block records it even when validation
        // throws.
        long startTime = startCounter();
        try {
            if (infoPairs == null)
                throw new TeamRepositoryException("infoPairs is null");
            if (infoPairs.isEmpty())
                return Collections.emptyMap();

            Map<String, VersionPair> versionPairs = new HashMap<String, VersionPair>();
            Map<UUID, VersionHandle> versionHandles = new HashMap<UUID, VersionHandle>();
            Map<String, IVersionInfo> result = new HashMap<String, IVersionInfo>();
            for (Map.Entry<String, IInternalConfigurationManagementService.VersionInfoPair> entry : infoPairs.entrySet()) {
                String concept = entry.getKey();
                if (concept == null)
                    throw new TeamRepositoryException("key (concept) is null");
                IInternalConfigurationManagementService.VersionInfoPair infos = entry.getValue();
                if (infos == null)
                    throw new TeamRepositoryException("value (VersionInfoPair) is null for concept " + concept);
                if (infos.info1 == null)
                    throw new TeamRepositoryException("info1 is null for concept " + concept);
                if (infos.info2 == null)
                    throw new TeamRepositoryException("info2 is null for concept " + concept);

                // Identical version ids mean the version is its own common ancestor, so info1's
                // version and storage are used directly.
                if (infos.info1.itemId.equals(infos.info2.itemId)) {
                    //The versions are the same, so add the result
                    result.put(concept, new VersionInfo(infos.info1.version, infos.info1.storage));
                } else {
                    // Only differing pairs go on. Handles are keyed by UUID, so a version shared
                    // by several concepts is requested once.
                    versionPairs.put(concept, new VersionPair(infos.info1.itemId, infos.info2.itemId));

                    if (!versionHandles.containsKey(infos.info1.itemId))
                        versionHandles.put(infos.info1.itemId, (VersionHandle)ItemUtil.createItemHandle(VERSION_ECLASS, infos.info1.itemId, null));
                    if (!versionHandles.containsKey(infos.info2.itemId))
                        versionHandles.put(infos.info2.itemId, (VersionHandle)ItemUtil.createItemHandle(VERSION_ECLASS, infos.info2.itemId, null));
                }
            }

            // Every pair was identical, so there is nothing to fetch.
            if (versionPairs.isEmpty())
                return result;

            //Map version UUID to the Version
            Map<UUID, Version> versionMap = new HashMap<UUID, Version>(versionHandles.size());

            //Fetch all the versions and page through them
            IItemServiceIterator serviceIter =
                ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
                        getRepositoryItemService(),
                        versionHandles.values().toArray(new VersionHandle[versionHandles.size()]),
                        IRepositoryItemService.COMPLETE);
            // Indexes the fully fetched versions by item id so both sides of each pair can be
            // looked up below.
            while (serviceIter.hasNext()) {
                Version version = (Version)serviceIter.next();
                versionMap.put(version.getItemId(), version);
            }
            // The handle map is not needed once the versions are loaded.
            versionHandles = null;

            //Now we have the versions loaded
            for (Iterator<Map.Entry<String, VersionPair>> entryIterator = versionPairs.entrySet().iterator(); entryIterator.hasNext();) {
                Map.Entry<String, VersionPair> entry = entryIterator.next();
                VersionPair versionPair = entry.getValue();
                Version version1 = versionMap.get(versionPair.versionId1);
                Version version2 = versionMap.get(versionPair.versionId2);

                // On one configuration the earlier-created version is the ancestor. Example:
                // version1 at t=10 and version2 at t=20 gives version1; with equal times, before
                // is false, so version2 is chosen. Removing the entry keeps these pairs out of the
                // ancestor walk.
                if (version1.getConfiguration().getItemId().equals(version2.getConfiguration().getItemId())) {
                    //The versions are on the same Configuration, so add the result
                    String concept = entry.getKey();
                    Version earliest = version1.getCreationTime().before(version2.getCreationTime()) ? version1 : version2;
                    result.put(concept, new VersionInfo(earliest.getVersion(), earliest.getStorage()));
                    entryIterator.remove();
                } else {
                    // The loaded versions are kept on the pair for the configuration walk and the
                    // timestamp checks.
                    versionPair.version1 = version1;
                    versionPair.version2 = version2;
                }
            }

            if (versionPairs.isEmpty())
                return result;

            // Stream infos are looked up by configuration pair, so concepts whose versions sit on
            // the same two configurations can share one walk and one later query.
            Map<ConfigurationIdPair, CommonAncestorStreamInfo> commonAncestorStreamInfoCache =
                    new HashMap<ConfigurationIdPair, CommonAncestorStreamInfo>();

            List<CommonAncestorStreamInfo> commonAncestorStreamInfosToQuery = new ArrayList<CommonAncestorStreamInfo>();

            ConfigurationIdPair lookupId = new ConfigurationIdPair();
            for (Map.Entry<String, VersionPair> entry : versionPairs.entrySet()) {
                VersionPair versionPair = entry.getValue();
                lookupId.initialize(versionPair.version1.getConfiguration(), versionPair.version2.getConfiguration());
                CommonAncestorStreamInfo commonAncestor = commonAncestorStreamInfoCache.get(lookupId);
                if (commonAncestor == null) {
                    commonAncestor = getCommonAncestorStreamInfo(versionPair.version1.getConfiguration(), versionPair.version2.getConfiguration());
                    commonAncestorStreamInfoCache.put(lookupId, commonAncestor);
                }

                // NONE has a null stream handle, so pairs whose configurations never meet get no
                // result and are not queued. childIndex 1 means version2's configuration is the
                // meeting point, 2 is the mirror case, and 0 means neither version's configuration
                // is, so 0 always falls through to the query.
                if (commonAncestor.streamHandle != null) {
                    // Example: version1 is on change set A, whose parent is stream S, and version2
                    // is on S. The walk returns (S, creation time of A, 1). If version2 predates A
                    // it is the answer; otherwise the latest version on S before A is queried.
                    String concept = entry.getKey();
                    //We found an ancestor, check the timestamps
                    if (commonAncestor.childIndex == 1) {
                        //Version2 may be an ancestor if it was created before the common ancestor created this
                        if (versionPair.version2.getCreationTime().before(commonAncestor.childTimestamp)) {
                            //Version2 was created before one of the change sets along the path to a common ancestor stream (or the ancestor
                            //itself).  This is therefore a common ancestor.
                            result.put(concept, new VersionInfo(versionPair.version2.getVersion(), versionPair.version2.getStorage()));
                            continue;
                        }
                    } else if (commonAncestor.childIndex == 2) {
                        //Version1 may be an ancestor if it was created before the common ancestor created this
                        if (versionPair.version1.getCreationTime().before(commonAncestor.childTimestamp)) {
                            //Version1 was created before one of the change sets along the path to a common ancestor stream (or the ancestor
                            //itself).  This is therefore a common ancestor.
                            result.put(concept, new VersionInfo(versionPair.version1.getVersion(), versionPair.version1.getStorage()));
                            continue;
                        }
                    }
                    //We found the ancestor, but there wasn't an ancestor version in this stream
                    commonAncestor.addConcept(concept);
                    // An info is queued only when its first concept is added; later concepts join
                    // its list and share its single query.
                    if (commonAncestor.getConcepts().size() == 1)
                        commonAncestorStreamInfosToQuery.add(commonAncestor);
                }
            }

            // The pair and lookup maps are not needed past this point.
            versionPairs = null;
            commonAncestorStreamInfoCache = null;

            if (commonAncestorStreamInfosToQuery.isEmpty())
                return result;

            // One query per queued meeting configuration covers all of its concepts at once.
            for (CommonAncestorStreamInfo commonAncestor : commonAncestorStreamInfosToQuery) {
                List<String> conceptList = commonAncestor.getConcepts();
                String concepts[] = conceptList.toArray(new String[conceptList.size()]);

                //Query for the latest version of Version on this Configuration with a creation time less than the child
                BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
                IDataQuery dataQuery = (IDataQuery)IDataQuery.FACTORY.newInstance(model);

                // Matches versions of these concepts on the meeting configuration created strictly
                // before the child's timestamp. Newest-first ordering makes the first row for each
                // concept the latest one.
                IPredicate pred = model.concept()._in(concepts)
                                        ._and(model.configuration()._eq(commonAncestor.streamHandle))
                                        ._and(model.creationTime()._lt(commonAncestor.childTimestamp));

                dataQuery.filter(pred);
                dataQuery.select(model.concept(), model.version(), model.storage());
                dataQuery.orderByDsc(model.creationTime());
                // Distinct drops repeated (concept, version, storage) rows.
                dataQuery.distinct();

                IDataQueryResult dbResult = getServerQueryService().queryData(dataQuery, IServerQueryService.EMPTY_PARAMETERS);
                try {
                    while (dbResult.hasNext()) {
                        IDataRow dataRow = dbResult.nextDataRow();
                        String concept = dataRow.getString(0);
                        // Rows after the first for a concept are older versions and are skipped.
                        if (!result.containsKey(concept)) {
                            //The latest is not yet in the result
                            String version = dataRow.getString(1);
                            String storage = dataRow.getString(2);
                            result.put(concept, new VersionInfo(version, storage));
                        }
                    }
                } finally {
                    //Free the result set
                    dbResult.close();
                }
            }

            return result;
        } finally {
            updateInternalCounter("getCommonAncestors", startTime);
        }
    }

    // Holds the two differing version ids for one concept. version1 and version2 are filled in
    // after the fetch, and only for pairs on different configurations.
    private static class VersionPair {
        public final UUID versionId1;
        public final UUID versionId2;

        public Version version1;
        public Version version2;

        public VersionPair(UUID versionId1, UUID versionId2) {
            this.versionId1 = versionId1;
            this.versionId2 = versionId2;
        }
    }

    // Climbs from both configurations alternately, recording in each path's visited map every
    // configuration reached and the child it was reached through, until one path reaches a
    // configuration the other has visited. Returns that configuration, the creation time of the
    // child that entered it, and which path did so (0 when both entered through children), or NONE
    // when both chains end without meeting.
    private CommonAncestorStreamInfo getCommonAncestorStreamInfo(IConfigurationHandle handle1, IConfigurationHandle handle2) throws TeamRepositoryException {
        // State of one upward walk: index tags the path as 1 or 2, config is the next
        // configuration to examine (null once the chain has ended), and child is set only at the
        // meeting point.
        class PathInfo {
            public final int index;
            public IConfigurationHandle config;
            public Configuration child;
            public final Map<UUID, Configuration> visited;
            public PathInfo(int index, IConfigurationHandle config) {
                this.index = index;
                this.config = config;
                child = null;
                visited = new HashMap<UUID, Configuration>();
                // The start is mapped to null, so if the other path reaches it, other.child stays
                // null, marking this path's own configuration as the meeting point.
                visited.put(config.getItemId(), null);
            }
        }

        PathInfo current = new PathInfo(1, handle1);
        PathInfo other = new PathInfo(2, handle2);
        while (current.config != null) {
            Configuration currentConfig = this.cacheManager.getConfigurationFromCache(current.config);
            if (currentConfig == null)
                throw new TeamRepositoryException("configuration does not exist: " + current.config);

            // A change set steps to its parent and is recorded as that parent's child.
            if (isChangeSet(currentConfig)) {
                current.config = currentConfig.getParent();
                current.visited.put(current.config.getItemId(), currentConfig);
                if (other.visited.containsKey(current.config.getItemId())) {
                    current.child = currentConfig;
                    // This is null when the meeting configuration is the other path's starting
                    // configuration.
                    other.child = other.visited.get(current.config.getItemId());
                    break;
                }
            } else {
                // Any other configuration steps to its parent's parent, recording the intermediate
                // parent as the child. A configuration with no parent ends this path.
                IConfigurationHandle streamHandle = currentConfig.getParent();
                if (streamHandle == null) {
                    //We've reached the root of the hierarchy, but the streams were different (otherwise the result would have been set above)
                    current.config = null;
                } else {
                    Configuration streamConfig = this.cacheManager.getConfigurationFromCache(streamHandle);
                    current.config = streamConfig.getParent();
                    current.visited.put(current.config.getItemId(), streamConfig);
                    if (other.visited.containsKey(current.config.getItemId())) {
                        current.child = streamConfig;
                        other.child = other.visited.get(current.config.getItemId());
                        break;
                    }
                }
            }

            //Alternate between visiting other and this
            if (other.config != null) {
                // Swapping only while the other path can still move makes the walks alternate.
                // Once one path has ended, the other keeps climbing alone until it meets a visited
                // configuration or ends too.
                PathInfo tmp = current;
                current = other;
                other = tmp;
            }
        }

        // A non-null config means the loop stopped at a meeting point, which current.config holds.
        if (current.config != null) {
            if (current.child != null) {
                if (other.child != null) {
                    //Use the child with the earliest creation time
                    Configuration child = current.child.getCreationTime().before(other.child.getCreationTime()) ? current.child : other.child;
                    // childIndex 0 tells the caller that neither version's own configuration is
                    // the meeting point, so only the query can find the ancestor.
                    return new CommonAncestorStreamInfo(current.config, child.getCreationTime(), 0);
                } else {
                    // A null other.child means other's start is the meeting point; current.index
                    // names the path that entered it, so the caller tests the other version
                    // against this child's time.
                    return new CommonAncestorStreamInfo(current.config, current.child.getCreationTime(), current.index);
                }
            } else if (other.child != null) {
                return new CommonAncestorStreamInfo(other.config, other.child.getCreationTime(), other.index);
            } else {
                throw new AssertionError("current.child and other.child are both null; should not be possible");
            }
        } else {
            // Both chains ended without meeting.
            return CommonAncestorStreamInfo.NONE;
        }
    }

    // Describes a meeting configuration: the creation time of the child that entered it and the
    // index of the entering path. concepts collects keys whose answer must come from a query on
    // that configuration; NONE carries a null stream and index -1.
    private static class CommonAncestorStreamInfo {
        public static final CommonAncestorStreamInfo NONE = new CommonAncestorStreamInfo(null, null, -1);

        public final IConfigurationHandle streamHandle;
        public final Timestamp childTimestamp;
        public final int childIndex;
        /**
         * Created on the first addConcept; until then getConcepts returns an empty list.
         */
        private List<String> concepts;

        public CommonAncestorStreamInfo(IConfigurationHandle streamHandle, Timestamp childTimestamp, int childIndex) {
            this.streamHandle = streamHandle;
            this.childTimestamp = childTimestamp;
            this.childIndex = childIndex;
        }

        public void addConcept(String concept) {
            if (concepts == null)
                concepts = new ArrayList<String>();
            concepts.add(concept);
        }
        /**
         * Once created, the live list is returned, so later additions are visible to holders of
         * it.
         */
        public List<String> getConcepts() {
            if (concepts == null)
                return Collections.emptyList();
            return concepts;
        }
    }


    // Used to build Version and ChangeSet handles from bare UUIDs without fetching the items.
    private static final EClass VERSION_ECLASS = ItemUtil.getEClass("Version", "com.ibm.team.vvc");
    private static final EClass CHANGESET_ECLASS = ItemUtil.getEClass("ChangeSet", "com.ibm.team.vvc");

    // Returns handles of change sets whose ids are in changeSetIds, optionally limited to the
    // committed state and to one dependenciesComputed value. A null dependenciesComputed adds no
    // such filter; a null or empty id collection throws.
    private List<IChangeSetHandle> getChangeSetHandles(Collection<String> changeSetIds, boolean onlyCommitted, Boolean dependenciesComputed) throws TeamRepositoryException {
        if(changeSetIds == null || changeSetIds.isEmpty()) {
            throw new TeamRepositoryException("changeSetIds cannot be null or empty");
        }

        BaseChangeSetQueryModel.ChangeSetQueryModel changeSetQueryModel = BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT;
        IItemQuery changeSetQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(changeSetQueryModel);

        // The helper returns the id predicate together with the positional argument list it
        // expects; further filter arguments are appended to that same list.
        LocalConfigMgmtCommonUtil.InClauseObject inClause = LocalConfigMgmtCommonUtil.inStringList(changeSetQueryModel.id(), changeSetQuery, changeSetIds);
        IPredicate changeSetPredicate = inClause.predicate;
        if(onlyCommitted) {
            //Committed state
            inClause.values.add(Integer.valueOf(2));
            // The enum argument goes into the predicate after the id arguments, matching the value
            // just appended to the end of the argument list.
            changeSetPredicate = changeSetPredicate._and(changeSetQueryModel.state()._eq(changeSetQuery.newEnumArg()));
        }

        if(dependenciesComputed != null) {
            if(dependenciesComputed) {
                changeSetPredicate = changeSetPredicate._and(changeSetQueryModel.dependenciesComputed()._isTrue());
            } else {
                changeSetPredicate = changeSetPredicate._and(changeSetQueryModel.dependenciesComputed()._isFalse());
            }
        }

        changeSetQuery.filter(changeSetPredicate);
        // Requests distinct rows so each matching change set handle is returned once.
        changeSetQuery.distinct();

        List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();
        // The argument list is passed in order, and the result is closed in the finally block even
        // if iteration fails.
        IItemQueryResult changeSetQuerySet = getServerQueryService().queryItems(changeSetQuery, inClause.values.toArray());
        try {
            while (changeSetQuerySet.hasNext()) {
                IChangeSetHandle changeSetHandle = (IChangeSetHandle) changeSetQuerySet.nextHandle();
                changeSetHandles.add(changeSetHandle);
            }
        }
        finally {
            changeSetQuerySet.close();
        }

        return changeSetHandles;
    }

    // Finds versions whose version string equals versionUrl on the configuration with the given
    // id. Returns their change sets as full items, queried in ascending version creation order;
    // throws when no version matches.
    @Override
    public ChangeSet[] getChangeSetforVersionMapping(final String configurationId, final String versionUrl) throws TeamRepositoryException {
        long startTime = startCounter();
        try {
        BaseVersionQueryModel.VersionQueryModel versionQueryModel = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IDataQuery versionQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(versionQueryModel);

        IPredicate predicate = versionQueryModel.version()._eq(versionUrl)._and(versionQueryModel.configuration().id()._eq(configurationId));
        versionQuery.filter(predicate);
        versionQuery.select(versionQueryModel.changeSet().itemId());
        versionQuery.orderByAsc(versionQueryModel.creationTime());

        // No parameters are needed because the predicate carries literal values.
        IDataQueryResult versionQuerySet = getServerQueryService().queryData(versionQuery, QueryService.EMPTY_PARAMETERS);
        try {
            // Checks before the loop so an empty result throws instead of returning an empty
            // array.
            if (versionQuerySet.hasNext() != true)
                throw new TeamRepositoryException("Unable to find Version");

            List<ChangeSetHandle> changeSetHandles = new ArrayList<ChangeSetHandle>();
            while (versionQuerySet.hasNext()) {
                IDataRow versionDataRow = (IDataRow) versionQuerySet.nextDataRow();
                //Each row holds only the change set id
                UUID changeSetId = versionDataRow.getUUID(0);
                // Each handle is built from the UUID alone; all the items are loaded by the single
                // fetch below.
                ChangeSetHandle changeSetHandle = (ChangeSetHandle) ItemUtil.createItemHandle(CHANGESET_ECLASS, changeSetId, null);
                changeSetHandles.add(changeSetHandle);
            }

            // The fetched items are copied into a typed array in the order fetchItems returns
            // them.
            IItem[] changeSetItems = fetchItems(changeSetHandles.toArray(new IItemHandle[changeSetHandles.size()]), null);
            ChangeSet[] result = new ChangeSet[changeSetItems.length];
            // The index starts at -1 and is incremented before each store, so the first item lands
            // in slot 0.
            int index = -1;
            for(IItem item : changeSetItems){
                index++;
                ChangeSet changeSet = (ChangeSet) item;
                result[index] = changeSet;
            }
            return result;
        } finally {
            //Free the result set
            versionQuerySet.close();
        }
        } finally {
            updateInternalCounter("getChangeSetforVersionMapping", startTime);
        }
    }

    // Same as the NotInStream variant, but passes a null stream id to the shared internal routine.
    @Override
    public Map<String, Collection<ChangeSet>> getAllChangeSetDependencies(Collection<String> changeSetIds, boolean recursive) throws TeamRepositoryException {
        long startTime = startCounter();
        try {
            return internalGetAllChangeSetDependencies(null, changeSetIds, recursive);
        } finally {
            updateInternalCounter("getAllChangeSetDependencies", startTime);
        }
    }

    // Passes the stream id through to the shared internal routine; timing is recorded in the
    // finally block.
    @Override
    public Map<String, Collection<ChangeSet>> getAllChangeSetDependenciesNotInStream(String streamId, Collection<String> changeSetIds, boolean recursive) throws TeamRepositoryException {
        long startTime = startCounter();
        try {
            return internalGetAllChangeSetDependencies(streamId, changeSetIds, recursive);
        } finally {
            updateInternalCounter("getAllChangeSetDependenciesNotInStream", startTime);
        }
    }

    // Returns distinct item ids of change sets matched by getPredicateChangeSetsInConfiguration
    // for this stream with its flag set to true. The caller must pass a stream; this is checked
    // only when assertions are enabled.
    private List<UUID> getChangeSetsDeliveredToSpecifiedStream(Configuration stream) throws TeamRepositoryException {
        assert stream.isStream();
        List<UUID> changeSetUuids = new ArrayList<UUID>();

        BaseChangeSetQueryModel.ChangeSetQueryModel csModel = BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT;
        IDataQuery dataQuery = (IDataQuery)IDataQuery.FACTORY.newInstance(csModel);
        dataQuery.filter(getPredicateChangeSetsInConfiguration(stream, true));
        dataQuery.distinct();
        dataQuery.select(csModel.itemId());

        // No parameters are needed, so the empty parameter set is passed.
        IDataQueryResult result = getServerQueryService().queryData(dataQuery, IQueryService.EMPTY_PARAMETERS);
        try {
            while (result.hasNext()) {
                IDataRow row = result.nextDataRow();
                // Each row holds only the change set's item id, the single selected column.
                changeSetUuids.add(row.getUUID(0));
            }
        } finally {
            result.close();
        }

        return changeSetUuids;
    }
}
