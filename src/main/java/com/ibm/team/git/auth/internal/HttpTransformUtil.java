/*
 * Turns a servlet request into an Apache HttpCore request that carries the same method, full URL,
 * headers and body. createHttpRequest builds the request and copies the headers, then calls
 * updateRequestParams to fill the caller's HttpParams with server, client, path, locale, cookie,
 * attribute and servlet-context values under fixed string keys and attach them to the request.
 * That call must come before the body is built, because the form branch reads its parameter map
 * back from request.getParams(). The body is then either re-encoded as a URL-encoded form from
 * that parameter map or deserialized from the servlet input stream. The other static helpers parse
 * a query string, list headers as name/value entries, and read a stream into one string.
 */
package com.ibm.team.git.auth.internal;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.internal.app.servlet.util.EntitySerializationUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

public class HttpTransformUtil {
	/**
	 * Placeholder used in place of null strings from the servlet API, so the params mostly hold ""
	 * rather than null.
	 */
	private static final String EMPTY_STRING = "";

    /**
     * Rejects a null context or request with IllegalArgumentException; the response is not
     * checked, but requestParams must be non-null because updateRequestParams calls setParameter
     * on it directly.
     */
    public static HttpRequest createHttpRequest(ServletContext servletContext,
                                   HttpServletRequest httpServletRequest,
                                   HttpServletResponse httpServletResponse,
                                   HttpParams requestParams)
    throws IOException, HttpException
    {
        if (servletContext == null)
            throw new IllegalArgumentException("servlet must not be null");
        if (httpServletRequest == null)
            throw new IllegalArgumentException("request must not be null");
        
        String method = httpServletRequest.getMethod();
        String uri = httpServletRequest.getRequestURL().toString();
        if (httpServletRequest.getQueryString() != null) {
        	uri = uri.concat("?".concat(httpServletRequest.getQueryString()));
        }
        // An entity-enclosing request is used for every method, so a body entity can be set below
        // even for GET.
        BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest(method, uri);
    
	    // copy the headers (approximate transform = not all headers may be expressable in the destination but this
	    // is best effort)
	    Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
	    while (headerNames.hasMoreElements()) {
	        String headerName = headerNames.nextElement();
	        Enumeration<?> headerVals = httpServletRequest.getHeaders(headerName);
	        // Each value of a multi-valued header becomes its own header, in the order the
	        // container enumerates them.
	        while (headerVals.hasMoreElements()) {
	        	request.addHeader(headerName, (String) headerVals.nextElement());
	        }
	    }
	    // Must run before the body is built, since the form branch reads the parameter map from
	    // the params attached here.
	    updateRequestParams(servletContext, httpServletRequest, httpServletResponse, request, requestParams);
	    
	    boolean urlFormEncoded = false;
	    boolean isFormContent = RequestParams.getProcessFormContent(requestParams);
	    // Form re-encoding applies only to POST, and only when the process-form-content flag in
	    // requestParams is set.
	    if ( isFormContent && method.equalsIgnoreCase(HttpConstants.HttpMethod.POST.toString()) ) {
	        String headerContentType = httpServletRequest.getHeader("Content-Type");
	        if ( null != headerContentType && HttpParseUtil.isMimeTypeMatchesContentType(headerContentType, "application/x-www-form-urlencoded", null) ) {
	            urlFormEncoded = true;
	        }
	    }
	    
	    HttpEntity bodyEntity = null;
	    // The servlet parameter map mixes query-string and body parameters, so pairs that also
	    // appear in the query are dropped to rebuild only the body.
	    if ( urlFormEncoded ) {
	        List<NameValuePair> queryparams = null;
	        if (httpServletRequest.getQueryString() != null) {
		        URI uriObj = URI.create(uri);
		        queryparams = URLEncodedUtils.parse(uriObj, "UTF-8");
	        }
	    	Map<String,String[]> parameterMap = RequestParams.getParameterMap(request.getParams());
	        List <NameValuePair> pairList = new ArrayList<NameValuePair>();
	        // BasicNameValuePair equality compares name and value. Each query pair cancels one
	        // match, e.g. query "a=1" with parameters a=[1,1], b=[2] removes the first a=1 and
	        // keeps the second, so the body is a=1&b=2.
	        for ( Entry<String, String[]> entry : parameterMap.entrySet() ) {
	            for ( String value: entry.getValue() ) {
	                //Handle null values
	                BasicNameValuePair bnvp = new BasicNameValuePair(entry.getKey(), value == EMPTY_STRING ? null : value);
	                if (queryparams != null && queryparams.contains(bnvp)) {
	                	queryparams.remove(bnvp);
	                } else {
	                	pairList.add(bnvp);
	                }
	            }
	        }
	        bodyEntity = new UrlEncodedFormEntity(pairList, "UTF-8");
		    
	    } else {
		    // Any other request, including a POST whose form content is not processed, passes its
		    // raw input stream to the entity deserializer.
		    bodyEntity = EntitySerializationUtil.deserializeEntity(request, httpServletRequest.getInputStream());
	    }
	    request.setEntity(bodyEntity);

	    return request;
    }
    
