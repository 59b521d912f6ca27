/*
 * Builds RequestContext instances for incoming HTTP requests and for work with no request, and
 * hands out a shared system context. Every creation path ends in the four-argument overload, which
 * wraps its arguments in a RequestContextImpl. The three-argument overload first takes the HTTP
 * context from ThreadContext. When there is one, it stores the configured OAuth consumer
 * properties in it, and also the request's OAuth access token if the request carries one. The
 * system context is read from a static field that this class never assigns, so it must be set
 * elsewhere before getSystemContext succeeds.
 */
package com.ibm.team.vvc.server.common.services.internal;

import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.ServiceRegistrar;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class RequestContextFactory {

	/**
	 * Package-visible and only read here; getSystemContext throws while it is still null.
	 */
	static RequestContext SYSTEM_CONTEXT = null;

	private RequestContextFactory() {
	}
	
	public synchronized static RequestContext getSystemContext() {
		if (SYSTEM_CONTEXT == null) {
			// forces static initializers to run
			ServiceProviderImpl.getInstance().getConfigService();
			// Checked again because reaching the config service can assign the field; if it is
			// still null, startup has not completed and callers get an exception rather than a
			// null context.
			if (SYSTEM_CONTEXT == null) {
				throw new ServerRuntimeException("Server has not been started properly.");
			}
		}
		return SYSTEM_CONTEXT;
	}

	public static RequestContext createEmptyRequestContext() {
		// Passes the app's static HTTP context directly, skipping the thread's context and so
		// setting no OAuth data.
		return createRequestContext(null, null, ServiceProviderImpl.getInstance().getConfigService().getAppStaticContext(), ServiceProviderImpl.getInstance());
	}
	
	public static RequestContext createDefaultRequestContext(HttpRequest request, HttpResponse response) {
		return createRequestContext(request, response, ServiceProviderImpl.getInstance());
	}

	public static RequestContext createRequestContext(HttpRequest request, HttpResponse response, ServiceRegistrar registrar) {
		HttpContext httpContext = ThreadContext.get();
		
		RequestContext requestContext = createRequestContext(request, response, httpContext, registrar);

		if (httpContext != null) {
			OAuthAccessToken oauthAccessToken = request == null ? null : OAuthHelper.getAccessTokenFromRequest(request );
			OAuthConsumerProperties oauthConsumerProperties = requestContext.getConfigService().getOAuthConsumerProperties();
			if (oauthAccessToken != null) {
				OAuthContextUtil.setOAuthAccessToken(httpContext, oauthAccessToken);
			}
			OAuthContextUtil.setOAuthConsumerProperties(httpContext, oauthConsumerProperties);
		}
		return requestContext;
	}
	
	public static RequestContext createRequestContext(HttpRequest request, HttpResponse response, HttpContext httpContext, ServiceRegistrar registrar) {
		return new RequestContextImpl(request, response, httpContext, registrar);
	}


}
