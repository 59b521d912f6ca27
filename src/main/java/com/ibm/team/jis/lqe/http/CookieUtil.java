package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.util.DateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A utility class for parsing and generating cookies based on the RFCs 2965
 * and 2109.
 */
public class CookieUtil {
  /**
   * Throwing here also stops creation through reflection, not only through ordinary calls.
   */
  private CookieUtil() {
    throw new UnsupportedOperationException("Instance creation is not supported.");
  }

  /**
   * Parses a cookie header value and return a list of its POJO representative.
   * Callers should have a very good reason for calling this method as it is and
   * should have a thorough understanding of the syntax and semantics of cookies as
   * defined in RFCs 2109, and 2965 before using this.
   *
   * @param cookieHeaderVal
   *          a valus of a cookie header, possibly of Version 0, 1, or a
   *          combination of both. No attempt to normalize the (cookie) version is
   *          made, so the caller gets the cookies exactly as they were sent.
   * @return a <code>List</code> of instances or <code>Cookie</code>
   */
  public static List<Cookie> extractCookies(String cookieHeaderVal) {
    ArrayList<Cookie> cookies = new ArrayList<Cookie>(5);
    String cookieName = null,
           cookieValue = null,
           cookiePath = null,
           cookieDomain = null;
    // -1 means no $Version seen; a version applies only to the next cookie read and is then reset.
    int cookieVersion = -1;
    Cookie parsedCookie = null;

    // A null or blank header gives an empty token list, so the result is then an empty list, never
    // null.
    for (NameValuePair attrPair : tokenizeCookieString(cookieHeaderVal)) {
      String attr = attrPair.getName(),
             value = attrPair.getValue().length() != 0 ? attrPair.getValue() : null;

      // Attribute names are compared ignoring case, so "$path" is handled like "$Path".
      if (attr.equalsIgnoreCase("$Version")) {
        // Handle the version indicator
        if (value != null) {
          try {
            // A version that is not a whole number, such as "1a", is ignored.
            cookieVersion = Integer.parseInt(value);
          } catch (NumberFormatException e) {
            // Numeric value is not parseable.
          }
        }
      } else if (attr.equalsIgnoreCase("$Path")) {
        // Handle the path
        if (value != null) {
          cookiePath = value;
        }
      } else if (attr.equalsIgnoreCase("$Domain")) {
        // Handle the domain
        if (value != null) {
          cookieDomain = value;
        }
      } else if (attr.startsWith("$")) {
        // Some other attribute name begins with $. They are ignored
      } else {
        // Handle (and multiple) key-value pairs. Each of the previously read path
        // and domain values are assigned to them.
        if (parsedCookie != null) {
          // $Version applies to the cookie after it, while $Path and $Domain apply to the cookie
          // before them; e.g. "$Version=1; a=x; $Path=/p; b=y" gives a version 1 and path /p, and
          // b neither.
          if (cookiePath != null) {
            parsedCookie.setPath(cookiePath);
            // Cleared so a path or domain never carries over to a later cookie.
            cookiePath = null;
          }
          if (cookieDomain != null) {
            parsedCookie.setDomain(cookieDomain);
            cookieDomain = null;
          }

          cookies.add(parsedCookie);
          parsedCookie = null;
        }
        cookieName = attr;
        cookieValue = null;
        try {
          if (value != null) {
            // Values are percent-decoded as UTF-8, e.g. "a%20b" and "a+b" both become "a b".
            cookieValue = URLDecoder.decode(value, "UTF-8");
          }
        } catch (UnsupportedEncodingException e) {
          // Non-escape character return as it came
          cookieValue = value;
        }
        // A name the servlet Cookie class rejects throws IllegalArgumentException out of this
        // method.
        parsedCookie = new Cookie(cookieName, cookieValue != null ? cookieValue : "");
        if (cookieVersion != -1) {
          parsedCookie.setVersion(cookieVersion);
          cookieVersion = -1;
        }
      }
    }

    // handle the last cookie
    if (parsedCookie != null) {
      // Same rule as in the loop: trailing $Path and $Domain go to the last cookie.
      if (cookiePath != null) {
        parsedCookie.setPath(cookiePath);
        cookiePath = null;
      }
      if (cookieDomain != null) {
        parsedCookie.setDomain(cookieDomain);
        cookieDomain = null;
      }
      cookies.add(parsedCookie);
      parsedCookie = null;
    }

    return cookies;
  }

