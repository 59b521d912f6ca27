package com.ibm.team.jis.lqe.http;

import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotModifiedException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpPreconditionFailedException;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpResponseException;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Utilities for use with Http requests and messages.
 *
 */
public class HttpRequestUtil {
  private static Log log = LogFactory.getLog(HttpRequestUtil.class);
  
  /**
   * From a parameter map, get the first value of the given name.
   * @param params
   * @param key
   * @return the first value as {@link String}, if any.
   */
  public static String getParamFirstValue(Map<String, List<String>> params, String key) {
    // A key mapped to an empty list also gives null.
    if (! params.containsKey(key)) return null;
    List<String> values = params.get(key);
    return values.size() > 0 ? values.get(0) : null;
  }  

  /**
   * Get the first non-null value of the given name from a parameter map.
   * @param params
   * @param key
   * @return the first non-null value as {@link String}, if any.
   */
  public static String getFirstNonNullParamValue(Map<String, List<String>> params, String key) {
    String value = null;
    if (! params.containsKey(key)) return value;
    List<String> values = params.get(key);
    // Null entries are skipped. If every value is null, the result is null.
    for (String val : values) {
      if (val != null) {
        value = val;
        break;
      }
    }
    return value;
  }
  
  /**
   * Gets the Cache-control, Pragma and Conditional request headers, from an
   * {@link HttpRequest}, if any are present.
   * @param request must not be null.
   * @return a list of the headers found.
   * @throws IllegalArgumentException if request is null.
   */
  public static ArrayList<Header> getCacheAndConditionalRequestHeaders(HttpRequest request) {
    if (request == null) {
      throw new IllegalArgumentException("argument request must not be null");
    }
    ArrayList<Header> headers = new ArrayList<Header>();
    addHeaderFrom(request, "Cache-Control", headers);
    addHeaderFrom(request, "Pragma", headers);
    addHeaderFrom(request, "If-Match", headers);
    addHeaderFrom(request, "If-Modified-Since", headers);
    addHeaderFrom(request, "If-None-Match", headers);
    addHeaderFrom(request, "If-Unmodified-Since", headers);
    return headers;
  }
  
  /**
   * Gets the cache-control, pragma and conditional request headers, from the
   * from {@link HttpRequest} and copies them to the to {@link HttpRequest}.
   * @param from
   * @param to must not be null.
   * @throws IllegalArgumentException if either argument is null.
   * 
   * @see HttpRequestUtil #getCacheAndConditionalRequestHeaders(HttpRequest)
   */
  public static void copyCacheAndConditionalRequestHeaders(HttpRequest from, HttpRequest to) {
    if (to == null) {
      throw new IllegalArgumentException("argument to must not be null");
    }
    // A null from fails here with IllegalArgumentException. Headers are added to to, never
    // replacing existing ones.
    for (Header header : getCacheAndConditionalRequestHeaders(from)) {
      to.addHeader(header);
    }
  }
  
  /**
   * Check the conditional headers of a request, given the related entity's information.
   * @param request an HttpRequest.
   * @param exists true if the resource exists, false otherwise.
   * @param eTag the entity tag, if any, of the entity related to the HTTP request.
   * @param lastModified the last modification date, if any, of the entity related to
   *        the HTTP request.
   * @return an {@link HttpResponseException} returned as the best response given conditions
   *         present in headers and the values of exists, eTag, and lastModified.  May
   *         return null, meaning the request should continue to be processed.
   * @throws HttpBadRequestException if a conditional header is found with an ill formed
   *         value.
   * 
   * @see HttpParseUtil#getHeaderValue(Header[])
   */
  public static HttpResponseException checkConditionalExecution(HttpRequest request,
      boolean exists, String eTag, Date lastModified) throws HttpBadRequestException {
    // Only GET and HEAD can produce 304. Any other method gets 412 where a GET would get 304.
    String methodName = request.getRequestLine().getMethod();
    boolean isGetOrHead = methodName.equals(HttpConstants.HttpMethod.GET.name())
        || methodName.equals(HttpConstants.HttpMethod.HEAD.name());
    return checkConditionalExecution(request.getAllHeaders(), isGetOrHead, exists, eTag,
        lastModified);
  }
  
