package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.IChangeSetSummary;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.IFilesystemService;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.common.IWorkspaceCompareReport;
import com.ibm.team.filesystem.common.internal.dto.ConflictResolution;
import com.ibm.team.filesystem.common.internal.dto.ConflictResolution2;
import com.ibm.team.filesystem.common.internal.dto.ConflictResolutionReport;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport2;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.LoadTree;
import com.ibm.team.filesystem.common.internal.dto.LocalChangeUndoReport;
import com.ibm.team.filesystem.common.internal.dto.LogicalConflictReport;
import com.ibm.team.filesystem.common.internal.dto.OverlapRequest;
import com.ibm.team.filesystem.common.internal.dto.OverlapResponse;
import com.ibm.team.filesystem.common.internal.dto.SharePoint;
import com.ibm.team.filesystem.service.internal.conflicts.ConflictUtilsNew;
import com.ibm.team.filesystem.service.internal.operations.ApplyAcceptedOperation;
import com.ibm.team.filesystem.service.internal.operations.BlameOperation;
import com.ibm.team.filesystem.service.internal.operations.CompareOperation;
import com.ibm.team.filesystem.service.internal.operations.DetectOverlapOperation;
import com.ibm.team.filesystem.service.internal.operations.FileTreeOperation;
import com.ibm.team.filesystem.service.internal.operations.IncrementalUpdateOperation;
import com.ibm.team.filesystem.service.internal.operations.InterpretChangesOperation;
import com.ibm.team.filesystem.service.internal.operations.LocalChangeUndoOperation;
import com.ibm.team.filesystem.service.internal.operations.MarkAsMergedOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.dto.ComponentStateSummary;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.SyncTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Server side implementation of {@link IFilesystemService}. It provides operations such as
 * computing conflict reports, loading file trees and computing blame for a file.
 */
public class FilesystemServiceInternal implements IFilesystemService {

	/**
	 * Every operation reaches the SCM and repository services through this helper.
	 */
	private ServiceHelper services;

	public FilesystemServiceInternal(ServiceHelper services) {
		this.services = services;
	}

	/**
	 * Converting local physical change set based conflict reports into logical changes and place them in a logical change report.
	 * 
	 * @param workspaceHandle The workspace for the report
	 * @param conflictReports Conflict reports of the workspace to be interpreted
	 * @param syncTimes 	  Sync times of the local sync and change set history
	 * @param monitor 		  Progress monitor
	 * @return {@link LogicalConflictReport}
	 * @throws TeamRepositoryException
	 */
	public ILogicalConflictReport interpretConflicts(IWorkspaceHandle workspaceHandle, IItemConflictReport[] conflictReports, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		// Validation happens here rather than in the static overload, which other callers may
		// reach with already validated times.
		services.getScmFsService().validateSyncTimes(syncTimes);
		return interpretConflicts(services, workspaceHandle, null, conflictReports, syncTimes, monitor);
	}
	
	/**
	 * Shared by the public overload and other server code. It does not validate sync times itself,
	 * so every caller must have done so first. remoteDescriptor may be null for a local-only
	 * report.
	 */
	public static ILogicalConflictReport interpretConflicts(ServiceHelper services, IWorkspaceHandle workspaceHandle, RemoteRepoDescriptor remoteDescriptor, IItemConflictReport[] conflictReports, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
				LogicalConflictReport result = FilesystemDTOFactory.eINSTANCE.createLogicalConflictReport();
				// hash the conflicts to be able to traverse the components.
				HashMap<UUID, ArrayList<IItemConflictReport>> componentConflictMap = new HashMap<UUID, ArrayList<IItemConflictReport>>();
				// Components are kept in first-seen order so the report lists changes grouped by
				// component, in the order their first conflict appears in conflictReports.
				ArrayList<IComponentHandle> components = new ArrayList<IComponentHandle>();
				Iterator<IComponentHandle> iComponents;
				
				// An empty conflictReports array yields an empty report; a null array fails here.
				for (int i = 0; i < conflictReports.length; i++) {
					IComponentHandle component = conflictReports[i].getComponent();
					// get list of conflicts
					ArrayList<IItemConflictReport> conflicts = componentConflictMap.get(component.getItemId());
					if (conflicts == null) {
						components.add(component);
						conflicts = new ArrayList<IItemConflictReport>();
						componentConflictMap.put(component.getItemId(), conflicts);
					}
					conflicts.add(conflictReports[i]);
				}

				// Calculate the changes per component
				iComponents = components.iterator();
				while (iComponents.hasNext()) {
					IComponentHandle component = iComponents.next();
					// Never null here, because every component in the list was given a list when
					// it was first seen.
					ArrayList<IItemConflictReport> conflicts = componentConflictMap.get(component.getItemId());
					
					ConflictUtilsNew conflictUtils = new ConflictUtilsNew(workspaceHandle, component, conflicts, remoteDescriptor, services, syncTimes);
					ConfigurationHandle configHandle = services.getScmFsService().retrieveConfigHandleFromWorkspace(workspaceHandle, component);
					conflictUtils.calcLogicalConflicts(configHandle, monitor);
					
					// Results are appended component by component, so each list in the report
					// holds one component's entries before the next component's.
					result.getConflicts().addAll(conflictUtils.getConflicts());
					result.getPendingChanges().addAll(conflictUtils.getPendingWork());
					result.getDeferredChanges().addAll(conflictUtils.getDeferredWork());
			}
			return result;
	}

