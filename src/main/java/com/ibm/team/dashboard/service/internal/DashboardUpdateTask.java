package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.service.IDashboardMigrationService;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task responsible for upgrading dashboards 
 */
@AwareOfApplicationMigrationMode
public class DashboardUpdateTask extends AbstractAutoScheduledTask implements IInterruptibleAsynchronousTask {

    /**
     * The Delay for this task. The delay is in seconds.
     */
    private static final long DELAY = 60l; //If we're in "This is Jazz Team Server" mode, we update every minute
    
    private static final int TEN_SECONDS = 10*1000;
    
    final private Log LOG = LogFactory.getLog(this.getClass());
    
    @Override
    public String getTaskId() {
        return this.getClass().getSimpleName();
    }

	@Override
	public long getFixedDelay() {
		IServerDescriptionService serverDescriptionService = getService(IServerDescriptionService.class);
		if (serverDescriptionService.isThisJazzTeamServer() || serverDescriptionService.isThisStandalone()) {
			//If we are this Jazz Team Server or are running standalone,
			//then we should run this task and make sure there are no dashboards in need of update
			return DELAY;
		} else {
			//We are not this JTS, permanently cancelling task.
			setCancelled(true);
			return -1;
		}
	}

    @Override
    protected void runTask() throws TeamRepositoryException {
        LOG.debug("Checking if updates are required for dashboards"); //$NON-NLS-1$
        IDashboardMigrationService migrationService = (IDashboardMigrationService) getService(IDashboardMigrationService.class);
        try {
            if (migrationService.isUpdateRequired()) {
                LOG.debug("Updates are required for dashboard resource; performing update..."); //$NON-NLS-1$
                migrationService.updateDashboards();
                LOG.debug("Dashboard update completed successfully"); //$NON-NLS-1$
            } else {
                LOG.debug("No updates were required to dashboards."); //$NON-NLS-1$
            }
            setCancelled(true);
        } catch (HttpServiceUnavailableException e) {
            LOG.debug("One or more services required for dashboard update were unavailable. Will try again"); //$NON-NLS-1$
        } catch (Exception e) {
            //We hit some unexpected exception; don't have an easy mechanism to handle this other than to stop the task
            setCancelled(true);
            LOG.error("An error occured while updating dashboards", e); //$NON-NLS-1$
        }
    }

	@Override
	public int shouldKillAfter() {
		//Wait 10 seconds maximum to give the dashboard task a chance to wrap up
		return TEN_SECONDS;
	}

	@Override
	public void stopExecuting() {
		IDashboardMigrationService migrationService = (IDashboardMigrationService) getService(IDashboardMigrationService.class);
		migrationService.stopExecuting();
	}
}
