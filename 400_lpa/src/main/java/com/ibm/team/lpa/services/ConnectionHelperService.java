/*
 * Checks a root services URL passed by an administrator and reports the result as JSON. doGet
 * reads the "rootservices" query parameter, loads that root services document, and answers with a
 * status of OK or ERROR. An OK answer also carries the document's OAuth domains. When the URL
 * matches one of the supported applications known through the local root services, it adds that
 * application's title and domains. A missing parameter gives a 400 with a plain-text message
 * instead of JSON.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.services.RequireAdminAuthority;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.lpa.common.util.resources.Domain;
import com.ibm.team.lpa.internal.nls.Messages;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXParseException;

public class ConnectionHelperService extends AbstractLpaRestHandler {

	/**
	 * Keys and values used to build the JSON status object returned by doGet.
	 */
	private static final String OAUTH_DOMAINS = "oauthDomains";
	private static final String DOMAINS = "domains";
	private static final String TITLE = "title";
	private static final String STATUS = "status";
	private static final String ERROR = "error";
	private static final String STATUS_OK = "OK";
	private static final String STATUS_ERROR = "ERROR";
	private static final String ROOTSERVICES = "rootservices";	
	
	/**
	 * No per-instance state is prepared, so the handler can serve requests right after
	 * construction.
	 */
	public void init(HttpParams params, HttpContext context)
			throws InitializationException, IOException {
		// no-op
	}	

	@RequireAdminAuthority
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context)
			throws HttpException, IOException {

		// Only one value per parameter name is read, so repeated "rootservices" parameters yield a
		// single URL.
		Map<String, String> params = RequestUtil.getSingleValueQueryParams(request);
		String rootServicesUrl = params.get(ROOTSERVICES);
		
		if (rootServicesUrl == null) {
			
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			
			response.setEntity(new StringEntity(
					Messages.getClientString("ConnectionHelperService.MissingRootServices", request), "UTF-8"));
			
		} else {

			// Loading the root services document does not throw here; failure comes back in the
			// returned status, which is reported as ERROR in the JSON body.
			RootServicesUtil rsu = RootServicesUtil.instance(rootServicesUrl);
			RootServicesUtil.IStatus status = rsu.initRootServicesDoc();
			
			JSONObject statusObj = new JSONObject();
			
			// The loop condition is false, so the body runs exactly once.
			do {
			
				if (status.isOK()) {
					statusObj.put(STATUS, STATUS_OK);
					
					JSONArray oauthDomains = new JSONArray();
					oauthDomains.addAll(rsu.getOauthDomains());
					statusObj.put(OAUTH_DOMAINS, oauthDomains);
					
					try {
						// Failures while matching supported applications are not reported in the
						// JSON. They leave doGet as an IOException with a localized message naming
						// the URL, with the original exception as its cause.
						RootServicesUtil jfsRsu = CommonContextUtil.getJfsRootServicesUtil(context);
						if (jfsRsu != null) {
							AppHelper ah = AppHelper.instance(jfsRsu);
							JSONArray domains = new JSONArray();
							if (ah != null) {
								for (Application curApp : ah.getSupportedApplications() ) {
									
									// The match is exact string equality, and the break keeps the
									// first matching application only. With no match, or no local
									// root services, the title and domains keys are left out.
									if (curApp.getRootServicesUrl().equals(rootServicesUrl)) {

										for (Domain curDomain : curApp.getDomains()) {
											JSONObject domainJson = new JSONObject();
											domainJson.put("uri", curDomain.getUri());
											domainJson.put("label", curDomain.getLabel());
											domains.add(domainJson);
										}

										statusObj.put(TITLE, curApp.getTitle());
										statusObj.put(DOMAINS, domains);
										
										break; // done looking through supported apps
									}
								}
							}
						}
					} catch (Exception e) {
						IOException ioe = new IOException(
								NLS.bind(Messages.getClientString("ConnectionHelperService.ErrorParsingRootServices", request), rootServicesUrl)); //$NON-NLS-1$
						ioe.initCause(e);
						throw ioe;
					}
				} else {
					
					statusObj.put(STATUS, STATUS_ERROR);
					
					// SAX parse errors and HTTP errors both get the same localized parsing message
					// bound to the URL. Any other exception has its own message put in the error
					// field.
					Throwable t = status.getException();
					
					if (t instanceof SAXParseException) {
						
						statusObj.put(ERROR, NLS.bind(
								Messages.getClientString("ConnectionHelperService.ErrorParsingRootServices", request),
								rootServicesUrl));
					} else if (t instanceof HttpException) {
						statusObj.put(ERROR, NLS.bind(
								Messages.getClientString("ConnectionHelperService.ErrorParsingRootServices", request),
								rootServicesUrl));
					} else {
						statusObj.put(ERROR, t.getMessage());
					}
				}
				
			} while (false);
			
			// The status is 200 for both OK and ERROR results, so callers must read the "status"
			// field to tell them apart.
			response.setStatusCode(HttpStatus.SC_OK);
			StringEntity entity = new StringEntity(statusObj.toString(false), "UTF-8");
			entity.setContentType("text/json");
			response.setEntity(entity);
		}
	}
}
