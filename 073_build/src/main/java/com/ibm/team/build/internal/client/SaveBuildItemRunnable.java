/*
 * Saves one build item through the team build service so the process service can run the save. run
 * returns the response's operation report to the process service and stores the saved item for the
 * client. The client then reads that item and places it in its item manager.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.common.model.IBuildItem;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A process runnable which saves the given {@link com.ibm.team.build.common.model.IBuildItem}s
 */
class SaveBuildItemRunnable extends ProcessRunnable {
	
	/**
	 * Null until run has executed.
	 */
	public IItem fSavedItem;
	
	final AbstractTeamBuildClient client;

	private final IBuildItem buildItem;

	SaveBuildItemRunnable(AbstractTeamBuildClient client, IBuildItem buildItem) {
		super();
		this.client= client;
		this.buildItem= buildItem;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.common.advice.ProcessRunnable#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemsResponse itemsResponse = this.client.getService(ITeamBuildService.class).save(buildItem);
		// Only the first client item is kept, even if the response holds more.
		fSavedItem = itemsResponse.getFirstClientItem();
		return itemsResponse.getOperationReport();
	}
}
