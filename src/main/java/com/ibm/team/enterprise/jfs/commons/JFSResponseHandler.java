/*
 * Wraps each response in an HttpResponseHelper after an OAuth error check, and returns null
 * instead whenever that check throws.
 */
package com.ibm.team.enterprise.jfs.commons;

import com.ibm.team.jfs.app.oauth.OAuthHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * Simple response handler that checks for OAuth errors
 *
 */
public class JFSResponseHandler implements ResponseHandler<HttpResponseHelper> 
{
	@Override
	public HttpResponseHelper handleResponse(HttpResponse response) 
	{
		try{
			OAuthHelper.checkResponseForOAuthErrors(response);
		}catch(Exception e)
		{
			return null;
		}
		return new HttpResponseHelper(response);
	}
}