    /**
     * Writes each servlet property under its own key, replacing null strings with "" for the local
     * and remote address, host name, user and context names; auth type, session id and locale are
     * stored as returned. The params object is attached to httpRequest only at the end.
     */
    private static void updateRequestParams(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response, HttpRequest httpRequest, HttpParams requestParams) {
        HttpHost servletRequestHost = new HttpHost(request.getServerName(), request.getServerPort(), request.getScheme()); 
        requestParams.setParameter("com.ibm.team.jfs.request.host.info", servletRequestHost);
        // The context root combines scheme, host, optional port, context path and servlet path.
        String contextRoot = getContextRootUri(request);
        requestParams.setParameter("com.ibm.team.jfs.request.context.root", contextRoot);
        
        String contextPath = UriUtil.trimTrailingSlash(request.getContextPath());
        if (contextPath == null) {
            contextPath = EMPTY_STRING;
        }
    	requestParams.setParameter("com.ibm.team.jfs.request.context.path", contextPath);
    	requestParams.setParameter("com.ibm.team.jfs.request.scheme", request.getScheme());
    	requestParams.setParameter("com.ibm.team.jfs.request.server.hostname", request.getServerName());
    	requestParams.setParameter("com.ibm.team.jfs.request.server.port.number", Integer.valueOf(request.getServerPort()));
    	requestParams.setParameter("com.ibm.team.jfs.request.authtype", request.getAuthType());
    	requestParams.setParameter("com.ibm.team.jfs.requested.session.id", request.getRequestedSessionId());

    	requestParams.setParameter("com.ibm.team.jfs.request.locale", request.getLocale());
        // The capacity of 5 is only a sizing hint; all locales the container reports are added.
        ArrayList<Locale> preferredLocales = new ArrayList<Locale>(5);
        Enumeration locales = request.getLocales();
        while ( locales.hasMoreElements() ) 
            preferredLocales.add((Locale) locales.nextElement());
        requestParams.setParameter("com.ibm.team.jfs.request.locales", preferredLocales);
        
        String pathInfo = request.getPathInfo();
        // if the pathInfo is just "/" this will be reported as the empty string then the request handling logic thinks
        // there is no path info
        if (pathInfo == null || (pathInfo.length() == 1 && pathInfo.startsWith("/"))) { //$NON-NLS-1$
            pathInfo = EMPTY_STRING;
        }
		requestParams.setParameter("com.ibm.team.jfs.request.path.info", pathInfo);
		
        Map<String,Object> requestAttrMap = new HashMap<String,Object>();
        Enumeration<String> requestAttrNames = request.getAttributeNames();
        // The enumeration is null-checked before use; with no attributes an empty map is still
        // stored.
        while ( requestAttrNames != null && requestAttrNames.hasMoreElements() ) {
            String requestAttrName = requestAttrNames.nextElement();
            requestAttrMap.put(requestAttrName, request.getAttribute(requestAttrName));
        }
        requestParams.setParameter("com.ibm.team.jfs.request.attr.map", requestAttrMap);

        String localAddr = request.getLocalAddr();
    	if (localAddr == null) localAddr = EMPTY_STRING;
    	requestParams.setParameter("com.ibm.team.jfs.request.local.address", localAddr);
    	String localHostname = request.getLocalName();
    	if (localHostname == null) localHostname = EMPTY_STRING;
    	requestParams.setParameter("com.ibm.team.jfs.request.local.hostname", localHostname);
    	requestParams.setParameter("com.ibm.team.jfs.request.local.port.number", Integer.valueOf(request.getLocalPort()));

    	String remoteAddr = request.getRemoteAddr();
    	if (remoteAddr == null) remoteAddr = EMPTY_STRING;
    	requestParams.setParameter("com.ibm.team.jfs.request.remote.address", remoteAddr);
    	String remoteHostname = request.getRemoteHost();
    	if (remoteHostname == null) remoteHostname = EMPTY_STRING;
    	requestParams.setParameter("com.ibm.team.jfs.request.remote.hostname", remoteHostname);
    	requestParams.setParameter("com.ibm.team.jfs.request.remote.port.number", Integer.valueOf(request.getRemotePort()));
    	String remoteUsername = request.getRemoteUser();
    	if (remoteUsername == null) remoteUsername = EMPTY_STRING;
    	requestParams.setParameter("com.ibm.team.jfs.request.remote.user", remoteUsername);
    	
    	Map<String,String[]> servletRequestParams = request.getParameterMap();
    	// An empty map stands in for a missing parameter map so readers of this key never get
    	// null.
    	if ( servletRequestParams == null )
    		servletRequestParams = new HashMap<String,String[]>();
    	requestParams.setParameter("com.ibm.team.jfs.request.parameter.map", servletRequestParams);
    	
    	// Servlet cookies are converted to HttpClient cookies; see getCookies.
    	Cookie[] srvletRequestCookies = getCookies(request);
    	requestParams.setParameter("com.ibm.team.jfs.request.cookies", srvletRequestCookies);
    	requestParams.setParameter("com.ibm.team.jfs.servlet", servletContext); 
    	requestParams.setParameter("com.ibm.team.jfs.servlet.request", request); 
    	requestParams.setParameter("com.ibm.team.jfs.servlet.response", response);
    	
        // createHttpRequest already rejects a null context, so on that path this block always
        // runs.
        if ( servletContext != null ) {
        	String servletContextName = servletContext.getServletContextName();
        	if ( servletContextName == null )
        		servletContextName = EMPTY_STRING;
        	
        	requestParams.setParameter("com.ibm.team.jfs.servlet.context.name", servletContextName); 
        	
        	Map<String,String> initParmMap = new HashMap<String,String>();
        	Enumeration<String> initParmNames = servletContext.getInitParameterNames();
        	while ( initParmNames != null && initParmNames.hasMoreElements() ) {
        		String initParmName = initParmNames.nextElement();
        		String initParmValue = servletContext.getInitParameter(initParmName);
        		// Init parameters with no value are stored as "" so the map holds no null values.
        		if ( initParmValue == null )
        			initParmValue = EMPTY_STRING;
        		initParmMap.put(initParmName, initParmValue);
        	}
        	requestParams.setParameter("com.ibm.team.jfs.servlet.context.init.parm.map", initParmMap);

        	Map<String,Object> applicationAttrMap = new HashMap<String,Object>();
            Enumeration<String> applicationAttrNames = servletContext.getAttributeNames();
            while ( applicationAttrNames != null && applicationAttrNames.hasMoreElements() ) {
            	String applicationAttrName = applicationAttrNames.nextElement();
            	applicationAttrMap.put(applicationAttrName, servletContext.getAttribute(applicationAttrName));            		
            }
        	requestParams.setParameter("com.ibm.team.jfs.servlet.context.attr.map", applicationAttrMap);
        }  
        httpRequest.setParams(requestParams);
    }

