/*
 * Serves server-side build operations: it reads build definitions, engines, results, activities,
 * contributions, tags, folders and schedules from the repository and packs them into record
 * objects for clients. Read methods validate their arguments and then query or fetch items, often
 * inside runAsRetryable. The write methods that take a build result or engine handle lock that
 * item with runWithItemLock and run an AdvisableOperation through the server process; its body
 * calls the matching ...WithoutProcess method that does the save. Shared private helpers turn
 * project areas into process areas, process areas into build definition handles, and those handles
 * into query predicates and arguments.
 */
package com.ibm.team.build.internal.service;

import com.ibm.icu.util.TimeZone;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildAverageDataHandle;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineActivity;
import com.ibm.team.build.common.model.IBuildEngineActivityHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildItem;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IBuildSchedule;
import com.ibm.team.build.common.model.IBuildScheduleEntry;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel.IBuildResultQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.BuildActivityHelper;
import com.ibm.team.build.internal.common.helper.BuildScheduleHelper;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.internal.common.helper.TagsHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.iterator.QueryPredicateHelper;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildFolderEntry;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.internal.common.model.IBuildFolderEntry;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.build.internal.common.model.dto.BuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.BuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.BuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.BuildResultStatusRecord;
import com.ibm.team.build.internal.common.model.dto.BuildResultStatusTrend;
import com.ibm.team.build.internal.common.model.dto.BuildScheduleRecord;
import com.ibm.team.build.internal.common.model.dto.DtoFactory;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildEngineStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildItemChangeResponse;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.build.internal.common.model.dto.IBuildResultStatusTrend;
import com.ibm.team.build.internal.common.model.dto.IBuildScheduleRecord;
import com.ibm.team.build.internal.common.model.dto.InProgressBuild;
import com.ibm.team.build.internal.common.model.dto.impl.BuildDefinitionStatusRecordImpl;
import com.ibm.team.build.internal.common.model.dto.impl.BuildItemChangeResponseImpl;
import com.ibm.team.build.internal.common.model.dto.impl.BuildResultSearchCriteriaImpl;
import com.ibm.team.build.internal.common.model.impl.BuildScheduleEntryImpl;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel.BuildEngineQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildFolderEntryQueryModel.BuildFolderEntryQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildFolderQueryModel.BuildFolderQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel.BuildResultQueryModel;
import com.ibm.team.build.internal.common.process.ProcessConstants;
import com.ibm.team.build.internal.service.iterator.ItemQueryIterator;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Extends AbstractTeamBuildService and relies on inherited helpers such as queryHelper,
 * getProcessArea, save, saveWithoutProcess, assertReadAccess and the run... wrappers. The class
 * holds no instance fields, so every call works only from its arguments and the repository, and
 * calls do not share state through this object.
 */
public class TeamBuildService extends AbstractTeamBuildService implements ITeamBuildService {

    /**
     * Returns every build result whose build definition equals the handle, personal builds
     * included, with only the requested properties fetched and no ordering applied. The query
     * helper returns a plain IItem array, so its elements are copied into a new IBuildResult array
     * of the same length before returning.
     */
    public IBuildResult[] getBuildResultsForBuildDefinition(final IBuildDefinitionHandle buildDefinitionHandle,
            final String[] properties) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
        assertReadAccess();