  /**
   * Converts an enumeration of strings representative of cookie header values
   * to an array of <code>Cookie</code>. This can be used by implementations of
   * {@link javax.servlet.http.HttpServletRequest#getCookies()} to convert the
   * headers to the array of cookies.
   *
   * @param cookieHeaders
   *          an <code>Enumeration</code> of the <code>String</code>
   *          representations of the cookie headers
   * @return an array of cookies parsed from the headers, or <code>null</code>
   *         if <code>cookieHeaders</code> is <code>null</code> or no cookies
   *         were found.
   * @see #extractCookies(String)
   */
  public static Cookie[] getCookies(Enumeration<String> cookieHeaders) {
    if (cookieHeaders == null) {
      // Returns null rather than an empty array, matching HttpServletRequest.getCookies() when no
      // cookies exist.
      return null;
    }

    List<Cookie> cookies = new ArrayList<Cookie>(5);
    while (cookieHeaders.hasMoreElements()) {
      String cookieVal = cookieHeaders.nextElement();
      // Headers are concatenated in order; cookies with the same name are all kept.
      cookies.addAll(extractCookies(cookieVal));
    }
    int length = cookies.size();
    if (length == 0) {
      return null;
    }
    return cookies.toArray(new Cookie[length]);
  }

  /**
   * Sets a cookie header to be sent back to the client with the response.
   *
   * @param response
   *          the <code>HttpReponse</code> object
   * @param value
   *          the value of the cookie
   */
  public static void setCookieHeader(HttpResponse response, String key, String value, String cookiePath,
      Date expiration, Boolean secure) {
    String cookieValue = createSetCookieHeader(key, value, cookiePath, expiration, secure);

    // addHeader rather than setHeader, so several cookies on one response each get their own
    // header.
    response.addHeader("set-cookie", cookieValue);
  }


  /**
   * Sets a cookie header to be sent back to the client with the response.
   *
   * @param response
   *          the <code>HttpReponse</code> object
   * @param value
   *          the value of the cookie
   */
  public static void setCookieHeader(HttpServletResponse response, String key, String value, String cookiePath,
      Date expiration, Boolean secure) {
    String cookieValue = createSetCookieHeader(key, value, cookiePath, expiration, secure);

    // addHeader rather than setHeader, so several cookies on one response each get their own
    // header.
    response.addHeader("set-cookie", cookieValue);
  }

