package com.ibm.team.filesystem.rcp.core.internal.rest;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.util.ISyncViewProxy;
import com.ibm.team.filesystem.client.internal.rest.util.RefreshUtil;
import com.ibm.team.filesystem.client.internal.rest.util.WorkspaceUpdateUtil;
import com.ibm.team.filesystem.client.internal.rest.util.WorkspaceUtil;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeLogCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeallocateCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeleteWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspaceDetails;
import com.ibm.team.filesystem.client.rest.parameters.ParmsIgnoreLocationList;
import com.ibm.team.filesystem.client.rest.parameters.ParmsOpenCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPutComponent;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPutWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRecomputeLocalChanges;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.FilesystemRestClientDTOignoresFactory;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.IgnoreRulesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ComponentSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.PutWorkspaceResultDTO;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changelog.BaseChangeLogEntryVisitor;
import com.ibm.team.filesystem.rcp.core.internal.changelog.BufferedChangeLogOutput;
import com.ibm.team.filesystem.rcp.core.internal.changelog.ChangeLogCustomizer;
import com.ibm.team.filesystem.rcp.core.internal.changelog.ChangeLogEntryVisitor;
import com.ibm.team.filesystem.rcp.core.internal.changelog.CsvChangeLogEntryVisitor;
import com.ibm.team.filesystem.rcp.core.internal.changelog.GenerateChangeLogOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComparePathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.ScmRestServiceUtil;
import com.ibm.team.scm.common.internal.util.ItemId;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Several get and post methods here are pairs that delegate to the same helper, so either request
 * form gives the same result.
 */
public class FilesystemRestClient extends JSONReceiver implements IFilesystemRestClient
{

	/**
	 * Compute the change log DTO from the already combined input
	 * @param parms the change log parameters, naming the input
	 * @param customizer the customizer describing what to include
	 * @param progress
	 * @return the computed change log
	 * @throws TeamRepositoryException
	 */
	private ChangeLogEntryDTO getChangeLogEntryDto(ParmsChangeLogCE parms, ChangeLogCustomizer customizer,
			IProgressMonitor progress) throws TeamRepositoryException {
		// inputID must be an id returned by postOpenCE that has not yet been passed to
		// postDeallocateCE.
		UUID inputId = UUID.valueOf(parms.inputID);
		ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.getState(inputId);

		GenerateChangeLogOperation clOp = new GenerateChangeLogOperation();
		SnapshotPathResolver outgoingPathResolver = null;
		if (state.getSnapshotId1() != null) {
			outgoingPathResolver = SnapshotPathResolver.create(state.getSnapshotId1());
		}
		SnapshotPathResolver incomingPathResolver = null;
		if (state.getSnapshotId2() != null) {
			incomingPathResolver = SnapshotPathResolver.create(state.getSnapshotId2());
		}

		IPathResolver contextPathResolver = null;
		if (parms.context != null) {
			SnapshotId snapshot = SyncViewDTOUtil.getSnapshotId(state.getRepository(), parms.context);
			// A context that maps to no snapshot leaves the context resolver null rather than
			// failing.
			contextPathResolver = snapshot == null ? null : SnapshotPathResolver.create(snapshot);
		}
		IPathResolver localPathResolver = null;
		// Repository paths alone are honoured only when at least one snapshot exists. With neither
		// snapshot set, as for an input opened by postOpenCE, the local copy-file-area resolver is
		// always created, so paths can still resolve.
		if (!customizer.shouldUseRepositoryPathsOnly()
				|| (state.getSnapshotId1() == null && state.getSnapshotId2() == null)) {
			localPathResolver = CopyFileAreaPathResolver.create();
		}

		// Any of these resolvers may be null here: the snapshot ones when the state holds no
		// snapshot, the context one when no context is given or it maps to no snapshot, and the
		// local one as decided above.
		IPathResolver pathResolver = new ComparePathResolver(true, localPathResolver, contextPathResolver,
				outgoingPathResolver, incomingPathResolver);

		clOp.setChangeLogRequest(state.getRepository(), state.getSyncReport(), pathResolver, customizer);

		ChangeLogEntryDTO dto = clOp.run(progress);
		return dto;
	}