  /**
   * Check the conditional headers in a list of headers, given an entity's information.
   * @param headers the HTTP headers to check.  Must not be null.
   * @param isGetOrHead true if the request is for a GET or HEAD, false otherwise.
   * @param exists true if the resource exists, false otherwise.
   * @param eTag the entity tag, if any, of the entity related to the HTTP request.
   * @param lastModified the last modification date, if any, of the entity related to
   *        the HTTP request.
   * @return an {@link HttpResponseException} returned as the best response given conditions
   *         present in headers and the values of exists, eTag, and lastModified.  May
   *         return null, meaning the request should continue to be processed.
   * @throws HttpBadRequestException if a conditional header is found with an ill formed
   *         value.
   * 
   * @see HttpParseUtil#getHeaderValue(Header[])
   */
  public static HttpResponseException checkConditionalExecution(Header[] headers, boolean isGetOrHead,	
      boolean exists, String eTag, Date lastModified) throws HttpBadRequestException {
    // Each side is evaluated only if its header is present and the entity has a value for it. An
    // empty or null eTag, or a null lastModified, leaves that side null, meaning it does not block
    // the request.
    boolean hasETagCondition = containsHeader(headers, "If-Match")
        || containsHeader(headers, "If-None-Match");
    boolean hasModifiedCondition = containsHeader(headers, "If-Modified-Since")
        || containsHeader(headers, "If-Unmodified-Since");
    if (! (hasETagCondition || hasModifiedCondition)) return null;
    HttpResponseException etagException = null;
    if (hasETagCondition && eTag != null && eTag.length() != 0) {
      etagException = checkETagConditions(headers, isGetOrHead, exists, eTag);
      if (! hasModifiedCondition) return etagException;
    }
    HttpResponseException lastModifiedException = null;
    if (hasModifiedCondition && lastModified != null) {
      lastModifiedException = checkModifiedConditions(headers, lastModified);
      if (! hasETagCondition) return lastModifiedException;
    }
    // if we reach here, we have checked both, take the most positive that is not null
    if (etagException instanceof HttpNotModifiedException) {
      return lastModifiedException;
    } else if (lastModifiedException instanceof HttpNotModifiedException) {
      return etagException;
    }
    // neither is HttpNotModifiedException
    if (etagException != null) return etagException;
    if (lastModifiedException != null) return lastModifiedException;
    return null;  
  }
  
  private static boolean containsHeader(Header[] headers, String name) {
    for (Header header : headers) {
      if (header.getName().equalsIgnoreCase(name)) return true;
    }
    return false;
  }
  
