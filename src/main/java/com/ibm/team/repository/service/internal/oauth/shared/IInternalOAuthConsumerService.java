package com.ibm.team.repository.service.internal.oauth.shared;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;

/**
 * Sends OAuth-signed requests. The first method takes explicit consumer and token credentials. The
 * second looks them up from a user id. In both, the signature is computed against sigHost while
 * the request goes to targetHost.
 */
public interface IInternalOAuthConsumerService  {


	/**
	 * Send an HTTP request using OAuth user agent library to process the 
	 * HTTP request. 
	 * @param consumerKey already an authorized consumer
	 * @param consumerSecret already an authorized consumer
	 * @param accessToken already an authorized consumer
	 * @param accessSecret already an authorized consumer
	 * @param targetHost name and optional port where the request goes
	 * @param sigHost name and optional port where the request goes for signature purposes (signed with https scheme) 
	 * @param request the HTTP request
	 * @param rp JFS-way of processing results
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public void sendWithSecurity(String consumerKey, String consumerSecret, String accessToken,
			String accessSecret, HttpHost targetHost, HttpHost sigHost, HttpRequest request,
			IResponseProcessor rp) throws IOException, TeamRepositoryException;
	
	/**
	 * lookup the consumer key, consumer secret and access token
	 *   for the underlying system using the given user id, then send the request.
	 *   
	 * @param as_user_id identifies resource, is part of the key, is user id in standard Jazz repository (might be web_Access_Token)
	 * @param targetHost where to send the request
	 * @param sigHost identifies the host for signing OAuth headers (might be httpS scheme on targetHost) 
	 * @param request request to send
	 * @param rp process the http response
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public void sendWithId(String as_user_id, HttpHost targetHost, HttpHost sigHost, HttpRequest request,
			IResponseProcessor rp) throws IOException, TeamRepositoryException;
	
}
