package com.ibm.team.jis.lqe.http;

import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthConsumerProperties;
import com.ibm.team.jis.lqe.http.error.HttpBadRequestException;
import com.ibm.team.jis.lqe.http.error.HttpNotModifiedException;
import com.ibm.team.jis.lqe.http.error.HttpPreconditionFailedException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.DateUtil;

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
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Utility functions relating to receiving and processing HTTP requests
 */

public class HttpRequestUtil {

   private static Log log = LogFactory.getLog(HttpRequestUtil.class);
   /**
    * Get the first value of the given parameter, or null if there is none
    */

   public static String getParamFirstValue(Map<String, List<String>> params, String key) {
      // params must not be null. Null is returned alike for a missing key, an empty list or a null
      // first value.
      if ( params.containsKey(key) ) {
         List<String> values = params.get(key);
         if ( values.size() > 0 ) {
            return values.get(0);
         }
      }
      return null;
   }

   /**
    * Unlike getParamFirstValue, null entries are skipped and the first non-null value is returned.
    */
   public static String getFirstNonNullParamValue(Map<String, List<String>> params, String key) {
      String value = null;
      if ( params.containsKey(key) ) {
         List<String> values = params.get(key);
         for ( String val : values ) {
            if ( val != null ) {
               value = val;
               break;
            }
         }
      }
      return value;
   }

   /**
    * @return list of some or none of these headers found in the given request.
    * "Cache-Control", "Pragma", "If-Match", "If-Modified-Since", "If-None-Match", "If-Unmodified-Since"
    */
   public static ArrayList<Header> getCacheAndConditionalRequestHeaders(HttpRequest request) {
      if (request == null) {
         throw new IllegalArgumentException("argument request must not be null");
      }

      // Headers are collected grouped by name in this fixed order, each group in message order.
      ArrayList<Header> headers = new ArrayList<Header>();
      addHeaderFrom(request, "Cache-Control", headers);
      addHeaderFrom(request, "Pragma", headers);
      addHeaderFrom(request, "If-Match", headers);
      addHeaderFrom(request, "If-Modified-Since", headers);
      addHeaderFrom(request, "If-None-Match", headers);
      addHeaderFrom(request, "If-Unmodified-Since", headers);
      return headers;
   }

   public static void copyCacheAndConditionalRequestHeaders(HttpRequest from, HttpRequest to) {
      if (to == null)
         throw new IllegalArgumentException("argument to must not be null");
      // Headers are added, not set, so any already on the target remain. A null source fails
      // inside getCacheAndConditionalRequestHeaders.
      for ( Header header : getCacheAndConditionalRequestHeaders(from)) {
         to.addHeader(header);
      }
   }

   public static HttpResponseException checkConditionalExecution(HttpRequest request, boolean exists, String eTag, Date lastModified)
         throws HttpBadRequestException {
      // The method name is compared case-sensitively with the enum names GET and HEAD. Only those
      // methods turn a matching If-None-Match into 304 rather than 412.
      String methodName = request.getRequestLine().getMethod();
      boolean isGetOrHead = methodName.equals(HttpConstants.HttpMethod.GET.name()) ||
                            methodName.equals(HttpConstants.HttpMethod.HEAD.name());
      return checkConditionalExecution(request.getAllHeaders(), isGetOrHead, exists, eTag, lastModified);
   }

