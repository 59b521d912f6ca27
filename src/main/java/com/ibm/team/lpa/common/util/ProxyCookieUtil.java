package com.ibm.team.lpa.common.util;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.http.util.CookieUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpDateGenerator;

/**
 * Utilities for adding/removing cookies to/from proxied HTTP requests.
 */
public class ProxyCookieUtil {

  /**
   * This is the HTTP date layout of a Set-Cookie expires attribute. The US locale keeps day and
   * month names in English whatever the default locale, and the zone is pinned to GMT below.
   */
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat(
      "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
  static {
    DATE_FORMAT.setTimeZone(HttpDateGenerator.GMT);
  }

  private static final String COOKIE_NAME = "lpa-proxy-cookies"; //$NON-NLS-1$

  /** Set cookies on a request from a sequence of cookie headers. */
  public static void setRequestCookies(HttpRequest request, Header[] cookieHeaders)
    throws UnsupportedEncodingException {

    // parse cookie headers until we find the one we need to set
    for (Header curHeader : cookieHeaders) {
      // The pattern accepts pairs split by ";" with or without one following space.
      for (String cookie : curHeader.getValue().split("; ?")) { //$NON-NLS-1$
        // A limit of 2 keeps any '=' inside the value, so "k=a=b" gives name "k" and value "a=b".
        String[] nameValue = cookie.split("=", 2); //$NON-NLS-1$
        // Every matching pair adds its own decoded Cookie header.
        if (nameValue[0].equals(COOKIE_NAME)) {
          // decode the set of cookies and add them to the request
          request.addHeader("Cookie", URLDecoder.decode(nameValue[1], "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
    }
  }

  /**
   * Set/update the proxy cookie map based on response cookies.
   */
  public static void setResponseCookies(HttpResponse response, HttpRequest request,
    Header[] setCookieHeaders) throws ParseException, UnsupportedEncodingException {

    // get existing cookie values
    Map<String, String> proxyCookieValue = getProxyCookieValueMap(request);

    // apply the response headers to the map
    boolean updateCookie = false;
    for (Header curHeader : setCookieHeaders) {
      // Any Set-Cookie header, even an expired one, forces the proxy cookie to be rewritten. An
      // empty array writes nothing.
      updateCookie = true;

      String setCookieString = curHeader.getValue();
      String[] setCookieParts = setCookieString.split("; ?"); //$NON-NLS-1$

      // get the actual cookie value
      String cookieValue = setCookieParts[0];
      String[] cookieNameValue = cookieValue.split("=", 2); //$NON-NLS-1$

      // check for expiration date, removing if expired
      boolean cookieExpired = false;
      for (int i = 1; i < setCookieParts.length; i++) {
        String[] propNameValue = setCookieParts[i].split("=", 2); //$NON-NLS-1$
        // The attribute name is matched case-sensitively. An expired cookie is dropped from the
        // map and not put back.
        if (propNameValue[0].equals("expires")) { //$NON-NLS-1$
          Date expireDate = DATE_FORMAT.parse(propNameValue[1]);
          Date curDate = new Date();
          if (curDate.after(expireDate)) {
            proxyCookieValue.remove(cookieNameValue[0]);
            cookieExpired = true;
          }
        }
      }

      if (!cookieExpired) {
        // A repeated name overwrites the earlier value, so the last header wins.
        proxyCookieValue.put(cookieNameValue[0], cookieNameValue[1]);
      }
    }

    // replace lpa-proxy-cookie header on the response with updates
    if (updateCookie) {

      String value = ""; //$NON-NLS-1$
      // HashMap gives no fixed order. For {a=1, b=2}, value is "a=1; b=2", which is encoded as
      // "a%3D1%3B+b%3D2".
      for (String curKey : proxyCookieValue.keySet()) {
        if (!value.equals("")) { //$NON-NLS-1$
          value += "; "; //$NON-NLS-1$
        }
        value += curKey + "=" + proxyCookieValue.get(curKey); //$NON-NLS-1$
      }

      String contextPath = RequestParams.getContextPath(request.getParams());
      response.addHeader("Set-Cookie", COOKIE_NAME + "=" +
        URLEncoder.encode(value, "UTF-8") + "; " + "Path=" + contextPath);
    }
  }

  /**
   * Clear the proxy cookies from the response. Sets the expiry date to 0 so the browser will purge the cookie.
   */
  public static void clearProxyCookies(HttpResponse response, String contextPath) {
    // An expiry at epoch zero is already past, so the client drops the cookie.
    CookieUtil.setCookieHeader(response, COOKIE_NAME, null, contextPath, new Date(0));
  }

  // get the existing map of proxy cookie values (dedups)
  private static Map<String, String> getProxyCookieValueMap(HttpRequest request)
    throws UnsupportedEncodingException {

    String proxyCookieString = null;

    // look for existing cookie
    for (Header curHeader : request.getHeaders("Cookie")) { //$NON-NLS-1$
      for (String cookie : curHeader.getValue().split("; ?")) { //$NON-NLS-1$

        // look for the cookie we need to set
        String[] nameValue = cookie.split("=", 2); //$NON-NLS-1$
        if (nameValue[0].equals(COOKIE_NAME)) {
          // decode the set of cookies we find
          proxyCookieString = URLDecoder.decode(nameValue[1], "UTF-8"); //$NON-NLS-1$
          // This break leaves only the inner loop. A match in a later Cookie header replaces an
          // earlier one.
          break;
        }
      }
    }

    // parse to a map
    Map<String, String> proxyCookieValue = new HashMap<String, String>();
    if (proxyCookieString != null) {
      for (String curCookie : proxyCookieString.split("; ?")) { //$NON-NLS-1$
        String[] cookieNameValue = curCookie.split("=", 2); //$NON-NLS-1$
        proxyCookieValue.put(cookieNameValue[0], cookieNameValue[1]);
      }
    }

    return proxyCookieValue;
  }

}
