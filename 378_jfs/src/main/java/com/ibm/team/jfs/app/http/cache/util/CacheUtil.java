/*
 * Shared helpers for an HTTP cache: an enum of lookup outcomes and reasons a response is not
 * stored, each with readable text; splitting of comma-separated header values; the current time as
 * a java.sql.Date; and removal of connection-level headers. All methods are static and keep no
 * state beyond a logger.
 */
package com.ibm.team.jfs.app.http.cache.util;

import com.ibm.team.jfs.app.http.util.HttpParseUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpMessage;

public class CacheUtil {

  /**
   * Outcome codes for cache handling; the NOSTORE constants say why a response is not stored, and
   * getMessage returns the text for each.
   */
  public enum CacheCondition {
    OK("OK"),
    BYPASS("CACHE BYPASS"),
    HIT("CACHE HIT"),
    HIT_NOTMODIFIED("CACHE HIT - NOT MODIFIED"),
    HIT_REVALIDATE("CACHE HIT - REVALIDATE"),
    MISS("CACHE MISS"),
    INVALID_HIT("INVALID HIT"),
    NOSTORE_DIRECTIVE("no-store response directive"),
    NOSTORE_PRIVATE("private response directive"),
    NOSTORE_NOT_IMPLICIT("Not implicitly cacheable and lacks expiration header/explicit cache directives"),
    NOSTORE_CODE("Unsupported status code"),
    NOSTORE_RESPONSE_HEADER("Unsupported response header"),
    NOSTORE_AUTH_HEADER("Request has Authorization header and response lacks \'public\', \'must-revalidate\', or \'s-maxage\' directive"),
    NOSTORE_METHOD("Uncacheable method");

    private final String _message;

    private CacheCondition(String message) {
      _message = message;
    }

    public String getMessage() {
      return _message;
    }
  }

  private static final CacheLog logger = new CacheLog(LogFactory.getLog(CacheUtil.class));

  /**
   * Splits the header value on commas outside double quotes, so "no-cache, max-age=60" yields
   * no-cache and " max-age=60" with its space kept.
   */
  public static List<String> getHeaderValues(String headerName, HttpMessage message) {
    final List<String> values = new ArrayList<String>();
    final String value = HttpParseUtil.getHeaderValue(headerName, message);
    // split on commas that are not inside double quotes
    for (final String _value : value.split(",(?=([^\"]*\"[^\"]*\")*(?![^\"]*\"))")) {
      // Drops empty pieces, such as the one between two adjacent commas.
      if (_value.length() > 0) {
        values.add(_value);
      }
    }
    return values;
  }

  public static Date now() {
    return new Date(System.currentTimeMillis());
  }

  /**
   * Removes headers that apply to a single connection, plus Age, from the given message.
   */
  public static void clearHopByHopHeaders(HttpMessage message) {
    message.removeHeaders("Age");
    message.removeHeaders("Connection");
    message.removeHeaders("Keep-Alive");
    message.removeHeaders("Proxy-Authenticate");
    message.removeHeaders("Proxy-Authorization");
    message.removeHeaders("TE");
    message.removeHeaders("Trailer");
    message.removeHeaders("Transfer-Encoding");
    message.removeHeaders("Upgrade");

  }

}
