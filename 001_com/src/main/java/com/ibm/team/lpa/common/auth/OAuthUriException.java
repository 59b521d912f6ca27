/*
 * Defines an HttpMovedTemporarilyException subtype that carries a cookie path, an
 * OAuthAccessToken, an HttpRequest and its HttpContext in protected fields. It also overrides
 * buildResponse to write into an HttpResponse. The constructor and buildResponse both throw
 * java.lang.Error, so code here never assigns those fields and never returns a response.
 */
package com.ibm.team.lpa.common.auth;

import com.ibm.team.lpa.common.HttpMovedTemporarilyException;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.OAuthAccessToken;

public class OAuthUriException extends HttpMovedTemporarilyException {
	private static final long serialVersionUID = 1L;

	/**
	 * The four fields are protected rather than private, so subclasses and classes in this package
	 * can read or set them directly.
	 */
	protected String _cookiePath;
	protected OAuthAccessToken _accessToken;
	protected HttpRequest _request;
	protected HttpContext _context;

	/**
	 * super(null) has to be the first statement because Java requires the superclass constructor
	 * to run before any other code in a constructor. The Error thrown right after it means
	 * construction never completes, and none of the five arguments is stored.
	 */
	public OAuthUriException(String redirectUrl, String cookiePath,
			OAuthAccessToken accessToken, HttpRequest request,
			HttpContext context) {
		super(null);
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe hierarchy of the type OAuthUriException is inconsistent\n\tOAuthAccessToken cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tThe method buildResponse(HttpResponse) of type OAuthUriException must override a superclass method\n\tHttpResponse cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	@Override
	public void buildResponse(HttpResponse response) throws IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method buildResponse(HttpResponse) of type OAuthUriException must override a superclass method\n\tHttpResponse cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}
}
