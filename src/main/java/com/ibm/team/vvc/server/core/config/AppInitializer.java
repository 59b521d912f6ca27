package com.ibm.team.vvc.server.core.config;

import com.ibm.team.jfs.app.IAppInitializer;
import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.InitializationException;

import java.io.IOException;

import org.apache.http.params.HttpParams;

/**
 * VVC Server application context initializer. Captures the application
 * context.
 */
public final class AppInitializer implements IAppInitializer {

	/**
	 * Stores the static application context.
	 * 
	 * @param params
	 *            configuration values for this config. May be null.
	 * @param context
	 *            the static application context associated with this service.
	 * @throws InitializationException
	 *             if there is a server-side error during initialization.
	 * @throws IOException
	 *             if there is a minor error during initialization.
	 */
	public void init(HttpParams params, IAppStaticContext context)
			throws InitializationException, IOException {

		// Only the first context is kept, because setApplicationContext ignores later ones;
		// calling init again does not replace it.
		AppConfigService.setApplicationContext(context);
	}
}
