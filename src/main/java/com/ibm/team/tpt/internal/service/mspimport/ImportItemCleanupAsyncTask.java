/*
 * An auto-scheduled background task that, on each run, asks the MSP import REST service to delete
 * stale import request items.
 */
package com.ibm.team.tpt.internal.service.mspimport;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.tpt.internal.service.rest.IMSPImportRestService;

public class ImportItemCleanupAsyncTask extends AbstractAutoScheduledTask {

	private static final String TASK_ID = "com.ibm.team.tpt.service.importcleanup";

	@Override
	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	public void runTask() throws TeamRepositoryException {
		getMSPImportRestService().deleteStaleImportRequestItems();
	}

	private IMSPImportRestService getMSPImportRestService() {
		// The service is looked up again on every run instead of being stored in a field.
		return getService(IMSPImportRestService.class);
	}

}
