package com.ibm.rational.buildforge.team.internal.service;

import com.ibm.team.build.internal.common.ITeamBuildScmService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.IInternalTeamBuildRequestService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.net.InetAddress;

/**
 * Task to periodically poll the BrinoNix instances for new events
 * BrinoNix events are used to determine the status of an active
 * BrinoNix build.
 *
 */
public class BrinoNixEventPollerScheduledTask extends AbstractAutoScheduledTask {

    public static final String TASK_ID = "BrinoNixEventPollerTask"; //$NON-NLS-1$

    private static final String _class = BrinoNixEventPollerScheduledTask.class.getName();

    private final ILogger logger = BrinoNixDataManager.getLogger();

    /**
     * Name of the config property holding the time out in minutes.
     */
    private final String BRINONIX_TIMEOUT_CHECK = "BrinoNixEventPollerTask.BFTimeOut"; //$NON-NLS-1$

    /**
     * Default time out in ms, used when the configured value is negative.
     */
    private final Long DEFAULT_TIMEOUT = 20 * 60 * 1000L;

    public String getTaskId() {
        return TASK_ID;
    }

    /**
     * Task activation will initialize the data maps if they are not already initialized
     */
    @Override
    protected void activate() {
        // The base class is activated first. The shared data maps are then set up with this task.
        // activate cannot throw TeamRepositoryException, so a failure is rethrown unchecked and
        // aborts activation.
        super.activate();
        try {
            BrinoNixDataManager.initializeDataMaps(this);
        } catch (TeamRepositoryException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Create a new runnable task and run it
     */
    public void runTask() throws TeamRepositoryException {
        // Everything below, errors included, is caught and only logged, so a failed run does not
        // propagate out of runTask.
        try {

            // If the debug property is specified, log the host name
            if (Boolean.getBoolean("build.cluster.bf.debug")) {
                logger.info(_class, "Sync Loop Task is running on: "+ //$NON-NLS-1$
                        InetAddress.getLocalHost());
            }

            // Try to reap stale builds from the internal cache
            try {
                // Reaping has its own catch, so a failure here is logged and this run still goes
                // on to poll for events.
                BrinoNixDataManager.getDataMaps().reapStaleCache();
            } catch (Exception e) {
                if (logger.isErrorEnabled(_class)) {
                    logger.error(_class, Messages.BrinoNixDataManager_ERROR_RUNNING_EVENT_POLLER_TASK, e);
                }
            }

            // The property is in minutes. A negative value falls back to the default, which is
            // kept in ms and so is divided down: 1,200,000 / 60,000 = 20 minutes.
            Long timeout = getLongConfigProperty(BRINONIX_TIMEOUT_CHECK);
            if (timeout < 0)  {
                // The configured value is in minutes, the default in ms
                timeout = DEFAULT_TIMEOUT / (60 * 1000L);
            }

            // Get the container for the BrinoNix builder.
            // This container contains all the RTC helpers needed for the builder
            final RTC rtc = new RTC(
                    (IRepositoryItemService) getService(IRepositoryItemService.class),
                    (ITeamBuildService) getService(ITeamBuildService.class),
                    (IInternalTeamBuildService) getService(IInternalTeamBuildService.class),
                    (IInternalTeamBuildRequestService) getService(IInternalTeamBuildRequestService.class),
                    (IServerQueryService) getService(IServerQueryService.class),
                    (IContentService) getService(IContentService.class),
                    (ITeamBuildScmService) getService(ITeamBuildScmService.class)
                    );

            // A new RTC container and runnable are built on every run. The timeout is handed over
            // in ms, e.g. 5 minutes gives 5 * 60 * 1000 = 300,000.
            BrinoNixEventPollerRunnable runnableTask =
                    new BrinoNixEventPollerRunnable(
                            new BrinoNixConnectionFactory(),
                            rtc,
                            timeout * 60 * 1000);

            runnableTask.run();
        } catch (Throwable e) {
            // Catch ALL exceptions and errors!  Log then and continue!
            if (logger.isErrorEnabled(_class)) {
                logger.error(_class, Messages.BrinoNixDataManager_ERROR_RUNNING_EVENT_POLLER_TASK, e);
            }
        }
    }
}
