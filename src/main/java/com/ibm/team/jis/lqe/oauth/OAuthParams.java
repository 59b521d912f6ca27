package com.ibm.team.jis.lqe.oauth;

import java.io.IOException;

import org.apache.http.params.HttpParams;

/**
 * Get and set OAuth request parameters.
 */
public class OAuthParams
{
  /**
   * Keys in HttpParams. OAuthHttpRequestInterceptor reads the trusted flag and the add-header flag
   * per request.
   */
  public static final String OAUTH_CONSUMER_TRUSTED                   = "com.ibm.team.jfs.app.oauth.consumerTrusted";
  public static final String OAUTH_INTERCEPTOR_ADD_AUTH_HEADER        = "com.ibm.team.jfs.app.oauth.interceptor.addAuthHeader";
  public static final String OAUTH_INTERCEPTOR_CHECK_FOR_OAUTH_ERRORS = "com.ibm.team.jfs.app.oauth.interceptor.checkForOAuthErrors";

  /**
   * Is the OAuth consumer trusted.
   *
   * @return OAuth consumer trusted flag.
   */
  public static boolean getOAuthConsumerTrusted(HttpParams params) throws IOException
  {
    // When unset, the consumer is treated as not trusted.
    return params.getBooleanParameter(OAUTH_CONSUMER_TRUSTED, false);
  }

  /**
   * Set whether the OAuth consumer is trusted.
   *
   * @param params OAuthParams.
   * @param value  OAuth consumer trusted flag.
   */
  public static void setOAuthConsumerTrusted(HttpParams params, boolean value)
  {
    // Stores a boxed Boolean, which getBooleanParameter reads back like a value from
    // setBooleanParameter.
    params.setParameter(OAUTH_CONSUMER_TRUSTED, value);
  }

  /**
   * Are OAuth Authorization header requests enabled.
   *
   * @return true if OAuth Authorization header requests are enabled.
   */
  public static boolean getOAuthHeaderHandlingEnabled(HttpParams params) throws IOException
  {
    // Defaults to true when unset, so a request must opt out to send no OAuth header.
    return params.getBooleanParameter(OAUTH_INTERCEPTOR_ADD_AUTH_HEADER, true);
  }

  /**
   * Set OAuth Authorization header requests enabled flag.
   *
   * @param params OAuthParams.
   * @param value   true if OAuth Authorization header requests are enabled.
   */
  public static void setOAuthHeaderHandlingEnabled(HttpParams params, boolean value)
  {
    params.setBooleanParameter(OAUTH_INTERCEPTOR_ADD_AUTH_HEADER, value);
  }

  /**
   * Is OAuth response validation enabled.
   *
   * @return true if OAuth response validation is enabled.
   */
  public static boolean getOAuthResponseValidationEnabled(HttpParams params) throws IOException
  {
    // Also defaults to true when unset, so response validation is opt-out.
    return params.getBooleanParameter(OAUTH_INTERCEPTOR_CHECK_FOR_OAUTH_ERRORS, true);
  }

  /**
   * Set OAuth response validation enabled flag.
   *
   * @param params OAuthParams.
   * @param value  true if OAuth response validation is enabled.
   */
  public static void setOAuthResponseValidationEnabled(HttpParams params, boolean value)
  {
    params.setBooleanParameter(OAUTH_INTERCEPTOR_CHECK_FOR_OAUTH_ERRORS, value);
  }

  /**
   * Only static helpers, so instances are never created.
   */
  private OAuthParams()
  {
    // nop
  }
}
