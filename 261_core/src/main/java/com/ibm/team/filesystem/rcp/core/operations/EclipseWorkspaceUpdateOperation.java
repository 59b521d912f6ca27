package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.UpdateOperation;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdateReport;
import com.ibm.team.filesystem.rcp.core.internal.resources.EclipseWorkspaceMutator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Operation to load a set of changes to a workspace
 */
public class EclipseWorkspaceUpdateOperation extends UpdateOperation {
	
	/**
	 * Replaced wholesale by setIgnoreList; the same set is handed to every mutator created in
	 * loadFileArea.
	 */
	private Set<UUID> ignoreList = new HashSet<UUID>();

	/**
	 * May be null when built through a constructor without a download monitor; it is passed to
	 * each mutator as is.
	 */
	private final IDownloadMonitor downloadMonitor;

	/**
	 * Construct the operation
	 * @param connection - the connection that is being updated
	 * @param updateReports - the collection of updates to load
	 * @param updatesToProcess - the number of updates that are NOT uuids
	 * @param problemHandler - the problem handler to use when problems occur during update 
	 * @param dlMon - the progress monitor to use during reporting of download progress 
	 */
	public EclipseWorkspaceUpdateOperation(IWorkspaceConnection connection,
			List<IUpdateReport> updateReports, int updatesToProcess, UpdateDilemmaHandler problemHandler, IDownloadMonitor dlMon) {
		// An empty list means no component is excluded from the update.
		this(connection, updateReports,Collections.EMPTY_LIST, updatesToProcess, problemHandler, dlMon);
	}
	
	/**
	 * Construct the operation
	 * @param connection - the connection that is being updated
	 * @param updateReports - the collection of updates to load
	 * @param updatesToProcess - the number of updates that are NOT uuids
	 * @param problemHandler - the problem handler to use when problems occur during update 
	 */
	public EclipseWorkspaceUpdateOperation(IWorkspaceConnection connection,
			List<IUpdateReport> updateReports, int updatesToProcess, UpdateDilemmaHandler problemHandler) {
		this(connection, updateReports, updatesToProcess, problemHandler, null);
	}
	
	/**
	 * Construct the operation
	 * @param connection - the connection that is being updated
	 * @param updateReports - the collection of updates to load
	 * @param excludedComponents - a set of components that are NOT to be updated
	 * @param updatesToProcess - the number of updates that are NOT uuids
	 * @param problemHandler - the problem handler to use when problems occur during update 
	 * @param dlMon - the progress monitor to use during reporting of download progress 
	 */
	public EclipseWorkspaceUpdateOperation(IWorkspaceConnection connection,
			List<IUpdateReport> updateReports, Collection<IComponentHandle> excludedComponents,
			int updatesToProcess, UpdateDilemmaHandler problemHandler, IDownloadMonitor dlMon) {
		super(connection, updateReports, excludedComponents, updatesToProcess, problemHandler);
		downloadMonitor = dlMon;
	}

	/**
	 * Construct the operation
	 * @param connection - the connection that is being updated
	 * @param updateReports - the collection of updates to load
	 * @param excludedComponents - a set of components that are NOT to be updated
	 * @param updatesToProcess - the number of updates that are NOT uuids
	 * @param problemHandler - the problem handler to use when problems occur during update 
	 */
	public EclipseWorkspaceUpdateOperation(IWorkspaceConnection connection,
			List<IUpdateReport> updateReports, Collection<IComponentHandle> excludedComponents,
			int updatesToProcess, UpdateDilemmaHandler problemHandler) {
		this(connection, updateReports, excludedComponents, updatesToProcess, problemHandler, null);
	}

	/**
	 * Runs the inherited update inside one Eclipse workspace run while holding a read lock on the
	 * affected configurations. Checked exceptions from the update are carried out of the runnable
	 * and rethrown only after the lock is released.
	 */
	protected void execute(IProgressMonitor reporter)
			throws FileSystemClientException, TeamRepositoryException {
		// Put the single operation into a single workspace block
		final TeamRepositoryException[] teamRepoException = new TeamRepositoryException[1];
		// One-element arrays, because the anonymous runnable can only assign through final locals
		// and its run method may throw only CoreException.
		final FileSystemClientException[] fileSystemException = new FileSystemClientException[1];
		IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
		    public void run(IProgressMonitor monitor) throws CoreException {
				try {
					EclipseWorkspaceUpdateOperation.super.execute(monitor);
				} catch (FileSystemClientException e) {
					fileSystemException[0] = e;
				} catch (TeamRepositoryException e) {
					teamRepoException[0] = e;
				}
		    }
		};
		// Taken before the workspace run and released in the finally block, so the lock is freed
		// even when the run fails.
		FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireRead(getAffectedConfigurations());
		try {
		    ResourcesPlugin.getWorkspace().run(workspaceOp, reporter);
		} catch (FileSystemClientException e) {
			throw e;
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		} finally {
			WorkspaceLockUtil.release(workspaceLock);
		}
		// At most one of these is set, because the inherited execute stops at the first exception.
		if (teamRepoException[0] != null) {
			throw teamRepoException[0];
		} else if (fileSystemException[0] != null) {
			throw fileSystemException[0];
		}
	}
	
	/**
	 * Set the items whose content is not to be stored during the load
	 * @param toIgnore the ids to skip
	 */
	public void setIgnoreList(Set<UUID> toIgnore) {
		// Keeps the caller's set rather than a copy, so later changes to it affect loads that run
		// afterwards.
		ignoreList = toIgnore;
	}
	
	protected void loadFileArea(IWorkspaceConnection connection, Collection componentStatesBefore, Collection componentStatesAfter, FileAreaUpdateReport updates, IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
		// A new mutator for each file area, sharing this operation's dilemma handler, download
		// monitor and ignore list.
		EclipseWorkspaceMutator mutator = new EclipseWorkspaceMutator(connection, componentStatesBefore, componentStatesAfter, updates, getDilemmaHandler(), downloadMonitor);
		mutator.setSkipStoreContent(ignoreList);
		mutator.run(progress);
	}
	
	/**
	 * Always the default copy file area, whatever the connection.
	 */
	protected CopyFileAreaStore getCopyFileArea() {
		return CopyFileAreaStore.getDefaultCopyFileArea();
	}
}
