/*
 * Builds a comparison report between a local workspace and either a second workspace in the same
 * repository (when no remote descriptor is given) or a remote workspace described by the
 * descriptor, retrying until the report matches a stable state. run refreshes the tracked
 * workspaces to record starting points, asks the SCM service for a combined accept/update report,
 * and turns its item conflicts into a logical conflict report. It then refreshes again from those
 * starting points, and if hasChanged sees any difference the pass is thrown away and repeated.
 * compareResult is shared across passes so that failure exceptions can carry the sync report of
 * the latest pass.
 */
package com.ibm.team.filesystem.service.internal.operations;

import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.common.IWorkspaceCompareReport;
import com.ibm.team.filesystem.common.internal.dto.CompareResult;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.service.internal.FilesystemServiceInternal;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.CompareWorkspacesException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAcceptCombinedUpdateReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;

public class CompareOperation {

	private ServiceHelper services;
	private IWorkspaceHandle localWorkspaceHandle;
	private IWorkspaceHandle remoteWorkspaceHandle;
	private RemoteRepoDescriptor remoteDescriptor;
	private CompareResult compareResult;
	private int flags;
	private IComponentHandle filter[];

	public CompareOperation(ServiceHelper services,
			IWorkspaceHandle localWorkspaceHandle,
			IWorkspaceHandle remoteWorkspaceHandle,
			RemoteRepoDescriptor remoteRepositoryDescriptor, IComponentHandle[] componentFilter, int flags) {
		super();
		this.services = services;
		this.localWorkspaceHandle = localWorkspaceHandle;
		this.remoteWorkspaceHandle = remoteWorkspaceHandle;
		this.flags = flags;
		this.remoteDescriptor = remoteRepositoryDescriptor;
		this.filter = componentFilter;
	}

