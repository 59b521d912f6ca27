/*
 * Static helpers that read parameters, headers and bodies from Apache HttpCore requests and
 * resolve request URIs against resource mappings from the service registry. Most parameter lookups
 * go through getParamMapFromUri, which prefers a parameter map stored in the request's HttpParams
 * and otherwise parses the query of the request line. The getBaseUri overloads strip the query,
 * look up the mapping through the registry taken from Activator, and may append a placeholder
 * segment. Body helpers read, test or buffer the entity of entity-enclosing requests;
 * bufferRequest must run before a non-repeatable body is read if it is to be read again.
 */
package com.ibm.rdm.fronting.server.core.internal;

import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.entity.BufferedHttpEntity;

@SuppressWarnings("deprecation")
public class RequestUtils {

    /**
     * Path segment that getBaseUri appends when the resolved mapping's fronting resource name is
     * blank after trimming.
     */
    public static final String PLACEHOLDER= "placeholder";
    
    


    /**
     * Uses the Activator singleton as the service provider, so the result matches the two-argument
     * overload called with that instance.
     */
    public static IRRSResourceMapping getResourceMapping(String uri) throws Exception {
	IRRSResourceMapping resourceMapping = getResourceMapping(Activator.getInstance(), uri);
	return resourceMapping;
    }

    public static IRRSResourceMapping getResourceMapping(IInternalServiceProvider httpContext, String uri)
	    throws Exception {
	// The registry is fetched from the provider on every call; exceptions from the mapping lookup
	// reach the caller unchanged.
	IServiceInfoRegistry serviceInfoRegistry = (IServiceInfoRegistry) httpContext.getService(IServiceInfoRegistry.class);
	IRRSResourceMapping resourceMapping = serviceInfoRegistry.getResourceMapping(uri);
	return resourceMapping;
    }

    
    /**
     * A "Request-URI" header overrides the request line, so a URI set upstream wins over the one
     * the request arrived with; only the first such header is read.
     */
    public static String getRequestURI(HttpRequest request) {
      Header requestUri = request.getFirstHeader("Request-URI");
      if (requestUri != null) {
         return requestUri.getValue();
      }
      return request.getRequestLine().getUri();
   }
    
    public static String getRequestRevisionURI(HttpRequest request) {
        String requestURI = getRequestURI(request);
        //TODO: Reconsider how revision is parsed from URI
        
        //Strip the Fragment and the query params from the request
      String uri = URIUtil.parse(requestURI).stripFragment().stripQuery().toString();
      
        // buildQueryParamsMap does this parsing, so a string that is not a valid java.net.URI
        // throws IllegalArgumentException. A bare "revision" with no '=' yields "" and the result
        // ends in "?revision=".
        String revision = buildQueryParamsMap(requestURI).get("revision");
        
        if (revision != null) {
          uri = uri + "?revision=" + revision;  
            
        }
        return uri;
    }
    
    /**
     * Keeps only the first revision value and drops every other query parameter through setParams;
     * with no revision the URI is returned as is, other parameters included.
     */
    public static String getRequestRevisionURI(URIUtil.ParsedURI requestURI) {
        
        String revision = requestURI.getFirstParamValue("revision");
        if(revision != null){
            ListMultimap<String,String> params = ArrayListMultimap.create();
            params.put("revision", revision);
            return requestURI.setParams(params).toString();
        }
        else {
            return requestURI.toString();
        }
       
    }

    /**
     * Reads only the request line, ignoring any Request-URI header; any exception while reading it
     * gives null.
     */
    public static String getRequestLineURI(HttpRequest request) {
	String rUri = null;
	try {
	    rUri = request.getRequestLine().getUri();
	} catch (Exception e) {}
	return rUri;
    }

    public static String getFirstParameterValue(HttpRequest httpRequest, String parameterName) {
    	if (httpRequest == null) {
    		return null;
    	}
	return getFirstParameterValue(httpRequest, parameterName, null);
    }
    
