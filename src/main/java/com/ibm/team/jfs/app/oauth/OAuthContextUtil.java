package com.ibm.team.jfs.app.oauth;

import org.apache.http.protocol.HttpContext;

/**
 * Keeps the OAuth consumer, provider and access token for outgoing requests in their
 * {@link HttpContext}, where the client's OAuth handling finds them.
 */
public class OAuthContextUtil {

	private static final String PREFIX = OAuthContextUtil.class.getName() + '.';
	public static final String OAUTH_CONSUMER_PROPERTIES = PREFIX + "consumerProperties"; //$NON-NLS-1$
	public static final String OAUTH_PROVIDER_PROPERTIES = PREFIX + "providerProperties"; //$NON-NLS-1$
	public static final String OAUTH_ACCESS_TOKEN = PREFIX + "accessToken"; //$NON-NLS-1$

	private OAuthContextUtil() {
		// static methods only
	}

	public static void setOAuthConsumerProperties(HttpContext context, OAuthConsumerProperties consumerProperties) {
		context.setAttribute(OAUTH_CONSUMER_PROPERTIES, consumerProperties);
	}

	/** @return the consumer set in the context, or null */
	public static OAuthConsumerProperties getOAuthConsumerProperties(HttpContext context) {
		return (OAuthConsumerProperties) context.getAttribute(OAUTH_CONSUMER_PROPERTIES);
	}

	public static void setOAuthProviderProperties(HttpContext context, OAuthProviderProperties providerProperties) {
		context.setAttribute(OAUTH_PROVIDER_PROPERTIES, providerProperties);
	}

	/** @return the provider set in the context, or null */
	public static OAuthProviderProperties getOAuthProviderProperties(HttpContext context) {
		return (OAuthProviderProperties) context.getAttribute(OAUTH_PROVIDER_PROPERTIES);
	}

	public static void setOAuthAccessToken(HttpContext context, OAuthAccessToken accessToken) {
		context.setAttribute(OAUTH_ACCESS_TOKEN, accessToken);
	}

	/** @return the access token set in the context, or null */
	public static OAuthAccessToken getOAuthAccessToken(HttpContext context) {
		return (OAuthAccessToken) context.getAttribute(OAUTH_ACCESS_TOKEN);
	}
}