  private static Header[] getHeaders(Header[] headers, String name) {
    List<Header> returnedHeaders = new ArrayList<Header>();
    for (Header header : headers) {
      if (header.getName().equalsIgnoreCase(name)) {
        returnedHeaders.add(header);
      }
    }
    return returnedHeaders.toArray(new Header[returnedHeaders.size()]);
  }
  

  
  /*
   * Conditional execution checking
   * RFC 2616 #14.26 If-None-Match
   * RFC 2616 #14.24 If-Match
   */
  private static HttpResponseException checkETagConditions(Header[] headers,
      boolean isGetOrHead, boolean exists, String eTag)
          throws HttpBadRequestException {
    // Not Modified - (304) If-None-Match, GET and HEAD only, rep has an ETag matching
    // Precondition Failed - (412) If-None-Match, not GET or HEAD, rep has an ETag matching
    // Precondition Failed - (412) If-Match, rep has no ETag, or there is no matching ETag
    // If-Match takes precedence if both are found
    boolean ifMatch = false;
    // A non-empty If-Match always wins, and If-None-Match is then ignored.
    String matchValue = HttpParseUtil.getHeaderValue(getHeaders(headers, "If-Match"));
    String headerName;
    if (matchValue != null && matchValue.length() != 0) {
      ifMatch = true;
      headerName = "If-Match";
    } else {
      matchValue = HttpParseUtil.getHeaderValue(getHeaders(headers, "If-None-Match"));
      headerName = "If-None-Match";
    }
    if (matchValue != null && matchValue.length() != 0) {
      boolean atLeastOneMatch = false;
      for (String token : matchValue.split(",")) {
        String testETag = token.trim();
        if (testETag.equals("*")) {
          // "*" must be the only token. For example, `*, "a"` is rejected with 400.
          if (matchValue.split(",").length != 1) {
            throw new HttpBadRequestException(MessageFormat.format(Messages.getServerString(
                "http.HttpRequestUtil.InvalidConditionalHeaderValue"), matchValue,
                headerName));
          }
          // If-Match: * passes only when the resource exists, and gives 412 otherwise.
          if (ifMatch) {
            if (exists) return null;
            return new HttpPreconditionFailedException(Messages.getServerString(
                "http.HttpRequestUtil.noMatchFound"));
          }
          // If-None-Match
          if (exists) {
            return isGetOrHead ? new HttpNotModifiedException()
                : new HttpPreconditionFailedException(Messages.getServerString(
                    "http.HttpRequestUtil.missingIfMatch"));
          }
          return null;
        } else if (testETag.charAt(0) == '"'
            && testETag.charAt(testETag.length() - 1) == '"') {
          // eTag is compared without quotes. For example, the header value "abc" in quotes matches
          // eTag abc.
          testETag = testETag.substring(1, testETag.length() - 1);
          if (eTag != null && eTag.equals(testETag)) atLeastOneMatch = true;
        } else {
          throw new HttpBadRequestException(MessageFormat.format(Messages.getServerString(
              "http.HttpRequestUtil.InvalidEntityTag"), testETag, headerName));
        }
      }
      // Decided only after all tokens are scanned. One match among many is enough.
      if (ifMatch && ! atLeastOneMatch) {
        return new HttpPreconditionFailedException(Messages.getServerString(
            "http.HttpRequestUtil.noMatchFound"));
      }
      if (! ifMatch && atLeastOneMatch) {
        return isGetOrHead ? new HttpNotModifiedException()
            : new HttpPreconditionFailedException(Messages.getServerString(
                "http.HttpRequestUtil.missingIfMatch"));
      }
    }
    return null;
  }

  private static HttpResponseException checkModifiedConditions(Header[] headers,
		  Date lastModified) {
    // Not Modified - (304) If-Modified-Since, rep is not newer
    // Precondition Failed - (412) If-Unmodified-Since, rep is newer
    // If-Modified-Since takes precedence if both are present
    boolean ifModified = false;
    // A non-empty If-Modified-Since always wins, and If-Unmodified-Since is then ignored.
    String matchValue = HttpParseUtil.getHeaderValue(getHeaders(headers, "If-Modified-Since"));
    if (matchValue != null && matchValue.length() != 0) {
      ifModified = true;
    } else {
      matchValue = HttpParseUtil.getHeaderValue(getHeaders(headers, "If-Unmodified-Since"));
    }
    if (matchValue == null || matchValue.length() == 0) return null;
    Date matchTime = DateUtil.parseTimeRFC2616(matchValue);
    // An unparseable date is ignored rather than rejected, so the request continues.
    if (matchTime == null) return null;
    // "Not after" includes equal times. If lastModified equals the header time, the result is 304.
    if (ifModified && ! lastModified.after(matchTime)) {
      return new HttpNotModifiedException();
    }
    if (! ifModified && lastModified.after(matchTime)) {
      return new HttpPreconditionFailedException(Messages.getServerString(
          "http.HttpRequestUtil.resourceModified"));
    }
    return null;
  }
  