    /**
     * With a non-null default, parameterValue is never null after the map lookup, so the
     * request-line fallback below only runs when the default is null.
     */
    public static String getFirstParameterValue(HttpRequest httpRequest, String parameterName, String defaultValue) {
    	
    	String parameterValue = defaultValue;
	Map<String, String[]> params = getParamMapFromUri(httpRequest);
	if(params != null){
	   String[] param = params.get(parameterName);
	   if((param != null) && (param.length > 0)){
		   parameterValue = param[0];
    	   }
	}
        if(parameterValue == null){
               // look for parameter name in request URI
               parameterValue = URIUtil.parse(httpRequest.getRequestLine().getUri()).getFirstParamValue(parameterName);
               if(parameterValue == null){
                      // no param in request URI, return default
                       parameterValue = defaultValue;
               }
        }
        
return parameterValue;
    }
    
    /**
     * Returns null when there is no map at all, and also when the map lacks the name.
     */
    public static String[] getParameterValues(HttpRequest httpRequest, String parameterName) {
		Map<String, String[]> params = getParamMapFromUri(httpRequest);
		if (params == null) {
			return null;
		}
		String[] paramValues = params.get(parameterName);
		return paramValues;
    }
    
    /**
     * True only when getFirstParameterValue finds a non-null value; a null request therefore gives
     * false.
     */
    public static boolean containsParameter(HttpRequest httpRequest, String parameterName) {
      boolean containsParameter = false;
      if (getFirstParameterValue(httpRequest, parameterName) != null) {
        containsParameter = true;
      }
      return containsParameter;
    }
    
    /**
     * see getRequestParameters
     */
	@SuppressWarnings("unchecked")
	private static Map<String, String[]> getParamMapFromUri(HttpRequest httpRequest) {
			// The stored map is read from the request's HttpParams under a fixed key; an empty
			// stored map is treated like a missing one and the query is parsed instead.
			Map<String, String[]> params = (Map<String, String[]>)httpRequest.getParams().getParameter("com.ibm.team.jfs.request.parameter.map");
			if (params == null || params.isEmpty()) {
				//WARNING: the following parsing just handles query parameters
				URIUtil.ParsedURI parse = URIUtil.parse(httpRequest.getRequestLine().getUri());
				// Only the request line's query is parsed here, so a Request-URI header and form
				// bodies are ignored.
				ListMultimap<String, String> allParams = parse.getAllParams();
				if (!allParams.isEmpty()) {
					params = new HashMap<String, String[]>();
					Map<String, Collection<String>> asMap = allParams.asMap();
					for (String key : asMap.keySet()) {
						Collection<String> collection = (Collection<String>) asMap.get(key);
						String[] array = new String[collection.size()];
						collection.toArray(array );
						params.put(key, array );
					}
					return params;
				}
			}
			// When neither source has parameters this is null if nothing was stored, or the stored
			// empty map if one was.
			return params;
	}
    
    /**
     * Never returns null: empty input gives an empty HashMap, and each key's array keeps the
     * multimap's value order.
     */
    public static Map<String, String[]> toMap(ListMultimap<String, String> multiMap){
		Map<String, String[]> params = Maps.newHashMap();
		if (!multiMap.isEmpty()) {
			params = new HashMap<String, String[]>();
			Map<String, Collection<String>> asMap = multiMap.asMap();
			for (String key : asMap.keySet()) {
				Collection<String> collection = (Collection<String>) asMap.get(key);
				String[] array = new String[collection.size()];
				collection.toArray(array );
				params.put(key, array );
			}
			return params;
		}
		return params;
    }
    
    /**
     * Each array becomes that key's list in array order; keys come in the input map's iteration
     * order.
     */
    public static ListMultimap<String,String> toMultiMap(Map<String,String[]> params){
    	ListMultimap<String,String> multiMap = ArrayListMultimap.create();
    	for(String key : params.keySet()){
    		multiMap.putAll(key, Lists.newArrayList(params.get(key)));
    	}
    	return multiMap;
    }
    
