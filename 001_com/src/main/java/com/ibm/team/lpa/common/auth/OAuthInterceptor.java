/*
 * Declares an HttpRequestInterceptor with a no-argument constructor and no fields, so an instance
 * keeps no state of its own between calls. Its process method receives a request together with an
 * HttpContext and may throw HttpException or IOException.
 */
package com.ibm.team.lpa.common.auth;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.HttpRequestInterceptor;

public class OAuthInterceptor implements HttpRequestInterceptor {

	public OAuthInterceptor() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpRequestInterceptor cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpRequestInterceptor cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthPrincipal cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthContextUtil cannot be resolved\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthConsumerProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tOAuthProviderProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tOAuthRequestToken cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthContextUtil cannot be resolved\n\tNo exception of type OAuthUriException can be thrown; an exception type must be a subclass of Throwable\n\tOAuthHelper cannot be resolved\n\tRequestParams cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
	}

	/**
	 * Overrides the interceptor callback. It returns void, so it can affect the request only by
	 * changing the request or the context in place, or by throwing.
	 */
	@Override
	public void process(HttpRequest request, HttpContext context)
			throws HttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthPrincipal cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthContextUtil cannot be resolved\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthConsumerProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tOAuthProviderProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tOAuthRequestToken cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthContextUtil cannot be resolved\n\tNo exception of type OAuthUriException can be thrown; an exception type must be a subclass of Throwable\n\tOAuthHelper cannot be resolved\n\tRequestParams cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
	}
}
