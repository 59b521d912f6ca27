/*
 * Answers configuration-management questions about change sets, streams, baselines and components
 * for the server, and records a change of a stream's security context. Single items are read from
 * the shared cacheManager, and lists come from data queries run through the server query service.
 * Most public operations take a start value from startCounter and report elapsed time under their
 * own name in a finally block, so timing is recorded even when they throw. The one write runs in a
 * transaction that saves a working copy and then hands the saved item to the cache. A
 * migration-only method deletes every item of eight model types, and the private nested types hold
 * id pairs and common-ancestor data.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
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
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCommonUtil;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Component;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseChangeSetQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseComponentQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliverSessionQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliverSessionVersionInfoQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseDeliveredChangeQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BasePLEEnabledProjectAreaIdQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

/**
 * Declares the services this class depends on; the migration method looks up the item cleanup
 * service from this set by class.
 */
@Service(
		requiredServices={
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
			IJPIMappingService.class
		}
	)
public class FoundationVVCConfigurationManager extends AbstractService implements IInternalConfigurationManagementService, ILocalConfigurationManagementService {

    // Resolved once by type name and namespace so getChangeSetsDeliveredToStream can turn bare
    // change set UUIDs into item handles.
    private static final EClass CHANGESET_ECLASS = ItemUtil.getEClass("ChangeSet", "com.ibm.team.vvc");

    // Shared by every read below, and by setSecurityContext, which passes it the saved
    // configuration so later cache reads return the new context.
    private LocalConfigMgmtCacheManager cacheManager;

    // Turns a null id into IllegalArgumentException and a cache miss into ItemNotFoundException,
    // so callers never get null back.
    private final ChangeSet getChangeSetFromCache(String changeSetId) throws TeamRepositoryException {
        if (changeSetId == null)
            throw new IllegalArgumentException("changeSetId is null");

        ChangeSet changeSet = cacheManager.getChangeSetFromCache(changeSetId);
        if (changeSet == null)
            throw new ItemNotFoundException("Change set does not exist: " + changeSetId);

        return changeSet;
    }

	@Override
	public ChangeSet getChangeSetById(String changeSetId) throws TeamRepositoryException {

		long start = startCounter();

		try {
			return getChangeSetFromCache(changeSetId);
		} finally {
			updateInternalCounter("getChangeSetById", start);
		}
	}

	@Override
	public ChangeSet getChangeSetByHandle(IChangeSetHandle changeSetHandle) throws TeamRepositoryException {

		long start = startCounter();

		try {
            // A null handle raises TeamRepositoryException here, while a null id in
            // getChangeSetById raises IllegalArgumentException.
            if (changeSetHandle == null)
                throw new TeamRepositoryException("changeSetHandle is null");

            ChangeSet changeSet = cacheManager.getChangeSetFromCache(changeSetHandle);
            if (changeSet == null)
                throw new ItemNotFoundException("changeSetHandle does not exist: " + changeSetHandle);

            return changeSet;
		} finally {
			updateInternalCounter("getChangeSetByHandle", start);
		}
	}

