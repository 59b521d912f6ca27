package com.ibm.team.integration.reporting.common.restservices;

import com.ibm.team.jfs.app.IAppInitializer;
import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;

/**
 * Application initializer.
 * It stores the http client in the parameters for application usage.
 */
public class AppInitializer implements IAppInitializer {
	
	/**
	 * The warning is suppressed because this method takes the deprecated HttpParams API.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void init(HttpParams params, IAppStaticContext staticContext) throws InitializationException, IOException {
		HttpServletRequest req = ServletThreadContext.getCurrent().getServletRequest(); 

		// Get a httpClient so it can be re-used across requests
		HttpClient httpClient = (HttpClient) req.getAttribute("httpClient");
		// A client already attached to the request is reused. An OAuth provider client is built
		// only when none is present.
		if (httpClient == null) {
			httpClient = HttpClientBuilder.buildOAuthProviderClient();
		}	

		// WhoAmIService reads the client back with req.getParams().getParameter("httpClient"), so
		// this key must match that name.
		params.setParameter("httpClient", httpClient);
	}
}
