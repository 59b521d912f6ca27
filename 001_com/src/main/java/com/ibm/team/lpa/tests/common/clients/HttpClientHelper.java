/*
 * Wraps a configured HTTP client for the tests. The constructor turns on redirect following,
 * registers a form-login response handler and stores the admin credentials from the test config.
 * Every request goes through send(), which takes the target host from the request URI and runs the
 * request with one shared HttpContext. Because of that shared context, cookies persist between
 * calls until changeLogin swaps in a fresh context and new credentials. Responses come back with
 * buffered entities, so the static print helpers can dump a body without using it up for the
 * caller.
 */
package com.ibm.team.lpa.tests.common.clients;

import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.common.clients.CommonHttpClient;
import com.ibm.team.lpa.common.clients.FormAuthHandler;
import com.ibm.team.lpa.tests.common.TestConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import unnamed.HttpContext;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.ParseException;

/**
 * This wraps the org.apache.http.client.HttpClient API with the CommonHttpClient implementation.
 * It supports authentication and redirection handling.
 */
public class HttpClientHelper {
  private CommonHttpClient httpClient;
  /**
   * Execution context passed to every request; its cookie store carries the session between calls,
   * and changeLogin replaces the context.
   */
  private HttpContext context;
  /**
   * Starts as the configured admin ID and changes with changeLogin.
   */
  private String currentUser;
  private boolean firstRequest;
  
  /**
   * initHttpClient has to run first because the context is created from the configured client; it
   * also sets currentUser as a side effect.
   */
  public HttpClientHelper() {
    httpClient = initHttpClient();
    context = httpClient.createDefaultHttpContext();
  }
  
  private CommonHttpClient initHttpClient()  {
    CommonHttpClient client;
    
    client = CommonHttpClient.getClient();
    // Redirect handling and form authentication
    HttpParams params = client.getParams();
    params.setBooleanParameter("http.protocol.handle-redirects", true);
    client.addResponseHandler(new FormAuthHandler());
    CredentialsProvider credentialsProvider = client.getCredentialsProvider();
    // The first TestConfig access loads the properties file, so a missing or incomplete config
    // surfaces here as an IllegalStateException thrown out of the constructor.
    currentUser = TestConfig.INSTANCE.getTestAdminId();
    // AuthScope.ANY lets these credentials answer a challenge from any host, port or realm.
    credentialsProvider.setCredentials(AuthScope.ANY, 
        new UsernamePasswordCredentials(currentUser, TestConfig.INSTANCE.getTestAdminPassword()));
    firstRequest = true;
    return client;
  }
  
  /**
   * Sends an HttpRequest to the server
   * @param request - prepopulated request
   * @return response from the server
   */
  public HttpResponse send(HttpRequest request) 
      throws URISyntaxException, ClientProtocolException, IOException {
    // The target host comes from the scheme, host and port of the request's own URI. A string that
    // does not parse throws URISyntaxException before anything is sent.
    String urlStr = request.getRequestLine().getUri();
    URI prefix = null;
    prefix = new URI(urlStr);
    
    HttpHost host = HostUtil.tryConvertHost(prefix.getScheme(), prefix.getHost(), prefix.getPort());
    
    // Reusing the shared context sends cookies set by earlier responses along with this request.
    HttpResponse response = httpClient.execute(host, request, context);
    // Buffer the entity so the content can be read more than once
    if (response.getEntity() != null) {
      response.setEntity(new BufferedHttpEntity(response.getEntity()));
    }
    
    HttpResponseUtil.setLocationHeaderToRequestedUri(request, response);
    
    return response;
  }
  
  public HttpResponse sendGetRequest(String uri) throws Exception {
    
    HttpGet getRequest = new HttpGet(uri);
    HttpResponse response = send(getRequest);
    
    return response;
  }
  
  /**
   * The second argument becomes the value of the content-type header, not query parameters; the
   * DELETE overload below does the same.
   */
  public HttpResponse sendGetRequest(String uri, String params)  throws Exception {
    
    HttpGet getRequest = new HttpGet(uri);
    getRequest.addHeader("content-type", params);
    HttpResponse response = send(getRequest);
    
    return response;
  }
  
