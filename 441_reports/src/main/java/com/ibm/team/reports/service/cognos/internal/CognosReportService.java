/*
 * Serves browser requests for Cognos reports. GET and POST dispatch on the "op" parameter to run a
 * report, render a prompt page, stream a chart image, or (GET only, for any other op) return the
 * report list as JSON. When "redirect" is "true" and shouldDoRedirect agrees, the request is
 * instead re-sent to the team server through the authenticating client, and that server's response
 * is copied back. Session attributes carry host and port, credentials and report path from a GET
 * to later POSTs. Host, namespace and viewer settings are read from config properties on every
 * call.
 */
package com.ibm.team.reports.service.cognos.internal;

import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.service.IInternalReportService;
import com.ibm.team.reports.service.cognos.internal.nls.Messages;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthServiceProvider;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;

/**
 * This service is the servlet for viewing reports in the browser.
 */
public class CognosReportService extends TeamRawService implements ICognosReportService {

	// caches the contents of script.js 
	private String additionalScript = null;
	
	/**
	 * Handles the redirect decision first and only then dispatches on op. Any Throwable becomes a
	 * 500 response carrying its message, and the writer or stream opened by a branch is closed in
	 * the finally block.
	 */
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

		PrintWriter writer = null;	
		OutputStream os = null;
		// Captured once and handed to the helper, which extracts report parameters and run or
		// prompt options from it.
		Map<?, ?> params = request.getParameterMap();
		