   /**
    * Returns null when the request may proceed, otherwise the 304, 412 or other exception to
    * answer with. Entity-tag headers are evaluated only when eTag is non-empty, and date headers
    * only when lastModified is non-null. With no If-* header at all the result is null.
    */
   public static HttpResponseException checkConditionalExecution(Header [] headers, boolean isGetOrHead, boolean exists, String eTag, Date lastModified)
      throws HttpBadRequestException {

      // Determine if either modified-since or entity tag conditions are present
      boolean hasETagCondition = containsHeader(headers, "If-Match") || containsHeader(headers, "If-None-Match");
      boolean hasModifiedCondition = containsHeader(headers, "If-Modified-Since") || containsHeader(headers, "If-Unmodified-Since");

      // If there are no if-* headers, return null
      if ( !hasETagCondition && !hasModifiedCondition ) {
         return null;
      }

      HttpResponseException etagException = null;

      // If there are etag headers, and the etag is passed
      if ( hasETagCondition && eTag != null && eTag.length() != 0 ) {
         // Check the etag conditions
         etagException = checkETagConditions(headers, isGetOrHead, exists, eTag);
         // If there are no modified headers to check, return the etag exception
         if ( !hasModifiedCondition ) {
            return etagException;
         }
      }

      HttpResponseException lastModifiedException = null;

      // If there are modified-* headers, and the last modified time is passed
      if ( hasModifiedCondition && lastModified != null ) {
         // Check the modified conditions
         lastModifiedException = checkModifiedConditions(headers, lastModified);
         // If there are no etag headers to check, return the last modified exception
         if ( !hasETagCondition ) {
            return lastModifiedException;
         }
      }

      // If e-tag successfully passes conditions, return just the last modified exception
      if ( etagException instanceof HttpNotModifiedException ) {
         return lastModifiedException;
      }

      // If last modified successfully passes conditions, return just the etag exception
      if ( lastModifiedException instanceof HttpNotModifiedException ) {
         return etagException;
      }

      // If either indicates a not-matched exception, return the etag exception (first checked)
      if ( etagException != null ) {
         return etagException;
      }

      // Return the last modified exception if there is one.
      if ( lastModifiedException != null ) {
         return lastModifiedException;
      }

      // No condition produced an exception
      return null;
   }

   private static boolean containsHeader(Header [] headers, String name) {
      // Header names match case-insensitively, and headers must not be null.
      for ( Header header : headers ) {
         if (header.getName().equalsIgnoreCase(name))
            return true;
      }
      return false;
   }

   /**
    * Keeps every header of that name, in its original order.
    */
   private static Header [] getHeaders(Header [] headers, String name) {
      List<Header> returnedHeaders = new ArrayList<Header>();
      for ( Header header : headers ) {
         if ( header.getName().equalsIgnoreCase(name) ) {
            returnedHeaders.add(header);
         }
      }

      return returnedHeaders.toArray( new Header[returnedHeaders.size()] );
   }