  public HttpResponse sendDeleteRequest(String uri) throws Exception {
    
    HttpDelete deleteRequest = new HttpDelete(uri);
    HttpResponse response = send(deleteRequest);
    
    return response;
  }
  
  public HttpResponse sendDeleteRequest(String uri, String params)  throws Exception {
    
    HttpDelete deleteRequest = new HttpDelete(uri);
    deleteRequest.addHeader("content-type", params);
    HttpResponse response = send(deleteRequest);
    
    return response;
  }
  
  public void changeLogin(String username, String pw) throws Exception {
    
    CredentialsProvider provider = httpClient.getCredentialsProvider();
    // The cookie store is read from the old context before that context is replaced. The same
    // store object is then emptied and attached to the new context, so no cookie from the previous
    // user survives.
    CookieStore cookieStore = (CookieStore)context.getAttribute(ClientContext.COOKIE_STORE);
    context = httpClient.createDefaultHttpContext();
    cookieStore.clear();
    context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    
    // Old credentials are cleared before the new pair is registered for any scope, so only the new
    // user can answer a challenge.
    provider.clear();
    provider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, pw));
    currentUser = username;
    
    return;
  }
  
  public CommonHttpClient getCommonHttpClient() {
    return httpClient;
  }

  public String getCurrentUserName() {
    return currentUser;
  }
  
  /**
   * Prints both messages to one stream between banner lines. A parse or I/O error in either part
   * goes to the same stream as a stack trace rather than being thrown, so the response still
   * prints if the request fails.
   */
  public static void printRequestAndResponse(HttpRequest request, HttpResponse response, OutputStream out) {
    PrintWriter writer = new PrintWriter(out);
    writer.println("================ Request ================");
    writer.println("================-- start ---================");
    // Flushing before each helper call keeps the banners ahead of the helper's output, because the
    // helper writes through its own PrintWriter on the same stream.
    writer.flush();
    try {
      printRequest(request, out);
    } catch (ParseException e) {
      e.printStackTrace(writer);
    } catch (IOException e) {
      e.printStackTrace(writer);
    }
    writer.println("================-- stop ---================");
    
    writer.println("================ Response ================");
    writer.println("================-- start ---================");
    writer.flush();
    try {
      printResponse(response, out);
    } catch (ParseException e) {
      e.printStackTrace(writer);
    } catch (IOException e) {
      e.printStackTrace(writer);
    }
    writer.println("================-- stop ---================");
    writer.flush();
  }
  
  public static void printRequest(HttpRequest request, OutputStream out) 
  throws ParseException, IOException {

    PrintWriter writer = new PrintWriter(out);

    writer.println(request.getRequestLine().getMethod() + " " + request.getRequestLine().getUri());
    Header[] headers = request.getAllHeaders();
    for (Header header : headers) {
      writer.println(header.getName() + ": "+header.getValue());
    }
    
    //Print the content
    if (request instanceof HttpEntityEnclosingRequest) {
      HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest)request;
      HttpEntity entity = entityRequest.getEntity();
      if (entity != null) {
        // Buffer the entity so it can still be sent after printing
        entityRequest.setEntity(new BufferedHttpEntity(entity));
        writer.println(EntityUtils.toString(entityRequest.getEntity()));
      }
    }
    writer.flush();
  }
  
  public static void printResponse(HttpResponse response, OutputStream out) 
  throws ParseException, IOException {
    if (response==null)
      return;
    PrintWriter writer = new PrintWriter(out);

    writer.println(response.getStatusLine());
    Header[] headers = response.getAllHeaders();
    for (Header header : headers) {
      writer.println(header.getName()+": "+header.getValue());
    }

    //Print the content
    HttpEntity entity = response.getEntity();
    if (entity != null) {
      // EntityUtils.toString reads the entity to the end. A response returned by send has a
      // buffered entity, so its body can still be read afterward.
      writer.println(EntityUtils.toString(entity));
    }

    writer.flush();
  }  
}
