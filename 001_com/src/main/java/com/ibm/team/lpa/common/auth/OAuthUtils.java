/*
 * Groups static helpers that clear or set OAuth cookies on a response and test or prepare a
 * request context for an access token. It also builds an OAuthAuthorizationException from a
 * request, context and receiver object, and picks an OAuthCookieNames for a request. The one
 * constant is a string attribute key. The public constructor and every static method throw
 * java.lang.Error when entered. Only the constant can be read without one.
 */
package com.ibm.team.lpa.common.auth;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.JfsHttpException;
import unnamed.OAuthAccessToken;
import unnamed.OAuthCookieNames;

public class OAuthUtils {
	/**
	 * This is a compile-time constant String, so Java inlines it at each use. Reading it therefore
	 * runs neither the constructor nor any method of this class. Its value is the package name
	 * followed by a suffix.
	 */
	public static final String SET_ACCESS_TOKEN_COOKIE_ATTR = "com.ibm.team.lpa.common.auth.setAccessTokenCookie";

	/**
	 * Throws an Error on every call. No method here is an instance method, so nothing needs an
	 * OAuthUtils object.
	 */
	public OAuthUtils() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tRequestParams cannot be resolved\n\tOAuthCookieNames cannot be resolved to a type\n\tCookieUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tCookieUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthContextUtil cannot be resolved\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tJfsHttpException cannot be resolved to a type\n\tOAuthConsumerProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tOAuthProviderProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tOAuthRequestToken cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthHelper cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tExecutionContext cannot be resolved\n\tHostUtil cannot be resolved\n\tFriendsConfig cannot be resolved to a type\n\tFriendsConfig cannot be resolved\n\tIFriend cannot be resolved to a type\n\tIFriend cannot be resolved to a type\n\tIFriend cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tFriendsConfig cannot be resolved to a type\n\tFriendsConfig cannot be resolved\n\tRootServicesUtil cannot be resolved to a type\n\tIFriend cannot be resolved to a type\n\tIFriend cannot be resolved to a type\n\tIFriend cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n");
	}

	/**
	 * Takes the request and context as well as the response, unlike setOAuthCookies, which
	 * receives only the response. The body throws Error before reading any of them.
	 */
	public static void clearOAuthCookies(HttpRequest request,
			HttpResponse response, HttpContext context) {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tRequestParams cannot be resolved\n\tOAuthCookieNames cannot be resolved to a type\n\tCookieUtil cannot be resolved\n\tHttpResponse cannot be resolved to a type\n\tCookieUtil cannot be resolved\n");
	}

	/**
	 * Needs a cookie path, an access token and an OAuthCookieNames value. None comes from a
	 * request, so a caller must resolve the names first, for example through getOAuthCookieNames.
	 * The body throws Error, so no cookie is written.
	 */
	public static void setOAuthCookies(HttpResponse response, String cookiePath, OAuthAccessToken accessToken, OAuthCookieNames oauthCookieNames) {
		throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n");
	}
	
	/**
	 * The signature promises a boolean, but the body throws Error. A caller that branches on the
	 * result never reaches either branch.
	 */
	public static boolean hasJtsAccessToken(HttpRequest request, HttpContext context){
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n");
	}
	
	/**
	 * Returns nothing, so any preparation could only show as changes to the passed request or
	 * context. Because the body throws Error, neither is changed.
	 */
	public static void initJtsRequestContext(HttpRequest request, HttpContext context){
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthContextUtil cannot be resolved\n");
	}

	/**
	 * Hands back the OAuthAuthorizationException as a return value rather than throwing it,
	 * leaving the throw to the caller. The receiver parameter is typed as plain Object. The
	 * declared JfsHttpException and IOException are never raised because the body throws Error
	 * first.
	 */
	public static OAuthAuthorizationException createOAuthAuthorizationException(
			HttpRequest request,
			HttpContext context,
			Object receiver) throws JfsHttpException, IOException {
		throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tJfsHttpException cannot be resolved to a type\n\tOAuthConsumerProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tOAuthProviderProperties cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n\tOAuthRequestToken cannot be resolved to a type\n\tOAuthHelper cannot be resolved\n\tOAuthHelper cannot be resolved\n\tHttpInternalServerErrorException cannot be resolved to a type\n");
	}

	/**
	 * Public and static, taking only the request and context. It throws Error, so callers cannot
	 * get an OAuthCookieNames from it to pass into setOAuthCookies.
	 */
	public static OAuthCookieNames getOAuthCookieNames(HttpRequest request,
			HttpContext context) {
		throw new Error("Unresolved compilation problems: \n\tOAuthCookieNames cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tExecutionContext cannot be resolved\n\tHostUtil cannot be resolved\n\tFriendsConfig cannot be resolved to a type\n\tFriendsConfig cannot be resolved\n\tIFriend cannot be resolved to a type\n\tIFriend cannot be resolved to a type\n\tIFriend cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n");
	}
	
	/**
	 * Private, so it can be reached only from inside OAuthUtils. It takes the same request and
	 * context as getOAuthCookieNames, and its body also throws Error on entry.
	 */
	private static OAuthCookieNames getJtsOAuthCookieNames(HttpRequest request, HttpContext context){
		throw new Error("Unresolved compilation problems: \n\tOAuthCookieNames cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tFriendsConfig cannot be resolved to a type\n\tFriendsConfig cannot be resolved\n\tRootServicesUtil cannot be resolved to a type\n\tIFriend cannot be resolved to a type\n\tIFriend cannot be resolved to a type\n\tIFriend cannot be resolved to a type\n\tOAuthCookieNames cannot be resolved to a type\n");
	}
}
