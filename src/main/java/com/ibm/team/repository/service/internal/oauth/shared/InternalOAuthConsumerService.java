/*
 * Signs an HTTP request with OAuth and sends it. sendWithSecurity takes the consumer and token
 * credentials directly. sendWithId looks them up from IOAuthImplicitKeyService for a user id. Both
 * paths build consumer properties and an access token, then call send. send adds the authorization
 * header, executes the request on a new client, and passes the response to the processor. Failures
 * surface as TeamRepositoryException.
 */
package com.ibm.team.repository.service.internal.oauth.shared;

import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;

import net.oauth.OAuthException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class InternalOAuthConsumerService extends AbstractService implements IInternalOAuthConsumerService  {


	public void sendWithSecurity(String consumerKey, String consumerSecret, String accessToken,
			String accessSecret, HttpHost targetHost, HttpHost sigHost, HttpRequest request,
			IResponseProcessor responseProcessor) throws IOException, TeamRepositoryException {
		try {
			OAuthConsumerProperties oaConsumerProperties = new OAuthConsumerProperties(
					consumerKey, consumerSecret);
			OAuthAccessToken oaAccessToken = new OAuthAccessToken(accessToken, consumerSecret);
			send(targetHost, sigHost, request, oaConsumerProperties, oaAccessToken, responseProcessor);
		} catch (TeamRepositoryException tre) {
			throw tre;
		} catch (Throwable t) {
			throw new TeamRepositoryException(t);
		}
	}
	
	private void send(HttpHost targetHost, HttpHost sigHost, HttpRequest request,
			OAuthConsumerProperties oaConsumerProperties,
			OAuthAccessToken oaAccessToken, IResponseProcessor responseProcessor)
					throws TeamRepositoryException {
		// These checks run before a client is created, so there is nothing to shut down when they
		// fail.
		if (targetHost == null || sigHost == null) {
			throw new IllegalArgumentException("host must not be null");
		}
		if (request == null) {
			throw new IllegalArgumentException("request must not be null");
		}
		JazzHttpClient jc = new JazzHttpClient();
		try {
		    // The signature is computed against sigHost while the request is sent to targetHost.
		    // For example, sigHost can carry the https scheme of the same host.
		    OAuthHelper.addAuthorizationHeader(request, sigHost, oaConsumerProperties, oaAccessToken, true);
			HttpResponse response = jc.execute(targetHost, request);
			responseProcessor.processResponse(response);
		} catch (Exception ex) {
			// Failures in signing, executing, or response processing are wrapped with the original
			// exception's message.
			throw new TeamRepositoryException(ex.getMessage(), ex);
		} finally {
			// Runs on success and failure alike. The processor must finish with the response
			// before send returns, because the client's connections are shut down here.
			jc.getConnectionManager().shutdown();
		}
	}

	
	public void sendWithId(String asUser_id, HttpHost targetHost, HttpHost sigHost, HttpRequest request,
			IResponseProcessor responseProcessor) throws IOException, TeamRepositoryException {
		try {
			IOAuthImplicitKeyService oiks = TeamServiceRegistry.INSTANCE.getService(IOAuthImplicitKeyService.class);
			// The key and secret are looked up by the fixed "com.ibm.team.repository" id plus the
			// user id. The token is then looked up by that key and user.
			IOAuthImplicitKeyService.KeyAndSecret ks = oiks.getKeyAndSecret("com.ibm.team.repository", asUser_id);
			OAuthConsumerProperties oaConsumerProperties = new OAuthConsumerProperties(
					ks.key, ks.secret);
			String accessToken = oiks.getAccessToken(ks.key, asUser_id);
			OAuthAccessToken oaAccessToken = new OAuthAccessToken(accessToken, ks.secret);
			send(targetHost, sigHost, request, oaConsumerProperties, oaAccessToken, responseProcessor);
		} catch (OAuthException exc) {
			throw new TeamRepositoryException(exc);
		} catch (Throwable t) {
			throw new TeamRepositoryException(t);
		}
	}
}
