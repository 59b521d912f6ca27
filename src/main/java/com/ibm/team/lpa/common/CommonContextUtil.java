package com.ibm.team.lpa.common;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.lpa.common.http.client.cache.ClientCacheResponse;
import com.ibm.team.lpa.common.http.client.cache.IHttpClientCache;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.DefaultedHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Convenience methods for accessing common context attributes
 */
public class CommonContextUtil implements CommonContext
{  
  /**
   * get the HttpClient
   */
  public static HttpClient getHttpClient(HttpContext context)
  {
    // Every getter returns null when the attribute was never set. It throws ClassCastException if
    // another type was stored under the key.
    return (HttpClient)context.getAttribute(COMMON_HTTP_CLIENT);
  }
  
  /**
   * set the HttpClient
   */
  public static void setHttpClient(HttpContext context, HttpClient httpClient)
  {
    context.setAttribute(COMMON_HTTP_CLIENT, httpClient);
  }
  
  /**
   * get the HttpClient Cache
   */
  public static IHttpClientCache getHttpCache(HttpContext context)
  {
    return (IHttpClientCache)context.getAttribute(COMMON_HTTP_CACHE);
  }
  
  /**
   * set the HttpClient Cache
   */
  public static void setHttpCache(HttpContext context, IHttpClientCache httpCache)
  {
    context.setAttribute(COMMON_HTTP_CACHE, httpCache);
  }
  
  /**
   * get the HttpClient Cache Response
   */
  public static ClientCacheResponse getHttpCacheResponse(HttpContext context)
  {
    return (ClientCacheResponse)context.getAttribute(COMMON_HTTP_CACHE_RESPONSE);
  }
  
  /**
   * set the HttpClient Cache Response
   */
  public static void setHttpCacheResponse(HttpContext context, ClientCacheResponse httpCacheResponse)
  {
    context.setAttribute(COMMON_HTTP_CACHE_RESPONSE, httpCacheResponse);
  }
  
  /** 
   * get the ClientConnectionManager 
   */
  public static ClientConnectionManager getClientConnectionManager(HttpContext context)
  {
    return (ClientConnectionManager)context.getAttribute(COMMON_CONN_MANAGER);
  }
  
  /**
   * set the ClientConnectionManager
   */
  public static void setClientConnectionManager(HttpContext context, ClientConnectionManager connManager)
  {
    context.setAttribute(COMMON_CONN_MANAGER, connManager);
  }
 
  /**
   * get the DefaultedHttpContext for administrator user
   */
  public static HttpContext getAdminContext(HttpContext context)
  {
    // Each call wraps the stored admin context in a new, empty local layer. Attributes set on the
    // returned context land in that layer and are lost on the next call. Reads fall back to the
    // stored admin context.
    return new DefaultedHttpContext(new BasicHttpContext(),
        (HttpContext)context.getAttribute(COMMON_ADMIN_CONTEXT));
  }
  
  /**
   * set the DefaultedHttpContext for administrator user
   * @param context the context to attach the COMMON_ADMIN_CONTEXT attribute to
   * @param adminContext the admin DefaultedHttpContext to attach to the context
   */
  public static void setAdminContext(HttpContext context, HttpContext adminContext)
  {
    // The flag is set after attaching. A null adminContext fails here with the outer context
    // already pointing at null.
    context.setAttribute(COMMON_ADMIN_CONTEXT, adminContext);
    // Set an attribute in the admin context to indicate it is admin context
    adminContext.setAttribute(COMMON_ADMIN_FLAG, true);
  }
  
  /**
   * checks if the given context is an admin context
   */
  public static boolean isAdminContext(HttpContext context)
  {
    // Only presence is checked, so a stored false still counts as admin. A context returned by
    // getAdminContext passes, because DefaultedHttpContext falls back to the flagged parent.
    if (context.getAttribute(COMMON_ADMIN_FLAG) != null)
      return true;
    else
      return false;
  }
  