	/**
	 * Use the parms to fill out a change log customizer.
	 * @param parms the supplied parameters
	 * @return a customizer. This should not be null
	 */
	private ChangeLogCustomizer createChangeLogCustomizer(ParmsChangeLogCE parms) {
		ChangeLogCustomizer customizer = new ChangeLogCustomizer();
		customizer //
				.setFlowsToInclude(getFlowType(parms.flowDirection)) //
				.setIncludeDirection(parms.includeDirection) //
				.setPruneEmptyDirections(parms.pruneEmptyDirections) //
				.setIncludeComponents(parms.includeComponents) //
				.setPruneUnchangedComponents(parms.pruneUnchangedComponents) //
				.setIncludeBaselines(parms.includeBaselines) //
				.setIncludeChangeSets(parms.includeChangeSets) //
				.setIncludeWorkItems(parms.includeWorkItems) //
				.setIncludeOslcLinks(parms.includeOslcLinks) //
				.setWorkItemRerootDepth(parms.workitemRerootDepth) //
				.setIncludePaths(parms.includePaths) //
				.setIncludeVersionIdentifiers(parms.includeVersionIdentifiers) //
				.setIncludeFullVersionIdentifiers(parms.showFullVersionIDs) //
				.setOutputInCSV(parms.outputInCSV) //
				.setUseRepositoryPathsOnly(parms.useRepositoryPathsOnly);
		return customizer;
	}

	/**
	 * Use the supplied parms to create a visitor for the change log output.
	 * @param parms the parms to use
	 * @return a change log entry visitor. This will not be null.
	 */
	private BaseChangeLogEntryVisitor createChangeLogVisitor(ParmsChangeLogCE parms) {
		BaseChangeLogEntryVisitor visitor = parms.outputInCSV ? new CsvChangeLogEntryVisitor()
				: new BaseChangeLogEntryVisitor();
		// Direction nodes are configured only for CSV output; otherwise the visitor keeps its
		// default.
		if (parms.outputInCSV) {
			visitor.setShowDirectionNodes(parms.showDirectionNodes);
		}
		visitor.setShowComponents(parms.includeComponents);
		visitor.setShowBaselines(parms.includeBaselines);
		visitor.setShowBaselineCreator(parms.showBaselineCreator);
		visitor.setShowBaselineCreationDate(parms.showBaselineCreationDate);
		visitor.setShowChangeSets(parms.includeChangeSets);
		visitor.setShowChangeSetCreator(parms.showChangeSetCreator);
		visitor.setShowChangeSetCreationDate(parms.showChangeSetCreationDate);
		visitor.setShowChangeSetWorkItems(parms.showChangeSetWorkItems);
		visitor.setShowChangeSetOslcLinks(parms.showChangeSetOslcLinks);
		visitor.setShowWorkItems(parms.includeWorkItems);
		visitor.setShowOslcLinks(parms.includeOslcLinks);
		visitor.setShowVersionables(parms.showVersionables);
		visitor.setShowVersionIDs(parms.showVersionIDs);
		visitor.setShowFullVersionIDs(parms.showFullVersionIDs);
		visitor.setShowItemIds(parms.showItemIDs);
		visitor.setContributorFormat(parms.contribFormat);
		visitor.setDateFormat(parms.dateFormat);
		return visitor;
	}