  /**
   * Add virtual host parameter to the given HttpMessage and give it the given host.
   * @param msg
   * @param vHost This is a host object (according to the HttpClient library), that 
   * 							contains the Host Header information.
   */
  public static void addVirtualHostParm(HttpMessage msg, HttpHost vHost) {
    HttpParams params = msg.getParams();
    if (params == null) {
      params = new BasicHttpParams();
    }
    // HttpClient reads this parameter to set the Host header sent on the request.
    params.setParameter("http.virtual-host", vHost);
    // Set back so that a freshly created params object is attached to msg.
    msg.setParams(params);
  }
  
  /**
   * Add virtual host parameter to the given HttpMessage and give it an HttpHost created
   * from the given uri.
   * @param msg
   * @param uri The URI must be an absolute URI that can be broken into the proper components
   * 							needed for a Host Header.
   */
  public static void addVirtualHostParm(HttpMessage msg, String uri) {
  	// A null uri leaves msg unchanged. A uri that cannot become a host is logged and also leaves
  	// msg unchanged.
  	if (uri != null) {
  		try {
			HttpHost httpHost = HostUtil.uriToHost(uri);
			
			HttpParams params = msg.getParams();
			if (params == null) {
			  params = new BasicHttpParams();
			}
			params.setParameter("http.virtual-host", httpHost);
			msg.setParams(params);
			
  		} catch (URISyntaxException e) {
  			// We cannot set the Host Header, so log and continue
  			log.error(MessageFormat.format("Error creating host from public repository url: {0}",
  					uri));
  		}
  	}
  }
  
  // get a header, add it to the list if found.
  private static void addHeaderFrom(HttpMessage message, String name,
      ArrayList<Header> headers) {
    // Every header with that name is copied, in message order.
    if (! message.containsHeader(name)) return;
    for (Header h : message.getHeaders(name)) {
      headers.add(h);
    }
  }
  
  /**
   * Throws so that even reflective creation fails.
   */
  private HttpRequestUtil() {
    // do not instantiate
    throw new UnsupportedOperationException("Instance creation is not supported.");
  }
  
  public static Map<String, String> getSingleValueQueryParams(InputStream is) throws IOException {
  	 return getSingleValueQueryParams(new InputStreamReader(is));
  }
  
  public static Map<String, String> getSingleValueQueryParams(String query) throws IOException {
    return getSingleValueQueryParams(new StringReader(query));
  }
  
  public static Map<String, String> getSingleValueQueryParams(Reader r) throws IOException {
    Map<String, String> params = new HashMap<String, String>();
    StreamTokenizer st = new StreamTokenizer(r);
    // everything but '&' is part of a word; '&' separates the pairs
    st.wordChars(-128, 37);
    st.wordChars(39, 127);
    st.whitespaceChars(38,38);
    while (st.nextToken() != StreamTokenizer.TT_EOF) {
      // The limit of 2 keeps later '=' in the value. For example, a=b=c gives key a and value b=c.
      // A repeated key keeps its last value.
      String[] nvPair = st.sval.split("=", 2);
      params.put(URLDecoder.decode(nvPair[0], Consts.UTF_8.toString()),
          URLDecoder.decode(nvPair[1], Consts.UTF_8.toString()));
    }
    return params;
  }
  
  public static Map<String, List<String>> getQueryParams(String queryString) throws IOException {
    Map<String, List<String>> params = new HashMap<String, List<String>>();
    // A null or empty query gives an empty map, not null.
    if (queryString == null || queryString.length() <= 0) return params;
    String[] nvPairs = queryString.split("&");
    for (String nvPairStr : nvPairs) {
      String[] nvPair = nvPairStr.split("=", 2);
      String key = URLDecoder.decode(nvPair[0], Consts.UTF_8.toString());
      String value = URLDecoder.decode(nvPair[1], Consts.UTF_8.toString());
      // Repeated keys collect all values in query order. For example, a=1&a=2 gives a -> [1, 2].
      if (! params.containsKey(key)) {
        params.put(key, new ArrayList<String>());
      }
      params.get(key).add(value);
    }
    return params;
  }
  
