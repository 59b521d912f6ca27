/*
 * Pages backward through the baseline history of one component in one workspace. Each instance
 * wraps a single MergedBaselineResult held in final fields; getPrevious asks the server for the
 * next page, starting at that result's next position, and returns a new iterator around it,
 * leaving the current one unchanged. hasPrevious reads the same position to tell whether another
 * page exists.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IHistoricBaselineIterator;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.MergedBaselineResult;
import com.ibm.team.scm.common.internal.dto.SynchronizationInfo;

import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IProgressMonitor;

public class MergedBaselineHistoryIterator implements IHistoricBaselineIterator {

	private final MergedBaselineResult result;
	private final WorkspaceManager workspaceManager;
	private final IWorkspaceHandle workspace;
	private final IComponentHandle component;

	public MergedBaselineHistoryIterator(IWorkspaceHandle workspace, IComponentHandle component,
			MergedBaselineResult result, WorkspaceManager workspaceManager) {
		this.result = result;
		this.workspaceManager = workspaceManager;
		this.workspace = workspace;
		this.component = component;
	}

	public List<? extends IBaselineHandle> getBaselines() {
		return result.getBaselines();
	}

	public IHistoricBaselineIterator getPrevious(int max, IProgressMonitor aMonitor) throws TeamRepositoryException {
		return getPrevious(max, null, aMonitor);
	}

	/**
	 * Preconditions: hasPrevious must be true and max at least 1, checked in that order. A null
	 * syncInfo sends no sync times. Progress spans 100 units, 5 before the server call and 90
	 * after, with the monitor checked after each step.
	 */
	public IHistoricBaselineIterator getPrevious(int max, ISynchronizationInfo syncInfo, IProgressMonitor aMonitor) throws TeamRepositoryException {
		if (!hasPrevious()) {
			throw new NoSuchElementException();
		}
		if (max < 1) {
			throw new IllegalArgumentException();
		}
		IProgressMonitor monitor = SCMClientUtil.getMonitor(aMonitor, 100);
		IScmService service = workspaceManager.getServerConfigurationService();
		monitor.worked(5);
		SCMClientUtil.checkMonitor(monitor);
		MergedBaselineResult r = service.getMergedBaselineHistory(workspace, component, result.getNextPosition(), max, getSyncTimes(syncInfo), monitorFor(monitor));
		monitor.worked(90);
		SCMClientUtil.checkMonitor(monitor);
		monitor.done();
		return new MergedBaselineHistoryIterator(workspace, component, r, workspaceManager);
	}

	public boolean hasPrevious() {
		// History ends only when the position is finished and its index is -1; a finished position
		// with any other index still reports a previous page.
		if (result.getNextPosition().isFinishedHistory() && result.getNextPosition().getIndex() == -1) {
			return false;
		}
		return true;
	}

	private static ISynchronizationTimes [] getSyncTimes(ISynchronizationInfo syncInfo) {
		if (syncInfo == null) return null;
		// A non-null syncInfo must be a SynchronizationInfo, or the cast fails.
		return ((SynchronizationInfo)syncInfo).getSyncTimes();
	}

	private static IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor) {
		return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
	}

}
