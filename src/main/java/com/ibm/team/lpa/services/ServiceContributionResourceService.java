/*
 * Maps the variable CONTEXT_ROOT to the application's front-side URL, read from the request
 * parameters, for the base contribution resource service.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.servlet.util.BaseServiceContributionResourceService;
import com.ibm.team.lpa.common.http.params.JfsAppParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpRequest;

public class ServiceContributionResourceService extends BaseServiceContributionResourceService {
	
	@Override
	protected Map<String, String> getVariables(HttpRequest request) {
		String frontsideUrl = JfsAppParams.getAppFrontsideUrl(request.getParams());
		// A null or empty URL yields null rather than an empty map.
		if (frontsideUrl != null && !"".equals(frontsideUrl)) {
			Map<String, String> varMap = new HashMap<String, String>();
			varMap.put("CONTEXT_ROOT", frontsideUrl);
			return varMap;
		}
		return null;
	}
	
}