   private static HttpResponseException checkETagConditions(Header [] headers, boolean isGetOrHead, boolean exists, String eTag)
      throws HttpBadRequestException {

      boolean ifMatch = false;
      String headerName;

      // If-Match wins, and If-None-Match is read only when If-Match is absent or empty. The
      // Header[] overload of getHeaderValue gives "" rather than null when no header matches, so
      // the test below checks both.
      String matchValue = HttpParseUtil.getHeaderValue(getHeaders(headers, "If-Match"));
      if ( matchValue != null && matchValue.length() != 0 ) {
         ifMatch = true;
         headerName = "If-Match";
      } else {
         matchValue = HttpParseUtil.getHeaderValue(getHeaders(headers, "If-None-Match"));
         headerName = "If-None-Match";
         // Getting here means that either this is an if-none-match header, or neither header is present.
         // If if-none-match header is present, match value will be not empty (unless header value is empty).
         // If value is empty but if-match header was retrieved, or matchvalue is null and header was retrieved
         // then an invalid header value is present in request, and existing code would return null from this method
      }

      // If no header value, return normally
      if ( matchValue == null || matchValue.length() == 0 ) {
         return null;
      }

      boolean atLeastOneMatch = false;
      // Split the values by comma separation
      String [] matchTokens = matchValue.split(",");
      //============================
      // Iterate over tokens
      //----------------------------
      for ( String token : matchTokens ) {
          // A "*" must be the only token, so "*" followed by a quoted tag is a 400. Alone it only
          // tests existence. For If-Match it passes if the resource exists, else 412. For
          // If-None-Match on an existing resource it gives 304 for GET/HEAD and 412 otherwise, and
          // it passes when the resource does not exist.
          String testETag = token.trim();
          // Test for the special case of an asterisk
          if ( testETag.equals("*") ) {
              // If the token is not the only value,
              // throw an exception - this is a bad request
              if ( matchTokens.length != 1 ) {
                  throw new HttpBadRequestException(
                          MessageFormat.format(Messages.getServerString("http.HttpRequestUtil.InvalidConditionalHeaderValue"),
                                                                        matchValue, headerName) );
              }
              // Determine a result based on ifmatch/ifexists condition combinations
              if ( ifMatch ) {
                  return exists ? null : new HttpPreconditionFailedException(Messages.getServerString("http.HttpRequestUtil.noMatchFound"));
              }
              // IfNoneMatch
              else if ( exists ) {
                  // Exists
                  return isGetOrHead ? new HttpNotModifiedException() :
                                      new HttpPreconditionFailedException(Messages.getServerString("http.HttpRequestUtil.missingIfMatch") );

              }
              // IfNoneMatch/does not exist
              else {
                  return null;
              }
          }

          // Token is not '*', validate etag value
          if ( testETag.charAt(0) != '"' || testETag.charAt(testETag.length()-1) != '"' ) {
              // Each tag must be enclosed in double quotes. A weak tag such as W/"x" fails here
              // and is reported as a bad request.
              throw new HttpBadRequestException(MessageFormat.format(Messages.getServerString("http.HttpRequestUtil.InvalidEntityTag"),
                      testETag, headerName));
          }

          // Just get the string without quotes
          testETag = testETag.substring(1, testETag.length()-1);

          // Determine a match condition for the resource
          if ( eTag != null && eTag.equals(testETag) ) {
              // With the quotes removed, tags compare exactly and case-sensitively with eTag, so
              // eTag is expected without quotes. The header "v2", "v3" (each quoted) matches an
              // eTag of v3.
              atLeastOneMatch = true;
          }
      }
      //---------------------------

      //===============================
      // Test final conditions
      //-------------------------------

      // IfMatch with no matching etag
      if ( ifMatch && !atLeastOneMatch ) {
          return new HttpPreconditionFailedException(Messages.getServerString("http.HttpRequestUtil.noMatchFound"));
      }

      // IfNoneMatch
      if ( !ifMatch && atLeastOneMatch ) {
          // Does match
          return isGetOrHead ? new HttpNotModifiedException() :
              new HttpPreconditionFailedException(Messages.getServerString("http.HttpRequestUtil.missingIfMatch"));
      }

      // Passed all conditions
      return null;
   }


   private static HttpResponseException checkModifiedConditions(Header [] headers, Date lastModified) {
      /**
       * Modified condition checks:
       *      For If-Modified-Since:
       *            return "304 not modified" if the last modified time is not after the passed time
       *
       *      For If-Unmodified-Since:
       *            return "412 precondition failed" if the last modified time is after the passed time
       */

      boolean ifModified = false;
      // If-Modified-Since takes precedence, and If-Unmodified-Since is read only when it is absent
      // or empty.
      String matchValue = HttpParseUtil.getHeaderValue(getHeaders(headers, "If-Modified-Since"));
      if ( matchValue != null && matchValue.length() != 0 ) {
         ifModified = true;
      } else {
          matchValue = HttpParseUtil.getHeaderValue(getHeaders(headers, "If-Unmodified-Since"));
      }

      // If there is no modification condition, return null
      if ( matchValue == null || matchValue.length() == 0 ) {
         return null;
      }

      // Attempt parse of the header value
      Date matchTime = DateUtil.parseTimeRFC2616(matchValue);

      // If the header value parse fails, return null
      if ( matchTime == null ) {
         // An unparseable date disables the condition instead of rejecting the request.
         return null;
      }

      // Now return an exception as appropriate
      if ( ifModified && !lastModified.after(matchTime) ) {
         // Date.after compares milliseconds while HTTP dates carry whole seconds. A lastModified
         // of 12:00:00.500 is therefore after a header time of 12:00:00 and gives no 304.
         return new HttpNotModifiedException();
      }

      if ( !ifModified && lastModified.after(matchTime) ) {
         return new HttpPreconditionFailedException(Messages.getServerString("http.HttpRequestUtil.resourceModified"));
      }

      return null;
   }