	/**
	 * Unlike interpretConflicts, this fetches the physical conflict report itself and attaches it
	 * to the result beside the logical changes.
	 */
	public ILogicalConflictReport conflictReport(IWorkspaceHandle workspaceHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		services.getScmFsService().validateSyncTimes(syncTimes);
		
		LogicalConflictReport result = FilesystemDTOFactory.eINSTANCE.createLogicalConflictReport();
		// The physical report is computed under the given sync times after they have been
		// validated above.
		IUpdateReport conflictRpt = services.getScmService().conflictReport(workspaceHandle, syncTimes, monitor);
		result.setConflictReport(conflictRpt);

        Collection<IItemConflictReport> conflictReports = conflictRpt.conflicts();
        
        // hash the conflicts to be able to traverse the components.
        HashMap<UUID, ArrayList<IItemConflictReport>> componentConflictMap = new HashMap<UUID, ArrayList<IItemConflictReport>>();
        // Only components reported as affected are processed below; a conflict whose component is
        // missing from this list is grouped into the map but never interpreted.
        Collection<? extends IComponentHandle> components = conflictRpt.getAffectedComponents();
        
        for (IItemConflictReport conflictReport : conflictReports) {
        	IComponentHandle componentHandle = conflictReport.getComponent();
        	// get list of conflicts
        	ArrayList<IItemConflictReport> conflicts = componentConflictMap.get(componentHandle.getItemId());
        	if (conflicts == null) {
        		conflicts = new ArrayList<IItemConflictReport>();
        		componentConflictMap.put(componentHandle.getItemId(), conflicts);
        	}
        	conflicts.add(conflictReport);
        }
            
        // Calculate the changes per component
        Iterator<? extends IComponentHandle> iComponents = components.iterator();
        while (iComponents.hasNext()) {
        	IComponentHandle component = iComponents.next(); 
        	// This is null for an affected component that has no item conflicts, and that null is
        	// passed straight into ConflictUtilsNew.
        	ArrayList<IItemConflictReport> conflicts = componentConflictMap.get(component.getItemId());
        	
       		ConflictUtilsNew conflictUtils = new ConflictUtilsNew(workspaceHandle, component, conflicts, null, services, syncTimes);
       		ConfigurationHandle configHandle = services.getScmFsService().retrieveConfigHandleFromWorkspace(workspaceHandle, component);
       		conflictUtils.calcLogicalConflicts(configHandle, monitor);
       		result.getConflicts().addAll(conflictUtils.getConflicts());
       		result.getPendingChanges().addAll(conflictUtils.getPendingWork());
            result.getDeferredChanges().addAll(conflictUtils.getDeferredWork());
                }
        return result;
	}

	/**
	 * Apply incremental updates to the local file system for the given workspace
	 * using the delta in the IUpdateReport.
	 * 
	 * @param workspaceHandle workspace that needs to be updated
	 * @param delta delta report to apply
	 * @param excludedComponents components which shouldn't be affected by the update
	 * @param currentShares the current shares for the workspace
	 * @param includeFileContents whether or not you want the contents of the files in the FileItemUpdate object
	 * @param updatesToProcess The number of updates to process
	 * @param syncTimes Sync times of the change history and local sync
	 * @param monitor 
	 *            A progress monitor to send feedback to the user or
	 *            {@code null}
	 */
	public FileAreaUpdateReport incrementalFileLoadStream(IWorkspaceHandle workspaceHandle,
	    	IUpdateReport delta, IComponentHandle[] excludedComponents, SharePoint[] currentShares,
	    	final boolean includeFileContents,  final int updatesToProcess, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		// Sync times are checked before the operation is built so that invalid times fail before
		// any update is computed.
		services.getScmFsService().validateSyncTimes(syncTimes);

		//create the update operation
		IncrementalUpdateOperation op = new IncrementalUpdateOperation(workspaceHandle, delta, 
											excludedComponents, currentShares,
											includeFileContents, updatesToProcess, services, syncTimes);
		// This first variant disables every optional feature. Variant 2 enables symbolic links,
		// variant 3 adds versionable properties, and variant 4 enables all four flags.
		op.supportSymbolicLinks(false);
		op.supportsVersionableProperties(false);
		op.supportsSymbolicLinkTypes(false);
		op.supportsVersionablePermissions(false);
		
		op.run(monitor);
				
		FileAreaUpdateReport updates = op.getIncrementalUpdates();

		return updates;
	}
	