  /**
   * get the JFS RootServicesUtil
   */
  public static RootServicesUtil getJfsRootServicesUtil(HttpContext context)
  {
    return (RootServicesUtil)context.getAttribute(COMMON_JFS_ROOTSERVICES_UTIL);
  }
  
  /**
   * set the JFS RootServicesUtil
   */
  public static void setJfsRootServicesUtil(HttpContext context, RootServicesUtil jfsRootServices)
  {
    context.setAttribute(COMMON_JFS_ROOTSERVICES_UTIL, jfsRootServices);
  }
  
  /**
   * get the OAuthAccessTokenMap
   */
  @SuppressWarnings("unchecked")
  public static Map<IFriend, OAuthAccessToken> getOAuthAccessTokenMap(HttpContext context)
  {
    // Generic types are not checked at runtime. A map of other types is only detected when its
    // entries are used.
    return (Map<IFriend, OAuthAccessToken>)context.getAttribute(COMMON_OAUTH_ACCESS_TOKEN_MAP);
  }
  
  /**
   * set the OAuthAccessTokenMap
   */
  public static void setOAuthAccessTokenMap(HttpContext context, Map<IFriend, OAuthAccessToken> oauthAccessTokenMap)
  {
    context.setAttribute(COMMON_OAUTH_ACCESS_TOKEN_MAP, oauthAccessTokenMap);
  }
  
  /**
   * get the cookie headers array
   */
  public static Header[] getCookieHeaders(HttpContext context)
  {
    return (Header[])context.getAttribute(COMMON_COOKIE_HEADERS);
  }
  
  /**
   * set the cookie headers array
   */
  public static void setCookieHeaders(HttpContext context, Header[] cookieHeaders)
  {
    context.setAttribute(COMMON_COOKIE_HEADERS, cookieHeaders);
  }
  
  /**
   * get the JTS target host.  This is the host that should be targeted when connecting to the JTS.
   */
  public static HttpHost getJtsTargetHost(HttpContext context)
  {
    return (HttpHost)context.getAttribute(JTS_TARGET_HOST);
  }
  
  /**
   * set the JTS target host.  This is the host that should be targeted when connecting to the JTS.
   */
  public static void setJtsTargetHost(HttpContext context, HttpHost jtsTargetHost)
  {
    context.setAttribute(JTS_TARGET_HOST, jtsTargetHost);
  }
  
  /**
   * get the JTS target host path.  This is the path that should be targeted when connecting to the JTS.
   */
  public static String getJtsTargetHostPath(HttpContext context)
  {
    return (String)context.getAttribute(JTS_TARGET_HOST_PATH);
  }
  
  /**
   * set the JTS target host path.  This is the path that should be targeted when connecting to the JTS.
   */
  public static void setJtsTargetHostPath(HttpContext context, String jtsTargetHostPath)
  {
    context.setAttribute(JTS_TARGET_HOST_PATH, jtsTargetHostPath);
  }
  
  /**
   * get the virtual host of the JTS, for targeting cookies, etc.
   */
  public static HttpHost getJtsVirtualHost(HttpContext context)
  {
    return (HttpHost)context.getAttribute(JTS_VIRTUAL_HOST);
  }
  
  /**
   * Sets the virtual host used for cookie targeting, as opposed to the target host used for
   * connections.
   */
  public static void setJtsVirtualHost(HttpContext context, HttpHost jtsVirtualHost)
  {
    context.setAttribute(JTS_VIRTUAL_HOST, jtsVirtualHost);
  }
  
  /**
   * The path that pairs with the virtual host.
   */
  public static String getJtsVirtualHostPath(HttpContext context)
  {
    return (String)context.getAttribute(JTS_VIRTUAL_HOST_PATH);
  }
  
  public static void setJtsVirtualHostPath(HttpContext context, String jtsVirtualHostPath)
  {
    context.setAttribute(JTS_VIRTUAL_HOST_PATH, jtsVirtualHostPath);
  }
}
