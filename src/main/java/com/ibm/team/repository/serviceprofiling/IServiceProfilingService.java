package com.ibm.team.repository.serviceprofiling;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * A REST service that is used to access a server service profiling
 * report. 
 */
public interface IServiceProfilingService extends ITeamRestService  {

	/**
	 * Property name for enabling/disabling the service profiling service.
	 * Type is boolean.
	 */
	public final static String SERVICE_PROFILING_ENABLED = "serviceprofiling.enable"; //$NON-NLS-1$
}