	/**
	 * Retrieve a load tree for the given items of a workspace or baseline
	 * 
	 * @param connectionHandle Either a IWorkspaceHandle or an IBaselineHandle
	 * @param versionableHandles The objects to get the load tree for
	 * @param depth the number of levels deep that we should fetch
	 * @param includeFileContents whether or not you want the contents of the files in the FileItemUpdate object
	 * @param syncTimes Sync times of the change history and local sync
	 * @param monitor 
	 *            A progress monitor to send feedback to the user or
	 *            {@code null}
	 * @return A load tree for the requested objects
	 */
	public LoadTree getFileTreeByVersionable(IContextHandle connectionHandle, IComponentHandle component, 
	    		IVersionableHandle[] versionableHandles, int depth, boolean includeFileContents, 
				ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		ConfigurationHandle configHandle;
		// Any context other than a workspace is cast to IBaselineHandle; any other handle type
		// fails here with a ClassCastException.
		if (connectionHandle instanceof IWorkspaceHandle)
			configHandle = services.getScmFsService().retrieveConfigHandleFromWorkspace((IWorkspaceHandle)connectionHandle, component);
		else
			configHandle = services.getScmFsService().retrieveConfigHandleFromBaseline((IBaselineHandle)connectionHandle);
		// The symbolic link, symbolic link type and property flags are set below; the permissions
		// flag is left at the operation's default.
		FileTreeOperation op = new FileTreeOperation(services, configHandle, connectionHandle, component, versionableHandles, depth, includeFileContents, syncTimes);
		// This first variant turns symbolic links off. Variant 2 turns them on, variant 3 also
		// adds properties, and variant 4 turns on every flag, including permissions.
		op.supportSymbolicLinks(false);
		op.supportsSymbolicLinkTypes(false);
		op.supportsVersionableProperties(false);
		op.run(monitor);
		return op.getFileAreaUpdates();
	}
	/**
	 * Undoes local changes for the given component.
	 * 
	 * @param connectionHandle 
	 * 					Either IWorkspaceHandle or IBaselineHandle
	 * @param component
	 * 					The component for which to undo the changes
	 * @param deletesToUndo
	 * 					Versionable handles whose deletion should be undone
	 * @param syncTimes 
	 * 					Sync times of the change history and local sync
	 * @param monitor 
	 * 					A progress monitor to send feedback to the user or {@code null}
	 * @return
	 * 					An object that contains the incremental updates to the local file
	 * @throws TeamRepositoryException
	 */
	public LocalChangeUndoReport localChangeUndo(IContextHandle connectionHandle, IComponentHandle component, IVersionableHandle[] deletesToUndo, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		// Sync times are validated before the configuration is resolved or anything is undone.
		services.getScmFsService().validateSyncTimes(syncTimes);

		ConfigurationHandle configHandle;
		// Same rule as the load tree methods: any non-workspace context is treated as a baseline.
		if (connectionHandle instanceof IWorkspaceHandle)
			configHandle = services.getScmFsService().retrieveConfigHandleFromWorkspace((IWorkspaceHandle)connectionHandle, component);
		else
			configHandle = services.getScmFsService().retrieveConfigHandleFromBaseline((IBaselineHandle)connectionHandle);
		LocalChangeUndoOperation op = new LocalChangeUndoOperation(configHandle, connectionHandle, component, deletesToUndo, services, syncTimes);
		op.run(monitor);
		LocalChangeUndoReport updates = op.getIncrementalUpdates();
		
		return updates;
	}

	/**
	 * This method will return the blame log for the given file item in the context of the given baseline
	 * 
	 * @param baselineHandle The context for the blame call
	 * @param fileItemHandle The file to get the blame for
	 * @param changeSetHandle The change set to find blame for
	 * @param syncTimes Sync times of any local sync and change history
	 * @param monitor Progress monitor
	 * @return Array of change sets responsible for the history
	 * @throws TeamRepositoryException
	 */
	public IChangeSetHandle[] getBlame(IBaselineHandle baselineHandle, IFileItemHandle fileItemHandle, IChangeSetHandle changeSetHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		services.getScmFsService().validateSyncTimes(syncTimes);
		
		// The baseline alone is the blame context, so no state id lookup is done here.
		return new BlameOperation(baselineHandle, services).getBlame(fileItemHandle, changeSetHandle, monitor);
	}

