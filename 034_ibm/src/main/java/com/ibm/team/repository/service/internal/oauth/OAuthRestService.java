package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.UnresolvedAddressException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.eclipse.osgi.util.NLS;

public class OAuthRestService extends AbstractService implements IOAuthRestService {

	/**
	 * Add a consumer from the rest API
	 */
	public String postRegisterNewConsumer(ParmsConsumerRegistration params) throws TeamRepositoryException {
		IOAuthProviderService svc = getService(IOAuthProviderService.class);
		
		// consumer key will be generated, so register it by supplying only the consumer secret
		String consumerKey = svc.registerConsumer(OAuthSecretType.STRING_LITERAL, params.consumerSecret);
		
		// now set the consumer name
		if (params.name != null && params.name.trim().length() != 0) {
			svc.setConsumerName(consumerKey, params.name);
		}
		
		// set the consumer's preauth user if supplied
		if (params.preAuthorizedUserId != null && params.preAuthorizedUserId.trim().length() != 0) {
			svc.setConsumerPreAuthorizationId(consumerKey, params.preAuthorizedUserId.trim());
		}
		
		return consumerKey;
	}
	
	/**
	 * Get a new secret
	 */
	public String getGenerateNewSecret() throws TeamRepositoryException
	{
		return new SecureTokenGenerator().getNextToken();
	}
	
	/**
	 * Set whether the consumer is trusted
	 */
	public void postSetConsumerTrusted(ParmsConsumerTrust params) throws TeamRepositoryException
	{
		IOAuthProviderService svc = getService(IOAuthProviderService.class);
		svc.setConsumerTrust(params.consumerKey, params.trusted);
	}
	
	/**
	 * Set the consumer's name
	 */
	public void postSetConsumerName(ParmsConsumerName params) throws TeamRepositoryException
	{
		IOAuthProviderService svc = getService(IOAuthProviderService.class);
		svc.setConsumerName(params.consumerKey, params.name);
	}
	
	/**
	 * Get the outstanding provisional requests
	 */
	public OAuthConsumerRegistrationDTO[] getProvisionalRegistrations() throws TeamRepositoryException
	{
		final IInternalOAuthServiceProvider svc = getService(IInternalOAuthServiceProvider.class);
		return svc.getProvisionalRegistrations();
	}
	
	/**
	 * Get the registered consumers
	 */
	public OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException
	{
		final IInternalOAuthServiceProvider svc = getService(IInternalOAuthServiceProvider.class);
		return svc.getConsumers();
	}
	
	/**
	 * Delete the consumer with matching key
	 */
	public void postDeleteConsumer(ParmsConsumerKey params) throws TeamRepositoryException
	{
		if (params.consumerKey == null)
		{
			throw new IllegalArgumentException("The consumerKey must not be null");
		}
		
		final IInternalOAuthServiceProvider svc = getService(IInternalOAuthServiceProvider.class);
		svc.deleteConsumer(params.consumerKey);
	}
	
	/**
	 * Get the provisional registration for the consumer key
	 */
	public OAuthConsumerRegistrationDTO getProvisionalRegistration(ParmsConsumerKey params)
			throws TeamRepositoryException
	{
		if (params.consumerKey == null)
		{
			throw new IllegalArgumentException("The consumerKey must not be null");
		}
		
		final IInternalOAuthServiceProvider svc = getService(IInternalOAuthServiceProvider.class);
		return svc.getProvisionalRegistration(params.consumerKey);
	}
	
	/**
	 * Set a consumer's secret
	 */
	public void postSetConsumerSecret(ParmsSetSecret params)
			throws TeamRepositoryException
	{
		if (params.consumerKey == null)
		{
			throw new IllegalArgumentException("The consumerKey must not be null");
		}
		if (params.consumerSecret == null)
		{
			throw new IllegalArgumentException("The consumerSecret must not be null");
		}
		
		// Currently use "STRING_LITERAL" as the secret type
		final IInternalOAuthServiceProvider svc = getService(IInternalOAuthServiceProvider.class);
		svc.setConsumerSecret(params.consumerKey, OAuthSecretType.STRING_LITERAL, params.consumerSecret);
	}

	/**
	 * approve a provisional registration or decline it
	 */
	public void postAcceptProvisionalRegistration(ParmsApprovalProvisional params) throws TeamRepositoryException
	{
		if (params.consumerKey == null)
		{
			throw new IllegalArgumentException("The consumerKey parameter must not be null");
		}
		
		final IInternalOAuthServiceProvider svc = getService(IInternalOAuthServiceProvider.class);
		svc.approveProvisionalRegistration(params.consumerKey, params.accept, params.trusted);
		
		// Set the consumer's name after the registration has been approved
		if (params.accept && params.name != null)
		{
			final IOAuthProviderService oauthSvc = getService(IOAuthProviderService.class);
			oauthSvc.setConsumerName(params.consumerKey, params.name);
		}
	}
	