	@Override
	public List<String> getChangeSets(String configurationId, Collection<String> userIds, Collection<ChangeSetState> changeSetStates) throws TeamRepositoryException {
		long start = startCounter();

		try
		{
			if (configurationId == null)
				throw new IllegalArgumentException("configurationId must not be null");

            IConfigurationHandle configurationHandle = cacheManager.getConfigurationFromCache(configurationId);
            // Casting a null reference succeeds, so a cache miss gets through to the null check
            // below.
            Configuration configuration = (Configuration)configurationHandle;

            if (configuration == null)
                throw new TeamRepositoryException("configurationId does not exist");

	    //   If this is a baseline we need its parent stream and the baseline creation time
            Timestamp creationTime = null;
            // For a baseline, the parent stream is queried and the baseline's creation time
            // becomes an upper bound. Example: a baseline created at time T matches only
            // parent-stream change sets created at or before T.
            if (configuration.isBaseline()) {
                creationTime = configuration.getCreationTime();
                configurationHandle = configuration.getParent();
            }

			BaseChangeSetQueryModel.ChangeSetQueryModel changeSetModel = BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT;
			IDataQuery query = IDataQuery.FACTORY.newInstance(changeSetModel);

			// Change sets are matched by their parent stream
			IPredicate basePredicate = changeSetModel.parentStream()._eq(configurationHandle);
			List<Object> queryParams = new ArrayList<Object>();

			if (creationTime != null) {
				// The new date-time placeholder is bound to creationTime, which is appended to
				// queryParams at once so it takes the first parameter slot.
				basePredicate = basePredicate._and(changeSetModel.creationTime()._ltOrEq(query.newDateTimeArg()));
				queryParams.add(creationTime);
			}

			// Filter by creator if need be
			if (userIds != null && !userIds.isEmpty()) {
				// Null ids and ids with no matching contributor are skipped. If none resolves, no
				// creator filter is added at all, and change sets of every creator match.
				List<IItemHandle> contributorHandles = new ArrayList<IItemHandle>(1);
				for (String userId : userIds) {
					if (userId != null) {
						IContributorHandle handle = getContributorService().fetchContributorByUserId(userId);
						if (handle != null)
							contributorHandles.add(handle);
					}
				}
				// If we have valid handles, add it to the query, otherwise there is nothing to do
				if (!contributorHandles.isEmpty()) {
                    // The helper returns both the predicate and the values for its placeholders;
                    // the values are appended after any creation-time parameter to keep the
                    // binding order.
                    LocalConfigMgmtCommonUtil.InClauseObject inHandleList = LocalConfigMgmtCommonUtil.inHandleList(changeSetModel.creator().itemId(), query, contributorHandles);
					basePredicate = basePredicate._and(inHandleList.predicate);
					queryParams.addAll(inHandleList.values);
				}
			}

			// Filter by change set state, if any states are specified
			IPredicate stateCheck = null;
			if (changeSetStates != null && !changeSetStates.isEmpty()) {
				// The first state starts the predicate and each later one is ORed onto it.
				// Example: states A and B give state == A OR state == B.
				int i = 0;
				for (ChangeSetState changeSetState : changeSetStates) {
					if (i == 0) {
						stateCheck = changeSetModel.state()._eq(changeSetState.getValue());
						i++;
					} else {
						stateCheck = stateCheck._or(changeSetModel.state()._eq(changeSetState.getValue()));
					}
				}
			} else {
				// Without requested states, only change sets in state 0 are matched
				stateCheck = changeSetModel.state()._eq(0);
			}

			if (stateCheck != null)
				basePredicate = basePredicate._and(stateCheck);

            List<String> changeSets = new ArrayList<String>(1);

			// distinct and descending creation time apply to the selected id column, so column 0
			// of each row is a change set id.
			query.filter(basePredicate);
			query.distinct();
			query.orderByDsc(changeSetModel.creationTime());
			query.select(changeSetModel.id());

			IDataQueryResult queryResult = null;
			// An empty parameter list is replaced by the shared EMPTY_PARAMETERS constant.
			queryResult = getServerQueryService().queryData(query, queryParams.isEmpty() ? IQueryService.EMPTY_PARAMETERS : queryParams.toArray());
			try {
            	while (queryResult.hasNext()) {
            		IDataRow row = queryResult.nextDataRow();
            		String changeSetId = row.getString(0);
                    changeSets.add(changeSetId);
            	}
			} finally {
				// Closing in finally releases the result even if reading a row fails.
				queryResult.close();
			}

			return changeSets;

		} finally {
			updateExternalCounter("getChangeSets", start);
		}
	}