	/**
	 * This method is basically the same as getBlame but operates with a workspace and will ensure that the file handle
	 * specifies a state id that is in that workspace.
	 * 
	 * @param workspaceHandle
	 * @param fileItemHandle
	 * @param changeSetHandle
	 * @param syncTimes
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IChangeSetHandle[] getBlameWS(IWorkspaceHandle workspaceHandle, IComponentHandle component, IFileItemHandle fileItemHandle, IChangeSetHandle changeSetHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		services.getScmFsService().validateSyncTimes(syncTimes);

		//check to see if the item handle has a state code
		if (!fileItemHandle.hasStateId() && changeSetHandle == null)
		{
			//get the item and get the current state
    		IFileItem fi = (IFileItem)services.getScmService().configurationFetch(ServiceConfigurationProvider.FACTORY.create(workspaceHandle, component), 
    												new IVersionableHandle[] {fileItemHandle}, IRepositoryItemService.COMPLETE, syncTimes, null)[0];
    		// A null entry means the file is not in the workspace's configuration for this
    		// component, so there is no state to blame.
    		if (fi == null)
    			throw new TeamRepositoryException(Messages.getString("FilesystemServiceInternal.0")); //$NON-NLS-1$
    		
    		//make a new versionable handle with the state id from the current file item
    		fileItemHandle = (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(fileItemHandle.getItemId(), fi.getStateId());
		}
			
		
		// By this point the handle carries a state id unless the caller supplied a change set.
		return new BlameOperation(workspaceHandle, component, services).getBlame(fileItemHandle, changeSetHandle, monitor);
	}

	public ConflictResolutionReport markAsMerged(IWorkspaceHandle workspaceHandle, ILogicalChange[] changesToMarkAsMerged, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		// The workspace is locked before the conflict report is fetched, so the report and the
		// merge below are computed under the lock rather than against a state read earlier.
		lockWorkspace(workspaceHandle, changesToMarkAsMerged, syncTimes);

		IUpdateReport physicalConflictReport = services.getScmService().conflictReport(workspaceHandle, syncTimes, monitor);
		Collection conflicts = physicalConflictReport.conflicts();
		
		// The logical report is rebuilt here from the physical report just fetched; it is not
		// taken from the caller. The public overload validates sync times a second time after
		// lockWorkspace has already done so.
		ILogicalConflictReport logicalConflictReport = interpretConflicts(workspaceHandle, (IItemConflictReport[]) conflicts.toArray(new IItemConflictReport[conflicts.size()]), syncTimes, monitor);
		
		List changes = Arrays.asList(changesToMarkAsMerged);
		MarkAsMergedOperation op = new MarkAsMergedOperation(services, workspaceHandle, changes, physicalConflictReport, logicalConflictReport, null);
		// This is the only difference from markAsMerged2: versionable properties are not handled
		// here, and are handled there.
		op.supportsVersionableProperties(false);
		ConflictResolutionReport result = op.run(monitor);
		
		return result;
	}

	public ConflictResolutionReport markAsMerged2(IWorkspaceHandle workspaceHandle, ILogicalChange[] changesToMarkAsMerged, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		lockWorkspace(workspaceHandle, changesToMarkAsMerged, syncTimes);

		IUpdateReport physicalConflictReport = services.getScmService().conflictReport(workspaceHandle, syncTimes, monitor);
		Collection conflicts = physicalConflictReport.conflicts();
		
		ILogicalConflictReport logicalConflictReport = interpretConflicts(workspaceHandle, (IItemConflictReport[]) conflicts.toArray(new IItemConflictReport[conflicts.size()]), syncTimes, monitor);
		
		List changes = Arrays.asList(changesToMarkAsMerged);
		MarkAsMergedOperation op = new MarkAsMergedOperation(services, workspaceHandle, changes, physicalConflictReport, logicalConflictReport, null);
		// Identical to markAsMerged except that versionable properties are included in the merge.
		op.supportsVersionableProperties(true);
		ConflictResolutionReport result = op.run(monitor);
		
		return result;
	}
	
	/**
	 * Locks the workspace and validates the sync times
	 * 
	 * @param workspaceHandle 
	 * 						The handle to lock
	 * @param syncTimes 
	 * 						Any local and change history sync times
	 * @throws TeamRepositoryException
	 */
	private void lockWorkspace(IWorkspaceHandle workspaceHandle, ILogicalChange[] changes, ISynchronizationTimes[] syncTimes) throws TeamRepositoryException {
		// Only the given workspace is locked. It is entered in the map with a null component
		// collection.
		HashMap<IWorkspaceHandle, Collection<IComponentHandle>> componentsToLock = new HashMap<IWorkspaceHandle, Collection<IComponentHandle>>();
		componentsToLock.put(workspaceHandle, null);
		// Sync times are validated after the lock is taken, so validation is done while the lock
		// is held.
		services.getScmFsService().lock(Collections.singleton(workspaceHandle), componentsToLock);

		//make sure the times are valid
		services.getScmFsService().validateSyncTimes(syncTimes);
	}
	