	/**
	 * 
	 * Request provisional key and secret from a remote server. Returns a consumer key and set the secret
	 * to the provided secret.
	 */
	public OAuthConsumerRegistrationDTO postRequestRemoteProvisionalKey(ParmsRemoteRequestProvisional params)
			throws TeamRepositoryException
	{
		// Check that URI is valid
		try {
			new URI(params.url);
		} catch (URISyntaxException e1) {
			String message = NLS.bind(Messages.getClientString("OAuthRestService.InvalidURI"), //$NON-NLS-1$
					params.url);
			throw new TeamRepositoryException(message, e1);
		}
	
		// JSON request
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(params.url);
		
		// Currently always using a string secret.  If supporting multiple secret types this should only
		// include the secret if the secret type == "string".
		JSONObject requestEntityJson = new JSONObject();
		requestEntityJson.put("secretType", "string"); // $NON-NLS-1$ $NON-NLS-2$
		requestEntityJson.put("secret", params.consumerSecret); // $NON-NLS-1$
		requestEntityJson.put("trusted", params.trusted); // $NON-NLS-1$
		requestEntityJson.put("name", params.name); // $NON-NLS-1$
		requestEntityJson.put("userId", params.userId); // $NON-NLS-1$
		StringEntity ent;
		try {
			ent = new StringEntity(requestEntityJson.toString(), HttpUtil.CharsetEncoding.UTF8.toString());
			String contentType = HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(), HttpUtil.CharsetEncoding.UTF8.toString());
			ent.setContentType(contentType);
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException("The request could not be encoded.", e); //$NON-NLS-1$
		}
		post.setEntity(ent);
		
		// Now do the request
		JSONObject responseJson;
		try {
			HttpResponse response = httpClient.execute(post);
			HttpEntity entity = response.getEntity();
			try{
				int rc = response.getStatusLine().getStatusCode();
				if (rc != HttpStatus.SC_OK)
				{
					String message = NLS.bind(Messages.getClientString("OAuthRestService.RemoteServerProvisionKeyHttpError"), //$NON-NLS-1$
							Integer.valueOf(rc));
					throw new TeamRepositoryException(message);
				}
				
				// Parse the JSON response, which carries the new consumer key
				try {
					InputStream inputStream = entity.getContent();
					try {
						Reader responseReader = new InputStreamReader(inputStream, HttpUtil.CharsetEncoding.UTF8.toCharset());
						responseJson = JSONObject.parse(responseReader);
					} finally {
						inputStream.close();
					}
				} catch (IOException e) {
					throw new TeamRepositoryException(Messages.getClientString("OAuthRestService.ErrorParsingProvisionalKeyResponse")); //$NON-NLS-1$
				}
			} finally {
				HttpClientUtil.cleanupResponse(response);
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(Messages.getClientString("OAuthRestService.IOErrorRequestingProvisionalKey"), e); //$NON-NLS-1$
		} catch (UnresolvedAddressException exp) {
			String message = NLS.bind(Messages.getClientString("OAuthRestService.UnresolvedRemoteServerAddress"), //$NON-NLS-1$
					params.url);
			throw new TeamRepositoryException(message, exp);
		}
		
		// Create new consumer
		OAuthConsumerRegistrationDTO dto = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
		dto.setKey((String) responseJson.get("key"));
		dto.setTrusted(params.trusted);
		return dto;
	}
	
	/**
	 * Set the full set of attributes on the consumer from the rest API
	 */
	public void postSetConsumerAttributes(ParmsSetAttributes params) throws TeamRepositoryException
	{
		if (params.consumerKey == null)
		{
			throw new IllegalArgumentException("The consumerKey must not be null");
		}
		
		IOAuthProviderService svc = getService(IOAuthProviderService.class);
		IInternalOAuthServiceProvider internalSvc = getService(IInternalOAuthServiceProvider.class);
		
		// set consumer trust
		svc.setConsumerTrust(params.consumerKey, params.trusted);
	
		if (params.consumerSecret != null)
		{
			// update consumer secret if supplied
			internalSvc.setConsumerSecret(params.consumerKey, OAuthSecretType.STRING_LITERAL, params.consumerSecret);
		}
		
		if (params.name != null)
		{
			// update name if supplied
			svc.setConsumerName(params.consumerKey, params.name);
		}
	
		if (params.userId != null) {
			// update preauth userId
			String trimmedId = params.userId.trim();
			if (trimmedId.length() == 0) {
				svc.unsetConsumerPreAuthorizationId(params.consumerKey);
			} else {
				svc.setConsumerPreAuthorizationId(params.consumerKey, trimmedId);
			}
		}	
	}	
}