    @Override
    public boolean doesMappingForConceptExist(String conceptUri) throws TeamRepositoryException {
		long start = startCounter();
		try {
	    BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
	    IDataQuery query = IDataQuery.FACTORY.newInstance(model);
	    List<Object> queryParams = new ArrayList<Object>();
	    IPredicate filter = model.concept()._eq(query.newStringArg());
	    queryParams.add(conceptUri);
	    query.filter(filter);
	    query.distinct();
	    query.setResultLimit(1);
	    query.select(model.version());
	    IDataQueryResult versionQueryResult = getServerQueryService().queryData(query, queryParams.toArray());
        try {
    	    return versionQueryResult.hasNext();
        } finally {
            versionQueryResult.close();
        }
		} finally {
			updateExternalCounter("doesMappingForConceptExist", start);
		}
    }

    @Override
    public void prepareStorageForHistoricalMigration() throws TeamRepositoryException {
       if(!isMigrationInProgress()) {
            throw new TeamRepositoryException("This API should be invoked during migration only. Server is not in migration mode");
        }

       List<? extends IItemQueryModel> models = Arrays.asList(new ISingleItemQueryModel[] {
                    BaseVersionQueryModel.VersionQueryModel.ROOT,
                    BaseDeliveredChangeQueryModel.DeliveredChangeQueryModel.ROOT,
                    BaseDeliverSessionQueryModel.DeliverSessionQueryModel.ROOT,
                    BaseDeliverSessionVersionInfoQueryModel.DeliverSessionVersionInfoQueryModel.ROOT,
                    BaseChangeSetQueryModel.ChangeSetQueryModel.ROOT,
                    BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT,
                    BaseComponentQueryModel.ComponentQueryModel.ROOT,
                    BasePLEEnabledProjectAreaIdQueryModel.PLEEnabledProjectAreaIdQueryModel.ROOT
                    });
       for (IItemQueryModel model : models) {
           IItemQuery query = IItemQuery.FACTORY.newInstance(model);
           // These item queries have no placeholders, so an empty argument array is passed.
           IItemQueryResult queryResult = getServerQueryService().queryItems(query, new Object[0]);
           try {
               while(queryResult.hasNext()) {
                   // Handles are read in batches of up to 2048 items of the current model's type,
                   // each deleted one by one.
                   IItemHandle[] configurationHandles = queryResult.nextHandles( 2048);
                   for(IItemHandle handle : configurationHandles) {
                       getRepositoryItemService().deleteItem(handle);
                   }
               }
           } finally {
               queryResult.close();
           }
       }
       // Runs after the loop so it covers the deletions of all eight types.
       getService(IItemCleanupService. class).completePartialItemDeletions() ;
    }

    @Override
    public void setSecurityContext(final String streamId, final UUID teamArea) throws TeamRepositoryException {
		long start = startCounter();

		try {
            if (streamId == null)
                throw new IllegalArgumentException("streamId is null");

            final Configuration configuration = cacheManager.getConfigurationFromCache(streamId);
            if (configuration == null)
                throw new ItemNotFoundException("Configuration does not exist: " + streamId);

            if (!configuration.isStream())
                throw new IllegalArgumentException("Configuration is not a stream: " + configuration);

            ITransactionRunnable<Void> sessionManagerTran = new ITransactionRunnable<Void>() {
                @Override
                public Void run() throws TeamRepositoryException {
                    // The change is made on the working copy. The item returned by saveItem
                    // replaces workingCopy and is what the cache receives, so the cache holds the
                    // saved state.
                    Configuration workingCopy = (Configuration)configuration.getWorkingCopy();

                    workingCopy.setContext(teamArea);

                    workingCopy = (Configuration)getRepositoryItemService().saveItem(workingCopy);

                    cacheManager.handleReplaceConfiguration(workingCopy);

                    return null;
                }
            };

            getTransactionService().runInTransaction(false, sessionManagerTran);
		}
		finally {
            updateExternalCounter("setSecurityContext", start);
		}
	}

    @Override
    public UUID getExplicitSecurityContext(String configurationId) throws TeamRepositoryException {
		long start = startCounter();

		try {
            Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
            if (configuration == null)
                throw new ItemNotFoundException("Configuration does not exist: " + configurationId);

			return configuration.getContext();
		}
		finally {
			updateInternalCounter("getExplicitSecurityContext", start);
		}
	}

