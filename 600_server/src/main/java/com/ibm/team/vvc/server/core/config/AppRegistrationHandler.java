/*
 * Handles the registration POST for this application. It validates the JTS version, stores the
 * submitted registration values as configuration properties, and forwards the request to the
 * repository's internal registration service. A version check that fails answers 503 and returns
 * before anything is stored. Otherwise, the front service URL and discovery URL are derived from
 * this request's own URI, written through ConfigService.ensureInitialized and loaded. The request
 * is then dispatched internally with the consumer properties already set on the thread context.
 */
package com.ibm.team.vvc.server.core.config;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.RestService;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.http.util.HttpRequestUtil;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.servlet.util.JtsVersionCheck;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.params.HttpParams;

/**
 * Registration handler propagates the call to JTS
 */
public class AppRegistrationHandler extends RestService {

	private static final String INTERNAL_REGISTRATION_SERVICE = "/service/com.ibm.team.repository.service.internal.setup.IRegistrationHandlerService"; //$NON-NLS-1$

	private static final ServerLog LOG = ServerLog
			.getLog(AbstractModelCrudService.class);

	@SuppressWarnings("unchecked")
	public void doPost(final HttpRequest request, final HttpResponse response)
			throws IOException {
		final HttpParams httpParams = request.getParams();
		final Map<String, String[]> params = HttpRequestUtil
				.getRequestParameterMap(request);
		final String title = HttpRequestUtil.getFirstNonNullParamValue(params,
				"title"); //$NON-NLS-1$
		final String key = HttpRequestUtil.getFirstNonNullParamValue(params,
				"key"); //$NON-NLS-1$
		final String secret = HttpRequestUtil.getFirstNonNullParamValue(params,
				"secret"); //$NON-NLS-1$
		final String rootUrl = HttpRequestUtil.getFirstNonNullParamValue(
				params, "rooturl"); //$NON-NLS-1$
		final String appVersion = HttpRequestUtil.getFirstNonNullParamValue(
				params, "jtsVersion"); //$NON-NLS-1$
		final String discoveryUrl = HttpRequestUtil.getFirstNonNullParamValue(
				params, "discoveryService"); //$NON-NLS-1$

		// Optional; only stored when present.
		final String jazzRootServicesUrl = HttpRequestUtil
				.getFirstNonNullParamValue(params, "rootservices"); //$NON-NLS-1$

		// Compares the JTS version against the range this application supports. A non-null result
		// is the reason the JTS cannot be used.
		final String jtsErrorMessage = JtsVersionCheck
				.fetchAndCheckValidJtsVersion(rootUrl, discoveryUrl,
						AppConfigService.getApplicationVersionRange(),
						appVersion);
		if (jtsErrorMessage != null) {
			LOG.error(jtsErrorMessage);
			ErrorUtils.serviceUnavailable(request, response, jtsErrorMessage);
			setError(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE,
					jtsErrorMessage);
			return;
		}

		final String pathInfo = RequestParams.getPathInfo(httpParams);
		final String requestURI = request.getRequestLine().getUri();
		// The application root is the request URI with the path info cut off at its last
		// occurrence. For example, "/vvc/register" with path info "/register" gives "/vvc", and
		// discovery becomes "/vvc/discovery".
		final String rootURI = requestURI.substring(0, requestURI
				.lastIndexOf(pathInfo));
		final String discoveryURI = rootURI + "/discovery"; //$NON-NLS-1$

		Map<String, String> properties = new HashMap<String, String>();

		properties.put(AppConfigService.PROPERTY_TITLE, title);
		properties.put(AppConfigService.PROPERTY_CONSUMER_KEY, key);
		properties.put(AppConfigService.PROPERTY_CONSUMER_SECRET, secret);
		// Marks the application as installed, which is the flag isAppInstalledAndReady checks
		// before it initializes anything.
		properties.put("com.ibm.team.vvc.isInstalled", Boolean.toString(true)); //$NON-NLS-1$
		properties.put(AppConfigService.PROPERTY_VVC_FRONT_SERVICE_URL, rootURI);
		properties.put(AppConfigService.PROPERTY_VVC_DISCOVERY_URL, discoveryURI);
		properties.put(AppConfigService.PROPERTY_ROOT_URL, rootUrl);
		// When no rootservices parameter is sent, the stored JFS root services URL is left
		// unchanged. AppConfigService.loadProperty throws if no value is stored at all.
		if (jazzRootServicesUrl != null) {
			properties.put(AppConfigService.PROPERTY_JFS_ROOT_SERVICES_URL, jazzRootServicesUrl);
		}

		final ConfigService configService = RequestContext.SYSTEM_CONTEXT
				.getConfigService();

		// Writes only the changed values and reloads every cached setting, so the consumer
		// properties read next reflect this request.
		configService.ensureInitialized(properties);

		// Set the context properties.
		OAuthContextUtil.setOAuthConsumerProperties(ThreadContext.get(),
				configService.getOAuthConsumerProperties());

		final HttpServletRequest servletRequest = (HttpServletRequest) RequestParams
				.getServletRequest(httpParams);
		final HttpServletResponse servletResponse = (HttpServletResponse) RequestParams
				.getServletResponse(httpParams);

		final RequestDispatcher dispatcher = servletRequest
				.getRequestDispatcher(INTERNAL_REGISTRATION_SERVICE);

		// When the container returns no dispatcher, the request is not forwarded and no response
		// is written here.
		if (dispatcher != null) {
			try {
				dispatcher.forward(servletRequest, servletResponse);
			} catch (ServletException e) {
				// Wrapped because doPost may throw only IOException.
				throw new IOException(e);
			}
		}
	}
}
