/*
 * Exposes one global-configuration JSON endpoint that returns contribution configuration
 * information for a configuration URI. It passes the call to ContributionResourceService, which it
 * looks up from the request context set through setRequestContext, so that setter must run before
 * the GET handler.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GlobalConfigurationService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.core.internal.globalConfiguration.ContributionResourceService;

/**
 * @see ContributionResourceService
 */
@GlobalConfigurationService
@Path("/contributions")
public class ContributionResourceFrontService implements FrontingService, UsesRequestContext {

	private RequestContext context;
	
	@GET
	@Produces({"application/json", "text/json"})
	public String getDependencyConfigurationInfos(@QueryParam("configurationUri") String workspaceUri) {
		// The service is looked up on each call rather than cached, so it always comes from the
		// current request's context.
		return ((ContributionResourceService)context.getService(ContributionResourceService.class)).getContributionConfigurationInfos(workspaceUri);
	}
	
	@Override
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}

	@Override
	public String getFrontingName() {
		return "contributions";
	}

	@Override
	public boolean includeInRootServices() {
		// Returning false keeps this endpoint out of the root services listing.
		return false;
	}
	
}
