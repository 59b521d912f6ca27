/*
 * Runs a SPARQL query for the current servlet request against a configured endpoint and returns
 * the endpoint's HTTP response. runQuery may first rewrite service endpoints inside the query to
 * carry the user's mailbox. It then builds a URL-encoded POST form with the query plus any limit
 * and timeout values found in the endpoint URL, picks the result format from the incoming request,
 * and copies its cookies. It hands the POST to sendRequestToEndpoint, which executes it on the
 * HttpClient stored in the request params and maps 401, 500 and 307 answers to reauthorization,
 * error reporting or a redirect retry. Several of its paths return null after reauthorization or
 * an error has been written to the outgoing response.
 */
package com.ibm.team.integration.reporting.data.query;

import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.RunTimeConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.QueryRunningException;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.utils.Utils;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.exceptions.InvalidEndpointException;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.MediaRange;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.util.ErrorUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.stream.XMLStreamException;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class SparqlQueryRunner extends BaseQueryRunner {

	/**
	 * Matched as plain substrings of the endpoint URL; the text after "=" up to the next "&" or
	 * the end of the URL is forwarded as a form parameter.
	 */
	private static final String LIMIT_PARAM = "limit=";//$NON-NLS-1$
	private static final String TIMEOUT_PARAM = "timeout=";//$NON-NLS-1$

	/**
	 * May be null; only a non-null, non-functional user triggers the mailbox rewrite of the query.
	 */
	private final UserAccountBean									user;

	private static Logger											logger	= Logger
																					.getLogger(SparqlQueryRunner.class
																							.getName());

	/**
	 * Offered to computePreferredMediaRange against the incoming request: XML at quality 1.0 and
	 * JSON at 0.1, so XML wins unless the client's Accept header favours JSON.
	 */
	private final static List<MediaRange>							MEDIA_RANGES_FOR_QUERY;

	static {
		MEDIA_RANGES_FOR_QUERY = new ArrayList<MediaRange>();
		MEDIA_RANGES_FOR_QUERY.add(new MediaRange("application/sparql-results+xml", //$NON-NLS-1$
				null,
				1.0f,
				null));
		MEDIA_RANGES_FOR_QUERY.add(new MediaRange("application/sparql-results+json", //$NON-NLS-1$
				null,
				0.1f,
				null));

	}

	public SparqlQueryRunner(
			BaseRestService service,
			String sparqlString,
			EndpointBean endpoint,
			UserAccountBean user) {
		super(service, sparqlString, endpoint);
		this.user = user;
	}

	@Override
	public HttpResponse runQuery() throws InvalidEndpointException,
			IllegalStateException, IOException, XMLStreamException,
			QueryRunningException {
		HttpRequest request = getRestService().getHttpRequest();
		HttpResponse response = getRestService().getHttpResponse();
		HttpResponse queryResponse = null;

		// appendMBoxToServiceEndpoints is called here for its side effect on the query string,
		// which must happen before getQueryString is read into the form below.
		if (user != null){ // append the user only for non-functional users
			if (!user.isFunctionalUser()) {
				appendMBoxToServiceEndpoints(user);
			}
		}

		// The "fts" request parameter chooses between the endpoint's full-text-search URL and its
		// normal URL.
		String endpointURL = isFTS() ? getEndpoint().getFTSEndpointURL() : getEndpoint().getEndpointURL();

		// create a new request to query the sparql endpoint
		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		// "output" is always sent as xml, independent of the Accept header chosen below.
		nvps.add(new BasicNameValuePair("query", getQueryString()));//$NON-NLS-1$
		nvps.add(new BasicNameValuePair("output", "xml"));//$NON-NLS-1$ //$NON-NLS-2$

		// pass the limit parameter of the endpoint URL on to the query
		int limitIndex = endpointURL.indexOf(LIMIT_PARAM);
		if (limitIndex > 0) {
			int endIndex = endpointURL.indexOf("&", limitIndex);//$NON-NLS-1$
			String limitValue;
			if (endIndex < 0) {
				limitValue = endpointURL.substring(limitIndex
						+ LIMIT_PARAM.length());
			} else {
				limitValue = endpointURL.substring(limitIndex
						+ LIMIT_PARAM.length(), endIndex);
			}
			nvps.add(new BasicNameValuePair("limit", limitValue));//$NON-NLS-1$
		};
		// pass the timeout parameter of the endpoint URL on to the query
		int timeoutIndex = endpointURL.indexOf(TIMEOUT_PARAM);
		if (timeoutIndex > 0) {
			int endIndex = endpointURL.indexOf("&", timeoutIndex);//$NON-NLS-1$
			String timeoutValue;
			if (endIndex < 0) {
				timeoutValue = endpointURL.substring(timeoutIndex
						+ TIMEOUT_PARAM.length());
			} else {
				timeoutValue = endpointURL.substring(timeoutIndex
						+ TIMEOUT_PARAM.length(), endIndex);
			}
			nvps.add(new BasicNameValuePair("timeout", timeoutValue));//$NON-NLS-1$
		}
		
		HttpPost post = new HttpPost(endpointURL);

		// The form body is encoded as UTF-8, so non-ASCII characters in the query survive the
		// POST.
		UrlEncodedFormEntity formEnt = new UrlEncodedFormEntity(nvps,"UTF-8");
		post.setEntity(formEnt);

	
		MediaRange preferred = MediaRange.computePreferredMediaRange(
				MEDIA_RANGES_FOR_QUERY, request);

		String acceptType = null;

		// JSON is requested only when it is the preferred range; a null preference or any other
		// type falls back to XML.
		if (preferred != null
				&& "application/sparql-results+json".equals(preferred.getType())) { //$NON-NLS-1$
			acceptType = "application/sparql-results+json"; //$NON-NLS-1$
		} else {
			acceptType = "application/sparql-results+xml"; //$NON-NLS-1$
		}

		post.addHeader("Accept", acceptType);//$NON-NLS-1$
		// The configuration context is forwarded only when the endpoint declares it is
		// configuration-aware and a configuration URI is present.
		if (getEndpoint().isConfigurationAware() && getConfigurationUri() != null) {
			post.addHeader("Configuration-Context", //$NON-NLS-1$
					getConfigurationUri());
		}

		// Keep all the cookies of the incoming request.
		Header[] headers = request.getAllHeaders();
		// Incoming cookies are forwarded so that the endpoint sees the same session as the caller.
		for (Header h : headers) {
			if ("Cookie".equals(h.getName())) { //$NON-NLS-1$
				post.setHeader(h.getName(), h.getValue());
			}
		}

		queryResponse = sendRequestToEndpoint(request, response, post);
		return queryResponse;
	}
	
	/**
	 * Executes the prepared POST and returns the response only for 200 with an entity or for a
	 * handled 500. A 307 with a Location header recurses with the new URI. An OAuth failure or a
	 * 401 return null after reauthorization or an error response. Every other outcome ends in a
	 * QueryRunningException.
	 */
	private HttpResponse sendRequestToEndpoint(HttpRequest request, HttpResponse response, HttpPost endpointRequest) throws ClientProtocolException,
			IOException, QueryRunningException {
		HttpResponse queryResponse = null;
		// Precondition: the incoming request's params must hold an HttpClient under "httpClient";
		// otherwise the getParams call below fails.
		HttpClient httpClient = (HttpClient) request.getParams().getParameter(
				"httpClient"); //$NON-NLS-1$
		
		HttpParams params = httpClient.getParams();
		// The client's current timeouts are read so that a configured value is applied only when
		// it is positive and differs; zero or negative configuration leaves the client unchanged.
		int originalSoTimeout = HttpConnectionParams.getSoTimeout(params);
		int originalConnTimeout = HttpConnectionParams.getConnectionTimeout(params);
		
		try {
			if (RunTimeConfiguration.getInstance().getSocketTimeout() > 0 && 
					RunTimeConfiguration.getInstance().getSocketTimeout() != originalSoTimeout) {
			  HttpConnectionParams.setSoTimeout(params,RunTimeConfiguration.getInstance().getSocketTimeout());
			}

			if (RunTimeConfiguration.getInstance().getConnectionTimeout() > 0 &&
					RunTimeConfiguration.getInstance().getConnectionTimeout() != originalConnTimeout) {
				HttpConnectionParams.setConnectionTimeout(params,RunTimeConfiguration.getInstance().getConnectionTimeout());
			}

			
			// Runs with the thread's context from ThreadContext.get().
			queryResponse = httpClient.execute(
					endpointRequest, 
					ThreadContext.get()
			);
			
		} catch (OAuthInvalidOrExpiredTokenException oe) {
			// On an expired or invalid OAuth token the rest service starts reauthorization against
			// the caller, and null tells the caller no result follows.
			logger.warn(SGSMessages.getString(SGSMessages.DataService_reservice_needed),
					oe);
			HttpClientUtils.closeQuietly(queryResponse);
			getRestService().reauthorize(request, response);
			return null;
		} catch (Exception e) {
			HttpClientUtils.closeQuietly(queryResponse);
			throw new QueryRunningException(
					"ResultBaseService_Unexpected_response_endpoint1", //$NON-NLS-1$
					new String[] { e.getMessage() });

		} 

		if (queryResponse == null) {
			throw new QueryRunningException(
					"ResultBaseService_Unexpected_response_endpoint2"); //$NON-NLS-1$
		}

		int statusCode = queryResponse.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {

			// For a 401, the X-jazz-web-oauth-url header signals that the endpoint wants an OAuth
			// dance, so reauthorization runs against the endpoint request and response. Without
			// that header, the detailed message is logged and an unauthorized error is written to
			// the client. The finally block closes the endpoint response on every path.
			if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				// If we hit an unauthorized exception, see if CRS makes redirect to LQE
				try {
					Header[] headers = queryResponse.getAllHeaders();
					for (Header h : headers) {
						if ("X-jazz-web-oauth-url".equals(h.getName())) { //$NON-NLS-1$
							logger.warn(SGSMessages.getString(SGSMessages.DataService_reservice_needed));
							getRestService().reauthorize(endpointRequest, queryResponse);
							return null;
						}
					}
	
					String detailedmsg = ErrorMsgWithCode.getExceptionMsg("Service_Unauthorize",  //$NON-NLS-1$
							new String[]{endpointRequest.getURI().toString()});
					
					String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Service_Unauthorize",  //$NON-NLS-1$
							ServletThreadContext.getCurrent().getServletRequest());
					logger.error(detailedmsg);
					HttpErrHandler.unauthorizedUser(request, response,
							ErrorMsgWithCode.getExceptionCode("Service_Unauthorize"),  //$NON-NLS-1$
							clientMsg,
							null);
					return null;
				} finally {
					// make sure that all streams are closed
					try {
						if (null != queryResponse) {
							HttpClientUtils.closeQuietly(queryResponse);
						}
					} catch (java.lang.IllegalStateException ie) {
						logger.trace(
								"An error occurred when trying to close the http repsonse input stream", //$NON-NLS-1$
								ie);
					}
				}
			}	else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				try {
					Header[] headers = queryResponse.getAllHeaders();
					for (Header h : headers) {
						if ("Link".equals(h.getName())) { //$NON-NLS-1$
							String lqeAuthLink = Utils.parseLQEAuthLink(h.getValue());

							String detailedmsg = ErrorMsgWithCode.getExceptionMsg("ResultBaseService_INFO_LQE_authorization_required_RDF",  //$NON-NLS-1$
									new String[]{lqeAuthLink});
							String subStatus = null;
							
							if ( HttpUtil.isHTMLRequest(request)) {
								subStatus = ErrorMsgWithCode.getExceptionCode("ResultBaseService_LQE_authorization_required");
								HttpErrHandler.unauthorizedUser(request, response,
										subStatus,
										ErrorMsgWithCode.getClientExceptionMsg("ResultBaseService_LQE_authorization_required",   //$NON-NLS-1$
												ServletThreadContext.getCurrent().getServletRequest(), new Object[]{lqeAuthLink}),
										null);
							}
							 else {
								subStatus = ErrorMsgWithCode.getExceptionCode("ResultBaseService_INFO_LQE_authorization_required_RDF");
								HttpErrHandler.unauthorizedUser(request, response,
									subStatus,
									ErrorMsgWithCode.getClientExceptionMsg("ResultBaseService_INFO_LQE_authorization_required_RDF",   //$NON-NLS-1$
											ServletThreadContext.getCurrent().getServletRequest(), new Object[]{lqeAuthLink}),
									null);									

							}
							logger
									.warn(detailedmsg);	
							response.addHeader("substatus", subStatus);
							throw new QueryRunningException(
									"ResultBaseService_Unexpected_response_endpoint1", //$NON-NLS-1$
									new String[] { subStatus });
						}
					}

					// Handle known exceptions.
					try {
						
						String message = null;
						if( queryResponse.getEntity() != null) {
							try {
								String body = EntityUtils.toString(queryResponse.getEntity(),"UTF-8");  //$NON-NLS-1$
								
								// keep only the first line of the body
								int index = body.indexOf('\n');
								message = (index > 0) ? body.substring(0, index) : body;
							} catch (IOException ie) {							
							}
						}
						// Converts the response and message into a JfsHttpException when it
						// matches a known error. That exception is then written to the client
						// response by handleKnownException.
						ErrorUtils.handleErrorResponse(
								queryResponse,
								message,
								null);
					} catch (JfsHttpException je) {
						HttpErrHandler.handleKnownException(request, response,
								je);					}
					// The finally block below closes this response before the caller receives it.
					return queryResponse;
				} finally {
					// make sure that all streams are closed
					try {
						if (null != queryResponse) {
							HttpClientUtils.closeQuietly(queryResponse);
						}
					} catch (java.lang.IllegalStateException ie) {
						logger.trace(
								"An error occurred when trying to close the http repsonse input stream", //$NON-NLS-1$
								ie);
					}
				}
			} else if (statusCode == HttpStatus.SC_TEMPORARY_REDIRECT) {

				// A 307 without a usable Location header falls through to the generic failure
				// below rather than retrying.
				Header location = queryResponse.getFirstHeader("Location"); //$NON-NLS-1$
				if (location != null && location.getValue() != null) {
					// when redirect, retries with new URI
					endpointRequest.setURI(URI.create(location.getValue()));

					HttpClientUtils.closeQuietly(queryResponse);

					// The same POST, form body and headers are resent to the new URI. The old
					// response is closed first so that its connection is released.
					return sendRequestToEndpoint(request, response, endpointRequest);
				}
			}

			if (null != queryResponse) {
				HttpClientUtils.closeQuietly(queryResponse);
			}
			
			// Every other non-200 status ends here, with the status line carried in the exception.
			throw new QueryRunningException(
					"ResultBaseService_Unexpected_response_endpoint1", //$NON-NLS-1$
					new String[] { queryResponse.getStatusLine().toString() });
		} else {
			// A 200 with no entity carries no results to parse, so it is treated as an unexpected
			// response.
			if (queryResponse.getEntity() == null) {
				throw new QueryRunningException(
						"ResultBaseService_Unexpected_response_endpoint2"); //$NON-NLS-1$
			}
		}

		return queryResponse;
	}	
	
	
	/**
	 * Takes the userAccountbean and adds the email address as a URL Param to the endpoints  
	 * @param userRunningQuery the user whose mailbox is appended
	 * @return the encoded user parameter value if the endpoint has project access control enabled, otherwise null
	 */
	private String  appendMBoxToServiceEndpoints(UserAccountBean userRunningQuery) {
		String userString = null;
		
		if (userRunningQuery != null) {	
			String mbox = userRunningQuery.getUserMbox();
			
			String userParamValue = null;
			try {
				// The mailbox is wrapped in double quotes before URL encoding; for example, a@b
				// becomes %22a%40b%22. An encoding failure skips the rewrite entirely and returns
				// null.
				userParamValue = URLEncoder.encode(new StringBuilder("\"").append(mbox).append("\"").toString(),"UTF-8");
			} catch (Exception e) {
				return null;
			}
			
			// Starts with "?", so it is appended as the start of a query string to endpoint URIs
			// that match exactly.
			final String userParam = new StringBuilder("?user=").append(userParamValue).toString();
			// The returned value depends only on whether the current endpoint has project access
			// control; the rewrite below runs regardless.
			userString = getEndpoint().isProjectAccessControlEnabled() ? userParamValue : null;
			// The endpoint store is read from the servlet context attribute "model2", so a servlet
			// context must be current on this thread.
			final ITDBResourceStore model = (ITDBResourceStore) ServletThreadContext.getCurrent().getServlet().getServletContext().getAttribute("model2");
			final Set<String> endpointUrls = new HashSet<String>();
			
			try {
				// Each listed endpoint is reloaded by index, and only SPARQL data sources with
				// project access control contribute their URL. A ModelHandleException leaves the
				// set as filled so far, and an empty set means no rewrite.
				for ( ResourceBean dsFromList :  model.getEndpointList(null).getMembers()) {
					if (dsFromList instanceof EndpointBean) {
						EndpointBean dataSource = (EndpointBean)dsFromList;
						dataSource = model.getEndpoint(dataSource.getIndex());
						if (dataSource.isProjectAccessControlEnabled() && DataSourceTypeRegistry.isSparqlDataSource(dataSource)) {
							endpointUrls.add(dataSource.getEndpointURL());
						}
					}
				}
			} catch (ModelHandleException e1) {
			}
			        
			if (!endpointUrls.isEmpty()){
				FileUtils.ReplaceServiceEPContext context = new FileUtils.ReplaceServiceEPContext() {
					@Override
					public String getNewUri(String oldUri) {
						if (!endpointUrls.contains(oldUri)) {
							return oldUri;
						}
						// append the "?user=" parameter to the old uri
						return new StringBuilder(String.valueOf(oldUri)).append(userParam).toString();
					}
				};
				
				
				String oldQueryStr = getQueryString(); 
				if (oldQueryStr != null) {
					// Service endpoint URIs inside the query text are passed through the context
					// and the rewritten query is returned.
					String newQueryStr = FileUtils.replaceServiceEndpointsPureJena(oldQueryStr, context);
					
					// The query string is replaced only when the rewrite changed something.
					if (!oldQueryStr.equals(newQueryStr)) {
						setQueryString(newQueryStr);
					}
				}
							
				
			}
		}
		return userString;

	}	
	

	/**
	 * Returns true only when the current servlet request has an "fts" parameter whose first value
	 * parses as true (case-insensitive "true"). A missing thread context, a missing request or a
	 * missing parameter gives false.
	 */
	private boolean isFTS() {
		final ServletThreadContext servletThreadContext = ServletThreadContext.getCurrent();
		final HttpServletRequest servletRequest = (servletThreadContext != null) ? servletThreadContext.getServletRequest() : null;
        if (servletRequest != null) {
            Map<String, String[]> runtimeParams = servletRequest.getParameterMap();
			final String[] typeParam = runtimeParams.get("fts");
            if (typeParam != null && typeParam.length > 0) {
                return Boolean.valueOf(typeParam[0]);
            }
        }        
        return false;
    }
	
	}
