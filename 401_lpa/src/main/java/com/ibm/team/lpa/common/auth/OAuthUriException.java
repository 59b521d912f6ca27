/*
 * Keeps the request and context only so cookie names can be chosen when the response is written;
 * the redirect itself comes from the superclass.
 */
package com.ibm.team.lpa.common.auth;

import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.lpa.common.HttpMovedTemporarilyException;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * A temporary redirect that also sets the OAuth cookies for the supplied access token.
 */
public class OAuthUriException extends HttpMovedTemporarilyException {
    
	private static final long serialVersionUID = 1L;
	
	protected final String _cookiePath;
	protected final OAuthAccessToken _accessToken;
	protected final HttpRequest _request;
	protected final HttpContext _context;
	
	public OAuthUriException(String redirectUrl, String cookiePath, OAuthAccessToken accessToken, HttpRequest request, HttpContext context) {
		super(redirectUrl);
		_cookiePath = cookiePath;
		_accessToken = accessToken;
		_request = request;
		_context = context;
	}

	@Override
	public void buildResponse(HttpResponse response) throws IOException {
		// Superclass output is written first; the OAuth cookies are then added under the cookie
		// path, with names derived from the stored request and context.
		super.buildResponse(response);
		OAuthUtils.setOAuthCookies(response, _cookiePath, _accessToken, OAuthUtils.getOAuthCookieNames(_request, _context));
	}

}