    private static String getContextRootUri(HttpServletRequest request){
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
            
        StringBuffer buffer = new StringBuffer(30);
        // protocol
        buffer.append(request.getScheme());
        buffer.append("://");
        String serverName = request.getServerName();
        // host name
        buffer.append(serverName);
        // port (only add if a non-standard port)
        int port = request.getServerPort();
        if (port > 0 && port != 80 && port != 443) {
            buffer.append(':');
            buffer.append(port);
        }
        buffer.append(request.getContextPath());
        String servletPath = request.getServletPath();
        // A null servlet path adds nothing, so the root ends at the context path.
        if (servletPath == null) servletPath = EMPTY_STRING;
        buffer.append(servletPath);
        String result = buffer.toString();
        result = UriUtil.trimTrailingSlash(result);
        return result;
    }
    
    /**
     * Copies name, value, comment, path, domain, secure flag and version into BasicClientCookie; a
     * null cookie array yields an empty array, never null.
     */
    private static Cookie[] getCookies(HttpServletRequest request) {
    	javax.servlet.http.Cookie cookies[] = request.getCookies();
    	if ( cookies == null )
    		return new Cookie[0];
    	
    	List<Cookie> newCookieList = new ArrayList<Cookie>(cookies.length);
    	for ( javax.servlet.http.Cookie cookie : cookies ) {
    		BasicClientCookie newCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
    		newCookie.setComment(cookie.getComment());
    		newCookie.setPath(cookie.getPath());
    		newCookie.setDomain(cookie.getDomain());
    		newCookie.setSecure(cookie.getSecure());
    		newCookie.setVersion(cookie.getVersion());
    		int seconds = cookie.getMaxAge();
    		// A max age of -1 leaves no expiry date set; any other value counts from now, e.g.
    		// 3600 gives now plus 3,600,000 ms, and 0 gives an expiry of now.
    		if ( seconds != -1 )
    			newCookie.setExpiryDate(new Date(System.currentTimeMillis() + (seconds*1000)));
    		newCookieList.add(newCookie);
    	}
    	return newCookieList.toArray(new Cookie[newCookieList.size()]);
    }
    
    
	/**
	 * Convert a query string into a hash map with names and values.  Values will be translated to String[] in the
	 * result.  Duplicate keys (for multi-valued properties) will accumulate values.
	 * @param queryString the string to convert
	 * @return a map representing the query string
	 */
	public static HashMap<String, String[]> parseQueryString(String queryString) {
		// Values are not URL-decoded, and entries without '=' are skipped; a null string throws
		// NullPointerException from split.
		HashMap<String, String> queryMap = new HashMap<String, String>();
		String[] entries = queryString.split("&"); //$NON-NLS-1$
		for (String entry: entries) {
			// look for a separator, we need at the beginning not the end
			int split = entry.indexOf('=');
			if (split >= 0) {
				String key = entry.substring(0,split);
				String value = entry.substring(split + 1);
				// Repeated keys are joined with ',' and split again below, so "a=1&a=2" gives
				// a=["1","2"], while "a=x,y" also gives ["x","y"].
				if (queryMap.get(key) == null) {
					queryMap.put(key, value);
				} else {
					queryMap.put(key, queryMap.get(key) + ',' + value);
				}
			}
		}
		HashMap<String, String[]> resultMap = new HashMap<String, String[]>(queryMap.size());
		for( String key: queryMap.keySet()) {
			String value = queryMap.get(key);
			// String.split drops trailing empty parts, so "a=1&a=" gives ["1"], while a lone "a="
			// gives [""].
			resultMap.put(key, value.split(",")); //$NON-NLS-1$
		}
		return resultMap;
	}
	
