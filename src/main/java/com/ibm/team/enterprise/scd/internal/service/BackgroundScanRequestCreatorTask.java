/*
 * Scheduled server task whose every run hands off to the background scan request creator service,
 * wrapped in banner and entry/exit debug lines; activate must run first so the service reference
 * is set.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.scd.internal.common.IBackgroundScanRequestCreatorService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class BackgroundScanRequestCreatorTask extends AbstractScdAutoScheduledTask {

	private IBackgroundScanRequestCreatorService backgroundScanRequestCreatorService;

	@Override
	protected void activate() {
		super.activate();
		backgroundScanRequestCreatorService = (IBackgroundScanRequestCreatorService) getService(IBackgroundScanRequestCreatorService.class);
	}

	protected void runTask() throws TeamRepositoryException {
		debug("*************BackgroundScanRequestCreatorTask*****************");
		enter("runTask");
		// Exceptions from the service propagate out of runTask unchanged.
		this.backgroundScanRequestCreatorService.createBackgroundScanRequests();
		exit("runTask");
		debug("*************BackgroundScanRequestCreatorTask*****************");
	}

}
