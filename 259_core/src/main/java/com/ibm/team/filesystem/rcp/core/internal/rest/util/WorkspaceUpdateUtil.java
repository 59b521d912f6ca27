/*
 * Runs one combined workspace update request and builds a result object describing what happened.
 * The public entry point first validates every kind of sub-request, then builds a dilemma handler
 * whose callbacks write straight into the lists owned by the new result. Next it queues each
 * accept and replace request on a single update operation, and runs either the full operation or
 * only its precondition checks. The parameters decide the fixed answer each callback returns, so
 * the run never prompts. Everything observed during the run reaches the caller through the shared
 * result lists, including runs that are cancelled part way.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IInvalidLoadRequest;
import com.ibm.team.filesystem.client.operations.ILoadOverlap;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsAcceptChangeSets;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsWorkspaceAccept;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsWorkspaceAcceptDetailed;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsWorkspaceComponentReplaceWithBaseline;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsWorkspaceReplaceWithSnapshot;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsWorkspaceReplaceWithWorkspace;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsWorkspaceUpdate;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsWorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.GapChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ProblemChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.WorkspaceUpdateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.rcp.core.internal.EclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.rest.ParmValidation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An internal util for performing workspace update
 */
public class WorkspaceUpdateUtil
{
    /**
     * Request type for ParmValidation use
     */
    private static final String request = "WorkspaceUpdate";
	
    /**
     * Performs a workspace update
     * @param parms - the workspace update parameters
     * @param monitor - the IProgressMonitor to use
     * @return WorkspaceUpdateResultDTO instance
     * @throws TeamRepositoryException on error
     */
	public static WorkspaceUpdateResultDTO workspaceUpdate(ParmsWorkspaceUpdate parms, IProgressMonitor monitor) throws TeamRepositoryException
	{
	    // Splits the caller's progress into 100 units: 10 go to preparing the operation and 90 to
	    // running it. Validation and building the result are not counted.
	    final SubMonitor mon = SubMonitor.convert(monitor, 100);
	    
	    // Validate inputs
	    WorkspaceUpdateUtil.validateWorkspaceUpdateParms(parms);
	    
	    // Create the result
        WorkspaceUpdateResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createWorkspaceUpdateResultDTO();
        
		// Get the dilemma handler
		WorkspaceUpdateDilemmaHandler dilemmaHandler =
             WorkspaceUpdateUtil.getWorkspaceUpdateDilemmaHandler(
                  parms,
                  result.getComponentFlowAdditions(),
                  result.getComponentFlowDeletions(),
                  result.getComponentReplacementCandidates(),
                  result.getDisconnectedComponents(),
                  result.getConfigurationsWithPendingChanges(), 
		          result.getLineDelimiterFailures(), 
                  result.getOutOfSyncShares(),
                  result.getActiveChangeSets(),
                  result.getActiveChangeSetsOverlap(),
		          result.getGap()
             );
		
		// Prepare the operation
		IWorkspaceUpdateOperation workspaceUpdateOperation = prepareWorkspaceUpdateOperation(parms, dilemmaHandler, mon.newChild(10));

        // Run the operation
		// Record specific results that are in common to both success and cancel results
        try
        {
    	    // evaluateRequestOnly is a Boolean that may be null; null and false both mean a full
    	    // run, and only an explicit true takes the preconditions-only path.
    	    if (parms.evaluateRequestOnly != null && parms.evaluateRequestOnly.booleanValue())
    	    {
    	        // Only evaluates the preconditions. The dilemma handler's callbacks can still fire
    	        // and fill the result lists, so the caller sees what a real run would hit without
    	        // the workspaces being changed.
    	        workspaceUpdateOperation.runPreConditionsOnly(mon.newChild(90));
    	    }
    	    else
    	    {
    	        // Runs the full update. Decisions the operation asks for are answered by the
    	        // dilemma handler built above, using the instructions taken from the parameters.
    	        workspaceUpdateOperation.run(mon.newChild(90));
    	    }
    	    // These two values are read only after the run returns. The cancel branch below reads
    	    // them too, so a caller gets them whichever way the run ends.
    	    result.setChangeSetsAlreadyInHistory(workspaceUpdateOperation.changeSetsAlreadyInHistory());
            result.setAcceptedSuspendedChanges(workspaceUpdateOperation.acceptedSuspendedChangeSets());
        }
        catch (FileSystemClientException ex)
        {
            // Client-side file system failures are wrapped so this method only ever declares
            // TeamRepositoryException. Nothing is returned in that case, and any partly filled
            // result is thrown away.
            throw new TeamRepositoryException(ex);
        }
        catch (OperationCanceledException ex)
        {
            // A cancellation, whether from the monitor or from a dilemma answered with cancel, is
            // not passed on as an exception. The partly filled result is returned with the
            // cancelled flag set, after the same two values the success path records.
            result.setChangeSetsAlreadyInHistory(workspaceUpdateOperation.changeSetsAlreadyInHistory());
            result.setAcceptedSuspendedChanges(workspaceUpdateOperation.acceptedSuspendedChangeSets());
            result.setCancelled(true);
        }

		// return the result
        WorkspaceUpdateUtil.recordConfigurationDescriptors(workspaceUpdateOperation.getComponentsAdded(), result.getComponentsAdded());
	    // Reached after either a normal run or a cancellation. The components the operation added
	    // have just been copied into the result in both cases; only a FileSystemClientException
	    // skips that step.
	    return result;
	}

