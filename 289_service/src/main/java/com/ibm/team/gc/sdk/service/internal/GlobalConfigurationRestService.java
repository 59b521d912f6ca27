/*
 * Handles REST requests for global configuration settings. POST stores the providerUri request
 * parameter as the globalConfigurationProviderUri property of GlobalConfigurationService through
 * the OSGi services manager. GET on the cache element lists the global configuration cache entries
 * as plain text. DELETE on that element clears the cache, for JazzAdmins members only. Any other
 * path gets 404 for GET and 400 for DELETE.
 */
package com.ibm.team.gc.sdk.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.globalconfiguration.IGlobalConfigurationCacheService;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GlobalConfigurationRestService extends TeamRawService
	implements IGlobalConfigurationRestService {
	
	private static final Log LOG = LogFactory.getLog(GlobalConfigurationRestService.class);
	
	/**
	 * GET and DELETE compare the path against this exactly and case-sensitively.
	 */
	private final static String CACHE_URI_ELEMENT = "cache";
	
	
	private final String PARAM_GC_PROVIDER_URI = "providerUri";
	
	/** The GC Provider URI Property name */
	private final String SERVER_PROPERTY_GC_PROVIDER_URI = "globalConfigurationProviderUri";

	public void perform_POST(String uriStr, HttpServletRequest req, HttpServletResponse response)
			 {

		try {
			
			// getParameter returns null when providerUri is absent, so new URI(null) throws and
			// the catch below only logs it.
			String providerURI = req.getParameter(PARAM_GC_PROVIDER_URI);
			LOG.debug("Received request to update GC Provider location to: \"" + providerURI + "\"");
			
			// Text that is not valid URI syntax throws here before any property is written.
			setServerPropertyUri(SERVER_PROPERTY_GC_PROVIDER_URI,  new URI(providerURI) );
		} 
		catch (Exception e) {
			LOG.error(e.getMessage());
		}
	}

	
	
	private void setServerPropertyUri(String key , URI value ) throws TeamRepositoryException {

		// Stored under GlobalConfigurationService's class name, where
		// ServerRenameGCProviderURIPropertyUpdater reads it back.
		OsgiServicesManager.INSTANCE.setConfigurationProperty(
				GlobalConfigurationService.class.getName(), key, value, true);		
	}
	
	
	@Override
	public void perform_DELETE(String uriStr, HttpServletRequest req, HttpServletResponse response)
			throws IOException {
		if (uriStr.equals(CACHE_URI_ELEMENT)) {
			// Only administrators may clear the cache
			if (!this.getTeamServiceContext().isUserInRole("JazzAdmins")) {
				// Returns before the cache service is looked up, so a non-admin caller clears
				// nothing.
				response.setStatus(403);
				return;
			}
				
			IGlobalConfigurationCacheService service = (IGlobalConfigurationCacheService)
						this.getService(IGlobalConfigurationCacheService.class);
			
			try {
				service.clear();
				response.getOutputStream().println("GC Contribution cache cleared");
			} catch (TeamRepositoryException e) {
				e.printStackTrace(new PrintStream(response.getOutputStream()));
				response.setStatus(500);
			}
		} else {
			response.setStatus(400);
		}
		
	}

	/**
	 * Processes GET requests
	 */
	@Override
	public void perform_GET(String uriStr, HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		
		try {
			if (uriStr.equals(CACHE_URI_ELEMENT)) {
				IGlobalConfigurationCacheService service = (IGlobalConfigurationCacheService)
						this.getService(IGlobalConfigurationCacheService.class);

				List<String> gcs = service.getGlobalConfigurations();
				
				PrintStream output = new PrintStream(resp.getOutputStream());
				// The choice pattern words the count: 0 gives "no entries", 1 gives "one entry",
				// and 3 gives "3 entries".
				String message = MessageFormat.format("The persistent GC contribution cache has {0,choice,0#no entries|1#one entry|2#{0} entries}:", Integer.valueOf(gcs.size()));
				output.println(message);
				for (String e : gcs) {
					output.println(e);
				}
				
				// Closing the PrintStream also closes the servlet output stream.
				output.close();
				
			} else {
				resp.setStatus(404);
			}
		} catch (TeamRepositoryException e) {
			LOG.error(e.getMessage(), e);
			resp.setStatus(500);
		}		
	}

	
}
