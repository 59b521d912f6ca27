package com.ibm.team.lpa.services;

import java.util.Map;

import unnamed.BaseServiceContributionResourceService;
import unnamed.HttpRequest;

public class ServiceContributionResourceService
		extends BaseServiceContributionResourceService {
	@Override
	protected Map<String,String> getVariables(HttpRequest request)
	{
		// Let the superclass do its work
		Map<String,String> vars = super.getVariables(request);
		// Script locations used by the page
		vars.put("projectListAll", "scripts/projectListAll.js");
		vars.put("roles", "scripts/roles.js");
		
		return vars;
	}
}
