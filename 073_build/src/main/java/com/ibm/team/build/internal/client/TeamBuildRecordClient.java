/*
 * Fetches build status records from the team build service, and saves build definitions together
 * with their engines. Each public method checks its arguments on the caller's thread, then wraps
 * the service call in an IServiceRunnable that is passed to callCancelableService. Definition,
 * engine and result records have their embedded items replaced with the shared instances returned
 * by addToItemManager. Definition and result records are then announced through
 * BuildRecordEventManager; engine records are not. Query-style overloads skip that processing and
 * return a BuildResultRecordIterator built over a service query page.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.client.iterator.IBuildResultRecordIterator;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.client.iterator.BuildResultRecordIterator;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.TagsHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.BuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.BuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusTrend;
import com.ibm.team.build.internal.common.model.dto.IBuildScheduleRecord;
import com.ibm.team.build.internal.common.model.dto.IInProgressBuild;
import com.ibm.team.build.internal.common.model.dto.InProgressBuild;
import com.ibm.team.build.internal.common.model.dto.impl.BuildDefinitionStatusRecordImpl;
import com.ibm.team.build.internal.common.model.dto.impl.BuildEngineStatusRecordImpl;
import com.ibm.team.build.internal.common.model.dto.impl.BuildResultRecordImpl;
import com.ibm.team.build.internal.common.model.dto.impl.InProgressBuildImpl;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQueryPage;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * This customer client provides services for build record operations such as 
 * reading build status information. 
 * 
 * @see ITeamBuildRecordClient
 */
