/*
 * Enumerates five HTTP request methods as fixed constants.
 */
package com.ibm.team.jfs.app.http.cache.util;

public enum Method {
  GET,
  HEAD,
  POST,
  PUT,
  DELETE;
}
