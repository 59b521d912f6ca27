/*
 * Reads a configuration context URI from a servlet request or an Apache HttpClient request. It
 * takes the oslc_config.context query parameter first and the Configuration-Context header second,
 * then strips one pair of enclosing angle brackets. The two setters add a context to an outgoing
 * request only when getUri finds none there, so a context the request already carries is kept.
 */
package com.ibm.team.gc.sdk.common;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;

public class ConfigurationContext {

	private static final String CONFIGURATION_CONTEXT_HEADER_NAME = "Configuration-Context";
	private static final String CONFIGURATION_CONTEXT_QUERY_NAME = "oslc_config.context";
	
	public static String getHeaderName(){
		return CONFIGURATION_CONTEXT_HEADER_NAME;
	}
	
	public static String getParameterName(){
		return CONFIGURATION_CONTEXT_QUERY_NAME;
	}
	
	/**
	 * A null request yields null, and a query parameter wins over the header.
	 */
	public static String getUri(final HttpServletRequest request){
		String configurationUri = null;
		if (request != null){
			configurationUri = request.getParameter(CONFIGURATION_CONTEXT_QUERY_NAME);
			if (configurationUri == null){
				configurationUri = request.getHeader(CONFIGURATION_CONTEXT_HEADER_NAME);
			}
		}
		return extractRawUri (configurationUri);
	}
	
	public static String getUri(final HttpRequest request){
		String configurationUri = null;
		if (request != null){
			try {
				// The query is decoded as UTF-8, and because the loop never breaks, the last
				// parameter whose name matches ignoring case wins.
				List<NameValuePair> parameters = URLEncodedUtils.parse(new URI(request.getRequestLine().getUri()), "UTF-8");
				for(NameValuePair nvp: parameters){
					String queryName = nvp.getName();
					if(queryName.equalsIgnoreCase(CONFIGURATION_CONTEXT_QUERY_NAME)){
						configurationUri = nvp.getValue();
					}
				}
			} catch (URISyntaxException e) {
				// An unparsable request URI returns null at once, so the header is not read in
				// that case.
				return null;
			}
			if (configurationUri == null){
				Header configurationHeader = request.getFirstHeader(CONFIGURATION_CONTEXT_HEADER_NAME);
				if (configurationHeader != null){
					configurationUri = configurationHeader.getValue();
				}
			}
			return extractRawUri(configurationUri);
		}
		return null;
	}
	
	public static HttpRequest setUri(final HttpRequest request,final String configurationContextUri){
		if (request != null && configurationContextUri != null && getUri(request) == null){
			request.setHeader(CONFIGURATION_CONTEXT_HEADER_NAME, configurationContextUri);
		}
		return request;
	}
	
	public static HttpRequestBase setUriAsQueryParameter (final HttpRequestBase request, 
																				   final String configurationContextUri) throws URISyntaxException{
		// Adds the context as a query parameter rather than a header; it needs a non-null request
		// URI and can throw URISyntaxException when rebuilding it.
		if (request != null && request.getURI() != null && configurationContextUri != null && getUri(request) == null){
			URIBuilder uriBuilder = new URIBuilder(request.getURI());
			uriBuilder.addParameter(CONFIGURATION_CONTEXT_QUERY_NAME, configurationContextUri);
			request.setURI(uriBuilder.build());
		}
		return request;
	}
	
	public static String extractRawUri(String uri){
		// Only a value that both starts with < and ends with > changes: <abc> becomes abc and <>
		// becomes empty, while abc or null come back as given.
		if (uri != null && uri.startsWith("<") && uri.endsWith(">")){
			int startIndex = uri.indexOf("<") + 1;
			int endIndex = uri.lastIndexOf(">");
			uri = uri.substring(startIndex, endIndex); 
		}
		return uri;
	}
}