public class TeamBuildRecordClient extends AbstractTeamBuildClient implements ITeamBuildRecordClient
{
    /**
     * Create a new client.
     * 
     * @param context
     */
    public TeamBuildRecordClient(IClientLibraryContext context)
    {
        // The base class keeps this context, and getService reads ITeamBuildService from
        // getContext(), so every service call made by this client goes through this context.
        super(context);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildDefinitionStatusRecords(com.ibm.team.build.common.model.IBuildDefinitionHandle[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(final IBuildDefinitionHandle[] handles, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // Only the array is checked here, not its elements. A null array is rejected on the
        // caller's thread before any runnable is built or any service call is made.
        ValidationHelper.validateNotNull("handles", handles); //$NON-NLS-1$
        
        // The runnable's Object result is cast back to the record array. run returns the same
        // array the service produced, after each element has been rewritten in place.
        return (IBuildDefinitionStatusRecord[]) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // Each record arrives holding its own internal copy of the build definition. The
                // loop below swaps that copy for the shared item before listeners or the caller
                // see the record.
                IBuildDefinitionStatusRecord[] records = getService().getBuildDefinitionStatusRecordsForDefinitions(handles);
                for (IBuildDefinitionStatusRecord record : records) {
                    processBuildDefinitionStatusRecord(record);
                }
                
                // Notification comes after every record has been processed, so listeners only ever
                // see the shared definitions. It also runs inside the runnable, before the result
                // is handed back to the caller.
                BuildRecordEventManager.getInstance().notifyRecordsReceived(records);
                return records;
            }
        });
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildDefinitionStatusRecords(java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(final String[] buildDefinitionIds, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
    	// Both the array and each id in it are checked, so a null id never reaches the lookup by
    	// id.
    	ValidationHelper.validateNotNull("buildDefinitionIds", buildDefinitionIds); //$NON-NLS-1$
    	ValidationHelper.validateNotNullElements("buildDefinitionIds", buildDefinitionIds); //$NON-NLS-1$
    	
    	return (IBuildDefinitionStatusRecord[]) callCancelableService(progressMonitor, new IServiceRunnable() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException
    		{
    			// Same treatment as the handle overload: the service lookup, then the
    			// shared-definition swap for each record, then one notification for the whole
    			// array.
    			IBuildDefinitionStatusRecord[] records = getService().getBuildDefinitionStatusRecordsById(buildDefinitionIds);
    			for (IBuildDefinitionStatusRecord record : records) {
    				processBuildDefinitionStatusRecord(record);
    			}
    			
    			BuildRecordEventManager.getInstance().notifyRecordsReceived(records);
    			return records;
    		}
    		
    	});
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildDefinitionStatusRecords(com.ibm.team.process.common.IProcessAreaHandle[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(final IProcessAreaHandle[] processAreaHandles, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // The array and each of its elements are checked before the service is asked for
        // definitions by process area.
        ValidationHelper.validateNotNull("processAreaHandles", processAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("processAreaHandles", processAreaHandles);     //$NON-NLS-1$
        
        return (IBuildDefinitionStatusRecord[]) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // Each record returned for the process areas is processed and announced exactly as
                // in the other definition status overloads.
                IBuildDefinitionStatusRecord[] records = getService().getBuildDefinitionStatusRecords(processAreaHandles);
                for (IBuildDefinitionStatusRecord record : records) {
                    processBuildDefinitionStatusRecord(record);
                }
                
                BuildRecordEventManager.getInstance().notifyRecordsReceived(records);
                return records;
            }
        });
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildDefinitionStatusRecords(com.ibm.team.repository.common.IContributor, com.ibm.team.process.common.IProjectAreaHandle[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(final IContributor contributor, final IProjectAreaHandle[] connectedProjectAreas, IProgressMonitor progressMonitor)
			throws TeamRepositoryException {

		// Only the contributor is checked. connectedProjectAreas goes to the service as given,
		// whether it is null or holds null elements.
		ValidationHelper.validateNotNull("contributor", contributor); //$NON-NLS-1$

		return (IBuildDefinitionStatusRecord[]) callCancelableService(
				progressMonitor, new IServiceRunnable() {
					public Object run(IProgressMonitor monitor)
							throws TeamRepositoryException {
						// The contributor and the project areas go to the service in one call.
						// Each returned record then gets the same definition swap and notification
						// as the other overloads.
						IBuildDefinitionStatusRecord[] records = getService()
								.getBuildDefinitionStatusRecordsForContributor(
										contributor, connectedProjectAreas);
						for (IBuildDefinitionStatusRecord record : records) {
							processBuildDefinitionStatusRecord(record);
						}
						BuildRecordEventManager.getInstance()
								.notifyRecordsReceived(records);
						return records;
					}
				});
	}

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildDefinitionStatusRecords(com.ibm.team.process.common.IProjectAreaHandle[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(final IProjectAreaHandle[] projectAreas, IProgressMonitor progressMonitor) throws TeamRepositoryException, IllegalArgumentException
    {
        // Both the array and its elements are validated here, so a bad entry fails before the
        // runnable is built.
        ValidationHelper.validateNotNull("projectAreas", projectAreas); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("projectAreas", projectAreas);     //$NON-NLS-1$
        
        return (IBuildDefinitionStatusRecord[]) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // Same per-record processing and single notification as the other definition
                // status overloads.
                IBuildDefinitionStatusRecord[] records = getService().getBuildDefinitionStatusRecordsForProjectAreas(projectAreas);
                for (IBuildDefinitionStatusRecord record : records) {
                    processBuildDefinitionStatusRecord(record);
                }
                
                BuildRecordEventManager.getInstance().notifyRecordsReceived(records);
                return records;
            }
        });
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildEngineStatusRecords(com.ibm.team.process.common.IProjectAreaHandle[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildEngineStatusRecord[] getBuildEngineStatusRecords(final IProjectAreaHandle[] projectAreaHandles, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // Engine status lookups validate the array and each element before the call.
        ValidationHelper.validateNotNull("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("projectAreaHandles", projectAreaHandles);     //$NON-NLS-1$
        
        return (IBuildEngineStatusRecord[]) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // Engine status records are processed here but, unlike definition and result
                // records, they are not passed to BuildRecordEventManager.
                IBuildEngineStatusRecord[] records = getService().getBuildEngineStatusRecords(projectAreaHandles);
                for (IBuildEngineStatusRecord record : records) {
                    // processBuildEngineStatusRecord rewrites both the record's engine and the
                    // definition inside each of its in-progress builds.
                    processBuildEngineStatusRecord(record);
                }
                
                return records;
            }
        });
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildEngineStatusRecord(com.ibm.team.build.common.model.IBuildEngineHandle, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildEngineStatusRecord getBuildEngineStatusRecord(final IBuildEngineHandle buildEngineHandle, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // The single-engine variant checks only the handle.
        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
        
        return (IBuildEngineStatusRecord) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // One record is fetched and processed. It is returned without any listener
                // notification.
                IBuildEngineStatusRecord record = getService().getBuildEngineStatusRecord(buildEngineHandle);
                processBuildEngineStatusRecord(record);
                return record;
            }
        });
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildResultRecords(com.ibm.team.build.common.model.IBuildResultHandle[], java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildResultRecord[] getBuildResultRecords(final IBuildResultHandle[] resultHandles, final String[] properties, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // resultHandles is checked for null and for null elements. properties gets only an element
        // check.
        ValidationHelper.validateNotNull("resultHandles", resultHandles);        //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("resultHandles", resultHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", properties);     //$NON-NLS-1$
        
        return (IBuildResultRecord[]) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // The returned array may contain null entries, so each record is tested before it
                // is processed.
                IBuildResultRecord[] records = getService().getBuildResultRecordsForBuildResults(resultHandles, properties);
                // Collects only the processed, non-null records, because that is the set the
                // listeners are given.
                List<IBuildResultRecord> nonNullRecords = new LinkedList<IBuildResultRecord>();            
                for (IBuildResultRecord record : records) {
                    if (record != null) {
                        processBuildResultRecord(record);
                        nonNullRecords.add(record);
                    }
                }
                
                // Listeners receive only the non-null records. For example, if the service returns
                // [r1, null, r3], listeners get [r1, r3].
                BuildRecordEventManager.getInstance().notifyRecordsReceived(nonNullRecords.toArray(new IBuildResultRecord[nonNullRecords.size()]));
                // The full array, null slots included, is returned to the caller. In the example
                // above the caller still gets three entries, with the middle one null.
                return records;
            }
        });
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildResultRecords(com.ibm.team.process.common.IProjectAreaHandle, com.ibm.team.build.common.model.BuildState[], java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildResultRecordIterator getBuildResultRecords(final IProjectAreaHandle projectAreaHandle, final BuildState[] buildStates, final String[] properties, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // Only the project area handle is required. buildStates may be null or empty, which
        // getBuildStateNames turns into null.
        ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", properties);       //$NON-NLS-1$
        
        return (IBuildResultRecordIterator) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // Build states are converted to their enum names before the call. Only a query
                // page is fetched here; records are read later by the iterator, so none of them
                // pass through processBuildResultRecord or the event manager in this class.
                IItemQueryPage queryPage = getService().getQueryPageForBuildResultsForProjectArea(projectAreaHandle, getBuildStateNames(buildStates));
                // The iterator is built from the repository, the first query page and the
                // requested properties. It is returned without being advanced.
                return new BuildResultRecordIterator(getRepository(), queryPage, properties);
            }
        });
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildResultRecords(com.ibm.team.build.common.model.IBuildDefinitionHandle[], com.ibm.team.build.common.model.BuildState[], java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildResultRecordIterator getBuildResultRecords(final IBuildDefinitionHandle[] buildDefinitionHandles, final BuildState[] buildStates, final String[] properties, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // The definition handles and each element are checked. buildStates is left unchecked,
        // since null is allowed and later mapped to null names.
        ValidationHelper.validateNotNull("buildDefinitionHandles", buildDefinitionHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildDefinitionHandles", buildDefinitionHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", properties);       //$NON-NLS-1$
        
        return (IBuildResultRecordIterator) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // Same query-page flow as the project area overload, but scoped to the given build
                // definitions.
                IItemQueryPage queryPage = getService().getQueryPageForBuildResultsForBuildDefinitions(buildDefinitionHandles, getBuildStateNames(buildStates));
                return new BuildResultRecordIterator(getRepository(), queryPage, properties);
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildResultRecords(com.ibm.team.process.common.IProcessAreaHandle[], com.ibm.team.build.common.model.BuildState[], java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildResultRecordIterator getBuildResultRecords(final IProcessAreaHandle[] processAreaHandles, final BuildState[] buildStates, final String[] properties, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // Process area handles are checked for null and for null elements before the query.
        ValidationHelper.validateNotNull("processAreaHandles", processAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("processAreaHandles", processAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", properties);       //$NON-NLS-1$
        
        return (IBuildResultRecordIterator) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // Same query-page flow, scoped to process areas. The states filter is converted by
                // getBuildStateNames.
                IItemQueryPage queryPage = getService().getQueryPageForBuildResultsForProcessAreas(processAreaHandles, getBuildStateNames(buildStates));
                return new BuildResultRecordIterator(getRepository(), queryPage, properties);
            }
        });
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildResultRecord(com.ibm.team.build.common.model.IBuildResultHandle, java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildResultRecord getBuildResultRecord(final IBuildResultHandle buildResultHandle, final String[] properties, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // A single handle plus an element check on properties is all that is validated before the
        // fetch.
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", properties);       //$NON-NLS-1$
        
        return (IBuildResultRecord) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // The record is processed before notification, so listeners and the caller both
                // receive the shared items.
                IBuildResultRecord record = getService().getBuildResultRecord(buildResultHandle, properties);
                processBuildResultRecord(record);
                
                // The single record is wrapped in a one-element array so it goes through the same
                // notification call as the array-based methods.
                BuildRecordEventManager.getInstance().notifyRecordsReceived(new IBuildResultRecord[] { record });
                return record;
            }
        });
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildResultStatusTrend(com.ibm.team.build.common.model.IBuildResultHandle, int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildResultStatusTrend getBuildResultStatusTrend(final IBuildResultHandle buildResultHandle, final int maxResultCount, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // Only the handle is checked. maxResultCount is forwarded to the service as given.
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle);        //$NON-NLS-1$

        return (IBuildResultStatusTrend) callCancelableService(progressMonitor, new IServiceRunnable() {
        	public Object run(IProgressMonitor monitor) throws TeamRepositoryException
        	{
        		// The trend is returned straight from the service, with no item processing or
        		// notification.
        		return getService().getBuildResultStatusTrend(buildResultHandle, maxResultCount);
        	}
        });
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildResultStatusTrends(com.ibm.team.build.common.model.IBuildResultHandle, int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildResultStatusTrend[] getBuildResultStatusTrends(final IBuildResultHandle buildResultHandle, final int maxResultCount, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // Same checks as the single-trend method. maxResultCount is passed on unchecked.
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle);        //$NON-NLS-1$

        return (IBuildResultStatusTrend[]) callCancelableService(progressMonitor, new IServiceRunnable() {
        	public Object run(IProgressMonitor monitor) throws TeamRepositoryException
        	{
        		// The trend array is returned as the service built it; no per-element processing
        		// happens here.
        		return getService().getBuildResultStatusTrends(buildResultHandle, maxResultCount);
        	}
        });
    }
    
    /**
     * Returns an iterator over build results carrying one tag within the given project areas.
     * Records are loaded lazily from the query page rather than processed here.
     */
    public IBuildResultRecordIterator getBuildResultRecords(final String tag, final IProjectAreaHandle[] projectAreaHandles,
    		final String[] properties, IProgressMonitor progressMonitor) throws TeamRepositoryException, IllegalArgumentException
    {
    	// The project area array and its elements are validated first, then the tag.
    	ValidationHelper.validateNotNull("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("projectAreaHandles", projectAreaHandles);     //$NON-NLS-1$

    	// The tag must be non-empty and must also pass TagsHelper's single-tag check. Both checks
    	// run before the service is contacted.
    	ValidationHelper.validateNotEmpty("tag", tag); //$NON-NLS-1$
    	TagsHelper.validateOnlyOneTag("tag", tag); //$NON-NLS-1$

    	    	
    	return (IBuildResultRecordIterator) callCancelableService(progressMonitor, new IServiceRunnable() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException
    		{
    			// The tag and the project areas go to the service in one query, and the first page
    			// seeds the iterator.
    			IItemQueryPage queryPage = getService().getQueryPageForBuildResultsWithTag(tag, projectAreaHandles);
    			return new BuildResultRecordIterator(getRepository(), queryPage, properties);
    		}
    	});
    }

    /**
     * Tag lookup scoped to build definitions. Only the tag is validated; definitionHandles and
     * properties are forwarded as given.
     */
    public IBuildResultRecordIterator getBuildResultRecords(final String tag, final IBuildDefinitionHandle[] definitionHandles, final String[] properties,
    		IProgressMonitor progressMonitor) throws TeamRepositoryException, IllegalArgumentException
    {
    	// Same tag rules as the project area overload: the tag must be non-empty and must hold
    	// only one tag.
    	ValidationHelper.validateNotEmpty("tag", tag); //$NON-NLS-1$
    	TagsHelper.validateOnlyOneTag("tag", tag); //$NON-NLS-1$
    	
    	return (IBuildResultRecordIterator) callCancelableService(progressMonitor, new IServiceRunnable() {
    		public Object run(IProgressMonitor monitor) throws TeamRepositoryException
    		{
    			// The query page for the tag within the given definitions seeds a new iterator, as
    			// in the other query overloads.
    			IItemQueryPage queryPage = getService().getQueryPageForBuildResultsWithTagForBuildDefinitions(tag, definitionHandles);
    			return new BuildResultRecordIterator(getRepository(), queryPage, properties);
    		}
    	});
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildScheduleRecords(com.ibm.team.build.common.model.IBuildDefinitionHandle, java.lang.String[], java.sql.Timestamp, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildScheduleRecord[] getBuildScheduleRecords(final IBuildDefinitionHandle buildDefinitionHandle, final String[] timeZoneIDs,
            final Timestamp dstAdjustmentDate, IProgressMonitor progressMonitor) throws TeamRepositoryException, IllegalArgumentException
    {
        // The definition handle must be non-null and timeZoneIDs must be non-empty.
        // dstAdjustmentDate is not checked and is forwarded as given.
        ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle);//$NON-NLS-1$
        ValidationHelper.validateNotEmpty("timeZoneIDs", timeZoneIDs);//$NON-NLS-1$
        
        return (IBuildScheduleRecord[]) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // The schedule records are returned unchanged from the service, with no
                // shared-item processing or notification.
                return getService().getBuildScheduleRecords(buildDefinitionHandle, timeZoneIDs, dstAdjustmentDate);
            }
        });
    }

    
    /**
     * Saves a build definition along with engine changes by running a SaveBuildItemsRunnable
     * through the process client service, then registers the saved items in the item manager.
     */
    public IItem[] save(final IBuildDefinition buildDefinition, final IBuildEngineHandle[] buildEngineHandles, final int[] isSupported, final IBuildEngine[] newBuildEngines, 
            IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        ValidationHelper.validateNotNull("buildDefinition", buildDefinition);   //$NON-NLS-1$
        // buildEngineHandles and newBuildEngines get only element checks, while isSupported is
        // checked for null. Together with the definition check, these are all the checks made
        // before the save runs.
        ValidationHelper.validateNotNullElements("buildEngineHandles", buildEngineHandles);     //$NON-NLS-1$
        ValidationHelper.validateNotNull("isSupported", isSupported);     //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("newBuildEngines", newBuildEngines); //$NON-NLS-1$
        
        return (IItem[]) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // The runnable receives this client and all of the inputs. Its fSavedItems field
                // is read only after execute has returned.
                SaveBuildItemsRunnable runnable = new SaveBuildItemsRunnable(TeamBuildRecordClient.this, buildDefinition,
                        buildEngineHandles, isSupported, newBuildEngines);
                // The process client service is obtained from the repository's client library, not
                // from the build service context.
                IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(IProcessClientService.class);
                // execute runs the runnable under the named operation. The saved items are only
                // taken from the runnable once this call has completed.
                processService.execute(runnable, Messages.TeamBuildRecordClient_SAVE_BUILD_DEFINITION_PROCESS_RUNNABLE_NAME,
                        progressMonitor);
                // Saved items go through addToItemManager, so the caller receives the shared
                // instances. The resulting List is then copied into an IItem array of the same
                // size.
                List savedItems = addToItemManager(runnable.fSavedItems, progressMonitor);
                return savedItems.toArray(new IItem[savedItems.size()]);               
            }
        });
    }
    
    /**
     * Adds an item to the item manager and cleans up the build result by
     * clearing the local copy of the item that was sent to the client
     * 
     * @param record
     *            the build result record to add
     * @throws TeamRepositoryException
     *             if there is problem adding the entity
     */
    private void processBuildResultRecord(IBuildResultRecord record) throws TeamRepositoryException
    {
        
        // Add the items to the item manager and replace the record's
        // internal copies with the shared ones.
        IItem sharedItem = addToItemManager(((BuildResultRecord) record).getInternalBuildDefinition());
        ((BuildResultRecordImpl) record).setBuildDefinition((IBuildDefinition) sharedItem);
        ((BuildResultRecord) record).setInternalBuildDefinition(null);
        
        // The build average data is swapped for its shared instance in the same way as the
        // definition above.
        sharedItem = addToItemManager(((BuildResultRecord) record).getInternalBuildAverageData());
        ((BuildResultRecordImpl) record).setBuildAverageData((IBuildAverageData) sharedItem);
        ((BuildResultRecord) record).setInternalBuildDefinition(null);
        
        // The build engine is replaced with the shared item and its internal copy is cleared.
        sharedItem = addToItemManager(((BuildResultRecord) record).getInternalBuildEngine());
        ((BuildResultRecordImpl) record).setBuildEngine((IBuildEngine) sharedItem);
        ((BuildResultRecord) record).setInternalBuildEngine(null);
        
        // The build result item is replaced with the shared item and its internal copy is cleared.
        sharedItem = addToItemManager(((BuildResultRecord) record).getInternalBuildResult());
        ((BuildResultRecordImpl) record).setBuildResult((IBuildResult) sharedItem);
        ((BuildResultRecord) record).setInternalBuildResult(null);
        
        // The requestor contributor is registered and set as the record's requestor, then its
        // internal copy is cleared.
        sharedItem = addToItemManager(((BuildResultRecord) record).getInternalRequestor());
        ((BuildResultRecordImpl) record).setRequestor((IContributor) sharedItem);
        ((BuildResultRecord) record).setInternalRequestor(null);
        
        // The request list is converted element by element. The new list is pre-sized to match and
        // keeps the same order, so three internal requests yield three shared requests in the same
        // positions.
        List buildRequests = ((BuildResultRecord) record).getInternalBuildRequests();
        List<IBuildRequest> sharedRequests = new ArrayList<IBuildRequest>(buildRequests.size());
        for (Object object : buildRequests) {
            // Each request is cast to IBuildRequest before it is registered. The shared instance
            // returned, not the original, is what gets stored.
            sharedItem = addToItemManager((IBuildRequest) object);
            sharedRequests.add((IBuildRequest) sharedItem);
        }
        ((BuildResultRecordImpl) record).setBuildRequests(sharedRequests);
        // clear the original build requests
        ((BuildResultRecord) record).getInternalBuildRequests().clear();
    }

    /**
     * Adds an item to the item manager and cleans up the record by
     * clearing the local copy of the item that was sent to the client
     * 
     * @param record
     *            the build definition status record to add
     * @throws TeamRepositoryException
     *             if there is problem adding the entity
     */
	private void processBuildDefinitionStatusRecord(IBuildDefinitionStatusRecord record) throws TeamRepositoryException
    {
        // Only the build definition is embedded in a definition status record, so one swap and one
        // clear fully process it.
        IItem sharedItem = addToItemManager(((BuildDefinitionStatusRecord) record).getInternalBuildDefinition());
        ((BuildDefinitionStatusRecordImpl) record).setBuildDefinition((IBuildDefinition) sharedItem);
        ((BuildDefinitionStatusRecord) record).setInternalBuildDefinition(null);
    }
    
    /**
	 * Keeps a single copy of each shared item
	 * 
	 * @param record
	 *            build engine status record
	 */
    private void processBuildEngineStatusRecord(IBuildEngineStatusRecord record) throws TeamRepositoryException {
        // The engine is handled first, then every in-progress build in the record, each carrying
        // its own definition copy.
        IItem sharedItem = addToItemManager(((BuildEngineStatusRecord) record).getInternalBuildEngine());
        ((BuildEngineStatusRecordImpl) record).setBuildEngine((IBuildEngine) sharedItem);
        ((BuildEngineStatusRecord) record).setInternalBuildEngine(null);

        // The in-progress builds are mutated in place through InProgressBuildImpl, so the record's
        // array never needs replacing.
        IInProgressBuild[] inProgressBuilds = record.getInProgressBuilds();
        for (IInProgressBuild build : inProgressBuilds) {
            sharedItem = addToItemManager(((InProgressBuild) build).getInternalBuildDefinition());
            ((InProgressBuildImpl) build).setBuildDefinition((IBuildDefinition) sharedItem);
            ((InProgressBuild) build).setInternalBuildDefinition(null);

        }
    }
    
    /**
     * Maps build states to their enum names for the service queries. For example, a two-element
     * states array yields the two constants' name() strings in the same order.
     */
    private String[] getBuildStateNames(BuildState[] buildStates)
    {
        // Both a null array and an empty array produce null, never an empty array.
        String[] buildStateNames = null;
        if (buildStates != null && buildStates.length > 0) {
            buildStateNames = new String[buildStates.length];
            for (int i = 0; i < buildStates.length; i++)
            {
                // name() gives the declared constant name, so overriding toString on BuildState
                // would not change what the service receives.
                buildStateNames[i] = buildStates[i].name();
            }
        }
        return buildStateNames;
    }
    
    
    /**
     * Get the service used in this client.
     * @return the team build service
     */
    private ITeamBuildService getService()
    {
        // The service is looked up from the context on every call rather than cached, so each
        // runnable reads it at the moment it runs.
        return (ITeamBuildService) getContext().getServiceInterface(ITeamBuildService.class);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.client.ITeamBuildRecordClient#getBuildResultRecords(com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria, java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IBuildResultRecordIterator getBuildResultRecords(final IBuildResultSearchCriteria buildQueryCriteria,
        final String[] properties, IProgressMonitor progressMonitor) throws TeamRepositoryException
    {
        // Only the criteria object is checked; properties is forwarded unchecked to the iterator.
        ValidationHelper.validateNotNull("buildQueryCriteria", buildQueryCriteria); //$NON-NLS-1$
        
        return (IBuildResultRecordIterator) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                // The criteria object is sent whole to the service, and the returned page seeds a
                // lazily-read iterator, as in the other query overloads.
                IItemQueryPage queryPage = getService().getQueryPageForBuildResultsFromBuildQueryCriteria(buildQueryCriteria);
                return new BuildResultRecordIterator(getRepository(), queryPage, properties);
            }
        });
    }
}
