package com.ibm.team.jfs.app.oauth;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Signs outgoing requests with OAuth: when the request's context carries an access token and
 * the consumer's properties (see {@link OAuthContextUtil}), the request gets the Authorization
 * header that {@link OAuthHelper} computes for them. Requests whose context carries neither go
 * out as they are.
 */
public class OAuthHttpRequestInterceptor implements HttpRequestInterceptor {

	private static final String AUTHORIZATION = "Authorization"; //$NON-NLS-1$

	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
		if (context == null) {
			return;
		}
		OAuthAccessToken accessToken = OAuthContextUtil.getOAuthAccessToken(context);
		OAuthConsumerProperties consumerProperties = OAuthContextUtil.getOAuthConsumerProperties(context);
		if (accessToken == null || consumerProperties == null) {
			return;
		}
		// a request sent straight to its host names only the path, the host being the context's target host
		HttpHost target = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		try {
			request.removeHeaders(AUTHORIZATION);
			OAuthHelper.addAuthorizationHeader(request, target, consumerProperties, accessToken);
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
