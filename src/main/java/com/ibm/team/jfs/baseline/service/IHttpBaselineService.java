package com.ibm.team.jfs.baseline.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service for baselines.
 */
public interface IHttpBaselineService extends ITeamRestService
{
	// no public methods
}
