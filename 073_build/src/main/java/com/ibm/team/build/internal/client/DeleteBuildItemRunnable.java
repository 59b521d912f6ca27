/*
 * Lets the client's process service delete one build item. The client passes itself and a handle,
 * and run forwards the handle to the team build service and returns that service's operation
 * report.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildItemHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A process runnable which deletes the
 * given {@link com.ibm.team.build.common.model.IBuildItem}
 */
class DeleteBuildItemRunnable extends ProcessRunnable {

	final AbstractTeamBuildClient client;

	private final IBuildItemHandle buildItemHandle;

	DeleteBuildItemRunnable(AbstractTeamBuildClient client, IBuildItemHandle buildItemHandle) {
		super();
		this.client= client;
		this.buildItemHandle= buildItemHandle;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.common.advice.ProcessRunnable#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		// The client removes the handle from its item cache only after the process service's
		// execute call returns.
		return this.client.getService(ITeamBuildService.class).delete(buildItemHandle);
	}
}
