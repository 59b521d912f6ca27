package com.ibm.team.jfs.app;

import java.io.IOException;

import org.apache.http.params.HttpParams;

/**
 * Initializes an application of the framework when it starts: puts into the application's
 * parameters what its services read from them later.
 */
public interface IAppInitializer {

	/**
	 * @param params the application's parameters, which the services of the application see
	 * @param staticContext the context of the application while it runs
	 */
	void init(HttpParams params, IAppStaticContext staticContext) throws InitializationException, IOException;
}
