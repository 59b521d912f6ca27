/*
 * Mutable holder that pairs an OAuth consumer's key and secret with an access token.
 * JfsUtil.setupOAuth fills it in step by step, setting the consumer first and then the access
 * token, so either field can remain null if obtaining the token fails.
 */
package com.ibm.team.enterprise.jfs.commons;

import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;

public class OAuthInfo 
{
	private OAuthConsumerProperties consumer = null;
	private OAuthAccessToken accessToken = null;
	
	public OAuthInfo()
	{
		consumer = null;
		accessToken = null;
	}
	
	public OAuthInfo(OAuthConsumerProperties consumer, OAuthAccessToken accessToken)
	{
		this.consumer = consumer;
		this.accessToken = accessToken;
	}
	
	public OAuthConsumerProperties getConsumer()
	{
		return consumer;
	}
	
	public OAuthAccessToken getAccessToken()
	{
		return accessToken;
	}
	
	public void setConsumer(OAuthConsumerProperties consumer)
	{
		this.consumer = consumer;
	}
	
	public void setAccessToken(OAuthAccessToken accessToken)
	{
		this.accessToken = accessToken;
	}
}
