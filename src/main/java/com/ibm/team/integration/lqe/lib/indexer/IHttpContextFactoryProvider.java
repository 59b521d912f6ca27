package com.ibm.team.integration.lqe.lib.indexer;

import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;

/**
 * Gives the factory of the HTTP contexts to fetch a data source's resources with, as it stands
 * when asked.
 */
public interface IHttpContextFactoryProvider {

	/** @return the factory, or null when none is registered */
	IHttpContextFactory getHttpContextFactory();
}