	/**
	 * Applying the user's merge choices for the selected logical changes
	 * 
	 * @param workspaceHandle 
	 * 						The handle of the workspace for the merge operation
	 * @param changesToOverride 
	 * 						The logical changes to apply the actions to
	 * @param resolutions 
	 * 						List of actions for their associated logical changes
	 * @param syncTimes 
	 * 						Sync times of the change history and local sync
	 * @param monitor 
	 * 						Progress monitor
	 * @return 
	 * 						The conflict resolution report
	 * @throws TeamRepositoryException
	 */
	public ConflictResolutionReport applyAccepted(IWorkspaceHandle workspaceHandle, ILogicalChange[] changesToOverride, 
		ConflictResolution[] resolutions, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		
		// Maps each changed item's id to its component so each resolution can be given a
		// component. If two changes share an item id, the later one wins.
		Map<UUID, IComponentHandle> components = new HashMap<UUID, IComponentHandle>();
		for (int i = 0; i < changesToOverride.length; i++) {
			components.put(changesToOverride[i].item().getItemId(), changesToOverride[i].component()) ;
		}
		// The converted array keeps the same length and order as resolutions.
		ConflictResolution2[] resolutions2 = new ConflictResolution2[resolutions.length];
		for (int i = 0; i < resolutions.length; i++) {
			resolutions2[i] = FilesystemDTOFactory.eINSTANCE.createConflictResolution2();
			// A resolution whose item matches none of changesToOverride gets a null component.
			resolutions2[i].setComponent(components.get(resolutions[i].getItem().getItemId()));
			resolutions2[i].setItem(resolutions[i].getItem());
			resolutions2[i].setName(resolutions[i].getName());
			resolutions2[i].setParent(resolutions[i].getParent());
		}
		
		// applyAccepted2 does the locking and sync time validation, so this conversion step does
		// neither.
		return applyAccepted2(workspaceHandle, changesToOverride, resolutions2, syncTimes, monitor);
	}

	/**
	 * Applying the user's merge choices for the selected logical changes.
	 * 
	 * @param workspaceHandle 
	 * 						The handle of the workspace for the merge operation
	 * @param changesToOverride 
	 * 						The logical changes to apply the actions to
	 * @param resolutions 
	 * 						List of actions for their associated logical changes
	 * @param syncTimes 
	 * 						Sync times of the change history and local sync
	 * @param monitor 
	 * 						Progress monitor
	 * @return 
	 * 						The conflict resolution report
	 * @throws TeamRepositoryException
	 */
	public ConflictResolutionReport applyAccepted2(IWorkspaceHandle workspaceHandle, ILogicalChange[] changesToOverride, 
		ConflictResolution2[] resolutions, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		// Lock and validate before computing any report, as in markAsMerged.
		lockWorkspace(workspaceHandle, changesToOverride, syncTimes);

		IUpdateReport physicalConflictReport = services.getScmService().conflictReport(workspaceHandle, syncTimes, monitor);
		Collection conflicts = physicalConflictReport.conflicts();
		
		ILogicalConflictReport logicalConflictReport = interpretConflicts(workspaceHandle, (IItemConflictReport[]) conflicts.toArray(new IItemConflictReport[conflicts.size()]), syncTimes, monitor);
		
		List<ILogicalChange> changes = Arrays.asList(changesToOverride);
		List<ConflictResolution2> resolutionInfo = Arrays.asList(resolutions);
		ApplyAcceptedOperation op = new ApplyAcceptedOperation(services, workspaceHandle, changes, resolutionInfo, physicalConflictReport, logicalConflictReport, null);
		ConflictResolutionReport result = op.run(monitor);
		
		return result;
	}

	/**
	 * Retrieve a load tree for the given items of a workspace or baseline
	 * 
	 * @param connectionHandle Either a IWorkspaceHandle or an IBaselineHandle
	 * @param versionableHandles The objects to get the load tree for
	 * @param depth the number of levels deep that we should fetch
	 * @param includeFileContents whether or not you want the contents of the files in the FileItemUpdate object
	 * @param syncTimes Sync times of the change history and local sync
	 * @param monitor 
	 *            A progress monitor to send feedback to the user or
	 *            {@code null}
	 * @return A load tree for the requested objects
	 */
	public LoadTree getFileTreeByVersionable2(IContextHandle connectionHandle, IComponentHandle component, 
	    		IVersionableHandle[] versionableHandles, int depth, boolean includeFileContents, 
				ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		ConfigurationHandle configHandle;
		if (connectionHandle instanceof IWorkspaceHandle)
			configHandle = services.getScmFsService().retrieveConfigHandleFromWorkspace((IWorkspaceHandle)connectionHandle, component);
		else
			configHandle = services.getScmFsService().retrieveConfigHandleFromBaseline((IBaselineHandle)connectionHandle);
		FileTreeOperation op = new FileTreeOperation(services, configHandle, connectionHandle, component, versionableHandles, depth, includeFileContents, syncTimes);
		op.supportSymbolicLinks(true);
		op.supportsSymbolicLinkTypes(false);
		op.supportsVersionableProperties(false);
		op.run(monitor);
		return op.getFileAreaUpdates();
	}