	/**
     * Validates the workspace update parameters
     * @param parms - the ParmsWorkspaceUpdate instance
     */
    private static void validateWorkspaceUpdateParms(ParmsWorkspaceUpdate parms)
    {
        // acceptChangeSets
        WorkspaceUpdateUtil.validate(parms.acceptChangeSets, WorkspaceUpdateUtil.request);

        // workspaceAcceptDetailed
        WorkspaceUpdateUtil.validate(parms.workspaceAcceptDetailed, WorkspaceUpdateUtil.request);
        
        // workspaceAccept
        WorkspaceUpdateUtil.validate(parms.workspaceAccept, WorkspaceUpdateUtil.request);

        // workspaceReplaceWithBaseline
        WorkspaceUpdateUtil.validate(parms.workspaceReplaceWithBaseline, WorkspaceUpdateUtil.request);

        // workspaceReplaceWithSnapshot
        WorkspaceUpdateUtil.validate(parms.workspaceReplaceWithSnapshot, WorkspaceUpdateUtil.request);

        // workspaceReplaceWithWorkspace
        WorkspaceUpdateUtil.validate(parms.workspaceReplaceWithWorkspace, WorkspaceUpdateUtil.request);
    }
    
    /**
     * Validates parms for acceptChangeSets content
     * @param acceptChangeSets - the ParmsAcceptChangeSets array to validate
     */
    private static void validate(ParmsAcceptChangeSets[] acceptChangeSets, String request)
    {
        // A null or empty array means no sub-request of this kind was given; that is valid, and
        // there is nothing to check.
        if (acceptChangeSets == null || acceptChangeSets.length == 0)
        {
            return;
        }
        
        // Each entry must name a target workspace and a non-null list of change set ids.
        // validateItemIds then checks every id in that list; its boolean result is not needed here
        // because the list is already required.
        for (ParmsAcceptChangeSets parms : acceptChangeSets)
        {
            // required - valid workspaceItemId
            ParmValidation.requiredWorkspace(parms.workspace, "acceptChangeSets.workspace", request);
            
            // required - valid change set item ids
            ParmValidation.required(parms.changeSetItemIds, "acceptChangeSets.changeSetItemIds", request);
            
            // The list has already passed the required check, but it can still be empty. In that
            // case validateItemIds just returns false, and an empty accept is let through.
            validateItemIds(parms.changeSetItemIds, "acceptChangeSets.changeSetItemIds", request);
        }
    }

    /**
     * Validates parms for workspaceAcceptDetailed
     * @param workspaceAcceptDetailed - the ParmsWorkspaceAcceptDetailed array to validate
     */
    private static void validate(ParmsWorkspaceAcceptDetailed[] workspaceAcceptDetailed, String request)
    {
        // A null or empty array skips all checks. Each entry needs both workspaces, while its
        // three id lists are each optional on their own.
        if (workspaceAcceptDetailed == null || workspaceAcceptDetailed.length == 0)
        {
            return;
        }
        
        // Every entry is checked in turn, and the first invalid one throws, so later entries are
        // not examined.
        for (ParmsWorkspaceAcceptDetailed parms : workspaceAcceptDetailed)
        {
            // required - valid workspaceItemId
            ParmValidation.requiredWorkspace(parms.workspace, "workspaceAcceptDetailed.workspace", request);
            
            // required - valid sourceWorkspaceItemId
            ParmValidation.requiredWorkspace(parms.sourceWorkspace, "workspaceAcceptDetailed.sourceWorkspace", request);
            
            // optional - valid change set item ids
            boolean changeSetItemIdsValid = validateItemIds(parms.changeSetItemIds, "workspaceAcceptDetailed.changeSetItemIds", request);
            
            // optional - valid baseline item ids
            boolean baselineItemIdsValid = validateItemIds(parms.baselineItemIds, "workspaceAcceptDetailed.baselineItemIds", request);
            
            // optional -  valid component item ids
            boolean componentItemIdsValid = validateItemIds(parms.componentItemIds, "workspaceAcceptDetailed.componentItemIds", request);
            
            // At least one of the three id lists must be non-empty. For example, baselineItemIds =
            // ["b1"] with the other two lists null passes, while all three null or empty throws.
            if (!changeSetItemIdsValid && !baselineItemIdsValid && !componentItemIdsValid)
            {
                throw new IllegalArgumentException("Atleast 1 change set, baseline or component must be supplied");
            }
        }
    }

