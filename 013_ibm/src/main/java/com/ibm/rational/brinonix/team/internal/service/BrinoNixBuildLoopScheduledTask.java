/*
 * Scheduled server task that, on each run, fetches the repository and team build services from its
 * host, wraps them in an RTC object and passes that, with a new connection factory, to a
 * build-loop runnable run on the same thread. Activation first initializes BrinoNixDataManager's
 * data maps, and any failure during a run is logged rather than rethrown.
 */
package com.ibm.rational.brinonix.team.internal.service;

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
 * Automatically-scheduled task that periodically runs the Build Forge build loop.
 */
public class BrinoNixBuildLoopScheduledTask extends AbstractAutoScheduledTask 
{
	public static final String TASK_ID = "BrinoNixBuildLoopTask"; //$NON-NLS-1$
    private static final String className = BrinoNixBuildLoopScheduledTask.class.getName();

	private final ILogger logger;

	public BrinoNixBuildLoopScheduledTask() {
		this.logger = BrinoNixDataManager.getLogger();
	}
	
	public String getTaskId() 
	{
		return TASK_ID;
	} 
	
	@Override
	protected void activate()
	{
		super.activate();
		try {
			// The checked exception is wrapped as unchecked, so a failed initialization aborts
			// activation.
			BrinoNixDataManager.initializeDataMaps(this);
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e);
		}
	}

	public void runTask() throws TeamRepositoryException 
    {	
		try {
			// Boolean.getBoolean reads a JVM system property, so host logging happens only when
			// the server runs with build.cluster.bf.debug=true.
			if (Boolean.getBoolean("build.cluster.bf.debug"))
				logger.info(className, "Build Loop Task is running on: "+InetAddress.getLocalHost()); //$NON-NLS-1$ 

			RTC rtc = new RTC(
					(IRepositoryItemService)getService(IRepositoryItemService.class),
						(ITeamBuildService)getService(ITeamBuildService.class),
						(IInternalTeamBuildService)getService(IInternalTeamBuildService.class),
						(IInternalTeamBuildRequestService)getService(IInternalTeamBuildRequestService.class),
					(IServerQueryService)getService(IServerQueryService.class),
					(IContentService)getService(IContentService.class),
					(ITeamBuildScmService)getService(ITeamBuildScmService.class));							
			// A new runnable and factory are built on every run, so no state carries over between
			// runs.
			BrinoNixBuildLoopRunnable runnableTask = new BrinoNixBuildLoopRunnable(new BrinoNixConnectionFactory(), rtc);
			runnableTask.run();
		}
		catch (Throwable e) {
			if (logger.isErrorEnabled(className))
				logger.error(className, Messages.BrinoNixDataManager_ERROR_RUNNING_BUILD_LOOP_TASK, e);
		}
	}
}
