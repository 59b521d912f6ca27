/*
 * Compares a local and a remote workspace and reports conflicts that accepting the remote's
 * incoming change sets into the local workspace would produce, returning a CompareResult with a
 * sync report and a logical conflict report. run refreshes both workspaces, compares them, and
 * drops incoming change sets still active in the remote. It then calls acceptCombined with the
 * rest and interprets the conflicts in its report. A second refresh checks whether either
 * workspace changed meanwhile; if so the whole attempt starts over, up to a fixed limit.
 */
package com.ibm.team.filesystem.service.internal.operations;

import com.ibm.team.filesystem.common.CompareWorkspacesException;
import com.ibm.team.filesystem.common.IFilesystemService;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.common.IWorkspaceCompareReport;
import com.ibm.team.filesystem.common.internal.dto.CompareResult;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CompareOperation {

	private ServiceHelper services;
	private IWorkspaceHandle localWorkspaceHandle, remoteWorkspaceHandle;
	/**
	 * Rebuilt on every attempt; both exception paths read its sync report.
	 */
	private CompareResult compareResult;
	private int flags;
	
	public CompareOperation(ServiceHelper services, IWorkspaceHandle localWorkspaceHandle,
			IWorkspaceHandle remoteWorkspaceHandle, int flags) {
		this.services = services;
		this.localWorkspaceHandle = localWorkspaceHandle;
		this.remoteWorkspaceHandle = remoteWorkspaceHandle;
		this.flags = flags;
	}

	public IWorkspaceCompareReport run(IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
		
		IScmService scm = services.getScmService();
		IFilesystemService filesystem = services.getFileSystemService();

		WorkspaceRefreshParameter[] refreshParameters = new WorkspaceRefreshParameter[2];
	
		refreshParameters[0] = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
		refreshParameters[0].setWorkspace(localWorkspaceHandle);
		refreshParameters[1] = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshParameter();
		refreshParameters[1].setWorkspace(remoteWorkspaceHandle);
		
		// The decrement comes before the check, so at most 99 attempts run: the 100th pass throws
		// with the sync report left by the 99th.
		int retryCount = 100;
		while(true) {
			if (--retryCount <= 0)	{
				CompareWorkspacesException exception = new CompareWorkspacesException(new StaleDataException().getMessage());
				exception.setData(compareResult.getSyncReport());
				throw exception;
			}
			
			compareResult = FilesystemDTOFactory.eINSTANCE.createCompareResult();
			// startingPoints records both workspace states so the refresh after the accept can
			// tell whether either one changed during this attempt.
			WorkspaceRefreshResult[] startingPoints = scm.refreshWorkspaces(refreshParameters, monitor);
			compareResult.setSyncReport(scm.compareWorkspaces(
				localWorkspaceHandle, remoteWorkspaceHandle, flags, new IComponentHandle[0], null, monitor));
			
			// Incoming change sets whose item id is among the remote workspace's active change
			// sets are removed from toAccept before accepting.
			IChangeSetHandle[] actives = scm.activeChangeSets(remoteWorkspaceHandle, null, monitor);
			List<IChangeSetHandle> toAccept = compareResult.getSyncReport().incomingChangeSets();
			if (actives.length != 0) {
				Set<UUID> activeIds = new HashSet<UUID>();
				for (IChangeSetHandle cs : actives) {
					activeIds.add(cs.getItemId());
				}
				Iterator<IChangeSetHandle> i = toAccept.iterator();
				while (i.hasNext()) {
					IChangeSetHandle cs = i.next();
					if (activeIds.contains(cs.getItemId())) {
						i.remove();
					}
				}
			}
			
			services.checkCancelled(monitor);
			try {
				IUpdateReport preflight = scm.acceptCombined(localWorkspaceHandle, 1, remoteWorkspaceHandle, new IBaselineHandle[0], 
						toAccept.toArray(new IChangeSetHandle[toAccept.size()]), null, null, monitor).getReport();
				ILogicalConflictReport logical = filesystem.interpretConflicts(localWorkspaceHandle, preflight.conflicts().toArray(new IItemConflictReport[preflight.conflicts().size()]), null, monitor);
				WorkspaceRefreshResult[] endingPoints = scm.refreshWorkspaces(new WorkspaceRefreshParameter[] { startingPoints[0].createRefreshParameter(), startingPoints[1].createRefreshParameter() }, monitor);
				// Any change in either workspace restarts the loop with a fresh CompareResult
				// instead of returning results built on moved data.
				if (hasChanged(startingPoints[0], endingPoints[0]) || hasChanged(startingPoints[1], endingPoints[1])) {
					continue;
				}
				
				compareResult.setLogicalConflictReport(logical);
				return compareResult;
			} catch (TeamRepositoryException tre) {
				// Only failures from the accept step onward are wrapped with this attempt's sync
				// report; failures in the refresh or compare above propagate unwrapped.
				CompareWorkspacesException compare = new CompareWorkspacesException(tre);
				compare.setData(compareResult.getSyncReport());
				throw compare;
			}
		}
	}

	/**
	 * A different workspace state id, or any component listed as changed or removed in the later
	 * refresh, counts as a change.
	 */
	private boolean hasChanged(WorkspaceRefreshResult before, WorkspaceRefreshResult after) {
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
