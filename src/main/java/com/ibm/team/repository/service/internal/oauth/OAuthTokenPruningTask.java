/*
 * Scheduled background task whose whole work on each run is asking the internal OAuth service
 * provider to prune expired tokens. The fixed string returned by getTaskId identifies the task.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

@AwareOfApplicationMigrationMode
public class OAuthTokenPruningTask extends AbstractAutoScheduledTask {

    public String getTaskId() {
        return "OAuthTokenPruningTask"; //$NON-NLS-1$
    }

    protected void runTask() throws TeamRepositoryException {
        IInternalOAuthServiceProvider service = getService(IInternalOAuthServiceProvider.class);
        service.pruneExpiredTokens();
    }

}
