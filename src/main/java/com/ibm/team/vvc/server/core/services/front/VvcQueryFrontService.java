/*
 * Front-end routes under /queryvvc for the versioned vocabulary query UI, listed in root services
 * under the name queryvvc. Only the vvcurl route does anything: it returns the application's
 * front-side URL in a Location header. Both callback routes have empty bodies.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;

/**
 * The front-end for the Versioned vocabulary query ui
 * 
 * 
 */

@Path("/queryvvc")
public class VvcQueryFrontService implements FrontingService {

	@GET
	@Path("/vvcurl")
	public void getVvcUrl( @Inject RequestContext context) {
	   // The URL goes in the Location header with no body, and the response status is left as it
	   // is.
	   context.getResponse().setHeader("Location", context.getConfigService().getAppFrontSideUrl());
	}

	@GET
	@Path("/vvccallback")
	public void getVvcCallback() {
	}

	@POST
	@Path("/vvccallback")
	public void postVvcCallback() {
	}

	@Override
	public String getFrontingName() {
		return "queryvvc";
	}

	@Override
	public boolean includeInRootServices() {
		return true;
	}

}
