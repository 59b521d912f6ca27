/*
 * Defines the attribute names under which shared client objects and JTS host settings are stored
 * in an HttpContext; CommonContextUtil reads and writes each value by these keys and casts it back
 * to its type on the way out.
 */
package com.ibm.team.lpa.common;

public interface CommonContext
{
  /** name of attribute in HttpContext holding the ClientConnectionManager instance */
  public static final String COMMON_CONN_MANAGER = "com.ibm.team.lpa.common.connManager";
  public static final String COMMON_HTTP_CLIENT = "com.ibm.team.lpa.common.httpClient";
  public static final String COMMON_HTTP_CACHE = "com.ibm.team.lpa.common.httpCache";
  public static final String COMMON_HTTP_CACHE_RESPONSE = "com.ibm.team.lpa.common.httpCacheResponse";
  public static final String COMMON_ADMIN_CONTEXT = "com.ibm.team.lpa.common.adminContext";
  /**
   * Only the presence of this attribute matters: isAdminContext returns true for any non-null
   * value, and setAdminContext stores it on the admin context itself, not on the outer context.
   */
  public static final String COMMON_ADMIN_FLAG = "com.ibm.team.lpa.common.adminContextFlag";
  public static final String COMMON_JFS_ROOTSERVICES_UTIL = "com.ibm.team.lpa.common.jfsRootServicesUtil";
  public static final String COMMON_OAUTH_ACCESS_TOKEN_MAP = "com.ibm.team.lpa.common.oauthAccessTokenMap";
  public static final String COMMON_COOKIE_HEADERS = "com.ibm.team.lpa.common.cookieHeaders";
  
  /** name of attribute in HttpContext holding the HttpHost for the JTS */
  public static final String JTS_TARGET_HOST = "com.ibm.team.lpa.app.jtsTargetHost";
  /**
   * Every value here must stay distinct from the others, since they all share one HttpContext
   * attribute namespace and a repeated string would let two accessors overwrite each other.
   */
  public static final String JTS_TARGET_HOST_PATH = "com.ibm.team.lpa.app.jtsTargetHostPath";
  public static final String JTS_VIRTUAL_HOST = "com.ibm.team.lpa.app.jtsVirtualHost";
  public static final String JTS_VIRTUAL_HOST_PATH = "com.ibm.team.lpa.app.jtsVirtualHostPath";
}
