/*
 * Exposes REST operations for managing OAuth consumers and for asking a remote server for a
 * provisional consumer key. Local operations get `IOAuthProviderService` or
 * `IInternalOAuthServiceProvider` through `getService` and pass the request fields on. The remote
 * operation builds an `HttpClient` for each call, posts a JSON body to the given URL, checks the
 * status and reads the returned key. Each call is independent: no state is kept in fields, so
 * calls may come in any order.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ICertificateValidator;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.transport.client.SecureInterruptableSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.eclipse.osgi.util.NLS;

public class OAuthRestService extends AbstractService
                              implements IOAuthRestService {

	public OAuthRestService() {
	}

	/**
	 * Registers the secret as a string literal and returns the key that the provider generates.
	 * The name is stored only when it has a non-blank value. For example, "  " trims to length 0
	 * and is skipped, so the consumer keeps no name.
	 */
	public String postRegisterNewConsumer(ParmsConsumerRegistration input) throws TeamRepositoryException {
		IOAuthProviderService oauthService = getService(IOAuthProviderService.class);

		// register the consumer and get the key
		String key = oauthService.registerConsumer(OAuthSecretType.STRING_LITERAL, input.consumerSecret);

		// save the consumer name if supplied
		if (input.name != null && input.name.trim().length() != 0) {
			// The name is stored untrimmed, so " app " is saved with its spaces.
			oauthService.setConsumerName(key, input.name);
		}

		return key;
	}

	public void postSetConsumerTrusted(ParmsConsumerTrust input) throws TeamRepositoryException {
		IOAuthProviderService oauthService = getService(IOAuthProviderService.class);

		// set the consumer's trust
		oauthService.setConsumerTrust(input.consumerKey, input.trusted);
	}

	public void postSetConsumerName(ParmsConsumerName input) throws TeamRepositoryException {
		IOAuthProviderService oauthService = getService(IOAuthProviderService.class);

		// set the consumer name
		oauthService.setConsumerName(input.consumerKey, input.name);
	}


	/**
	 * Reads go through the internal provider interface, which offers listing and lookup of
	 * provisional registrations.
	 */
	public OAuthConsumerRegistrationDTO[] getProvisionalRegistrations() throws TeamRepositoryException {
		IInternalOAuthServiceProvider oauthService = getService(IInternalOAuthServiceProvider.class);

		return oauthService.getProvisionalRegistrations();
	}

	public OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException {
		IInternalOAuthServiceProvider oauthService = getService(IInternalOAuthServiceProvider.class);

		return oauthService.getConsumers();
	}
	
	/**
	 * The key is checked before any service lookup, so a null key fails fast with
	 * `IllegalArgumentException` and no provider call is made.
	 */
	public void postDeleteConsumer(ParmsConsumerKey input) throws TeamRepositoryException {
		if (input.consumerKey == null) {
			throw new IllegalArgumentException("The consumerKey must not be null");
		}

		IInternalOAuthServiceProvider oauthService = getService(IInternalOAuthServiceProvider.class);

		// delete the consumer
		oauthService.deleteConsumer(input.consumerKey);
	}

	public OAuthConsumerRegistrationDTO getProvisionalRegistration(ParmsConsumerKey input) throws TeamRepositoryException {
		if (input.consumerKey == null) {
			throw new IllegalArgumentException("The consumerKey must not be null");
		}

		IInternalOAuthServiceProvider oauthService = getService(IInternalOAuthServiceProvider.class);

		return oauthService.getProvisionalRegistration(input.consumerKey);
	}

	public void postSetConsumerSecret(ParmsSetSecret parms) throws TeamRepositoryException {
		if (parms.consumerKey == null) {
			throw new IllegalArgumentException("The consumerKey must not be null");
		}

		if (parms.consumerSecret == null) {
			throw new IllegalArgumentException("The consumerSecret must not be null");
		}

		IInternalOAuthServiceProvider oauthService = getService(IInternalOAuthServiceProvider.class);

		// set the consumer secret
		oauthService.setConsumerSecret(parms.consumerKey, OAuthSecretType.STRING_LITERAL, parms.consumerSecret);
	}

	/**
	 * Approval runs first; the name is applied only after that call returns without an exception.
	 */
	public void postAcceptProvisionalRegistration(ParmsApprovalProvisional parms) throws TeamRepositoryException {
		if (parms.consumerKey == null) {
			throw new IllegalArgumentException("The consumerKey parameter must not be null");
		}
		IInternalOAuthServiceProvider oauthService = getService(IInternalOAuthServiceProvider.class);
		oauthService.approveProvisionalRegistration(parms.consumerKey, parms.accept, parms.trusted);

		// update the consumer name if accepted and given
		if (parms.accept && parms.name != null) {
			IOAuthProviderService oauthProviderService = getService(IOAuthProviderService.class);
			oauthProviderService.setConsumerName(parms.consumerKey, parms.name);
		}
	}

	/**
	 * Posts a request to a remote OAuth provider and returns its key wrapped in a DTO. The URL's
	 * host, port and scheme set up the connection, and its escaped path and query become the
	 * request target.
	 */
	public OAuthConsumerRegistrationDTO postRequestRemoteProvisionalKey(ParmsRemoteRequestProvisional input) throws TeamRepositoryException {
		String host;
		URI uri;
		try {
			// The `true` flag treats `input.url` as already escaped. A malformed URL is reported
			// as a `TeamRepositoryException` whose message includes the URL.
			uri = new URI(input.url, true);
			host = uri.getHost();
		} catch (URIException e) {
			String message = NLS.bind(Messages.getClientString("OAuthRestService.InvalidURI"), input.url);
			throw new TeamRepositoryException(message, e);
		}
		HostConfiguration hostConfig = new HostConfiguration();
		// For an https URI the host is set with a `Protocol` object whose default port is 443;
		// other schemes are set by scheme name.
		if ("https".equalsIgnoreCase(uri.getScheme())) {

			// trust anything!

			ICertificateValidator certificateValidator = new ICertificateValidator() {
				            public Trust validate(X509Certificate cert, CertificateException e) {
                                return ICertificateValidator.Trust.ACCEPT_CONNECTION;
                            }
			};
			ProtocolSocketFactory factory =	new SecureInterruptableSocketFactory(certificateValidator);

			Protocol protocol = new Protocol("https", factory, 443);
			hostConfig.setHost(host, uri.getPort(), protocol);
		} else {
			hostConfig.setHost(host, uri.getPort(), uri.getScheme());
		}


		// Only the path and query go to `PostMethod`, because the host and port come from the host
		// configuration set on the client.
		String pathAndQuery = uri.getEscapedPathQuery();

		HttpClient client = new HttpClient();
		client.setHostConfiguration(hostConfig);
	
		PostMethod method = new PostMethod(pathAndQuery);
		try {
			// form the request entity
			JSONObject jsonRequest = new JSONObject();
			// The JSON body carries the secret type, secret, trust flag and name taken from the
			// input.
			jsonRequest.put("secretType", "string");
			jsonRequest.put("secret", input.consumerSecret);
			jsonRequest.put("trusted", input.trusted);
			jsonRequest.put("name", input.name);
			StringRequestEntity entity;
			try {
				// The body is sent as JSON encoded in UTF-8, and the response is read with the
				// same charset.
				entity = new StringRequestEntity(jsonRequest.toString(),	HttpUtil.MediaType.JSON.toString(), HttpUtil.CharsetEncoding.UTF8.toString());
			} catch (UnsupportedEncodingException e) {
				throw new TeamRepositoryException("The request could not be encoded.", e);
			}
			method.setRequestEntity(entity);
	
			try {
				int rc = client.executeMethod(method);
				// Only an exact 200 is accepted; any other status code, such as 201, fails with a
				// message that includes the code.
				if (rc != 200) {
					String message = NLS.bind(Messages.getClientString("OAuthRestService.RemoteServerProvisionKeyHttpError"), rc);
					throw new TeamRepositoryException(message);
				}
			} catch (IOException e) {
				throw new TeamRepositoryException(Messages.getClientString("OAuthRestService.IOErrorRequestingProvisionalKey"), e);
			}

			JSONObject response;
			try {
				// The stream is closed in the inner finally even when parsing fails. The outer
				// finally then releases the connection on every path out of the method.
				InputStream input2 = method.getResponseBodyAsStream();
				try {
					Reader reader = new InputStreamReader(input2, HttpUtil.CharsetEncoding.UTF8.toCharset());
					response = JSONObject.parse(reader);

				}
				finally {
					input2.close();
				}
			} catch(IOException e) {
				throw new TeamRepositoryException(Messages.getClientString("OAuthRestService.ErrorParsingProvisionalKeyResponse"));
			}
	
			OAuthConsumerRegistrationDTO regResult = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
			// The key is cast from the response's "key" field to a String.
			regResult.setKey((String) response.get("key"));
			// The trust flag is copied from the request and not read from the response.
			regResult.setTrusted(input.trusted);

			return regResult;
		}
		finally {
			method.releaseConnection();
		}
	}
}
