package com.ibm.team.jis.lqe.oauth;

import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;

import org.apache.http.protocol.HttpContext;

/**
 * Get and set the OAuth consumer and OAuth provider properties for building OAuth authorization headers.
 */
public class OAuthContextUtil
{
  /**
   * Attribute names under which these values live in an HttpContext. OAuthHttpRequestInterceptor
   * reads the consumer and access-token entries.
   */
  public static final String OAUTH_CONSUMER_PROPERTIES   = "com.ibm.team.jfs.app.oauth.consumerProperties";
  public static final String OAUTH_PROVIDER_PROPERTIES   = "com.ibm.team.jfs.app.oauth.providerProperties";
  public static final String OAUTH_ACCESS_TOKEN          = "com.ibm.team.jfs.app.oauth.accessToken";

  /**
   * Get OAuth consumer properties.
   * @param context Http context.
   * @return OAuth consumer properties.
   */
  public static OAuthConsumerProperties getOAuthConsumerProperties(HttpContext context)
  {
    // Returns null if the attribute was never set. Throws ClassCastException if another type was
    // stored under this key.
    return (OAuthConsumerProperties) context.getAttribute(OAUTH_CONSUMER_PROPERTIES);
  }

  /**
   * Set OAuth consumer properties.
   * @param context Http context.
   * @param consumer OAuth consumer properties.
   */
  public static void setOAuthConsumerProperties(HttpContext context, OAuthConsumerProperties consumer)
  {
    context.setAttribute(OAUTH_CONSUMER_PROPERTIES, consumer);
  }

  /**
   * Get OAuth provider properties.
   * @param context Http context.
   * @return OAuth provider properties.
   */
  public static OAuthProviderProperties getOAuthProviderProperties(HttpContext context)
  {
    // Same rules as the consumer getter: null when unset, ClassCastException on a wrong type.
    return (OAuthProviderProperties) context.getAttribute(OAUTH_PROVIDER_PROPERTIES);
  }

  /**
   * Set OAuth provider properties.
   * @param context Http context.
   * @param provider OAuth provider properties.
   */
  public static void setOAuthProviderProperties(HttpContext context, OAuthProviderProperties provider)
  {
    context.setAttribute(OAUTH_PROVIDER_PROPERTIES, provider);
  }

  /**
   * Get OAuth Access Token.
   * @param context Http context.
   * @return OAuth Access Token.
   */
  public static OAuthAccessToken getOAuthAccessToken(HttpContext context)
  {
    // A null result here makes OAuthHttpRequestInterceptor skip the Authorization header.
    return (OAuthAccessToken) context.getAttribute(OAUTH_ACCESS_TOKEN);
  }

  /**
   * Set OAuth Access Token.
   * @param context Http context.
   * @param token OAuth Access Token.
   */
  public static void setOAuthAccessToken(HttpContext context, OAuthAccessToken token)
  {
    context.setAttribute(OAUTH_ACCESS_TOKEN, token);
  }

  /**
   * Only static helpers, so instances are never created.
   */
  private OAuthContextUtil()
  {
    // nop
  }
}
