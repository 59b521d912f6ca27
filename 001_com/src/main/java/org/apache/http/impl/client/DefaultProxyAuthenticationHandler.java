/*
 * Declares a proxy-side authentication handler built on AbstractAuthenticationHandler, with a
 * check for whether a response asks for authentication and a method that maps challenge names to
 * Header values. The constructor and both methods throw java.lang.Error unconditionally, so no
 * instance is created and neither the check result nor the challenge map ever reaches a caller.
 */
package org.apache.http.impl.client;

import java.util.Map;

import org.apache.http.annotation.Immutable;

import unnamed.Header;
import unnamed.HttpContext;
import unnamed.HttpResponse;

/**
 * Default implementation of {@link AuthenticationHandler} for proxy hosts.
 */
@Immutable
public class DefaultProxyAuthenticationHandler extends AbstractAuthenticationHandler {

	public DefaultProxyAuthenticationHandler() {
		// Java requires the superclass constructor to run first, so the Error below is thrown only
		// after super() returns.
		super();
		// Throws every time, so construction never finishes and no caller ever holds a reference
		// to this handler.
		throw new Error("Unresolved compilation problems: \n"
				+ "\tThe import org.apache.http.Header cannot be resolved\n"
				+ "\tThe import org.apache.http.HttpResponse cannot be resolved\n"
				+ "\tThe import org.apache.http.HttpStatus cannot be resolved\n"
				+ "\tThe import org.apache.http.protocol cannot be resolved\n"
				+ "\tThe type DefaultProxyAuthenticationHandler must implement the inherited abstract method AuthenticationHandler.isAuthenticationRequested(HttpResponse, HttpContext)\n"
				+ "\tThe type DefaultProxyAuthenticationHandler must implement the inherited abstract method AuthenticationHandler.selectScheme(Map<String,Header>, HttpResponse, HttpContext)\n"
				+ "\tThe type DefaultProxyAuthenticationHandler must implement the inherited abstract method AuthenticationHandler.getChallenges(HttpResponse, HttpContext)\n"
				+ "\tHttpResponse cannot be resolved to a type\n"
				+ "\tHttpContext cannot be resolved to a type\n"
				+ "\tHttpStatus cannot be resolved\n"
				+ "\tHeader cannot be resolved to a type\n"
				+ "\tHttpResponse cannot be resolved to a type\n"
				+ "\tHttpContext cannot be resolved to a type\n"
				+ "\tNo exception of type MalformedChallengeException can be thrown; an exception type must be a subclass of Throwable\n"
				+ "\tHeader cannot be resolved to a type\n");
	}

	/**
	 * Would decide from the response and context whether proxy authentication is requested; the
	 * result cannot depend on them because the body throws.
	 */
	public boolean isAuthenticationRequested(
			final HttpResponse response, 
			final HttpContext context)
			{
		// Throws for any response or context, null included, instead of returning a boolean.
		throw new Error("Unresolved compilation problems: \n"
				+ "\tHttpResponse cannot be resolved to a type\n"
				+ "\tHttpContext cannot be resolved to a type\n"
				+ "\tHttpStatus cannot be resolved\n");
	}

	/**
	 * Would return the response's challenges keyed by String, each mapped to its Header.
	 */
	public Map<String, Header> getChallenges(
			final HttpResponse response, 
			final HttpContext context) {
		// Throws for any input, so no map is returned, neither an empty one nor one holding
		// challenges, and no other exception type reaches the caller.
		throw new Error("Unresolved compilation problems: \n"
				+ "\tHeader cannot be resolved to a type\n"
				+ "\tHttpResponse cannot be resolved to a type\n"
				+ "\tHttpContext cannot be resolved to a type\n"
				+ "\tNo exception of type MalformedChallengeException can be thrown; an exception type must be a subclass of Throwable\n"
				+ "\tHeader cannot be resolved to a type\n");
	}

	
}