	/**
	 * Apply incremental updates to the local file system for the given workspace
	 * using the delta in the IUpdateReport.
	 * 
	 * @param workspaceHandle workspace that needs to be updated
	 * @param delta delta report to apply
	 * @param excludedComponents components which shouldn't be affected by the update
	 * @param currentShares the current shares for the workspace
	 * @param includeFileContents whether or not you want the contents of the files in the FileItemUpdate object
	 * @param updatesToProcess The number of updates to process
	 * @param syncTimes Sync times of the change history and local sync
	 * @param monitor 
	 *            A progress monitor to send feedback to the user or
	 *            {@code null}
	 */
	public FileAreaUpdateReport incrementalFileLoadStream2(IWorkspaceHandle workspaceHandle,
	    	IUpdateReport delta, IComponentHandle[] excludedComponents, SharePoint[] currentShares,
	    	final boolean includeFileContents,  final int updatesToProcess, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		services.getScmFsService().validateSyncTimes(syncTimes);

		//create the update operation
		IncrementalUpdateOperation op = new IncrementalUpdateOperation(workspaceHandle, delta, 
											excludedComponents, currentShares,
											includeFileContents, updatesToProcess, services, syncTimes);
		op.supportSymbolicLinks(true);
		op.supportsVersionableProperties(false);
		op.supportsSymbolicLinkTypes(false);
		op.supportsVersionablePermissions(false);
		
		op.run(monitor);
				
		FileAreaUpdateReport updates = op.getIncrementalUpdates();

		return updates;
	}

	/**
	 * Apply incremental updates to the local file system for the given workspace
	 * using the delta in the IUpdateReport.
	 * 
	 * @param workspaceHandle workspace that needs to be updated
	 * @param delta delta report to apply
	 * @param excludedComponents components which shouldn't be affected by the update
	 * @param currentShares the current shares for the workspace
	 * @param includeFileContents whether or not you want the contents of the files in the FileItemUpdate object
	 * @param updatesToProcess The number of updates to process
	 * @param syncTimes Sync times of the change history and local sync
	 * @param monitor 
	 *            A progress monitor to send feedback to the user or
	 *            {@code null}
	 */
	public FileAreaUpdateReport incrementalFileLoadStream3(IWorkspaceHandle workspaceHandle,
	    	IUpdateReport delta, IComponentHandle[] excludedComponents, SharePoint[] currentShares,
	    	final boolean includeFileContents,  final int updatesToProcess, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		services.getScmFsService().validateSyncTimes(syncTimes);

		//create the update operation
		IncrementalUpdateOperation op = new IncrementalUpdateOperation(workspaceHandle, delta, 
											excludedComponents, currentShares,
											includeFileContents, updatesToProcess, services, syncTimes);
		op.supportSymbolicLinks(true);
		op.supportsVersionableProperties(true);
		op.supportsSymbolicLinkTypes(false);
		op.supportsVersionablePermissions(false);
		
		op.run(monitor);
				
		FileAreaUpdateReport updates = op.getIncrementalUpdates();

		return updates;
	}

	/**
	 * Apply incremental updates to the local file system for the given workspace
	 * using the delta in the IUpdateReport.
	 * 
	 * @param workspaceHandle workspace that needs to be updated
	 * @param delta delta report to apply
	 * @param excludedComponents components which shouldn't be affected by the update
	 * @param includeFileContents whether or not you want the contents of the files in the FileItemUpdate object
	 * @param updatesToProcess The number of updates to process
	 * @param syncTimes Sync times of the change history and local sync
	 * @param monitor 
	 *            A progress monitor to send feedback to the user or
	 *            {@code null}
	 */
	public FileAreaUpdateReport2 incrementalFileLoadStream4(IWorkspaceHandle workspaceHandle,
	    	IUpdateReport delta, IComponentHandle[] excludedComponents, boolean includeFileContents,  final int updatesToProcess, 
	    	ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		services.getScmFsService().validateSyncTimes(syncTimes);

		//create the update operation
		IncrementalUpdateOperation op = new IncrementalUpdateOperation(workspaceHandle, delta, 
											excludedComponents, includeFileContents, updatesToProcess, services, syncTimes);
		// Unlike the older variants, this one takes no current shares, enables every flag, and
		// returns the FileAreaUpdateReport2 form.
		op.supportSymbolicLinks(true);
		op.supportsVersionableProperties(true);
		op.supportsSymbolicLinkTypes(true);
		op.supportsVersionablePermissions(true);
		
		op.run(monitor);
				
		// Only getIncrementalUpdates2 gives the FileAreaUpdateReport2 shape that this variant
		// returns.
		FileAreaUpdateReport2 updates = op.getIncrementalUpdates2();

		return updates;
	}

