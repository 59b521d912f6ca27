/*
 * Serves REST-style requests that create, read and change SCM workspaces, streams and components.
 * putWorkspace gets the workspace connection and applies name, description, visibility and owner
 * changes directly. It then batches component adds, removes and replaces into one workspace update
 * operation and edits a working copy of the flow table, and finally returns a fresh snapshot of
 * the workspace. postWorkspace creates either a stream, optionally filled with every component of
 * a seed, or a workspace owned by the logged-in contributor. putComponent renames, re-owns and
 * re-scopes a component, and every public method splits its progress monitor into weighted child
 * monitors.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsComponentChange;
import com.ibm.team.filesystem.client.rest.parameters.ParmsComponentSeed;
import com.ibm.team.filesystem.client.rest.parameters.ParmsConfigurationChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsFlowTargetChange;
import com.ibm.team.filesystem.client.rest.parameters.ParmsGetWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPostWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPutComponent;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPutWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspaceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.PutWorkspaceResultDTO;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.Visibility;
import com.ibm.team.scm.client.VisibilityEnum;
import com.ibm.team.scm.client.internal.FlowUtils;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.RestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class WorkspaceUtil {

	/**
	 * Request name passed to the dilemma-handler parameters' validate call in
	 * applyComponentChanges.
	 */
	private static final String putWorkspaceRequest = "postPutWorkspace"; //$NON-NLS-1$

	/**
	 * Each change runs only when its parameter is set, so unset fields leave the workspace
	 * unchanged. Attributes are applied first, then components (half the tick budget), then flow
	 * targets, and the result is built last. Each step is its own server call, so a failure
	 * partway leaves the earlier changes in place.
	 */
	public static PutWorkspaceResultDTO putWorkspace(ParmsPutWorkspace parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		// The repository is used only to build the new owner's handle below.
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.workspace.repositoryUrl);

		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));

		if (RestUtils.isSet(parms.name))
			wc.setName(parms.name, monitor.newChild(5));
		if (RestUtils.isSet(parms.description))
			wc.setDescription(parms.description, monitor.newChild(5));
		// A project area is attached only for "project" visibility when an area id is also given.
		// For example, "public" yields Visibility(PUBLIC_TO_ALL, null), and "project" without an
		// id yields PROTECTED with a null area.
		if (RestUtils.isSet(parms.newVisibility)) {
			VisibilityEnum viz = translate(parms.newVisibility);
			IProjectAreaHandle pa = null;
			if (viz.equals(VisibilityEnum.PROTECTED) && RestUtils.isSet(parms.newProjectAreaVisibility)) {
				pa = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
						.createItemHandle(UUID.valueOf(parms.newProjectAreaVisibility), null);
			}
			wc.setVisibility(new Visibility(viz, pa), monitor.newChild(5));
		}

		PutWorkspaceResultDTO result = FilesystemRestClientDTOworkspaceFactory.eINSTANCE
				.createPutWorkspaceResultDTO();

		if (RestUtils.isSet(parms.newOwnerItemId)) {
			IAuditableHandle newOwner = null;
			// A stream's owner is a process area, so the owner item type string is needed to pick
			// which process item type the id is resolved against.
			if (wc.isStream()) {
				// setting to another project area
				if (!RestUtils.isSet(parms.newOwnerItemType)) {
					// Thrown after name, description and visibility have already been saved, so
					// those changes remain even though the owner is not changed.
					throw new IllegalArgumentException("require project area type to be set for streams"); //$NON-NLS-1$
				}
				IItemType itemType = ItemUtil.itemTypeFor(parms.newOwnerItemType, ProcessPackage.eINSTANCE.getNsURI());
				IProcessAreaHandle processAreaHandle = (IProcessAreaHandle) itemType.createItemHandle(repo,
						UUID.valueOf(parms.newOwnerItemId), null);
				newOwner = processAreaHandle;
			} else {
				// setting to another person
				newOwner = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(repo,
						UUID.valueOf(parms.newOwnerItemId), null);
			}
			wc.setOwner(newOwner, monitor.newChild(10));
		}

		// The result is passed in so the dilemma handler can record failures straight into its
		// lists.
		applyComponentChanges(wc, parms.configurationChanges, result, monitor.newChild(50));

		applyFlowTableChanges(wc, parms, monitor.newChild(10));

		// The workspace is translated after all edits, with components and flow targets, so the
		// returned DTO reflects them.
		result.setWorkspace(CoreUtil.translateWorkspace(wc, true, true, monitor.newChild(10)));

		return result;
	}

	/**
	 * Maps the REST strings with a case-sensitive match, so "Public" or any other value throws.
	 * Callers invoke it only after checking that the value is set.
	 */
	private static VisibilityEnum translate(String visibility) {
		if (visibility.equals("public")) { //$NON-NLS-1$
			return VisibilityEnum.PUBLIC_TO_ALL;
		} else if (visibility.equals("project")) { //$NON-NLS-1$
			return VisibilityEnum.PROTECTED;
		} else if (visibility.equals("private")) { //$NON-NLS-1$
			return VisibilityEnum.PRIVATE_TO_OWNER;
		}
		throw new IllegalArgumentException("Unknown visibility"); //$NON-NLS-1$
	}

	/**
	 * Edits are made on an in-memory working copy and written back in one setFlowTable call, only
	 * if something changed. A new current flow target is also reported to the active workspace
	 * manager.
	 */
	private static void applyFlowTableChanges(IWorkspaceConnection connection, ParmsPutWorkspace parms,
			IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// A working copy keeps the connection's table unchanged until setFlowTable runs.
		IFlowTable flowTable = connection.getFlowTable().getWorkingCopy();

		boolean changed = false;
		// Removals run before additions. Any non-empty removal list marks the table changed, even
		// if a listed target was not present.
		if (parms.flowTargetsToRemove != null && parms.flowTargetsToRemove.length > 0) {
			for (ParmsWorkspace workspace : parms.flowTargetsToRemove) {
				IWorkspaceHandle workspaceHandle = workspace.getWorkspaceHandle();
				ComponentFlowUtil.removeCollaboration(flowTable, workspaceHandle);
			}
			changed = true;
		}

		if (parms.flowTargets != null && parms.flowTargets.length > 0) {
			for (ParmsFlowTargetChange change : parms.flowTargets) {
				IWorkspaceHandle flowTarget = change.workspace.getWorkspaceHandle();
				// A target counts as existing when it has either an accept or a deliver flow. Only
				// a new target needs its remote connection fetched (10 ticks each). Both branches
				// set the component scopes.
				if (flowTable.getAcceptFlow(flowTarget) == null && flowTable.getDeliverFlow(flowTarget) == null) {
					IWorkspaceConnection remote = change.workspace.getWorkspaceConnection(progress.newChild(10));
					// a new flow target
					ComponentFlowUtil.addCollaboration(flowTable, connection, remote);
					flowTable.setComponentScopes(flowTarget, change.getComponentScopes());
					changed = true;
				} else {
					// changing scope of an existing flow target
					flowTable.setComponentScopes(flowTarget, change.getComponentScopes());
					changed = true;
				}
			}
		}

		if (parms.defaultFlowTarget != null) {
			IWorkspaceHandle defaultWorkspaceHandle = parms.defaultFlowTarget.getWorkspaceHandle();
			// The comparison uses the default target of the saved table on the connection, not the
			// working copy being edited.
			if (!defaultWorkspaceHandle.sameItemId(FlowUtils.getDefaultFlowTarget(connection))) {
				ComponentFlowUtil.setDefaultCollaboration(flowTable, defaultWorkspaceHandle);
				changed = true;
			}
		}

		boolean currentChanged = false;
		IWorkspaceHandle newCurrentHandle = null;
		if (parms.currentFlowTarget != null) {
			newCurrentHandle = parms.currentFlowTarget.getWorkspaceHandle();
			// As with the default, the old current target is read from the connection rather than
			// from the working copy.
			IWorkspaceHandle oldCurrentHandle = ComponentFlowUtil.getCurrentCollaboration(connection);
			if (!newCurrentHandle.sameItemId(oldCurrentHandle)) {
				ComponentFlowUtil.setCurrentCollaboration(flowTable, newCurrentHandle);
				currentChanged = true;
				changed = true;
			}
		}

		// Skipping the write when nothing changed avoids a server round trip.
		if (changed) {
			connection.setFlowTable(flowTable, progress.newChild(30));
		}

		// Runs after the flow table is saved. newCurrentHandle is non-null here because
		// currentChanged is set only inside the block that assigns it.
		if (currentChanged) {
			// record the new current flow target through the active workspace manager
			FileSystemResourcesPlugin.getActiveWorkspaceManager()
					.setWorkspaceCollaboration(connection.getResolvedWorkspace(), newCurrentHandle, false, null);
		}
	}

	/**
	 * Three ticks, one per optional change (rename, owner, visibility). Each change is a separate
	 * workspace manager call, so an earlier one persists if a later one fails.
	 */
	public static void putComponent(ParmsPutComponent parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 3);

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE
				.createItemHandle(repo, UUID.valueOf(parms.componentItemId), null);
		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
		if (RestUtils.isSet(parms.name))
			wm.renameComponent(componentHandle, parms.name, monitor.newChild(1));
		if (RestUtils.isSet(parms.newOwnerItemId)) {
			// Only an exact match with the contributor item type name selects a contributor owner.
			// Any other type string is resolved as a process item type name.
			if (parms.newOwnerItemType.equals(IContributor.ITEM_TYPE.getName())) {
				IContributorHandle newOwnerHandle = (IContributorHandle) IContributor.ITEM_TYPE
						.createItemHandle(repo, UUID.valueOf(parms.newOwnerItemId), null);
				wm.setComponentOwner(componentHandle, newOwnerHandle, monitor.newChild(1));
			} else {
				IItemType itemType = ItemUtil.itemTypeFor(parms.newOwnerItemType, ProcessPackage.eINSTANCE.getNsURI());
				IProcessAreaHandle processAreaHandle = (IProcessAreaHandle) itemType.createItemHandle(repo,
						UUID.valueOf(parms.newOwnerItemId), null);
				wm.setComponentOwner(componentHandle, processAreaHandle, monitor.newChild(1));
			}
		}
		if (RestUtils.isSet(parms.newVisibility)) {
			wm.setComponentVisibility(componentHandle, createVisibility(parms), monitor.newChild(1));
		}
	}

	/**
	 * Unlike translate, any value other than "public" or "private" falls through to project scope
	 * and uses newProjectAreaScope as the area id.
	 */
	private static Visibility createVisibility(ParmsPutComponent parms) {
		if (parms.newVisibility.equals("public")) { //$NON-NLS-1$
			return Visibility.PUBLIC;
		}
		if (parms.newVisibility.equals("private")) { //$NON-NLS-1$
			return Visibility.PRIVATE;
		}
		return new Visibility(VisibilityEnum.PROTECTED,
				(IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.newProjectAreaScope), null));
	}

	/**
	 * Create a workspace or a stream. The type is based on the parameter
	 * <code>parms.isStream</code> value. If this value is true, then a stream is
	 * created otherwise a workspace is created.
	 * 
	 * @return the new workspace
	 */
	public static WorkspaceDetailsDTO postWorkspace(ParmsPostWorkspace parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
		IWorkspaceConnection seedConnection = null;
		// The seed is optional. A null seed leaves seedConnection null, so the stream is created
		// empty and the workspace gets null seed arguments.
		if (parms.seed != null) {
			seedConnection = parms.seed.getWorkspaceConnection(monitor.newChild(10));
		}

		// The stream path returns early, so visibility parameters are never applied to streams.
		if (parms.isStream) {
			IItemType itemType = ItemUtil.itemTypeFor(parms.processAreaType, ProcessPackage.eINSTANCE.getNsURI());
			IProcessAreaHandle processAreaHandle = (IProcessAreaHandle) itemType.createItemHandle(repo,
					UUID.valueOf(parms.processAreaId), null);

			IWorkspaceConnection stream = wm.createStream(processAreaHandle, parms.name, parms.description,
					monitor.newChild(10));
			if (seedConnection != null) {
				// Seeding a stream is equivalent to adding all the components from
				// seedConnection.
				List<IFlowNodeConnection.IComponentOp> ops = new ArrayList<IFlowNodeConnection.IComponentOp>();
				// Every component of the seed becomes one add operation sourced from the seed.
				// They are applied together in a single batch below.
				List<IComponent> components = seedConnection.getComponents();
				for (IComponent component : components) {
					ops.add(seedConnection.componentOpFactory().addComponent(component, seedConnection, false));
				}
				stream.applyComponentOperations(ops, monitor.newChild(60));
			}
			return CoreUtil.translateWorkspace(stream, true, true, monitor.newChild(10));
		}

		// A new workspace is always owned by the logged-in contributor, whereas streams are owned
		// by the given process area.
		IContributorHandle owner = RepositoryUtils.getLoggedInContributor(repo);
		IWorkspaceConnection workspace = wm.createWorkspace(owner, parms.name, parms.description, seedConnection,
				seedConnection, monitor.newChild(70));

		// Visibility is set after creation, with the same mapping and project-area rule as
		// putWorkspace.
		if (RestUtils.isSet(parms.visibility)) {
			VisibilityEnum viz = translate(parms.visibility);
			IProjectAreaHandle pa = null;
			if (viz.equals(VisibilityEnum.PROTECTED) && RestUtils.isSet(parms.projectAreaVisibility)) {
				pa = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
						.createItemHandle(UUID.valueOf(parms.projectAreaVisibility), null);
			}
			workspace.setVisibility(new Visibility(viz, pa), monitor.newChild(5));
		}

		return CoreUtil.translateWorkspace(workspace, true, true, monitor.newChild(10));
	}

	/**
	 * Returns at once when there are no configuration changes. Otherwise every command is queued
	 * on one update operation that runs once at the end. A cmd other than the three known strings
	 * is ignored. The tick budget grows per command: with 3 commands it is 80, that is 10 per seed
	 * fetch plus 50 for the run.
	 */
	private static void applyComponentChanges(IWorkspaceConnection connection, ParmsConfigurationChanges parms,
			PutWorkspaceResultDTO result, IProgressMonitor progress) throws TeamRepositoryException {
		if (parms == null)
			return;
		SubMonitor monitor = SubMonitor.convert(progress, 50 + 10 * parms.components.length);

		// Both component-flow and disconnected-components dilemmas are set to "continue" so the
		// update proceeds without asking.
		ParmsWorkspaceUpdateDilemmaHandler workspaceUpdateDilemmaHandler = new ParmsWorkspaceUpdateDilemmaHandler();
		workspaceUpdateDilemmaHandler.componentFlowDirection = "continue"; //$NON-NLS-1$
		workspaceUpdateDilemmaHandler.disconnectedComponentsDirection = "continue"; //$NON-NLS-1$
		workspaceUpdateDilemmaHandler.validate(putWorkspaceRequest, "workspaceUpdateDilemmaHandler"); //$NON-NLS-1$

		// The result's lists are handed to the handler so that uncommitted changes, line delimiter
		// and encoding failures, out-of-sync shares, backups and non-atomic check-in offers
		// collect directly in the returned DTO.
		WorkspaceUpdateDilemmaHandler dilemmaHandler = WorkspaceUpdateUtil.getWorkspaceUpdateDilemmaHandler(
				workspaceUpdateDilemmaHandler, parms.pendingChangesDilemmaHandler, parms.outOfSyncInstructions,
				parms.backupDilemmaHandler, null, null, null, null,
				result.getConfigurationsWithUnCheckedInChanges(), result.getLineDelimiterFailures(),
				result.getEncodingFailures(), result.getOutOfSyncShares(), null, null, null,
				result.getBackedUpToShed(), result.getNonAtomicCheckInOffers());
		IWorkspaceUpdateOperation workspaceUpdateOperation = IOperationFactory.instance
				.getWorkspaceUpdateOperation(dilemmaHandler);
		for (ParmsComponentChange command : parms.components) {
			// The workspace's own repository is used for handles when no seed supplies another
			// repository.
			ITeamRepository repo = connection.teamRepository();
			if (command.cmd.equals("addComponent")) { //$NON-NLS-1$
				// No item id means a new component is created by name.
				if (command.componentItemId == null) {
					workspaceUpdateOperation.addComponent(connection, command.name);
				} else {
					if (command.seed != null) {
						IConnection seedConnection = getSeedConnection(command.componentItemId, command.seed,
								monitor.newChild(10));
						// The handle is built against the seed's repository, which may differ from
						// the workspace's.
						IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE
								.createItemHandle(seedConnection.teamRepository(),
										UUID.valueOf(command.componentItemId), null);
						// A baseline seed is replaced as a whole baseline. A workspace seed is
						// restricted to this single component.
						if (seedConnection instanceof IBaselineConnection) {
							workspaceUpdateOperation.replace(connection, (IBaselineConnection) seedConnection);
						} else {
							workspaceUpdateOperation.replace(connection, (IWorkspaceConnection) seedConnection,
									Collections.singletonList(component));
						}
					} else {
						IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo,
								UUID.valueOf(command.componentItemId), null);
						workspaceUpdateOperation.addComponent(connection, component);
					}
				}
			} else if (command.cmd.equals("removeComponent")) { //$NON-NLS-1$
				IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE
						.createItemHandle(repo, UUID.valueOf(command.componentItemId), null);
				workspaceUpdateOperation.removeComponent(connection, component);
			} else if (command.cmd.equals("replaceComponent")) { //$NON-NLS-1$
				IConnection seedConnection = getSeedConnection(command.componentItemId, command.seed,
						monitor.newChild(10));
				IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE
						.createItemHandle(seedConnection.teamRepository(), UUID.valueOf(command.componentItemId), null);
				if (seedConnection instanceof IBaselineConnection) {
					workspaceUpdateOperation.replace(connection, (IBaselineConnection) seedConnection);
				} else {
					workspaceUpdateOperation.replace(connection, (IWorkspaceConnection) seedConnection,
							Collections.singletonList(component));
				}
			}
		}
		try {
			// Queued commands take effect only here. Components added are copied into the result
			// only after a successful run.
			workspaceUpdateOperation.run(monitor.newChild(50));
			for (ConfigurationDescriptor descriptor : workspaceUpdateOperation.getComponentsAdded()) {
				result.getComponentsAdded().add(CoreUtil.translateConfigurationDescriptor(descriptor));
			}
		} catch (FileSystemClientException e) {
			// Rewraps the file-system failure so callers see only TeamRepositoryException, with
			// CommonUtil's message.
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		}
	}

	/**
	 * Resolves a seed by itemTypeId: "workspace" gives a workspace connection, "baseline" gives a
	 * baseline connection, and any other value is treated as a snapshot id. A null seed returns
	 * null.
	 */
	private static IConnection getSeedConnection(String componentItemId, ParmsComponentSeed seed,
			IProgressMonitor progress) throws TeamRepositoryException {
		if (seed != null) {
			ITeamRepository repo = CommonUtil.getTeamRepository(seed.repositoryUrl);
			if (seed.itemTypeId.equals("workspace")) { //$NON-NLS-1$
				IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
						.createItemHandle(repo, UUID.valueOf(seed.itemId), null);
				return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspaceHandle, progress);
			} else if (seed.itemTypeId.equals("baseline")) { //$NON-NLS-1$
				IBaselineHandle bh = (IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(repo,
						UUID.valueOf(seed.itemId), null);
				return SCMPlatform.getWorkspaceManager(repo).getBaselineConnection(bh, progress);
			}
			// Snapshot path: fetch the snapshot, then all its baselines (25 ticks each), then
			// connect to the chosen one (50).
			SubMonitor monitor = SubMonitor.convert(progress, 100);
			IBaselineSetHandle sh = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(repo,
					UUID.valueOf(seed.itemId), null);
			IBaselineSet snapShot = (IBaselineSet) repo.itemManager().fetchCompleteItem(sh, 0,
					monitor.newChild(25));
			List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(snapShot.getBaselines(),
					0, monitor.newChild(25));
			UUID componentId = UUID.valueOf(componentItemId);
			// find the snapshot's baseline of the requested component
			for (IBaseline baseline : baselines) {
				// The first baseline whose component id matches wins. For example, in a snapshot
				// holding baselines for components A and B, B's id returns B's baseline.
				if (baseline.getComponent().getItemId().equals(componentId)) {
					return SCMPlatform.getWorkspaceManager(repo).getBaselineConnection(baseline, monitor.newChild(50));
				}
			}
			// A snapshot with no baseline for the component fails with a message naming the
			// snapshot.
			throw new TeamRepositoryException(NLS.bind(Messages.FilesystemRestClient_1, snapShot.getName()));
		}
		return null;
	}

	/**
	 * Read-only lookup. The flags decide whether components and flow targets are included in the
	 * DTO.
	 */
	public static WorkspaceDetailsDTO getWorkspaceDetails(ParmsGetWorkspace parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		IWorkspaceConnection connection = parms.workspace.getWorkspaceConnection(monitor.newChild(25));
		// Refreshing before translation makes the DTO reflect the server's current state rather
		// than cached data.
		if (parms.refresh) {
			connection.refresh(monitor.newChild(10));
		}
		return CoreUtil.translateWorkspace(connection, parms.includeComponents, parms.includeFlowTargets,
				monitor.newChild(65));
	}
}