    /**
     * see getRequestParameters
     */
    public static Map<String, String[]> getParameterMap(HttpRequest httpRequest) {
	// May return null or the map stored on the request itself, as described for
	// getParamMapFromUri.
	return getParamMapFromUri(httpRequest);
    }
	/**
	 * Splitter.onPattern treats this as a regular expression; "&" has no special meaning there, so
	 * it splits on the literal character.
	 */
	private static final String ENTRY_SEPARATOR = "&";

    /**
     * Returns the first trimmed value of each request parameter, or null for blank values.
     * 
     * @param context
     * @param includeParamsWithEmptyValues also adds query entries without '=' with a null value
     * @return
     */
    public static Map<String, String> getRequestParameters(InternalHttpExecutionContext context, boolean includeParamsWithEmptyValues) {

    	Map<String, String[]> params = getParamMapFromUri(context.getRequest());
    	
    	// transformEntries gives a view that trims the first value; a missing, empty or all-blank
    	// first value maps to null, e.g. a=" x " gives "x" and b="  " gives null.
    	Map<String,String> keyToValue = Maps.transformEntries(params, new Maps.EntryTransformer<String,String[],String>(){

    		@Override
    		public String transformEntry(String key, String[] value) {
    			if(key != null && value != null
    					&& value.length > 0){
    				String firstValue = value[0];
    				if(!firstValue.trim().isEmpty()){
    					return firstValue.trim();
    				}
    			}
    			return null;
    		}
		});
    	// Copying also runs the transformer once per entry, so the result no longer reflects later
    	// changes to the source map.
    	keyToValue = Maps.newHashMap(keyToValue);// need a modifiable map
    	if(includeParamsWithEmptyValues){
			// Unlike the map above, this reads getRequestURI, so a Request-URI header is honoured
			// here.
			final URIUtil.ParsedURI parse = URIUtil.parse(getRequestURI(context.getRequest()));
			String query = parse.query;
			if(query != null 
					&& !query.trim().isEmpty()){
				Iterable<String> split = Splitter.onPattern(ENTRY_SEPARATOR).trimResults().split(query);
				// Example: query "a=1&flag&&b=" adds flag and the empty key "" (from the empty
				// segment) with null values; "b=" contains '=' so it is skipped.
				for(String next : split){
					if(!next.contains("=")){
						keyToValue.put(next.trim(), null);
					}
				}
			}
    	}
		return keyToValue ;
    }

    /**
     * TODO: we should use the getParameterValues() method for the general purpose methods
     * return the context from the header 'net.galbenia.jfs.owning-context' or the query parameter 'resourceContext'
     * 
     * @param request
     * @return
     */
    public static String getResourceContext(HttpRequest request){
    	String resourceContextURL  = null;
   	 	// The header takes precedence even when its value is empty; the resourceContext parameter
   	 	// is only consulted when the header is absent.
   	 	Header resourceContextHeader = request.getFirstHeader("net.galbenia.jfs.owning-context");
        if(resourceContextHeader != null){
        	resourceContextURL = resourceContextHeader.getValue();
        } else {
            Map<String, String[]> params = getParamMapFromUri(request);
            if(params != null){
                String[] param = params.get("resourceContext");
                if((param != null) && (param.length > 0)){
                	resourceContextURL  = param[0];
                }
            }
        }
        return resourceContextURL ;
    }
    

  /**
   * URI.create throws IllegalArgumentException if the string is not valid URI syntax.
   */
  public static Map<String, String> buildQueryParamsMap(String requestURIString) {
    URI requestURI = URI.create(requestURIString);
    return buildQueryParamsMap(requestURI);
 }
    
  
  public static Map<String, String> buildQueryParamsMap(URI requestURI) {
    Map<String, String> queryParamsMap = new HashMap<String, String>();
    // getQuery returns the decoded query, so escaped '&' or '=' inside values become separators in
    // the split below.
    String queryString = requestURI.getQuery();
    if (queryString == null) {
      return queryParamsMap;
    }
    String[] params = queryString.split("&");
    for (String param : params) {
       // Example: "a=1&b&c=x=y&a=2" gives a="2" (later duplicates overwrite), b="" and c="x",
       // since only the text between the first and second '=' is kept.
       String[] paramKeyValue = param.split("=");
       if (paramKeyValue.length > 0) {
          queryParamsMap.put(paramKeyValue[0], paramKeyValue.length > 1 ? paramKeyValue[1] : "");
       } 
    }
    return queryParamsMap;
}