  /**
   * Creates a cookie string that can be sent back to the client.
   *
   * @param key
   *          the key of the cookie
   * @param value
   *          the value of the cookie
   * @param expiration
   *          when the cookie should be removed
   * @param cookiePath
   *          which server paths will receive this cookie on the future
   * @return a string with the cookie in the correct format
   */
  public static String createSetCookieHeader(String key, String value, String cookiePath, Date expiration,
      Boolean secure) {
    String cookieValue = null;

    // Check that the key is present
    if (key == null) {
      throw new IllegalArgumentException("key must not be null");
    }

    // Check if the value is present.
    if (value != null && value.length() > 0) {

      // The value is UTF-8 URL-encoded, matching the decoding done when
      // the cookie is parsed.
      try {
        // URLEncoder turns a space into "+", which extractCookies decodes back to a space; e.g. "a
        // b/c" becomes "a+b%2Fc".
        value = URLEncoder.encode(value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        // Ignore and treat as non-escaped text
      }

      // e.g. ("sid", "a b", "/app", null, true) gives "sid=a+b; Version=1; path=/app; HttpOnly;
      // secure".
      cookieValue = String.format("%s=%s; Version=1", key, value);
    } else {
      cookieValue = String.format("%s=", key);
    }

    // Check if an expiration date was entered
    if (expiration != null) {
      cookieValue = String.format("%s; expires=%s", cookieValue, DateUtil.formatTimeRFC822(expiration));
    }

    // Check if a cookie path was entered
    if (cookiePath != null && cookiePath.length() > 0) {
      cookieValue = String.format("%s; path=%s", cookieValue, cookiePath);
    }

    // invalidate javascript access and, if requested, make sure that the cookie is only sent over HTTPS
    cookieValue = String.format("%s; %s", cookieValue, "HttpOnly");
    // secure must not be null, since it is unboxed here.
    if (secure) {
      cookieValue = String.format("%s; %s", cookieValue, "secure");
    }
    return cookieValue;
  }

  // ================== Private helper methods beyond this point ===================

  /**
   * Tokenize and parse the cookie string into a list of key-value pairs. The
   * name-value pairs are separated by `;` or `,` and each attribute value pair
   * may be delimited by a `=`. The value may either be enclosed in double-quotes
   * or not. In case of the former, double-quotes and comma characters are handled
   * correctly.
   *
   * @param cookieString
   *          the string representative of the cookie. The value may be empty,
   *          `null`, or just spaces in which case an empty list is returned.
   * @return a <code>List</code> of key-value pairs representing the parsed
   *         tokens. This may be empty, but never <code>null</code>.
   */
  private static List<NameValuePair> tokenizeCookieString(String cookieString) {
    ArrayList<NameValuePair> attrList = new ArrayList<NameValuePair>(7);

    if (cookieString == null || cookieString.trim().length() == 0) {
      return attrList;
    }

    cookieString = cookieString.trim();
    int cookieLen = cookieString.length();

    StringBuffer nameBuf = new StringBuffer(29),
                 valueBuf = new StringBuffer(29);

    // BEGIN_NAME reads name characters, BEGIN_VALUE an unquoted value, BEGIN_QUOTE a quoted value;
    // END_QUOTE skips to the next separator, and END_NAME and END_VALUE store the pair.
    final byte BEGIN_NAME = 0,
               END_NAME = 1,
               BEGIN_VALUE = 2,
               END_VALUE = 3,
               BEGIN_QUOTE = 4,
               END_QUOTE = 5;

    byte state = BEGIN_NAME;

    // e.g. `a=1; b="x;y"` gives ("a", "1") and ("b", "x;y"): separators inside quotes are kept as
    // value text.
    for (int stringNdx = 0; stringNdx < cookieLen; stringNdx++) {
      char ch = cookieString.charAt(stringNdx);
      switch (state) {
      case BEGIN_NAME:
        if (ch == '=') {
          state = BEGIN_VALUE;
        } else if (ch == ';' || ch == ',') {
          state = END_NAME;
        } else if (!Character.isWhitespace(ch)) {
          // Whitespace is dropped anywhere in a name or unquoted value, e.g. "a b=c d" gives
          // ("ab", "cd").
          nameBuf.append(ch);
        }
        break;
      case BEGIN_VALUE:
        if (ch == '"') {
          state = BEGIN_QUOTE;
        } else if (ch == ';' || ch == ',') {
          state = END_VALUE;
        } else if (!Character.isWhitespace(ch)) {
          valueBuf.append(ch);
        }
        break;
      case BEGIN_QUOTE:
        // Only a backslash before a double quote is an escape; other backslashes stay in the value
        // as they are.
        if (ch == '\\' && stringNdx + 1 < cookieLen && cookieString.charAt(stringNdx + 1) == '"') {
          // Process the escaped '"' character and add to the value
          ch = cookieString.charAt(++stringNdx);
          valueBuf.append(ch);
        } else if (ch == '"') {
          state = END_QUOTE;
        } else {
          valueBuf.append(ch);
        }
        break;
      case END_NAME:
      case END_VALUE:

        attrList.add(new BasicNameValuePair(nameBuf.toString(), valueBuf.toString()));
        nameBuf.delete(0, nameBuf.length());
        valueBuf.delete(0, valueBuf.length());

        state = BEGIN_NAME;
        break;
      case END_QUOTE:
        // Characters after a closing quote up to the next separator are discarded.
        if (ch == ';' || ch == ',') {
          state = END_VALUE;
        }
        break;
      }
    }

    // Handle the case of a single name with or without a value
    if (nameBuf.length() > 0) {
      // The last pair is only added when its name is not empty.
      attrList.add(new BasicNameValuePair(nameBuf.toString(), valueBuf.length() != 0 ? valueBuf.toString() : ""));
    }

    return attrList;
  }
}

// vim:sw=2:ai