	@Override
	public UUID getActiveSecurityContext(String configurationId) throws TeamRepositoryException {
            long start = startCounter();

            try {
                if (configurationId == null)
                    throw new IllegalArgumentException("configurationId is null");

                Configuration configuration = cacheManager.getConfigurationFromCache(configurationId);
                if (configuration == null)
                        throw new ItemNotFoundException("Configuration does not exist: " + configurationId);

                if (!configuration.isStream()) {
                    Configuration parentConfiguration = cacheManager.getConfigurationFromCache(configuration.getParent());
                    if (parentConfiguration == null)
                        throw new TeamRepositoryException("Baseline or change set configuration has no parent: " + configuration);

                    if (!parentConfiguration.isStream())
                        throw new TeamRepositoryException("Baseline or change set configuration parent configuration is not a stream: " + parentConfiguration);

                    configuration = parentConfiguration;
                }

                UUID context = configuration.getContext();
                if (context != null)
                    return context;


                // Only reached when no explicit context is set; a missing component or one not in
                // the cache raises TeamRepositoryException.
                IComponentHandle componentHandle = configuration.getComponent();
                if (componentHandle == null)
                    throw new TeamRepositoryException("Configuration has no component: " + configuration);

                Component component = cacheManager.getComponentFromCache(componentHandle);
                if (component == null)
                    throw new TeamRepositoryException("Component does not exist: " + componentHandle);

                return component.getProjectAreaId();
            }
            finally {
                updateExternalCounter("getActiveSecurityContext", start);
            }
	}

    @Override
    public Collection<String> findStreamsForProcessArea(UUID teamArea, UUID projectArea) throws TeamRepositoryException {
        long start = startCounter();
        try {
            BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
            IDataQuery dataQuery = IDataQuery.FACTORY.newInstance(model);
            IPredicate predicate = model.type()._eq(0).
                    _or(model.type()._eq(2));
            // Each branch adds exactly one UUID placeholder, and processArea is bound to it as the
            // single query parameter.
            UUID processArea = null;
            if (teamArea == null) {
                // Do not include team-scoped streams
                if (projectArea != null) {
                    predicate = predicate.
                            _and(model.component().projectAreaId()._eq(dataQuery.newUUIDArg())).
                            _and(model.context()._isNull());
                    processArea = projectArea;
                }
                else
                    throw new IllegalArgumentException("teamArea and projectArea are null");
            }
            else {
                // Find only team-scoped streams
                predicate = predicate.
                        _and(model.context()._eq(dataQuery.newUUIDArg()));
                processArea = teamArea;
            }

            dataQuery.filter(predicate);
            dataQuery.select(model.id());
            dataQuery.distinct();

            // A HashSet removes duplicate ids and keeps no order.
            Collection<String> result = new HashSet<String>();
            IDataQueryResult queryData = getServerQueryService().queryData(dataQuery, new Object[] {processArea});
            try {
                while (queryData.hasNext()) {
                    IDataRow nextDataRow = queryData.nextDataRow();
                    result.add(nextDataRow.getString(0));
                }
            } finally {
                queryData.close();
            }

            return result;
        }
        finally {
            updateExternalCounter("findStreamsForProcessArea", start);
        }

    }

    @Override
    public Set<String> getChangeSetsDeliveredToStream(String streamId) throws TeamRepositoryException {

        long start = startCounter();

        try {
            // validate the parameter
            if (streamId == null)
                throw new IllegalArgumentException("streamId is null");

            Set<String> changeSetIds = new HashSet<String>();
            // get a hold of the stream
            Configuration stream = getConfigurationFromRepository(streamId, "streamId", true, null, Type.Stream);

            // get all the changesets delivered to the stream
            List<UUID> changeSetUuids = getChangeSetsDeliveredToSpecifiedStream(stream);

            if (changeSetUuids != null && changeSetUuids.size() > 0) {

                IItemHandle[] changeSetHandles = new IItemHandle[changeSetUuids.size()];
                for (int i=0; i<changeSetHandles.length; i++) {
                    // Each UUID becomes a change set handle using CHANGESET_ECLASS so all of them
                    // can be fetched in one fetchItems call.
                    changeSetHandles[i] = ItemUtil.createItemHandle(CHANGESET_ECLASS, changeSetUuids.get(i), null);
                }

                IItem[] changeSets = fetchItems(changeSetHandles, IRepositoryItemService.COMPLETE);
                for (IItem changeSet : changeSets) {
                    changeSetIds.add(((ChangeSet) changeSet).getId());
                }

            }

            return changeSetIds;

        } finally {
            updateInternalCounter("getChangeSetsDeliveredToStream", start);
        }

    }

