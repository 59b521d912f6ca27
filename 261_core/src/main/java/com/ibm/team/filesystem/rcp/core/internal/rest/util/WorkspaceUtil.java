/*
 * Implements REST-facing operations that read, create and edit repository workspaces, streams and
 * components. Each public method validates its parameter object, resolves the team repository from
 * a URL, divides a progress monitor among its steps and applies the requested changes through the
 * SCM workspace manager or a workspace connection. putWorkspace changes name, description and
 * owner directly, queues component changes on one workspace update operation, saves flow table
 * edits from a working copy in one write, and finally translates the refreshed workspace into a
 * DTO. postWorkspace creates a stream or workspace, optionally seeded from another one, and
 * getWorkspaceDetails only reads and translates.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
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
import com.ibm.team.filesystem.rcp.core.internal.EclipseFileSystemManager;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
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
	 * Request name passed to ParmsPutWorkspace.validate, and the same text is used when validating
	 * the dilemma handler in applyComponentChanges.
	 */
	private static final String putWorkspaceRequest = "postPutWorkspace";

	/**
	 * Applies every requested change to one workspace or stream and returns the final state. The
	 * 100 progress ticks split as 10 for the connection, 5 each for name and description, 10 for
	 * owner, 50 for components, 10 for flow table and 10 for translation; steps that are skipped
	 * simply leave their share unused.
	 */
	public static PutWorkspaceResultDTO putWorkspace(ParmsPutWorkspace parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		// Validation runs before any repository call, so invalid parameters stop the request with
		// nothing changed.
		parms.validate(putWorkspaceRequest);

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.workspace.repositoryUrl);
		IWorkspaceConnection wc = parms.workspace.getWorkspaceConnection(monitor.newChild(10));

		// apply name change
		if (RestUtils.isSet(parms.name)) {
			wc.setName(parms.name, monitor.newChild(5));
		}

		// apply description change
		if (RestUtils.isSet(parms.description)) {
			wc.setDescription(parms.description, monitor.newChild(5));
		}

		// The result is created before component changes because applyComponentChanges fills its
		// lists of uncommitted changes, line delimiter failures, out-of-sync shares and added
		// components.
		PutWorkspaceResultDTO result = FilesystemRestClientDTOworkspaceFactory.eINSTANCE.createPutWorkspaceResultDTO();

		// apply new owner
		if (RestUtils.isSet(parms.newOwnerId)) {
			IAuditableHandle newOwner = null;
			// Streams are owned by team areas and workspaces by contributors, so the same
			// newOwnerId string becomes a handle of whichever item type matches the connection.
			if (wc.isStream()) {
				newOwner = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.newOwnerId),
						null);
			} else {
				newOwner = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(repo,
						UUID.valueOf(parms.newOwnerId), null);
			}
			wc.setOwner(newOwner, monitor.newChild(10));
		}

		// apply component changes
		applyComponentChanges(wc, parms.configurationChanges, result, monitor.newChild(50));

		// apply flow table changes
		applyFlowTableChanges(wc, parms, monitor.newChild(10));

		// fetch latest workspace state and translate to DTO
		result.setWorkspace(CoreUtil.translateWorkspace(wc, true, true, monitor.newChild(10)));

		// The workspace translation is done after every change, so the returned DTO reflects the
		// new name, owner, components and flow targets together.
		return result;
	}

	/**
	 * Edits a working copy of the flow table in a fixed order: removals, additions or scope
	 * changes, default target, current target. The copy is saved once, only when something
	 * changed, and a changed current target is also passed to the active workspace manager after
	 * the save.
	 */
	private static void applyFlowTableChanges(final IWorkspaceConnection connection, ParmsPutWorkspace parms,
			IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Working on a copy keeps all edits local until setFlowTable, so a failure part way
		// through leaves the stored flow table untouched.
		IFlowTable flowTable = connection.getFlowTable().getWorkingCopy();
		boolean changed = false;

		// remove workspaces from flow table
		if (parms.flowTargetsToRemove != null && parms.flowTargetsToRemove.length > 0) {
			// Each listed workspace is removed as a collaboration; changed is set whenever the
			// list is non-empty, even if a workspace was not in the table.
			for (ParmsWorkspace workspace : parms.flowTargetsToRemove) {
				IWorkspaceHandle workspaceHandle = workspace.getWorkspaceHandle();
				ComponentFlowUtil.removeCollaboration(flowTable, workspaceHandle);
			}
			changed = true;
		}

		// assign components to workspace in flow table
		if (parms.flowTargets != null && parms.flowTargets.length > 0) {
			for (ParmsFlowTargetChange change : parms.flowTargets) {
				IWorkspaceHandle flowTarget = change.workspace.getWorkspaceHandle();
				// A target with neither an accept nor a deliver flow is new: its connection is
				// fetched (10 ticks each) so the collaboration can be added before scopes are set.
				// A known target only gets its component scopes replaced.
				if (flowTable.getAcceptFlow(flowTarget) == null && flowTable.getDeliverFlow(flowTarget) == null) {
					// add new flow target
					IWorkspaceConnection remote = change.workspace.getWorkspaceConnection(progress.newChild(10));
					ComponentFlowUtil.addCollaboration(flowTable, connection, remote);
					flowTable.setComponentScopes(flowTarget, change.getComponentScopes());
					changed = true;
				} else {
					flowTable.setComponentScopes(flowTarget, change.getComponentScopes());
					changed = true;
				}
			}
		}

		// set default target
		if (parms.defaultFlowTarget != null) {
			IWorkspaceHandle defaultWorkspaceHandle = parms.defaultFlowTarget.getWorkspaceHandle();
			// The write is skipped when the requested default already matches the current default
			// target of the connection.
			if (!defaultWorkspaceHandle.sameItemId(FlowUtils.getDefaultFlowTarget(connection))) {
				ComponentFlowUtil.setDefaultCollaboration(flowTable, defaultWorkspaceHandle);
				changed = true;
			}
		}

		// set current target
		boolean currentChanged = false;
		IWorkspaceHandle newCurrentHandle = null;
		if (parms.currentFlowTarget != null) {
			newCurrentHandle = parms.currentFlowTarget.getWorkspaceHandle();
			// The old value is read from the connection, not the working copy, so removals made
			// above in this call do not affect the comparison.
			IWorkspaceHandle oldCurrentHandle = ComponentFlowUtil.getCurrentCollaboration(connection);
			if (!newCurrentHandle.sameItemId(oldCurrentHandle)) {
				ComponentFlowUtil.setCurrentCollaboration(flowTable, newCurrentHandle);
				currentChanged = true;
				changed = true;
			}
		}

		if (changed) {
			// One save for all edits, using 30 ticks.
			connection.setFlowTable(flowTable, progress.newChild(30));
		}

		// Runs only after the flow table is saved, so the active workspace manager is told about a
		// current target that the stored table already holds.
		if (currentChanged) {
			FileSystemResourcesPlugin.getActiveWorkspaceManager().setWorkspaceCollaboration(
					connection.getResolvedWorkspace(), newCurrentHandle, false, null);
		}
	}

	/**
	 * Renames a component and sets its owner. The owner may be given as a contributor id, a team
	 * area id, or both; when both are set the contributor call runs first, then the team area
	 * call.
	 */
	public static void putComponent(ParmsPutComponent parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate("postPutComponent");

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo,
				UUID.valueOf(parms.componentItemId), null);

		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);

		// apply name change
		if (RestUtils.isSet(parms.name)) {
			wm.renameComponent(componentHandle, parms.name, monitor.newChild(50));
		}

		// apply new owner
		if (RestUtils.isSet(parms.newOwnerContributorItemId)) {
			IContributorHandle newOwnerHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(repo,
					UUID.valueOf(parms.newOwnerContributorItemId), null);
			wm.setComponentOwner(componentHandle, newOwnerHandle, monitor.newChild(50));
		}
		if (RestUtils.isSet(parms.newOwnerTeamAreaItemId)) {
			ITeamAreaHandle newOwnerHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(repo,
					UUID.valueOf(parms.newOwnerTeamAreaItemId), null);
			wm.setComponentOwner(componentHandle, newOwnerHandle, monitor.newChild(50));
		}
	}

	/**
	 * Creates a stream or a workspace with the given name and description. A stream is created
	 * under a team area and then gets every component of the seed through one batch of add
	 * operations; a workspace is owned by the logged-in contributor and gets the seed's resolved
	 * workspace as both source arguments.
	 */
	public static WorkspaceDetailsDTO postWorkspace(ParmsPostWorkspace parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate("postWorkspace");

		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);

		// The seed connection is opened before branching so both the stream and the workspace
		// paths can use it.
		IWorkspaceConnection seedConnection = null;
		if (parms.seed != null) {
			seedConnection = parms.seed.getWorkspaceConnection(monitor.newChild(10));
		}
		if (parms.isStream) {
			// first create stream
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(repo,
					UUID.valueOf(parms.teamAreaId), null);
			IWorkspaceConnection stream = wm.createStream(teamAreaHandle, parms.name, parms.description,
					monitor.newChild(10));
			if (seedConnection != null) {
				List<IFlowNodeConnection.IComponentOp> ops = new ArrayList<IFlowNodeConnection.IComponentOp>();
				List<IComponent> components = seedConnection.getComponents();
				for (IComponent component : components) {
					ops.add(seedConnection.componentOpFactory().addComponent(component, seedConnection, false));
				}
				stream.applyComponentOperations(ops, monitor.newChild(60));
			}

			return CoreUtil.translateWorkspace(stream, true, true, monitor.newChild(10));
		} else {
			IContributorHandle owner = RepositoryUtils.getLoggedInContributor(repo);
			// Without a seed both source arguments are null.
			IWorkspaceHandle source = (seedConnection != null) ? seedConnection.getResolvedWorkspace() : null;
			IWorkspaceConnection workspace = wm.createWorkspace(owner, parms.name, parms.description, source, source,
					monitor.newChild(70));
			return CoreUtil.translateWorkspace(workspace, true, true, monitor.newChild(10));
		}
	}

	/**
	 * Queues add, remove and replace commands on one workspace update operation and runs them
	 * together. Nothing happens when parms is null. The tick total is 50 for the run plus 10 per
	 * command; for example three commands give 80, and each seed lookup uses 10 of it.
	 */
	private static void applyComponentChanges(IWorkspaceConnection connection, ParmsConfigurationChanges parms,
			PutWorkspaceResultDTO result, IProgressMonitor progress) throws TeamRepositoryException {
		if (parms == null) {
			return;
		}
		// parms.components must be non-null here, since its length sizes the monitor.
		SubMonitor monitor = SubMonitor.convert(progress, 50 + 10 * parms.components.length);

		ParmsWorkspaceUpdateDilemmaHandler workspaceUpdateDilemmaHandler = new ParmsWorkspaceUpdateDilemmaHandler();
		// Component flow and disconnected component dilemmas are both answered with "continue", so
		// the update proceeds rather than stopping on them.
		workspaceUpdateDilemmaHandler.componentFlowDirection = "continue"; //$NON-NLS-1$
		workspaceUpdateDilemmaHandler.disconnectedComponentsDirection = "continue"; //$NON-NLS-1$

		workspaceUpdateDilemmaHandler.validate("postPutWorkspace", new Object[] { "workspaceUpdateDilemmaHandler" }); //$NON-NLS-1$

		// The result's lists are handed to the dilemma handler, which is how uncommitted changes,
		// line delimiter failures and out-of-sync shares end up in the returned DTO.
		WorkspaceUpdateDilemmaHandler dilemmaHandler = WorkspaceUpdateUtil.getWorkspaceUpdateDilemmaHandler(
				workspaceUpdateDilemmaHandler, parms.pendingChangesDilemmaHandler, parms.outOfSyncInstructions, null,
				null, null, null, result.getConfigurationsWithUnCheckedInChanges(), result.getLineDelimiterFailures(),
				result.getOutOfSyncShares(), null, null, null);

		IWorkspaceUpdateOperation workspaceUpdateOperation = EclipseFileSystemManager.instance
				.getWorkspaceUpdateOperation(dilemmaHandler);

		for (ParmsComponentChange command : parms.components) {
			ITeamRepository repo = connection.teamRepository();
			// cmd must be non-null; any value other than the three handled here is ignored without
			// error.
			if (command.cmd.equals("addComponent")) { //$NON-NLS-1$
				if (command.componentItemId == null) {
					// With no component id, a new component is added by name.
					workspaceUpdateOperation.addComponent(connection, command.name);
				} else {
					if (command.seed != null) {
						IConnection seedConnection = getSeedConnection(command.componentItemId, command.seed,
								monitor.newChild(10));
						IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
								seedConnection.teamRepository(), UUID.valueOf(command.componentItemId), null);
						// A baseline seed replaces from the baseline connection as a whole, while
						// a workspace seed replaces only the one requested component.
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
				IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo,
						UUID.valueOf(command.componentItemId), null);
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
			// Every queued command runs here; added components are read back only after a
			// successful run.
			workspaceUpdateOperation.run(monitor.newChild(50));
			for (ConfigurationDescriptor descriptor : workspaceUpdateOperation.getComponentsAdded()) {
				result.getComponentsAdded().add(CoreUtil.translateConfigurationDescriptor(descriptor));
			}
		} catch (FileSystemClientException e) {
			// File system client failures are rethrown as TeamRepositoryException carrying the
			// message from CommonUtil, so callers handle one exception type.
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		}

	}

	/**
	 * Opens the connection a component is seeded from. Returns null for a null seed. itemTypeId
	 * "workspace" gives a workspace connection and "baseline" a baseline connection; any other
	 * value is treated as a snapshot id.
	 */
	private static IConnection getSeedConnection(String componentItemId, ParmsComponentSeed seed,
			IProgressMonitor progress) throws TeamRepositoryException {
		if (seed != null) {
			ITeamRepository repo = CommonUtil.getTeamRepository(seed.repositoryUrl);
			if (seed.itemTypeId.equals("workspace")) {
				IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo,
						UUID.valueOf(seed.itemId), null);
				return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspaceHandle, progress);
			} else if (seed.itemTypeId.equals("baseline")) {
				IBaselineHandle bh = (IBaselineHandle) IBaseline.ITEM_TYPE.createItemHandle(repo,
						UUID.valueOf(seed.itemId), null);
				return SCMPlatform.getWorkspaceManager(repo).getBaselineConnection(bh, progress);
			} else {
				// seed is a snapshot: use its baseline of the requested component
				SubMonitor monitor = SubMonitor.convert(progress, 100);
				IBaselineSetHandle sh = (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(repo,
						UUID.valueOf(seed.itemId), null);
				IBaselineSet snapShot = (IBaselineSet) repo.itemManager().fetchCompleteItem(sh, 0,
						monitor.newChild(25));
				List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(snapShot.getBaselines(),
						0, monitor.newChild(25));
				UUID componentId = UUID.valueOf(componentItemId);
				for (IBaseline baseline : baselines) {
					// The baseline whose component id equals the requested component id is chosen;
					// the first match is returned.
					if (baseline.getComponent().getItemId().equals(componentId)) {
						return SCMPlatform.getWorkspaceManager(repo).getBaselineConnection(baseline,
								monitor.newChild(50));
					}
				}
				// No baseline of the snapshot belongs to the component, so the error names the
				// snapshot.
				throw new TeamRepositoryException(NLS.bind(Messages.FilesystemRestClient_1, snapShot.getName()));
			}
		} else {
			return null;
		}
	}

	/**
	 * Reads one workspace and translates it, using 25 ticks for the connection and 75 for
	 * translation; the two flags choose whether components and flow targets are included.
	 */
	public static WorkspaceDetailsDTO getWorkspaceDetails(ParmsGetWorkspace parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		parms.validate("getWorkspaceDetails");
		SubMonitor monitor = SubMonitor.convert(progress, 100);

		IWorkspaceConnection connection = parms.workspace.getWorkspaceConnection(monitor.newChild(25));
		return CoreUtil.translateWorkspace(connection, parms.includeComponents, parms.includeFlowTargets,
				monitor.newChild(75));
	}
}
