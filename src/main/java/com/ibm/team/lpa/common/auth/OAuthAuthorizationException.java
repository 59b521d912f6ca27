/*
 * Turns an OAuth "authorization required" condition into an HTTP response that points the client
 * at an authorization URL. The status code is fixed when the exception is built, either from what
 * the request accepts or from an upstream response. buildResponse later reads that code back to
 * decide where the URL goes.
 */
package com.ibm.team.lpa.common.auth;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.lpa.common.internal.nls.Messages;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;

public class OAuthAuthorizationException extends JfsHttpException {

	private static final long serialVersionUID = 1L;
	
	protected final OAuthRequestToken _token;
    protected final String _authorizationUrl;

	public OAuthAuthorizationException(final HttpRequest request, final OAuthRequestToken token, String authorizationUrl,
			Object receiver) {
        super(getStatusCode(request), Messages.getClientString("OAuthAuthorizationException.AuthRequired", request)); //$NON-NLS-1$
		_token = token;
        _authorizationUrl = authorizationUrl;
	}

    /**
     * Takes the status code from the upstream response's status line, so that response's code is
     * reported again here.
     */
    public OAuthAuthorizationException(final HttpRequest request, final HttpResponse response) {
        this(request, response, response.getStatusLine().getStatusCode());
    }
    public OAuthAuthorizationException(final HttpRequest request, final HttpResponse response, final int statusCode) {
        super(statusCode, Messages.getClientString("OAuthAuthorizationException.AuthRequired", request)); //$NON-NLS-1$
        // Only the first Location header is kept; when there is none, the URL stays null.
        final Header[] headers = response.getHeaders("Location"); //$NON-NLS-1$
        if(headers.length == 0)
            _authorizationUrl = null;
        else
            _authorizationUrl = headers[0].getValue();
        _token = null;
    }

    /**
     * Browser-style requests get a redirect: a request that accepts text/html gets 302, while one
     * accepting only application/json gets 401.
     */
    protected static int getStatusCode(final HttpRequest request) {
        return (!HttpParseUtil.isMimeTypeAcceptable(request, "text/html", null) //$NON-NLS-1$
                && !HttpParseUtil.isMimeTypeAcceptable(request, "application/xhtml+xml", null)) //$NON-NLS-1$
            ? 401 : 302;
    }

	@Override
	public void buildResponse(HttpResponse response) throws IOException {
		
		int sc = getStatusCode();
		response.setStatusLine(HttpVersion.HTTP_1_1, sc, getMessage());
		
		// Any code other than 302, including one passed in explicitly, puts the URL in the custom
		// header instead of Location.
		if (sc == 302) {
			response.setHeader("Location", _authorizationUrl); //$NON-NLS-1$
		} else {
            response.setHeader("X-jazz-web-oauth-url", _authorizationUrl); //$NON-NLS-1$
		}
        // The response is sent with no body.
        response.setEntity(null);
	}

}