	/**
	 * Returns one entry per header value, duplicates included, in enumeration order; a one-element
	 * HashMap is used only to obtain a Map.Entry.
	 */
	public static ArrayList<Entry<String, String>> getHeaders(HttpServletRequest req) {
		ArrayList<Entry<String, String>> headers = new ArrayList<Entry<String, String>>();
		HashMap<String, String> tempMap;
		Enumeration<?> headerNames = req.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String headerName = (String)headerNames.nextElement();
			Enumeration<?> values  = req.getHeaders(headerName);
			while (values.hasMoreElements()) {
				String value = (String)values.nextElement();
				tempMap = new HashMap<String, String>(1);
				tempMap.put(headerName, value);
				// A fresh map for each value keeps every value, since one shared map would
				// overwrite repeated header names.
				headers.addAll(tempMap.entrySet());
			}
		}
		return headers;
	}
	
	/**
	 * Appends one name/value entry, built through a single-entry HashMap, to any collection that
	 * supports addAll.
	 */
	public static void addHeader(Collection<Entry<String, String>> headerList, String headerKey, String headerValue) {
		HashMap<String, String> tempMap;
		tempMap = new HashMap<String, String>(1);
		tempMap.put(headerKey, headerValue);
		headerList.addAll(tempMap.entrySet());
	}
	
	/**
	 * Returns null for a null stream or on any IOException. Bytes are decoded with the platform
	 * default charset.
	 */
	public static String readAll(InputStream is) {
		try {
			if (is == null) {
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(is)); //TODO: Character set?
			StringBuffer stringBuffer = new StringBuffer();
			// Starting from "" lets the loop append before each read; the first append adds
			// nothing.
			String inputLine = EMPTY_STRING;
			while (inputLine != null) {
				stringBuffer.append(inputLine);
				// readLine strips line terminators, so "a\nb" is returned as "ab".
				inputLine = br.readLine();
			}
			return stringBuffer.toString();
		} catch (IOException e) {
			return null;
		}
	}

}
