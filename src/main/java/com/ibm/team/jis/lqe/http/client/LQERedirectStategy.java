/*
 * Resolves a redirect's Location as usual, then, if the request context holds a rewrite pattern,
 * wraps the resolved URI in that pattern so the redirect also goes through the rewrite target.
 */
package com.ibm.team.jis.lqe.http.client;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.protocol.HttpContext;

public class LQERedirectStategy extends DefaultRedirectStrategy {
	
	private static final Log logger = LogFactory.getLog(LQERedirectStategy.class);

	@Override
	public URI getLocationURI(HttpRequest request, HttpResponse response,
			HttpContext context) throws ProtocolException {
		// The superclass resolves the Location header against the request before any rewriting.
		URI uri = super.getLocationURI(request, response, context);
		String rewritePattern = (String) context.getAttribute("lqe.request.rewritePattern");
		if(rewritePattern != null){
			//Need to apply the rewritePattern to the location
			String callback = (String) context.getAttribute("lqe.request.proxyOAuthCallback");
			try {
				// In MessageFormat, {0} receives the URL-encoded location and {1} the URL-encoded
				// callback, or an empty string when none is set. For example, the location a/b?c=d
				// is inserted as a%2Fb%3Fc%3Dd.
				uri = URI.create(MessageFormat.format(rewritePattern,
				URLEncoder.encode(uri.toString(), "UTF-8"),
				URLEncoder.encode(callback == null ? "" : callback, "UTF-8")));
			} catch (UnsupportedEncodingException e) {
				// If encoding ever failed, the location is returned without rewriting.
				logger.error("An error occurred while trying to rewrite a redirected URI.", e);
			}
		}
		return uri;
	}

}