   public static void addVirtualHostParm(HttpMessage msg, HttpHost vHost) {
      HttpParams params = msg.getParams();
      // A message without params gets a new BasicHttpParams, which setParams below attaches.
      // VIRTUAL_HOST makes HttpClient use vHost for the Host header instead of the connection
      // target.
      if ( params == null ) {
         params = new BasicHttpParams();
      }
      params.setParameter(ClientPNames.VIRTUAL_HOST, vHost);
      msg.setParams(params);
   }

   public static void addVirtualHostParm(HttpMessage msg, String uri) {
      if ( uri != null ) {
         try {
             HttpHost httpHost = HostUtil.uriToHost(uri);
             HttpParams params = msg.getParams();
             if ( params == null ) {
                params = new BasicHttpParams();
             }
             params.setParameter(ClientPNames.VIRTUAL_HOST, httpHost);
             msg.setParams(params);
         } catch (URISyntaxException ex) {
            // A malformed uri is only logged, and the message keeps its earlier params.
            log.error(MessageFormat.format("Error creating host from public repository url: {0}", uri));
         }
      }
   }


   private static void addHeaderFrom(HttpMessage message, String name, ArrayList<Header> headers) {
       if (!message.containsHeader(name)) {
          return;
       }
      Header[] hs = message.getHeaders(name);
       for (Header h : hs) {
          headers.add(h);
       }
   }

    /**
     * Don't instantiate a pure util class
     */
    private HttpRequestUtil() {
        throw new UnsupportedOperationException("Instance creation is not supported.");
    }

   public static Map<String, String> getSingleValueQueryParams(InputStream is) throws IOException {
      // The stream is read with the platform default charset and is not closed here.
      return getSingleValueQueryParams(new InputStreamReader(is));
   }

   public static Map<String, String> getSingleValueQueryParams(String query) throws IOException {
      return getSingleValueQueryParams(new StringReader(query));
   }

   public static Map<String, String> getSingleValueQueryParams(Reader r) throws IOException {
      Map<String, String> params = new HashMap<String, String>();

      // Every character except '&' is part of a word; '&' separates the pairs
      StreamTokenizer st = new StreamTokenizer(r);
      // wordChars clamps the negative lower bound to 0. Together with the next line, this marks
      // every ASCII code other than '&' as a word character, and '&' is then made a separator.
      st.wordChars(-128, (byte)'&'-1);
      st.wordChars((byte)'&'+1, 127);
      st.whitespaceChars((byte)'&', (byte)'&');

      while (st.nextToken() != StreamTokenizer.TT_EOF) {
         // Splitting happens at the first '=' only, so "a=b=c" gives key a and value b=c, and a
         // pair without '=' gets an empty value. Decoding after splitting keeps %26 and %3D inside
         // names and values, '+' becomes a space, and a repeated key keeps its last value.
         String[] nvPair = st.sval.split("=", 2);
         params.put(URLDecoder.decode(nvPair[0], "UTF-8"),
            nvPair.length > 1 ? URLDecoder.decode(nvPair[1], "UTF-8") : "");
      }
      return params;
   }

