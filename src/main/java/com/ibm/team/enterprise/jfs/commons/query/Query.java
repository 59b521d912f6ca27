package com.ibm.team.enterprise.jfs.commons.query;

import com.ibm.team.enterprise.common.common.PerfCounter;
import com.ibm.team.enterprise.jfs.commons.Config;
import com.ibm.team.enterprise.jfs.commons.HttpResponseHelper;
import com.ibm.team.enterprise.jfs.commons.JFSResponseHandler;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.jfs.app.http.HttpUnauthorizedException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class is a simple wrapping of functions into one class for easy access to
 * run operations on JFS queries.
 * 
 * This class is used to perform queries in Jazz File Service.
 * 
 * i.e.,
 * https://hostname:port/jazz/jfs/query?query=<SPARQL_QUERY>
 * 
 *
 */
public class Query {
  
  public static Log logger = LogFactory.getLog(Query.class);

  private OAuthInfo oauthInfo;
  private long timeout;
  /**
   * Static: read once from the socketTimeout system property, set to -1 when that is missing or
   * not a number, and shared by all instances.
   */
  private static int soTimeout;


  static {
    try {
      soTimeout = Integer.parseInt(System.getProperty("socketTimeout", "-1"));
    }
    catch (NumberFormatException e) {
      soTimeout = -1;
    }

  }
  private static String getQueryServiceURL() {
	  String queryURL = Config.getAbsoluteURL("query");
	  return queryURL + "?query=";
  }
  private static String getQueryServiceWithBaselineURL() {
	  String queryURL = Config.getAbsoluteURL("query");
	  return queryURL + "?history.query=";
  }
  

  public Query(OAuthInfo oauthInfo) {
    this.oauthInfo = oauthInfo;
    // Counts one-second waits while the server answers 412, so 30 means roughly thirty seconds.
    this.timeout = 30; //30 seconds by default
  }

  public Query(OAuthInfo oauthInfo, long timeout) {
    this.oauthInfo = oauthInfo;
    this.timeout = timeout;
  }

  /**
   * A timeout of -1 selects the 30-second default. Setting soTimeout here changes it for every
   * Query in the JVM, not just this one.
   */
  public Query(OAuthInfo oauthInfo, long timeout, int soTimeout) {
    this.oauthInfo = oauthInfo;
    this.timeout = (timeout == -1) ? 30 : timeout;
    Query.soTimeout = soTimeout;

  }

  public String performSELECTQuery(String sparql) throws Exception {
    return performSELECTQuery(sparql, null, null);
  }
  
  public String performSELECTQuery (String sparql, String baselineURL, String ifModifiedSince) throws Exception {
    return performSELECTQuery(sparql, baselineURL, ifModifiedSince, JfsQueryUtil.NO_PAGE_SIZE);
  }
  
  public String performSELECTQuery (String sparql, String baselineURL, String ifModifiedSince, int pageSize) throws Exception  {
    
    boolean perfTracing = logger.isDebugEnabled();
    String subcontext = perfTracing ? fingerprintQuery(sparql) : null;
    PerfCounter perfCounter = perfTracing ? new PerfCounter(logger, "Query.performSELECTQuery") : null;
    
    if (perfTracing) {
      perfCounter.start(subcontext);
    }
    // If the user doesn't specify a time, look for ALL query results by
    // specifying an arbitrary time in the distance past
    if (ifModifiedSince == null) {
      ifModifiedSince = "Wed, 25 Mar 2009 20:00:00 CET";
    }
    
    String encodedQuery = URLEncoder.encode(sparql, "UTF-8");
    // pageSize is sent as given, so NO_PAGE_SIZE becomes "&size=-1".
    String url = getQueryServiceURL() + encodedQuery + "&size=" + pageSize;
    if (baselineURL != null) {
    	// The baseline URL is itself URL-encoded so it stays a single parameter value.
    	url = getQueryServiceURL() + encodedQuery + "&size=" + pageSize + "&baseline=" + URLEncoder.encode(baselineURL, "UTF-8");
    }

    String result = performQuery(url, ifModifiedSince);
    if (perfTracing) {
      perfCounter.stop(subcontext);
    }
    
    return result;
  }