  public static String toQueryString(Map<String, String> params)
      throws UnsupportedEncodingException {
    StringBuilder sb = new StringBuilder();
    // Pairs follow the map's iteration order. Keys and values are form-encoded as UTF-8, so a
    // space becomes '+'.
    for (String key : params.keySet()) {
      if (sb.length() > 0) sb.append("&");
      sb.append(URLEncoder.encode(key, Consts.UTF_8.toString()));
      sb.append("=");
      sb.append(URLEncoder.encode(params.get(key), Consts.UTF_8.toString()));
    }
    return sb.toString();
  }
  
  /**
   * Convert to an absolute request Uri, using the request URL and the query string.
   * @param request
   * @return a String representing the absolute request URI
   */
  public static String getAbsoluteRequestUri(HttpServletRequest request) {
    // getRequestURL excludes the query string, so it is appended here. An empty query adds no '?'.
    StringBuffer uri = request.getRequestURL();
    String query = request.getQueryString();
    if (query != null && ! query.equals("")) {
      uri.append("?" + query);
    }
    return uri.toString();
  }
  
  public static String getAbsoluteRequestUri(HttpRequest request, HttpContext context)
  	throws URISyntaxException {
  	// URI.create reports bad syntax as IllegalArgumentException, not URISyntaxException.
  	URI uri = URI.create(request.getRequestLine().getUri());
    if (! uri.isAbsolute()) {
    	// Try to get the host information and regenerate the absolute URI
    	HttpHost host = (HttpHost) context.getAttribute("http.target_host");
    	uri = HostUtil.hostToUri(host, uri.toString());
    }
    return uri.toString();
  }
  
  public static String getAppRootUrl(HttpServletRequest request) {
    URI reqUri = URI.create(request.getRequestURL().toString());
    if (request.getContextPath() == null) {
      return MessageFormat.format("{0}://{1}", reqUri.getScheme(),reqUri.getAuthority());
    } else {
      return MessageFormat.format("{0}://{1}{2}", reqUri.getScheme(),reqUri.getAuthority(), request.getContextPath());
    }
  }
  
  /**
   * A context holding every String-keyed property of the configuration as an attribute, the value
   * as getProperty returns it. SyncBasicHttpContext synchronizes attribute access so the context
   * can be shared between threads.
   */
  public static HttpContext createHttpContext(Configuration config) {
    HttpContext context = new SyncBasicHttpContext(new BasicHttpContext());
    for (Iterator keyIterator = config.getKeys(); keyIterator.hasNext(); ) {
      Object key = keyIterator.next();
      if (key instanceof String) {
        context.setAttribute((String) key, config.getProperty((String) key));
      }
    }
    return context;
  }

  /**
   * Determine if the request is to receive HTML.
   * @param req
   * @return boolean. Returns true if the Accept header contains text/html or *&#47;*.
   */
  public static boolean isRequestForHtml(HttpServletRequest req) {
    String accept = req.getHeader("Accept");
    if (accept != null) {
      // Parameters after ';' are dropped before comparing. For example, text/html;q=0.9 matches.
      // The comparison is exact and case-sensitive.
      for (String contentType : accept.split("\\s*,\\s*")) {
        String ct = contentType.split(";")[0];
        if (ct.equals("text/html") || ct.equals("*/*")) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  /**
   * Determine if the Accept header is of the type application/json.
   * @param req
   * @return boolean. Returns true if the request is requesting json.
   */
  public static boolean isAcceptTypeJson(HttpServletRequest req) {
    String accept = req.getHeader("Accept");
    // This is a substring test, so application/json with parameters also counts.
    if ((accept != null) && (accept.contains("application/json"))) {
      return true;
    }
    return false;
  }
  
  public static OAuthConsumerProperties getJtsConsumerProperties(IInboundAuthConfig inboundAuthConfig) {
    // Builds consumer credentials from the inbound config's consumer key and secret.
    return new OAuthConsumerProperties(inboundAuthConfig.getJtsConsumerKey(),inboundAuthConfig.getJtsConsumerSecret());
  }
}
