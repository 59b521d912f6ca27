/*
 * Manages components, the project-area context linked to each one, a single registered
 * participant, and configuration updates that write new current Version items. Component lookups
 * either query the repository or read `cacheManager`. `setAssociatedContext` refreshes those
 * caches only after its transaction commits. An update resolves a change set (reusing the one
 * cached for a change-set configuration, or creating an implicit one), then writes versions for
 * added and removed concepts. Each new version is recorded in a shared map, and an oldest
 * timestamp is carried through `handlePreviousVersion`. Each public entry point times itself with
 * `startCounter` and reports the elapsed time in a finally block.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.JazzLog;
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
import com.ibm.team.repository.service.internal.IPostOutermostTransactionSyncExecutor;
import com.ibm.team.repository.service.internal.counters.ICounterService;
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
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseComponentQueryModel;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.IVersionInfo2;
import com.ibm.team.repository.service.vvc.LocalConfigurationManagementParticipant;
import com.ibm.team.repository.service.vvc.MigrationVersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo2;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The required services listed here back the getters used below, such as `getServerQueryService`,
 * `getRepositoryItemService`, `getTransactionService` and `getInternalTransactionService`.
 */
@Service(
		requiredServices = {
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
	
	// Resolved once from the Version model name in the "com.ibm.team.vvc" namespace, and used to
	// create every Version item that the two version-writing helpers save.
	private static final IItemType VERSION_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(VvcmodelPackage.eINSTANCE.getVersion().getName(), "com.ibm.team.vvc");
	
	// Debug output that formats several row columns is guarded by `isDebugEnabled`, so those
	// values are only read when debug logging is on.
	private final JazzLog LOGGER = JazzLog.getLog(FoundationVVCConfigurationManager.class);
	
	/** Participant set through registerParticipant */
	private LocalConfigurationManagementParticipant localConfigurationParticipant;
	
	// Shared cache for components, per-context component lists, change sets and concept-to-version
	// maps; the context and component entries are invalidated by `setAssociatedContext`.
	private LocalConfigMgmtCacheManager cacheManager;
	
	// Looks the component up by a repository query rather than the cache, and returns the complete
	// fetched item or null when no component has that id.
	@Override
	public Component getInternalComponent(String componentId) throws TeamRepositoryException {
		long start = startCounter();
		
		try {
			// Throws an unchecked exception here, unlike the TeamRepositoryException that the
			// other null checks in this class throw.
			if(componentId == null) throw new IllegalArgumentException("componentId must not be null");
			IComponentHandle result = null;
			BaseComponentQueryModel.ComponentQueryModel model = BaseComponentQueryModel.ComponentQueryModel.ROOT;
			IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
			// A single string argument is compared against the component id; it is bound to
			// `componentId` in the `queryItems` call.
			query.filter(model.id()._eq(query.newStringArg()));
			
			IItemQueryResult queryResult = getServerQueryService().queryItems(query, new String[] {componentId});
			try {
			if(queryResult.hasNext())
				result = (IComponentHandle)queryResult.nextHandle();
			// A second row means two components share the id, which is reported as an error
			// instead of picking one.
			if(queryResult.hasNext()) throw new TeamRepositoryException("Too many components found for " + componentId);
			}
			finally {
				// Closing in finally releases the result even when the duplicate check throws.
				queryResult.close();
			}
			//return null if the component does not exist.
			return result != null ? (Component)getRepositoryItemService().fetchItem(result, IRepositoryItemService.COMPLETE) : null;
			
		}
		finally	{
			updateInternalCounter("getInternalComponent", start);
		}
	}
	
	// Reads from the cache, not a query; a missing component raises ItemNotFoundException, while a
	// component without a project area returns null.
	@Override
	public UUID getAssociatedContext(String componentId) throws TeamRepositoryException {
		long start = startCounter();
		
		try {
			if(componentId == null)	throw new TeamRepositoryException("componentId is null");
			Component component = cacheManager.getComponentFromCache(componentId);
			if(component == null)	throw new ItemNotFoundException("No component associated with the componentId: "+componentId);			
			
			return component.getProjectAreaId();
						
		}
		finally {
			updateExternalCounter("getAssociatedContext", start);
		}
	}
	
	// Updates the component's project area inside a transaction. It reads the component fresh
	// through `getInternalComponent` so the working copy starts from the stored item.
	@Override
	public void setAssociatedContext(String componentId, UUID associatedContext) throws TeamRepositoryException {
		long start = startCounter();
		
		try {
			if(componentId == null) throw new TeamRepositoryException("componentId is null");
			final Component component = getInternalComponent(componentId);
			
			if(component == null) throw new ItemNotFoundException("Component does not exist: " + componentId);
			
			final UUID oldAssociatedContext = component.getProjectAreaId();
			debug("Changing context of component %s from %s to %s", component, oldAssociatedContext, associatedContext);
			
			getTransactionService().runInTransaction(false, new ITransactionRunnable<Void>() {
				@Override
				public Void run() throws TeamRepositoryException {
					
					// The fetched component is not edited directly; a working copy carries the
					// change and is what gets saved.
					Component workingComponent = (Component) component.getWorkingCopy();
					workingComponent.setProjectAreaId(associatedContext);
					getRepositoryItemService().saveItem(workingComponent);
					
					// When both the old and new context are null, no cache work is queued, so
					// neither context entries nor the component entry are invalidated.
					if(associatedContext!=null || oldAssociatedContext != null) {
						getInternalTransactionService().queuePostOutermostTransactionSyncExecutor(new IPostOutermostTransactionSyncExecutor() {
							@Override
							public void transactionFailed() {
							
							}
							
							@Override
							public void transactionSucceeded(boolean wasReadOnly) {
								// Caches are dropped only after a committed write transaction; a
								// failed transaction leaves them as they were because
								// `transactionFailed` does nothing.
								if(!wasReadOnly) {
									if(oldAssociatedContext != null) 
										cacheManager.invalidateContextCache(oldAssociatedContext);
									if(associatedContext != null)
										cacheManager.invalidateContextCache(associatedContext);
									// Both the old and new context lists are cleared so the
									// component leaves one and appears in the other. The captured
									// original component identifies the entry to drop.
									cacheManager.invalidateComponent(component);
								}
							}
						});
					}
					return null;
				}
			});
		
		}
		finally {
			updateExternalCounter("setAssociatedContext", start);
		}
	}

	// With a context, ids come from the cache for that project area; with a null context, a query
	// returns components that have no project area.
	@SuppressWarnings("boxing")
    @Override
	public Collection<String> getAllComponents(UUID associatedContext) throws TeamRepositoryException {
		long start = startCounter();
		
		try {
			Collection<String> components = null;
			
			if(associatedContext!= null) {
				components = cacheManager.getComponentsFromCache(associatedContext);
			} 
			else {
				components = getAllComponentsWithoutContext();
			}
			
			return components;
		
		}
		finally {
			updateExternalCounter("getAllComponents", start);
		}
	}
	
	// Selects only the id column of components whose project area is null; each row's column 0 is
	// added in result order.
	private Collection<String> getAllComponentsWithoutContext() throws TeamRepositoryException {
		
		BaseComponentQueryModel.ComponentQueryModel model = BaseComponentQueryModel.ComponentQueryModel.ROOT;
		IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
		
		query.filter(model.projectAreaId()._isNull());
		query.select(model.id());
		Collection<String> components = new ArrayList<String>();
		
		IDataQueryResult queryResult = getServerQueryService().queryData(query, new Object[0]);
		try {
			while(queryResult.hasNext()) {
				IDataRow row = queryResult.nextDataRow();
				String componentId = row.getString(0);
				components.add(componentId);
			}
		}
		finally {
			queryResult.close();
		}
		
		// Returns null rather than an empty collection, so a repository with zero unassigned
		// components yields null to callers of `getAllComponents`.
		return components.size() == 0 ? null : components;
	}
	
	/**
	 * Registers the participant for the SDK.
	 */
	@Override
	public void registerParticipant(LocalConfigurationManagementParticipant participant) throws TeamRepositoryException {
		long start = startCounter();
		try {
			// A new registration replaces any earlier participant; only null is rejected.
			if(participant == null) throw new TeamRepositoryException("Illegal value for participant: null");
			this.localConfigurationParticipant = participant;
		}
		finally {
			updateExternalCounter("registerParticipant", start);
		}
	}


	// Returns null until `registerParticipant` has been called.
	@Override
	public LocalConfigurationManagementParticipant getParticipant() throws TeamRepositoryException {
		long start = startCounter();
		try {
			return this.localConfigurationParticipant;
		}
		finally {
			updateInternalCounter("getParticipant", start);
		}
	}
	
	// Matches current versions of one configuration created at or after a given time. The
	// selection order fixes the column indexes read later: 0 concept, 1 version, 2 storage, 3
	// change set id, 4 deleted.
	private IDataQuery getDataQueryVersionsByConfigurationAndModified() {
		BaseVersionQueryModel.VersionQueryModel model = BaseVersionQueryModel.VersionQueryModel.ROOT;
		IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
		query.filter(model.configuration()._eq(query.newItemHandleArg())._and(model.creationTime()._gtOrEq(query.newDateTimeArg()))._and(model.current()._isTrue()));
		query.select(new ISelectionElement[] {model.concept(), model.version(), model.storage(), model.changeSet().id(), model.deleted()});
		return query;
	}
		
	// Builds a concept-to-version map of versions created since the given time, in milliseconds.
	// Deleted concepts keep their change set id but get null version and storage.
	private Map<String, IVersionInfo2> queryForRecentVersions(Configuration configuration, long sinceTimestamp) throws TeamRepositoryException {
		// The millisecond value becomes the DateTime argument that fills the creationTime lower
		// bound.
		final Timestamp since = new Timestamp(sinceTimestamp);
		final IDataQueryResult result = getServerQueryService().queryData(getDataQueryVersionsByConfigurationAndModified(), new Object[] {configuration.getItemHandle(), since});
		try {
			final Map<String, IVersionInfo2> conceptMap = new HashMap<String, IVersionInfo2>();
			while(result.hasNext()) {
				IDataRow row = result.nextDataRow();
				boolean deleted = row.getBoolean(4);
				if(LOGGER.isDebugEnabled()) {
					debug("VersionsByConfigurationAndModified - concept: %s | version: %s | storage: %s | changeSet: %s | isDeleted: %s",
										row.getString(0), row.getString(1), row.getString(2), row.getString(3), deleted);
				}
				// Don't add the versions and storages, if the concept has been deleted 
				IVersionInfo2 versionInfo = new VersionInfo2( deleted ? null: row.getString(1), deleted ? null: row.getString(2), row.getString(3));
		
				// If the query returns several rows for one concept, the row read last replaces
				// the earlier entry.
				conceptMap.put(row.getString(0), versionInfo);
			}
			return conceptMap;
		}
		finally {
			result.close();
		}
	}
	
	// Returns the change set handle to attach to new versions, and writes its id into
	// `changeSetId[0]`, so callers must pass an array of length at least one.
	private IChangeSetHandle handleChangeSet(Configuration configuration, String title, Timestamp creationTime, String[] changeSetId, IContributorHandle creator) throws TeamRepositoryException {
		
		IChangeSetHandle changeSetHandle = null;
		
		if (isChangeSet(configuration)) {
			ChangeSet changeSet = cacheManager.getChangeSetFromCache(configuration.getId());
			
			if (changeSet == null) {
				// A change-set configuration must already have its change set cached under the
				// configuration id; otherwise the update cannot proceed.
				throw new TeamRepositoryException("There is no explicit changeset associated with this change set configuration: " + configuration.getId());
			}
			changeSetHandle = (IChangeSetHandle) changeSet.getItemHandle();
			changeSetId[0] = changeSet.getId();
		} else {						
			final String changeSetTitle;			
			if (title == null) {
				// `creationTime` is dereferenced here, so it must be non-null whenever no title is
				// supplied.
				changeSetTitle = "Implicit changeset generated by system " + creationTime.toString();
			}
			else {
				changeSetTitle = title;
			}
			ChangeSet changeSet = (ChangeSet) ChangeSet.ITEM_TYPE.createItem();
			// The id is the public repository URL string, then "cm/changeset/", then the new
			// item's UUID value, so each implicit change set gets a distinct id.
			String id = String.valueOf(getPublicRepositoryURL()) + "cm/changeset/" + changeSet.getItemId().getUuidValue();
			changeSet.setId(id);
			changeSetId[0] = changeSet.getId();
			changeSet.setCreationTime(creationTime);
			// Without a creator, the new change set is saved with no creator set here.
			if (creator != null) {
				changeSet.setCreator(creator);
			}
			
			// Implicit change sets are populated, saved and marked committed in one step.
			changeSetHandle = internalPopulateAndSaveChangeSet(changeSet, configuration,  changeSetTitle, false, ChangeSetState.COMMITTED_LITERAL);
		}
		
		return changeSetHandle;
		
	}
	
    // Writes one new current Version per added concept and returns the oldest timestamp as updated
    // by `handlePreviousVersion`. A null or empty map returns `oldestTime` unchanged, and each
    // saved version is recorded in `localUpdatesInConfig`.
    private Timestamp handleNewVersions(Configuration configuration, Timestamp creationTime, Map<String, IVersionInfo> addedVersions, ConceptFilters conceptFilter,
            Map<String, VersionInfoInternal> currentVersions, ConcurrentHashMap<String, VersionInfoInternal> localUpdatesInConfig, IChangeSetHandle changeSetHandle,
            Timestamp oldestTime)
            throws TeamRepositoryException {
        if (addedVersions == null || addedVersions.isEmpty()) {
            return oldestTime;
        }

        Timestamp resultOldestTime = oldestTime;

        // create and save a new current version for each added concept
        for (Map.Entry<String, IVersionInfo> addedVersionEntry : addedVersions.entrySet()) {
            Version version;
            String concept = addedVersionEntry.getKey();
            IVersionInfo versionInfo = addedVersionEntry.getValue();

            // Bad entries are logged and skipped one at a time; the remaining entries are still
            // processed.
            if (concept == null) {
                error("The added concept URL received in update configuration is null");
                continue;
            }

            if (versionInfo == null || versionInfo.getVersion() == null || versionInfo.getStorage() == null) {
                error("The added version info received in update configuration is null");
                continue;
            }
            
            VersionInfoInternal currentVersionForConcept = currentVersions.get(concept);
            
			// In a change-set configuration, re-adding the version that is already current writes
			// nothing, provided the concept is also present in the configuration's concept cache.
			if(isChangeSet(configuration) && currentVersionForConcept != null && currentVersionForConcept.version.equals(versionInfo.getVersion())) {
				ConceptToVersionInfoCache cache = cacheManager.getConceptToVersionCache(configuration);
				VersionInfoInternal versionInfoInternal = cache.get(concept);
				if(versionInfoInternal != null) {
					if(LOGGER.isDebugEnabled()) {
						debug(" The concept %s is already up to date", concept);
						debug(" The current active version is %s", currentVersionForConcept.getVersion());
					}
					continue;
				}				
			}
            // Internal and ignored start false and may be overridden by the concept filter below.
            version = (Version)VERSION_ITEM_TYPE.createItem();
            version.setContextId(IContext.PUBLIC);
            version.setConfiguration(configuration);
            version.setConcept(concept);
            version.setCurrent(true);
            version.setInternal(false);
            version.setIgnored(false);
            
            // Migration input keeps its own creation time, creator, unreferenced flag and deleted
            // flag instead of the call's time and the authenticated contributor; deleted migrated
            // versions store the deleted-marker version and storage.
            if(versionInfo instanceof MigrationVersionInfo) {
        	MigrationVersionInfo imvi = (MigrationVersionInfo) versionInfo;
                version.setCreationTime(imvi.getCreationTime());
                version.setCreator(imvi.getCreator());
                version.setUnreferenced(imvi.isUnreferenced());
                boolean deleted = imvi.isDeleted();
                version.setDeleted(deleted);
                if (deleted) {
                    version.setVersion(LocalConfigMgmtCacheManager.DELETED_MARKER.getVersion());
                    version.setStorage(LocalConfigMgmtCacheManager.DELETED_MARKER.getStorage());
                } else {
                    version.setVersion(versionInfo.getVersion());
                    version.setStorage(versionInfo.getStorage());
                }
            } else {
                version.setVersion(versionInfo.getVersion());
                version.setStorage(versionInfo.getStorage());
                version.setCreationTime(creationTime);
                version.setCreator(getAuthenticatedContributor());
                version.setDeleted(false);
            }
            // The filter decides per concept whether the version is internal or ignored; with no
            // filter both stay false.
            if (conceptFilter != null) {
                version.setInternal(conceptFilter.isConceptInternal(concept));
                version.setIgnored(conceptFilter.isConceptIgnored(concept));
            }
            // Internal versions are never linked to a change set, even when one was resolved.
            if (!version.isInternal() && changeSetHandle != null) {
                version.setChangeSet(changeSetHandle);
            }
            
            // Runs before the save and threads the oldest timestamp from one concept to the next.
            resultOldestTime = handlePreviousVersion(currentVersionForConcept, version, configuration, resultOldestTime);
            VersionHandle newVersionHandle = (VersionHandle)getRepositoryItemService().saveItem(version);
            // Keyed by concept, so a later write for the same concept in this update replaces the
            // earlier record; the entry carries the newly saved item id.
            localUpdatesInConfig.put(version.getConcept(), new VersionInfoInternal(version.getVersion(), version.getStorage(), version.getCreationTime(), newVersionHandle.getItemId(), version.isInternal(), version.isIgnored()));
        }
        return resultOldestTime;
    }
    
    // Writes a deleted current Version for each removed concept, using the deleted-marker version
    // and storage. It returns the oldest timestamp as updated by `handlePreviousVersion` and
    // records each write in `localUpdatesInConfig`.
    private Timestamp handleRemovedConcepts(Configuration configuration, Timestamp creationTime, Collection<String> removedConcepts, ConceptFilters conceptFilter, Map<String, VersionInfoInternal> currentVersions, ConcurrentHashMap<String, VersionInfoInternal> localUpdatesInConfig, 
    				IChangeSetHandle changeSetHandle, Timestamp oldestTime) throws TeamRepositoryException {
    	
    	if(removedConcepts==null || removedConcepts.isEmpty()) {
    		return oldestTime;
    	}
    	
    	Timestamp resultOldestTime = oldestTime;
    	
    	// remove the concept
		for (String removedConcept : removedConcepts) {

			if (removedConcept == null) {
				error("The removed concept URL received in update configuration is null");
				continue;
			}

			VersionInfoInternal currentVersionForConcept = currentVersions.get(removedConcept);
			
			// In a change-set configuration, a concept whose current version already equals the
			// deleted marker and is present in the concept cache is left as is, so repeated
			// removals write nothing.
			if(isChangeSet(configuration) && LocalConfigMgmtCacheManager.DELETED_MARKER.equals(currentVersionForConcept)) {
				ConceptToVersionInfoCache cache = cacheManager.getConceptToVersionCache(configuration);
				VersionInfoInternal versionInfoInternal = cache.get(removedConcept);
				if(versionInfoInternal != null) {
					continue;
				}					
			}
			
			Version version = (Version)VERSION_ITEM_TYPE.createItem();
			version.setContextId(IContext.PUBLIC);
			version.setConfiguration(configuration);
			version.setConcept(removedConcept);
			version.setVersion(LocalConfigMgmtCacheManager.DELETED_MARKER.getVersion());
			version.setStorage(LocalConfigMgmtCacheManager.DELETED_MARKER.getStorage());
			version.setCurrent(true);
			version.setDeleted(true);
			version.setCreationTime(creationTime);
			version.setCreator(getAuthenticatedContributor());
			version.setInternal(false);
			version.setIgnored(false);
						
			// As with added versions, the filter overrides the false defaults for internal and
			// ignored.
			if(conceptFilter != null) {
				version.setInternal(conceptFilter.isConceptInternal(removedConcept));
				version.setIgnored(conceptFilter.isConceptIgnored(removedConcept));
			}
			
			if(!version.isInternal() && changeSetHandle != null) {
				version.setChangeSet(changeSetHandle);
			}
			
			// Must run before the save so the previous version is handled and the oldest time
			// carried forward.
			resultOldestTime = handlePreviousVersion(currentVersionForConcept, version, configuration, resultOldestTime);
			VersionHandle newVersionHandle = (VersionHandle)getRepositoryItemService().saveItem(version);
			
			localUpdatesInConfig.put(version.getConcept(), new VersionInfoInternal(version.getVersion(), version.getStorage(), version.getCreationTime(), newVersionHandle.getItemId(), version.isInternal(), version.isIgnored()));
		}
		return resultOldestTime;
	}
    
	// Public entry that counts the call and passes null for the change set creation time and
	// creator.
	@Override
	public String internalUpdateConfiguration(String configurationId, Map<String, IVersionInfo> addedVersions, Collection<String> removedConcepts, ConceptFilters conceptFilter, String title)
					throws TeamRepositoryException {
		long start = startCounter();
		try {
			return internalUpdateConfiguration(configurationId, addedVersions, removedConcepts, conceptFilter, title, null, null);
		}
		finally {
			updateInternalCounter("internalUpdateConfiguration", start);
		}
	}
		
	// Delegates as a non-delivery update and returns only the change set id, or null when no
	// background-job data comes back.
	private String internalUpdateConfiguration(String configurationId,  Map<String, IVersionInfo> addedVersions,Collection<String> removedConcepts, ConceptFilters conceptFilter, String title, Timestamp changeSetCreationTime, IContributorHandle changeSetCreator) throws TeamRepositoryException {
		
		UnReferencedVersionsToConsider result = internalUpdateThatReturnsBackgroundJobData(configurationId, addedVersions, removedConcepts, conceptFilter, title, false, changeSetCreationTime, changeSetCreator);
		
		return result != null ? result.changeSetId : null;
	}
	
	// Counted entry point that keeps the full background-job data, passing null creation time and
	// creator to the eight-argument overload.
	@Override
	public UnReferencedVersionsToConsider internalUpdateThatReturnsBackgroundJobData(String configurationId, Map<String, IVersionInfo> addedVersions, Collection<String> removedConcepts, ConceptFilters conceptFilter, String title, boolean isUpdateDuringDelivery) throws TeamRepositoryException {
		long start = startCounter();
		try {
			return internalUpdateThatReturnsBackgroundJobData(configurationId, addedVersions, removedConcepts, conceptFilter, title, isUpdateDuringDelivery, null, null);
		}
		finally {
			updateInternalCounter("internalUpdateThatReturnsBackgroundJobData", start);
		}
	}
		
	
}
