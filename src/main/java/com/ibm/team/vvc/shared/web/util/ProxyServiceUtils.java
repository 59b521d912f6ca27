/*
 * Helpers for a proxy that forwards an incoming request to a VVC service and copies the service's
 * reply back. getServicePath reads the required vvc_servicePath header and returns it unchanged
 * when it is an absolute URI. Otherwise it prefixes the given base URL and appends the request's
 * parameters. getRequestHeaders and getEntity supply the headers and body to forward.
 * processResponse branches on the service's status code: 200 or 201 is copied through
 * cloneResponse, and any other code goes to errorResponse; setErrorEntity turns an exception into
 * a plain-text body.
 */
package com.ibm.team.vvc.shared.web.util;

import com.ibm.team.jfs.app.resource.entity.RdfJsonEntity;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.util.EntityUtils;

@Deprecated
public class ProxyServiceUtils {

	private static final Logger LOG = Logger.getLogger(ProxyServiceUtils.class.getName());

	/**
	 * The path segment for the VVC Proxy Service
	 */	
	@Deprecated
	public static final String PROXY_PATH_SECOND_SEGMENT = "proxy";
	
	/**
	 * The path segment for the VVC Proxy Service
	 */	
	@Deprecated
	public static final String PROXY_PATH_FIRST_SEGMENT = "vvcshared";
	
	/**
	 * The path segment for the VVC Proxy Service
	 */
	@Deprecated
	public static final String PROXY_PATH_COMPLETE = PROXY_PATH_FIRST_SEGMENT + "/" + PROXY_PATH_SECOND_SEGMENT;
	
	/**
	 * Header naming the target service; getServicePath throws IllegalArgumentException when the
	 * request lacks it.
	 */
	public static final String SERVICE_PATH_HEADER = "vvc_servicePath";
	
	/**
	 * Extracts the path to the VVC service from the request headers
	 */
	@Deprecated
	public static String getServicePath(HttpRequest request, String vvcUrl) {
		// Runs first so that reading element 0 below cannot fail on an empty array.
		validateHeaders(request);

		Header[] vvcServicePath = request.getHeaders(SERVICE_PATH_HEADER);
		// When the header is repeated, only its first value is used.
		String serviceParameter = vvcServicePath[0].getValue();
		
		if(isFullUrl(serviceParameter)){
			return serviceParameter; //Don't do anything.
		}
		
		serviceParameter = appendRequestParameters(vvcUrl+serviceParameter, request);
		
		return serviceParameter;
	}

	@Deprecated
	public static Header[] getRequestHeaders(HttpRequest request) {
		List<Header> returnHeaders = new ArrayList<Header>();
		Header[] headers = request.getAllHeaders();
		for (Header header : headers) {
			String name = header.getName();
			// Names are compared ignoring case, so "host" is dropped too; all other headers pass
			// through in their original order.
			if (!"Content-Length".equalsIgnoreCase(name) && !"Host".equalsIgnoreCase(name)) {
				returnHeaders.add(header);
			}
		}

		Header[] newHeaders = new Header[returnHeaders.size()];
		return returnHeaders.toArray(newHeaders);
	}

	@Deprecated
	public static HttpEntity getEntity(HttpRequest request) {
		if(request instanceof BasicHttpEntityEnclosingRequest){
			return ((BasicHttpEntityEnclosingRequest) request).getEntity();
		}
		
		// Only BasicHttpEntityEnclosingRequest instances yield a body here; any other request type
		// ends in a RuntimeException.
		throw new RuntimeException("Body is missing from the request.");
	}

