package com.ibm.team.jfs.app.oauth;

/**
 * The key and secret with which an OAuth consumer signs its requests.
 */
public class OAuthConsumerProperties {

	public final String consumerKey;
	public final String consumerSecret;

	public OAuthConsumerProperties(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}
}