	public IWorkspaceCompareReport run(IRepositoryProgressMonitor monitor) throws TeamRepositoryException {

		// synchronization process:
		//
		// 1. establish a consistent set of starting points. This is done by
		//    forcing a refresh of the active workspaces and note their
		//    starting points for validation later.
		//
		// 2. enumerate changes, availability of changes from versions in the
		//    workspace, and other conflicts.
		//
		// 3. if the state of the workspaces have been modified between steps (1)
		// and step (2) then return to step (1).
		//
		// 4. if no modifications had been detected the resulting report describes
		//    a consistent (repository) state.

		IScmService scm = services.getScmService();

		// Only the local workspace is refreshed when a remote descriptor is supplied; with a null
		// descriptor both are, and index 0 is local and index 1 is remote throughout run.
		int numberOfLocalWorkspaces = remoteDescriptor == null ? 2 : 1;
		WorkspaceRefreshParameter[] refreshParameters = new WorkspaceRefreshParameter[numberOfLocalWorkspaces];

		refreshParameters[0] = ScmDtoFactory.eINSTANCE
				.createWorkspaceRefreshParameter();
		refreshParameters[0].setWorkspace(localWorkspaceHandle);
		if (remoteDescriptor == null) {
			refreshParameters[1] = ScmDtoFactory.eINSTANCE
					.createWorkspaceRefreshParameter();
			refreshParameters[1].setWorkspace(remoteWorkspaceHandle);
		}
		
		// The counter is decremented before it is checked, so at most 99 passes do real work: the
		// 1st pass sees 99, the 99th sees 1, and the 100th sees 0 and throws.
		for (int lastAttempts = 100; true;) {
			lastAttempts--;
			
			services.checkCancelled(monitor);

			if (lastAttempts <= 0) {
				CompareWorkspacesException exception = new CompareWorkspacesException(
						new StaleDataException().getMessage());
				// compareResult is non-null here because this branch is first reachable on the
				// 100th pass, and it holds the sync report of the last discarded pass.
				exception.setData(compareResult.getSyncReport());
				throw exception;
			}

			// A fresh result on each pass keeps data from a discarded pass out of the returned
			// report.
			compareResult = FilesystemDTOFactory.eINSTANCE
					.createCompareResult();

			// 
			// ESTABLISH THE STARTING WORKSPACE STATE.
			//

			WorkspaceRefreshResult[] startingPoints = scm.refreshWorkspaces(
					refreshParameters, monitor);
			// A null refresh result means the workspace could not be found; index 1 is checked
			// only when two workspaces are tracked, because the array has one slot otherwise.
			if (startingPoints[0] == null) {
				throw new ItemNotFoundException(localWorkspaceHandle);
			}
			if (numberOfLocalWorkspaces > 1 && startingPoints[1] == null) {
				throw new ItemNotFoundException(remoteWorkspaceHandle);
			}

			//
			// DETECT THE CHANGES AND OTHER CONFLICTS.
			//

			IAcceptCombinedUpdateReport report = scm
					.prepareAcceptCombinedUpdateReport(localWorkspaceHandle,
							remoteWorkspaceHandle, remoteDescriptor, flags, filter, null,
									    monitor);
			
			// The sync report is stored before anything inside the try can fail, so that both the
			// catch block and the retry-limit exception can attach it.
			compareResult.setSyncReport(report.getSyncReport());

			services.checkCancelled(monitor);
						
			// Failures from interpreting conflicts or from the second refresh are wrapped with the
			// sync report attached; failures from the earlier refresh and from
			// prepareAcceptCombinedUpdateReport propagate unwrapped.
			try {

				IUpdateReport preflight = report.getUpdateReport();

				ILogicalConflictReport logical = FilesystemServiceInternal
						.interpretConflicts(services, localWorkspaceHandle,
								remoteDescriptor, (IItemConflictReport[]) preflight.conflicts()
										.toArray(
												new IItemConflictReport[preflight.conflicts().size()]),
										null,
										monitor);
				

				//
				// ENSURE A CONSISTENT REPORT.
				//
				// Validate that the workspace has not be altered as we were computing
				// the update report.
				//

				WorkspaceRefreshParameter refresh[] = new WorkspaceRefreshParameter[numberOfLocalWorkspaces];

				// The second refresh is driven from the starting results rather than the bare
				// handles, and hasChanged treats any component it lists as a change.
				refresh[0] = startingPoints[0].createRefreshParameter();
				if (remoteDescriptor == null) {
					refresh[1] = startingPoints[1].createRefreshParameter();
				}

				WorkspaceRefreshResult[] endingPoints = scm.refreshWorkspaces(refresh, monitor);

				// The second workspace is compared only in the two-workspace case, matching the
				// size of both result arrays.
				if (hasChanged(startingPoints[0], endingPoints[0])
						|| (remoteDescriptor == null && hasChanged(startingPoints[1], endingPoints[1]))) {
					//
					// ODDLY TIMED REFRESHES REQUIRE THAT WE LOOP AGAIN AS OUR CONFLICT DATA HAS BECOME STALE.
					//
					continue;
				}

				// The logical and n-way conflict reports are attached only after validation
				// passes, so a returned result always comes from one consistent pass.
				compareResult.setLogicalConflictReport(logical);
				compareResult.getItemNWayConflictReports().addAll(report.getNWayConflictReports());

				return compareResult;
			} catch (TeamRepositoryException tre) {
				CompareWorkspacesException compare = new CompareWorkspacesException(
						tre);
				compare.setData(compareResult.getSyncReport());
				throw compare; 
			}
		}
	}

	/**
	 * Both results null counts as unchanged, and exactly one null counts as changed. Otherwise a
	 * differing workspace state id, or any removed or listed component in the ending result,
	 * counts as changed.
	 */
	private boolean hasChanged(WorkspaceRefreshResult before,
			WorkspaceRefreshResult after) {
		if (before == null && after == null) {
			return false;
		}
		if (before == null || after == null) {
			return true;
		}
		if (!before.getWorkspace().sameStateId(after.getWorkspace())) {
			return true;
		}

		if (!after.getRemovedComponents().isEmpty()) {
			return true;
		}
		
		if (!after.getComponents().isEmpty()) {
			return true;
		}
		
		return false;
	}
}
