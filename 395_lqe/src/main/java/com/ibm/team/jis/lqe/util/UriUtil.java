package com.ibm.team.jis.lqe.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UriUtil {

  private static final char AMPERSAND = '&';
  private static final char EQUALS = '=';
  private static final char FWD_SLASH = '/';
  private static final char QUESTION_MARK = '?';
  private static final char HASH = '#';
  private static final char COLON = ':';

  private static final String URL_ENCODED_SPACE = "%20";
  private static final String UTF_8 = "UTF-8";

  private static final String EMPTY_STRING = "";

  private static final String SCHEME_POSTFIX = "://";

  private static final Log _logger = LogFactory.getLog(UriUtil.class.getName());

  public static String normalize(String uri) throws URISyntaxException {
    if (uri == null || uri.length() == 0) {
      return uri;
    }

    StringBuilder strBuilder = new StringBuilder();

    URI workingUri = new URI(uri);
    if (workingUri.isAbsolute() && !workingUri.isOpaque()) {
      String scheme = workingUri.getScheme().toLowerCase();

      strBuilder.append(scheme);
      strBuilder.append(SCHEME_POSTFIX); // scheme delimiter
      strBuilder.append(workingUri.getHost().toLowerCase());

      int port = workingUri.getPort();
      if (port != -1) {
        strBuilder.append(COLON);
        strBuilder.append(port);
      }

      String path = workingUri.getRawPath();
      strBuilder.append((path == null || path.length() == 0) ? FWD_SLASH : path);

      // if the query is null then rawQuery() will also return null
      String query = workingUri.getRawQuery();
      if (query != null && query.length() > 0) {
        strBuilder.append(QUESTION_MARK);
        strBuilder.append(query);
      }

      return strBuilder.toString();

    } else {
      throw new IllegalArgumentException("uri must be absolute and not opaque");
    }
  }

  ////// Various methods used to deal with the formatting of url strings ////////////

  public static String trimTrailingSlash(String uri) {
    if (uri == null) {
      return uri;
    }

    uri = uri.trim();

    // Trims whitespace first, then removes at most one slash or backslash. "/" becomes "".
    if (uri.endsWith("/") || uri.endsWith("\\")) {
      int len = uri.length();
      if (len > 1) {
        return uri.substring(0, len - 1);
      }
      uri = new String();
    }
    return uri;
  }

  public static String trimLeadingSlash(String uri) {
    if (uri == null) {
      return uri;
    }

    uri = uri.trim();

    if (uri.startsWith("/") || uri.startsWith("\\")) {
      if (uri.length() > 1) {
        return uri.substring(1);
      }
      uri = new String();
    }
    return uri;
  }

  public static String trimScheme(String uri) {
    if (uri == null) {
      return uri;
    }
    uri = uri.trim();

    // Cuts at the first "://" anywhere in the string, not only at the start.
    int i = uri.indexOf(SCHEME_POSTFIX);
    if (i < 0) {
      return uri;
    } else {
      return uri.substring(i + SCHEME_POSTFIX.length());
    }
  }

  public static String trimSlashes(String uri) {
    return trimTrailingSlash(trimLeadingSlash(uri));
  }


  ///// convenience methods for URL encoding and decoding //////

  public static String encode(String str) {
    if (str == null) {
      throw new IllegalArgumentException("str must not be null");
    }

    String newStr = null;
    try {
      newStr = URLEncoder.encode(str, UTF_8);
    } catch (java.io.UnsupportedEncodingException e) {
      String msg = String.format(
          "An encoding error occurred during the %s encoding of string \"%s\". The exception message is \"%s\".",
          UTF_8, str, e.getMessage());
      _logger.error(msg);
      return msg;
    }

    // URLEncoder encodes spaces as +'s, so replace the +'s in newStr with %20
    return newStr.replace("+", URL_ENCODED_SPACE);
  }

  public static String decode(String str) {
    if (str == null) {
      throw new IllegalArgumentException("str must not be null");
    }

    // replace %20 with +'s, which URLDecoder decodes as spaces
    str = str.replace(URL_ENCODED_SPACE, "+");

    try {
      return URLDecoder.decode(str, UTF_8);
    } catch (java.io.UnsupportedEncodingException e) {
      String msg = String.format(
          "An encoding error occurred during the %s encoding of string \"%s\". The exception message is \"%s\".",
          UTF_8, str, e.getMessage());
      _logger.error(msg);
      return msg;
    }
  }

  ////// URI parsing methods. ////////////////////////////////////

  /**
   * Creates a relative URI from a string that may have a non-null scheme, authority, and other
   * attributes. Only the raw path, query and fragment are kept. If the path does not begin with a
   * '/', this method adds a '/' to the beginning of the resulting URI.
   *
   * @throws java.net.URISyntaxException
   */
  public static URI toRelativeUri(String str) throws URISyntaxException {
    URI uri = new URI(str);

    // ensure that paths are always appended to a '/' and rawQuery values
    // are not decoded
    uri = fromComponents(null, null, -1, uri.getRawPath(), uri.getRawQuery(), uri.getRawFragment());

    return uri;
  }

  public static String toRelativeUri(String str, boolean decode) throws URISyntaxException {

    URI uri = new URI(str);

    // ensure that paths are always appended to a '/' and rawQuery values
    // are not decoded
    uri = fromComponents(null, null, -1, uri.getRawPath(), uri.getRawQuery(), uri.getRawFragment());

    if (decode) {
      // The whole relative string is decoded, so escaped '&', '=' or '?' in the query become
      // indistinguishable from delimiters.
      return decode(uri.toString());
    }
    return uri.toString();
  }

  /**
   * Create a URI from the specified components. If the scheme or host is null or empty, the scheme,
   * host and port are ignored. If path is null or empty, then "/" is used. The query and fragment
   * are trimmed, with any leading '?' left as is. Note that a leading '/' delimiter is trimmed
   * from the specified path argument.
   *
   * @param scheme
   * @param hostname
   * @param port
   * @param path
   * @param query
   * @param fragment
   * @throws java.net.URISyntaxException
   */
  public static URI fromComponents(String scheme, String hostname, int port, String path, String query,
      String fragment) throws URISyntaxException {

    StringBuilder strBuilder = new StringBuilder();

    // scheme and hostname must be non-null and non-empty or else everything else
    // is ignored
    if (scheme != null && hostname != null && scheme.trim().length() > 0
        && hostname.trim().length() > 0) {
      strBuilder.append(scheme.trim());
      strBuilder.append(SCHEME_POSTFIX);

      strBuilder.append(hostname.trim());

      if (port != -1) {
        strBuilder.append(COLON);
        strBuilder.append(Integer.toString(port));
      }
    }

    // The leading slash is stripped and one '/' is always added, so "a" and "/a" both become "/a"
    // and an empty path becomes "/".
    path = UriUtil.trimLeadingSlash(path);
    strBuilder.append(FWD_SLASH);
    if (path != null && path.length() > 0) {
      strBuilder.append(path);
    }

    if (query != null && query.trim().length() > 0) {
      strBuilder.append(QUESTION_MARK);
      strBuilder.append(query.trim());
    }

    if (fragment != null && fragment.trim().length() > 0) {
      strBuilder.append(HASH);
      strBuilder.append(fragment.trim());
    }

    // The single-argument constructor parses the string as already escaped. Query or fragment text
    // with illegal characters throws URISyntaxException here instead of being encoded.
    URI uri = new URI(strBuilder.toString());
    return uri;
  }

  /**
   * Parse the contents of the query portion of a URI.
   *
   * @param query
   * @return Returns a Map<String, String[]> where each key corresponds to a request parameter Key,
   *         along with an array of each associated Values.
   */
  public static Map<String, String[]> parseQueryParameters(String query) {
    HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

    if (query == null || query.length() == 0) {
      return new HashMap<String, String[]>();
    }

    // we want to ignore leading ampersands so if a query does not
    // begin with an ampersand add one in order to to ensure the query
    // parsing doesn't gather that first param under the empty key
    if (query.charAt(0) != AMPERSAND) {
      query = new StringBuilder(String.valueOf(AMPERSAND)).append(query).toString();
    }

    // each parameter is delimited by a '&'
    int masterNdx = 0;
    // Empty segments are not skipped. "a&&b" or a trailing '&' adds the empty key with value "".
    // Repeated keys collect their values in order of appearance, and nothing is URL-decoded.
    while (masterNdx < query.length()) {
      String parm = EMPTY_STRING;

      // walk thru the query parsing each param, one-at-a-time
      // account for value that maybe empty string
      int startNdx = masterNdx + 1;
      int endNdx = query.indexOf(AMPERSAND, startNdx);
      if (endNdx == -1) { // last param in query
        parm = query.substring(startNdx);
        masterNdx = query.length();
      } else {
        parm = query.substring(startNdx, endNdx);
        masterNdx = endNdx;
      }

      // parse parameter
      loadParmInMap(parm, map);
    }

    // turn map of values into a map of arrays
    HashMap<String, String[]> newMap = new HashMap<String, String[]>(map.size());
    Iterator<String> iter = map.keySet().iterator();

    while (iter.hasNext()) {

      // create a String array of values for the Map entry
      String key = iter.next();
      ArrayList<String> list = map.get(key);
      String[] strings = new String[list.size()];
      for (int i = 0; i < list.size(); i++) {
        strings[i] = list.get(i);
      }
      newMap.put(key, strings);
    }

    return newMap;
  }

  /**
   * Returns all parameters in a query string
   *
   * @param parmMap A non-null map of values to convert into a query string
   * @return a non-null string
   */
  public static String queryString(Map<String, String[]> parmMap) {
    return queryString(parmMap, null);
  }

  /**
   * Return true if for the specified uri contains a query.
   *
   * @param uri
   */
  public static boolean hasQuery(String uri) {
    URI requestUri = null;
    try {
      requestUri = new URI(uri);
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(String.format(
          "Invalid URI \"%s\" specified in request. Exception message: \"%s\"", uri, e.getMessage()));
    }
    if (requestUri.getQuery() != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns all parameters in a query string that are not parameters listed in the exclude array.
   *
   * @param parmMap A non-null map of values to convert into a query string; the map and query
   *        string do not contain the leading '?'.
   * @param exclude An optional array of parameters to exclude from the constructed query string
   * @return a non-null string
   */
  public static String queryString(Map<String, String[]> parmMap, String[] exclude) {
    if (parmMap == null) {
      throw new IllegalArgumentException("parmMap must not be null");
    }

    // Output order follows the map's iteration order. Keys and values are appended without
    // encoding.
    StringBuffer buf = new StringBuffer(256);
    Iterator<Map.Entry<String, String[]>> iter = parmMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, String[]> entry = iter.next();
      String key = entry.getKey();

      boolean includeParm = true;
      if (exclude != null) {
        // if the current key is not in the 'exclude' array then include it
        for (String parm : exclude) {
          // Exclusion is an exact, case-sensitive match on the key.
          if (key.equals(parm)) {
            includeParm = false;
            break;
          }
        }
      }

      if (includeParm) {

        for (String value : entry.getValue()) {
          // precede each query parameter with the query delimiter unless
          // it is first in the query string
          if (buf.length() != 0) {
            buf.append(AMPERSAND);
          }

          buf.append(key);
          buf.append(EQUALS);
          buf.append(value);
        }
      }
    }

    return buf.toString();
  }

  public static String getAppContext(URI uri) {

    if (uri == null) {
      return null;
    }

    if (!uri.isAbsolute()) {
      return null;
    }

    String path = uri.getPath();
    if (path == null || path.length() == 0) {
      return null;
    }

    int ndx = path.indexOf('/', 1);
    if (ndx == -1) {
      return path;
    }
    return path.substring(0, ndx);
  }

  public static boolean isAbsoluteUri(String string) {
    try {
      URI uri = new URI(string);
      return uri.isAbsolute();
    } catch (Exception e) {
      // not a parsable URI, so not an absolute one
    }

    return false;
  }

  /**
   * Load a parameter into a map that contains lists of values keyed off the parameter name.
   *
   * @param parm
   * @param map
   */
  private static void loadParmInMap(String parm, HashMap<String, ArrayList<String>> map) {

    // split parm into key and value
    int equals = parm.indexOf(EQUALS);
    String key = null;
    String value = EMPTY_STRING;
    if (equals == -1) {
      key = parm;
    } else if (equals == (parm.length() - 1)) {
      key = parm.substring(0, equals);
    } else {
      key = parm.substring(0, equals);
      value = parm.substring(equals + 1);
    }

    ArrayList<String> mapValue = map.get(key);
    if (mapValue == null) {
      mapValue = new ArrayList<String>();
      map.put(key, mapValue);
    }
    mapValue.add(value);
  }

  /**
   * Prevents instantiation of this class.
   */
  private UriUtil() {
    throw new UnsupportedOperationException("Instance creation is not supported.");
  }
}