    /**
     * Validates parms for workspaceAccept
     * @param workspaceAccept - the ParmsWorkspaceAccept array to validate
     */
    private static void validate(ParmsWorkspaceAccept[] workspaceAccept, String request)
    {
        // A null or empty array skips all checks. A plain accept only needs the target and source
        // workspaces; what to accept is worked out later from the sync report between them.
        if (workspaceAccept == null || workspaceAccept.length == 0)
        {
            return;
        }
        
        for (ParmsWorkspaceAccept parms : workspaceAccept)
        {
            // required - valid workspaceItemId
            ParmValidation.requiredWorkspace(parms.workspace, "workspaceAccept.workspace", request);
            
            // required - valid sourceWorkspaceItemId
            ParmValidation.requiredWorkspace(parms.sourceWorkspace, "workspaceAccept.sourceWorkspace", request);
        }
    }

    /**
     * Validates parms for workspaceReplaceWithBaseline
     * @param workspaceReplaceWithBaseline - the ParmsWorkspaceComponentReplaceWithBaseline array to validate
     */
    private static void validate(ParmsWorkspaceComponentReplaceWithBaseline[] workspaceReplaceWithBaseline, String request)
    {
        // A null or empty array skips all checks. Each replace entry must name the workspace and
        // the baseline to replace with.
        if (workspaceReplaceWithBaseline == null || workspaceReplaceWithBaseline.length == 0)
        {
            return;
        }
        
        for (ParmsWorkspaceComponentReplaceWithBaseline parms : workspaceReplaceWithBaseline)
        {
            // required - valid workspaceItemId
            ParmValidation.requiredWorkspace(parms.workspace, "workspaceReplaceWithBaseline.workspace", request);
            
            // required - valid baselineItemId
            ParmValidation.requiredBaseline(parms.baseline, "workspaceReplaceWithBaseline.baseline", request);
        }
    }

    /**
     * Validates parms for workspaceReplaceWithSnapshot
     * @param workspaceReplaceWithSnapshot - the ParmsWorkspaceReplaceWithSnapshot array to validate
     */
    private static void validate(ParmsWorkspaceReplaceWithSnapshot[] workspaceReplaceWithSnapshot, String request)
    {
        // A null or empty array skips all checks. The snapshot is required, but the component list
        // may be absent.
        if (workspaceReplaceWithSnapshot == null || workspaceReplaceWithSnapshot.length == 0)
        {
            return;
        }
        
        for (ParmsWorkspaceReplaceWithSnapshot parms : workspaceReplaceWithSnapshot)
        {
            // required - valid workspaceItemId
            ParmValidation.requiredWorkspace(parms.workspace, "workspaceReplaceWithSnapshot.workspace", request);
            
            // required - valid baselineSetItemId
            ParmValidation.required(parms.baselineSet, "workspaceReplaceWithSnapshot.baselineSet", request);

            // optional - valid componentItemIds
            validateItemIds(parms.componentItemIds, "workspaceReplaceWithSnapshot.componentItemIds", request);
        }
    }

    /**
     * Validates parms for workspaceReplaceWithWorkspace
     * @param workspaceReplaceWithWorkspace - the ParmsWorkspaceReplaceWithWorkspace array to validate
     */
    private static void validate(ParmsWorkspaceReplaceWithWorkspace[] workspaceReplaceWithWorkspace, String request)
    {
        // A null or empty array skips all checks. Both workspaces are required; componentItemIds
        // is only checked when it is present.
        if (workspaceReplaceWithWorkspace == null || workspaceReplaceWithWorkspace.length == 0)
        {
            return;
        }
        
        for (ParmsWorkspaceReplaceWithWorkspace parms : workspaceReplaceWithWorkspace)
        {
            // required - valid workspaceItemId
            ParmValidation.requiredWorkspace(parms.workspace, "workspaceReplaceWithWorkspace.workspace", request);
            
            // required - valid sourceWorkspaceItemId
            ParmValidation.requiredWorkspace(parms.sourceWorkspace, "workspaceReplaceWithWorkspace.sourceWorkspace", request);

            // optional - valid componentItemIds
            validateItemIds(parms.componentItemIds, "workspaceReplaceWithWorkspace.componentItemIds", request);
        }
    }

    /**
     * Validates itemIds for set in a parm
     * @param itemIds - the array of item ids to validate
     * @param field - the name of the field for exception usage
     * @param request - the request name for exception usage
     * @return boolean if there are items to process or not
     */
    private static boolean validateItemIds(String[] itemIds, String field, String request)
    {
        // Null and zero-length arrays are treated alike: there is nothing to check, and false
        // tells the caller that nothing was supplied.
        if (itemIds == null || itemIds.length == 0)
        {
            return false;
        }

        // Each element is passed to ParmValidation.required along with its index i. Returning true
        // only after the loop means every element was checked first.
        for (int i=0; i < itemIds.length; i++)
        {
            ParmValidation.required(itemIds[i], field, i, request);
        }
        return true;
    }

