/*
 * Scheduled task that, on each run, fetches the resource service and clears its pooled query
 * results; its clock is the system wall clock in milliseconds.
 */
package com.ibm.team.reports.service.rest.internal;

import com.ibm.team.datawarehouse.service.AbstractScheduledTask;
import com.ibm.team.reports.service.rest.IResourceService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;

@AwareOfApplicationMigrationMode
public class ReportRestServiceTask extends AbstractScheduledTask {

    private static final String TASK_ID = "ReportRestServiceTask"; //$NON-NLS-1$

    /**
     * @see com.ibm.team.repository.service.ITask#getTaskId()
     */
    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    protected long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Clear the pool of query results
     * 
     * @see com.ibm.team.datawarehouse.service.AbstractScheduledTask#run()
     */
    @Override
    protected void run() throws TeamRepositoryException {
        // The service is looked up again on every run rather than held in a field.
        IResourceService resourceService = (IResourceService) getService(IResourceService.class);
        resourceService.clearQueryResults();
    }
}
