/*
 * Declares an HTTP request interceptor whose constructor and both methods throw java.lang.Error as
 * soon as they are entered. As a result, no instance can be built and no call returns a value. The
 * signatures pair a request and its context in process with a request, host,
 * OAuthConsumerProperties, OAuthAccessToken and a boolean flag in the static
 * getAuthorizationHeader, which yields a String.
 */
package com.ibm.team.lpa.common.auth;

import java.io.IOException;
import java.net.URISyntaxException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpHost;
import unnamed.HttpRequest;
import unnamed.HttpRequestInterceptor;
import unnamed.Log;
import unnamed.OAuthAccessToken;
import unnamed.OAuthConsumerProperties;

public class OAuthRequestInterceptor implements HttpRequestInterceptor {
	private static Log logger;

	/**
	 * Throws an Error on every call. Error is unchecked and is not a subclass of Exception, so a
	 * catch of Exception around new OAuthRequestInterceptor() will not stop it.
	 */
	public OAuthRequestInterceptor() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.commons cannot be resolved\n\tThe import org.apache.commons cannot be resolved\n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpRequestInterceptor cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpRequestInterceptor cannot be resolved to a type\n\tLog cannot be resolved to a type\n\tLogFactory cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tOAuthParams cannot be resolved\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tOAuthConsumerProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tExecutionContext cannot be resolved\n\tOAuthParams cannot be resolved\n\tLog cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tOAuthConsumerProperties cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tOAuthHelper cannot be resolved\n");
	}

	/**
	 * Declares the checked IOException and the imported HttpException. The body throws Error
	 * instead, which passes straight through handlers written for those two types.
	 */
	public void process(HttpRequest request, HttpContext context)
			throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tOAuthParams cannot be resolved\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tOAuthConsumerProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpHost cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tExecutionContext cannot be resolved\n\tOAuthParams cannot be resolved\n\tLog cannot be resolved to a type\n");
	}
	
	/**
	 * Being static and protected, this can be called from subclasses and same-package code without
	 * an instance, so the throwing constructor does not block it. Every argument is still ignored
	 * because the Error is thrown before any of them is read, and the declared IOException and
	 * URISyntaxException are never raised.
	 */
	protected static String getAuthorizationHeader(HttpRequest request,
			HttpHost host, OAuthConsumerProperties consumer,
			OAuthAccessToken token, boolean addSecretAsParam) throws IOException, URISyntaxException{
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpHost cannot be resolved to a type\n\tOAuthConsumerProperties cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tOAuthHelper cannot be resolved\n");
	}
}
