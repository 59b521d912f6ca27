/*
 * Wraps a bulk build-folder delete so the client's process service can run it as one operation.
 * The client passes itself and the handles, then run asks the team build service to delete all the
 * handles in a single call. The response is kept in a public field, which the client reads
 * afterwards to update its item cache.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A process runnable which deletes the given {@link com.ibm.team.build.common.model.IBuildFolder}s
 */
class DeleteBuildFoldersRunnable extends ProcessRunnable {
	
	/**
	 * Null until run has executed; the client then applies and removes its client items in the
	 * item manager.
	 */
	public IItemsResponse itemsResponse;
	
	final AbstractTeamBuildClient client;

	private final IBuildFolderHandle[] buildFolderHandles;

	DeleteBuildFoldersRunnable(AbstractTeamBuildClient client, IBuildFolderHandle[] buildFolderHandles) {
		super();
		this.client= client;
		this.buildFolderHandles= buildFolderHandles;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.common.advice.ProcessRunnable#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		itemsResponse = this.client.getService(ITeamBuildService.class).deleteBuildFolders(buildFolderHandles);
		return null;
	}
}