	/**
	 * Retrieve a load tree for the given items of a workspace or baseline
	 * 
	 * @param connectionHandle Either a IWorkspaceHandle or an IBaselineHandle
	 * @param versionableHandles The objects to get the load tree for
	 * @param depth the number of levels deep that we should fetch
	 * @param includeFileContents whether or not you want the contents of the files in the FileItemUpdate object
	 * @param syncTimes Sync times of the change history and local sync
	 * @param monitor 
	 *            A progress monitor to send feedback to the user or
	 *            {@code null}
	 * @return A load tree for the requested objects
	 */
	public LoadTree getFileTreeByVersionable3(IContextHandle connectionHandle, IComponentHandle component, 
	    		IVersionableHandle[] versionableHandles, int depth, boolean includeFileContents, 
				ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		ConfigurationHandle configHandle;
		if (connectionHandle instanceof IWorkspaceHandle)
			configHandle = services.getScmFsService().retrieveConfigHandleFromWorkspace((IWorkspaceHandle)connectionHandle, component);
		else
			configHandle = services.getScmFsService().retrieveConfigHandleFromBaseline((IBaselineHandle)connectionHandle);
		FileTreeOperation op = new FileTreeOperation(services, configHandle, connectionHandle, component, versionableHandles, depth, includeFileContents, syncTimes);
		op.supportSymbolicLinks(true);
		op.supportsSymbolicLinkTypes(false);
		op.supportsVersionableProperties(true);
		op.run(monitor);
		return op.getFileAreaUpdates();
	}
	
	/**
	 * Retrieve a load tree for the given items of a workspace or baseline
	 * 
	 * @param connectionHandle Either a IWorkspaceHandle or an IBaselineHandle
	 * @param versionableHandles The objects to get the load tree for
	 * @param depth the number of levels deep that we should fetch
	 * @param includeFileContents whether or not you want the contents of the files in the FileItemUpdate object
	 * @param syncTimes Sync times of the change history and local sync
	 * @param monitor 
	 *            A progress monitor to send feedback to the user or
	 *            {@code null}
	 * @return A load tree for the requested objects
	 */
	public LoadTree getFileTreeByVersionable4(IContextHandle connectionHandle, IComponentHandle component, 
	    		IVersionableHandle[] versionableHandles, int depth, boolean includeFileContents, 
				ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		ConfigurationHandle configHandle;
		if (connectionHandle instanceof IWorkspaceHandle)
			configHandle = services.getScmFsService().retrieveConfigHandleFromWorkspace((IWorkspaceHandle)connectionHandle, component);
		else
			configHandle = services.getScmFsService().retrieveConfigHandleFromBaseline((IBaselineHandle)connectionHandle);
		FileTreeOperation op = new FileTreeOperation(services, configHandle, connectionHandle, component, versionableHandles, depth, includeFileContents, syncTimes);
		op.supportSymbolicLinks(true);
		op.supportsSymbolicLinkTypes(true);
		op.supportsVersionableProperties(true);
		op.supportsVersionablePermissions(true);
		op.run(monitor);
		return op.getFileAreaUpdates();
	}
	
	/**
	 * This is used to make a summary of a change set for preview.
	 * 
	 * @param connectionHandle A workspace or baseline handle used as the
	 * 					context for the summary
	 * @param changeSets 
	 * 					The change sets to summarize
	 * @param syncTimes 
	 * 					Change history sync times
	 * @param monitor 
	 * 					Monitors progress
	 * @return 
	 * 					Change set summary details for the preview
	 * @throws TeamRepositoryException
	 */
	public IChangeSetSummary[] interpretChanges(IContextHandle connectionHandle, IChangeSetHandle[] changeSets, ISynchronizationTimes[] syncTimes,
			IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		InterpretChangesOperation op = new InterpretChangesOperation(connectionHandle, changeSets, services, syncTimes);
		// The closed change set filter is turned on only here; interpretChanges2 leaves the
		// operation at its default.
		op.hideMissingDetailsChangesInClosedChangeSets(true);
		return op.run(monitor);
	}

