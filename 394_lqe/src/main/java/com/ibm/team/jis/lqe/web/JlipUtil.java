package com.ibm.team.jis.lqe.web;

import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jlip.JlipAuthServerDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jlip.JlipRegistryHelper;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.client.JSONArrayResponseHandler;
import com.ibm.team.jis.lqe.resource.json.JSONArray;

import java.io.IOException;

import javax.servlet.ServletContext;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class JlipUtil {

	/**
	 * Requests the OAuth coverageMap from the AS and returns its contents
	 * as JSONArray. The caller must pass the ServletContext as input parameter.
	 * 
	 * The implementation prefers the authserver discovery helper of a
	 * JlipRegistryHelper if that is the registered discovery helper.
	 * Otherwise the attribute lqe.jlip.asDiscoveryHelper is used.
	 * 
	 * If no authserver discovery helper was found or it provides no
	 * coverage map endpoint, an empty JSONArray is returned.
	 * 
	 * @param servletContext the servlet context holding the discovery helpers
	 * @return the coverage map
	 * @throws IOException
	 */
	public static JSONArray getCoverageMap(ServletContext servletContext) throws IOException {
		// Stays empty unless a coverage map endpoint is found and fetched, so callers get an empty
		// array rather than null when no auth server helper exists.
		JSONArray result = new JSONArray();
		
		// The registry helper's auth server helper takes priority. The standalone
		// lqe.jlip.asDiscoveryHelper attribute is read only when the registered helper is missing
		// or is another type.
		IDiscoveryHelper discoveryHelper = (IDiscoveryHelper)servletContext.getAttribute("lqe.discoveryHelper");
		JlipAuthServerDiscoveryHelper authServerDiscoveryHelper = null;
		if (discoveryHelper != null && discoveryHelper instanceof JlipRegistryHelper) {
			authServerDiscoveryHelper = ((JlipRegistryHelper)discoveryHelper).getAuthServerDiscoveryHelper();
		} else {
			authServerDiscoveryHelper = (JlipAuthServerDiscoveryHelper)servletContext.getAttribute("lqe.jlip.asDiscoveryHelper");
		}
		
		if (authServerDiscoveryHelper != null) {
			// call coverage map and parse its results
			String coverageMapUri = authServerDiscoveryHelper.getCoverageMapEndpoint("urn:jazz:params:oauth:token-type:session");
			if (coverageMapUri != null) {
				HttpClient client = HttpClientManager.getAdminHttpClient();
				HttpGet method = new HttpGet(coverageMapUri);
				method.setHeader("Accept", "application/json");
				// I/O failures of the request propagate as IOException instead of falling back to
				// the empty array.
				result = (JSONArray)client.execute(method, new JSONArrayResponseHandler());
			}
		}
		
		return result;
	}
}
