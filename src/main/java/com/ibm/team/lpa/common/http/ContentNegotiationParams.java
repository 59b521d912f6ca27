/*
 * Stores content negotiation settings as named entries in an HttpParams object, through static
 * getters and setters built on the AbstractParams helpers. The entries form three groups: an
 * on/off flag, configured supported lists and defaults, and negotiated results.
 * ContentNegotiationRequestInterceptor reads the supported lists and defaults once, when it is
 * constructed. On each request it reads the flag and writes the negotiated type and charset into
 * that request's params. List entries pass DELIMITER to the helpers when reading and when writing.
 */
package com.ibm.team.lpa.common.http;

import com.ibm.team.lpa.common.http.params.AbstractParams;

import org.apache.http.params.HttpParams;

public class ContentNegotiationParams extends AbstractParams
{
  private static final String DELIMITER = ",";
  
  /**
   * Parameter keys. Lookups go by these exact strings, so code that stores and code that reads an
   * entry must use the same constant.
   */
  private static final String 
    CONNEG_ENABLED_NAME = "com.ibm.team.lpa.common.http.connegEnabled",
    RESPONSE_CONTENT_SUPPORTED_TYPES_NAME = "com.ibm.team.jfs.app.http.response.content.supported.types",
    RESPONSE_CONTENT_SUPPORTED_CHARSETS_NAME = "com.ibm.team.jfs.app.http.response.content.supported.charsets",
    RESPONSE_CONTENT_SUPPORTED_LANGUAGES_NAME = "com.ibm.team.jfs.app.http.response.content.supported.languages",
    RESPONSE_CONTENT_SUPPORTED_ENCODINGS_NAME = "com.ibm.team.jfs.app.http.response.content.supported.encodings",
    RESPONSE_CONTENT_DEFAULT_TYPE_NAME  = "com.ibm.team.jfs.app.http.response.content.default.type",
    RESPONSE_CONTENT_DEFAULT_CHARSET_NAME  = "com.ibm.team.jfs.app.http.response.content.default.charset",
    RESPONSE_CONTENT_DEFAULT_LANGUAGE_NAME  = "com.ibm.team.jfs.app.http.response.content.default.language",
    RESPONSE_CONTENT_DEFAULT_ENCODING_NAME  = "com.ibm.team.jfs.app.http.response.content.default.encoding",
    REQUEST_CONTENT_SUPPORTED_TYPES_NAME = "com.ibm.team.jfs.app.http.request.content.supported.types",
    NEGOTIATED_CONTENT_TYPE_NAME = "com.ibm.team.jfs.app.http.negotiated.content.type",
    NEGOTIATED_CONTENT_CHARSET_NAME = "com.ibm.team.jfs.app.http.negotiated.content.charset",
    NEGOTIATED_CONTENT_LANGUAGE_NAME = "com.ibm.team.jfs.app.http.negotiated.content.language",
    NEGOTIATED_CONTENT_ENCODING_NAME = "com.ibm.team.jfs.app.http.negotiated.content.encoding";
  
  /**
   * Passes true as the fallback value, so negotiation runs unless the flag has been set to false.
   */
  public static boolean isConnegEnabled(HttpParams params) {
    return getBooleanParameter(params, CONNEG_ENABLED_NAME, true);
  }
  public static void setConnegEnabled(HttpParams params, boolean enabled) {
    setBooleanParameter(params, CONNEG_ENABLED_NAME, enabled);
  }