    /**
	 * Returns a map of query parameters and values.
	 * <p>
	 * If a parameter with the same name appears more than once, all of its
	 * values appear in the returned array
	 * 
	 * @param requestURIString
	 * @return
	 */
	public static Map<String, String[]> getQueryParameterMapFromUrl(String requestURIString) {
		URIUtil.ParsedURI requestURI = URIUtil.parse(requestURIString);
		ListMultimap<String, String> allParams = requestURI.getAllParams();
		// LinkedHashMap keeps parameter names in the order asMap reports them, with all values of
		// a repeated name collected into one array.
		Map<String, String[]> queryParamsMap = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, Collection<String>> entry : allParams.asMap().entrySet()) {
			queryParamsMap.put(entry.getKey(), Iterables.toArray(entry.getValue(), String.class));
		}
		return queryParamsMap;
	}
   
    /**
	 * Given a url uri, the resource mapping is checked to see if it resolved to
	 * a fronting resource mapping
	 * 
	 * @param uri
	 * @return the base uri
	 */
	public static String getBaseUri(URIUtil.ParsedURI uri, boolean appendPlaceholder) {
		
		// The base is the URI with fragment and query removed, and it is this form that the
		// registry resolves.
		String base = uri.stripFragment().stripQuery().toString();

		IServiceInfoRegistry serviceInfoReg = (IServiceInfoRegistry) Activator.getInstance()
				.getService(IServiceInfoRegistry.class);
		IRRSResourceMapping resMap = null;
		// Checked exceptions from the registry are rethrown unchecked, so callers need no throws
		// clause.
		try {
			resMap = serviceInfoReg.getResourceMapping(base);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		String resourceName = resMap.getFrontingResourceName().trim();
		if (appendPlaceholder && (resourceName.length() == 0)) {
			base = base + "/" + PLACEHOLDER;
		} 
		return base;
	}
	
	   public static String getBaseUriWithPlaceholder(String uri) {
	          		
			// Delegates to the String overload, which strips only the query and leaves any
			// fragment in place.
			return getBaseUri(uri, true);
		}
	/**
	 * Given a url uri, the resource mapping is checked to see if it resolved to
	 * a fronting resource mapping
	 * 
	 * @param uri
	 * @return the base uri
	 */
  public static String getBaseUri(String uri, boolean appendPlaceholder) {
      //Remove the query part, everything after the first '?'
     String base = Iterables.get(Splitter.on('?').split(uri), 0);
      
      //TODO: revisit function name or logic of getBaseUri it should not assume revision and possibly other properties i.e names .

      IServiceInfoRegistry serviceInfoReg = (IServiceInfoRegistry) Activator.getInstance().getService(
            IServiceInfoRegistry.class);
      IRRSResourceMapping resMap = null;
      try {
         resMap = serviceInfoReg.getResourceMapping(base);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
      
      String resourceName = resMap.getFrontingResourceName().trim();
      // A blank name, including one that is only whitespace, triggers the placeholder; a non-blank
      // name leaves the base untouched.
      if (appendPlaceholder && (resourceName.length()==0)) {
         base += "/"+PLACEHOLDER;
      }
      return base;
   }

    public static boolean isRequestRepeatable(HttpRequest request) {
    	// Requests that cannot carry a body report false rather than true.
    	if (request instanceof HttpEntityEnclosingRequest) {
    		HttpEntityEnclosingRequest httpEntityReq = (HttpEntityEnclosingRequest) request;
    		HttpEntity entity = httpEntityReq.getEntity();
    		return entity.isRepeatable();
    	}
    	return false;
    }
    
    public static OAuthAccessToken getAccessTokenFromRequest(HttpRequest request) {
    	// The token is read from HttpParams under "accessToken"; a missing value or one of another
    	// type yields null.
    	Object object = request.getParams().getParameter("accessToken");
    	OAuthAccessToken accessToken = null;
    	if(object instanceof OAuthAccessToken){
    		accessToken = (OAuthAccessToken) object;
    	}
		return accessToken;
    }


	/**
	 * Returns the OAuth consumer properties from the configuration; the context is not used.
	 * 
	 * @param context
	 * @return
	 */
	public static OAuthConsumerProperties getConsumer(IDoNothingInterface context) {
		// The configuration service is looked up from Activator on every call.
		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
		OAuthConsumerProperties consumer = config.getOAuthConsumerProperties();
		return consumer;
	}
	
	/**
	 * Returns the query params from url-encoded form post or the query string
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static Map<String, List<String>> getQueryParamsFromUrlEncodedFormContentOrQueryString(
			HttpRequest request) throws Exception {
		String queryPart = new String();

		// For entity-enclosing requests the body alone is parsed, even when the request line also
		// has a query string.
		if (HttpEntityEnclosingRequest.class.isInstance(request)) {
			queryPart = StreamUtil.entityToString(((HttpEntityEnclosingRequest) request).getEntity());
		} else {
			// Takes everything after the first '?'; no '?' gives an empty string, which
			// getQueryParams turns into an empty map.
			queryPart = request.getRequestLine().getUri();
			if (queryPart.indexOf("?") >= 0) {
				queryPart = queryPart.substring(queryPart.indexOf("?") + 1);
			} else {
				queryPart = "";
			}
		}
		return getQueryParams(queryPart);
	}

	/**
	 * Example: "a=1&a=2&b&c=%20x" gives a=[1,2], b=[""] and c=[" x"]. Names and values are
	 * URL-decoded as UTF-8, so '+' becomes a space, and a malformed escape throws
	 * IllegalArgumentException.
	 */
	public static Map<String, List<String>> getQueryParams(String queryPart) throws UnsupportedEncodingException {
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		if (!queryPart.equals("")) {
			String[] queryParams = queryPart.split("&");
			for (String curParam : queryParams) {
				// Only the part up to the second '=' survives: "x=y=z" keeps value "y".
				String[] nameValue = curParam.split("=");
				String name = URLDecoder.decode(nameValue[0], CharSet.Utf8.getJavaNioCanonicalForm());
				String value = new String();
				if (nameValue.length > 1) {
					value = URLDecoder.decode(nameValue[1], CharSet.Utf8.getJavaNioCanonicalForm());
				}
				// Repeated names accumulate values in the order they appear instead of
				// overwriting.
				if (params.get(name) == null) {
					ArrayList<String> valueList = new ArrayList<String>();
					valueList.add(value);
					params.put(name, valueList);
				} else {
					params.get(name).add(value);
				}
			}
			return params;
		}
		return params;
	}
	
	public static InputStream getRequestStream(InternalHttpExecutionContext context) {
		try {
			// Requests without a body capability give null instead of a stream.
			if(!(context.getRequest() instanceof HttpEntityEnclosingRequest)){
				return null;
			}
			InputStream content = ((HttpEntityEnclosingRequest)context.getRequest()).getEntity().getContent();
			return content;
		} catch (Exception e) {
			// Throwables.propagate rethrows runtime exceptions as they are and wraps checked ones,
			// such as IOException from getContent, in RuntimeException.
			throw Throwables.propagate(e);
		}
	}
	
	public static void bufferRequest(HttpRequest request) {
		if (request instanceof HttpEntityEnclosingRequest) {
			HttpEntityEnclosingRequest httpEntityReq = (HttpEntityEnclosingRequest) request;
			HttpEntity entity = httpEntityReq.getEntity();
			// A repeatable entity is left untouched; a non-repeatable one is copied into memory by
			// BufferedHttpEntity so that isRequestRepeatable reports true and later readers can
			// each get the content.
			if(!entity.isRepeatable()){
		    	try {
					BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
					httpEntityReq.setEntity(bufferedEntity);
		    	} catch (IOException e) {
		    		throw new RuntimeException(e);
		    	}
			}
		}
	}
	
}
