/*
 * Scheduled task that, each time its base class runs it, logs its id and asks the registered
 * ICacheService to drop expired items from its providers.
 */
package com.ibm.team.jrs.service.cache.internal;

import com.ibm.team.jrs.service.cache.ICacheService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

public class CachePurgeTask extends AbstractAutoScheduledTask implements IAsynchronousTask {

    public String getTaskId() {
        // The id is the simple class name, CachePurgeTask.
        return CachePurgeTask.class.getSimpleName();
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
        getLog().info("Running task " + getTaskId());
        ICacheService cache = getService(ICacheService.class);
        cache.purgeExpiredItems();
    }

}