    /**
     * Turns the validated parameters into calls on one update operation, one block for each kind
     * of sub-request, in a fixed order. It resolves repositories, workspace connections and item
     * handles as it goes, and returns the operation without running it.
     */
    private static IWorkspaceUpdateOperation prepareWorkspaceUpdateOperation(
         ParmsWorkspaceUpdate parms,
         WorkspaceUpdateDilemmaHandler dilemmaHandler, 
         IProgressMonitor monitor
    ) throws TeamRepositoryException
    {
        // Six blocks, 100 units each. A block whose array is empty or null is skipped and its
        // share of the progress is never used.
        SubMonitor mon = SubMonitor.convert(monitor, 600);
        
        // The operation is bound to the dilemma handler here, so decisions it asks for during a
        // later run go back to the callbacks that fill the result.
        IWorkspaceUpdateOperation workspaceUpdateOperation = EclipseFileSystemManager.instance.getWorkspaceUpdateOperation(dilemmaHandler);
       
        // workspaceUpdateOperation.acceptChangeSets()
        if (parms.acceptChangeSets != null && parms.acceptChangeSets.length > 0)
        {
            // Each entry fetches one workspace connection at 10 units. For example, 3 entries give
            // 30 units, spread over this block's 100.
            SubMonitor subMon = mon.newChild(100).setWorkRemaining(parms.acceptChangeSets.length * 10);
            for (ParmsAcceptChangeSets acceptChangeSetsParm : parms.acceptChangeSets)
            {
                // The repository is looked up from the URL stored with the workspace parameter.
                // The change set handles below are built against this same target repository.
                ITeamRepository repo = CommonUtil.getTeamRepository(acceptChangeSetsParm.workspace.repositoryUrl);
                IWorkspaceConnection workspace = CommonUtil.getWorkspace(repo, acceptChangeSetsParm.workspace.workspaceItemId, subMon.newChild(10));
                List<IChangeSetHandle> changeSets =  new ArrayList<IChangeSetHandle>();
                for (String changeSetItemId : acceptChangeSetsParm.changeSetItemIds)
                {
                   // Here the handles come from the target workspace's repository. The detailed
                   // accept below builds its handles from the source repository instead.
                   IChangeSetHandle changeSet = CommonUtil.createChangeSetHandle(repo, changeSetItemId);
                   changeSets.add(changeSet);
                }
                
                // Queues the accept for this workspace; nothing is applied until the operation
                // runs.
                workspaceUpdateOperation.acceptChangeSets(workspace, changeSets);
            }
        }
        
        // workspaceUpdateOperation.accept()
        if (parms.workspaceAcceptDetailed != null && parms.workspaceAcceptDetailed.length > 0)
        {
            // Each entry uses three children of 10 units: the target workspace, the source
            // workspace and the sync report.
            SubMonitor subMon = mon.newChild(100).setWorkRemaining(parms.workspaceAcceptDetailed.length * 30);
            for (ParmsWorkspaceAcceptDetailed workspaceAcceptDetailed : parms.workspaceAcceptDetailed)
            {
                ITeamRepository repo = CommonUtil.getTeamRepository(workspaceAcceptDetailed.workspace.repositoryUrl);
                IWorkspaceConnection workspace = CommonUtil.getWorkspace(repo, workspaceAcceptDetailed.workspace.workspaceItemId, subMon.newChild(10));
                // Source and target may live in different repositories, so each one's repository
                // is resolved from its own URL.
                ITeamRepository sourceRepo = CommonUtil.getTeamRepository(workspaceAcceptDetailed.sourceWorkspace.repositoryUrl);
                IWorkspaceConnection sourceWorkspace = CommonUtil.getWorkspace(sourceRepo, workspaceAcceptDetailed.sourceWorkspace.workspaceItemId, subMon.newChild(10));
                // Each optional id array that is null leaves its list empty rather than null, so
                // accept always receives three non-null lists.
                List<IBaselineHandle> baselines =  new ArrayList<IBaselineHandle>();
                if (workspaceAcceptDetailed.baselineItemIds != null)
                {
                    for (String baselineItemId : workspaceAcceptDetailed.baselineItemIds)
                    {
                       // Baseline, change set and component handles are all created against the
                       // source repository, because they name items that flow from the source
                       // workspace.
                       IBaselineHandle baseline = CommonUtil.createBaselineHandle(sourceRepo, baselineItemId);
                       baselines.add(baseline);
                    }
                }
                List<IChangeSetHandle> changeSets =  new ArrayList<IChangeSetHandle>();
                if (workspaceAcceptDetailed.changeSetItemIds != null)
                {
                    for (String changeSetItemId : workspaceAcceptDetailed.changeSetItemIds)
                    {
                       IChangeSetHandle changeSet = CommonUtil.createChangeSetHandle(sourceRepo, changeSetItemId);
                       changeSets.add(changeSet);
                    }
                }
                List<IComponentHandle> components =  new ArrayList<IComponentHandle>();
                if (workspaceAcceptDetailed.componentItemIds != null)
                {
                    for (String componentItemId : workspaceAcceptDetailed.componentItemIds)
                    {
                       IComponentHandle component = CommonUtil.createComponentHandle(sourceRepo, componentItemId);
                       components.add(component);
                    }
                }
                
                // Fetched after both connections are resolved, because the report compares the
                // target with the source.
                IChangeHistorySyncReport syncReport = getSyncReport(workspace, sourceWorkspace, subMon.newChild(10));
                // Passes the sync report together with the chosen baselines, change sets and
                // components, so that only the selected items are accepted.
                workspaceUpdateOperation.accept(workspace, sourceWorkspace, syncReport, baselines, changeSets, components);
            }
        }
        
        // workspaceUpdateOperation.accept()
        if (parms.workspaceAccept != null && parms.workspaceAccept.length > 0)
        {
            // Same budget as the detailed accept: three children of 10 units for each entry.
            SubMonitor subMon = mon.newChild(100).setWorkRemaining(parms.workspaceAccept.length * 30);
            for (ParmsWorkspaceAccept workspaceAccept : parms.workspaceAccept)
            {
                ITeamRepository repo = CommonUtil.getTeamRepository(workspaceAccept.workspace.repositoryUrl);
                IWorkspaceConnection workspace = CommonUtil.getWorkspace(repo, workspaceAccept.workspace.workspaceItemId, subMon.newChild(10));
                ITeamRepository sourceRepo = CommonUtil.getTeamRepository(workspaceAccept.sourceWorkspace.repositoryUrl);
                IWorkspaceConnection sourceWorkspace = CommonUtil.getWorkspace(sourceRepo, workspaceAccept.sourceWorkspace.workspaceItemId, subMon.newChild(10));
                
                // The plain accept passes only the sync report, with no item lists, leaving the
                // operation to decide what to accept from it.
                IChangeHistorySyncReport syncReport = getSyncReport(workspace, sourceWorkspace, subMon.newChild(10));
                workspaceUpdateOperation.accept(workspace, sourceWorkspace, syncReport);
            }
        }
        
        // workspaceUpdateOperation.replace()
        if (parms.workspaceReplaceWithBaseline != null && parms.workspaceReplaceWithBaseline.length > 0)
        {
            // Each entry fetches two connections, the workspace and the baseline, at 10 units
            // each, giving 20 per entry.
            SubMonitor subMon = mon.newChild(100).setWorkRemaining(parms.workspaceReplaceWithBaseline.length * 20);
            for (ParmsWorkspaceComponentReplaceWithBaseline workspaceReplaceWithBaseline : parms.workspaceReplaceWithBaseline)
            {
                ITeamRepository repo = CommonUtil.getTeamRepository(workspaceReplaceWithBaseline.workspace.repositoryUrl);
                IWorkspaceConnection workspace = CommonUtil.getWorkspace(repo, workspaceReplaceWithBaseline.workspace.workspaceItemId, subMon.newChild(10));
                ITeamRepository sourceRepo = CommonUtil.getTeamRepository(workspaceReplaceWithBaseline.baseline.repositoryUrl);
                // The baseline is resolved in the repository named by the baseline's own URL,
                // which may differ from the workspace's repository.
                IBaselineConnection sourceBaseline = CommonUtil.getBaseline(sourceRepo, workspaceReplaceWithBaseline.baseline.baselineItemId, subMon.newChild(10));
                workspaceUpdateOperation.replace(workspace, sourceBaseline);
            }
        }

        // workspaceUpdateOperation.replace()
        if (parms.workspaceReplaceWithSnapshot != null && parms.workspaceReplaceWithSnapshot.length > 0)
        {
            // Only the workspace fetch takes a monitor here. getBaselineSet takes none, so 10
            // units per entry are budgeted.
            SubMonitor subMon = mon.newChild(100).setWorkRemaining(parms.workspaceReplaceWithSnapshot.length * 10);
            for (ParmsWorkspaceReplaceWithSnapshot workspaceReplaceWithSnapshot : parms.workspaceReplaceWithSnapshot)
            {
                ITeamRepository repo = CommonUtil.getTeamRepository(workspaceReplaceWithSnapshot.workspace.repositoryUrl);
                IWorkspaceConnection workspace = CommonUtil.getWorkspace(repo, workspaceReplaceWithSnapshot.workspace.workspaceItemId, subMon.newChild(10));
                ITeamRepository sourceRepo = CommonUtil.getTeamRepository(workspaceReplaceWithSnapshot.baselineSet.repositoryUrl);
                // Only a handle to the snapshot is obtained. The componentItemIds that were
                // validated earlier are not passed to the replace call.
                IBaselineSetHandle sourceBaselineSet = CommonUtil.getBaselineSet(sourceRepo, workspaceReplaceWithSnapshot.baselineSet.baselineSetItemId);
                workspaceUpdateOperation.replace(workspace, sourceBaselineSet);
            }
        }
        
        // workspaceUpdateOperation.replace()
        if (parms.workspaceReplaceWithWorkspace != null && parms.workspaceReplaceWithWorkspace.length > 0)
        {
            // Both the target and the source workspace are fetched with a monitor child of 10
            // units each.
            SubMonitor subMon = mon.newChild(100).setWorkRemaining(parms.workspaceReplaceWithWorkspace.length * 10);
            for (ParmsWorkspaceReplaceWithWorkspace workspaceReplaceWithWorkspace : parms.workspaceReplaceWithWorkspace)
            {
                ITeamRepository repo = CommonUtil.getTeamRepository(workspaceReplaceWithWorkspace.workspace.repositoryUrl);
                // The componentItemIds that were validated earlier are not used by this block;
                // replace receives only the two workspaces.
                IWorkspaceConnection workspace = CommonUtil.getWorkspace(repo, workspaceReplaceWithWorkspace.workspace.workspaceItemId, subMon.newChild(10));
                ITeamRepository sourceRepo = CommonUtil.getTeamRepository(workspaceReplaceWithWorkspace.sourceWorkspace.repositoryUrl);
                IWorkspaceConnection sourceWorkspace = CommonUtil.getWorkspace(sourceRepo, workspaceReplaceWithWorkspace.sourceWorkspace.workspaceItemId, subMon.newChild(10));
                
                workspaceUpdateOperation.replace(workspace, sourceWorkspace);
            }
        }
        
        // Returned without running, so the caller controls the monitor and decides between a full
        // run and a preconditions-only run.
        return workspaceUpdateOperation;
    }

