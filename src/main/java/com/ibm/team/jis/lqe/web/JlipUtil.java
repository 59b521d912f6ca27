/*
 * Fetches a coverage map as a JSON array from the endpoint the auth server discovery helper
 * reports for the session token type, using the admin HTTP client. An empty array is returned when
 * the helper is null or reports no endpoint. Request failures propagate as IOException.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.httpclient.json.JSONArrayResponseHandler;
import com.ibm.team.jis.lqe.http.HttpClientManager;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.wink.json4j.JSONArray;

public class JlipUtil {

	public static JSONArray getCoverageMap(IJlipAuthServerDiscoveryHelper asdh) throws IOException {
		JSONArray cm = new JSONArray();
		if (asdh != null) {
			final String coverageMapEndpoint = asdh
					.getCoverageMapEndpoint("urn:jazz:params:oauth:token-type:session");
			if (coverageMapEndpoint != null) {
				final HttpClient client = HttpClientManager.getAdminHttpClient();
				HttpGet get = new HttpGet(coverageMapEndpoint);
				// The Accept header requests JSON, which the response handler parses into a
				// JSONArray.
				get.setHeader("Accept", "application/json");
				cm = client.execute(get, new JSONArrayResponseHandler());
			}
		}
		return cm;
	}
}
