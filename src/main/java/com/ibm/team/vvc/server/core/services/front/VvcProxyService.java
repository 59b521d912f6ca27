/*
 * Forwards DELETE, GET, HEAD, POST and PUT requests on the vvcshared/proxy path to a target URL
 * built from the incoming request and the configured front-side application URL. Each handler
 * builds an Apache HttpClient request with headers taken from the incoming request and passes it
 * to processRequest. processRequest runs it through the context's JfsHttpService and writes the
 * result into the outgoing response. OPTIONS, TRACE and CONNECT always fail as not implemented.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.jfs.app.http.HttpNotImplementedException;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.OAuthFrontService;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.shared.web.util.ProxyServiceUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

public class VvcProxyService extends OAuthFrontService {

	/**
	 * Registers the same path segments once for each of the five supported methods, so every one
	 * of them reaches the matching app handler below.
	 */
	public VvcProxyService() {
		registerAppService(HttpConstants.HttpMethod.DELETE, new String[] { "vvcshared", "proxy" });
		registerAppService(HttpConstants.HttpMethod.GET, new String[] { "vvcshared", "proxy" });
		registerAppService(HttpConstants.HttpMethod.HEAD, new String[] { "vvcshared", "proxy" });
		registerAppService(HttpConstants.HttpMethod.POST, new String[] { "vvcshared", "proxy" });
		registerAppService(HttpConstants.HttpMethod.PUT, new String[] { "vvcshared", "proxy" });
	}
	
	@Override
	protected void appDelete(RequestContext context) throws ServerRuntimeException {
		String url = getServicePath(context);
		HttpDelete httpRequest = new HttpDelete(url);
		httpRequest.setHeaders(getRequestHeaders(context));
		processRequest(context, httpRequest);
	}

	@Override
	protected void appGet(RequestContext context) throws ServerRuntimeException {
		String url = getServicePath(context);
		HttpGet httpRequest = new HttpGet(url);
		httpRequest.setHeaders(getRequestHeaders(context));
		processRequest(context, httpRequest);
	}

	@Override
	protected void appHead(RequestContext context) throws ServerRuntimeException {
		String url = getServicePath(context);
		HttpHead httpRequest = new HttpHead(url);
		httpRequest.setHeaders(getRequestHeaders(context));
		processRequest(context, httpRequest);
	}

	@Override
	protected void appOptions(RequestContext context) throws ServerRuntimeException {
		// Wrapping the not-implemented exception lets it leave through the ServerRuntimeException
		// signature that all handlers share.
		throw new ServerRuntimeException(new HttpNotImplementedException());
	}

	@Override
	protected void appPost(RequestContext context) throws ServerRuntimeException {
		String url = getServicePath(context);
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.setHeaders(getRequestHeaders(context));
		// Only POST and PUT attach the incoming body; the DELETE, GET and HEAD requests are sent
		// without an entity.
		httpRequest.setEntity(getEntity(context));
		processRequest(context, httpRequest);
	}

	@Override
	protected void appPut(RequestContext context) throws ServerRuntimeException {
		String url = getServicePath(context);
		HttpPut httpRequest = new HttpPut(url);
		httpRequest.setHeaders(getRequestHeaders(context));
		httpRequest.setEntity(getEntity(context));
		processRequest(context, httpRequest);
	}

	@Override
	protected void appTrace(RequestContext context) throws ServerRuntimeException {
		throw new ServerRuntimeException(new HttpNotImplementedException());
	}

	@Override
	protected void appConnect(RequestContext context) throws ServerRuntimeException {
		throw new ServerRuntimeException(new HttpNotImplementedException());
	}
	
	/**
	 * Shared by all five handlers, so every method gets the same execute, copy-back and error
	 * handling.
	 */
	private static void processRequest(RequestContext context, HttpUriRequest httpRequest) {

		// Stuff result in the response.  If there's an exception, stuff the exception in the response.
		HttpResponse response = context.getResponse();
		HttpResponse vvcResponse = null;
		JfsHttpService vvcService = context.getHttpService();
		
		try {
			// If execute throws, vvcResponse stays null and processResponse is never reached.
			vvcResponse = vvcService.execute(httpRequest, null);
			ProxyServiceUtils.processResponse(vvcResponse, response);
			
		} catch ( Exception e ) {
			// Any exception, including one raised while processResponse is copying the result,
			// replaces the status with 500 and sets an error entity built from the exception.
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			ProxyServiceUtils.setErrorEntity(response, e);
			
		} finally {
			// Runs on success and on failure, so cleanup can receive null when execute threw
			// before returning a response.
			vvcService.cleanup(vvcResponse);
		}
	}

	private static String getServicePath(RequestContext context) {
		// The target URL is derived from the incoming request together with the configured
		// front-side application URL; the handlers use it unchanged.
		String requestPath = ProxyServiceUtils.getServicePath(context.getRequest(), context.getConfigService().getAppFrontSideUrl());
		return requestPath;
	}
	
	private Header[] getRequestHeaders(RequestContext context) {
		return ProxyServiceUtils.getRequestHeaders(context.getRequest());
	}
	
	private HttpEntity getEntity(RequestContext context) {
		return ProxyServiceUtils.getEntity(context.getRequest());
	}
}
