package com.ibm.team.scm.common;

import com.ibm.team.links.common.ILink;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.IConsolidatedChangeSetsPathReport;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.dto.ComponentizedFolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshParameter;
import com.ibm.team.scm.common.internal.dto.ContributorRefreshResult;
import com.ibm.team.scm.common.internal.dto.CreateLinksResult;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.PastComponent;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceOperationResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;

/**
 * The SCM service: workspaces and streams, components, baselines, snapshots and change sets, as
 * the server offers them to its clients.
 * <p>
 * Each operation takes the synchronization times the caller last saw (<code>null</code> for none)
 * and a handle to a repository progress monitor (<code>null</code> for none).
 * </p>
 */
public interface IScmService {

	/**
	 * The properties argument of the fetch operations that asks for the complete state of each item.
	 */
	public static final String[] COMPLETE = null;

	IComponentHandle[] getComponentsForWorkspace(IWorkspaceHandle workspace, ISynchronizationTimes[] syncTimes) throws TeamRepositoryException;

	IWorkspace setWorkspaceProperty(IWorkspaceHandle workspace, String propertyName, String propertyValue, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException;

	WorkspaceRefreshResult createWorkspace(IContributorHandle scopeHandle, String workspaceName, String description, IWorkspaceHandle defaultFlow, RemoteRepoDescriptor remoteDescriptorForDefaultFlow, IWorkspaceHandle sourceChangeHistory, RemoteRepoDescriptor remoteDescriptorForSeed, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IVersionable[] fetchStates(IVersionableHandle[] itemStateHandles, String[] properties, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceRefreshResult[] refreshWorkspaces(WorkspaceRefreshParameter[] parameterArray, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult acceptCombined(IWorkspaceHandle workspaceHandle, int flags, IWorkspaceHandle sourceWorkspaceHandle, RemoteRepoDescriptor remoteDescriptor, IBaselineHandle[] baselineHandles, IChangeSetHandle[] incomingChangeSetHandles, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IComponent createComponent(String componentName, IAuditableHandle ownerHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IChangeHistorySyncReport compareWorkspaces(IWorkspaceHandle localHandle, IWorkspaceHandle remoteHandle, RemoteRepoDescriptor remoteRepoDescriptor, int flags, IComponentHandle[] excludedComponentsArray, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	void deleteWorkspace(IWorkspaceHandle workspaceHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceItemListResult createBaseline(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, String baselineName, String comment, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IObjectsResponse deliverCombined(IWorkspaceHandle sourceWorkspaceHandle, RemoteRepoDescriptor remoteDescriptorForSource, IWorkspaceHandle targetWorkspaceHandle, IBaselineHandle[] baselineHandles, IChangeSetHandle[] outgoingChangeSetHandles, WorkspaceRefreshParameter currentState, WorkspaceRefreshParameter targetState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceItemListResult createBaselineSet2(IWorkspaceHandle workspaceHandle, IComponentHandle[] excludedComponents, String name, String comment, int flags, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceItemResult createChangeSet(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, String comment, boolean setCurrent, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IVersionable fetchState(IVersionableHandle itemStateHandle, String[] properties, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IUpdateReport compareBaselineConfigurations(IBaselineHandle[] sourceBaselines, IBaselineHandle[] targetBaselines, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult discardChangeSets(IWorkspaceHandle workspaceHandle, boolean preflight, IChangeSetHandle[] changeSetHandles, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IUpdateReport conflictReport(IWorkspaceHandle handle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle progressMonitor) throws TeamRepositoryException;

	WorkspaceRefreshResult createStream(IProcessAreaHandle scopeHandle, String streamName, String description, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IComponentHandle[] getComponentsContainingVersionable(IWorkspaceHandle workspaceHandle, IVersionableHandle versionableItemHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle progressMonitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult resume(IWorkspaceHandle workspaceHandle, int flags, IChangeSetHandle[] suspended, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult suspend(IWorkspaceHandle workspaceHandle, IChangeSetHandle[] changeSets, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceItemListResult createBaselineSet(IWorkspaceHandle workspaceHandle, IComponentHandle[] excludedComponents, String name, String comment, boolean createNewBaselines, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceItemListResult closeChangeSets(IWorkspaceHandle workspaceHandle, IChangeSetHandle[] changeSets, boolean checkActive, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IComponentStateSummary[] getWorkspaceComponentStateSummaries(IWorkspaceHandle workspaceHandle, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult replaceComponent(IWorkspaceHandle workspaceHandle, IComponentHandle component, IContextHandle seed, boolean produceDetailedReports, boolean force, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IWorkspace setWorkspaceName(IWorkspaceHandle workspace, String desiredName, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult accept(IWorkspaceHandle workspaceHandle, int flags, IChangeSetHandle[] incoming, RemoteRepoDescriptor remoteRepoDescriptor, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult moveFoldersWithHistory(IWorkspaceHandle workspaceHandle, IComponentHandle sourceComponentHandle, IComponentHandle targetComponentHandle, IFolderHandle[] foldersToMove, IFolderHandle[] newParents, String sourceChangeSetComment, String targetChangeSetComment, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceRefreshResult copyWorkspace(IAuditableHandle scopeHandle, IWorkspaceHandle peerWorkspaceHandle, RemoteRepoDescriptor remoteDescriptor, String workspaceName, String description, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IUpdateReport compareWorkspaceConfigurations(IWorkspaceHandle sourceWorkspace, IWorkspaceHandle targetWorkspace, IComponentHandle[] componentsToConsider, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IChangeHistorySyncReport compareWorkspaceToBaseline(IWorkspaceHandle localHandle, IBaselineHandle baselineHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult addComponentFromWorkspace(IWorkspaceHandle workspaceHandle, IComponentHandle component, IWorkspaceHandle sourceWorkspace, boolean produceDetailedReport, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceRefreshResult setCurrentChangeSet(IWorkspaceHandle workspaceHandle, IChangeSetHandle changeSetHandle, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceRefreshResult unsetCurrentChangeSet(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceItemListResult relocateChanges(IWorkspaceHandle workspaceHandle, IChangeSetHandle[] targetChangeSets, IVersionableHandle[] itemsToMove, IChangeSetHandle[] sourceChangeSets, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult harmonizeWorkspaceHistory(IWorkspaceHandle workspaceHandle, IWorkspaceHandle targetWorkspace, RemoteRepoDescriptor remoteDescriptor, IComponentHandle componentHandle, WorkspaceRefreshParameter currentState, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IWorkspaceHandle createWorkspaceWithoutFlows(IContributorHandle scopeHandle, String workspaceName, String description, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IChangeHistorySyncReport compareBaselines(IBaselineHandle baselineHandle, IBaselineHandle otherBaselineHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IBaselineSet setBaselineSetName(IBaselineSetHandle baselineSetHandle, String name, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult addComponent(IWorkspaceHandle workspaceHandle, IComponentHandle component, boolean produceDetailedReport, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IBaseline[] getMostRecentBaselinesAffecting(IWorkspaceHandle workspace, IComponentHandle component, IFolderHandle[] folders, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	void initializeMostRecentBaselinesAffecting(IWorkspaceHandle target, IComponentHandle component, IBaselineHandle[] baselines, IFolderHandle[] folders, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IWorkspace setWorkspaceOwnerAndVisibility(IWorkspaceHandle wsHandle, IAuditableHandle newOwner, IReadScope desiredScope, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle mon) throws TeamRepositoryException;

	WorkspaceUpdateReportResult abortCurrentPatches(IWorkspaceHandle workspaceHandle, IComponentHandle[] componentHandles, int flags, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException;

	WorkspaceItemListResult completeCurrentPatch(IWorkspaceHandle workspaceHandle, IComponentHandle component, int flags, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException;

	WorkspaceUpdateReportResult processAcceptQueue(IWorkspaceHandle workspaceHandle, IComponentHandle component, int flags, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException;

	ContributorRefreshResult getContributorState(ContributorRefreshParameter refreshParameter, IRepositoryProgressMonitorHandle createItem) throws TeamRepositoryException;

	ContributorRefreshResult removeSuspended(IChangeSetHandle[] changeSets, ContributorRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IBaselineSet addBaselineSet(IWorkspaceHandle workspaceHandle, IBaselineSetHandle baselineSet, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IChangeHistorySyncReport compareBaselineSets(IBaselineSetHandle localBaselineSetHandle, IBaselineSetHandle removeBaselineSetHandle, IComponentHandle[] excludedComponents, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IBaseline setBaselineName(IBaselineHandle baselineHandle, String name, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IBaseline setBaselineComment(IBaselineHandle baselineHandle, String comment, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IComponent renameComponent(IComponentHandle componentHandle, String newName, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IComponent setComponentOwnerAndVisibility(IComponentHandle componentHandle, IAuditableHandle newOwnerHandle, IReadScope newScope, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IWorkspace setWorkspaceDescription(IWorkspaceHandle workspace, String desiredDescription, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	/**
	 * Replaces the flow table of a workspace: its accept and deliver flows, which of them are current
	 * and default, and the current flows of the given components (componentCurrentFlows[i] for
	 * components[i]).
	 */
	IWorkspace setWorkspaceFlows(IWorkspaceHandle workspace, IFlowEntry[] acceptFlows, IFlowEntry[] deliverFlows, CurrentFlows currentFlows, IComponentHandle[] components, CurrentFlows[] componentCurrentFlows, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	/**
	 * Saves a repository progress monitor: the caller's cancel, or the server's message. A cancel,
	 * once saved, stays.
	 * 
	 * @return the saved monitor, or null where the monitor has been deleted
	 */
	IRepositoryProgressMonitor saveProgress(IRepositoryProgressMonitor monitor) throws TeamRepositoryException;

	IBaselineSet setBaselineSetComment(IBaselineSetHandle baselineSetHandle, String comment, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IChangeSetHandle[] getSuspended(ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IChangeSetHandle[] activeChangeSets(IWorkspaceHandle workspaceHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle progressMonitor) throws TeamRepositoryException;

	void removeBaselineSet(IWorkspaceHandle workspaceHandle, IBaselineSetHandle baselineSet, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IBaselineSetHandle[] getBaselineSets(IWorkspaceHandle handle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult dropComponent(IWorkspaceHandle workspaceHandle, IComponentHandle component, boolean produceDetailedReport, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult updateComponents2(IWorkspaceHandle workspaceHandle, RemoteRepoDescriptor remoteDescriptor, IComponentOpDescriptor[] componentOperations, boolean createBackupBaselines, boolean force, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceUpdateReportResult addComponentFromBaseline(IWorkspaceHandle workspaceHandle, IComponentHandle component, IBaselineHandle baseline, boolean produceDetailedReport, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IWorkspace removeWorkspaceProperty(IWorkspaceHandle workspace, String propertyName, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException;

	IChangeSetHandle[] changeSetsInBaseline(IBaselineHandle baselineHandle, IChangeSetHandle[] csHandles, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IWorkspace setWorkspaceOwner(IWorkspaceHandle workspace, IAuditableHandle desiredOwner, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IChangeSetHandle[] changeSetsInWorkspace(IWorkspaceHandle workspaceHandle, IChangeSetHandle[] csHandles, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IBaselineSet cloneBaselineSetFromRemoteRepository(IBaselineSetHandle sourceBaselineSet, IWorkspaceHandle owningWorkspace, RemoteRepoDescriptor remoteDescriptor, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IUpdateReport compareBaselineSetConfigurations(IBaselineSetHandle sourceBaselineSet, IBaselineSetHandle targetBaselineSet, IComponentHandle[] componentsToConsider, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	void deleteLinks(ILink[] links, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceRefreshResult createWorkspaceFromBaselineSet(IContributorHandle scopeHandle, String workspaceName, String description, IBaselineSetHandle sourceBaselineSet, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IChangeSet setComment(IChangeSetHandle changeSetHandle, String comment, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IBaselineSet backupAndDeleteStream(IWorkspaceHandle workspaceHandle, IWorkspaceHandle peerWorkspaceHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	WorkspaceItemListResult removeChangeSetLinks(IChangeSetHandle[] changeSets, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException;

	IChangeSetLinkSummary[] getChangeSetLinkSummaries(IChangeSetHandle[] changeSets, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IConsolidatedChangeSetsPathReport calculateParentPaths(IContextHandle contextHandle, IChangeSetHandle[] changeSets, UUID[] parentIds, IVersionableHandle[] changedItems, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException;

	WorkspaceOperationResult reorderAcceptQueueEntries(IWorkspaceHandle workspace, IComponentHandle component, UUID[] sourceIds, UUID targetId, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException;

	WorkspaceOperationResult removeAcceptQueueEntries(IWorkspaceHandle workspace, IComponentHandle component, UUID[] itemIds, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException;

	WorkspaceOperationResult addChangeSetsToAcceptQueueAfter(IWorkspaceHandle workspace, IComponentHandle component, IChangeSetHandle[] changeSets, UUID targetId, int flags, WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException;

	IVersionable[] configurationFetch(ServiceConfigurationProvider configProvider, IVersionableHandle[] versionableItemHandles, String[] properties, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	FolderEntryReport[] configurationChildEntriesMultiple(ServiceConfigurationProvider configProvider, IFolderHandle[] folderHandles, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IFolder configurationRootFolder(ServiceConfigurationProvider configProvider, String[] properties, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IAncestorReport[] configurationLocateAncestors(ServiceConfigurationProvider configProvider, IVersionableHandle[] versionableItemHandles, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	FolderEntryReport configurationChildEntriesForRoot(ServiceConfigurationProvider configProvider, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IVersionableHandle configurationResolvePath(ServiceConfigurationProvider configProvider, IFolderHandle folderHandle, String[] nameSegments, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IAncestorReport[] configurationDetermineAncestorsInHistory(ServiceConfigurationProvider configProvider, IVersionableHandle[] handles, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IAncestorReport[] configurationFindByName(ServiceConfigurationProvider configurationProvider, String exactName, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitorFor) throws TeamRepositoryException;

	IFolderHandle configurationRootFolderHandle(ServiceConfigurationProvider configProvider, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IChangeHistorySyncReport compareChangeHistories(ServiceHistoryProvider localHistoryProvider, ServiceHistoryProvider remoteHistoryProvider, RemoteRepoDescriptor remoteRepoDescriptor, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	boolean isAvailable(ServiceHistoryProvider historyProvider, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	CreateLinksResult createLinks(String linkTypeId, IWorkspaceHandle workspace, IChangeSetHandle changeSet, String[] resourceUris, String[] comments, String[] extraInfos, String[] contentTypes, boolean doBacklink, boolean force, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	PastComponent[] getPastComponents(IWorkspaceHandle workspaceHandle, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	ComponentizedFolderEntryReport[] configurationBatchChildEntriesForRoot(IWorkspaceHandle workspace, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;
}
