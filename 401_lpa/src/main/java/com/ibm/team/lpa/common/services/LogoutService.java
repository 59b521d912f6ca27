package com.ibm.team.lpa.common.services;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.auth.OAuthUtils;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.ProxyCookieUtil;
import com.ibm.team.lpa.common.util.resources.Application;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * This service is called to perform the logout of the user across all supported applications.
 *
 */
public class LogoutService extends AbstractLpaRestHandler {

	@Override
	@AllowAnonymousAccess
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {

		/*
		 * Clear the OAuth cookie if there is one.
		 * No matter what the outcome, we'll continue with the logout process.
		 */
		try {
			OAuthUtils.clearOAuthCookies(request, response, context);
		} catch (Exception e) {
		}

		/*
		 * Clear the proxy cookies.
		 */
		try {
			ProxyCookieUtil.clearProxyCookies(response, RequestParams.getContextPath(request.getParams()));
		} catch (Exception e) {
		}

		/*
		 * If the user was logged in via proxy resolution, then we must perform an explicit log out of the proxy
		 */
		try {
			clearProxyAuthorizationIfNecessary(context);
		} catch (Exception e) {
		}

		// redirect to the JFS logout, or to the base URL if there is no JFS root services
		RootServicesUtil jfsRootServices = CommonContextUtil.getJfsRootServicesUtil(context);
		if (jfsRootServices != null) {
			String location = jfsRootServices.getUrl().replaceFirst("rootservices", "auth/logout"); //$NON-NLS-1$ //$NON-NLS-2$
			response.setHeader("Location", location); //$NON-NLS-1$
		} else {
			/*
			 * Strip the last two path segments of the request URI.
			 */

			String reqUrl = request.getRequestLine().getUri();
			String lpaUrl = reqUrl.substring(0, reqUrl.substring(0, reqUrl.lastIndexOf("/")).lastIndexOf("/")); //$NON-NLS-1$ //$NON-NLS-2$
			response.setHeader("Location", lpaUrl); //$NON-NLS-1$
		}
		response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);

	}

	/*
	 * Logs out of the JFS proxy if any supported application reports a current user
	 * different from the JFS user.
	 */
	private void clearProxyAuthorizationIfNecessary(HttpContext context) throws HttpException, IOException {
		boolean clearProxyAuth = false;

		// Determine the user currently logged in to JFS
		RootServicesUtil jfsRsu = CommonContextUtil.getJfsRootServicesUtil(context);
		String jfsUser = null;
		if (jfsRsu.initRootServicesDoc().isOK() && jfsRsu.getCurrentUserService() != null) {
			URI whoamiUri = URI.create(jfsRsu.getCurrentUserService());
			HttpHost jfsHost = new HttpHost(whoamiUri.getHost(), whoamiUri.getPort(), whoamiUri.getScheme());
			HttpRequest whoamiReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), whoamiUri.toString(), HttpVersion.HTTP_1_1);
			HttpResponse whoamiResp = null;

			try {
				/*
				 * Obtain the current user logged in to JFS
				 */
				whoamiResp = CommonContextUtil.getHttpClient(context).execute(jfsHost, whoamiReq, context);
				if (whoamiResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					jfsUser = EntityUtils.toString(whoamiResp.getEntity(), HTTP.UTF_8);
				}
			} finally {
				HttpResponseUtil.finalize(whoamiResp);
			}
		}

		if (jfsUser != null) {
			/*
			 * We now iterate over all Apps to get the current logged in user of each.
			 * For those Apps that we can reach, we compare the logged in user with the JFS user.
			 */
			AppHelper appHelper = AppHelper.instance(CommonContextUtil.getJfsRootServicesUtil(context));
			for (Application curApp : appHelper.getSupportedApplications()) {
				RootServicesUtil rsu = RootServicesUtil.instance(curApp.getRootServicesUrl()); // get a new RootServicesUtil for this App
				if (rsu.initRootServicesDoc().isOK() && rsu.getCurrentUserService() != null) {
					URI whoamiUri = URI.create(rsu.getCurrentUserService());
					HttpHost appHost = new HttpHost(whoamiUri.getHost(), whoamiUri.getPort(), whoamiUri.getScheme());
					HttpRequest whoamiReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), whoamiUri.toString(), HttpVersion.HTTP_1_1);
					HttpResponse whoamiResp = null;
					try {
						whoamiResp = CommonContextUtil.getHttpClient(context).execute(appHost, whoamiReq, context);
						if (whoamiResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String appUser = EntityUtils.toString(whoamiResp.getEntity(), HTTP.UTF_8);
							if (!jfsUser.equals(appUser)) {
								clearProxyAuth = true;
								break;
							}
						}
					} catch (Exception e) {
					} finally {
						HttpResponseUtil.finalize(whoamiResp);
					}
				}
			}

		}
		if (clearProxyAuth) {
			String jfsRs = jfsRsu.getUrl();
			String jfsRoot = jfsRs.substring(0, jfsRs.lastIndexOf("/")); //$NON-NLS-1$
			URI proxyLogoutUri = URI.create(jfsRoot + "/proxy/logout"); //$NON-NLS-1$
			HttpHost jfsHost = new HttpHost(proxyLogoutUri.getHost(), proxyLogoutUri.getPort(), proxyLogoutUri.getScheme());
			HttpRequest proxyLogoutReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), proxyLogoutUri.toString(), HttpVersion.HTTP_1_1);
			HttpResponse proxyLogoutResp = null;
			try {
				proxyLogoutResp = CommonContextUtil.getHttpClient(context).execute(jfsHost, proxyLogoutReq, context);
			} finally {
				HttpResponseUtil.finalize(proxyLogoutResp);
			}
		}
	}
}
