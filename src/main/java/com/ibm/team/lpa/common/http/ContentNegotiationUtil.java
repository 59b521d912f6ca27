package com.ibm.team.lpa.common.http;

import com.ibm.team.jfs.app.http.util.CharsetRange;
import com.ibm.team.jfs.app.http.util.EncodingRange;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.LanguageRange;
import com.ibm.team.jfs.app.http.util.MediaRange;

import org.apache.http.HttpRequest;

/**
 * Matches Accept-style headers against configured lists. Every method needs a non-null request and
 * list.
 */
public class ContentNegotiationUtil {
  

  /**
   * The regex test runs first, so a supported value that is not valid regex throws
   * PatternSyntaxException. The equality fallback catches values whose regex reading does not
   * match themselves. For example, "application/atom+xml" fails as a regex against itself but is
   * equal to itself.
   */
  private static boolean matches(String acceptType, String supportedAcceptType) {
    /* Need to support both regex and simple equality comparisons:
     * the supported type is used as a regex against the accepted type,
     * otherwise the two are compared ignoring case.
     */
    return acceptType.matches(supportedAcceptType) || 
      acceptType.toLowerCase().equals(supportedAcceptType.toLowerCase());
  }

  /**
   * Find the acceptable Content-Type based on the supported response content types,
   * and the Accept header.
   * Search through supported types for matches: if a match but q=0, look for another match.
   * A wildcard accepted type selects the first supported type.
   * 
   * Returns null if no match found
   */
  public static String getAcceptableResponseContentType(HttpRequest request, String[] supportedResponseContentTypes) {
    if(request == null) throw new IllegalArgumentException("HttpRequest argument 'request' must not be null"); 
    if(supportedResponseContentTypes == null) throw new IllegalArgumentException("String[] argument 'supportedResponseContentTypes' must not be null"); 
    // Ranges are visited in the order the parser returns them. The first range with any usable
    // match decides the result.
    for(MediaRange acceptContent : HttpParseUtil.parseAcceptContentHeaders(request)) {
      if(acceptContent.getType().equals("*") || acceptContent.getType().equals("*/*")) { //$NON-NLS-1$ //$NON-NLS-2$
        // A wildcard resolves to the first supported entry. An empty supported array therefore
        // throws ArrayIndexOutOfBoundsException here.
        return supportedResponseContentTypes[0];
      }
      for(String supportedContentType : supportedResponseContentTypes) {
        // A range with q=0 is passed over, and the search goes on to the next range.
        if(matches(acceptContent.getType(),supportedContentType) &&
           acceptContent.getQValue() != 0) {
          return supportedContentType;
        }
      }
    }
    return null;
  }

  /**
   * Find the acceptable charset based on the supported response content charsets,
   * and the Accept-Charset header.
   * A q value of 0 means not accepted; a wildcard selects the first supported charset.
   * 
   * Returns null if none found.
   */
  public static String getAcceptableResponseCharset(HttpRequest request, String[] supportedResponseCharsets) {
    if(request == null) throw new IllegalArgumentException("HttpRequest argument 'request' must not be null"); 
    if(supportedResponseCharsets == null) throw new IllegalArgumentException("String[] argument 'supportedResponseCharsets' must not be null"); 
    for(CharsetRange acceptCharset : HttpParseUtil.parseAcceptCharsetHeaders(request)) {
      if(acceptCharset.getType().equals("*") || acceptCharset.getType().equals("*/*")) { //$NON-NLS-1$ //$NON-NLS-2$
        return supportedResponseCharsets[0];
      }
      for(String supportedCharset : supportedResponseCharsets) {
        if(matches(acceptCharset.getType(),supportedCharset) &&
           acceptCharset.getQValue() != 0) {
          return supportedCharset;
        }       
      }
    }
    return null;
  }

  /**
   * Find the acceptable content-coding based on the supported response content encodings,
   * and the Accept-Encoding header.
   * A q value of 0 means not accepted; a wildcard selects the first supported encoding.
   * 
   * Returns null if none found.
   */
  public static String getAcceptableResponseEncoding(HttpRequest request, String[] supportedResponseEncodings) {
    if(request == null) throw new IllegalArgumentException("HttpRequest argument 'request' must not be null"); 
    if(supportedResponseEncodings == null) throw new IllegalArgumentException("String[] argument 'supportedResponseEncodings' must not be null"); 
    for(EncodingRange acceptEncoding : HttpParseUtil.parseAcceptEncodingHeaders(request)) {
      if(acceptEncoding.getType().equals("*") || acceptEncoding.getType().equals("*/*")) { //$NON-NLS-1$ //$NON-NLS-2$
        return supportedResponseEncodings[0];
      }
      for(String supportedCharset : supportedResponseEncodings) {
        if(matches(acceptEncoding.getType(),supportedCharset) &&
           acceptEncoding.getQValue() != 0) {

          return supportedCharset;
        }       
      }
    }
    return null;
  }

  /**
   * Find the acceptable content language based on the supported response content languages,
   * and the Accept-Language header.
   * Language values may be specific country code values or just a 2-letter language type
   * (e.g. es vs es-ES), or *, which selects the first supported language.
   * 
   * Returns null if none found.
   */
  public static String getAcceptableResponseLanguage(HttpRequest request, String[] supportedResponseLanguages) {
    if(request == null) throw new IllegalArgumentException("HttpRequest argument 'request' must not be null"); 
    if(supportedResponseLanguages == null) throw new IllegalArgumentException("String[] argument 'supportedResponseLanguages' must not be null"); 
    // Matching is on the whole tag. "es" and "es-ES" only match each other if one of the supported
    // entries is a regex that covers both.
    for(LanguageRange acceptLanguage : HttpParseUtil.parseAcceptLanguageHeaders(request)) {
      if(acceptLanguage.getType().equals("*") || acceptLanguage.getType().equals("*/*")) { //$NON-NLS-1$ //$NON-NLS-2$
        return supportedResponseLanguages[0];
      }
      for(String supportedLanguage : supportedResponseLanguages) {
        if(matches(acceptLanguage.getType(),supportedLanguage) &&
           acceptLanguage.getQValue() != 0) {
          return supportedLanguage;
        }       
      }
    }
    return null;
  }
  
  /**
   * Returns true when the request content type matches any supported entry. An empty array always
   * gives false.
   */
  public static boolean isSupportedRequestContentType(HttpRequest request, String[] supportedRequestContentTypes) {
    if (request == null) throw new IllegalArgumentException("HttpRequest argument 'request' must not be null"); 
    if (supportedRequestContentTypes == null) throw new IllegalArgumentException("String[] argument 'supportedRequestContentTypes' must not be null"); 
    for(String supportedContentType : supportedRequestContentTypes) {
      if (HttpParseUtil.isMimeTypeMatchesContentType(request, supportedContentType, null)) return true;
    }
    return false;
  }
  
}
