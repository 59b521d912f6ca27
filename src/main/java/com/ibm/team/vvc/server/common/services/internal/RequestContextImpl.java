/*
 * Holds the HTTP request, response and context of one call and gives typed access to services
 * bound to that context. Each service getter asks the registrar, wrapped in a
 * ServiceRegistrarCache at construction, to create the service for this context. The current user
 * is fetched from the user service on first use and then kept for later calls. Properties live in
 * a ThreadLocal, so each thread sees its own map even on the same context object, while session
 * metrics are one object shared by all users of the context.
 */
package com.ibm.team.vvc.server.common.services.internal;

import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.QueryService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.Service;
import com.ibm.team.vvc.server.common.services.ServiceRegistrar;
import com.ibm.team.vvc.server.common.services.SessionMetricsInfo;
import com.ibm.team.vvc.server.common.services.jfs.JfsFriendsService;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.jfs.JfsQueryService;
import com.ibm.team.vvc.server.common.services.jfs.JfsStorageAreaService;
import com.ibm.team.vvc.server.common.services.jfs.JfsUser;
import com.ibm.team.vvc.server.common.services.jfs.JfsUserService;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.eclipse.core.runtime.Assert;

public class RequestContextImpl implements RequestContext {

	private final HttpRequest request;
	private final HttpResponse response;
	private final HttpContext context;
	private final ServiceRegistrar registrar;
	private final SessionMetricsInfo sessionMetricsInfo;
	/**
	 * Filled lazily by getCurrentUser; if the user service returns null the field stays null and
	 * the lookup repeats on the next call.
	 */
	private JfsUser user;
	/**
	 * Each thread gets a fresh empty map on its first getProperties call, so values put on one
	 * thread are not seen from another.
	 */
	private ThreadLocal<Map<String, Object>> properties = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	/**
	 * Uses the ServiceProviderImpl singleton as registrar.
	 */
	public RequestContextImpl(HttpRequest request, HttpResponse response, HttpContext context) {
		this(request, response, context, ServiceProviderImpl.getInstance());
	}
	
	public RequestContextImpl(HttpRequest request, HttpResponse response, HttpContext context, ServiceRegistrar registrar) {
		Assert.isNotNull(registrar);
		this.request = request;
		this.response = response;
		this.context = context;
		// All service getters go through this wrapper rather than the registrar passed in.
		this.registrar = new ServiceRegistrarCache(registrar);
		this.sessionMetricsInfo = new SessionMetricsInfo();
	}

	public HttpRequest getRequest() {
		return request;
	}

	public HttpResponse getResponse() {
		return response;
	}

	public HttpContext getHttpContext() {
		return context;
	}

	public ConfigService getConfigService() {
		ConfigService configService = registrar.createService(ConfigService.class, this);
		// The return value is discarded; the call is made before the service is handed out.
		configService.isAppInstalledAndReady();
		return configService;
	}

	public JfsHttpService getHttpService() {
		return registrar.createService(JfsHttpService.class, this);
	}

	public QueryService getQueryService() {
		return registrar.createService(QueryService.class, this);
	}

	public JfsUserService getUserService() {
		return registrar.createService(JfsUserService.class, this);
	}

	public JfsUser getCurrentUser() {
		if (user == null) {
			user = getUserService().getCurrentUser();
		}
		return user;
	}
	
	public JfsFriendsService getFriendsService() {
		return registrar.createService(JfsFriendsService.class, this);
	}

	public JfsStorageAreaService getStorageAreaService() {
		return registrar.createService(JfsStorageAreaService.class, this);
	}

	public JfsQueryService getJfsQueryService() {
		return registrar.createService(JfsQueryService.class, this);
	}

	@Override
	public <T> T getService(Class<T> providedInterface) {
		return registrar.createService(providedInterface, this);
	}

	@Override
	public Service[] getAllServices() {
		// Unlike the other getters, this skips the wrapped registrar and asks the
		// ServiceProviderImpl singleton directly.
		return ServiceProviderImpl.getInstance().getAllServices(this);
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties.get();
	}
	
	@Override
	public SessionMetricsInfo getSessionMetricsInfo() {
		return sessionMetricsInfo;
	}

}
