/*
 * Adds an OAuth Authorization header to outgoing requests when the request params enable OAuth
 * header handling and the context holds both an access token and consumer properties. The header
 * is built over the absolute request URI, so a relative request line is first made absolute from
 * the target host's scheme and the Host header.
 */
package com.ibm.team.lpa.common.auth;

import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jis.lqe.oauth.OAuthParams;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class OAuthRequestInterceptor implements HttpRequestInterceptor
{
    private static final Log logger = LogFactory.getLog(OAuthRequestInterceptor.class);

	public OAuthRequestInterceptor() {
		super();
	}

    @Override
	public void process(HttpRequest request, final HttpContext context)
			throws HttpException, IOException {

		
		if (OAuthParams.getOAuthHeaderHandlingEnabled(request.getParams())) {

			OAuthAccessToken accessToken = OAuthContextUtil.getOAuthAccessToken(context);
			OAuthConsumerProperties consumer = OAuthContextUtil.getOAuthConsumerProperties(context);

			// Without a token or consumer the request is sent unchanged.
			if (accessToken == null || consumer == null) {
				return;
			}

	        try {
    	        final HttpHost targethost = (HttpHost) context.getAttribute(
    	                ExecutionContext.HTTP_TARGET_HOST);
    			// The trusted-consumer param decides addSecretAsParam, which is passed on to
    			// OAuthHelper.
    			String authorizationHeader = getAuthorizationHeader(request, targethost, consumer, accessToken, 
    																OAuthParams.getOAuthConsumerTrusted(request.getParams()));
    	        request.addHeader("Authorization", authorizationHeader);
	        } catch(URISyntaxException e) {
	        	// A malformed URI is only logged; the request goes out without an Authorization
	        	// header.
	        	logger.warn(e);
	        }
		}
	}
	
	protected static String getAuthorizationHeader(final HttpRequest request, final HttpHost host, final OAuthConsumerProperties consumer, final OAuthAccessToken token, final boolean addSecretAsParam)
			throws IOException, URISyntaxException {
		String uri = request.getRequestLine().getUri();
		URI absUri = new URI(uri);
		if(!absUri.isAbsolute()) {
			uri = host.getSchemeName() + "://" + request.getFirstHeader("Host").getValue() + uri; //$NON-NLS-1$ //$NON-NLS-2$
			absUri = new URI(uri);
		}
		String method = request.getRequestLine().getMethod();
		return OAuthHelper.getAuthorizationHeader(request, absUri.toString(), method, consumer, token, addSecretAsParam);
	}
}
