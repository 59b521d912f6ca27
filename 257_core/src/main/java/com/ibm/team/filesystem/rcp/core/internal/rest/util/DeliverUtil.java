/*
 * Builds and runs a deliver operation from REST request parameters and gathers its outcome into a
 * DeliverResultDTO. deliver creates the result first, then a dilemma handler whose callbacks write
 * into that result and answer with instruction codes worked out ahead of time from the parameters.
 * prepareDeliverOperation queues change-set/baseline, component and whole-workspace deliveries on
 * one operation, each with a compare report from the shared SyncCache, and then sets up refresh
 * and commit behaviour. Only after all of this is the operation run. A cancel is reported through
 * a flag on the result rather than as an exception.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IDeliverOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliver;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliverChangeSetsOrBaselines;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliverComponents;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliverDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliverWorkspace;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DeliverResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IStreamLockReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class DeliverUtil {

	public static DeliverResultDTO deliver(ParmsDeliver parms, IProgressMonitor progress) throws TeamRepositoryException {
		// 100 units in total: 10 go to preparing the operation and 90 to running it.
		SubMonitor monitor = SubMonitor.convert(progress, 100);

		// prepare for results
		DeliverResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE.createDeliverResultDTO();

		// build the dilemma handler
		DeliverDilemmaHandler dilemmaHandler = getDeliverDilemmaHandler(parms, result);

		// prepare and run the operation
		IDeliverOperation deliverOperation = prepareDeliverOperation(parms, dilemmaHandler, monitor.newChild(10));

		try {
			// The operation is fully prepared at this point, so all queued deliveries happen
			// inside this single call.
			deliverOperation.run(monitor.newChild(90));
		} catch(FileSystemClientException e) {
			// FileSystemClientException is rewrapped with CommonUtil's message so that callers
			// only see the declared TeamRepositoryException.
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch(OperationCanceledException e) {
			// A cancel is not rethrown. Whatever the handlers recorded before it stays in the
			// result, which is returned with the cancelled flag set.
			result.setCancelled(true);
		}

		return result;
	}

	/**
	 * Nests the handlers: one backup handler is shared by the out-of-sync and commit handlers, and
	 * the out-of-sync handler is also passed into the commit handler. The flow codes are computed
	 * here, before any operation exists, so a bad flow string fails with IllegalArgumentException
	 * up front.
	 */
	private static DeliverDilemmaHandler getDeliverDilemmaHandler(ParmsDeliver parms, final DeliverResultDTO result) {
		final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler,
				result.getBackedUpToShed());
		final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions,
				result.getOutOfSyncShares(), backupDilemmaHandler);
		final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(parms.pendingChangesDilemmaHandler,
				outOfSyncDilemmaHandler, backupDilemmaHandler, result.getLineDelimiterFailures(), result.getEncodingFailures(),
				result.getNonAtomicCheckInOffers());
		final int uncheckedInChanges = CommitUtil.getUncheckedInChangesInstruction(parms.pendingChangesDilemmaHandler);
		final int flowComponents = getFlowComponentsDilemaValue(parms.deliverDilemmaHandler);
		final int flowToNonDefaultTarget = getFlowToNonDefaultTarget(parms.deliverDilemmaHandler);

		// Each callback that reports a situation records it in result and returns a code fixed
		// above; nothing is asked of a user while the operation runs.
		DeliverDilemmaHandler handler = new DeliverDilemmaHandler() {

			@Override
			public int uncheckedInChanges(Map<ConfigurationDescriptor, Collection<ILocalChange>> changes) {
				// Only the configurations are reported; the individual local changes in each
				// entry's values are not copied into the result.
				for(ConfigurationDescriptor config : changes.keySet()) {
					result.getConfigurationsWithUnCheckedInChanges().add(
							CoreUtil.translateConfigurationDescriptor(config));
				}

				return uncheckedInChanges;
			}

			@Override
			public int notDefaultTarget(Collection<IWorkspaceConnection> targets) {
				// The flag is set whatever code is returned, so it is true even when the request
				// said to continue.
				result.setFlowToNonDefaultTarget(true);
				return flowToNonDefaultTarget;
			}

			@Override
			public CommitDilemmaHandler getCommitDilemmaHandler() {
				return commitDilemmaHandler;
			}

			@Override
			public int deliverCombinedProblem(IWorkspaceConnection workspaceConnection, IChangeHistorySyncReport syncReport,
					List<IBaselineHandle> baselines, List<IChangeSetHandle> changesets, TeamRepositoryException problem) {
				// Defers to the superclass behaviour; nothing is recorded in the result for this
				// case.
				return super.deliverCombinedProblem(workspaceConnection, syncReport, baselines, changesets, problem);
			}

			@Override
			public int componentsToBeAddedOrRemoved(List<IComponentHandle> componentsToAdd, List<IComponentHandle> componentsToRemove) {
				// Only the flag is set; the lists of components to add or remove are not copied
				// into the result.
				result.setComponentsToFlow(true);
				return flowComponents;
			}

			@Override
			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return outOfSyncDilemmaHandler;
			}

			@Override
			public int lockBeingHeld(IStreamLockReport lockReport, IWorkspaceConnection workspaceConnection, int numLocks) {
				// Returns 0 and records nothing in the result.
				return 0;
			}

			@Override
			public Map<IStreamLockReport, IWorkspaceConnection> locksToRelease(Map<IStreamLockReport, IWorkspaceConnection> locks) {
				// Each lock is converted to a DTO and added to the result. The empty map returned
				// below then hands no locks back to the operation.
				for(Map.Entry<IStreamLockReport, IWorkspaceConnection> entry : locks.entrySet()) {
					result.getLocksToRelease().add(
							LockedResourcesDTOUtil.getStreamLockReportDTO(entry.getValue(), entry.getKey()));
				}

				return Collections.emptyMap();
			}

			@Override
			public void locksWereHeld(Map<IStreamLockReport, IWorkspaceConnection> locks) {
				// Locks reported here go to a separate list from locksToRelease, so a caller can
				// tell the two cases apart.
				for(Map.Entry<IStreamLockReport, IWorkspaceConnection> entry : locks.entrySet()) {
					result.getLocksWereHeld().add(
							LockedResourcesDTOUtil.getStreamLockReportDTO(entry.getValue(), entry.getKey()));
				}
			}

			@Override
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupDilemmaHandler;
			}
		};

		return handler;
	}

	/**
	 * Queues every requested delivery on one operation in a fixed order: change sets and
	 * baselines, then components, then whole workspaces. Each non-null group draws its own
	 * 100-unit child monitor, split by the number of requests in that group. Refresh and commit
	 * are configured only after everything has been queued.
	 */
	private static IDeliverOperation prepareDeliverOperation(ParmsDeliver parms, DeliverDilemmaHandler dilemmaHandler,
			IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 200);

		IDeliverOperation deliverOperation = IOperationFactory.instance.getDeliverOperation(dilemmaHandler);

		if(parms.deliverChangeSetsOrBaselines != null) {
			SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(parms.deliverChangeSetsOrBaselines.length * 10);
			for(ParmsDeliverChangeSetsOrBaselines deliverChangeSets : parms.deliverChangeSetsOrBaselines) {
				// The repository comes from the source workspace's URL. Change-set and baseline
				// handles below are created against it, so their ids are read in that repository.
				ITeamRepository repo = CommonUtil.getTeamRepository(deliverChangeSets.sourceWorkspace.repositoryUrl);
				IWorkspaceConnection sourceWorkspace = deliverChangeSets.sourceWorkspace.getWorkspaceConnection(subMonitor.newChild(10));
				IWorkspaceConnection targetWorkspace = deliverChangeSets.targetWorkspace.getWorkspaceConnection(subMonitor.newChild(10));

				List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
				// A null id array leaves its list empty. For example, a request that gives only
				// baselineItemIds delivers those baselines with an empty change-set list.
				if(deliverChangeSets.changeSetItemIds != null) {
					for(String changeSetItemId : deliverChangeSets.changeSetItemIds) {
						changeSets.add(CommonUtil.createChangeSetHandle(repo, changeSetItemId));
					}
				}

				List<IBaselineHandle> baselines = new ArrayList<IBaselineHandle>();
				if(deliverChangeSets.baselineItemIds != null) {
					for(String baselineId : deliverChangeSets.baselineItemIds) {
						// Each id string is parsed with UUID.valueOf. The handle is created with a
						// null state id, which makes it a plain item handle.
						baselines.add((IBaselineHandle)IBaseline.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(baselineId), null));
					}
				}

				// now we do the deliver
				IChangeHistorySyncReport report = getCompareReport(sourceWorkspace, targetWorkspace, monitor);
				// The final argument is always an empty list, so only the baselines and change
				// sets named in the request are passed.
				deliverOperation.deliver(sourceWorkspace, targetWorkspace, report, baselines, changeSets, Collections.emptyList());
			}
		}

		if(parms.deliverComponents != null) {
			SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(parms.deliverComponents.length * 10);
			for(ParmsDeliverComponents deliverComponent : parms.deliverComponents) {
				ITeamRepository repo = CommonUtil.getTeamRepository(deliverComponent.sourceWorkspace.repositoryUrl);
				IWorkspaceConnection sourceWorkspace = deliverComponent.sourceWorkspace.getWorkspaceConnection(subMonitor.newChild(10));
				IWorkspaceConnection targetWorkspace = deliverComponent.targetWorkspace.getWorkspaceConnection(subMonitor.newChild(10));

				// There is one deliver call per component, and each fetches its own report. For
				// example, three component ids mean three report fetches and three deliver calls
				// on the same workspace pair.
				for(String componentItemId : deliverComponent.componentItemIds) {
					IComponentHandle component = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(repo,
							UUID.valueOf(componentItemId), null);
					// now we do the deliver
					IChangeHistorySyncReport report = getCompareReport(sourceWorkspace, targetWorkspace, monitor);
					deliverOperation.deliver(sourceWorkspace, targetWorkspace, report, component);
				}
			}
		}

		if(parms.deliverWorkspaces != null) {
			SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(parms.deliverWorkspaces.length * 10);
			for(ParmsDeliverWorkspace deliverWorkspace : parms.deliverWorkspaces) {
				IWorkspaceConnection sourceWorkspace = deliverWorkspace.sourceWorkspace.getWorkspaceConnection(subMonitor
						.newChild(10));
				IWorkspaceConnection targetWorkspace = deliverWorkspace.targetWorkspace.getWorkspaceConnection(subMonitor
						.newChild(10));
				// now we do the deliver
				IChangeHistorySyncReport report = getCompareReport(sourceWorkspace, targetWorkspace, monitor);
				// Only the two connections and the report are passed, with no baselines, change
				// sets or components.
				deliverOperation.deliver(sourceWorkspace, targetWorkspace, report);
			}
		}

		// set up pre-operation refresh
		RefreshUtil.configureRefresh(parms.preoperationRefresh, deliverOperation);
		// The commit configuration uses the same pendingChangesDilemmaHandler parameters that
		// built the commit handler and the uncheckedInChanges code.
		CommitUtil.configureCommit(parms.pendingChangesDilemmaHandler, deliverOperation);

		// return the operation
		return deliverOperation;
	}

	private static IChangeHistorySyncReport getCompareReport(IWorkspaceConnection source, IWorkspaceConnection target,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The compare flags come from the ComponentSyncModel singleton, so the report follows that
		// model's current compare settings. The cast requires getInstance to return a
		// ComponentSyncModel.
		int flags = ((ComponentSyncModel) ComponentSyncModel.getInstance()).getCompareToFlags();
		SyncCache syncCache = SyncCache.get();
		return syncCache.fetch(source, target, flags, monitor).syncReport;
	}

	/**
	 * Mapping: a null parameter object, a null value or "continue" gives 0; "cancel" gives 1,
	 * "fail" gives 2 and "no" gives 3. Any other string throws IllegalArgumentException. The match
	 * is case-sensitive, so "Cancel" throws.
	 */
	public static int getFlowComponentsDilemaValue(ParmsDeliverDilemmaHandler deliverParms) {
		int flowComponents;

		if(deliverParms == null) {
			flowComponents = 0;
		} else if("continue".equals(deliverParms.flowComponents)) {
			flowComponents = 0;
		} else if(deliverParms.flowComponents == null) {
			flowComponents = 0;
		} else if("cancel".equals(deliverParms.flowComponents)) {
			flowComponents = 1;
		} else if("fail".equals(deliverParms.flowComponents)) {
			flowComponents = 2;
		} else if("no".equals(deliverParms.flowComponents)) {
			flowComponents = 3;
		} else {
			throw new IllegalArgumentException("The value of flowComponents must be one of cancel, continue, no or fail");
		}

		return flowComponents;
	}

	/**
	 * Same pattern as getFlowComponentsDilemaValue, but only "continue", "cancel" and "fail" are
	 * accepted. The string "no" reaches the else branch and throws.
	 */
	public static int getFlowToNonDefaultTarget(ParmsDeliverDilemmaHandler deliverParms) {
		int flowToNonDefaultTarget;

		if(deliverParms == null) {
			flowToNonDefaultTarget = 0;
		} else if("continue".equals(deliverParms.flowToNonDefault)) {
			flowToNonDefaultTarget = 0;
		} else if(deliverParms.flowToNonDefault == null) {
			flowToNonDefaultTarget = 0;
		} else if("cancel".equals(deliverParms.flowToNonDefault)) {
			flowToNonDefaultTarget = 1;
		} else if("fail".equals(deliverParms.flowToNonDefault)) {
			flowToNonDefaultTarget = 2;
		} else {
			throw new IllegalArgumentException("The value of flowToNonDefault must be one of cancel, continue, no or fail");
		}

		return flowToNonDefaultTarget;
	}

}
