package com.ibm.team.build.internal.service.migration;

import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineActivity;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultContributionsQueryModel;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.internal.service.iterator.ItemQueryIterator;
import com.ibm.team.internal.repository.rcp.dbhm.PersistentDiskBackedHashMap;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BuildMigrationHandler extends AbstractMigrationHandler 
{
    /**
     * The data versions of earlier server releases, used to decide which migration steps apply.
     */
    public static final String RTC_1_0_GA = "5"; //$NON-NLS-1$
    public static final String RTC_2_0_M2D1 = "6"; //$NON-NLS-1$
    public static final String RTC_2_0_M3D1 = "7"; //$NON-NLS-1$
    public static final String RTC_2_0_M3 = "8"; //$NON-NLS-1$

	private File fContextIdCacheFile;
	private PersistentDiskBackedHashMap<String, String> fContextIdCache;
	
	/**
	 * <p>
	 * The name of the team area property in data exported from earlier releases.
	 * </p>
	 */
	private final static String OLD_TEAM_AREA_ID = "teamArea"; //$NON-NLS-1$

	public BuildMigrationHandler()
	{
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.migration.AbstractMigrationHandler#initializeMapping()
	 */
	public void initializeMapping() 
	{
	}

	public IItem preSave(IItem managedItem, boolean current, IUnknownProperties unknownProperties) throws TeamRepositoryException 
	{
		// Only current items with no context are touched. Engine activities and average data start
		// public and later take their parent's context in propagateContextIdsToChildren; all other
		// items are marked unknown so that ensureContextIds finds them by querying for
		// UNKNOWN_CONTEXT.
		if (current && managedItem.getContextId() == null) {
			IItemType type = managedItem.getItemType();
			if (type == IBuildEngineActivity.ITEM_TYPE || type == IBuildAverageData.ITEM_TYPE) {
				// use the public context for these objects rather than following the parent link to get the context id
				managedItem.setContextId(IContext.PUBLIC);
			} else {
				setUnknownContext(managedItem);
			}
		}
		if (managedItem instanceof IBuildEngine)
		{
			IBuildEngine buildEngine= (IBuildEngine) managedItem;
			return preSaveBuildEngine(buildEngine, current, unknownProperties);
		}
		else if (managedItem instanceof IBuildDefinition)
		{
			IBuildDefinition buildDefinition= (IBuildDefinition) managedItem;
			return preSaveBuildDefinition(buildDefinition, current, unknownProperties);
		}
		else
		{
			return managedItem;
		}
	}

    private IBuildEngine preSaveBuildEngine(IBuildEngine buildEngine, boolean current, IUnknownProperties unknownProperties)
    {
        // Applies when the exported data is at "5" or earlier and the current version is above
        // "5"; the team area then comes from the old "teamArea" property.
        if (isMigratingFrom(RTC_1_0_GA))
        {
        	migrateBuildEngineFromPre2_0M2D1(buildEngine, current, unknownProperties);
        }
        return buildEngine;
    }
	
	private IBuildDefinition preSaveBuildDefinition(IBuildDefinition buildDefinition, boolean current, IUnknownProperties unknownProperties)
	{
        if (isMigratingFrom(RTC_1_0_GA))
        {
        	migrateBuildDefinitionFromPre2_0M2D1(buildDefinition, current, unknownProperties);
        }
        return buildDefinition;
	}
	
	public IStatus postImport() throws TeamRepositoryException
	{
		// assign context ids to all the imported items that need one
		ensureContextIds();
		// Runs only for data exported at "7" or earlier going into a current version above "7".
		if (isMigratingFrom(RTC_2_0_M3D1)) {
		    deleteLeakedBuildResultContributions();
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Deletes, or marks as deleted, the build result contributions that are not deleted
	 * but have no build result.
	 */
	@SuppressWarnings("unchecked")
    private void deleteLeakedBuildResultContributions() throws TeamRepositoryException {
		// Each pass handles up to 1000 matches and then queries again, ending when a query returns
		// nothing. Deleted items and items flagged deleted no longer match the filter, so each
		// pass sees new ones.
		while (true)
		{
			BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel model = BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel.ROOT;
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

			query.filter(query.and(model.deleted()._isFalse(), model.buildResult()._isMissing()));
			query.setResultLimit(1000);

			ItemQueryIterator<IItemHandle> queryIter = new ItemQueryIterator<IItemHandle>((IServerQueryService) getService(IServerQueryService.class), query);

			if (queryIter.size(null) == 0) {
				break;
			}
			
			while(queryIter.hasNext(null))
			{
				IItemHandle handle = queryIter.next(null);
				try {
					IBuildResultContributions contributionResult = (IBuildResultContributions)fetch(handle);
					// Contributions with no content are deleted outright; the others are only
					// flagged deleted.
					if (contributionResult.getContributions().isEmpty()) {
						IRepositoryItemService repositoryService = (IRepositoryItemService)getService(IRepositoryItemService.class);
						repositoryService.deleteItem(handle);
					} else {
						IBuildResultContributions workingCopy = (IBuildResultContributions) contributionResult.getWorkingCopy();
						workingCopy.setDeleted(true);
						save(workingCopy);
					}
				} catch (ItemNotFoundException ex) {
					// nothing to do 
				} catch (TeamRepositoryException tre) {
					// A failure is logged and the loop moves on to the next handle.
					getLog().warn(NLS.bind(Messages.getServerString("BuildMigrationHandler.7"), handle.getItemId().getUuidValue(), new Object[] {tre})); //$NON-NLS-1$
				}
			}
		}
	}

	private void ensureContextIds() throws TeamRepositoryException
	{
		// Order matters: an item's context is copied from its scope, so engines and definitions
		// come before results, and results before the items that point to a result. A child then
		// copies a resolved id instead of the unknown marker. The cache is created first and
		// disposed last.
		createContextIdCache();
		ensureContextIds(IBuildEngine.ITEM_TYPE);
		ensureContextIds(IBuildDefinition.ITEM_TYPE);
		ensureContextIds(IBuildResult.ITEM_TYPE);
		ensureContextIds(IBuildRequest.ITEM_TYPE);
		ensureContextIds(IBuildActivities.ITEM_TYPE);
		ensureContextIds(IBuildResultContributions.ITEM_TYPE);
		ensureContextIds(ICompileContribution.ITEM_TYPE);
		ensureContextIds(ICompilePackage.ITEM_TYPE);
		ensureContextIds(IJUnitTestSuiteContribution.ITEM_TYPE);
		ensureContextIds(IJUnitTestClass.ITEM_TYPE);
		disposeContextIdCache();
	}
	
	/**
	 * Ensures that all items of the given type with an unknown context get a context id.
	 * 
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unchecked")
    private void ensureContextIds(IItemType itemType) throws TeamRepositoryException
	{
		// The query is capped at 1000 handles, so it is run again after each batch until no item
		// of this type still has the unknown context.
		ItemQueryIterator<IItemHandle> queryIter = getItemsWithUnknownContext(itemType);
		while(queryIter.hasNext(null))
		{
			ItemQueryIterator<IItemHandle> handles = queryIter;
			while(handles.hasNext(null))
			{
				IItemHandle handle = handles.next(null);
				ensureContextId(handle);
			}
			queryIter = getItemsWithUnknownContext(itemType);
		}
	}

    @SuppressWarnings("unchecked")
    private ItemQueryIterator<IItemHandle> getItemsWithUnknownContext(IItemType type) throws TeamRepositoryException
    {
        IDynamicItemQueryModel unprocessedQueryModel = type.getQueryModel();
		IUUIDField unprocessedField = (IUUIDField) unprocessedQueryModel.getField("contextId"); //$NON-NLS-1$
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(unprocessedQueryModel);
		query.filter(unprocessedField._eq(UNKNOWN_CONTEXT));
		// load the items in chunks of 1000
		query.setResultLimit(1000);
		ItemQueryIterator<IItemHandle> queryIter = new ItemQueryIterator<IItemHandle>((IServerQueryService) getService(IServerQueryService.class), query);
        return queryIter;
    }

	/**
	 * Failures are logged, not rethrown, so one bad item does not stop the rest; that item keeps
	 * the unknown context.
	 */
	private void ensureContextId(IItemHandle handle)
	{
		try
		{
			IItem item = fetch(handle);
			item = (IItem) item.getWorkingCopy();
			UUID contextId = getDefaultContextId(item);
			item.setContextId(contextId);
			save(item);
			// Runs after the save so the children receive the id just assigned to the parent.
			propagateContextIdsToChildren(item);
		}
		catch (TeamRepositoryException e)
		{
		    getLog().error( 
		            NLS.bind(Messages.getServerString("BuildMigrationHandler.5"),  //$NON-NLS-1$
		                    getItemString(handle), new Object[] { e.getMessage() }) );
		}
	}

	String getItemString(IItemHandle handle)
    {
	    return NLS.bind(Messages.getServerString("BuildMigrationHandler.6"), //$NON-NLS-1$
	            handle.getItemType().getName(), 
	            new Object[] { handle.getItemId().getUuidValue() });
    }
    
    /**
     * Engine activities and average data got the public context in preSave; here they take the
     * context of their engine or definition.
     */
    private void propagateContextIdsToChildren(IItem item) throws TeamRepositoryException
    {
        IItemType itemType = item.getItemType();
        if (itemType == IBuildEngine.ITEM_TYPE)
        {
            IBuildEngine engine = (IBuildEngine) item;
            propagateContextIdToChild(engine, engine.getBuildEngineActivity());
        }
        else if (itemType == IBuildDefinition.ITEM_TYPE)
        {
            IBuildDefinition buildDefinition = (IBuildDefinition) item;
            propagateContextIdToChild(buildDefinition, buildDefinition.getBuildAverageData());
        }
    }

    private void propagateContextIdToChild(IItem parent, IItemHandle childHandle) throws TeamRepositoryException
    {
        // A null handle means there is no child to update. A child that no longer exists is only
        // logged.
        if (childHandle != null) {
            try
            {
                IItem child = fetch(childHandle);
                child = (IItem) child.getWorkingCopy();
                child.setContextId(parent.getContextId());
                save(child);
            }
            catch(ItemNotFoundException e)
            {
                getLog().warn( 
                        NLS.bind(Messages.getServerString("BuildMigrationHandler.0"),  //$NON-NLS-1$
                                getItemString(childHandle), new Object[] { getItemString(parent) }) );
            }
        }
    }

    /**
     * Gets the context id for the specified build object by obtaining the
     * context id of the containing object.
     * @param buildObject the buildobject for which to get a context id
     * @return the context id for the build object.  If no containing object is found,
     * the public context id is returned.
     */
    protected UUID getDefaultContextId(IItem buildObject) throws TeamRepositoryException
    {
        UUID contextId;
        UUID result;
        
        IItemHandle scopeHandle = getContainingScopeHandle(buildObject);
        // With no scope there is no id to key the cache on, so the public context is returned
        // uncached.
        if (scopeHandle == null) {
            getLog().warn( 
                    NLS.bind(Messages.getServerString("BuildMigrationHandler.1"),  //$NON-NLS-1$
                            getItemString(buildObject), new Object[] {}) );
            return IContext.PUBLIC;
        }
        
        // First try to use the contextid cache for the scope
        result = getCachedContextId(scopeHandle);
        if (result != null) {
            return result;
        }
        
        try
        {
            // Only the context id property of the scope is needed.
            IItem scope = fetch(scopeHandle, 
                    new String[] { IItem.CONTEXT_ID_PROPERTY });
            contextId = scope.getContextId();
            result = contextId;
        }
        catch(ItemNotFoundException e)
        {
            getLog().warn( 
                    NLS.bind(Messages.getServerString("BuildMigrationHandler.2"),  //$NON-NLS-1$
                            getItemString(scopeHandle), new Object[] { getItemString(buildObject) }) );
            // A missing scope falls back to the public context. That result is cached too, so
            // later items of the same scope skip both the fetch and the warning.
            contextId = IContext.PUBLIC;
            result = contextId;
        }
 
        // Save the scope in the contextid cache
        cacheContextId(scopeHandle, contextId);
        return result;
    }

    private IItemHandle getContainingScopeHandle(IItem buildObject)
    {
        IItemType itemType = buildObject.getItemType();
        if (itemType == IBuildDefinition.ITEM_TYPE) return ((IBuildDefinition) buildObject).getProcessArea();
        if (itemType == IBuildEngine.ITEM_TYPE) return ((IBuildEngine) buildObject).getProcessArea();
        if (itemType == IBuildResult.ITEM_TYPE) return ((IBuildResult) buildObject).getBuildDefinition();
        if (itemType == IBuildRequest.ITEM_TYPE) return ((IBuildRequest) buildObject).getBuildResult();
        if (itemType == IBuildActivities.ITEM_TYPE) return ((IBuildActivities) buildObject).getBuildResult();
        if (itemType == IBuildResultContributions.ITEM_TYPE) return ((IBuildResultContributions) buildObject).getBuildResult();
        if (itemType == ICompileContribution.ITEM_TYPE) return ((ICompileContribution) buildObject).getBuildResult();
        if (itemType == ICompilePackage.ITEM_TYPE) return ((ICompilePackage) buildObject).getBuildResult();
        if (itemType == IJUnitTestSuiteContribution.ITEM_TYPE) return ((IJUnitTestSuiteContribution) buildObject).getBuildResult();
        if (itemType == IJUnitTestClass.ITEM_TYPE) return ((IJUnitTestClass) buildObject).getBuildResult();
        return null;
    }

    /**
     * Creates a hash map backed by disk that can be used to cache context ids
     * in memory and on disk for fast lookup.  This should be disposed
     * at the end of using the cache to clean up the temporary file.
     */
    private void createContextIdCache() {
        try {
            // With a null suffix, createTempFile uses ".tmp".
            fContextIdCacheFile = File.createTempFile("buildContextIdCache", null); //$NON-NLS-1$
            fContextIdCache = new PersistentDiskBackedHashMap<String, String>(1000L, fContextIdCacheFile);
        } catch (Exception e) {
            // If creation fails the cache stays null: lookups miss, puts do nothing, and every
            // scope is fetched.
            getLog().warn(Messages.getServerString("BuildMigrationHandler.3"), e); //$NON-NLS-1$
        }
    }

    /**
     * Disposes the context id cache if it was successfully created.
     */
    private void disposeContextIdCache() {
        if (fContextIdCache != null) {
            try{
                // The map is closed before its backing file is deleted.
                fContextIdCache.close();
                fContextIdCache = null;
                fContextIdCacheFile.delete();
                fContextIdCacheFile = null;
            } catch (IOException e) {
                getLog().warn(Messages.getServerString("BuildMigrationHandler.4"), e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Gets the context id that was previously stored for the specified scope handle.
     * @param scopeHandle
     * @return the previously stored context id or null if there is no cached value.
     */
    private UUID getCachedContextId(IItemHandle scopeHandle) {
        if (fContextIdCache != null) {
            // Keys and values are UUID strings; values are parsed back with UUID.valueOf.
            String scopeIdStr = fContextIdCache.get(scopeHandle.getItemId().getUuidValue());
            if (scopeIdStr != null) {
                return UUID.valueOf(scopeIdStr);
            }
        }
        return null;
    }

    /**
     * Stores the context id for the specified scope handle.
     * @param scopeHandle
     * @param result
     */
    private void cacheContextId(IItemHandle scopeHandle, UUID result) {
        if (fContextIdCache != null) {
            fContextIdCache.put(scopeHandle.getItemId().getUuidValue(), result.getUuidValue());
        }
    }

    /**
     * <p>
     * Perform pre-persistence migration for this Build Engine coming from a release before 2.0 M2 Developer Integration Build 1.
     * </p>
     * @param buildEngine the Build Engine to be migrated
     * @param current plugin database flag (not used)
     * @param unknownProperties properties not recognized by the API (used to retrieve old repository property values, if available)
     */
    private void migrateBuildEngineFromPre2_0M2D1(IBuildEngine buildEngine, boolean current, IUnknownProperties unknownProperties)
    {
        // Sets the process area to null when no unknown properties were supplied or the old
        // property is absent.
        buildEngine.setProcessArea(getTeamArea(unknownProperties));
    }

    /**
     * <p>
     * Perform pre-persistence migration for this Build Definition coming from a release before 2.0 M2 Developer Integration Build 1.
     * </p>
     * @param buildDefinition the build Build Definition to be migrated
     * @param current plugin database flag (not used)
     * @param unknownProperties properties not recognized by the API (used to retrieve old repository property values, if available)
     */
    private void migrateBuildDefinitionFromPre2_0M2D1(IBuildDefinition buildDefinition, boolean current, IUnknownProperties unknownProperties)
    {
        buildDefinition.setProcessArea(getTeamArea(unknownProperties));
    }
    
    /**
     * <p>
     * Retrieve the old team area value from unknown properties.
     * </p>
     * @param unknownProperties properties not recognized by the API (used to retrieve old repository property values, if available)
     * @return <code>ITeamAreaHandle</code>, the team area of the item associated with the unknown properties, null if not known.
     */
    private ITeamAreaHandle getTeamArea(IUnknownProperties unknownProperties)
    {
    	if (unknownProperties == null) return null;
        ITeamAreaHandle teamArea= (ITeamAreaHandle) unknownProperties.getReferencedItem(OLD_TEAM_AREA_ID);
        return teamArea;
	}

    /**
     * Fetches the item with all of its properties.
     */
    private IItem fetch(IItemHandle handle) throws TeamRepositoryException
    {
        return fetch(handle, IRepositoryItemService.COMPLETE);
    }    

    private IItem fetch(IItemHandle handle, String[] attributes) throws TeamRepositoryException
    {
        return ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(handle, attributes);
    }    
    
    private IManagedItem save(IItem item) throws TeamRepositoryException
    {
        return ((IRepositoryItemService)getService(IRepositoryItemService.class)).saveItem((IManagedItem) item);
    }    
    
    /**
     * Determines if migration is occurring from the specified version of the server
     * 
     * @param version the version in question
     * @return <code>true</code> if the exported data is not newer than the specified version
     * and the current version is newer than it
     */
    private boolean isMigratingFrom(String version) {
        // Example: with exported "6" and current "8", isMigratingFrom(RTC_2_0_M3D1) is true
        // because 6 <= 7 and 7 < 8. With exported "8" it is false.
        return isMigratingFrom(version, getVersionOfExportedData(), getCurrentVersion());
    }

    /**
     * Determines if migration is occurring from the specified version of the server
     * 
     * @param version the version in question
     * @param exportedVersion the version from which migration occurs
     * @param currentVersion the version to which migration occurs
     * @return <code>true</code> if the exported version is not newer than the specified version
     * and the current version is newer than it
     */
    private static boolean isMigratingFrom(String version, String exportedVersion, String currentVersion) {
        // A null exported version means no version-specific step runs.
        if (exportedVersion != null) {
            if (lessEqual(exportedVersion, version) && less(version, currentVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns <code>true</code> if the first supplied version is earlier than the second
     */
    private static boolean less(String first, String second) {
        return less(first, second, false);
    }

    /**
     * Returns <code>true</code> if the first supplied version is earlier than or equal to the second
     */
    private static boolean lessEqual(String first, String second) {
        return less(first, second, true);
    }

    /**
     * Returns <code>true</code> if the first supplied version is earlier than the second
     * (or equal, if the <code>orEqual</code> parameter is <code>true</code>
     */
    private static boolean less(String first, String second, boolean orEqual) {
        // Versions are dot-separated integers compared part by part. A missing part counts as 0,
        // so "2.0" equals "2.0.0" and is less than "2.0.1". A non-numeric part makes
        // Integer.parseInt throw NumberFormatException.
        String[] firstParts = first.split("\\."); //$NON-NLS-1$
        String[] secondParts = second.split("\\."); //$NON-NLS-1$
        int n = Math.max(firstParts.length, secondParts.length);
        for (int i = 0; i < n; i++) {
            int f = i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0;
            int s = i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0;
            if (f > s) {
                return false;
            }
            if (f < s) {
                return true;
            }
        }
        // Reached only when all parts are equal.
        return orEqual;
    }
}