	@Override
	public String getChangeLogString(ParmsChangeLogCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		// Use the supplied parms to configure the change log
		ChangeLogCustomizer customizer = createChangeLogCustomizer(parms);

		// Compute the change log
		ChangeLogEntryDTO dto = getChangeLogEntryDto(parms, customizer, monitor);
		
		// Write the change log to a buffer
		BufferedChangeLogOutput buf = new BufferedChangeLogOutput(customizer);
		BaseChangeLogEntryVisitor visitor = createChangeLogVisitor(parms);
		// The output must be attached before the visit, since the visitor writes into buf as it
		// walks the DTO.
		visitor.setOutput(buf);
		ChangeLogEntryVisitor.acceptInto(dto, visitor);

		// Convert the buffer to our output format
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			// Encodes with the platform default charset, and toString below decodes with the same
			// default, so the text comes back unchanged. The catch exists because
			// OutputStream.write(byte[]) declares IOException.
			outputStream.write(buf.getOutput().getBytes());
		} catch (IOException e1) {
			throw new FileSystemException(e1);
		}
		return outputStream.toString();
	}

	/**
	 * Convert from the parms.flowDirection string to a FlowType.
	 * @param flowDirection
	 * @return A FlowType with the valid values Incoming, Outgoing, or Both
	 */
	private FlowType getFlowType(String flowDirection) {
		// Matching is exact and case-sensitive. Null or any other value, such as "Incoming",
		// yields Both.
		if ("incoming".equals(flowDirection)) {
			return FlowType.Incoming;
		}
		if ("outgoing".equals(flowDirection)) {
			return FlowType.Outgoing;
		}
		return FlowType.Both;
	}

	/**
	 * Open a change explorer input for the given change sets.
	 *
	 * @param parms
	 *            The repository and the change sets to show.
	 * @param monitor
	 *            The progress monitor for the calculation.
	 * @return The id of the saved change explorer state.
	 * @throws TeamRepositoryException
	 */
	public String postOpenCE(ParmsOpenCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		// Budget of 100: 30 for the input description and 40 for generating the sync report.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);

		List<ItemId<IChangeSet>> itemIds = ScmRestServiceUtil.createItemIds(parms.changeSetItemIds, IChangeSet.ITEM_TYPE);

		String comparisonName = SyncViewDTOUtil.computeChangeSetInputDescription(itemIds, repo, progress.newChild(30));
		SnapshotSyncReport comparison;
		// The change sets go in as the second collection with an empty first one, so the report
		// describes just these change sets.
		comparison = SnapshotSyncReport.generateSyncReport(repo, Collections.EMPTY_LIST, itemIds, progress.newChild(40));

		// Save the comparison state in memory with an ID to make it available
		// for subsequent queries.
		ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.createState(repo, comparisonName, comparison, null, null);
		// This id is the inputID that getChangeLogString and postDeallocateCE expect. The state
		// stays in memory until postDeallocateCE is called with it.
		return state.getId().getUuidValue();
	}

	/**
	 * Remove all data that pertains to the input
	 * @param parms
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	public void postDeallocateCE(ParmsDeallocateCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		UUID uuid = UUID.valueOf(parms.inputID);
		// Drops the stored comparison, after which the id can no longer serve as inputID.
		ChangeExplorerRestState.deallocateState(uuid);
	}

	/**
	 * Get the workspace details for a workspace.
	 * @param parms Parameters to use to get the workspace details
	 * @param progress Progress monitor for long-running operations, if necessary
	 * @return The workspace details.
	 * @throws TeamRepositoryException
	 */
	public GetWorkspaceDetailsResultDTO getWorkspaceDetails(ParmsGetWorkspaceDetails parms, IProgressMonitor progress) throws TeamRepositoryException {
		return WorkspaceUtil.getWorkspaceDetails(parms, progress);
	}

	/**
	 * Post the workspace details for a workspace.
	 * @param parms Parameters to use to get the workspace details
	 * @param progress Progress monitor for long-running operations, if necessary
	 * @return The workspace details.
	 * @throws TeamRepositoryException
	 */
	public GetWorkspaceDetailsResultDTO postGetWorkspaceDetails(ParmsGetWorkspaceDetails parms, IProgressMonitor progress) throws TeamRepositoryException {
		// Same result as getWorkspaceDetails; both request forms share
		// WorkspaceUtil.getWorkspaceDetails.
		return WorkspaceUtil.getWorkspaceDetails(parms, progress);
	}

	/**
	 * Post the workspace changes.
	 * @param parms Parameters describing the workspace changes
	 * @param progress Progress monitor for long-running operations, if necessary
	 * @return The result of putting the workspace.
	 * @throws TeamRepositoryException
	 */
	public PutWorkspaceResultDTO postPutWorkspace(ParmsPutWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
		ISyncViewProxy syncViewProxy = getSyncViewProxy();
		return WorkspaceUtil.putWorkspace(parms, syncViewProxy, progress);
	}

	private ISyncViewProxy getSyncViewProxy() {
		// A new proxy is built on each call. Collaboration changes go to whichever workspace
		// manager is active at the time of each call.
		return new ISyncViewProxy() {

			@Override
			public void setWorkspaceCollaboration(IWorkspace resolvedWorkspace,
					IWorkspaceConnection newCurrentIncomingHandle,
					IWorkspaceConnection newCurrentOutgoingHandle, boolean persist,
					IProgressMonitor monitor) throws TeamRepositoryException {
				// Incoming is set before outgoing, with the same persist flag and monitor for
				// both.
				FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceIncomingCollaboration(
						resolvedWorkspace, newCurrentIncomingHandle, persist, monitor);
				FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceOutgoingCollaboration(
						resolvedWorkspace, newCurrentOutgoingHandle, persist, monitor);
			}

			@Override
			public void setWorkspaceIncomingCollaboration(IWorkspace resolvedWorkspace,
					IWorkspaceConnection newCurrentHandle, boolean persist,
					IProgressMonitor monitor) throws TeamRepositoryException {
				FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceIncomingCollaboration(
						resolvedWorkspace, newCurrentHandle, persist, monitor);

			}

			@Override
			public void setWorkspaceOutgoingCollaboration(IWorkspace resolvedWorkspace,
					IWorkspaceConnection newCurrentHandle, boolean persist,
					IProgressMonitor monitor) throws TeamRepositoryException {
				FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceOutgoingCollaboration(
						resolvedWorkspace, newCurrentHandle, persist, monitor);
			}

			@Override
			public ILogicalConflictReport getLogicalConflictReport(
					IWorkspaceConnection workspace, IProgressMonitor monitor)
					throws TeamRepositoryException {
				return SyncCache.get().fetch(workspace, monitor).logicalConflictReport;
			}

			@Override
			public IChangeHistorySyncReport getCompareReport(
					IWorkspaceConnection sourceWorkspace,
					IWorkspaceConnection targetWorkspace, IProgressMonitor monitor)
					throws TeamRepositoryException {
				// The cast requires getInstance to return a ComponentSyncModel; any other
				// implementation fails with ClassCastException.
				int flags = ((ComponentSyncModel)ComponentSyncModel.getInstance()).getCompareToFlags();
				// Flow flags come from the model, so the report is keyed in SyncCache with the
				// same flags the model compares with.
				return SyncCache.get().fetch(sourceWorkspace, targetWorkspace, flags, monitor).syncReport;
			}

			@Override
			public void refresh(boolean full, IProgressMonitor monitor) throws TeamRepositoryException {
				ComponentSyncModel.getInstance().refresh(full, monitor);
			}

			@Override
			public Map<IWorkspaceConnection, Map<IWorkspaceConnection, List<IComponentHandle>>>
			getComponentHierarchyChildren(Map<IWorkspaceConnection, List<IComponentHandle>> workspacesToComponents,
					boolean forDeliver, List<ComponentSyncDTO> conflictingComponents,
					List<ComponentSyncDTO> multipleParticipants) {
				// conflictingComponents and multipleParticipants are output lists. They are
				// appended to, not cleared, so the caller must pass mutable lists.
				List<IComponentSyncContext>  conflictingComponentsList = new ArrayList<IComponentSyncContext>();
				List<IComponentSyncContext>  multipleParticipantsList = new ArrayList<IComponentSyncContext>();
				// Every sync context for every requested component, across all workspaces, is
				// merged into one selection before the hierarchy is computed.
				List<IComponentSyncContext> selection = new ArrayList<IComponentSyncContext>();
				ComponentSyncModel model = (ComponentSyncModel)FileSystemResourcesPlugin.getComponentSyncModel();
				for (Map.Entry<IWorkspaceConnection, List<IComponentHandle>> entry : workspacesToComponents.entrySet()) {
					IWorkspaceConnection workspaceConnection = entry.getKey();
					List<IComponentHandle> components = entry.getValue();
					Map<UUID, List<IComponentSyncContext>> syncContexts = model.getComponentSyncContexts(workspaceConnection, components);
					for (List<IComponentSyncContext> syncContext : syncContexts.values()) {
						selection.addAll(syncContext);
					}
				}
				// Fully qualified because a different WorkspaceUpdateUtil is imported from the
				// client rest util package.
				Collection<IComponentSyncContext> componentHierarchyChildren = com.ibm.team.filesystem.rcp.core.internal.changes.model.WorkspaceUpdateUtil.getComponentHierarchyChildren(selection,
						forDeliver, conflictingComponentsList, multipleParticipantsList);
				for (IComponentSyncContext syncContext : conflictingComponentsList) {
					// A null second argument is passed for each converted context.
					ComponentSyncDTO componentSyncDTO = SyncViewDTOUtil.getComponentSyncDTO(syncContext, null);
					conflictingComponents.add(componentSyncDTO);
				}
				for (IComponentSyncContext syncContext : multipleParticipantsList) {
					ComponentSyncDTO componentSyncDTO = SyncViewDTOUtil.getComponentSyncDTO(syncContext, null);
					multipleParticipants.add(componentSyncDTO);
				}

				Map<IWorkspaceConnection, Map<IWorkspaceConnection, List<IComponentHandle>>> result =
				componentSyncContextsToMap(componentHierarchyChildren, forDeliver);
				return result;
			}
			// Groups contexts first by their local (outgoing) team place, then by flow target. For
			// example, components c1 and c2 of workspace A that both flow to stream S give {A: {S:
			// [c1, c2]}}. Every context is appended, so a component seen twice is listed twice.
			private Map<IWorkspaceConnection, Map<IWorkspaceConnection, List<IComponentHandle>>>
			componentSyncContextsToMap(Collection<IComponentSyncContext> syncContexts,
					boolean useOutgoingFlowTarget) {
				Map<IWorkspaceConnection, Map<IWorkspaceConnection, List<IComponentHandle>>> result =
						new HashMap<IWorkspaceConnection, Map<IWorkspaceConnection, List<IComponentHandle>>>();
				for (IComponentSyncContext syncContext : syncContexts) {
					IWorkspaceConnection localWorkspaceConnection = syncContext.getOutgoingTeamPlace();
					// forDeliver arrives here as useOutgoingFlowTarget. Delivery groups by the
					// remote outgoing team place, and accept groups by the remote incoming one.
					IWorkspaceConnection flowTargetWorkspaceConnection = useOutgoingFlowTarget ?
							syncContext.getRemoteOutgoingTeamPlace() :
								syncContext.getRemoteIncomingTeamPlace();
					IComponent componentHandle = syncContext.getComponent();

					Map<IWorkspaceConnection, List<IComponentHandle>> flowTargetToComponentMap = result.get(localWorkspaceConnection);
					if (flowTargetToComponentMap == null) {
						flowTargetToComponentMap = new HashMap<IWorkspaceConnection, List<IComponentHandle>>();
						result.put(localWorkspaceConnection, flowTargetToComponentMap);
					}
					List<IComponentHandle> components = flowTargetToComponentMap.get(flowTargetWorkspaceConnection);
					if (components == null) {
						components = new ArrayList<IComponentHandle>();
						flowTargetToComponentMap.put(flowTargetWorkspaceConnection, components);
					}
					components.add(componentHandle);
				}
				return result;
			}
		};
	}

	/**
	 * Delete a workspace, or safely delete a stream when a backup workspace is given
	 * @param parms The workspace to delete and the backup workspace
	 * @param progress Progress monitor for long-running operations, if necessary
	 * @throws TeamRepositoryException
	 */
	public void postDeleteWorkspace(ParmsDeleteWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
		// Budget of 100: 10 to fetch the workspace, 10 to connect to the backup, and 80 for the
		// safe stream deletion.
		SubMonitor monitor = SubMonitor.convert(progress, 100);

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.workspace.repositoryUrl);
		IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.workspace.workspaceItemId), null);
		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
		if (parms.peerWorkspace != null) {
			IWorkspace workspace = (IWorkspace) repo.itemManager().fetchCompleteItem(workspaceHandle, 0, monitor.newChild(10));
			if (workspace.isStream()) {
				// Repository URLs are compared as plain strings. A backup workspace given under
				// any other URL is rejected, even if it names the same server.
				if (parms.workspace.repositoryUrl.equals(parms.peerWorkspace.repositoryUrl)) {
					// The peer handle is created against this repo, which only holds because the
					// URLs matched above.
					IWorkspaceHandle peerWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.peerWorkspace.workspaceItemId), null);
					IWorkspaceConnection peerWS = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(peerWorkspaceHandle, monitor.newChild(10));
					wm.safelyDeleteStream(workspaceHandle, peerWS, monitor.newChild(80));
					// Returns here so the stream, already removed by safelyDeleteStream, is not
					// deleted again below.
					return;
				}
				throw new IllegalArgumentException("Backup workspace must be from same repository");
			}
			// A backup workspace is only used for streams, so fall through
		}
		wm.deleteWorkspace(workspaceHandle, monitor.newChild(100));
	}

	/**
	 * Put component.
	 * @param parms Parameters to use to put the component
	 * @param progress Progress monitor for long-running operations, if necessary
	 * @throws TeamRepositoryException
	 */
	public void postPutComponent(ParmsPutComponent parms, IProgressMonitor progress) throws TeamRepositoryException {
		WorkspaceUtil.putComponent(parms, progress);
	}

	/**
	 * Recompute Local Changes
	 * @param parm Parameters to locate the sandboxes
	 * @param progress Progress monitor for long-running operations, if necessary
	 * @throws TeamRepositoryException
	 */
	public void getRecomputeLocalChanges(ParmsRecomputeLocalChanges parm, IProgressMonitor progress) throws TeamRepositoryException {
		RefreshUtil.recomputeLocalChanges(parm, progress);
	}

	/**
	 * Recompute Local Changes
	 * @param parm Parameters to locate the sandboxes
	 * @param progress Progress monitor for long-running operations, if necessary
	 * @throws TeamRepositoryException
	 */
	public void postGetRecomputeLocalChanges(ParmsRecomputeLocalChanges parm, IProgressMonitor progress) throws TeamRepositoryException {
		// Same behaviour as getRecomputeLocalChanges.
		RefreshUtil.recomputeLocalChanges(parm, progress);
	}

	/**
	 * @param parms the parameters used to get the ignore patterns
	 * @param progress
	 * @return the IgnoreRuleDTO containing the ignore patterns.
	 * @throws TeamRepositoryException
	 */
	@Override
	public IgnoreRulesDTO getIgnorePatterns(ParmsIgnoreLocationList parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		// The DTO is created empty and filled by populateIgnoreRulesDTO from the sandbox root,
		// paths and recursion flag.
		IgnoreRulesDTO toReturn = FilesystemRestClientDTOignoresFactory.eINSTANCE.createIgnoreRulesDTO();
		populateIgnoreRulesDTO(toReturn, parms.sandboxRoot, parms.paths, parms.recurseIntoSubdirectories, progress);
		return toReturn;
	}

	/**
	 * @param parms the parameters used to get the ignore patterns
	 * @param progress
	 * @return the IgnoreRuleDTO containing the ignore patterns.
	 * @throws TeamRepositoryException
	 */
	@Override
	public IgnoreRulesDTO postGetIgnorePatterns(ParmsIgnoreLocationList parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		// Same behaviour as getIgnorePatterns: a new DTO is filled in place and returned.
		IgnoreRulesDTO toReturn = FilesystemRestClientDTOignoresFactory.eINSTANCE.createIgnoreRulesDTO();
		populateIgnoreRulesDTO(toReturn, parms.sandboxRoot, parms.paths, parms.recurseIntoSubdirectories, progress);
		return toReturn;
	}
}