    // Kinds of configuration a lookup can require; getChangeSetsDeliveredToStream passes Stream.
    private enum Type {
        Stream, Baseline, ChangeSetMutable, ChangeSetImmutable, StreamOrBaseline, ChangeSet
    }

    // The two version ids are fixed at construction, while the Version fields start null and can
    // be filled in afterwards.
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

    // An ordered pair of configuration item ids with value equality, so (A, B) and (B, A) are
    // different keys. The fields are mutable, so re-initializing a pair while it is a key in a
    // hash collection breaks lookups.
    private static class ConfigurationIdPair {

        public UUID configurationId1;
        public UUID configurationId2;

        /**
         * Both handles must be non-null, since getItemId is called on each.
         */
        public void initialize(IConfigurationHandle configuration1, IConfigurationHandle configuration2) {

            this.configurationId1 = configuration1.getItemId();
            this.configurationId2 = configuration2.getItemId();

        }

        @Override
        public int hashCode() {
            // Standard 31-based combination, with a null id counted as 0: hash = 31 * (31 + h1) +
            // h2. Swapping the ids generally changes the hash, matching the ordered equals.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.configurationId1 == null) ? 0 : this.configurationId1.hashCode());
            result = prime * result + ((this.configurationId2 == null) ? 0 : this.configurationId2.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ConfigurationIdPair other = (ConfigurationIdPair) obj;
            // Each id is compared null-safely, so two pairs with the same null id are equal.
            if (this.configurationId1 == null) {
                if (other.configurationId1 != null)
                    return false;
            } else if (!this.configurationId1.equals(other.configurationId1))
                return false;
            if (this.configurationId2 == null) {
                if (other.configurationId2 != null)
                    return false;
            } else if (!this.configurationId2.equals(other.configurationId2))
                return false;
            return true;
        }

    }

    // Holds a stream handle, a child timestamp and a child index, plus concepts added one by one.
    // The NONE instance, with null fields and index -1, marks the absence of a common ancestor.
    private static class CommonAncestorStreamInfo {
        /**
         * Information about an empty common ancestor. This signals that there
         * is no common ancestor.
         */
        public static final CommonAncestorStreamInfo NONE = new CommonAncestorStreamInfo(null,
                        null, -1);

        public final IConfigurationHandle streamHandle;
        public final Timestamp childTimestamp;
        public final int childIndex;
        private List<String> concepts;

        public CommonAncestorStreamInfo(IConfigurationHandle streamHandle,
                Timestamp childTimestamp, int childIndex) {
            super();
            this.streamHandle = streamHandle;
            this.childTimestamp = childTimestamp;
            this.childIndex = childIndex;
        }

        /**
         * The list is created on the first add, so an info that never gets a concept holds no
         * list.
         */
        public void addConcept(String c) {
            if (this.concepts == null)
                this.concepts = new ArrayList<String>();

            this.concepts.add(c);
        }

        /**
         * Returns the immutable shared empty list until a concept is added, and after that the
         * internal list itself, which callers can change.
         */
        public List<String> getConcepts() {
            if (this.concepts == null)
                return Collections.emptyList();
            return this.concepts;
        }

    }

    // Four scopes: all versions, current versions, non-current versions or specified versions; the
    // empty constructor adds nothing beyond the enum default.
    public enum UnReferencedActionScope
    {
            allVersions ,

            currentVersions ,

            nonCurrentVersions,

            specifiedVersions;

            private UnReferencedActionScope()
            {}
    }
}