        final QueryHelper helper = queryHelper();
        return (IBuildResult[]) runAsRetryable(new ITeamBuildRunnable() {
            @SuppressWarnings("restriction")
            public Object run() throws TeamRepositoryException {
                BuildResultQueryModel model = BuildResultQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
                query.filter(model.buildDefinition()._eq(query.newItemHandleArg()));
            
                // The single handle in the argument array fills the one placeholder made by
                // newItemHandleArg; arguments bind to placeholders in the order the placeholders
                // were created.
                IItem[] items = helper.queryItems(query, new Object[] { buildDefinitionHandle }, properties);
                IBuildResult[] buildResults = new IBuildResult[items.length];
                System.arraycopy(items, 0, buildResults, 0, items.length);
                return buildResults;
            }
        });
    }

    @Override
    public IBuildEngine[] getBuildEngines() throws TeamRepositoryException {
        return super.getBuildEngines();
    }

    /**
     * Looks up a build definition by its id string, fetching complete properties with a result
     * limit of 1. When no definition has that id the runnable returns null rather than throwing,
     * so callers such as getBuildDefinitionStatusRecordsById must check for null.
     */
    public IBuildDefinition getBuildDefinition(final String buildDefinitionId) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildDefinitionId", buildDefinitionId); //$NON-NLS-1$

        final QueryHelper helper = queryHelper();
        return (IBuildDefinition) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                BuildDefinitionQueryModel model = BuildDefinitionQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
                
                query.filter(model.id()._eq(query.newStringArg()));
                
                IItem[] items = helper.queryItems(query, new Object[] { buildDefinitionId }, 
                        IRepositoryItemService.COMPLETE, 1);
                
                if (items.length > 0) {
                    return items[0];
                }
                
                return null;
            }
        });
    }
    
    /**
     * Returns every build definition in the repository; the query has no filter, so the result
     * grows with the repository.
     */
    public IBuildDefinition[] getBuildDefinitions() throws TeamRepositoryException {
        return (IBuildDefinition[]) runAsRetryable(new ITeamBuildRunnable() {
            
            // Assigned in the anonymous class's instance initializer, which runs once when the
            // runnable is constructed, so each invocation of run uses this same helper.
            final QueryHelper helper;
            
            {
                helper = queryHelper();
            }
            
            public Object run() throws TeamRepositoryException {
                BuildDefinitionQueryModel model = BuildDefinitionQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
                
                IItem[] items = helper.queryItems(query);
                
                IBuildDefinition[] buildDefinitions = new IBuildDefinition[items.length];
                System.arraycopy(items, 0, buildDefinitions, 0, items.length);
                
                return buildDefinitions;
            }
        });
    }
    
    /**
     * Finds the newest non-personal build result of the definition by ordering on build start time
     * descending with a result limit of 1. When completed is true only COMPLETED results qualify;
     * otherwise a result in any state, including one still running, can be returned. Null comes
     * back when the definition has no matching results.
     */
    private IBuildResult getLastBuildResultForBuildDefinition(final IBuildDefinitionHandle buildDefinitionHandle,
            final String[] properties, final boolean completed) throws TeamRepositoryException, IllegalArgumentException {
     
        final QueryHelper helper = queryHelper();
        return (IBuildResult) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                BuildResultQueryModel model = BuildResultQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            
                // Select matching build definition.
                IPredicate left = model.buildDefinition()._eq(query.newItemHandleArg());

                // Exclude personal builds.
                IPredicate middle = model.personalBuild()._isFalse();
                
                // The COMPLETED predicate is always built but only joined into the filter when
                // completed is true.
                IPredicate right = model.buildState()._eq(BuildState.COMPLETED.name());

                // Add the predicate to the query.
                if (completed) {
                    query.filter(left._and(middle)._and(right));
                } else {
                    query.filter(left._and(middle));
                }
                    
                // Order the results by newest first.
                query.orderByDsc(model.buildStartTime());
                
                // Limit the query result to max of 1
                query.setResultLimit(1);
                
                // Only the build status is fetched
                String[] props = new String [] { IBuildResult.PROPERTY_BUILD_STATUS };

                // Perform the query.
                IItem[] items = helper.queryItems(query, 
                        new Object[] { buildDefinitionHandle }, props, 1);
                
                if (items != null && items.length > 0) {
                    return items[0];
                }
                
                return null;
            }
        });
    }
    
    /**
     * Combines two sources: the status of the newest completed non-personal result and the most
     * severe status among the in-progress non-personal results. The in-progress status wins when
     * no completed result exists or when it isMoreSevere than the completed one; for example, a
     * definition with no completed build and one running build reports the running build's status.
     * A definition that cannot be found or read yields null instead of an exception.
     */
    private BuildStatus getMostSevereBuildStatusForBuildDefinition(
            IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException, IllegalArgumentException {
        BuildStatus status = null;
        try {
            IBuildResult lastCompletedBuildResult = getLastBuildResultForBuildDefinition(buildDefinitionHandle,
                    new String[] { IBuildResult.PROPERTY_BUILD_STATUS }, true);
            BuildStatus currentStatus = getMostSevereInProgressBuildStatusForBuildDefinition(buildDefinitionHandle);
            if (lastCompletedBuildResult != null) {
                status = lastCompletedBuildResult.getStatus();
            }
            if (currentStatus != null && (status == null || currentStatus.isMoreSevere(status))) {
                status = currentStatus;
            }
        } catch (ItemNotFoundException e) {
            // No status is available.
        } catch (PermissionDeniedException e) {
            // Not our project area.
        }
        return status;
    }
    
    /**
     * Saves a build folder entry after ensureBuildFolderEntryIsValid and the folder permission
     * checks. An existing entry is checked against the process area of the folder it is stored in
     * and of the folder it now points to; a new entry is checked against the definition's process
     * area and the entry's own. The set of processed process area ids makes each area's check run
     * once, so a move within one area is checked a single time.
     */
    private IItemsResponse doSave(IBuildFolderEntry buildFolderEntry) throws TeamRepositoryException {
        ensureBuildFolderEntryIsValid(buildFolderEntry);
        
        IItemsResponse response = ProcessCommon.createItemsResponse();
        IRepositoryItemService itemService = getSaveService();
        
        Set<UUID> processedProcessAreas = new HashSet<UUID>();
        
        if (!buildFolderEntry.isNewItem()) {
            // The stored copy is fetched because the incoming working copy may already point at
            // the destination folder; the source folder can only be read from the repository.
            IBuildFolderEntry repoEntry = (IBuildFolderEntry) 
                itemService.fetchItem(buildFolderEntry, IRepositoryItemService.COMPLETE);
            IProcessArea processArea = getProcessArea((IBuildFolderHandle) repoEntry.getFolder());
            if (processedProcessAreas.add(processArea.getItemId())) {
                assertBuildFolderBuildDefinitionPermissions(processArea);
            }
            processArea = getProcessArea((IBuildFolderHandle) buildFolderEntry.getFolder());
            if (processedProcessAreas.add(processArea.getItemId())) {
                assertBuildFolderBuildDefinitionPermissions(processArea);
            }
        } else {
            IProcessArea processArea = getProcessArea((IBuildDefinitionHandle) buildFolderEntry.getItem());
            if (processedProcessAreas.add(processArea.getItemId())) {
                assertBuildFolderBuildDefinitionPermissions(processArea);
            }
            processArea = getProcessArea(buildFolderEntry);
            if (processedProcessAreas.add(processArea.getItemId())) {
                assertBuildFolderBuildDefinitionPermissions(processArea);
            }
        }
        ensureContextId(buildFolderEntry);
        
        // The item returned by saveWithoutProcess, not the argument, is placed in the response, so
        // the caller receives the state that was stored.
        response.setClientItems(new IItem[] { saveWithoutProcess(buildFolderEntry) });
        return response;
    }

    /**
     * Only entries whose item is a build definition are accepted. Such an entry passes when the
     * definition's process area and the folder's process area belong to project areas with the
     * same item id, and fails with UnsupportedOperationException when they differ. Any other item
     * type falls through to an UnsupportedOperationException that names the item type.
     */
    private void ensureBuildFolderEntryIsValid(IBuildFolderEntry buildFolderEntry)
                                                throws TeamRepositoryException,
                                                UnsupportedOperationException {
        IItemHandle itemHandle = buildFolderEntry.getItem();
        if (itemHandle instanceof IBuildDefinitionHandle) {
            IProcessArea itemProcessArea = getProcessArea((IBuildDefinitionHandle) itemHandle);
            IProcessArea folderProcessArea = getProcessArea((IBuildFolderHandle) buildFolderEntry.getFolder());
            if (itemProcessArea.getProjectArea().sameItemId(folderProcessArea.getProjectArea())) {
                // Build definitions and folders are both in the same project area.
                return;
            } else {
                throw new UnsupportedOperationException(Messages.getClientString("AbstractTeamBuildService.23")); //$NON-NLS-1$
            }
        }
        
        throw new UnsupportedOperationException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.18"), //$NON-NLS-1$
                itemHandle.getItemType()));
    }
    
    /**
     * Scans every IN_PROGRESS non-personal result of the definition, fetching only the status
     * property, and keeps the most severe status seen. The first result seeds the value, and a
     * later one replaces it only when its status isMoreSevere; with statuses A then B the answer
     * is B only if B is more severe than A. No in-progress builds gives null.
     */
    private BuildStatus getMostSevereInProgressBuildStatusForBuildDefinition(
            final IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException, IllegalArgumentException {
        final QueryHelper helper = queryHelper();
        return (BuildStatus) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                BuildResultQueryModel model = BuildResultQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            
                // Select matching build definition.
                IPredicate left = model.buildDefinition()._eq(query.newItemHandleArg());
                
                // Exclude personal builds.
                IPredicate middle = model.personalBuild()._isFalse();
               
                IPredicate right = model.buildState()._eq(BuildState.IN_PROGRESS.name());

                // Add the predicate to the query.
                query.filter(left._and(middle)._and(right));

                // Get only the status property
                String[] properties = new String [] { IBuildResult.PROPERTY_BUILD_STATUS };

                // Perform the query.
                IItem[] items = helper.queryItems(query, new Object[] { buildDefinitionHandle }, properties);
                
                BuildStatus status = null;
                for (int i = 0; i < items.length; i++) {
                    IBuildResult result = (IBuildResult) items[i];
                    if (status == null || result.getStatus().isMoreSevere(status)) {
                        status = result.getStatus();
                    }
                }
                return status;
            }
        });
    }

    /**
     * Reads the engine, then its engine activity item, and returns the activity's last contact
     * timestamp. Null is returned when the engine has no activity item, when the activity item
     * cannot be found or read, and when the stored time is null or exactly zero milliseconds, so
     * callers treat all of these cases as no contact recorded.
     */
    public java.sql.Timestamp getLastContactTime(final IBuildEngineHandle buildEngineHandle)
            throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
    
        return (java.sql.Timestamp) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                IRepositoryItemService itemService = getService(IRepositoryItemService.class);
                IBuildEngine buildEngine = (IBuildEngine) itemService.fetchItem(buildEngineHandle, IBuildEngine.PROPERTIES_COMPLETE);
                IBuildEngineActivityHandle engineActivityHandle = buildEngine.getBuildEngineActivity();
                if (engineActivityHandle == null) {
                    return null;
                }
                try {
                    IBuildEngineActivity engineActivity = (IBuildEngineActivity) itemService.fetchItem(engineActivityHandle, IRepositoryItemService.COMPLETE);
                    return engineActivity.getLastContact() == null || engineActivity.getLastContact().getTime() == 0 ? null : engineActivity.getLastContact();
                } catch (final ItemNotFoundException e) {
                    return null;
                } catch (final PermissionDeniedException e) {
                    return null;
                }
            }
        });
    }

    /**
     * Milliseconds since the last contact, or -1 when getLastContactTime gives null. The Math.max
     * clamp turns a last contact time ahead of this server's clock into 0: a contact at 10,000
     * with the clock at 9,500 gives 0 rather than -500.
     */
    public long getTimeSinceLastContact(IBuildEngineHandle buildEngineHandle) throws TeamRepositoryException, IllegalArgumentException {
        java.sql.Timestamp time = getLastContactTime(buildEngineHandle);
        return time == null ? -1 : Math.max(0, System.currentTimeMillis() - time.getTime());
    }

    /**
     * Records a contact for the engine under the engine's item lock, as a save-build-engine
     * operation with the modify action. A null timestamp stands for the current server time, taken
     * when the operation body runs. The item returned by setLastContactTimeWithoutProcess becomes
     * the response's single client item, and the operation report is attached after the lock is
     * released.
     */
    public IItemsResponse setLastContactTime(final IBuildEngineHandle buildEngineHandle, final java.sql.Timestamp lastContactTime)
            throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
        
        final IItemsResponse response = ProcessCommon.createItemsResponse();
        
        IOperationReport report = (IOperationReport) runWithItemLock(buildEngineHandle, 
                new ITeamBuildRunnable<IOperationReport>() {
                    public IOperationReport run() throws TeamRepositoryException {
                        IProcessArea processArea = getProcessArea(buildEngineHandle);
                        IProcessServerService processService = getService(IProcessServerService.class);
                        IServerProcess serverProcess = processService.getServerProcess(processArea);

                        // The anonymous AdvisableOperation carries the operation id, the engine's
                        // process area and, through getActions, the modify action; its run method
                        // holds the actual update.
                        return serverProcess.adviseAndExecute(new AdvisableOperation(
                                "com.ibm.team.build.server.saveBuildEngine", null, processArea) { //$NON-NLS-1$

                            public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor)
                                    throws TeamRepositoryException {
                                response.setClientItems(new IItem[] {setLastContactTimeWithoutProcess(buildEngineHandle,
                                        lastContactTime == null ? new java.sql.Timestamp(System.currentTimeMillis())
                                                : lastContactTime) });
                                // The operation returns null; its outcome reaches the caller
                                // through the shared response object that the inner class fills
                                // in, which is why that response is final.
                                return null;
                            }
                            
                            public String[] getActions() {
                                return ProcessConstants.SAVE_BUILD_ENGINE_OPERATION_MODIFY_ACTION;
                            }
                        });
            
                    }
                });
        response.setOperationReport(report);
        return response;
    }

    /**
     * Looks up an engine by its id string with complete engine properties and a result limit of 1;
     * returns null when no engine has that id.
     */
    public IBuildEngine getBuildEngine(final String id) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("id", id); //$NON-NLS-1$

        final QueryHelper helper = queryHelper();
        return (IBuildEngine) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                BuildEngineQueryModel model = BuildEngineQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
                
                query.filter(model.id()._eq(query.newStringArg()));
                
                IItem[] items = helper.queryItems(query, new Object[] { id }, IBuildEngine.PROPERTIES_COMPLETE, 1);
                
                if (items.length > 0) {
                    return items[0];
                }
                
                return null;
            }
        });
    }

    /**
     * Builds one status record per build definition owned by the given process areas. Definitions
     * are fetched in batches of 100, so 250 definitions give fetches of 100, 100 and 50 and no
     * single fetchItems call carries more than 100 handles. Null slots in a fetched batch are
     * skipped, so the result can be shorter than the list of definition handles.
     */
    public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecords(final IProcessAreaHandle[] processAreaHandles) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("processAreaHandles", processAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("processAreaHandles", processAreaHandles); //$NON-NLS-1$

        return  (IBuildDefinitionStatusRecord[]) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                List<IBuildDefinitionStatusRecord> statusRecords = new ArrayList<IBuildDefinitionStatusRecord>();
                
                IBuildDefinitionHandle[] buildDefinitionHandles = getBuildDefinitionHandles(processAreaHandles);
                
                // Fetch in chunks of 100
                int batchSize = 100;
                for (int i = 0; i < buildDefinitionHandles.length; i+=batchSize) {
                    
                    // Math.min caps the final batch at what remains: with 250 handles, at i equal
                    // to 200 it yields 50 and the loop then ends.
                    int numToFetch = Math.min((buildDefinitionHandles.length-i), batchSize);
                    
                    IBuildDefinitionHandle[] buildDefinitionHandlesToFetch = new IBuildDefinitionHandle[numToFetch];
                    System.arraycopy(buildDefinitionHandles, i, buildDefinitionHandlesToFetch, 0, numToFetch);

                    IItem[] items = getService(IRepositoryItemService.class).fetchItems(
                            buildDefinitionHandlesToFetch, IBuildDefinition.PROPERTIES_COMPLETE);
                    for (IItem item : items) {                   
                        if (item != null) {
                            IBuildDefinition buildDefinition = (IBuildDefinition) item;                            
                            IBuildDefinitionStatusRecord record = createBuildDefinitionStatusRecord(buildDefinition);
                            statusRecords.add(record);
                        }
                    }
                }
                
                return statusRecords.toArray(new IBuildDefinitionStatusRecord[statusRecords.size()]);
            }
        });
        
    }

    /**
     * Resolves each id through getBuildDefinition, one query per id, and builds a status record
     * for each definition found. Unknown ids are dropped, so the output keeps the input order but
     * closes up gaps: ids a, b and c with only a and c defined give two records.
     */
    public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecordsById(final String[] buildDefinitionIds) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("buildDefinitionIds", buildDefinitionIds); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildDefinitionIds", buildDefinitionIds); //$NON-NLS-1$

        return  (IBuildDefinitionStatusRecord[]) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                List<IBuildDefinitionStatusRecord> statusRecords = new ArrayList<IBuildDefinitionStatusRecord>();
                
                for (String definitionId : buildDefinitionIds) {
                    IBuildDefinition buildDefinition = getBuildDefinition(definitionId);
                    if (buildDefinition != null) {
                        IBuildDefinitionStatusRecord record = createBuildDefinitionStatusRecord(buildDefinition);
                        statusRecords.add(record);
                    }
                }
                
                return statusRecords.toArray(new IBuildDefinitionStatusRecord[statusRecords.size()]);
            }
        });
        
    }

    /**
     * Expands each project area into its own handle plus its team areas, then builds a status
     * record for every build engine whose process area is in that combined list. An empty project
     * area array produces no process areas and therefore an empty result.
     */
    public IBuildEngineStatusRecord[] getBuildEngineStatusRecords(final IProjectAreaHandle[] projectAreaHandles) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$
        
        return  (IBuildEngineStatusRecord[]) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                List<IBuildEngineStatusRecord> statusRecords = new ArrayList<IBuildEngineStatusRecord>();
                
                ArrayList<IProcessAreaHandle> allProcessAreas = new ArrayList<IProcessAreaHandle>();
                for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
                    IProcessAreaHandle[] processAreaHandles = getProcessAreas(projectAreaHandle);
                    allProcessAreas.addAll(Arrays.asList(processAreaHandles));
                }

                // Each engine handle yielded by the iterator becomes a full status record, which
                // fetches the engine, its in-progress builds and its last contact time.
                ItemQueryIterator<IBuildEngineHandle> iter = getBuildEnginesForProcessAreas(allProcessAreas.toArray(new IProcessAreaHandle[allProcessAreas.size()]));
                while (iter.hasNext(null)) {
                    IBuildEngineStatusRecord buildEngineStatusRecord = createBuildEngineStatusRecord(iter.next(null));
                    statusRecords.add(buildEngineStatusRecord);
                }
                
                return statusRecords.toArray(new IBuildEngineStatusRecord[statusRecords.size()]);
            }
        });
    }

    /**
     * Like getBuildEngineStatusRecords but takes process areas directly with no expansion to team
     * areas; an empty array gives an iterator built without a query.
     */
    public IBuildEngineStatusRecord[] getBuildEngineStatusRecordsforProcessAreas(final IProcessAreaHandle[] processAreaHandles) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("processAreaHandles", processAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("processAreaHandles", processAreaHandles); //$NON-NLS-1$
        return  (IBuildEngineStatusRecord[]) runAsRetryable(new ITeamBuildRunnable() {
            
            public Object run() throws TeamRepositoryException {
                List<IBuildEngineStatusRecord> statusRecords = new ArrayList<IBuildEngineStatusRecord>();
                
                ItemQueryIterator<IBuildEngineHandle> iter = getBuildEnginesForProcessAreas(processAreaHandles);
                while (iter.hasNext(null)) {
                    IBuildEngineStatusRecord buildEngineStatusRecord = createBuildEngineStatusRecord(iter.next(null));
                    statusRecords.add(buildEngineStatusRecord);
                }
                
                return statusRecords.toArray(new IBuildEngineStatusRecord[statusRecords.size()]);
            }
        });
        
    }

    /**
     * Single-engine variant; unlike the array variants it asserts read access first, and an engine
     * that cannot be fetched surfaces as the exception from fetchItem inside
     * createBuildEngineStatusRecord, since that fetch sits outside any try block.
     */
    public IBuildEngineStatusRecord getBuildEngineStatusRecord(final IBuildEngineHandle buildEngineHandle) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
        assertReadAccess();
        
        return  (IBuildEngineStatusRecord) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                return createBuildEngineStatusRecord(buildEngineHandle);
            }
        });
    }
    
    /**
     * Returns one record per handle in the same positions as the input, with null wherever the
     * result could not be fetched or vanished while its record was being built. The fixed
     * properties fetched first are the ones createBuildResultRecord reads; the caller's properties
     * are fetched again at the end of that method for the record's own copy of the result.
     */
    public IBuildResultRecord[] getBuildResultRecordsForBuildResults(
            final IBuildResultHandle[] resultHandles, final String[] properties) throws TeamRepositoryException {

        ValidationHelper.validateNotNull("resultHandles", resultHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("resultHandles", resultHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
        
        // The 512 ceiling is checked before assertReadAccess, so an oversized request fails with
        // IllegalArgumentException before any access check or repository work.
        if (resultHandles.length > 512) {
            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("TeamBuildService.0"), //$NON-NLS-1$
                    Integer.valueOf(512)));
        }

        assertReadAccess();
        return  (IBuildResultRecord[]) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                IBuildResultRecord[] records = new IBuildResultRecord[resultHandles.length];

                String[] initialProperties = new String[] { IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_REQUESTS,
                        IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_BUILD_ACTIVITIES,
                        IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS, IItem.MODIFIED_PROPERTY };
                
                IItem[] buildResults = getService(IRepositoryItemService.class).fetchItems(
                        resultHandles, initialProperties);
                
                // Indexes of buildResults line up with resultHandles, so records[i] always
                // describes resultHandles[i] and a null slot stays null.
                for (int i = 0; i < buildResults.length; i++) {
                    if (buildResults[i] == null) {
                        records[i] = null;
                    } else {
                        try {
                            records[i] = createBuildResultRecord((IBuildResult) buildResults[i], properties);
                        } catch (ItemNotFoundException e) {
                            //Content was abandoned between fetchItems and createBuildResultRecord
                            records[i] = null;
                        } catch (PermissionDeniedException e) {
                            //User was removed from a process area between fetchItems and createBuildResultRecord
                            records[i] = null;
                        }
                    }
                }
                
                return records;
            }
        });
    }

    /**
     * Expands the project area into itself and its team areas and delegates; if those areas own no
     * build definitions the delegate returns the empty page.
     */
    @SuppressWarnings("restriction")
    public IItemQueryPage getQueryPageForBuildResultsForProjectArea(final IProjectAreaHandle projectAreaHandle,
            final String[] buildStates) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$
        assertReadAccess();
        
        return (IItemQueryPage) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                IProcessAreaHandle[] processAreaHandles = getProcessAreas(projectAreaHandle);
                return getQueryPageForBuildResultsForProcessAreas(processAreaHandles, buildStates);        
            }
        });
    }

    /**
     * Collects the definitions owned by the given process areas and pages their results. With no
     * definitions it returns the empty page itself, because
     * getQueryPageForBuildResultsForBuildDefinitions calls validateNotEmpty on the definition
     * array.
     */
    public IItemQueryPage getQueryPageForBuildResultsForProcessAreas(final IProcessAreaHandle[] processAreaHandles,
            final String[] buildStates) throws TeamRepositoryException {
        ValidationHelper.validateNotEmpty("processAreaHandles", processAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("processAreaHandles", processAreaHandles); //$NON-NLS-1$
        assertReadAccess();

        return (IItemQueryPage) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                IBuildDefinitionHandle[] buildDefinitionHandles = getBuildDefinitionHandles(processAreaHandles);
                
                if (buildDefinitionHandles.length == 0) {
                    return IItemQueryPage.EMPTY_RESULT;
                } else {
                    return getQueryPageForBuildResultsForBuildDefinitions(
                            buildDefinitionHandles, buildStates);
                }
            }
        });
    }
    
    /**
     * Pages the results of the given definitions, newest start time first, optionally narrowed to
     * a set of build state names; a null or empty buildStates array means every state. One
     * item-handle placeholder is made per definition and the handle array itself is passed as the
     * argument array, so placeholder i binds to buildDefinitionHandles[i].
     */
    public IItemQueryPage getQueryPageForBuildResultsForBuildDefinitions(final IBuildDefinitionHandle[] buildDefinitionHandles,
            final String[] buildStates) 
            throws TeamRepositoryException {
        ValidationHelper.validateNotEmpty("buildDefinitionHandles", buildDefinitionHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildDefinitionHandles", buildDefinitionHandles); //$NON-NLS-1$
        assertReadAccess();

        return (IItemQueryPage) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                BuildResultQueryModel model = BuildResultQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
                
                IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[buildDefinitionHandles.length];
                for (int i = 0; i < buildDefinitionHandles.length; i++) {
                    itemHandleArgs[i] = query.newItemHandleArg();
                }
                
                if (buildStates != null && buildStates.length > 0) {
                    // The state names are placed in the predicate directly as values, while the
                    // definitions go through placeholders; only the definition handles appear in
                    // the argument array.
                    IPredicate left = model.buildState()._in(buildStates);
                    IPredicate right = model.buildDefinition()._in(itemHandleArgs);
                    query.filter(left._and(right));
                } else {
                    query.filter(model.buildDefinition()._in(itemHandleArgs));
                }
                
                query.orderByDsc(model.buildStartTime());
                
                IQueryService queryService = (IQueryService) getService(IQueryService.class);
                return queryService.uncommittedQueryItems(query, buildDefinitionHandles, 512);
            }
        });
    }

    /**
     * Fetches the fixed properties that createBuildResultRecord reads and builds one record;
     * unlike the array variant, a result that cannot be fetched throws instead of yielding null.
     */
    public IBuildResultRecord getBuildResultRecord(final IBuildResultHandle buildResultHandle,
            final String[] properties) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
        
        assertReadAccess();
        
        return (IBuildResultRecord) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                String[] initialProperties = new String[] { IBuildResult.PROPERTY_BUILD_DEFINITION,
                        IBuildResult.PROPERTY_BUILD_REQUESTS, IBuildResult.PROPERTY_BUILD_STATE,
                        IBuildResult.PROPERTY_BUILD_ACTIVITIES, IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS,
                        IItem.MODIFIED_PROPERTY };

                IBuildResult buildResult = (IBuildResult) getService(IRepositoryItemService.class).fetchItem(
                        buildResultHandle, initialProperties);
                return createBuildResultRecord(buildResult, properties);
            }
        });
    }

    /**
     * Assembles a build result record from many related items, each fetched in its own try block,
     * so a deleted or unreadable engine, requestor, abandoner, definition, process area, activity
     * list, contribution list or average data leaves that field null instead of failing the
     * record. Outside those blocks the request fetch, the build count query and the final result
     * fetch can still throw. The last-modified time is the latest of the result's, its activities'
     * and its contributions' modified times, so the record changes when any of the three changes.
     */
    private IBuildResultRecord createBuildResultRecord(IBuildResult buildResult, String[] properties) throws IllegalArgumentException,
            TeamRepositoryException {
        long modifiedTime = buildResult.modified().getTime();
        BuildResultRecord record = DtoFactory.eINSTANCE.createBuildResultRecord();
        IBuildRequest[] buildRequests = getBuildRequests(buildResult);
        IBuildEngine buildEngine = null;
        IBuildDefinition buildDefinition = null;
        IProjectAreaHandle projectAreaHandle = null;
        IBuildActivities buildActivities = null;
        IContributor requestor = null;
        IContributor abandoner = null;
        IBuildAverageData averageData = null;
        // -1 means no progress estimate; it stays so for results that are neither in progress nor
        // completed, and for in-progress results lacking average data, a positive average or an
        // activities item.
        int percentComplete = -1;
        
        // Get the engine here so if it doesn't exist we can ignore it
        try {
            buildEngine = getBuildEngine(buildRequests);
        } catch (final ItemNotFoundException e) {
            // Content has been deleted or abandoned by the user.
        } catch (final PermissionDeniedException e) {
            // Not our project area.
        }
        try {
            requestor = getContributor(buildRequests);
        } catch (final ItemNotFoundException e) {
            // Content has been deleted or abandoned by the user.
        } catch (final PermissionDeniedException e) {
            // Not our project area.
        }
        // Only INCOMPLETE results have an abandoner looked up; for every other state it stays
        // null.
        if (buildResult.getState() == BuildState.INCOMPLETE) {
            try {
                abandoner = getAbandoner(buildResult);
            } catch (final ItemNotFoundException e) {
                // Content has been deleted or abandoned by the user.
            } catch (final PermissionDeniedException e) {
                // Not our project area.
            }
        }
        try {
            buildDefinition = (IBuildDefinition) getService(IRepositoryItemService.class).fetchItem(
                buildResult.getBuildDefinition(), IRepositoryItemService.COMPLETE);
        } catch (final ItemNotFoundException e) {
            // Build definition may have been deleted so ignore it.
        } catch (final PermissionDeniedException e) {
            // Not our project area.
        }
        try {
            if (buildDefinition != null) {
                IProcessArea processArea = getProcessArea(buildDefinition);
                projectAreaHandle = processArea.getProjectArea();
            }
        } catch (final ItemNotFoundException e) {
            // Process area is not available.
        } catch (final PermissionDeniedException e) {
            // Not our project area.
        }

        try {
            if (((BuildResult) buildResult).getBuildActivities() != null) {
                buildActivities = (IBuildActivities) getService(IRepositoryItemService.class).fetchItem(
                    ((BuildResult) buildResult).getBuildActivities(), IRepositoryItemService.COMPLETE);
                // Keeps the later of the two modified times: a result modified at 1,000 and
                // activities modified at 1,500 make 1,500 the record's time.
                if (buildActivities.modified().getTime() > modifiedTime) {
                    modifiedTime = buildActivities.modified().getTime();
                }
            }
        } catch (final ItemNotFoundException e) {
            // Build activities are not available.
        } catch (final PermissionDeniedException e) {
            // Not our project area.
        }

        try {
            if (((BuildResult) buildResult).getBuildResultContributions() != null) {
                // Only the modified property of the contributions item is fetched, since it serves
                // only the timestamp comparison.
                IBuildResultContributions contributions = (IBuildResultContributions) getService(IRepositoryItemService.class).fetchItem(
                    ((BuildResult) buildResult).getBuildResultContributions(), new String[] { IItem.MODIFIED_PROPERTY });
                if (contributions.modified().getTime() > modifiedTime) {
                    modifiedTime = contributions.modified().getTime();
                }
            }
        } catch (final ItemNotFoundException e) {
            // Build result contributions are not available.
        } catch (final PermissionDeniedException e) {
            // Not our project area.
        }
        // The build count and average data are looked up only when the definition could be read;
        // the count covers every result of the definition, personal builds included.
        if (buildDefinition != null) {
            record.setBuildCount(getBuildCount(buildDefinition));
            IBuildAverageDataHandle averageDataHandle = buildDefinition.getBuildAverageData();
            if (averageDataHandle != null) {
                try {
                    averageData = (IBuildAverageData) getService(IRepositoryItemService.class)
                            .fetchItem(averageDataHandle, IRepositoryItemService.COMPLETE);
                } catch (ItemNotFoundException e) {
                    // We will simply return a null average data.
                } catch (PermissionDeniedException e) {
                    // Not our project area.
                }
            }
        }

        // For an in-progress build the percentage compares the activities recorded so far with the
        // definition's average activity count: 3 activities against an average of 8 gives (100 *
        // 3) / 8 = 37 with integer division. Reaching or passing the average yields 99, so a
        // running build never shows 100. A completed build always shows 100.
        if (buildResult.getState() == BuildState.IN_PROGRESS) {
            if (averageData != null) {
                int averageActivityCount = averageData.getAverageActivityCount();
                if (averageActivityCount > 0 && buildActivities != null) {
                    int activityCount = buildActivities.getActivities().size();
                    if (activityCount >= averageActivityCount) {
                        percentComplete = 99;
                    } else {
                        // Multiplying before dividing keeps the value; dividing first would give 0
                        // for any count below the average, for example 3 / 8 is 0.
                        percentComplete = (100 * activityCount) / averageActivityCount;
                    }
                }
            }
        } else if (buildResult.getState() == BuildState.COMPLETED) {
            percentComplete = 100;
        }
        record.setPercentComplete(percentComplete);
        record.setInternalBuildDefinition(buildDefinition);
        record.setProjectArea(projectAreaHandle);
        record.setInternalBuildAverageData(averageData);
        record.setInternalBuildEngine(buildEngine);
        // Requests that could not be fetched were already dropped by getBuildRequests, so this
        // list can be shorter than the result's request handles.
        record.getInternalBuildRequests().addAll(Arrays.asList(buildRequests));
        record.setInternalRequestor(requestor);
        record.setInternalAbandoner(abandoner);
        if (buildActivities != null) {
            // We only need the current activities when fetching this record.
            List<IBuildActivity> currentActivities = BuildActivityHelper.getCurrentActivities(buildActivities.getActivities());
            for (IBuildActivity buildActivity : currentActivities) {
                record.getCurrentBuildActivities().add(BuildActivityHelper.copyBuildActivity(buildActivity));
            }
        }
        record.setLastModified(modifiedTime);
        // Fetch the build result with the requested properties.
        record.setInternalBuildResult((IBuildResult) getService(IRepositoryItemService.class).fetchItem(buildResult, properties));
        return record;
    }

    /**
     * The abandoner is read as the contributor who last modified the result, found through
     * getBuildResultForBuildState with the INCOMPLETE state and only the modified-by property; a
     * result with no modifiedBy gives null.
     */
    private IContributor getAbandoner(IBuildResultHandle buildResultHandle) throws IllegalArgumentException, TeamRepositoryException {
        IContributor abandoner = null;
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        IBuildResult buildResult = service.getBuildResultForBuildState(buildResultHandle, BuildState.INCOMPLETE.name(),
            new String[] { IItem.MODIFIED_BY_PROPERTY });
        IContributorHandle contributorHandle = buildResult.getModifiedBy();
        if (contributorHandle != null) {
            abandoner = (IContributor) getService(IRepositoryItemService.class).fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
        }
        return abandoner;
    }

    /**
     * Scans every request and keeps the initiating contributor of the last request whose action is
     * the request-build action and whose initiator is not null. Requests with other actions are
     * ignored, and null is returned when none qualifies.
     */
    private IContributor getContributor(IBuildRequest[] buildRequests) throws TeamRepositoryException {
        IContributor contributor = null;
        for (IBuildRequest buildRequest : buildRequests) {
            if (buildRequest.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild")) { //$NON-NLS-1$
                IContributorHandle contributorHandle = buildRequest.getInitiatingContributor();
                if (contributorHandle != null) {
                    contributor = (IContributor) getService(IRepositoryItemService.class).fetchItem(contributorHandle,
                        IRepositoryItemService.COMPLETE);
                }
            }
        }
        return contributor;
    }

    /**
     * Fetches all request handles in one call; the raw list is converted to a typed handle array
     * first, and null slots in the fetched array are dropped, so only fetched requests are
     * returned.
     */
    private IBuildRequest[] getBuildRequests(IBuildResult buildResult) throws TeamRepositoryException {
        List<IBuildRequest> buildRequests = new ArrayList<IBuildRequest>();
        List buildRequestHandles = buildResult.getBuildRequests();
        IItem[] items = getService(IRepositoryItemService.class)
                .fetchItems(
                        (IBuildRequestHandle[]) buildRequestHandles.toArray(new IBuildRequestHandle[buildRequestHandles.size()]),
                        IRepositoryItemService.COMPLETE);
        for (IItem item : items) {
            if (item != null) {
                buildRequests.add((IBuildRequest) item);
            }
        }
        return buildRequests.toArray(new IBuildRequest[buildRequests.size()]);
    }

    /**
     * Same scan as getContributor but reads each matching request's handler: the engine of the
     * last request-build request with a non-null handler is returned, or null.
     */
    private IBuildEngine getBuildEngine(IBuildRequest[] buildRequests) throws TeamRepositoryException {
        IBuildEngine buildEngine = null;
        for (IBuildRequest buildRequest : buildRequests) {
            if (buildRequest.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild")) { //$NON-NLS-1$
                IBuildEngineHandle buildEngineHandle = buildRequest.getHandler();
                if (buildEngineHandle != null) {
                    buildEngine = (IBuildEngine) getService(IRepositoryItemService.class).fetchItem(buildEngineHandle,
                        IRepositoryItemService.COMPLETE);
                }
            }
        }
        return buildEngine;
    }

    /**
     * Returns the project area's own handle first, followed by every team area the fetched project
     * area lists, so the array always holds at least one element.
     */
    private IProcessAreaHandle[] getProcessAreas(final IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
        IProjectArea projectArea = (IProjectArea) getService(IRepositoryItemService.class).fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
        List<IProcessAreaHandle> processAreas = new ArrayList<IProcessAreaHandle>();
        processAreas.add(projectAreaHandle);
        @SuppressWarnings("restriction")
        List<ITeamAreaHandle> teamAreas = projectArea.getTeamAreas();
        processAreas.addAll(teamAreas);
        return processAreas.toArray(new IProcessAreaHandle[processAreas.size()]);
    }

    /**
     * Queries the handles of all build definitions whose process area is one of the given ones. An
     * empty input returns an empty array without running a query. QueryPredicateHelper builds the
     * predicate and fills parms with the matching arguments, which are then passed to the query in
     * that order.
     */
    private IBuildDefinitionHandle[] getBuildDefinitionHandles(final IProcessAreaHandle[] processAreaHandles)
            throws TeamRepositoryException {
        IBuildDefinitionHandle[] buildDefinitionHandles = new IBuildDefinitionHandle[0];
        if (processAreaHandles.length > 0) {
            BuildDefinitionQueryModel buildDefinitionQueryModel = BuildDefinitionQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildDefinitionQueryModel);
            
            List<Object> parms = new ArrayList<Object>(processAreaHandles.length);
            IPredicate filter = QueryPredicateHelper.getProcessAreaInPredicate(query, 
                    buildDefinitionQueryModel.processArea(), processAreaHandles, parms);
            query.filter(filter);
            IServerQueryService service = (IServerQueryService) getService(IServerQueryService.class);
            IItemQueryResult queryResult = service.queryItems(query, parms.toArray());
            IItemHandle[] itemHandles = queryResult.toHandleArray();
            buildDefinitionHandles = new IBuildDefinitionHandle[itemHandles.length];
            System.arraycopy(itemHandles, 0, buildDefinitionHandles, 0, itemHandles.length);
        }
        return buildDefinitionHandles;
    }
    
    /**
     * Builds an iterator over handles of engines whose process area is one of the given ones,
     * using the same predicate helper as getBuildDefinitionHandles; an empty array yields an
     * ItemQueryIterator constructed without a query.
     */
    private ItemQueryIterator<IBuildEngineHandle> getBuildEnginesForProcessAreas(final IProcessAreaHandle[] processAreaHandles) {
        if (processAreaHandles.length > 0) {
            BuildEngineQueryModel engineQueryModel = BuildEngineQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(engineQueryModel);
            
            List<Object> parms = new ArrayList<Object>(processAreaHandles.length);
            IPredicate filter = QueryPredicateHelper.getProcessAreaInPredicate(query, 
                    engineQueryModel.processArea(), processAreaHandles, parms);
            query.filter(filter);
           
            IServerQueryService service = (IServerQueryService) getService(IServerQueryService.class);
            return new ItemQueryIterator<IBuildEngineHandle>(service, query, parms.toArray());
        } 
        return new ItemQueryIterator<IBuildEngineHandle>();
    }
    
    /**
     * The record holds the definition and, when one exists, the status from
     * getMostSevereBuildStatusForBuildDefinition; that status may come from a build still in
     * progress even though it is stored through setLastCompletedStatus. With no status the field
     * is left unset.
     */
    private IBuildDefinitionStatusRecord createBuildDefinitionStatusRecord(IBuildDefinition buildDefinition)
            throws TeamRepositoryException {

        BuildDefinitionStatusRecord record = DtoFactory.eINSTANCE.createBuildDefinitionStatusRecord();
        record.setInternalBuildDefinition(buildDefinition);

        BuildStatus status = getMostSevereBuildStatusForBuildDefinition(buildDefinition);
        if (status != null) {
            ((BuildDefinitionStatusRecordImpl) record).setLastCompletedStatus(status);
        }

        return record;
    }

    /**
     * Builds an engine status record: the full engine, one InProgressBuild per in-progress result
     * with its definition (null if unreadable), label, status text and current activity label,
     * then the last contact time and whether the monitoring threshold is exceeded. Only the fetch
     * of the engine itself is unguarded; unreadable definitions or activities only blank out those
     * fields.
     */
    private IBuildEngineStatusRecord createBuildEngineStatusRecord(final IBuildEngineHandle buildEngineHandle)
            throws IllegalArgumentException, TeamRepositoryException {
        ITeamBuildRequestService service = getService(ITeamBuildRequestService.class);
        BuildEngineStatusRecord record = DtoFactory.eINSTANCE.createBuildEngineStatusRecord();

        IBuildEngine buildEngine = (IBuildEngine) getService(IRepositoryItemService.class)
                .fetchItem(buildEngineHandle, IBuildEngine.PROPERTIES_COMPLETE);
        record.setInternalBuildEngine(buildEngine);

        IBuildResult[] buildResults = service.getInProgressBuildsForEngine(buildEngine, new String[] {
                IBuildResult.PROPERTY_BUILD_DEFINITION, BuildPackage.eINSTANCE.getBuildResult_BuildActivities().getName(),
                IBuildResult.PROPERTY_LABEL, IBuildResult.PROPERTY_BUILD_STATUS });
        for (IBuildResult buildResult : buildResults) {
            IBuildDefinition buildDefinition = null;
            try {
                buildDefinition = (IBuildDefinition) getService(IRepositoryItemService.class).fetchItem(
                    buildResult.getBuildDefinition(), IRepositoryItemService.COMPLETE);
            } catch (final ItemNotFoundException e) {
                // Build definition is not available.
            } catch (final PermissionDeniedException e) {
                // Not our project area.
            }
            InProgressBuild inProgressBuild = DtoFactory.eINSTANCE.createInProgressBuild();
            inProgressBuild.setInternalBuildDefinition(buildDefinition);
            inProgressBuild.setLabel(buildResult.getLabel());
            inProgressBuild.setBuildStatus(buildResult.getStatus().toString());
            inProgressBuild.setBuildResult(buildResult);
            if (((BuildResult) buildResult).getBuildActivities() != null) {
                // Starts as an empty list so that an unreadable activities item still produces a
                // label, computed by getCurrentActivityText from no activities.
                List<IBuildActivity> currentActivities = Collections.emptyList();
                try {
                    IBuildActivities buildActivities = (IBuildActivities) getService(IRepositoryItemService.class).fetchItem(
                        ((BuildResult) buildResult).getBuildActivities(), IRepositoryItemService.COMPLETE);
                    currentActivities = BuildActivityHelper.getCurrentActivities(buildActivities.getActivities());
                } catch (final ItemNotFoundException e) {
                    // Build activities are not available.
                } catch (final PermissionDeniedException e) {
                    // Not our project area.
                }
                inProgressBuild.setCurrentBuildActivityLabel(BuildActivityHelper.getCurrentActivityText(currentActivities));
            }
            record.getInternalInProgressBuilds().add(inProgressBuild);
        }
        Timestamp lastContactTime = getLastContactTime(buildEngine);
        record.setLastContactTime(lastContactTime);
        record.setMonitoringThresholdExceeded(exceedsMonitoringThreshold(buildEngine));
        return record;
    }

    /**
     * Returns the contributions of the result whose extended type id equals one of the requested
     * ids, in stored order; the break ensures a contribution is added at most once even if an id
     * is repeated in the request. A result with no contributions item, or an empty type id array,
     * gives an empty array.
     */
    public IBuildResultContribution[] getBuildResultContributions(final IBuildResultHandle buildResultHandle,
            final String[] extendedContributionTypeIds) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("extendedContributionTypeIds", extendedContributionTypeIds); //$NON-NLS-1$

        assertReadAccess();
        return (IBuildResultContribution[]) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                BuildResult buildResult = (BuildResult) getService(IRepositoryItemService.class).fetchItem(buildResultHandle,
                    new String[] { BuildPackage.eINSTANCE.getBuildResult_BuildResultContributions().getName() });

                // Initialized to an empty array so that a result without a contributions item
                // returns an empty array rather than null.
                IBuildResultContribution[] contributions = {};
                if (buildResult.getBuildResultContributions() != null) {
                    IBuildResultContributions buildResultContributionsItem = (IBuildResultContributions) getService(IRepositoryItemService.class).fetchItem(
                        buildResult.getBuildResultContributions(), IBuildResultContributions.PROPERTIES_COMPLETE);
                    List buildResultContributions = buildResultContributionsItem.getContributions();
                    LinkedList<IBuildResultContribution> matchingContributions = new LinkedList<IBuildResultContribution>();
                    for (Iterator iterator = buildResultContributions.iterator(); iterator.hasNext();) {
                        IBuildResultContribution buildResultContribution = (IBuildResultContribution) iterator.next();
                        for (int i = 0; i < extendedContributionTypeIds.length; i++) {
                            if (extendedContributionTypeIds[i].equals(buildResultContribution.getExtendedContributionTypeId())) {
                                matchingContributions.add(buildResultContribution);
                                break;
                            }
                        }

                    }
                    contributions = matchingContributions.toArray(new IBuildResultContribution[matchingContributions.size()]);
                }

                return contributions;
            }
        });

    }

    /**
     * Adds a new activity to an in-progress build and returns its generated id. If the result has
     * no activities item yet, one is created and linked, and the result is saved first. A non-null
     * parentId must name an existing, unfinished activity; the new activity becomes its child, and
     * the parent's existing children are passed to autoCompleteBuildActivities. With no parent,
     * the root activities are passed instead. The change event is best effort: lookup and
     * permission failures are logged, not thrown.
     */
    protected IBuildActivityId startBuildActivityWithoutProcess(final IBuildResultHandle buildResultHandle, final String label, final String parentId, final boolean autoComplete) throws TeamRepositoryException {
        final ChangeEventHelper changeEventHelper = new ChangeEventHelper(this);
        return (IBuildActivityId) runAsRetryableIncludingStaleData(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                String[] requiredProperties = new String[] { IItem.CONTEXT_ID_PROPERTY, IBuildResult.PROPERTY_BUILD_DEFINITION,
                        IBuildResult.PROPERTY_BUILD_ACTIVITIES, IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_BUILD_START_TIME };

                BuildResult buildResult = (BuildResult) getService(IRepositoryItemService.class).fetchItem(buildResultHandle,
                        requiredProperties);
                // Activities can be added only while the build is IN_PROGRESS; any other state
                // throws the TeamBuildStateException built by
                // createIllegalBuildStateForActivityException.
                if (buildResult.getState() != BuildState.IN_PROGRESS) {
                    throw createIllegalBuildStateForActivityException(Messages.getClientString("TeamBuildService.1"), label, buildResult); //$NON-NLS-1$
                }

                IBuildActivities buildActivities = null;
                if (buildResult.getBuildActivities() == null) {
                    // The new activities item takes the result's context id and points back to the
                    // result; the result is then saved with the forward link, before the
                    // activities item itself is saved further down.
                    buildActivities = (IBuildActivities) IBuildActivities.ITEM_TYPE.createItem();
                    buildActivities.setContextId(buildResult.getContextId());
                    buildActivities.setBuildResult(buildResult);
                    buildResult = (BuildResult) buildResult.getWorkingCopy();
                    buildResult.setBuildActivities(buildActivities);
                    buildResult = (BuildResult) saveWithoutProcess(buildResult);
                } else {
                    buildActivities = (IBuildActivities) getService(IRepositoryItemService.class).fetchItem(
                        buildResult.getBuildActivities(), new String[] { IBuildActivities.PROPERTY_ACTIVITIES });
                }

                // A working copy is needed because the activities list and the parent's child ids
                // are changed in place below and then saved.
                buildActivities = (IBuildActivities) buildActivities.getWorkingCopy();
                List<IBuildActivity> activitiesList = buildActivities.getActivities();
                Map<String, IBuildActivity> activitiesMap = BuildActivityHelper.mapActivities(activitiesList);
                IBuildActivity parentActivity = null;
                // A fresh UUID string serves both as the new activity's unique id and as the value
                // of the returned IBuildActivityId.
                String id = UUID.generate().getUuidValue();
                // Elapsed build time in milliseconds: a build started at 1,000,000 with the clock
                // at 1,045,000 gives 45,000, which is passed to autoCompleteBuildActivities.
                long buildTimeElapsed = getCurrentTimeMillis() - buildResult.getBuildStartTime();
                
                if (parentId != null) {
                    
                    parentActivity = (IBuildActivity) activitiesMap.get(parentId);
                    if (parentActivity == null) {
                        throw new TeamBuildException(NLS.bind(Messages.getClientString("TeamBuildService.2"), parentId)); //$NON-NLS-1$
                    }
                    
                    if (parentActivity.isComplete()) {
                        throw new TeamBuildException(NLS.bind(Messages.getClientString("TeamBuildService.3"), label, parentActivity.getLabel())); //$NON-NLS-1$
                    }
                    BuildActivityHelper.autoCompleteBuildActivities(buildTimeElapsed, parentActivity.getChildActivityIds(), activitiesMap);
                    IBuildActivityId buildActivityId = BuildItemFactory.createBuildActivityId();
                    buildActivityId.setId(id);
                    // Only the id goes into the parent's child list; the activity object itself is
                    // appended to the flat activities list below, so the tree is held as ids
                    // inside one list.
                    parentActivity.getChildActivityIds().add(buildActivityId);
                    
                } else {
                    
                    List<IBuildActivityId> rootActivities = BuildActivityHelper.getRootActivities(activitiesList);
                    BuildActivityHelper.autoCompleteBuildActivities(buildTimeElapsed, rootActivities, activitiesMap);
                }

                IBuildActivity activity = BuildItemFactory.createBuildActivity();
                activity.setUniqueId(id);
                activity.setLabel(BuildActivityHelper.validateBuildActivityLabelLength(label));
                // Stored as an offset from the build start rather than an absolute time: a build
                // started at 1,000,000 and an activity started at 1,012,000 store 12,000.
                activity.setStartTime(System.currentTimeMillis() - buildResult.getBuildStartTime());
                activity.setAutoComplete(autoComplete);
                activitiesList.add(activity);

                // The activities item is saved before the change event is created, so the event
                // refers to an activity that is already stored.
                saveWithoutProcess(buildActivities);
                try {
                    changeEventHelper.createChangeEvent(activity, buildResult);
                } catch (final ItemNotFoundException e) {
                    TeamBuildService.this.getLog().error(Messages.getServerString("TeamBuildService.4"), e); //$NON-NLS-1$
                } catch (final PermissionDeniedException e) {
                    // Not our project area.
                    TeamBuildService.this.getLog().error(Messages.getServerString("TeamBuildService.4"), e); //$NON-NLS-1$
                }
                IBuildActivityId activityId = BuildItemFactory.createBuildActivityId();
                activityId.setId(id);
                return activityId;
            }
        }, 20);
    }

    /**
     * Validates the handle and a non-empty label, maps an empty parentId to null, then runs
     * startBuildActivityWithoutProcess under the result's item lock as a save-build-result modify
     * operation. The new activity id comes back as the single client object, together with the
     * operation report.
     */
    public IObjectsResponse startBuildActivity(final IBuildResultHandle buildResultHandle, final String label,
            final String parentId, final boolean autoComplete) throws TeamRepositoryException, IllegalArgumentException {

        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("label", label); //$NON-NLS-1$
        
        // Only the empty string is mapped: "" becomes null and starts a root activity, while null
        // and "abc" pass through unchanged.
        final String finalParentId = (parentId == null || parentId.length() > 0) ? parentId : null;
        final IObjectsResponse response = ProcessCommon.createObjectsResponse();
        // The process area and server process are looked up once, before the lock is taken, and
        // captured by the runnables.
        IProcessArea processArea = getProcessArea(buildResultHandle);
        IProcessServerService processService = getService(IProcessServerService.class);
        final IServerProcess serverProcess = processService.getServerProcess(processArea);
        
        IOperationReport report = (IOperationReport) runWithItemLock(buildResultHandle,
            new ITeamBuildRunnable<IOperationReport>() {
                public IOperationReport run() throws TeamRepositoryException {
                    return serverProcess.adviseAndExecute(new AdvisableOperation(
                            "com.ibm.team.build.server.saveBuildResult", null, processArea) { //$NON-NLS-1$

                        public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor)
                                throws TeamRepositoryException {
                            response.setClientObjects(new Object[] { startBuildActivityWithoutProcess(buildResultHandle, label, finalParentId, autoComplete) });
                            return null;
                        }

                        public String[] getActions() {
                            return ProcessConstants.SAVE_BUILD_RESULT_OPERATION_MODIFY_ACTION;
                        }
                    });
                }
            });
        response.setOperationReport(report);
        return response;
    }

    /**
     * Completes one activity of an in-progress build: its time taken becomes the elapsed build
     * time minus its start offset, its child ids are passed to autoCompleteBuildActivities with
     * the same elapsed time, and the activities item is saved. An unknown id, or a result with no
     * activities item at all, throws TeamBuildException. Change event failures are logged, not
     * thrown.
     */
    protected void completeBuildActivityWithoutProcess(final IBuildResultHandle buildResultHandle, final String id) throws TeamRepositoryException {
        final ChangeEventHelper changeEventHelper = new ChangeEventHelper(this);
        runAsRetryableIncludingStaleData(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                String[] requiredProperties = new String[] { IBuildResult.PROPERTY_BUILD_DEFINITION,
                        IBuildResult.PROPERTY_BUILD_ACTIVITIES, IBuildResult.PROPERTY_BUILD_STATE,
                        IBuildResult.PROPERTY_BUILD_START_TIME};

                BuildResult buildResult = (BuildResult) getService(IRepositoryItemService.class).fetchItem(buildResultHandle,
                        requiredProperties);
                if (buildResult.getState() != BuildState.IN_PROGRESS) {
                    throw createIllegalBuildStateForActivityException(Messages.getClientString("TeamBuildService.5"), id, buildResult); //$NON-NLS-1$
                }
                IBuildActivities buildActivities = null;
                IBuildActivity buildActivity = null;
                Map<String, IBuildActivity> activitiesMap = null;
                if (buildResult.getBuildActivities() != null) {
                    buildActivities = (IBuildActivities) getService(IRepositoryItemService.class).fetchItem(
                        buildResult.getBuildActivities(), new String[] { IBuildActivities.PROPERTY_ACTIVITIES });
                    // The working copy is taken before the map is built, so the activity found in
                    // the map is the one whose changes are saved below.
                    buildActivities = (IBuildActivities) buildActivities.getWorkingCopy();
                    activitiesMap = BuildActivityHelper.mapActivities(buildActivities.getActivities());
                    buildActivity = (IBuildActivity) activitiesMap.get(id);
                }

                if (buildActivity == null) {
                   throw new TeamBuildException(NLS.bind(Messages.getClientString("TeamBuildService.2"), id)); //$NON-NLS-1$
                }

                long buildTimeElapsed = getCurrentTimeMillis() - buildResult.getBuildStartTime();
                
                //if the activity was complete with zero elapsed time, set to 1 millisecond
                long timeTaken = Math.max(1, buildTimeElapsed - buildActivity.getStartTime()); 
                buildActivity.setTimeTaken(timeTaken);
                BuildActivityHelper.autoCompleteBuildActivities(buildTimeElapsed, buildActivity.getChildActivityIds(), activitiesMap);
                saveWithoutProcess(buildActivities);
                try {
                    changeEventHelper.createChangeEvent(buildActivity, buildResult);
                } catch (final ItemNotFoundException e) {
                    TeamBuildService.this.getLog().error(Messages.getServerString("TeamBuildService.4"), e); //$NON-NLS-1$
                } catch (final PermissionDeniedException e) {
                    // Not our project area.
                    TeamBuildService.this.getLog().error(Messages.getServerString("TeamBuildService.4"), e); //$NON-NLS-1$
                }
                return buildResult;
            }
        }, 20);
    }

    /**
     * Validates the handle and a non-empty id, locks the result and runs
     * completeBuildActivityWithoutProcess as a save-build-result modify operation, returning only
     * the operation report.
     */
    public IOperationReport completeBuildActivity(final IBuildResultHandle buildResultHandle, final String id) throws TeamRepositoryException, IllegalArgumentException {

        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("id", id); //$NON-NLS-1$
        
        IProcessArea processArea = getProcessArea(buildResultHandle);
        IProcessServerService processService = getService(IProcessServerService.class);
        final IServerProcess serverProcess = processService.getServerProcess(processArea);
        IOperationReport report = (IOperationReport) runWithItemLock(buildResultHandle,
            new ITeamBuildRunnable<IOperationReport>() {
                public IOperationReport run() throws TeamRepositoryException {
            return serverProcess.adviseAndExecute(new AdvisableOperation(
                    "com.ibm.team.build.server.saveBuildResult", null, processArea) { //$NON-NLS-1$
                            public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor) 
                                    throws TeamRepositoryException {
                                completeBuildActivityWithoutProcess(buildResultHandle, id);
                                return null;
                            }

                            public String[] getActions() {
                                return ProcessConstants.SAVE_BUILD_RESULT_OPERATION_MODIFY_ACTION;
                            }
                        });
                }
            });
        return report;
    }

    
    /**
     * Returns every activity of the result in stored order, taken from a working copy of the
     * activities item; a result without an activities item gives an empty array.
     */
    public IBuildActivity[] getBuildActivities(final IBuildResultHandle buildResultHandle) throws TeamRepositoryException, IllegalArgumentException {
        
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        
        assertReadAccess();
        return (IBuildActivity[]) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                BuildResult buildResult = (BuildResult) getService(IRepositoryItemService.class).fetchItem(
                        buildResultHandle, new String[] { IBuildResult.PROPERTY_BUILD_START_TIME, IBuildResult.PROPERTY_BUILD_ACTIVITIES });
                IBuildActivity[] activities = {};
                if (buildResult.getBuildActivities() != null) {
                    IBuildActivities buildActivitiesItem = (IBuildActivities) getService(IRepositoryItemService.class).fetchItem(
                            buildResult.getBuildActivities(), IBuildActivities.PROPERTIES_COMPLETE);
                    buildActivitiesItem = (IBuildActivities) buildActivitiesItem.getWorkingCopy();
                    List<IBuildActivity> buildActivities = buildActivitiesItem.getActivities();
                    activities = buildActivities.toArray(new IBuildActivity[buildActivities.size()]);
                }
                return activities;
            }
        });
    }

    /**
     * Builds the state error for an activity call. If the result lacks its state, label or
     * definition properties they are fetched first, then the definition is fetched, and the
     * message is bound with the action text, the activity id or label, the result's UUID, the
     * definition id, the result label and the state name, in that order.
     */
    protected TeamBuildStateException createIllegalBuildStateForActivityException(
            String activityAction, String activityId, IBuildResult buildResult) throws TeamRepositoryException {

        String[] properties = {IBuildResult.PROPERTY_BUILD_STATE, IBuildResult.PROPERTY_LABEL, IBuildResult.PROPERTY_BUILD_DEFINITION};
        if (!PropertyHelper.arePropertiesSet(properties, buildResult)) {
            buildResult = (IBuildResult)
                ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(buildResult, properties).getWorkingCopy();
        }
        IBuildDefinition definition =  (IBuildDefinition)
                ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(buildResult.getBuildDefinition(), IRepositoryItemService.COMPLETE); 

        String[] params = {
                activityAction,
                activityId,
                buildResult.getItemId().getUuidValue(),
                definition.getId(),
                buildResult.getLabel(),
                ((BuildResult) buildResult).getState().name()};

        return new TeamBuildStateException(NLS.bind(Messages.getClientString("TeamBuildService.6"), params)); //$NON-NLS-1$
    }

    /**
     * Appends contributions to the result's contributions item, creating that item if absent, and
     * raises the result's status when a contribution affects the primary result and is more
     * severe. The result is fetched with its status, ignore-warnings flag and contributions link
     * plus the caller's properties, and is returned after any save so the caller gets those
     * properties back.
     */
    protected IBuildResult addBuildResultContributionsWithoutProcess(final IBuildResultHandle buildResultHandle,
            final IBuildResultContribution[] buildResultContributions, final String[] properties) throws TeamRepositoryException {
        return (IBuildResult) runAsRetryableIncludingStaleData(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                String[] requiredProperties = new String[] { IBuildResult.PROPERTY_BUILD_STATUS,
                        IBuildResult.PROPERTY_IGNORE_WARNINGS,
                        BuildPackage.eINSTANCE.getBuildResult_BuildResultContributions().getName() };

                BuildResult buildResult = (BuildResult) getService(IRepositoryItemService.class).fetchItem(buildResultHandle,
                        PropertyHelper.union(requiredProperties, properties));
                IBuildResultContributions resultContributions = null;
                // A new contributions item is linked from a working copy of the result, so the
                // isWorkingCopy check at the end saves the result together with the new link.
                if (buildResult.getBuildResultContributions() == null) {
                    resultContributions = (IBuildResultContributions) IBuildResultContributions.ITEM_TYPE.createItem();
                    resultContributions.setContextId(buildResult.getContextId());
                    resultContributions.setBuildResult(buildResult);
                    buildResult = (BuildResult) buildResult.getWorkingCopy();
                    buildResult.setBuildResultContributions(resultContributions);
                } else {
                    resultContributions = (IBuildResultContributions) getService(IRepositoryItemService.class).fetchItem(
                        buildResult.getBuildResultContributions(), IBuildResultContributions.PROPERTIES_COMPLETE);
                }

                for (IBuildResultContribution contribution : buildResultContributions) {
                    resultContributions = (IBuildResultContributions) resultContributions.getWorkingCopy();
                    // Status escalation needs three things: the contribution impacts the primary
                    // result, its status isMoreSevere than the result's current status, and it is
                    // not a WARNING on a result that ignores warnings. A WARNING contribution on a
                    // result with ignore-warnings set leaves the status unchanged. Each check uses
                    // the current status, so a later contribution must beat any raise made by an
                    // earlier one.
                    if (contribution.isImpactsPrimaryResult()
                            && contribution.getStatus().isMoreSevere(buildResult.getStatus())
                            && !(contribution.getStatus() == BuildStatus.WARNING && buildResult.isIgnoreWarnings())) {
                        buildResult = (BuildResult) buildResult.getWorkingCopy();
                        buildResult.setStatus(contribution.getStatus());
                    }

                    String type = contribution.getExtendedContributionTypeId();
                    // Artifact and log contributions are stamped under the contribute-time
                    // property with the server time in milliseconds written as a decimal string.
                    if (IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID.equals(type)
                            || IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID.equals(type)) {
                        contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_CONTRIBUTE_TIME,
                            Long.toString(System.currentTimeMillis()));
                    }
                    resultContributions.getContributions().add(contribution);
                }
                // The contributions item is saved before the result, so when a new item was
                // created the result's link refers to an item that is already stored.
                if (resultContributions.isWorkingCopy()) {
                    saveWithoutProcess(resultContributions);
                }
                if (buildResult.isWorkingCopy()) {
                    buildResult = (BuildResult) saveWithoutProcess(buildResult);
                }
                return buildResult;
            }
        });
    }

    /**
     * Validates the handle and arrays, locks the result, runs
     * addBuildResultContributionsWithoutProcess as a save-build-result modify operation, and
     * returns the saved result as the single client item along with the operation report.
     */
    public IItemsResponse addBuildResultContributions(final IBuildResultHandle buildResultHandle,
            final IBuildResultContribution[] buildResultContributions, final String[] properties) throws TeamRepositoryException,
            IllegalArgumentException {

        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildResultContributions", buildResultContributions); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$

        final IItemsResponse response = ProcessCommon.createItemsResponse();
        IProcessArea processArea = getProcessArea(buildResultHandle);
        IProcessServerService processService = getService(IProcessServerService.class);
        final IServerProcess serverProcess = processService.getServerProcess(processArea);
        IOperationReport report = (IOperationReport) runWithItemLock(buildResultHandle,
            new ITeamBuildRunnable<IOperationReport>() {
                public IOperationReport run() throws TeamRepositoryException {
                    return serverProcess.adviseAndExecute(new AdvisableOperation(
                            "com.ibm.team.build.server.saveBuildResult", null, processArea) { //$NON-NLS-1$

                        public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor) 
                                throws TeamRepositoryException {
                            response.setClientItems(new IItem[] {addBuildResultContributionsWithoutProcess(buildResultHandle,
                                    buildResultContributions, properties) });
                            return null;
                        }

                        public String[] getActions() {
                            return ProcessConstants.SAVE_BUILD_RESULT_OPERATION_MODIFY_ACTION;
                        }
                    });
                }
            });
        response.setOperationReport(report);
        return response;
    }

    /**
     * Removes stored contributions whose internal ids match those given. Removed entries lose
     * their extended data and are collected in a new contributions item flagged as deleted, which
     * is saved after the trimmed list. Nothing is saved when no id matches, requested
     * contributions without an internal id are ignored, and a result with no contributions item is
     * left alone.
     */
    protected void deleteBuildResultContributionsWithoutProcess(final IBuildResultHandle buildResultHandle,
            final IBuildResultContribution[] buildResultContributions) throws TeamRepositoryException {
        runAsRetryableIncludingStaleData(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                BuildResult buildResult = (BuildResult) getService(IRepositoryItemService.class).fetchItem(buildResultHandle,
                        new String[] { BuildPackage.eINSTANCE.getBuildResult_BuildResultContributions().getName() });
                if (buildResult.getBuildResultContributions() != null) {
                    IBuildResultContributions resultContributions = (IBuildResultContributions) getService(IRepositoryItemService.class).fetchItem(
                        buildResult.getBuildResultContributions(), new String[] { IBuildResultContributions.PROPERTY_CONTRIBUTIONS });
                    // Keyed by the UUID string of each requested internal id, so matching is by id
                    // value rather than by object identity.
                    HashMap contributionMap = new HashMap(buildResultContributions.length);
                    IBuildResultContributions deletedContributions = (IBuildResultContributions) IBuildResultContributions.ITEM_TYPE.createItem();
                    deletedContributions.setContextId(buildResult.getContextId());
                    deletedContributions.setDeleted(true);
                    deletedContributions.setBuildResult((IBuildResultHandle) IBuildResult.ITEM_TYPE.createItem());

                    for (int i = 0; i < buildResultContributions.length; i++) {
                        BuildResultContribution buildResultContribution = (BuildResultContribution) buildResultContributions[i];
                        UUID internalId = buildResultContribution.getInternalId();
                        if (internalId != null) {
                            contributionMap.put(internalId.getUuidValue(), buildResultContribution);
                        }
                    }

                    resultContributions = (IBuildResultContributions) resultContributions.getWorkingCopy();
                    for (Iterator iter = resultContributions.getContributions().iterator(); iter.hasNext();) {
                        BuildResultContribution buildResultContribution = (BuildResultContribution) iter.next();
                        // Each stored contribution's internal id is dereferenced here, so every
                        // stored contribution must carry a non-null internal id.
                        if (contributionMap.containsKey(buildResultContribution.getInternalId().getUuidValue())) {
                            // Removing through the iterator allows deletion while walking the list
                            // without a ConcurrentModificationException.
                            iter.remove();
                            buildResultContribution.unsetExtendedContributionData();
                            deletedContributions.getContributions().add(buildResultContribution);
                        }
                    }
                    if (deletedContributions.getContributions().size() > 0) {
                        saveWithoutProcess(resultContributions);
                        saveWithoutProcess(deletedContributions);
                    }
                }
                return buildResult;
            }
        });
    }

    /**
     * Validates the handle and array, locks the result and runs
     * deleteBuildResultContributionsWithoutProcess as a save-build-result modify operation,
     * returning only the report.
     */
    public IOperationReport deleteBuildResultContributions(final IBuildResultHandle buildResultHandle,
            final IBuildResultContribution[] buildResultContributions) throws TeamRepositoryException,
            IllegalArgumentException {

        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildResultContributions", buildResultContributions); //$NON-NLS-1$

        IProcessArea processArea = getProcessArea(buildResultHandle);
        IProcessServerService processService = getService(IProcessServerService.class);
        final IServerProcess serverProcess = processService.getServerProcess(processArea);
        IOperationReport report = (IOperationReport) runWithItemLock(buildResultHandle,
            new ITeamBuildRunnable<IOperationReport>() {
                public IOperationReport run() throws TeamRepositoryException {
                    return serverProcess.adviseAndExecute(new AdvisableOperation(
                            "com.ibm.team.build.server.saveBuildResult", null, processArea) { //$NON-NLS-1$

                            public IOperationReport run(IBehaviorConfiguration config, IProgressMonitor monitor) 
                                    throws TeamRepositoryException {
                                deleteBuildResultContributionsWithoutProcess(buildResultHandle,
                                        buildResultContributions);
                                return null;
                            }

                            public String[] getActions() {
                                return ProcessConstants.SAVE_BUILD_RESULT_OPERATION_MODIFY_ACTION;
                            }
                        });
                }
            });
        return report;
    }

    /**
     * Saves a definition and updates which engines support it. isSupported[i] applies to
     * buildEngineHandles[i]: nonzero adds the definition to that engine's supported list if
     * absent, zero removes it if present, and an engine whose support already matches is returned
     * without saving. New engines are saved afterwards one by one, and a failure among them is
     * logged so the rest are still attempted. With no engines of either kind only the definition
     * is handled, and it is saved only if it is a working copy.
     */
    public IItemsResponse saveBuildDefinition(final IBuildDefinition buildDefinition,
            final IBuildEngineHandle[] buildEngineHandles,
            final int[] isSupported,
            final IBuildEngine[] newBuildEngines)
                throws TeamRepositoryException {
        ValidationHelper.validateNotNull("buildDefinition", buildDefinition); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("buildEngineHandles", buildEngineHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNull("isSupported", isSupported); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("newBuildEngines", newBuildEngines); //$NON-NLS-1$
        
        // The two arrays are parallel, so their lengths must match: two engine handles with one
        // flag are rejected before anything is saved.
        if (buildEngineHandles.length != isSupported.length) {
            throw new IllegalArgumentException(Messages.getClientString("TeamBuildService.7")); //$NON-NLS-1$
        }
        
        IItemsResponse response = ProcessCommon.createItemsResponse();
        final List<IItem> savedItems = new LinkedList<IItem>();
        // Shortcut without a process runnable: a working copy is saved through save, and an
        // unchanged definition is simply echoed back as the client item.
        if (buildEngineHandles.length <= 0 && newBuildEngines.length <= 0) {
            if (buildDefinition.isWorkingCopy()) {
                response = save(buildDefinition);
            } else {
                response.setClientItems(new IItem[] { buildDefinition });
            }
            return response;
        }
        
        // Fills savedItems in order: the definition first, then each existing engine, then each
        // new engine that saved. The list is read after execute returns to build the response.
        ProcessRunnable runnable = new ProcessRunnable() {

            public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                if (buildDefinition.isWorkingCopy()) {
                    IItemsResponse saveDefinitionResponse = save(buildDefinition);
                    savedItems.add(saveDefinitionResponse.getFirstClientItem());
                } else {
                    savedItems.add(buildDefinition);
                }
                
                for (int i = 0; i < buildEngineHandles.length; i++) {
                    // A final copy of the loop index is needed because the anonymous runnable can
                    // only capture final locals.
                    final int currentEngine = i;
                    runAsRetryableIncludingStaleData(new ITeamBuildRunnable() {
                        public Object run() throws TeamRepositoryException {
                            IBuildEngine buildEngine = (IBuildEngine) getService(IRepositoryItemService.class).fetchItem(buildEngineHandles[currentEngine],
                                    IBuildEngine.PROPERTIES_COMPLETE);

                            if (isSupported[currentEngine] != 0) {
                                if (!buildEngine.supportsBuildDefinition(buildDefinition)) {
                                    buildEngine = (IBuildEngine) buildEngine.getWorkingCopy();
                                    buildEngine.getSupportedBuildDefinitions().add(buildDefinition);
                                } 
                            } else {
                                if (buildEngine.supportsBuildDefinition(buildDefinition)) {
                                    buildEngine = (IBuildEngine) buildEngine.getWorkingCopy();
                                    // Only the first supported handle with the definition's item
                                    // id is removed, because of the break.
                                    for (Iterator iter = buildEngine.getSupportedBuildDefinitions().iterator(); iter.hasNext();) {
                                        IBuildDefinitionHandle supportedDefinition = (IBuildDefinitionHandle) iter.next();
                                        if (supportedDefinition.sameItemId(buildDefinition)) {
                                            iter.remove();
                                            break;
                                        }
                                    }
                                }
                            }
                            
                            // The engine is a working copy only when its support list changed
                            // above, so unchanged engines are reported as fetched without a save.
                            if (buildEngine.isWorkingCopy()) {
                                IItemsResponse savedEngineResponse = save(buildEngine);
                                savedItems.add(savedEngineResponse.getFirstClientItem());
                            } else {
                                savedItems.add(buildEngine);
                            }
                            
                            return null;
                        }
                    });    
                }
                
                for (int i = 0; i < newBuildEngines.length; i++) {
                    IBuildItem item = newBuildEngines[i];
                    try {
                        IItemsResponse savedEngineResponse = save(item);
                        savedItems.add(savedEngineResponse.getFirstClientItem());
                    } catch (TeamRepositoryException exception) {
                        // Log the exception and keep going since some build engines
                        // may have already been changed.
                        if (item instanceof IBuildEngine) {
                            IBuildEngine engine = (IBuildEngine) item;
                            getLog().error(NLS.bind(Messages.getServerString("TeamBuildService.11"), engine.getId()), exception); //$NON-NLS-1$
                        } else {
                            getLog().error(exception);
                        }
                    }
                }
                
                return null;
            }
            
        };
            
        final IProcessServerService processService = getService(IProcessServerService.class);
        // The runnable runs through the process service's execute with a localized operation name;
        // the returned report is attached to the response with the collected items.
        IOperationReport operationReport = processService.execute(runnable, Messages.getClientString("TeamBuildService.8")); //$NON-NLS-1$
        response.setClientItems(savedItems.toArray(new IItem[savedItems.size()]));
        response.setOperationReport(operationReport);
        
        return response;
    }

    /**
     * Returns two trends around the same result: index 0 includes personal builds and has type 0,
     * index 1 excludes them and has type 1.
     */
    public IBuildResultStatusTrend[] getBuildResultStatusTrends(IBuildResultHandle buildResultHandle, int maxResultCount)  
            throws TeamRepositoryException, IllegalArgumentException {
        
        verifyGetStatusTrendArguments(buildResultHandle, maxResultCount);
        IBuildResultStatusTrend[] buildResultStatusTrends = new IBuildResultStatusTrend[2];
        int index = 0;
        buildResultStatusTrends[index++] = getFilteredBuildResultStatusTrend(buildResultHandle, maxResultCount, false);
        buildResultStatusTrends[index] = getFilteredBuildResultStatusTrend(buildResultHandle, maxResultCount, true);
        
        return buildResultStatusTrends;
    }

    /**
     * Single trend including personal builds, after the same argument and 1 to 25 range check.
     */
    public IBuildResultStatusTrend getBuildResultStatusTrend(IBuildResultHandle buildResultHandle, int maxResultCount)  
        throws TeamRepositoryException {
        
        verifyGetStatusTrendArguments(buildResultHandle, maxResultCount);
        return getFilteredBuildResultStatusTrend(buildResultHandle, maxResultCount, false);
    }

    /**
     * Finds up to maxResultCount results of the same definition started after this one (ascending,
     * so nearest first) and up to maxResultCount started before it (descending, so nearest first),
     * limited to completed, in-progress and incomplete states, then interleaves them into one
     * trend. hidePersonal drops personal builds from both queries, and only the listed properties
     * are fetched for the neighbouring results.
     */
    private IBuildResultStatusTrend getFilteredBuildResultStatusTrend(IBuildResultHandle buildResultHandle, int maxResultCount,
            boolean hidePersonal) throws TeamRepositoryException, IllegalArgumentException {
        IBuildResult buildResult = (IBuildResult)
            getService(IRepositoryItemService.class).fetchItem(buildResultHandle,
                new String[] { IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_START_TIME});
        
        final String[] properties = {
                IBuildResult.PROPERTY_LABEL,
                IBuildResult.PROPERTY_BUILD_STATUS,
                IBuildResult.PROPERTY_BUILD_STATE,
                IBuildResult.PROPERTY_BUILD_START_TIME,
                IBuildResult.PROPERTY_PERSONAL_BUILD};
        
        IBuildResult[] afterResults = (IBuildResult[]) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                IItemQuery query = createFilteredBuildResultStatusTrendQuery(true, hidePersonal);
                query.orderByAsc(BuildResultQueryModel.ROOT.buildStartTime());
                QueryHelper helper = queryHelper();
                // Arguments follow the placeholder order of
                // createFilteredBuildResultStatusTrendQuery: the start-time long first, then the
                // definition handle.
                IItem[] items = helper.queryItems(query, new Object [] {
                    Long.valueOf(buildResult.getBuildStartTime()), buildResult.getBuildDefinition() }, properties, maxResultCount);

                IBuildResult[] results = new IBuildResult[items.length];
                System.arraycopy(items, 0, results, 0, items.length);
                return results;
            }
        });
        
        IBuildResult[] beforeResults = (IBuildResult[]) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                IItemQuery query = createFilteredBuildResultStatusTrendQuery(false, hidePersonal);
                query.orderByDsc(BuildResultQueryModel.ROOT.buildStartTime());
                QueryHelper helper = queryHelper();
                IItem[] items = helper.queryItems(query, new Object [] {
                    Long.valueOf(buildResult.getBuildStartTime()), buildResult.getBuildDefinition() }, properties, maxResultCount);

                IBuildResult[] results = new IBuildResult[items.length];
                System.arraycopy(items, 0, results, 0, items.length);
                return results;
            }
        });

        BuildResultStatusTrend statusTrend = (BuildResultStatusTrend) createBuildResultStatusTrendWithAdditionalProperties(buildResult, 
                beforeResults, afterResults, maxResultCount);
    
        // Type 1 marks the trend without personal builds, 0 the complete trend
        if (hidePersonal) {
            statusTrend.setType(1);
        } else {
            statusTrend.setType(0);
        }
    
        return statusTrend;        
    }
    
    /**
     * greaterThan selects results started strictly after the time argument, otherwise strictly
     * before, so results with exactly the same start time appear in neither list. The long
     * placeholder is created before the item-handle placeholder, which fixes the argument order
     * callers must use.
     */
    private IItemQuery createFilteredBuildResultStatusTrendQuery(boolean greaterThan, boolean hidePersonal) {
        
        String[] states = new String[] {BuildState.COMPLETED.name(),
                BuildState.IN_PROGRESS.name(), BuildState.INCOMPLETE.name()};

        BuildResultQueryModel model = BuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        
        IPredicate left = model.buildState()._in(states);
        IPredicate middle;
        if (greaterThan) {
            middle = model.buildStartTime()._gt(query.newLongArg());
        } else {
            middle = model.buildStartTime()._lt(query.newLongArg());
        }
        IPredicate right = model.buildDefinition()._eq(query.newItemHandleArg());
        if (hidePersonal) {
            IPredicate condition = model.personalBuild()._isFalse();
            query.filter(left._and(middle)._and(right)._and(condition));
        } else {
            query.filter(left._and(middle)._and(right));
        }
        return query;
    }

    /**
     * Alternates one previous and one next result until maxResultCount records are taken or both
     * lists are used up; previous records are inserted at the front so they read oldest to newest.
     * With maxResultCount 3, four earlier results p1 to p4 (nearest first) and one later n1, the
     * loop takes p1, n1, p2, leaving previous as p2, p1 and next as n1. When one side runs out the
     * other fills the remaining slots.
     */
    private IBuildResultStatusTrend createBuildResultStatusTrendWithAdditionalProperties(
            IBuildResult buildResult, IBuildResult[] beforeResults,
            IBuildResult[] afterResults, int maxResultCount) {
        
        BuildResultStatusTrend trend = DtoFactory.eINSTANCE.createBuildResultStatusTrend();
        trend.setCurrentBuildResult(buildResult);
        int availableResultCount = beforeResults.length + afterResults.length;
        // With no neighbouring results the trend holds only the current result.
        if (availableResultCount == 0) {
            return trend;
        }
        List<IBuildResult> previousResults = Arrays.asList(beforeResults);
        List<IBuildResult> nextResults = Arrays.asList(afterResults);

        Iterator<IBuildResult> previousIterator = previousResults.iterator();
        Iterator<IBuildResult> nextIterator = nextResults.iterator();
        
        int resultsIncludedInTrend = 0;
        while (resultsIncludedInTrend < maxResultCount && resultsIncludedInTrend < availableResultCount) {
            if (previousIterator.hasNext()) {
                resultsIncludedInTrend++;
                BuildResultStatusRecord statusRecord = DtoFactory.eINSTANCE.createBuildResultStatusRecord();
                IBuildResult previousResult = previousIterator.next();
                statusRecord.setBuildResult(previousResult);
                statusRecord.setLabel(previousResult.getLabel());
                statusRecord.setStartTime(previousResult.getBuildStartTime());
                statusRecord.setInternalStatus(previousResult.getStatus().name());
                statusRecord.setInternalState(previousResult.getState().name());
                statusRecord.setPersonalBuild(previousResult.isPersonalBuild());
                trend.getInternalPreviousBuilds().add(0, statusRecord);
            }
            if (resultsIncludedInTrend < maxResultCount && nextIterator.hasNext()) {
                resultsIncludedInTrend++;
                BuildResultStatusRecord statusRecord = DtoFactory.eINSTANCE.createBuildResultStatusRecord();
                IBuildResult nextResult = nextIterator.next();
                statusRecord.setBuildResult(nextResult);
                statusRecord.setLabel(nextResult.getLabel());
                statusRecord.setStartTime(nextResult.getBuildStartTime());
                statusRecord.setInternalStatus(nextResult.getStatus().name());
                statusRecord.setInternalState(nextResult.getState().name());
                statusRecord.setPersonalBuild(nextResult.isPersonalBuild());
                trend.getInternalNextBuilds().add(statusRecord);
            }
        }
        
        return trend;
    }

    /**
     * Counts every result of the definition, personal builds included, with a data query instead
     * of fetching items.
     */
    private int getBuildCount(final IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException, IllegalArgumentException {
        final QueryHelper helper = queryHelper();
        Integer count = (Integer) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                BuildResultQueryModel model = BuildResultQueryModel.ROOT;
                IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
                query.filter(model.buildDefinition()._eq(query.newItemHandleArg()));          

                return helper.queryCount(query, new Object [] { buildDefinitionHandle });     
            }
        });
        return count.intValue();
    }

    /**
     * Returns results carrying the tag, restricted to the given definitions, or drawn from all
     * results when the array is null or empty. The tag is checked by TagsHelper.validateOnlyOneTag
     * and is wrapped in percent signs for a LIKE predicate, so it matches anywhere inside the
     * stored tags string.
     */
    public IBuildResult[] getBuildResultsWithTagForBuildDefinitions(final String tag, final IBuildDefinitionHandle[] definitionHandles,
            final String[] properties) throws TeamRepositoryException, IllegalArgumentException {
        
        ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("tag", tag); //$NON-NLS-1$
        TagsHelper.validateOnlyOneTag("tag", tag); //$NON-NLS-1$
        
        assertReadAccess();
        if (definitionHandles == null || definitionHandles.length == 0) {
            return internalGetAllBuildsWithTag(tag, properties);
        } else {
            return internalGetBuildsWithTagForDefinitions(tag, definitionHandles, properties);
        }
    }

    /**
     * Paged variant of the same lookup; pages are ordered newest start time first.
     */
    public IItemQueryPage getQueryPageForBuildResultsWithTagForBuildDefinitions(final String tag, final IBuildDefinitionHandle[] definitionHandles)
            throws TeamRepositoryException, IllegalArgumentException {
        checkValidTransaction(1);
        ValidationHelper.validateNotEmpty("tag", tag); //$NON-NLS-1$
        TagsHelper.validateOnlyOneTag("tag", tag); //$NON-NLS-1$
        
        assertReadAccess();
        if (definitionHandles == null || definitionHandles.length == 0) {
            return internalGetAllBuildsWithTag(tag);
        } else {
            return internalGetBuildsWithTagForDefinitions(tag, definitionHandles);
        }
    }

    /**
     * Builds a paged result query from search criteria. The definition criteria flag selects which
     * scope filters are added, then optional engine, state and personal-build filters are
     * appended. All filters are joined with AND, arguments are collected in placeholder order, and
     * results come newest first.
     */
    public IItemQueryPage getQueryPageForBuildResultsFromBuildQueryCriteria(
            final IBuildResultSearchCriteria criteria)
            throws TeamRepositoryException {

        checkValidTransaction(1);
        ValidationHelper.validateNotNull("criteria", criteria); //$NON-NLS-1$
        assertReadAccess();
        
        return (IItemQueryPage) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                BuildResultQueryModel buildResultQueryModel = BuildResultQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildResultQueryModel);

                List<Object> queryArgs = new ArrayList<Object>();
                List<IPredicate> filters = new LinkedList<IPredicate>();

                int definitionCriteriaFlag = ((BuildResultSearchCriteriaImpl) criteria).getDefinitionCriteriaFlag();

                // Flag values not listed here, including 0, add no scope filter; with 0 the query
                // then covers every result that passes the remaining filters.
                switch (definitionCriteriaFlag) {
                case 1:
                    // Build definitions
                    getQueryElementsForBuildDefinitionHandles(
                            criteria.getBuildDefinitionHandles(),
                            buildResultQueryModel, query, queryArgs, filters);
                    break;
                case 2:
                    // Process areas
                    getQueryElementsForProcessAreas(criteria.getProcessAreaHandles(),
                            buildResultQueryModel, query, queryArgs, filters);
                    break;
                case 4:
                    // Project areas
                    getQueryElementsForProjectAreas(criteria.getProjectAreaHandles(),
                            buildResultQueryModel, query, queryArgs, filters);
                    break;
                case 9:
                    // Build definitions and tags
                    getQueryElementsForBuildDefinitionHandles(
                            criteria.getBuildDefinitionHandles(),
                            buildResultQueryModel, query, queryArgs, filters);
                    getQueryElementsForTags(
                                criteria.getTags(),
                                buildResultQueryModel, query, queryArgs, filters);
                        break;  
                case 12:
                        // Project areas and tags
                        getQueryElementsForProjectAreas(
                                criteria.getProjectAreaHandles(),
                                buildResultQueryModel, query, queryArgs, filters);
                        getQueryElementsForTags(
                                criteria.getTags(),
                                buildResultQueryModel, query, queryArgs, filters);
                        break;  
                case 20:
                    // Contributors and project areas
                    getQueryElementsForContributorAndProjects(
                            criteria.getContributors(),
                            criteria.getProjectAreaHandles(),
                            buildResultQueryModel,
                            query, queryArgs, filters);
                    break;
                default:
                    break;
                }
                
                // If we specified some definitions explicitly, but they are all invalid
                // simply return the empty result.
                if (definitionCriteriaFlag != 0 &&
                        filters.isEmpty()) {
                    return IItemQueryPage.EMPTY_RESULT;
                }
                
                // An engine filter that is set but empty matches nothing, so the empty page is
                // returned instead of a query with an empty IN list. Each engine gets its own
                // placeholder and argument, appended after any scope arguments so the order still
                // lines up.
                if (criteria.isBuildEnginesSet()) {
                    IBuildEngineHandle[] buildEngineHandles = criteria.getBuildEngineHandles();
                    if (buildEngineHandles.length <= 0) {
                        return IItemQueryPage.EMPTY_RESULT;
                    }
                    IItemHandleInputArg[] handleArgs = new IItemHandleInputArg[buildEngineHandles.length];
                    for (int i = 0; i < buildEngineHandles.length; i++) {
                        handleArgs[i] = query.newItemHandleArg();
                        queryArgs.add(buildEngineHandles[i]); 
                    }
                    filters.add(buildResultQueryModel.handler()._in(handleArgs));
                }
                
                // Same rule for states: set but empty returns the empty page, otherwise one string
                // placeholder and argument per state.
                if (criteria.isBuildStatesSet()) {
                    String[] buildStates = criteria.getBuildStates(); 
                    if (buildStates.length <= 0) {
                        return IItemQueryPage.EMPTY_RESULT;
                    }
                    IStringInputArg[] stringArgs = new IStringInputArg[buildStates.length];
                    for (int i = 0; i < buildStates.length; i++) {
                        stringArgs[i] = query.newStringArg();
                        queryArgs.add(buildStates[i]); 
                    }
                    filters.add(buildResultQueryModel.buildState()._in(stringArgs));
                }
                
                if (!criteria.includePersonalBuilds()) {
                    filters.add(buildResultQueryModel.personalBuild()._isFalse());
                }
                
                // Filters are chained left to right, so [a, b, c] becomes (a AND b) AND c; with no
                // filters the query is left unfiltered.
                if (filters.size() > 0) {
                    Iterator<IPredicate> filterator = filters.iterator();
                    IPredicate filter = (IPredicate) filterator.next();
                    while (filterator.hasNext()) {
                        filter = filter._and((IPredicate) filterator.next());
                    }
                    query.filter(filter);
                }
    
                query.orderByDsc(buildResultQueryModel.buildStartTime());
                
                IQueryService queryService = (IQueryService) getService(IQueryService.class);
                return queryService.uncommittedQueryItems(query, queryArgs.toArray(new Object [queryArgs.size()]), 
                        512);
            }

        });
    }
    
    /**
     * Both branches restrict results by definition. The join branch filters on the definition's
     * process area instead of listing each definition, and is taken only with at least 1000
     * definitions and at most 1000 process areas: 1500 definitions in 3 areas use the join, while
     * 1500 definitions in 1200 areas still list all 1500 definitions. An empty process area array
     * adds no filter.
     */
    private void getQueryElementsForProcessAreas(IProcessAreaHandle[] processAreaHandles,
            IBuildResultQueryModel buildResultQueryModel,
            IItemQuery query, List<Object> queryArgs, List<IPredicate> filters)
        throws TeamRepositoryException {
        if (processAreaHandles.length > 0) {
            IBuildDefinitionHandle[] definitionHandles = getBuildDefinitionHandles(processAreaHandles);
            // With 1000 or more definitions, join on the definitions' process
            // areas instead of passing every definition as a query term.
            if (definitionHandles.length >= 1000
                    && processAreaHandles.length <= 1000) {
                getQueryElementsForProcessAreasUsingJoin(processAreaHandles,
                        buildResultQueryModel, query, queryArgs, filters);
            } else {
                getQueryElementsForBuildDefinitionHandles(definitionHandles,
                        buildResultQueryModel, query, queryArgs, filters);
            }
        }
    }

    /**
     * Expands each project area into itself and its team areas and applies the process area rules;
     * an empty array adds no filter, which the criteria query then turns into the empty page.
     */
    private void getQueryElementsForProjectAreas(IProjectAreaHandle[] projectAreaHandles,
            final IBuildResultQueryModel model,
            IItemQuery query,
            List<Object> queryArgs, List<IPredicate> filters)
            throws TeamRepositoryException {
        if (projectAreaHandles.length > 0) {
            List<IProcessAreaHandle> processAreaHandles = new ArrayList<IProcessAreaHandle>();                           
            for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
                processAreaHandles.addAll(Arrays.asList(getProcessAreas(projectAreaHandle)));
            }
            IProcessAreaHandle [] processAreaHandlesArray = new IProcessAreaHandle[processAreaHandles.size()];
            processAreaHandles.toArray(processAreaHandlesArray);
            getQueryElementsForProcessAreas(processAreaHandlesArray, model, query, queryArgs, filters);
        }
    }
    
    
    
    /**
     * The predicate goes through the result's buildDefinition().processArea() path, so the query
     * arguments are process area handles rather than definitions.
     */
    @SuppressWarnings("restriction")
    private void getQueryElementsForProcessAreasUsingJoin(IProcessAreaHandle[] processAreaHandles,
            final IBuildResultQueryModel model,
            IItemQuery query,
            List<Object> queryArgs, List<IPredicate> filters) {
        if (processAreaHandles.length > 0) {
            IPredicate predicate = QueryPredicateHelper.getProcessAreaInPredicate(query, 
                    ((BuildResultQueryModel)model).buildDefinition().processArea(), processAreaHandles, queryArgs);
            filters.add(predicate);
        }  
    }

    /**
     * An empty array adds nothing; otherwise QueryPredicateHelper builds the definition predicate
     * and appends its arguments to queryArgs.
     */
    private void getQueryElementsForBuildDefinitionHandles(IBuildDefinitionHandle[] definitionHandles,
            final IBuildResultQueryModel model,
            IItemQuery query, List<Object> queryArgs, List<IPredicate> filters) {
        if (definitionHandles.length > 0) {
            IPredicate predicate = QueryPredicateHelper.getBuildDefinitionInPredicate(query, 
                    model.buildDefinition(), definitionHandles, queryArgs);
            filters.add(predicate);
        }
    }
    
    /**
     * Each tag adds its own LIKE filter and the filters are later ANDed, so a result must carry
     * every listed tag; tag "qa" is bound as "%qa%".
     */
    private void getQueryElementsForTags(String[] tags,
            final IBuildResultQueryModel model,
            IItemQuery query, List<Object> queryArgs, List<IPredicate> filters) {
      for (String tag : tags) {
          filters.add(model.tags()._like(query.newStringArg()));
          queryArgs.add(new StringBuilder().append('%').append(tag).append('%').toString());
      }
    }
    
    /**
     * Gathers the process areas each contributor belongs to within each given project area, then
     * restricts results to the definitions of those areas. If either array is empty, or the
     * contributors belong to no area, no filter is added and the criteria query returns the empty
     * page.
     */
    private void getQueryElementsForContributorAndProjects(IContributorHandle[] contributorHandles, 
            IProjectAreaHandle[] projectAreas, 
            final IBuildResultQueryModel model,
            IItemQuery query, List<Object> queryArgs, List<IPredicate> filters)
            throws TeamRepositoryException {
        
        if (projectAreas.length <= 0 || contributorHandles.length <= 0) {
            return;
        }
        
        IItem [] contributorItems = getService(IRepositoryItemService.class)
            .fetchItems(contributorHandles, IRepositoryItemService.COMPLETE);
        IProcessServerService processService = getService(IProcessServerService.class);
        String [] properties = new String[]{IItem.ITEM_ID_PROPERTY};
        
        ArrayList<IProcessAreaHandle> allProcessAreas = new ArrayList<IProcessAreaHandle>();
        
        for (IItem contributorItem : contributorItems) {           
            for (IProjectAreaHandle projectAreaHandle : projectAreas) {
                IProcessArea[] currentAreas = processService.findProcessAreas((IContributor) contributorItem, projectAreaHandle, properties);
                for (IProcessArea processArea : currentAreas) {
                    allProcessAreas.add(processArea);
                } 
            }          
        }
        IBuildDefinitionHandle [] definitionHandles = getBuildDefinitionHandles(allProcessAreas.toArray(new IProcessAreaHandle[allProcessAreas.size()]));
        getQueryElementsForBuildDefinitionHandles(definitionHandles, model, query, queryArgs, filters);
    }
    
    /**
     * Non-paged tag query over a fixed list of definitions: the definition handles fill the first
     * placeholders and the LIKE pattern the last, matching the order in which the placeholders
     * were created.
     */
    @SuppressWarnings("restriction")
    private IBuildResult[] internalGetBuildsWithTagForDefinitions(String tag,
            IBuildDefinitionHandle[] definitionHandles, String[] properties)
            throws TeamRepositoryException {
        BuildResultQueryModel model = BuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[definitionHandles.length];
        for (int i = 0; i < definitionHandles.length; i++) {
            itemHandleArgs[i] = query.newItemHandleArg();
        }
        IPredicate left = model.buildDefinition()._in(itemHandleArgs);
        IPredicate right = model.tags()._like(query.newStringArg());
        query.filter(left._and(right));

        // The argument array is one longer than the handle count so the pattern fits at the end:
        // three definitions and tag "rc" give [d1, d2, d3, "%rc%"].
        Object[] arguments = new Object[definitionHandles.length + 1];
        System.arraycopy(definitionHandles, 0, arguments, 0, definitionHandles.length);
        arguments[arguments.length - 1] = new StringBuilder().append('%').append(tag).append('%').toString();
        IItem [] items = queryHelper().queryItems(query, arguments, properties);
        IBuildResult [] results = new IBuildResult[items.length];
        System.arraycopy(items, 0, results, 0, items.length);
        return results;
    }
    
    /**
     * Paged counterpart of the definition-scoped tag query, ordered newest start time first.
     */
    @SuppressWarnings("restriction")
    private IItemQueryPage internalGetBuildsWithTagForDefinitions(String tag,
            IBuildDefinitionHandle[] definitionHandles)
            throws TeamRepositoryException {
        BuildResultQueryModel model = BuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[definitionHandles.length];
        for (int i = 0; i < definitionHandles.length; i++) {
            itemHandleArgs[i] = query.newItemHandleArg();
        }
        IPredicate left = model.buildDefinition()._in(itemHandleArgs);
        IPredicate right = model.tags()._like(query.newStringArg());
        query.filter(left._and(right));
        query.orderByDsc(model.buildStartTime());

        Object[] arguments = new Object[definitionHandles.length + 1];
        System.arraycopy(definitionHandles, 0, arguments, 0, definitionHandles.length);
        arguments[arguments.length - 1] = new StringBuilder().append('%').append(tag).append('%').toString();

        return ((IQueryService) getService(IQueryService.class)).uncommittedQueryItems(
                query, arguments, 512);
    }
    
    /**
     * Tag search over every build result in the repository, with no definition restriction and no
     * ordering.
     */
    @SuppressWarnings("restriction")
    private IBuildResult[] internalGetAllBuildsWithTag(String tag, String[] properties) throws TeamRepositoryException {
        BuildResultQueryModel model = BuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        query.filter(model.tags()._like(query.newStringArg()));

        IItem[] items = queryHelper()
                .queryItems(query, new Object[] { new StringBuilder().append('%').append(tag).append('%').toString() }, properties);
        IBuildResult [] results = new IBuildResult[items.length];
        System.arraycopy(items, 0, results, 0, items.length);
        return results;
    }
    
    /**
     * Paged tag search over every build result, newest start time first.
     */
    @SuppressWarnings("restriction")
    private IItemQueryPage internalGetAllBuildsWithTag(String tag)
            throws TeamRepositoryException {
        BuildResultQueryModel model = BuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        query.filter(model.tags()._like(query.newStringArg()));
        query.orderByDsc(model.buildStartTime());

        return ((IQueryService) getService(IQueryService.class)).uncommittedQueryItems(
            query, new Object[] { new StringBuilder().append('%').append(tag).append('%').toString() }, 
            512);
    }

    /**
     * Expands each project area into its process areas and their definitions, then delegates to
     * getBuildResultsWithTagForBuildDefinitions, which validates the tag.
     */
    public IBuildResult[] getBuildResultsWithTag(String tag, IProjectAreaHandle[] projectAreaHandles, String[] properties) throws TeamRepositoryException,
            IllegalArgumentException {
        ValidationHelper.validateNotNullElements("properties", properties); //$NON-NLS-1$
        ValidationHelper.validateNotNull("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$

        assertReadAccess();
        ArrayList<IBuildDefinitionHandle> definitionHandles = new ArrayList<IBuildDefinitionHandle>();
        for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
            IProcessAreaHandle[] processAreaHandles = getProcessAreas(projectAreaHandle);
            definitionHandles.addAll(Arrays.asList(getBuildDefinitionHandles(processAreaHandles)));
        }
        return getBuildResultsWithTagForBuildDefinitions(tag,
                definitionHandles.toArray(new IBuildDefinitionHandle[definitionHandles.size()]), properties);

    }
    
    /**
     * Paged tag search scoped to project areas; the tag is checked here, and when the areas own no
     * definitions the empty page is returned.
     */
    public IItemQueryPage getQueryPageForBuildResultsWithTag(String tag, IProjectAreaHandle[] projectAreaHandles) throws TeamRepositoryException,
    IllegalArgumentException {
        checkValidTransaction(1);
        ValidationHelper.validateNotNull("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("tag", tag); //$NON-NLS-1$
        TagsHelper.validateOnlyOneTag("tag", tag); //$NON-NLS-1$
        
        assertReadAccess();
        ArrayList<IBuildDefinitionHandle> definitionHandles = new ArrayList<IBuildDefinitionHandle>();
        for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
            IProcessAreaHandle[] processAreaHandles = getProcessAreas(projectAreaHandle);
            definitionHandles.addAll(Arrays.asList(getBuildDefinitionHandles(processAreaHandles)));
        }
        if (definitionHandles.size() == 0) {
            return IItemQueryPage.EMPTY_RESULT;
        } else {
            return getQueryPageForBuildResultsWithTagForBuildDefinitions(tag,
                    definitionHandles.toArray(new IBuildDefinitionHandle[definitionHandles.size()]));
        }
    }


    /**
     * Collects the distinct tags used on results of every definition owned by the project areas
     * and their team areas; with no definitions an empty array is returned without querying tags.
     */
    public String[] getTags(IProjectAreaHandle[] projectAreaHandles) throws TeamRepositoryException,
            IllegalArgumentException {
        ValidationHelper.validateNotNull("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$
        assertReadAccess();

        ArrayList<IProcessAreaHandle> processAreaHandles = new ArrayList<IProcessAreaHandle>();
        for (int i = 0; i < projectAreaHandles.length; i++) {
            IProjectAreaHandle projectAreaHandle = projectAreaHandles[i];
            processAreaHandles.addAll(Arrays.asList(getProcessAreas(projectAreaHandle)));
        }
        IBuildDefinitionHandle[] definitionHandles = getBuildDefinitionHandles(processAreaHandles.toArray(new IProcessAreaHandle[processAreaHandles.size()]));
        if (definitionHandles.length == 0) {
            return new String[0];
        } else {
            return getTagsForBuildDefinitions(definitionHandles);
        }
    }

    /**
     * Returns the collected tags in no set order, since they come from a HashSet.
     */
    public String[] getTagsForBuildDefinitions(final IBuildDefinitionHandle[] definitionHandles) throws TeamRepositoryException,
            IllegalArgumentException {
        ValidationHelper.validateNotNullElements("definitionHandles", definitionHandles); //$NON-NLS-1$
        assertReadAccess();

        Set<String> tags = (Set<String>) runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                Set<String> allTags = internalGetTagsForBuildDefinitions(definitionHandles);
                return allTags;
            }
        });

        return tags.toArray(new String[tags.size()]);
    }

    /**
     * Selects the distinct tags strings of the definitions' results, skipping rows whose tags
     * value equals the empty literal, and hands each string to TagsHelper.parseTags, which adds to
     * one shared set, so a tag seen on many results appears once. The definition handles are
     * passed as arguments in placeholder order, and the data query result is closed in finally
     * even when parsing throws.
     */
    @SuppressWarnings("restriction")
	private Set<String> internalGetTagsForBuildDefinitions(IBuildDefinitionHandle[] definitionHandles) throws TeamRepositoryException {

        BuildResultQueryModel model = BuildResultQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
        IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[definitionHandles.length];
        for (int i = 0; i < definitionHandles.length; i++) {
            itemHandleArgs[i] = query.newItemHandleArg();
        }
        query.select(model.tags()).distinct();
        IPredicate left = model.buildDefinition()._in(itemHandleArgs);
        IPredicate right = model.tags()._notEq(""); //$NON-NLS-1$
        IPredicate completeFilter = query.and(left, right);
        query.filter(completeFilter);

        IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
        IDataQueryResult dataQueryResult = queryService.queryData(query, definitionHandles);
        try {
            HashSet<String> allTags = new HashSet<String>();
            while (dataQueryResult.hasNext()) {
                String tagString = dataQueryResult.nextDataRow().getString(0);
                TagsHelper.parseTags(allTags, tagString);
            }
            return allTags;
        } finally {
            dataQueryResult.close();
        }
    }

    /**
     * Finds the process areas the contributor belongs to in each connected project area and
     * returns status records for the definitions those areas own.
     */
    public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecordsForContributor(IContributor contributor,
            IProjectAreaHandle[] connectedProjectAreas) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("contributor", contributor); //$NON-NLS-1$
        IProcessServerService processService = getService(IProcessServerService.class);
        String [] properties = new String[]{IItem.ITEM_ID_PROPERTY};
        ArrayList<IProcessAreaHandle> allProcessAreas = new ArrayList<IProcessAreaHandle>();
        //If the Connected Project Areas is not specified, then the Project Area for the Repository
        //Connection should be used. To avoid passing null into the findProcessAreas() call a null
        //projectAreaHandle should be used instead.
        if((connectedProjectAreas == null) || (connectedProjectAreas.length == 0)) {
            // The new array of length one holds a single null element, so the loop below runs
            // exactly once with a null handle.
            connectedProjectAreas = new IProjectAreaHandle[1];
        }
        for (IProjectAreaHandle projectAreaHandle : connectedProjectAreas) {
            IProcessArea[] currentAreas = processService.findProcessAreas(contributor, projectAreaHandle, properties);
            for (IProcessArea processArea : currentAreas) {
                allProcessAreas.add(processArea);
            } 
        }
        return getBuildDefinitionStatusRecords(allProcessAreas.toArray(new IProcessAreaHandle[allProcessAreas.size()]));
    }

    /**
     * Expands each project area into itself and its team areas and returns status records for
     * every definition they own.
     */
    public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecordsForProjectAreas(final IProjectAreaHandle[] projectAreaHandles) throws TeamRepositoryException,
            IllegalArgumentException {
        ValidationHelper.validateNotNull("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("projectAreaHandles", projectAreaHandles); //$NON-NLS-1$

            ArrayList<IProcessAreaHandle> allProcessAreas = new ArrayList<IProcessAreaHandle>();
            for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
                IProcessAreaHandle[] processAreaHandles = getProcessAreas(projectAreaHandle);
                allProcessAreas.addAll(Arrays.asList(processAreaHandles));
            }
            return getBuildDefinitionStatusRecords(allProcessAreas.toArray(new IProcessAreaHandle[allProcessAreas.size()]));
    }

    /**
     * True when some active engine supporting the definition looks responsive: threshold
     * monitoring is off, it was contacted within its threshold, or it is running a build. Engines
     * are checked one by one and the first match returns true without fetching the rest; no
     * supporting active engine gives false.
     */
    public boolean anyResponsiveBuildEngines(final IBuildDefinitionHandle buildDefinitionHandle) 
        throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
        return runAsRetryable(new ITeamBuildRunnable<Boolean> () {
            public Boolean run() throws TeamRepositoryException {
                BuildEngineQueryModel model = BuildEngineQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
                
                // Supported definitions are matched by item id, so the argument is the
                // definition's UUID rather than its handle.
                IPredicate left = model.supportedBuildDefinitions().itemId()._eq(query.newUUIDArg());
                IPredicate right = model.active()._isTrue();
                query.filter(left._and(right));
                
                ItemQueryIterator<IBuildEngineHandle> iter = new ItemQueryIterator<IBuildEngineHandle>(
                        getService(IServerQueryService.class), query, new Object [] { buildDefinitionHandle.getItemId() });
                while (iter.hasNext(null)) {
                    IBuildEngine buildEngine = (IBuildEngine) getService(IRepositoryItemService.class).fetchItem(
                            iter.next(null), IBuildEngine.PROPERTIES_COMPLETE);
                    
                    if (!buildEngine.isThresholdMonitoringEnabled()) {
                        return true;
                    }
                    
                    if (!exceedsMonitoringThreshold(buildEngine)) {
                        return true;
                    }

                    if (anyInProgressBuilds(buildEngine)) {
                        return true;
                    }
                    
                }
                
                // There were no build engines available
                return false;
            }
        });
    }
    
    /**
     * Counts IN_PROGRESS results that have a build request handled by the given engine; any count
     * above zero gives true.
     */
    private boolean anyInProgressBuilds(IBuildEngine buildEngineHandle) throws TeamRepositoryException {
        BuildResultQueryModel queryModel = BuildResultQueryModel.ROOT;
        IDataQuery dataQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
            
        IPredicate left = queryModel.buildRequests().handler()._eq(dataQuery.newItemHandleArg());
        IPredicate right = queryModel.buildState()._eq(BuildState.IN_PROGRESS.name());
        dataQuery.filter(left._and(right));

        if (queryHelper().queryCount(dataQuery, new Object[] { buildEngineHandle }) > 0) {
            // Found an in progress build.
            return true;
        }
        return false;
    }


    /**
     * With monitoring on, the threshold is exceeded when there is no recorded contact or the last
     * contact is older than the threshold; the threshold is multiplied by 1000 and 60, so it is
     * read as minutes. A threshold of 5 becomes 300,000 ms: a contact 301,000 ms ago exceeds it,
     * exactly 300,000 ms does not. With monitoring off it is never exceeded.
     */
    private boolean exceedsMonitoringThreshold(IBuildEngine buildEngine) throws TeamRepositoryException {
        Timestamp lastContactTime = getLastContactTime(buildEngine);
        if (buildEngine.isThresholdMonitoringEnabled()) {
            if (lastContactTime == null) {
                return true;
            }
            long difference = System.currentTimeMillis() - lastContactTime.getTime();
            long threshold = (buildEngine.getMonitoringThreshold() * 1000 * 60);
            if (difference > threshold) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one active engine supporting the definition has request processing enabled;
     * false when none does, including when no engine supports the definition.
     */
    public boolean anyBuildEnginesWithRequestProcessingEnabled(final IBuildDefinitionHandle buildDefinitionHandle) 
        throws IllegalArgumentException, TeamRepositoryException {

        ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
        return runAsRetryable(new ITeamBuildRunnable<Boolean> () {
            public Boolean run() throws TeamRepositoryException {
                BuildEngineQueryModel model = BuildEngineQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
                
                IPredicate left = model.supportedBuildDefinitions().itemId()._eq(query.newUUIDArg());
                IPredicate right = model.active()._isTrue();
                query.filter(left._and(right));
                ItemQueryIterator<IBuildEngineHandle> iter = new ItemQueryIterator<IBuildEngineHandle>(
                        getService(IServerQueryService.class), query, new Object [] { buildDefinitionHandle.getItemId() });
                while (iter.hasNext(null)) {
                    IBuildEngine buildEngine = (IBuildEngine) getService(IRepositoryItemService.class).fetchItem(
                            iter.next(null), IBuildEngine.PROPERTIES_COMPLETE);
                    if (buildEngine.isRequestProcessingEnabled()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * Same batching as getBuildDefinitionStatusRecords, 100 handles per fetch, but for explicitly
     * given handles; null slots returned by fetchItems are skipped.
     */
    public IBuildDefinitionStatusRecord[] getBuildDefinitionStatusRecordsForDefinitions(final IBuildDefinitionHandle[] handles) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("handles", handles); //$NON-NLS-1$
        assertReadAccess();

        return  (IBuildDefinitionStatusRecord[]) runAsRetryable(new ITeamBuildRunnable() {
            public IBuildDefinitionStatusRecord[] run() throws TeamRepositoryException {
                List<IBuildDefinitionStatusRecord> statusRecords = new ArrayList<IBuildDefinitionStatusRecord>();
                
                // Fetch in chunks of 100
                int batchSize = 100;
                for (int i = 0; i < handles.length; i+=batchSize) {
                    
                    int numToFetch = Math.min((handles.length-i), batchSize);
                    
                    IBuildDefinitionHandle[] toFetch = new IBuildDefinitionHandle[numToFetch];
                    System.arraycopy(handles, i, toFetch, 0, numToFetch);

                    IItem[] definitions = getService(IRepositoryItemService.class).fetchItems(
                            toFetch, IBuildDefinition.PROPERTIES_COMPLETE);
                    
                    for (IItem buildDefinition : definitions) {                   
                        if (buildDefinition != null) {
                            IBuildDefinitionStatusRecord record = createBuildDefinitionStatusRecord((IBuildDefinition) buildDefinition);
                            statusRecords.add(record);
                        }
                    }
                }
                
                return statusRecords.toArray(new IBuildDefinitionStatusRecord[statusRecords.size()]);
            }
        });
    }

    /**
     * Accepts 1 through 25 inclusive after asserting read access; 0 and 26 are both rejected with
     * IllegalArgumentException.
     */
    private void verifyGetStatusTrendArguments(IBuildResultHandle buildResultHandle, int maxResultCount)
            throws IllegalArgumentException, LicenseNotGrantedException {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        assertReadAccess();
        if (maxResultCount < 1) {
            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("TeamBuildService.9"), "maxResultCount")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (maxResultCount > 25) {
            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("TeamBuildService.10"), //$NON-NLS-1$
                    "maxResultCount", Integer.valueOf(25))); //$NON-NLS-1$
        }
    }

    /**
     * Deletes each listed folder together with its subfolders and folder entries inside one
     * transaction and returns every deleted item. Folders that cannot be found are skipped so the
     * others are still deleted.
     */
    public IItemsResponse deleteBuildFolders(final IBuildFolderHandle[] folderHandles) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("folderHandles", folderHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("folderHandles", folderHandles); //$NON-NLS-1$
        
        final IRepositoryItemService repoService = getService(IRepositoryItemService.class);
        return (IItemsResponse) runInTransaction(false, new ITransactionRunnable() {
            public Object run() throws TeamRepositoryException {
                List<IItem> deletedItems = new ArrayList<IItem>();
                IItemServiceIterator iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
                        repoService, folderHandles, IRepositoryItemService.COMPLETE);
                while (iterator.hasNext()) {
                    // An ItemNotFoundException from the iterator becomes a null item, which the
                    // check below skips.
                    IItem item = null;
                    try {
                        item = iterator.next();
                    } catch (final ItemNotFoundException e) {
                        item = null;
                    }
                    if (item != null) {
                        List<IItem> instanceDeletedItems = deleteBuildFolders((IBuildFolder) item);
                        deletedItems.addAll(instanceDeletedItems);
                    }
                }
                IItemsResponse itemsResponse = ProcessCommon.createItemsResponse();
                itemsResponse.setClientItems(deletedItems.toArray(new IItem[deletedItems.size()]));
                return itemsResponse;
            }
        });
    }
    
    /**
     * Deletes one folder tree level by level. Permission is asserted on the parent folder's
     * process area when the parent can be found, then on the folder's own area and each
     * subfolder's area, at most once per area. For a tree A with child B and grandchild C, the
     * deletion order is A, A's entries, B, B's entries, C, C's entries; the loop ends when a level
     * has no subfolders.
     */
    private List<IItem> deleteBuildFolders(final IBuildFolder folderToDelete) throws TeamRepositoryException {

        final IRepositoryItemService repoService = getService(IRepositoryItemService.class);
        return (List<IItem>) runInTransaction(false, new ITransactionRunnable() {
            public Object run() throws TeamRepositoryException {
                IBuildFolder[] processingFolders;

                HashSet<UUID> assertedPermissions = new HashSet<UUID>();
                List<IItem> itemsDeleted = new ArrayList<IItem>();
                QueryHelper queryHelper = queryHelper();
                if (folderToDelete.getParent() != null) {
                    try {
                        IProcessArea parentProcess = getProcessArea((IBuildFolderHandle) folderToDelete.getParent());
                        if (assertedPermissions.add(parentProcess.getItemId())) {
                            assertBuildFolderBuildDefinitionPermissions(parentProcess);
                        }
                    } catch (final ItemNotFoundException e) {
                        // Permissions are asserted based on the current folder's
                        // process area instead.
                    }
                }
                
                processingFolders = new IBuildFolder[] { folderToDelete };

                if (assertedPermissions.add(processingFolders[0].getProcessArea().getItemId())) {
                    assertBuildFolderBuildDefinitionPermissions((IProcessAreaHandle) processingFolders[0].getProcessArea());
                }
                repoService.deleteItem(processingFolders[0]);
                itemsDeleted.add(processingFolders[0]);
                
                List<IBuildFolder> nextFolders = new ArrayList<IBuildFolder>();
                
                // Both queries are built once with a single placeholder and reused for every
                // folder by passing a different argument.
                BuildFolderEntryQueryModel folderEntryQueryModel = BuildFolderEntryQueryModel.ROOT;
                IItemQuery entryQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(folderEntryQueryModel);
                IPredicate entryPredicate = folderEntryQueryModel.folder()._eq(entryQuery.newItemHandleArg());
                entryQuery.filter(entryPredicate);

                BuildFolderQueryModel folderQueryModel = BuildFolderQueryModel.ROOT;
                IItemQuery folderQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(folderQueryModel);

                IPredicate parentPredicate = folderQueryModel.parent()._eq(folderQuery.newItemHandleArg());
                folderQuery.filter(parentPredicate);
                
                // Now find all child folder entries + folders and delete them.
                while (processingFolders.length > 0) {
                    for (int x = 0; x < processingFolders.length; x++) {
                        IItem[] folderEntries = queryHelper.queryItems(entryQuery, new Object[] { processingFolders[x] });
                        for (IItem folderEntry : folderEntries) {
                            repoService.deleteItem(folderEntry);
                            itemsDeleted.add(folderEntry);
                        }

                        IItem[] folders = queryHelper.queryItems(folderQuery, new Object[] { processingFolders[x] });
                        for (IItem item : folders) {
                            IBuildFolder currentFolder = (IBuildFolder) item;
                            if (assertedPermissions.add(currentFolder.getProcessArea().getItemId())) {
                                assertBuildFolderBuildDefinitionPermissions((IProcessAreaHandle) currentFolder.getProcessArea());
                            }
                            repoService.deleteItem(currentFolder);
                            itemsDeleted.add(currentFolder);
                            nextFolders.add(currentFolder);
                        }
                    }
                    // nextFolders is cleared after being copied, so the next level starts
                    // collecting from empty.
                    processingFolders = nextFolders.toArray(new IBuildFolder[nextFolders.size()]);
                    nextFolders.clear();
                }
                return itemsDeleted;
            }
        });
    }

    /**
     * Moves each build definition or folder into the target folder, or out of any folder when
     * folderHandle is null, within one transaction, merging the added, deleted and updated items
     * of each move. An ItemNotFoundException whose data names the target folder or one of the
     * moved items is rethrown with a message bound to the item count; any other is rethrown
     * unchanged.
     */
    public IBuildItemChangeResponse moveBuildItemsToFolder(final IItemHandle[] itemHandles, final IBuildFolderHandle folderHandle) throws TeamRepositoryException,
            IllegalArgumentException {

        ValidationHelper.validateElementsAreOneOfTypes("itemHandles", itemHandles, new Class[]{ //$NON-NLS-1$
                IBuildFolderHandle.class,
                IBuildDefinitionHandle.class});
        
        return (IBuildItemChangeResponse) runInTransaction(false, new ITransactionRunnable() {
            
            public IBuildItemChangeResponse run() throws TeamRepositoryException {
                
                return runAsRetryableIncludingStaleData(new ITeamBuildRunnable<IBuildItemChangeResponse>() {
                    public IBuildItemChangeResponse run() throws TeamRepositoryException {
                        try {
                            BuildItemChangeResponseImpl response = (BuildItemChangeResponseImpl) DtoFactory.eINSTANCE.createBuildItemChangeResponse();
                            for (IItemHandle buildItemHandle : itemHandles) {
                                IBuildItemChangeResponse itemResponse = moveBuildItemToFolder(buildItemHandle, folderHandle);
                                response.addAdded(itemResponse.getAddedItems());
                                response.addDeleted(itemResponse.getDeletedItems());
                                response.addUpdated(itemResponse.getUpdatedItems());
                            }
                            return response;
                        } catch (final ItemNotFoundException e) {
                            // The exception's data is compared by item id with the target folder
                            // first, then with each moved item.
                            Object data = e.getData();
                            if (data instanceof IItemHandle) {
                                IItemHandle itemHandle = (IItemHandle) data;
                                if (folderHandle != null && itemHandle.sameItemId(folderHandle)) {
                                    throw new TeamRepositoryException(NLS.bind(Messages.getClientString("TeamBuildService.12"), Integer.valueOf(itemHandles.length)), e); //$NON-NLS-1$
                                }
                                for (IItemHandle item : itemHandles) {
                                    if (itemHandle.sameItemId(item)) {
                                        throw new TeamRepositoryException(NLS.bind(Messages.getClientString("TeamBuildService.13"), Integer.valueOf(itemHandles.length)), e); //$NON-NLS-1$
                                    }
                                }
                            }
                            throw e;
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Definitions move through their folder entry: an existing entry is re-pointed to the target
     * or deleted when the target is null, and an entry is created only when a target is given.
     * Folders move by setting their parent, with null making them top level. Any other item type
     * throws UnsupportedOperationException.
     */
    private IBuildItemChangeResponse moveBuildItemToFolder(final IItemHandle itemHandle, final IBuildFolderHandle folderHandle) throws TeamRepositoryException {


        return (IBuildItemChangeResponse) runInTransaction(false, new ITransactionRunnable() {
            
            public Object run() throws TeamRepositoryException {
                
                final IRepositoryItemService repoService = getService(IRepositoryItemService.class);
                BuildFolderEntryQueryModel model = BuildFolderEntryQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
                
                IPredicate right = model.item()._eq(query.newItemHandleArg());
    
                // Add the predicate to the query.
                query.filter(right);
                
                BuildItemChangeResponseImpl itemResponse = (BuildItemChangeResponseImpl) DtoFactory.eINSTANCE.createBuildItemChangeResponse();
    
                if (isFolderEntrySupported(itemHandle)) {
    
                    IBuildFolderEntry folderEntry = null;
                    QueryHelper queryHelper = queryHelper();
                    
                    // The result limit of 1 means only the first matching entry is considered.
                    IItem[] entryQueryItems = queryHelper.queryItems(query, new Object[] { itemHandle }, 
                            IRepositoryItemService.COMPLETE, 1);
                    
                    IBuildFolderEntry fetchedFolderEntry = null;
                    if (entryQueryItems.length == 1) {
                        fetchedFolderEntry = (IBuildFolderEntry) entryQueryItems[0];
                    }
    
                    if (fetchedFolderEntry != null) {
                        folderEntry = (IBuildFolderEntry) fetchedFolderEntry.getWorkingCopy();
                        if (folderHandle != null) {
                            // Ensure the target build folder exists; if it doesn't,
                            // ItemNotFoundException will be thrown.
                            Object folder = repoService.fetchItem(folderHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();
                            
                            // Save the folder so that validations happen
                            save((IBuildFolder) folder);
                            
                            folderEntry.setFolder(folderHandle);
                            folderEntry = (IBuildFolderEntry) doSave(folderEntry).getFirstClientItem();
                            
                            itemResponse.addUpdated(folderEntry);
                        } else {
                            repoService.deleteItem(folderEntry);
                            itemResponse.addDeleted(folderEntry);
                        }
                    } else {
                        
                        // With no entry and no target nothing changes and the returned response
                        // stays empty.
                        if (folderHandle != null) {
                            // Ensure the target build folder exists; if it doesn't,
                            // ItemNotFoundException will be thrown.
                            IBuildFolder folder = (IBuildFolder) repoService.fetchItem(folderHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();
                            
                            save(folder);
                            
                            // No folder entry for this item and a valid folder location was provided
                            folderEntry = (IBuildFolderEntry) BuildFolderEntry.ITEM_TYPE.createItem();
                            folderEntry.setFolder(folderHandle);
                            folderEntry.setItem(itemHandle);
                            folderEntry = (IBuildFolderEntry) doSave(folderEntry).getFirstClientItem();
                            itemResponse.addAdded(folderEntry);
                        }
                    }
                } else if (isFolder(itemHandle)) {
                    // The build folder itself is being moved; there is no build
                    // folder entry for it, only its parent changes.
                    IBuildFolder buildFolder = (IBuildFolder) repoService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();
    
                    if (folderHandle != null) {
                        IBuildFolder parentFolder = (IBuildFolder) repoService.fetchItem(folderHandle, IRepositoryItemService.COMPLETE);
                        // this calls save so permissions and role validation happens
                        save((IBuildFolder) parentFolder.getWorkingCopy());
                    }
                    // A null folderHandle clears the parent, which makes this a top-level folder
                    // as listed by getChildrenOfBuildFolder.
                    buildFolder.setParent(folderHandle);
                    buildFolder = (IBuildFolder) save(buildFolder).getFirstClientItem();
                    itemResponse.addUpdated(buildFolder);
                    
                } else {
                    throw new UnsupportedOperationException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.18"), itemHandle)); //$NON-NLS-1$
                }
                
                return itemResponse;
            }
        });
    }

    /**
     * Lists the direct children of a folder, or of the top level when buildFolderHandle is null,
     * limited to the given process areas, as item and name pairs. Inside a folder the children are
     * the items of its folder entries plus subfolders whose parent is that folder. At the top
     * level they are the process areas' definitions that sit in no folder, plus folders with no
     * parent. Items that cannot be found or read are skipped.
     */
    public IBuildItemNamePair[] getChildrenOfBuildFolder(final IBuildFolderHandle buildFolderHandle, final IProcessAreaHandle[] processAreaHandles)
            throws TeamRepositoryException {

        ValidationHelper.validateNotNull("processAreaHandles", processAreaHandles); //$NON-NLS-1$
        ValidationHelper.validateNotNullElements("processAreaHandles", processAreaHandles); //$NON-NLS-1$

        final QueryHelper queryHelper = queryHelper();
        return (IBuildItemNamePair[]) runAsRetryable(new ITeamBuildRunnable<IBuildItemNamePair[]>() {

            public IBuildItemNamePair[] run() throws TeamRepositoryException {

                BuildFolderEntryQueryModel entryQueryModel = BuildFolderEntryQueryModel.ROOT;
                List<IItemHandle> itemHandles = new ArrayList<IItemHandle>();
                IItemQuery entryQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(entryQueryModel);

                if (buildFolderHandle != null) {
                    entryQuery.filter(entryQueryModel.folder()._eq(entryQuery.newItemHandleArg()));
                    IItem[] buildFolderEntries = queryHelper.queryItems(entryQuery, new Object[] { buildFolderHandle });
                    IItemHandle[] buildFolderEntryItems = new IItemHandle[buildFolderEntries.length];
                    for (int x = 0; x < buildFolderEntryItems.length; x++) {
                        buildFolderEntryItems[x] = ((IBuildFolderEntry) buildFolderEntries[x]).getItem();
                    }
                    IItemServiceIterator iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
                        getService(IRepositoryItemService.class), buildFolderEntryItems, IRepositoryItemService.COMPLETE);
                    while (iterator.hasNext()) {
                        IItem item = null;
                        try {
                            item = iterator.next();
                        } catch (final ItemNotFoundException e) {
                            item = null;
                            continue;
                        } catch (final PermissionDeniedException e) {
                            item = null;
                            continue;
                        }
                        // An item is kept if it lies in any of the given process areas; the break
                        // stops at the first match so it is added once.
                        if (isFolderEntrySupported(item)) {
                            for (IProcessAreaHandle processAreaHandle : processAreaHandles) {
                                if (isInProcessArea(item, processAreaHandle)) {
                                    itemHandles.add(item);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    List<IBuildDefinitionHandle> processFilteredDefinitions = Arrays.asList(getBuildDefinitionHandles(processAreaHandles));
                    if (processFilteredDefinitions.size() > 0) {
                        List<IItem> categorized = new ArrayList<IItem>();
                        // Query the folder entries in chunks of at most 1000 definitions
                        int argSize = processFilteredDefinitions.size() > 1000 ? 1000
                                : processFilteredDefinitions.size();
                        IItemHandleInputArg[] definitionInputArgs = new IItemHandleInputArg[argSize];
                        for (int i = 0; i < argSize; i++) {
                            definitionInputArgs[i] = entryQuery.newItemHandleArg();
                        }
                        IPredicate categorizedDefinitions = entryQueryModel.item()._in(definitionInputArgs);
                        entryQuery.filter(categorizedDefinitions);

                        int buildDefinitionIndex = 0;
                        while (buildDefinitionIndex < processFilteredDefinitions.size()) {
                            int remainingDefinitions = processFilteredDefinitions.size() - buildDefinitionIndex;
                            int chunkSize = remainingDefinitions > 1000 ? 1000 : remainingDefinitions;
                            // Reuse the same structures if we can
                            if (chunkSize != definitionInputArgs.length) {
                                entryQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(entryQueryModel);
                                definitionInputArgs = new IItemHandleInputArg[chunkSize];
                                for (int i = 0; i < chunkSize; i++) {
                                    definitionInputArgs[i] = entryQuery.newItemHandleArg();
                                }
                                categorizedDefinitions = entryQueryModel.item()._in(definitionInputArgs);
                                entryQuery.filter(categorizedDefinitions);
                            }
                            IItem[] categorizedChunk = queryHelper.queryItems(entryQuery,
                                processFilteredDefinitions.subList(buildDefinitionIndex, buildDefinitionIndex + chunkSize).toArray());
                            for (IItem definition : categorizedChunk) {
                                categorized.add(definition);
                            }
                            buildDefinitionIndex += chunkSize;
                        }
                        // Definitions appearing in any folder entry are collected by item id;
                        // every other definition of the process areas is listed at the top level.
                        Set<UUID> categorizedDefinitionSet = new HashSet<UUID>();
                        for (IItem item : categorized) {
                            IBuildFolderEntry entry = (IBuildFolderEntry) item;
                            if (isFolderEntrySupported(entry.getItem())) {
                                categorizedDefinitionSet.add(entry.getItem().getItemId());
                            }
                        }

                        List<IItemHandle> buildDefinitionHandles = new ArrayList<IItemHandle>();
                        for (IBuildDefinitionHandle definitionHandle : processFilteredDefinitions) {
                            if (!categorizedDefinitionSet.contains(definitionHandle.getItemId())) {
                                buildDefinitionHandles.add(definitionHandle);
                            }
                        }
                        itemHandles = buildDefinitionHandles;
                    }
                }

                // With no process areas no folders are listed.
                if (processAreaHandles.length > 0) {
                    BuildFolderQueryModel buildFolderQueryModel = BuildFolderQueryModel.ROOT;
                    IItemQuery folderQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(buildFolderQueryModel);

                    List queryParameters = new ArrayList(processAreaHandles.length);
                    IPredicate processAreas = QueryPredicateHelper.getProcessAreaInPredicate(folderQuery,
                        buildFolderQueryModel.processArea(), processAreaHandles, queryParameters);
                    IPredicate parent;
                    // Top-level folders have a null parent and need no argument; inside a folder,
                    // the folder handle is appended after the process area arguments, matching
                    // placeholder order.
                    if (buildFolderHandle == null) {
                        parent = buildFolderQueryModel.parent()._isNull();
                    } else {
                        parent = buildFolderQueryModel.parent()._eq(folderQuery.newItemHandleArg());
                        queryParameters.add(buildFolderHandle);
                    }
                    folderQuery.filter(parent._and(processAreas));
                    IItem[] folderItems = queryHelper.queryItems(folderQuery, queryParameters.toArray());
                    for (IItem folder : folderItems) {
                        itemHandles.add(folder);
                    }
                }
                List<IBuildItemNamePair> namePairs = new ArrayList<IBuildItemNamePair>();

                // Only items with folder entry support and folders get a pair; getName supplies
                // each display name.
                for (IItemHandle itemHandle : itemHandles) {
                    if (isFolderEntrySupported(itemHandle) || isFolder(itemHandle)) {
                        String name = getName(itemHandle);
                        namePairs.add(createBuildItemNamePair(itemHandle, name));
                    }
                }

                return namePairs.toArray(new IBuildItemNamePair[namePairs.size()]);
            }
        });
    }

    /**
     * Walks from the item's containing folder up to the top, returning pairs nearest folder first.
     * The walk throws after 2048 folders, so a parent chain that loops back on itself ends with an
     * error instead of running forever.
     */
    public IBuildItemNamePair[] getAncestorFolders(final IItemHandle itemHandle) throws TeamRepositoryException,
            IllegalArgumentException {

        ValidationHelper.validateIsOneOfTypes("itemHandle", itemHandle, new Class[]{ //$NON-NLS-1$
                IBuildFolderHandle.class,
                IBuildDefinitionHandle.class});

        final IRepositoryItemService repoService = getService(IRepositoryItemService.class);
        List<IBuildItemNamePair> pairs = new ArrayList<IBuildItemNamePair>();
        IBuildFolder currentFolder = getParentFolder(itemHandle);
        int x = 0;
        while (currentFolder != null) {
            if (++x > 2048) {
                throw new TeamRepositoryException(Messages.getClientString("AbstractTeamBuildService.22")); //$NON-NLS-1$
            }

            BuildItemNamePair pair = DtoFactory.eINSTANCE.createBuildItemNamePair();
            pair.setItem(currentFolder);
            pair.setName(currentFolder.getName());
            pairs.add(pair);
            if (currentFolder.getParent() != null) {
                currentFolder = (IBuildFolder) repoService.fetchItem(currentFolder.getParent(), IRepositoryItemService.COMPLETE);
            } else {
                currentFolder = null;
            }
        }

        return pairs.toArray(new IBuildItemNamePair[pairs.size()]);
    }

    /**
     * For a definition, the folder comes from its folder entry through a data query selecting only
     * the folder's item id, and null is returned when the definition is in no folder. For a
     * folder, its parent is fetched, or null at the top level. Any other type throws.
     */
    private IBuildFolder getParentFolder(final IItemHandle itemHandle) throws TeamRepositoryException {
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        if (isFolderEntrySupported(itemHandle)) {
            BuildFolderEntryQueryModel folderEntryQueryModel = BuildFolderEntryQueryModel.ROOT;
            IDataQuery entryFolderQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(folderEntryQueryModel);
            entryFolderQuery.select(folderEntryQueryModel.folder().itemId());
            entryFolderQuery.filter(folderEntryQueryModel.item()._eq(entryFolderQuery.newItemHandleArg()));
            IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
            IDataQueryResult result = queryService.queryData(entryFolderQuery, new Object[] { itemHandle });
            // Only the first row is read; a folder handle is rebuilt from its UUID and fetched in
            // full.
            if (result.hasNext()) {
                UUID folderUUID = result.nextDataRow().getUUID(0);
                IBuildFolderHandle folderHandle = (IBuildFolderHandle) IBuildFolder.ITEM_TYPE.createItemHandle(folderUUID, null);
                return (IBuildFolder) itemService.fetchItem(folderHandle, IRepositoryItemService.COMPLETE);
            }
        } else if (isFolder(itemHandle)) {
            IBuildFolder folder = (IBuildFolder) itemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
            if (folder.getParent() != null) {
                return (IBuildFolder) itemService.fetchItem(folder.getParent(), IRepositoryItemService.COMPLETE);
            }
        } else {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.18"), itemHandle.getItemType().toString())); //$NON-NLS-1$
        }
        return null;
    }
    
    /**
     * Builds one schedule record per requested time zone, in the same order as timeZoneIDs. A
     * definition that cannot be found is replaced by a schedule freshly created by BuildFactory,
     * so records are still returned.
     */
    public IBuildScheduleRecord[] getBuildScheduleRecords(final IBuildDefinitionHandle buildDefinitionHandle, final String[] timeZoneIDs, 
            Timestamp dstAdjustTimestamp) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("timeZoneIDs", timeZoneIDs); //$NON-NLS-1$
        
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        IBuildSchedule buildSchedule;
        try {
            IBuildDefinition buildDefinition = (IBuildDefinition) itemService.fetchItem(
                    buildDefinitionHandle, IBuildDefinition.PROPERTIES_COMPLETE);
            buildSchedule = buildDefinition.getBuildSchedule();
        } catch (final ItemNotFoundException e) {
            buildSchedule = BuildFactory.eINSTANCE.createBuildSchedule();
        } 
        
        IBuildScheduleRecord[] records = new IBuildScheduleRecord[timeZoneIDs.length];
        for (int i = 0; i < timeZoneIDs.length; i++) {
            records[i] = getBuildScheduleRecord(buildSchedule, timeZoneIDs[i], dstAdjustTimestamp);
        }
        
        return records;
    }

    /**
     * Converts every schedule entry from GMT to its own original time zone, then, when a target
     * zone is given, to that zone. A null zone id keeps entries in their original zones and labels
     * the record with the server's default zone. DST adjustment uses dstAdjustTimestamp only when
     * both it and the zone id are given; otherwise null is passed as the adjustment date.
     */
    @SuppressWarnings("restriction")
    private IBuildScheduleRecord getBuildScheduleRecord(IBuildSchedule buildSchedule, String timeZoneID, 
            Timestamp dstAdjustTimestamp) { 
        boolean shouldAdjustForDST = timeZoneID != null && dstAdjustTimestamp != null;
        
        Date dstAdjustDate = shouldAdjustForDST ? new Date(dstAdjustTimestamp.getTime()) : null;
        TimeZone serverZone = TimeZone.getDefault();
        TimeZone toZone = timeZoneID == null ? serverZone : TimeZone.getTimeZone(timeZoneID);
        
        BuildScheduleRecord record = DtoFactory.eINSTANCE.createBuildScheduleRecord();
        
        record.setScheduleEnabled(buildSchedule.isScheduleEnabled());
        record.setTimeZoneID(toZone.getID());
        
        for (Object o : buildSchedule.getBuildScheduleEntries()) {
            IBuildScheduleEntry scheduleEntry = (IBuildScheduleEntry) o;
            TimeZone originalTimeZone = BuildScheduleHelper.getTimeZone(scheduleEntry, serverZone);
            // Convert to the original time zone and reset all the DST related fields
            IBuildScheduleEntry originalTimeZoneEntry = ((BuildScheduleEntryImpl) scheduleEntry).convertTimeZone(
                    BuildScheduleHelper.TZ_GMT, originalTimeZone, null);
            IBuildScheduleEntry adjustedEntry;
            if (timeZoneID == null) {
                adjustedEntry = originalTimeZoneEntry;
            } else {
                // Now translate to the desired time zone with DST fields set correctly
                adjustedEntry = ((BuildScheduleEntryImpl) originalTimeZoneEntry).convertTimeZone(
                        originalTimeZone, toZone, dstAdjustDate);
                // The converted entry is relabeled with the target zone id so that its times are
                // read in that zone.
                adjustedEntry.setTimeZoneID(toZone.getID());
            }
            record.getEntries().add(adjustedEntry);
        }

        return record;
    }
}