    /**
     * Builds the comparison between the target and source workspaces that accept needs. The
     * compare flags come from the shared ComponentSyncModel instance, so they follow that model's
     * current setting.
     */
    private static IChangeHistorySyncReport getSyncReport(IWorkspaceConnection targetWorkspace, IWorkspaceConnection sourceWorkspace, IProgressMonitor monitor)
         throws TeamRepositoryException
    {
        int flags = ((ComponentSyncModel) ComponentSyncModel.getInstance()).getCompareToFlags();
        // The fetch goes through the SyncCache singleton, and only the syncReport field of what it
        // returns is kept.
        IChangeHistorySyncReport syncReport = SyncCache.get().fetch(targetWorkspace, sourceWorkspace, flags, monitor).syncReport;
        return syncReport;
    }

	/**
	 * Builds the handler the update operation calls when it needs a decision. Each callback
	 * records what it was shown into one of the given result lists and returns an instruction
	 * fixed in advance from the parameters. Out-of-sync and commit decisions are handed to
	 * handlers built by VerifyOutOfSyncUtil and CommitUtil.
	 */
	private static WorkspaceUpdateDilemmaHandler getWorkspaceUpdateDilemmaHandler(
	    final ParmsWorkspaceUpdate parms,
	    final List<ConfigurationDescriptorDTO> componentFlowAdditions,
	    final List<ConfigurationDescriptorDTO> componentFlowDeletions,
	    final List<ConfigurationDescriptorDTO> componentReplacementCandidates,
	    final List<ConfigurationDescriptorDTO> disconnectedComponents,
	    final List<ConfigurationDescriptorDTO> configurationsWithPendingChanges,
	    final List<LineDelimiterErrorDTO> lineDelimiterErrors,
	    final List<ShareDTO> outOfSyncShares,
	    final List<ProblemChangeSetsDTO> activeChangeSetsEncountered,
        final List<ProblemChangeSetsDTO> activeChangeSetsOverlapEncountered,
        final List<GapChangeSetsDTO> gapEncountered
    )
	    throws TeamRepositoryException
	{
	    
        // Declared without values and assigned exactly once in one branch or the other. That keeps
        // them effectively final, which Java requires before the anonymous class below can capture
        // them.
        int componentReplacementCandidatesInstruction;
        int componentFlowInstruction;
        int disconnectedComponentsInstruction;
        int staleDataInstruction;
        int activeChangeSetsInstruction;
        int activeChangeSetsOverlapInstruction;
        int gapInstruction;
        
		// With no dilemma handler parameters, every decision here is answered with 2 (fail), so
		// any dilemma stops the update. Pending changes are decided separately by CommitUtil
		// below.
		if (parms.workspaceUpdateDilemmaHandler == null)
		{
			// default every instruction to fail (2)
			componentReplacementCandidatesInstruction = 2;
			// The same fail default applies to component flow, disconnected components, stale
			// data, active change sets, overlap and gaps.
			componentFlowInstruction = 2;
			disconnectedComponentsInstruction = 2;
			staleDataInstruction = 2;
			activeChangeSetsInstruction = 2;
			activeChangeSetsOverlapInstruction = 2;
		    gapInstruction = 2;
		}
		else
		{
			// get user defined values
		    final ParmsWorkspaceUpdateDilemmaHandler dilemmaParms = parms.workspaceUpdateDilemmaHandler;
            // Each direction string is parsed by getInstruction. A value it does not recognise
            // throws IllegalArgumentException before the operation is even built.
            componentReplacementCandidatesInstruction = getInstruction(dilemmaParms.componentReplacementCandidatesDirection, true, "workspaceUpdateDilemmaHandler.componentReplacementCandidatesDirection");
            componentFlowInstruction = getInstruction(dilemmaParms.componentFlowDirection, true, "workspaceUpdateDilemmaHandler.componentFlowDirection");
            // Disconnected components and stale data pass false, so an error message for them
            // lists only cancel, continue and fail.
            disconnectedComponentsInstruction = getInstruction(dilemmaParms.disconnectedComponentsDirection, false, "workspaceUpdateDilemmaHandler.disconnectedComponentsDirection");
            staleDataInstruction = getInstruction(dilemmaParms.staleDataDirection, false, "workspaceUpdateDilemmaHandler.staleDataDirection");
            // These three pass field labels without the workspaceUpdateDilemmaHandler prefix, so
            // their error messages name the field on its own.
            activeChangeSetsInstruction = getInstruction(dilemmaParms.activeChangeSetsDirection, true, "activeChangeSetsDirection");
            activeChangeSetsOverlapInstruction = getInstruction(dilemmaParms.activeChangeSetsOverlapDirection, true, "activeChangeSetsOverlapDirection");
            gapInstruction = getInstruction(dilemmaParms.gapDirection, true, "gapDirection");
        }
        
		// get the instruction for unchecked in changes
		int pendingChangesInstruction = CommitUtil.getUncheckedInChangesInstruction(parms.pendingChangesDilemmaHandler);
		
		// set up the anonymous dilemma handler
		WorkspaceUpdateDilemmaHandler workspaceUpdateDilemmaHandler = new WorkspaceUpdateDilemmaHandler()
		{
            // prepare the out of sync dilemma handler
            final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions, outOfSyncShares);
            
            // prepare the commit dilemma handler
            final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(parms.pendingChangesDilemmaHandler, outOfSyncDilemmaHandler, lineDelimiterErrors, WorkspaceUpdateUtil.request);

            // The two handler fields above are set up in textual order when this object is
            // created, and the commit handler is given the out-of-sync handler. Here the candidate
            // configurations are translated into DTOs and appended to the result before the preset
            // instruction is returned.
            @Override
			public int componentReplacementCandidates(Collection<ConfigurationDescriptor> replaceConfigurations)
			{
		        WorkspaceUpdateUtil.recordConfigurationDescriptors(replaceConfigurations, componentReplacementCandidates);
		        return componentReplacementCandidatesInstruction;
			}

			// Both collections are recorded, added into the additions list and removed into the
			// deletions list, and one instruction answers for both.
			@Override
			public int componentsToBeAddedOrRemoved(Collection<ConfigurationDescriptor> added, Collection<ConfigurationDescriptor> removed)
			{
                WorkspaceUpdateUtil.recordConfigurationDescriptors(added, componentFlowAdditions);
                WorkspaceUpdateUtil.recordConfigurationDescriptors(removed, componentFlowDeletions);
				return componentFlowInstruction;
			}

			// Records the disconnected configurations so the caller can see which ones triggered
			// this decision.
			@Override
			public int disconnectedComponents(Collection<ConfigurationDescriptor> configurations)
			{
                WorkspaceUpdateUtil.recordConfigurationDescriptors(configurations, disconnectedComponents);
			    return disconnectedComponentsInstruction;
			}

			// The same commit handler instance is returned on every call; it was built once, when
			// this handler was created.
			@Override
			public CommitDilemmaHandler getCommitDilemmaHandler()
			{
			    return commitDilemmaHandler;
			}

			// The answer does not depend on which workspaces are stale; nothing is recorded, and
			// the preset instruction is returned.
			@Override
			public int staleData(IWorkspaceConnection workspaceConnection, IWorkspaceConnection sourceWorkspaceConnection)
			{
				return staleDataInstruction;
			}

			// Only the configurations, which are the map keys, are recorded; the local changes
			// themselves are not copied into the result.
			@Override
			public int uncheckedInChanges(Map<ConfigurationDescriptor, Collection<ILocalChange>> changes)
			{
		         WorkspaceUpdateUtil.recordConfigurationDescriptors(changes.keySet(), configurationsWithPendingChanges);
				 return pendingChangesInstruction;
			}

		     // Out of Sync Dilemma Methods
		     
		     @Override
		     public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync)
		     {
		         // allow delegation
		         return outOfSyncDilemmaHandler.outOfSync(sharesOutOfSync);
		     }
		     // This and the out-of-sync callbacks below return whatever the out-of-sync handler
		     // returns. That handler was given the result's outOfSyncShares list and the caller's
		     // out-of-sync instructions.
		     @Override
		     public boolean willIgnoreAllSharesOutOfSync()
		     {
	             // allow delegation
	             return outOfSyncDilemmaHandler.willIgnoreAllSharesOutOfSync();
	         }
             // Collisions, removed shares and out-of-sync shares are passed on together in one
             // call.
             @Override
		     public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares, Collection<IShareOutOfSync> outOfSyncShares)
		     {
		         // allow delegation
	             return outOfSyncDilemmaHandler.collision(collisions, removedShares, outOfSyncShares);
		     }
		     // Decisions about invalid load requests are left entirely to the out-of-sync handler.
		     @Override
		     public int invalidLoadRequest(Collection<IInvalidLoadRequest> invalidLoadRequests)
		     {
		         // allow delegation
	             return outOfSyncDilemmaHandler.invalidLoadRequest(invalidLoadRequests);
		     }
		     // Decisions about new items to load are left entirely to the out-of-sync handler.
		     @Override
		     public int newItemsToLoad(Collection<IShareableToLoad> sharesToLoad)
		     {
		         // allow delegation
	             return outOfSyncDilemmaHandler.newItemsToLoad(sharesToLoad);
		     }
		     // Decisions about overlapping load requests are left entirely to the out-of-sync
		     // handler.
		     @Override
		     public int overlappingLoadRequests(Collection<ILoadOverlap> foldersOverlapping)
		     {
		         // allow delegation
	             return outOfSyncDilemmaHandler.overlappingLoadRequests(foldersOverlapping);
		     }

		     // Active Change Sets Dilemma Methods
		     
			@Override
            public int activeChangeSets(IWorkspaceConnection workspace, Collection<IChangeSetHandle> activeChangeSets)
            {
                // A null collection of change sets records nothing, but the preset instruction is
                // still returned.
                if (activeChangeSets != null)
                {
                    // Each call adds one DTO that pairs the workspace with its active change sets,
                    // so repeated calls build up one entry per call.
                    activeChangeSetsEncountered.add(CoreUtil.translateProblemChangeSetsDTO(workspace, activeChangeSets)); 
                }
                return activeChangeSetsInstruction;
            }

            // For overlaps the null test is on the destination list rather than on the incoming
            // change sets.
            @Override
            public int activeChangeSetsOverlap(IWorkspaceConnection workspace, Collection<? extends IChangeSetHandle> activeChangeSets)
            {
                // When the list exists, each call appends one DTO built from the workspace and the
                // overlapping change sets.
                if (activeChangeSetsOverlapEncountered != null)
                {
                    activeChangeSetsOverlapEncountered.add(CoreUtil.translateProblemChangeSetsDTO(workspace, activeChangeSets)); 
                }
                return activeChangeSetsOverlapInstruction;
            }
            
            // Gap Sets Dilemma Methods
		     
            @Override
            public int gap(IWorkspaceConnection workspace, List<IChangeSetHandle> changeSetsWithGap, boolean handlingSuspended)
            {
                // When the destination list exists, the handlingSuspended flag is carried into the
                // recorded DTO together with the change sets that have the gap.
                if (gapEncountered != null)
                {
                    gapEncountered.add(CoreUtil.translateGapProblemChangeSetsDTO(workspace, changeSetsWithGap, handlingSuspended)); 
                }
                return gapInstruction;
            }
		};
		
		// The returned handler captures the parameters and the result lists, so every callback
		// during the run writes into the same result object.
		return workspaceUpdateDilemmaHandler;
	}

    /**
     * Appends one translated DTO for each descriptor to the destination list, keeping the order of
     * iteration. A null destination list makes the call do nothing.
     */
    private static void recordConfigurationDescriptors(Collection<ConfigurationDescriptor> configurationDescriptors, List<ConfigurationDescriptorDTO> configurationDescriptorDTOs)
    {
        if (configurationDescriptorDTOs == null)
        {
            return;
        }
        // An empty collection adds nothing; duplicate descriptors produce duplicate DTOs, since
        // nothing is checked before adding.
        for (ConfigurationDescriptor configurationDescriptor : configurationDescriptors)
        {
            // Each descriptor is translated on its own by CoreUtil before being added to the
            // result list.
            ConfigurationDescriptorDTO configurationDescriptorDTO = CoreUtil.translateConfigurationDescriptor(configurationDescriptor); 
            configurationDescriptorDTOs.add(configurationDescriptorDTO);
        }
    }

    /**
     * Parses direction strings for their actual value
     * @param direction - direction to parse
     * @param noIsValidDirection - if no is a valid direction or not
     * @param field - the field name label for error messages
     * @return int - the instruction value (0 continue, 1 cancel, 2 fail, 3 no)
     */
	private static int getInstruction(String direction, boolean noIsValidDirection, final String field)
	{
		// Starts at 2 (fail). The branches below map exact, case-sensitive strings: "cancel" gives
		// 1, "continue" gives 0, while "Cancel" falls through to the error.
		int instruction = 2;
		if ("continue".equals(direction))
		{
		    instruction = 0;
		}
		else if (direction == null)
		{
		    // A missing direction is treated like "fail" rather than rejected.
		    instruction = 2;
		}
		else if ("cancel".equals(direction))
		{
			instruction = 1;
		}
		else if ("fail".equals(direction))
		{
			instruction = 2;
		}
		else if ("no".equals(direction))
		{
			// "no" is mapped to 3 whatever noIsValidDirection says; the flag only changes which
			// values the error message below lists.
			instruction = 3;
		}
		else
		{
		    // With the flag set, an unknown value such as "skip" for componentFlowDirection
		    // produces a message listing four choices; otherwise it lists three.
		    if (noIsValidDirection)
		    {
		        throw new IllegalArgumentException(NLS.bind("Invalid value {0} of {1} must be one of {2}, {3}, {4} or {5}", new Object[] { direction, field, "cancel", "continue", "no", "fail" }));
		    }
			throw new IllegalArgumentException(NLS.bind("Invalid value {0} of {1} must be one of {2}, {3}, or {4}", new Object[] { direction, field, "cancel", "continue", "fail" }));
		}
		// Reached only for null or one of the four known strings; every other value has already
		// thrown.
		return instruction;
	}
}