	/**
	 * Processes the response from the VVC service.
	 * 
	 * @param vvcResponse
	 *            - The HTTP response from the VVC Service.
	 * @param reponseToProxyCaller
	 *            - The response to the ProxyService caller.
	 */
	@Deprecated
	public static void processResponse(final HttpResponse vvcResponse, final HttpResponse reponseToProxyCaller) throws IllegalStateException,
			IOException {
		
		int statusCode = vvcResponse.getStatusLine().getStatusCode();
		// Only 200 and 201 count as success; a 204 or a 302, for example, takes the error path.
		if (statusCode != 200 && statusCode != 201) {
			errorResponse(vvcResponse, reponseToProxyCaller);
		} else {
			successResponse(vvcResponse, reponseToProxyCaller);
		}
	}

	@Deprecated
	public static void setErrorEntity(HttpResponse response, Exception e) {
		// The body text is chosen in order: localized message, plain message, then the full stack
		// trace; a null exception falls through to the default text.
		String content = null;
		if (e != null) {
			if (e.getLocalizedMessage() != null) {
				content = e.getLocalizedMessage();
			} else if (e.getMessage() != null) {
				content = e.getMessage();
			} else {
				content = getStackTrace(e);
			}
		}

		if (content == null) {
			content = "An error occurred in VVC ProxyService.";
		}

		try {
			// The stack trace is logged at SEVERE whichever text went into the body.
			if(LOG != null && e != null){
				LOG.severe(getStackTrace(e));
			}
			StringEntity entity = new StringEntity(content);
			response.setEntity(entity);
		} catch (UnsupportedEncodingException e1) {
			// If the entity cannot be built, the response keeps whatever entity it had and only
			// the log records the exception.
			if(LOG != null && e != null){
				LOG.severe(getStackTrace(e));
			}
		}
	}

	@Deprecated
	private static void validateHeaders(HttpRequest request) {
		Header[] vvcServicePath = request.getHeaders(SERVICE_PATH_HEADER);

		if (vvcServicePath.length == 0) {
			throw new IllegalArgumentException("Missing the 'vvc_servicePath' header.");
		}
	}
	
	/**
	 * Tests if the URL we are about to use is an absolute url
	 */
	@Deprecated
	private static boolean isFullUrl(String urlToTest) {
		try {
			URI uri = new URI(urlToTest);
			// A relative reference such as "/items" parses but is not absolute. A string that
			// fails to parse is also treated as relative, so it gets the base URL prefixed.
			return uri.isAbsolute();
		} catch (URISyntaxException ex) {
			return false;
		}
		
	}

	@Deprecated
	public static void successResponse(final HttpResponse vvcResponse, final HttpResponse reponseToProxyCaller) throws IllegalStateException,
			IOException {
		cloneResponse(vvcResponse, reponseToProxyCaller);
		// Added after the clone, so it sits beside any Cache-Control header the service sent.
		reponseToProxyCaller.addHeader("Cache-Control", "no-cache");
	}

