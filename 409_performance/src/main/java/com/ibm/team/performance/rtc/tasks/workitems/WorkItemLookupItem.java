package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * This class fetches a work item from the server
 *
 */
public class WorkItemLookupItem extends RTCBaseTask {

	/**
	 * This method fetches a work item from the server using the WorkItem client library
	 * @param args No args
	 * @return Always null
	 * @throws Exception Fatal error
	 */
	@Override
	protected String run(final String[] args) throws Exception {

		final ITeamRepository repo = userState.teamRepository;

		repo.getClientLibrary(IWorkItemClient.class);
		IWorkItem workItem = null;
		// The same item is fetched twice; only the last result is kept, so each run makes two
		// fetches.
		for (int i = 0; i < 2; i++) {
			// userState.workItem must already be set; with no guard, a null throws
			// NullPointerException.
			workItem = (IWorkItem) repo.itemManager().fetchCompleteItem(userState.workItem.getItemHandle(),
					2, m_monitor);
		}
		infoLog(LogLevel.FINER, "Looked up a work item " + workItem.getId()); //$NON-NLS-1$ 
		userState.workItem = workItem;
		return null;
	}

}