  private String fingerprintQuery(String sparql) {
    String result = "";
    try {
      int startIndex = sparql.indexOf("SELECT");
      int endIndex = startIndex >= 0 ? sparql.indexOf("WHERE", startIndex) : -1;

      if (endIndex < 0) {
        startIndex = sparql.lastIndexOf("/>");
        if (startIndex >= 0) {
          endIndex = sparql.indexOf("{", startIndex);
        }
      }

      if (endIndex < 0) {
        startIndex = 0;
        endIndex = 500;   // length to show
      }

      result = sparql.substring(startIndex, endIndex).trim();
    }
    catch (Exception e) {
      result = "";
    }

    return result;
  }

  /**
   * Retries while the server answers 412 Precondition Failed, which here means the indexes have
   * not caught up with If-Modified-Since, sleeping one second between tries for up to timeout
   * tries. A 401 and any other non-200 status throw; a 200 without a body returns null.
   */
  private String performQuery(String url, String ifModifiedSince) throws Exception {
         
    logger.debug("Query URL = " + url);
    
    String resultFeed = null;
    HttpResponseHelper response = getResource(url, "application/atom+xml", ifModifiedSince);
    
    int status = response.getStatusLine().getStatusCode();
    int loopcount = 0;

    if (status == 412) {

      while (status == 412 && loopcount < timeout) {
        try {
          Thread.sleep(1000);
          loopcount++;
        } catch (InterruptedException e) { }
        
        response = getResource(url, "application/atom+xml", ifModifiedSince);
        
        status = response.getStatusLine().getStatusCode();
      }

    }

    if (status == 401) {
      throw new HttpUnauthorizedException();
    } else if (status == 412) {
      // Precondition Failed
      throw new HttpException("Failed to run query. Time out occurred while waiting for indexes to update.");
    } else if (status == 200) {
  
      InputStream inputStream = response.getContent();

      if (inputStream != null) {

          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          byte[] bytes = new byte[1024];
          for (int count = inputStream.read(bytes, 0, bytes.length); count != -1; count = inputStream.read(bytes, 0, bytes.length)) {
            baos.write(bytes, 0, count);
          }
          // The feed body is decoded as UTF-8.
          resultFeed = baos.toString("UTF-8");

        }
      } else {
        throw new HttpException("Failed to run the query. Response Status Line: " + response.getStatusLine());    
      }

    return resultFeed;
  }

  private HttpResponseHelper getResource(String url, String accept, String ifModifiedSince) throws HttpException, IOException, URISyntaxException, JfsHttpException {

    HttpGet request = new HttpGet(url);
    request.addHeader("Accept", accept);

    if (ifModifiedSince != null) {
      request.addHeader("If-Modified-Since", ifModifiedSince);   
    }
    URI uri = request.getURI();
    HttpResponseHelper response = send(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request);

    return response;
  }

  private HttpResponseHelper send(HttpHost host, HttpRequest request) throws HttpException, IOException, URISyntaxException, JfsHttpException {
    OAuthConsumerProperties consumer = oauthInfo.getConsumer();
    OAuthAccessToken accessToken = null;
    
    accessToken = oauthInfo.getAccessToken();

    // Requests are signed only when both a consumer and an access token are present; otherwise
    // they are sent without an authorization header.
    if (request != null && consumer != null && accessToken != null) {
      OAuthHelper.addAuthorizationHeader(request, host, consumer, accessToken, false);
    }

    JazzHttpClient client = Config.getJazzHttpClient();

    // Only values above 300 ms are applied, so the default of -1 leaves the client's own socket
    // timeout in place.
    if (Query.soTimeout > 300) {
      HttpParams params = client.getParams();
      if (params == null) {
        params = new BasicHttpParams();
        client.setParams(params);
      }
      HttpConnectionParams.setSoTimeout(params, Query.soTimeout);
    }
    if (logger.isDebugEnabled()) {
      logger.debug("The query timeout is set to: " + HttpConnectionParams.getSoTimeout(client.getParams()));
    }
    return (HttpResponseHelper) client.execute(host, request, new JFSResponseHandler());
  }

  /**
   * The paging link is a path on the server, so the host and port URL is put in front; no
   * If-Modified-Since header is sent.
   */
  public String performPagingQuery(String pagingLink) throws Exception {
    return performQuery((Config.getHostPortURL() + pagingLink), null);
  }

}