   /**
    * Convert a query string to a map of strings to string lists
    * @param queryString the query string, may be null or empty
    * @return map of parameter names to their values
    */
   public static Map<String, List<String>> getQueryParams(String queryString) throws IOException {
      Map<String, List<String>> params = new HashMap<String, List<String>>();
      if ( queryString != null && queryString.length() > 0 ) {
         // First split on the parameters
         for ( String nvPairStr : queryString.split("&") ) {
               // Repeated keys collect their values in order, and a key without '=' gets "":
               // "a&a=1&b" gives a=["", "1"] and b=[""]. String.split drops trailing empty pieces,
               // so "a=1&" yields only a.
               String [] nvPair = nvPairStr.split("=", 2);
               // Get the parsed key and value
               String key = URLDecoder.decode(nvPair[0], "UTF-8");
               String value = nvPair.length > 1 ? URLDecoder.decode(nvPair[1], "UTF-8") : "";

               // Add to the map
               if ( !params.containsKey(key) ) {
                  // Create new list
                  params.put(key, new ArrayList<String>());
               }
               // Add the value to the list
               params.get(key).add(value);
           }
       }
       return params;
   }

   /**
    * Pairs come out in the map's iteration order, and every key is followed by '=', even for an
    * empty value. URLEncoder encodes a space as '+', so {q="a b"} gives "q=a+b", which the parsers
    * here decode back.
    */
   public static String toQueryString(Map<String,String> params) throws UnsupportedEncodingException {
      StringBuilder sb = new StringBuilder();
      for (String key : params.keySet()) {
         if (sb.length() > 0) {
            sb.append("&");
         }
         sb.append(URLEncoder.encode(key, "UTF-8"));
         sb.append("=");
         sb.append(URLEncoder.encode(params.get(key), "UTF-8"));
      }
      return sb.toString();
   }

   public static String getAbsoluteRequestUri(HttpServletRequest request) {
      // getRequestURL excludes the query string, so it is appended here. The returned buffer
      // belongs to the caller and may be changed.
      StringBuffer uri = request.getRequestURL();
      String query = request.getQueryString();
      if(query != null && !query.equals("")) uri.append("?"+query);
      return uri.toString();
   }

   public static String getAbsoluteRequestUri(HttpRequest request, HttpContext context) throws URISyntaxException {
      // URI.create throws IllegalArgumentException, not URISyntaxException, for a malformed
      // request line.
      URI uri = URI.create(request.getRequestLine().getUri());

      // A relative request URI, such as a plain path, is resolved against the target host stored
      // in the context.
      if (!uri.isAbsolute()) {
         HttpHost host = (HttpHost)context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
         uri = HostUtil.hostToUri(host, uri.toString());
      }
      return uri.toString();
   }

   public static String getAppRootUrl(HttpServletRequest request) {

      URI reqUri = URI.create(request.getRequestURL().toString());

      if ( request.getContextPath() == null ) {

         // Return a URI based on server address an protocols with no trailing slash
         return MessageFormat.format("{0}://{1}", reqUri.getScheme(), reqUri.getAuthority());

      } else {

         // Return a URI based on server address an protocols followed by the context path
         return MessageFormat.format("{0}://{1}{2}", reqUri.getScheme(), reqUri.getAuthority(), request.getContextPath());

      }
   }

   public static HttpContext createHttpContext(Configuration config) {
      // SyncBasicHttpContext synchronizes attribute access so the context can be shared between
      // threads.
      HttpContext context = new SyncBasicHttpContext(new BasicHttpContext());
      for (Iterator keyIterator = config.getKeys(); keyIterator.hasNext(); ) {
         Object key = keyIterator.next();
         // Only String keys are copied, and values are stored as getProperty returns them, without
         // conversion.
         if (key instanceof String) {
            context.setAttribute((String)key, config.getProperty((String)key));
         }
      }
      return context;
   }

   public static boolean isRequestForHtml(HttpServletRequest req) {
      String accept = req.getHeader("Accept");
      if ( accept != null ) {
         for (String contentType : accept.split("\\s*,\\s*")) {
            String ct = contentType.split(";")[0];
            if ( ct.equals("text/html") || ct.equals("*/*") ) {
               return true;
            }
         }
      }
      return false;
   }

   public static OAuthConsumerProperties getJtsConsumerProperties(Configuration config) {
      String consumerKey = config.getString("jts.consumerKey");
      String consumerSecret = config.getString("jts.consumerSecret");
      return new OAuthConsumerProperties(consumerKey, consumerSecret);
   }
}
