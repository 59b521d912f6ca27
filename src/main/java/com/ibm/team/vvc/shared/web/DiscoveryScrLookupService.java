package com.ibm.team.vvc.shared.web;

import com.ibm.team.jfs.app.RestService;
import com.ibm.team.vvc.shared.web.util.DiscoveryScrLookup;
import com.ibm.team.vvc.shared.web.util.HttpUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

/**
 *
 * <pre>
 * Query parameters : 
 * 	- vvc_serviceType : required
 * 	- vvc_serviceProperty : required
 * </pre>
 */
public class DiscoveryScrLookupService extends RestService {

	public static final String SERVICE_TYPE_PARAMETER = "vvc_serviceType";
	public static final String SERVICE_PROPERTY_PARAMETER = "vvc_serviceProperty";
	
	/**
	 * Handles a GET by reading both query parameters, looking up the matching property through
	 * DiscoveryScrLookup and writing it back as the response body.
	 */
	@Override
	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		
		Map<String, String[]> parameters = HttpUtils.extractRequestParameters(request);
		// Runs before the try block, so a missing parameter's IllegalArgumentException leaves
		// doGet instead of being mapped to 400 below.
		validateParameters(parameters);
	
		// Only the first value is used: for vvc_serviceType=a&vvc_serviceType=b, serviceType is
		// "a".
		String serviceType = parameters.get(SERVICE_TYPE_PARAMETER)[0];
		String property = parameters.get(SERVICE_PROPERTY_PARAMETER)[0];
		
		try {
			String res = DiscoveryScrLookup.getServiceProperty(serviceType, property);
			response.setEntity(new StringEntity(res));
			response.setStatusCode(200);
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from the lookup becomes 400 with its message as the
			// body; any other exception becomes 500.
			response.setStatusCode(400);
			response.setEntity(new StringEntity(e.getLocalizedMessage()));
			e.printStackTrace();
		} catch (Exception e) {
			response.setStatusCode(500);
			e.printStackTrace();
			response.setEntity(new StringEntity(e.getLocalizedMessage()));
		}
	}

	/**
	 * Checks only that each key is present, not that its values are non-empty.
	 */
	private static void validateParameters(Map<String, String[]> map){
		if (!map.containsKey(SERVICE_TYPE_PARAMETER))
			throw new IllegalArgumentException("Missing the '" + SERVICE_TYPE_PARAMETER + "' parameter.");
		if (!map.containsKey(SERVICE_PROPERTY_PARAMETER))
			throw new IllegalArgumentException("Missing the '" + SERVICE_PROPERTY_PARAMETER + "' parameter.");
	}
	
}
