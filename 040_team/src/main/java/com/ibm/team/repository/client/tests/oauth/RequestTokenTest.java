/*
 * Requests OAuth request tokens by POSTing messages, signed by the shared accessor, to the
 * provider's request token URL. The tests check the status and, where a callback is sent, the
 * oauth_callback_confirmed value in the form-encoded reply. The overridden getMessage builds the
 * same POST without parameters for the base class. One test switches the server's provider version
 * while it runs and resets it in a finally block.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.common.tests.Secure;

import java.util.List;

import net.oauth.OAuth;
import net.oauth.OAuthMessage;

import org.apache.commons.httpclient.HttpMethod;

@Secure(userid="TestJazzUser1")
public class RequestTokenTest extends AbstractTokenTest {
	
	public RequestTokenTest(final String name, final SigningMethod signingMethod, final OAuthAuthorizationLocation authLocation) {
		super(name, signingMethod, authLocation);
	}

	@Override
	protected OAuthMessage getMessage() throws Exception {
		return accessor.newRequestMessage("POST", provider.requestTokenURL, null);
	}

	public void testGetRequestToken() throws Exception {
		OAuthMessage message = accessor.newRequestMessage("POST", provider.requestTokenURL, null);
		
		HttpMethod method = getMethod(message);
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 200, result);
		} finally {
			method.releaseConnection();
		}
	}
	
	/**
	 * Tests that a request token request can specify an 'oauth_callback' parameter which
	 * specifies the out-of-band, i.e., 'oob', value.
	 */
	public void testGetRequestToken01a() throws Exception {
	OAuthMessage message =
			accessor.newRequestMessage("POST", provider.requestTokenURL, OAuth.newList("oauth_callback",
					"oob"));

			HttpMethod method = getMethod(message);
			try
			{
				int result = client.executeMethod(method);
				assertEquals("HTTP status", 200, result);
				// decodeForm splits the form-encoded body into key/value pairs. The loop keeps the
				// last oauth_callback_confirmed it finds, or null if there is none, and the
				// assertion below reports null as missing.
				List<OAuth.Parameter> parms = OAuth.decodeForm(method.getResponseBodyAsString());
				String callbackConfirmed = null;
				for (OAuth.Parameter parm : parms)
				{
					if (parm.getKey().equals("oauth_callback_confirmed"))
					{
						callbackConfirmed = parm.getValue();
					}
				}

				assertNotNull("Missing \"oauth_callback_confirmed\" response parameter", callbackConfirmed);
				assertEquals("true", callbackConfirmed);
			}
			finally
			{
				method.releaseConnection();
			}
	}
	
	public void testGetRequestToken01b() throws Exception {
		// Same check as the out-of-band case, but the callback is a URL instead of "oob".
		OAuthMessage message =
				accessor.newRequestMessage("POST", provider.requestTokenURL, OAuth.newList("oauth_callback",
						"https://callback.example"));

				HttpMethod method = getMethod(message);
				try
				{
					int result = client.executeMethod(method);
					assertEquals("HTTP status", 200, result);
					List<OAuth.Parameter> parms = OAuth.decodeForm(method.getResponseBodyAsString());
					String callbackConfirmed = null;
					for (OAuth.Parameter parm : parms)
					{
						if (parm.getKey().equals("oauth_callback_confirmed"))
						{
							callbackConfirmed = parm.getValue();
						}
					}

					assertNotNull("Missing \"oauth_callback_confirmed\" response parameter", callbackConfirmed);
					assertEquals("true", callbackConfirmed);
				}
				finally
				{
					method.releaseConnection();
				}
		}
	
	/**
	 * WARNING: This test modifies the supported OAuth version while it runs,
	 * so use this test with caution. 
	 */
	public void testGetRequestToken01d() throws Exception
	{
		// Unlike 01a and 01b, this message carries no oauth_callback parameter.
		OAuthMessage message =
				accessor.newRequestMessage("POST", provider.requestTokenURL, null);

		HttpMethod method = getMethod(message);
		try
		{
			// The version is set after the message is built and before it is sent. The expected
			// answer under OAuth1.0a is 403.
			setOAuthVersion("OAuth1.0a");
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 403, result);
		
		}
		finally
		{
			method.releaseConnection();
			// Runs in the finally block after the connection is released, so the version change is
			// undone even when the assertion fails.
			setOAuthVersion(null);
		}
	}

	private void setOAuthVersion(String oauthVersion) throws Exception {
		OAuthConfigClient.setOAuthProviderVersion(getRepositoryURI(), oauthVersion);
	}
}
