package com.ibm.team.jfs.app.oauth.client;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * A handler of events raised during the course of the OAuth
 * interaction.
 */
public interface IOAuthConsumerClientListner 
{
	/**
	 * Invoked when it is necessary to Form Auth. This method has the
	 * responsibility for creating and returning a concrete 
	 * {@link HttpUriRequest} that should be invoked to post the 
	 * user credentials for Form Login.
	 * @param formAuthEndPoint -- the location where the credentials should
	 * be posted.
	 * @param target -- the response that redirected to the form end point.
	 * @return the request, containing the appropriate credentials.
	 */
	public HttpUriRequest onFormAuthentication(URI formAuthEndPoint, HttpResponse target);
	/**
	 * Invoked when it is necessary to authorize the request-token.
	 * @param userAuthenticateEndPoint -- URI of the authorization end point
	 * @param target -- the response that led to the authorization step
	 * @return the authorization request to perform
	 */
	public HttpUriRequest onOAuthAuthorization(URI userAuthenticateEndPoint, HttpResponse target);

	/**
	 * Invoked when the authentication sequence completes.
	 * @param target -- the URI the sequence completed for
	 * @param cookies -- the cookies collected during the sequence
	 */
	public void onComplete(URI target, CookieStore cookies); 
}
