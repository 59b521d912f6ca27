package com.ibm.team.jis.lqe.oauth;

/**
 * OAuth Consumer properties.
 */
public class OAuthConsumerProperties
{

  /**
   * The OAuth consumer key.
   */
  public final String consumerKey;
  /**
   * The OAuth consumer secret.
   */
  public final String consumerSecret;

  /**
   * Both values are stored as given, and null is not rejected.
   */
  public OAuthConsumerProperties(String consumerKey, String consumerSecret)
  {
    this.consumerKey = consumerKey;
    this.consumerSecret =consumerSecret;
  }
}