		try {
			String op = request.getParameter(Constants.PARAMETER_OPERATION);
			String redirect = request.getParameter(Constants.PARAMETER_REDIRECT);
			boolean redirected = false;
			
			// Requires the parameter to be exactly "true" and shouldDoRedirect to return true;
			// otherwise the request is served locally even when redirect is set.
			if (Constants.REDIRECT_TRUE.equals(redirect) && shouldDoRedirect()) {
				
				// special case
				// when doing the wizard 1st step (i.e. select report)
				// we may optionally have a query Id attached..
				// the UUID contains the parameters, so we must
				// embed these into the final URL
				
				String additionalParams = null;
				
				// Only the exact "prompt" op carries stored query parameters; other ops are
				// redirected with their query string alone.
				if (Constants.OPERATION_PROMPT.equals(op)) {
					// so we are in step 1 of the wizard
					
					// fetch the query descriptor
					String queryUUID = request.getParameter(Constants.PARAMETER_QUERY_UUID);
					IReportQueryDescriptor queryDescriptor = getReportService().fetchQueryDescriptor(queryUUID);
					if (queryDescriptor == null) {
						// Reaches the outer catch, so the caller gets a 500 with this text.
						throw new TeamRepositoryException("Query descriptor " + queryUUID + " does not exist.");
					}
					
					// be sure to encode the parameters
					StringBuilder paramQuery = new StringBuilder();
					// Every pair is prefixed with '&' and URL-encoded, so {a=1, b=x y} becomes
					// "&a=1&b=x+y".
					for (Map.Entry<String, String> param : queryDescriptor.getParameters().entrySet()) {
						paramQuery.append( 
								'&' +
								URLEncoder.encode(param.getKey(), "UTF-8") +	
								'=' +	
								URLEncoder.encode(param.getValue(), "UTF-8")
							);
					}
					additionalParams = paramQuery.toString();
				}
				
				// If this second call returns false, redirected stays false and the request falls
				// through to local handling.
				if (shouldDoRedirect()) {
					redirected = true;
					performRedirect(request, response, additionalParams);
				} 	
			}

			if (!redirected) {
				// Matching here ignores case, but the branches below compare exactly, so only
				// "run" or "prompt" in lower case produce report output.
				if (Constants.OPERATION_RUN.equalsIgnoreCase(op) || Constants.OPERATION_PROMPT.equalsIgnoreCase(op)) {			
					String reportPath = request.getParameter(Constants.PARAMETER_REPORT);
					
					// A non-empty path is kept in the session so that a later POST with an empty
					// report and ui.action "forward" can reuse it.
					if (reportPath != null && reportPath.length() != 0) {
						request.getSession().setAttribute(Constants.SESSION_REPORT_PATH, reportPath);
					}	
					
					// Used for the server calls below; a null value selects the "no server
					// configured" message instead.
					String hostAndPort = getLatestInternalHostAndPort();
					
					// if hostAndPort is sent by cognos in the props of the page, we need to use
					// the proxy. For now get it.
					String baseURL = getLatestExternalHostAndPort();
					
					// The POST handler prefers this session value and reads the config only when
					// it is missing.
					request.getSession().setAttribute(Constants.SESSION_HOST_AND_PORT, hostAndPort);
	
					// Built on every GET and cached for the POST handler, which rebuilds them only
					// when none are in the session.
					Credentials credentials = getCredentials();
					request.getSession().setAttribute(Constants.SESSION_CREDENTIALS, credentials);
					
					// Set before getWriter, because the servlet API ignores a character encoding
					// set after the writer has been obtained.
					response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
					response.setContentType(Constants.CONTENT_TYPE_TEXT_HTML);
					writer = response.getWriter();
					
					if( hostAndPort == null ){
						writer.println(
							"<span style='font-family: Arial, Helvetica, sans-serif; font-size: 12px;'>" +  //$NON-NLS-1$ 
							Messages.getString("CognosReportService.noServerConfigured") +  //$NON-NLS-1$
							"</span>");	 //$NON-NLS-1$
					}else if (Constants.OPERATION_RUN.equals(op)) { 
						// Parameters are read from the raw request map before the report path is
						// decoded.
						ParameterValue[] paramValues = CognosReportServiceHelper.getParameters(params, request);
						// getParameter has already decoded once; this decodes the value a second
						// time, so "%2Fcontent" becomes "/content".
						reportPath = URLDecoder.decode(reportPath, "UTF-8"); //$NON-NLS-1$
						Option [] cmdOptions = CognosReportServiceHelper.getRunOptions(params, "HTML", request.getLocale().toString()); //$NON-NLS-1$
						// The external host and port goes along as baseURL, while hostAndPort is
						// the internal address used to reach the server.
						String outputFromCognos = getHelper().runReport(reportPath, paramValues, cmdOptions, "HTML", hostAndPort, credentials, baseURL); //$NON-NLS-1$
						writer.println(outputFromCognos);
						
					} else if (Constants.OPERATION_PROMPT.equals(op)) {
												
						reportPath = URLDecoder.decode(reportPath, "UTF-8"); //$NON-NLS-1$
						

						ParameterValue[] paramValues = CognosReportServiceHelper.getParameters(params, request);
						
						// A redirected prompt request replaces the request's parameter values with
						// those stored in the query descriptor, passing no request since the
						// values come from the map.
						if (Constants.REDIRECT_TRUE.equals(redirect)) {
							
							// get the parameters and set them also
							String queryUUID = request.getParameter(Constants.PARAMETER_QUERY_UUID);
							IReportQueryDescriptor queryDescriptor = getReportService().fetchQueryDescriptor(queryUUID);
							paramValues = CognosReportServiceHelper.getParameters(queryDescriptor.getParameters(), null);					
						}						
						
						Option[] cmdOptions = CognosReportServiceHelper.getPromptOptions(params, request.getLocale().toString());
						String outputFromCognos = getHelper().getPromptPage(reportPath, hostAndPort, credentials, paramValues, cmdOptions, baseURL);
						// Only prompt pages get the bundled script injected; run output is written
						// unchanged.
						outputFromCognos = addCustomScript(outputFromCognos);
						writer.println(outputFromCognos);
					} 
					
				} else if (Constants.OPERATION_CHART.equalsIgnoreCase(op)) {
					
					// The chart id is passed to the helper and the returned bytes are written raw;
					// the stream is closed in the finally block.
					String chart = request.getParameter(Constants.PARAMETER_CHART);
					
					// charts are served as PNG
					response.setContentType(Constants.CONTENT_TYPE_IMAGE_PNG);
					os = response.getOutputStream();
					os.write(CognosReportServiceHelper.getChart(chart));
				} else {
					// otherwise list all reports
					
					String hostAndPort = "";
					
					// This inner catch logs the host and port being contacted and sends its own
					// 500, so the outer catch is not reached for these failures.
					try {
						hostAndPort = getLatestInternalHostAndPort();
						Credentials credentials = getCredentials();
						
						// Unlike run and prompt, only the credentials are stored in the session
						// here; host and port are not.
						request.getSession().setAttribute(Constants.SESSION_CREDENTIALS, credentials);
						
						response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
						response.setContentType(Constants.CONTENT_TYPE_TEXT_JSON);
						
						String data = "";
						data = getHelper().getReports(hostAndPort, credentials);
						
						writer = response.getWriter();
						writer.println(data);
						
					} catch (Throwable t) {
						getLog().error(t.getMessage() + " Connecting to " + hostAndPort, t); //$NON-NLS-1$
						response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t.getMessage());
					}	
					
				}
			}
			
		} catch (Throwable t) {
			// Catch-all for every branch above, including a failed redirect.
			getLog().error(t.getMessage(), t);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t.getMessage());			
		} finally {
			// Both are closed here because each branch opens at most one of them.
			if (writer != null) {
				writer.close();
			}
			if (os != null) {
				os.close();
			}
		}
	
    }

	/**
	 * Inserts the additional prompt script before the closing body tag of the Cognos prompt page.
	 */
	private String addCustomScript(String html) {
		// A null script means loading the resource failed; the page is returned untouched.
		String script = getAdditionalPromptScript();
		if (script == null) {
			return html;
		}
		
		// Finds the first exact lowercase "</body>"; for "<body>x</body>" the index is 7, giving
		// "<body>x" + script + "</body>".
		int bodyIndex = html.indexOf("</body>");
		if (bodyIndex == -1) {
			getLog().error("Cannot add custom script - output from Cognos is missing a body tag.");
			return html;
		}
		return html.substring(0, bodyIndex) + script + html.substring(bodyIndex);		
	}
	
	/**
	 * Builds the credentials used to log into Cognos for the authenticated contributor.
	 */
	public Credentials getCredentials() throws TeamRepositoryException {
		
		// The contributor's user id becomes the Cognos user name.
		IContributor contributor = (IContributor) getItemService().fetchItem(getAuthenticatedContributor(), IRepositoryItemService.COMPLETE);
		String userName = contributor.getUserId();
		
		IPermissionService permissionService = getPermissionService();
		Set<String> userGroups = new HashSet<String>();
		// Each group is probed by auditing it; a PermissionDeniedException means the user lacks
		// it, while any other exception propagates to the caller.
		for (String group : IPermissionService.ALL_GROUPS) {
			try {
				// The operation id passed is the class's simple name, "CognosReportService".
				permissionService.auditPermission(group, this.getClass().getSimpleName(), null, new Object[] {});
				userGroups.add(group);
			} catch (PermissionDeniedException e) {
				// okay expected
			}
		}
		
		// Null when the namespace property is unset or empty.
		String namespace = getLatestNamespace();
		
		Credentials credentials = new Credentials(userName, "password", namespace, userGroups);
		return credentials;
	}
	
	/**
	 * Mirrors perform_GET, with one addition: a finished prompt with redirect set saves its
	 * parameters before the redirect decision, so the save happens whether or not a redirect
	 * follows. Throwables are printed to standard error and returned as a 500.
	 */
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

		PrintWriter writer = null;	
		Map<?, ?> params = request.getParameterMap();
		
		try {
			String op = request.getParameter(Constants.PARAMETER_OPERATION);
			String redirect = request.getParameter(Constants.PARAMETER_REDIRECT);
			boolean redirected = false;
			
			// before redirecting, quickly save the defaults if needed
			if (Constants.REDIRECT_TRUE.equals(redirect)) {
				if (Constants.OPERATION_PROMPT.equals(op)) {
					// A missing or empty run.prompt defaults to true, so the prompt counts as
					// finished only when it is "false" (ignoring case).
					boolean finished = !getValue(request.getParameter(Constants.PARAMETER_RUN_PROMPT), true);
					
					// user pressed finish.. save parameters if needed
					if (finished) {
						
						// get the parameters
						String queryUUID = request.getParameter(Constants.PARAMETER_QUERY_UUID);
						Map<String, String> parameterMap = CognosReportServiceHelper.filterReportParameters(request.getParameterMap());
						
						// update the parameters
						IReportQueryDescriptor queryDescriptor = (IReportQueryDescriptor) getReportService().fetchQueryDescriptor(queryUUID).getWorkingCopy();
						// putAll overwrites keys already stored and adds new ones on the working
						// copy, which is then saved as the temporary descriptor.
						queryDescriptor.getParameters().putAll(parameterMap);
						getReportService().saveTempReportQueryDescriptor(queryDescriptor);
					}
				}
				
				// Evaluated after the save, so the parameters are stored before the request leaves
				// this server.
				boolean doRedirect = shouldDoRedirect();
				if (doRedirect) {
					redirected = true;
					performRedirect(request, response, null);
				}
			}
						
			if (redirected == false) {
			
				// Here "run" ignores case while "prompt" must match exactly.
				if (Constants.OPERATION_RUN.equalsIgnoreCase(op) || Constants.OPERATION_PROMPT.equals(op)) {

					String reportPath = request.getParameter(Constants.PARAMETER_REPORT);
					// Reuses the value stored by an earlier GET in this session and falls back to
					// the config.
					String hostAndPort = (String) request.getSession().getAttribute(Constants.SESSION_HOST_AND_PORT);
					if( hostAndPort == null ){
						hostAndPort = getLatestInternalHostAndPort();
					}
					String baseURL = getLatestExternalHostAndPort();
					// Session credentials from a GET are reused; otherwise they are rebuilt, but
					// they are not stored back into the session here.
					Credentials credentials = (Credentials) request.getSession().getAttribute(Constants.SESSION_CREDENTIALS);
					if (credentials == null) {
						credentials = getCredentials();
					}
					
					// Only a non-empty path is stored, so an empty one on a forward action still
					// finds the earlier path in the session.
					if (reportPath != null && reportPath.length() != 0) {
						request.getSession().setAttribute(Constants.SESSION_REPORT_PATH, reportPath);
					}
					
					String uiAction = request.getParameter(Constants.PARAMETER_UI_ACTION);
					if (reportPath != null && reportPath.length() == 0 && uiAction.equals("forward")) {  //$NON-NLS-1$
						reportPath = (String) request.getSession().getAttribute(Constants.SESSION_REPORT_PATH);
					}
					
					response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
					response.setContentType(Constants.CONTENT_TYPE_TEXT_HTML);
					writer = response.getWriter();
					
					ParameterValue[] paramValues = CognosReportServiceHelper.getParameters(params, request);
					reportPath = URLDecoder.decode(reportPath, "UTF-8"); //$NON-NLS-1$

					// Any other op reaching this point is "prompt", handled by the else branch.
					if (Constants.OPERATION_RUN.equalsIgnoreCase(op)) {
						
						Option [] cmdOptions = CognosReportServiceHelper.getRunOptions(params, "HTML", request.getLocale().toString()); //$NON-NLS-1$
						String outputFromCognos = getHelper().runReport(reportPath, paramValues, cmdOptions, "HTML", hostAndPort, credentials, baseURL); //$NON-NLS-1$
						writer.println(outputFromCognos);
						
					} else {
												
						Option[] cmdOptions = CognosReportServiceHelper.getPromptOptions(params, request.getLocale().toString());
						String outputFromCognos = getHelper().getPromptPage(reportPath, hostAndPort, credentials, paramValues, cmdOptions, baseURL);
						outputFromCognos = addCustomScript(outputFromCognos);
						writer.println(outputFromCognos);
					} 
					
				}	
				
			}
		} catch (Throwable t) {
			t.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t.getMessage());			
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
    }
	
	/**
	 * Redirects to the shared logic. Can be for POST or GET
	 */
	private void performRedirect(HttpServletRequest request, final HttpServletResponse response, String additionalParams) throws Exception {
	
		// reqPath is the request path below the context root with its leading slash removed, for
		// example "/ccm/service/x" under context "/ccm" gives "service/x", and it is appended
		// straight to the team server URI.
		String jtsUrl = getServerDescriptionService().getJazzTeamServerURI();
		String reqPath = request.getRequestURI().substring(request.getContextPath().length());
		if (reqPath.startsWith("/")) {
			reqPath = reqPath.substring(1);
		}
		
		HttpRequest jtsRequest = null;
		
		String method = request.getMethod();
		
		// For POST the body is rebuilt from the parameter map, leaving out the redirect parameter
		// so that the receiving server serves the request itself.
		if ("POST".equals(method)) {	
			jtsRequest = new BasicHttpEntityEnclosingRequest(method, jtsUrl + reqPath);
			
			Map<String, String[]> parameters = request.getParameterMap();
			
			StringBuilder postBody = new StringBuilder();
			
			// Each value of a multi-valued parameter becomes its own pair, so {a=[1,2]} yields
			// "a=1&a=2".
			for (Map.Entry<String, String []> param : parameters.entrySet()) {
				if (!param.getKey().equals(Constants.PARAMETER_REDIRECT)) {
					for (String singleValue : param.getValue()) {
						if (postBody.length() > 0) {
							postBody.append('&');
						}
						postBody.append(URLEncoder.encode(param.getKey(), "UTF-8") + 
										'=' + 
										URLEncoder.encode(singleValue, "UTF-8"));
					}
				}
			}
			((BasicHttpEntityEnclosingRequest)jtsRequest).setEntity(new StringEntity(postBody.toString()));
			// The original Content-Type is copied so the target parses the rebuilt body the same
			// way.
			jtsRequest.setHeader("Content-Type", request.getHeader("Content-Type"));
			
		} else {
		
			String queryString = request.getQueryString();		
			
			// Removes the literal "redirect=true" text and then trims one leading or trailing '&',
			// so "op=run&redirect=true" becomes "op=run" and "redirect=true&op=run" becomes
			// "op=run".
			queryString = queryString.replace(Constants.PARAMETER_REDIRECT + '=' + Constants.REDIRECT_TRUE, "");
			
			if (queryString.charAt(0) == '&') {
				queryString = queryString.substring(1);
			} else if (queryString.charAt(queryString.length() - 1) == '&') {
				queryString = queryString.substring(0,  queryString.length() - 1);
			}
			
			if (additionalParams != null && additionalParams.length() > 0) {
				queryString += '&' + additionalParams;
			}
					
			jtsRequest = new BasicHttpRequest(method, jtsUrl + reqPath + "?" + queryString); //$NON-NLS-1$
		}
		
		// Copies the remote body into this response in chunks of up to 1024 bytes; the content
		// type is always set to text/html, whatever the remote server returned.
		IOAuthConsumerService.IResponseProcessor rProcessor = new IOAuthConsumerService.IResponseProcessor() {

			@Override
			public void processResponse(HttpResponse resp) throws IOException,	TeamRepositoryException {
				
				response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
				response.setContentType(Constants.CONTENT_TYPE_TEXT_HTML);
				
				byte[] output = new byte[1024];
				OutputStream os = response.getOutputStream();
				
				int bytesRead = resp.getEntity().getContent().read(output);
				while (bytesRead != -1) {
					os.write(output, 0, bytesRead);
					bytesRead = resp.getEntity().getContent().read(output);
				}
			}
		};
		
		// Scheme, host and port are taken from the target URL; URL.getPort returns -1 when the URL
		// names no port.
		URL urlObj = new URL(jtsRequest.getRequestLine().getUri());
		HttpHost host = new HttpHost(urlObj.getHost(), urlObj.getPort(), urlObj.getProtocol());
		
		getAuthenticatingClientService().send(host, jtsRequest, true, rProcessor);
	}
	
	/**
	 * Some operations sent either a GET or post that must be redirected
	 */
	private boolean shouldDoRedirect() {
		boolean doRedirect = getServerDescriptionService().isThisApplication();
		
		if (doRedirect) {
			String publicUri = getServerDescriptionService().getPublicUriRoot();
			if (!publicUri.endsWith("/")) {
				publicUri += "/";
			}

			doRedirect = publicUri.compareToIgnoreCase(getServerDescriptionService().getJazzTeamServerURI()) != 0;
		}
		
		return doRedirect;
	}

	// This is the real location that cognos presents to the world.
	public String getLatestExternalHostAndPort() {
		// A non-empty proxy setting wins; otherwise the external address is the same as the
		// internal one.
		String hostAndPort = getStringConfigProperty("cognos.proxy.hostAndPort");
		if (hostAndPort != null && hostAndPort.length() > 0) {
			return CognosReportServiceHelper.processHostAndPort(hostAndPort);
		} else {
			return getLatestInternalHostAndPort();
		}
	}
	
	public String getLatestInternalHostAndPort() {
		String hostAndPort = getStringConfigProperty("cognos.hostAndPort");
		return CognosReportServiceHelper.processHostAndPort(hostAndPort);
	}
	
	/**
	 * Turns an empty setting into null, so callers only need to test for null.
	 */
	public String getLatestNamespace() {
		String namespace = getStringConfigProperty("cognos.namespace");
		if (namespace != null && namespace.length() > 0) {
			return namespace;
		} else {
			return null;   
		}
	}
	
	public Boolean getEmbedViewer() {
		return getBooleanConfigProperty("cognos.embedViewer");
	}
	
	private final IRepositoryItemService getItemService() {
		return (IRepositoryItemService)TeamServiceRegistry.INSTANCE.getService(IRepositoryItemService.class);
	}
	
	/**
	 * Returns a new helper on every call, so no helper state is kept between requests.
	 */
	private final CognosReportServiceHelper getHelper() {
		return new CognosReportServiceHelper(getOAuthServiceProvider(), getLog());
	}
	
	private IInternalOAuthServiceProvider getOAuthServiceProvider() {
		return (IInternalOAuthServiceProvider)getService(IInternalOAuthServiceProvider.class);
	}
	
	private IInternalReportService getReportService() {
		return (IInternalReportService)getService(IInternalReportService.class);
	}
	
	private IServerDescriptionService getServerDescriptionService() {
		return (IServerDescriptionService)getService(IServerDescriptionService.class);
	}
	
	private IAuthenticatingClientService getAuthenticatingClientService() {
		return (IAuthenticatingClientService)getService(IAuthenticatingClientService.class);
	}
	
	private IPermissionService getPermissionService() {
		return (IPermissionService)getService(IPermissionService.class);
	}
	
	/**
	 * Synchronized so the lazy load runs on one thread at a time. If loading fails, the error is
	 * logged and the field stays null, so the load is tried again on the next call.
	 */
	private synchronized String getAdditionalPromptScript() {
		if (additionalScript == null) {
			try {
				InputStream stream = this.getClass().getResourceAsStream("/resources/script.js");
				InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
				StringBuilder stringBuilder = new StringBuilder();
				char buffer[] = new char[1024];
				// Reads chunks only while ready() reports data available without blocking.
				while (reader.ready()) {
					int read = reader.read(buffer);
					if (read > 0) {
						stringBuilder.append(buffer, 0, read);
					}
				}
				additionalScript = stringBuilder.toString();
			} catch (Exception e) {
				getLog().error("Cannot load script from bundle", e);
			}
		}
		return additionalScript;
	}
	
	/**
	 * Null or "" returns the default; anything else goes through parseBoolean, which is true only
	 * for "true" ignoring case, so "yes" gives false.
	 */
	private static boolean getValue(String paramValue, boolean defaultValue) {
		if (paramValue == null || paramValue.equals("")) {
			return defaultValue;
		}
		return Boolean.parseBoolean(paramValue);
	}
}