	@Deprecated
	private static void cloneResponse(final HttpResponse vvcResponse, final HttpResponse reponseToProxyCaller) {
		// Clone the response entity
		final HttpEntity entity = vvcResponse.getEntity();
		ByteArrayEntity entityToSend = null;
		Header encoding = null;
		Header contentType = null;
		
		if (entity != null) {
			try {
				// Reading the whole body into a byte array gives the caller its own copy; an
				// IOException is rethrown unchecked.
				entityToSend = new ByteArrayEntity(EntityUtils.toByteArray(entity));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			
			encoding = entity.getContentEncoding();
			if(encoding != null){
				entityToSend.setContentEncoding(encoding);
			}
			
			contentType = entity.getContentType();
			if (contentType != null) {
				entityToSend.setContentType(contentType);
			}
			
			reponseToProxyCaller.setEntity(entityToSend);
		}

		// Set the Http Headers
		Header[] allHeaders = vvcResponse.getAllHeaders();
		for (final Header header : allHeaders) {
			// An existing header of the same name is removed before adding. When the service
			// repeats a name, each later value therefore removes the earlier one, and only the
			// last survives.
			if(reponseToProxyCaller.getFirstHeader(header.getName()) != null){
				reponseToProxyCaller.removeHeaders(header.getName());
			}
			reponseToProxyCaller.addHeader(removeCRLF(header.getName()), removeCRLF(header
					.getValue()));
		}

		//Make sure entity and content types are set properly.
		reponseToProxyCaller.removeHeaders("Content-Encoding");
		reponseToProxyCaller.removeHeaders("Content-Type");
		
		// The service's Content-Encoding and Content-Type headers were dropped just above and are
		// restored only from the entity's own values, so with no entity neither header remains.
		if(encoding != null) {
			reponseToProxyCaller.setHeader(encoding);
		}
		
		if(contentType != null){
			reponseToProxyCaller.setHeader(contentType);
		}

		// Set the Http Status Line
		reponseToProxyCaller.setLocale(vvcResponse.getLocale());
		// The whole status line is copied, including protocol version and reason phrase.
		reponseToProxyCaller.setStatusLine(vvcResponse.getStatusLine());
		reponseToProxyCaller.setParams(vvcResponse.getParams());
	}

	/**
	 * Remove any \n\r -- CR/LF combinations in strings to prevent HTTP Response
	 * Splitting vulnerability.
	 * 
	 * @param input
	 * @return The sanitized string.
	 */
	private static String removeCRLF(String input) {
		if (input == null)
			return null;
		// For example "a\r\nb" becomes "ab".
		return input.replaceAll("[\\n\\r]", "");
	}

	@Deprecated
	private static String appendRequestParameters(String proxyUri, HttpRequest request) {
		Map<String, String[]> requestParameters = HttpUtils.extractRequestParameters(request);
		StringBuilder sb = new StringBuilder(proxyUri);
		
		// The first separator depends on whether a query already exists: "x?a=1" continues with
		// '&', while "x" starts with '?'. Every later pair then uses '&'.
		char prefix = proxyUri.indexOf('?') != -1 ? '&' : '?';
		
		for (String parameterName : requestParameters.keySet()) {
			String[] values = requestParameters.get(parameterName);
			for (String value : values) {
				sb.append(prefix);
				prefix = '&';
				// Names and values are appended exactly as extracted, without URL encoding.
				sb.append(parameterName).append('=').append(value);
			}
		}

		return sb.toString();
	}
	
	@Deprecated
	private static void errorResponse(final HttpResponse vvcResponse, final HttpResponse reponseToProxyCaller) throws IllegalStateException,
			IOException {

		// setHeaders replaces every existing header at once, unlike the per-name removal in
		// cloneResponse.
		reponseToProxyCaller.setHeaders(vvcResponse.getAllHeaders());
		reponseToProxyCaller.addHeader("Cache-Control", "no-cache");
		reponseToProxyCaller.setLocale(vvcResponse.getLocale());
		reponseToProxyCaller.setParams(vvcResponse.getParams());

		final HttpEntity fromEntity = vvcResponse.getEntity();
		final HttpEntity responseEntity;
		
		if(fromEntity != null && "application/json".equals(fromEntity.getContentType()) ){
			responseEntity = new RdfJsonEntity(fromEntity, "application/json");
		}else{
			// In this branch the body is just the reason phrase of the service's status line, such
			// as "Not Found", and the service's own body is not copied.
			responseEntity = new StringEntity(vvcResponse.getStatusLine().getReasonPhrase());
		}
		reponseToProxyCaller.setEntity(responseEntity);
		// Only the status code is set here, not the full status line as on the success path.
		reponseToProxyCaller.setStatusCode(vvcResponse.getStatusLine().getStatusCode());
	}
	
	/**
	 * Returns the stack trace for the given Throwable instance as a string.
	 * 
	 * @param throwable
	 * @return The Stack Trace of the Throwable.
	 */
	@Deprecated
	private static String getStackTrace(Throwable throwable) {
		// printStackTrace writes into an in-memory buffer, which is then returned as one string.
		final Writer writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		return writer.toString();
	}
}