	/**
	 * This is basically the same as interpretChanges() but it does not hide missing details changes
	 * in closed change sets
	 * 
	 * @param connectionHandle A workspace or baseline handle used as the
	 * 					context for the summary
	 * @param changeSets 
	 * 					The change sets to summarize
	 * @param syncTimes 
	 * 					Change history sync times
	 * @param monitor 
	 * 					Monitors progress
	 * @return 
	 * 					Change set summary details for the preview
	 * @throws TeamRepositoryException
	 */
	public IChangeSetSummary[] interpretChanges2(IContextHandle connectionHandle, IChangeSetHandle[] changeSets, ISynchronizationTimes[] syncTimes,
			IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		// Same as interpretChanges, except the filter for missing details in closed change sets is
		// never set.
		InterpretChangesOperation op = new InterpretChangesOperation(connectionHandle, changeSets, services, syncTimes);
		return op.run(monitor);
	}

	/**
	 * Given an array of overlap requests an array of overlap responses will be returned.
	 *  
	 * @param overlapRequests 
	 * 					The ranges to calculate the overlap for
	 * @param syncTimes 
	 * 					Sync times of the change history and local sync
	 * @param monitor 
	 * 					Progress monitor
	 * @return 
	 * 					Overlap responses for the requests
	 * @throws TeamRepositoryException
	 */
	public OverlapResponse[] detectOverlap(OverlapRequest[] overlapRequests, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		DetectOverlapOperation op = new DetectOverlapOperation(services, overlapRequests, syncTimes);
		return op.run(monitor);
	}
	
	
	/**
	 * Gets the component states for the context.  For a workspace the workspace component state summaries
	 * are returned; for a baseline a single summary built from the baseline's configuration time.
	 * 
	 * @param context
	 * 					The baseline or workspace to get states for
	 * @param monitor 
	 * 					A progress monitor to send feedback to the user or {@code null}
	 * @return 
	 * 					An array of component state information
	 * @throws TeamRepositoryException
	 */
	public IComponentStateSummary[] getComponentStateSummaries(IContextHandle context, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		// Workspaces delegate entirely to the SCM service and may return several summaries.
		if (context instanceof IWorkspaceHandle)
			return services.getScmService().getWorkspaceComponentStateSummaries((IWorkspaceHandle)context, monitor);
		
		// Any non-workspace context is fetched and cast to Baseline, so another item type fails
		// here.
		Baseline baseline = (Baseline)services.getRepoItemService().fetchItem(context, IRepositoryItemService.COMPLETE);
		ComponentStateSummary summary = ScmDtoFactory.eINSTANCE.createComponentStateSummary();
		summary.setComponent(baseline.getComponent());
		// A baseline yields exactly one summary. Its configuration state and change history state
		// both take this single configuration time.
		ISyncTime syncTime = ISyncTime.FACTORY.getConfigTimeFor(baseline, null);
		long value = ((SyncTime)syncTime).getValue();
		summary.setConfigurationState(value);
		summary.setChangeHistoryState(value);
		
		return new IComponentStateSummary[] {summary};
	}
	
	/**
	 * Compares two workspaces and returns the changes between them.
	 * 
	 * @param localWorkspaceHandle
	 * 						The local workspace
	 * @param remoteWorkspaceHandle
	 * 						The workspace to compare against
	 * @param remoteRepositoryDescriptor
	 * 						Allows this api to compare workspaces in two different repositories. Can be null
	 * @param componentFilter
	 * 						Compares the remote workspace against the local one but only for the given components
	 * @param flags
	 * 						Compare flags
	 * @param monitor
	 * 						Monitors progress of the operation
	 * @return
	 * 						The workspace compare report
	 */
	public IWorkspaceCompareReport compareWorkspaces(IWorkspaceHandle localWorkspaceHandle, IWorkspaceHandle remoteWorkspaceHandle, 
		RemoteRepoDescriptor remoteRepositoryDescriptor, IComponentHandle[] componentFilter,
		int flags, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		// remoteRepositoryDescriptor may be null when both workspaces are in this repository.
		CompareOperation compareOperation = new CompareOperation(services, localWorkspaceHandle, remoteWorkspaceHandle, 
			remoteRepositoryDescriptor, componentFilter, flags);
		return compareOperation.run(monitor);
	}
	
	/**
	 * Configuration id looked up in the requesting context to pick a compatibility level.
	 */
	private static final String RTC_CONFIG = "com.ibm.team.rtc"; //$NON-NLS-1$

	public int getCompatabilityLevel(IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		// consult the requesting configuration to see what compatibility level applies
		String config = ComponentConfigurationContext.requestingConfiguration(RTC_CONFIG);
		// The check is an exact string match, so no version ordering is applied.
		if (config == null || !config.equals("2.0.0.2")) { //$NON-NLS-1$
			// config is unknown, return the current level
			return 4;
		}
		
		return 2;
	}
}
