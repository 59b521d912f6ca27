/*
 * Declares an exception type extending JfsHttpException that carries an OAuthRequestToken and an
 * authorization URL string in protected fields. The constructor takes the request, the token, the
 * URL and an Object receiver. The static getStatusCode maps an HttpRequest to an int, and
 * buildResponse takes an HttpResponse and may throw IOException.
 */
package com.ibm.team.lpa.common.auth;

import java.io.IOException;

import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.JfsHttpException;
import unnamed.OAuthRequestToken;

public class OAuthAuthorizationException extends JfsHttpException{
	/**
	 * Fixed serialization version. Java serialization compares this value on deserialization and
	 * rejects a stream whose value differs.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Protected access in Java covers subclasses and every class in this package, so any of them
	 * can read or replace this field and the URL field below.
	 */
	protected OAuthRequestToken _token;
	protected String _authorizationUrl;

	public OAuthAuthorizationException(HttpRequest request, OAuthRequestToken token, String authorizationUrl, Object receiver)
	{
		if (true) {
			throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.HttpVersion cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tJfsHttpException cannot be resolved to a type\n\tOAuthRequestToken cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tOAuthRequestToken cannot be resolved to a type\n\tOAuthRequestToken cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n\tHttpParseUtil cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n\tThe method buildResponse(HttpResponse) of type OAuthAuthorizationException must override a superclass method\n\tHttpResponse cannot be resolved to a type\n\tThe method getStatusCode(HttpRequest) from the type OAuthAuthorizationException refers to the missing type HttpRequest\n\tHttpVersion cannot be resolved\n\tThe method getMessage() is undefined for the type OAuthAuthorizationException\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n");
		}
	}

	/**
	 * Static, so its result depends only on the request passed in, not on the token or URL held by
	 * an instance.
	 */
	protected static int getStatusCode(HttpRequest request) {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpParseUtil cannot be resolved\n\tHttpParseUtil cannot be resolved\n\tHttpStatus cannot be resolved\n\tHttpStatus cannot be resolved\n");
	}

	/**
	 * Public and non-static, so it can use the instance's token and URL fields. Any IOException
	 * propagates to the caller.
	 */
	public void buildResponse(HttpResponse response)	throws IOException
	{
		if (true) {
			throw new Error("Unresolved compilation problems: \n\tThe method buildResponse(HttpResponse) of type OAuthAuthorizationException must override a superclass method\n\tHttpResponse cannot be resolved to a type\n\tThe method getStatusCode(HttpRequest) from the type OAuthAuthorizationException refers to the missing type HttpRequest\n\tHttpVersion cannot be resolved\n\tThe method getMessage() is undefined for the type OAuthAuthorizationException\n\tHttpStatus cannot be resolved\n\tHttpConstants cannot be resolved\n");
		}
	}

}
