/*
 * Exposes REST endpoints that look up an event log resource and add or remove scope event
 * receivers. Every handler pulls its service from the RequestContext, so setRequestContext must
 * run before any endpoint is called. The head handler resolves a name to a fronting URI through
 * EventLogService. The register and unregister handlers check the caller's role, then delegate to
 * ScopeEventRegistrationService.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.services.events.EventLogService;
import com.ibm.team.vvc.server.core.services.events.ScopeEventRegistrationService;
import com.ibm.team.vvc.shared.core.models.ModelInfo;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventRestriction;

import java.io.InputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;

/**
 * Front Rest Service for scope event registration.
 * 
 */
@Path("/scopeEvents")
public class ScopeEventLogFrontService implements FrontingService, UsesRequestContext {

	/**
	 * Per-request context; every handler reads its services from it, and head also reads the
	 * response from it.
	 */
	private RequestContext context;
	
	public void setRequestContext(RequestContext context) {
		this.context = context;
	}

	public String getFrontingName() {
		return "scopeEvents";
	}

	public boolean includeInRootServices() {
		return true;
	}

	@HEAD
	@Path("/{resourceName}")
	public void head(	@PathParam("resourceName") String resourceName) {
		EventLogService service = context.<EventLogService>getService(EventLogService.class);
		String uri = service.getFrontingUri(resourceName);
		ModelInfo info = service.getInfo(uri);
		// A null info means no model at the resolved URI, so the handler answers 404 before adding
		// any header.
		if(info == null) {
			throw new ServerRuntimeException(404, "Resource not found");
		}
		// Location carries the resolved fronting URI and ETag the model's tag; both go on the
		// context's response.
		context.getResponse().addHeader("Location", uri);
		context.getResponse().addHeader("ETag", info.etag);
	}

	@POST
	@Path("/register")
	public void register(@QueryParam("eventReceiver") String eventReceiver, @Inject HttpRequest request, @Inject HttpResponse response) {
		  // The role check runs before the body is read, so a rejected caller triggers no parsing
		  // or registration.
		  HttpUtils.assertRole(context, "JazzAdmins");
		  ScopeEventRestriction restriction = null;
		  String jsonText = "<not parsed>";
		  // On any read or parse failure the restriction stays null and the receiver is still
		  // registered; a ServerRuntimeException is dropped, while other exceptions are logged
		  // with the text read so far, or the placeholder if none was read.
		  try {
			 InputStream inputStream = ConverterUtil.toInputStream(request);
			 jsonText = ConverterUtil.toString(inputStream);
			 restriction = ScopeEventRestriction.fromJson(jsonText);
		  } catch(ServerRuntimeException e ){
			  //ignore
		  } catch (Exception e) {
		    Logger.getLogger(ScopeEventLogFrontService.class).error("Problem decoding event handling restrictions, content: " + jsonText, e);
		  }
		  boolean added = context.<ScopeEventRegistrationService>getService(ScopeEventRegistrationService.class).addEventReceiver(eventReceiver, restriction);
	      // 201 when addEventReceiver returns true, 304 when it returns false.
	      response.setStatusCode(added ? 201 : 304);
	}

	@DELETE
	@Path("/unregister")
	public void unregister(@QueryParam("eventReceiver") String eventReceiver, @QueryParam("configurationSpace") String space) {
	  HttpUtils.assertRole(context, "JazzAdmins");
      context.<ScopeEventRegistrationService>getService(ScopeEventRegistrationService.class).removeEventReceiver(eventReceiver, space);
	}
}