  /**
   * e.g. "text/html,text/*,text/plain"
   * 
   * @param params
   * @return response supported types or null
   */
  public static String[] getSupportedResponseContentTypes(HttpParams params) {
    // The matcher tries the entries in array order and a wildcard Accept picks element 0, so the
    // order of this list sets the priority.
    return getStringArrayParameter(params, RESPONSE_CONTENT_SUPPORTED_TYPES_NAME, DELIMITER);
  }
  /**
   * Must be called on the params before the interceptor is constructed from them to take effect
   * there.
   */
  public static void setSupportedResponseContentTypes(HttpParams params, String[] responseContentTypes) {
    setStringArrayParameter(params, RESPONSE_CONTENT_SUPPORTED_TYPES_NAME, responseContentTypes, DELIMITER);
  }
  /**
   * 
   * @param params
   * @return response supported charsets or null
   */
  public static String[] getSupportedResponseContentCharsets(HttpParams params) {
    // Same order rule as the types: a wildcard Accept-Charset selects the first entry.
    return getStringArrayParameter(params, RESPONSE_CONTENT_SUPPORTED_CHARSETS_NAME, DELIMITER);
  }
  public static void setSupportedResponseContentCharsets(HttpParams params, String[] responseContentCharsets) {
    setStringArrayParameter(params, RESPONSE_CONTENT_SUPPORTED_CHARSETS_NAME, responseContentCharsets, DELIMITER);
  }
  /**
   * e.g. "en" (two letter ISO language code (ISO-639), or "en-US", or "fr-FR" 
   * 
   * @param params
   * @return response supported languages or null
   */
  public static String[] getSupportedResponseContentLanguages(HttpParams params) {
    // Entries are compared by regex or by case-insensitive equality, so "en" alone does not accept
    // a client that asks for "en-US".
    return getStringArrayParameter(params, RESPONSE_CONTENT_SUPPORTED_LANGUAGES_NAME, DELIMITER);
  }
  public static void setSupportedResponseContentLanguages(HttpParams params, String[] responseContentLanguages) {
    setStringArrayParameter(params, RESPONSE_CONTENT_SUPPORTED_LANGUAGES_NAME, responseContentLanguages, DELIMITER);
  }
  /**
   * e.g. "compress", "gzip"
   * 
   * @param params
   * @return response supported encodings or null
   */
  public static String[] getSupportedResponseContentEncodings(HttpParams params) {
    return getStringArrayParameter(params, RESPONSE_CONTENT_SUPPORTED_ENCODINGS_NAME, DELIMITER);
  }
  public static void setSupportedResponseContentEncodings(HttpParams params, String[] responseContentEncodings) {
    setStringArrayParameter(params, RESPONSE_CONTENT_SUPPORTED_ENCODINGS_NAME, responseContentEncodings, DELIMITER);
  }
  /**
   * e.g. "text/html" 
   * @param params
   * @return default response content type
   */
  public static String getDefaultResponseContentType(HttpParams params) {
    // Stored as the negotiated type when a request has no Accept header.
    return getStringParameter(params, RESPONSE_CONTENT_DEFAULT_TYPE_NAME);
  }
  public static void setDefaultResponseContentType(HttpParams params, String responseContentTypes) {
    setParameter(params, RESPONSE_CONTENT_DEFAULT_TYPE_NAME, responseContentTypes);
  }
  /**
   * e.g. "us-ascii" 
   * @param params
   * @return default response charset or null
   */
  public static String getDefaultResponseContentCharset(HttpParams params) {
    // Stored as the negotiated charset when a request has no Accept-Charset header.
    return getStringParameter(params, RESPONSE_CONTENT_DEFAULT_CHARSET_NAME);
  }
  public static void setDefaultResponseContentCharset(HttpParams params, String responseContentCharsets) {
    setParameter(params, RESPONSE_CONTENT_DEFAULT_CHARSET_NAME, responseContentCharsets);
  }
  /**
   * e.g. "en" (two letter ISO language code (ISO-639), or "en-US", or "fr-FR"
   *  
   * @param params
   * @return response default languages or null
   */
  public static String getDefaultResponseContentLanguage(HttpParams params) {
    return getStringParameter(params, RESPONSE_CONTENT_DEFAULT_LANGUAGE_NAME);
  }
  public static void setDefaultResponseContentLanguage(HttpParams params, String responseContentLanguages) {
    setParameter(params, RESPONSE_CONTENT_DEFAULT_LANGUAGE_NAME, responseContentLanguages);
  }
  /**
   * e.g. "compress", "gzip" 
   * @param params
   * @return response default encodings or null
   */
  public static String getDefaultResponseContentEncoding(HttpParams params) {
    return getStringParameter(params, RESPONSE_CONTENT_DEFAULT_ENCODING_NAME);
  }
  public static void setDefaultResponseContentEncoding(HttpParams params, String responseContentEncodings) {
    setParameter(params, RESPONSE_CONTENT_DEFAULT_ENCODING_NAME, responseContentEncodings);
  }


  /**
   * e.g. "text/html,text/*,text/plain"
   * 
   * @param params
   * @return request supported types or null
   */
  public static String[] getSupportedRequestContentTypes(HttpParams params) {
    // Read by the interceptor constructor and passed to
    // ContentNegotiationUtil.isSupportedRequestContentType, which accepts a request whose content
    // type matches any one entry.
    return getStringArrayParameter(params, REQUEST_CONTENT_SUPPORTED_TYPES_NAME, DELIMITER);
  }
  public static void setSupportedRequestContentTypes(HttpParams params, String[] requestContentTypes) {
    setStringArrayParameter(params, REQUEST_CONTENT_SUPPORTED_TYPES_NAME, requestContentTypes, DELIMITER);
  }

  
  /**
   * A per-request result, written into the request's params, so it must be read from those params
   * and not from the configuration params.
   */
  public static String getNegotiatedContentType(HttpParams params) {
    return getStringParameter(params, NEGOTIATED_CONTENT_TYPE_NAME);
  }  
  /**
   * Overwrites any earlier value. The interceptor calls this at most once per request, with either
   * the matched type or the default.
   */
  public static void setNegotiatedContentType(HttpParams params, String negotiatedContentType) {
    setParameter(params, NEGOTIATED_CONTENT_TYPE_NAME, negotiatedContentType);
  }
  
  /**
   * Holds the default when no Accept-Charset header came, so a stored value does not by itself
   * show that the client named this charset.
   */
  public static String getNegotiatedContentCharset(HttpParams params) {
    return getStringParameter(params, NEGOTIATED_CONTENT_CHARSET_NAME);
  }
  public static void setNegotiatedContentCharset(HttpParams params, String negotiatedContentCharset) {
    setParameter(params, NEGOTIATED_CONTENT_CHARSET_NAME, negotiatedContentCharset);
  }
  
  /**
   * Like the other negotiated entries, this is read from the params of the request that was
   * negotiated.
   */
  public static String getNegotiatedContentLanguage(HttpParams params) {
    return getStringParameter(params, NEGOTIATED_CONTENT_LANGUAGE_NAME);
  }
  public static void setNegotiatedContentLanguage(HttpParams params, String NegotiatedContentLanguage) {
    setParameter(params, NEGOTIATED_CONTENT_LANGUAGE_NAME, NegotiatedContentLanguage);
  }  
  
  public static String getNegotiatedContentEncoding(HttpParams params) {
    return getStringParameter(params, NEGOTIATED_CONTENT_ENCODING_NAME);
  }
  public static void setNegotiatedContentEncoding(HttpParams params, String negotiatedContentEncoding) {
    setParameter(params, NEGOTIATED_CONTENT_ENCODING_NAME, negotiatedContentEncoding);
  }
  
}
