/*
 * Offers static accessors for values kept in an HttpContext under the keys from CommonContext.
 * They come in get/set pairs for the HTTP client, connection manager, admin context, root-services
 * helper, OAuth token map, cookie headers, and the JTS target and virtual hosts and their paths,
 * plus isAdminContext. Every accessor takes the context as its first argument. The constructor and
 * every method throw an Error as soon as they are called.
 */
package com.ibm.team.lpa.common;

import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;

import unnamed.Header;
import unnamed.HttpContext;
import unnamed.HttpHost;
import unnamed.IFriend;
import unnamed.OAuthAccessToken;
import unnamed.RootServicesUtil;

/**
 * Implementing CommonContext puts its key constants in scope here without qualification.
 */
public class CommonContextUtil implements CommonContext {

	public CommonContextUtil() {
		throw new Error("Unresolved compilation problems: \n"
				+ "	The import org.apache.http.Header cannot be resolved\n"
				+ "	The import org.apache.http.HttpHost cannot be resolved\n"
				+ "	The import org.apache.http.protocol cannot be resolved\n"
				+ "	The import org.apache.http.protocol cannot be resolved\n"
				+ "	The import org.apache.http.protocol cannot be resolved\n"
				+ "	The import com.ibm.team.jfs.app cannot be resolved\n"
				+ "	The import com.ibm.team.jfs.app cannot be resolved\n"
				+ "	The import com.ibm.team.jfs.app cannot be resolved\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	DefaultedHttpContext cannot be resolved to a type\n"
				+ "	BasicHttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	RootServicesUtil cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	RootServicesUtil cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	RootServicesUtil cannot be resolved to a type\n"
				+ "	IFriend cannot be resolved to a type\n"
				+ "	OAuthAccessToken cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	IFriend cannot be resolved to a type\n"
				+ "	OAuthAccessToken cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	IFriend cannot be resolved to a type\n"
				+ "	OAuthAccessToken cannot be resolved to a type\n"
				+ "	Header cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	Header cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	Header cannot be resolved to a type\n"
				+ "	HttpHost cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpHost cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpHost cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpHost cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpHost cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpHost cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n");
	}

	/**
	 * Reads the HttpClient stored in the given context; setHttpClient is the matching writer.
	 */
	public static HttpClient getHttpClient(final HttpContext ctx) {
		throw new Error("Unresolved compilation problem: \n"
				+ "	HttpContext cannot be resolved to a type\n");
	}

	public static void setHttpClient(final HttpContext ctx, final HttpClient httpClient) {
		throw new Error("Unresolved compilation problem: \n"
				+ "	HttpContext cannot be resolved to a type\n");
	}

	/**
	 * Reads the ClientConnectionManager stored in the given context; setClientConnectionManager is
	 * the matching writer.
	 */
	public static ClientConnectionManager getClientConnectionManager(final HttpContext ctx) {
		throw new Error("Unresolved compilation problem: \n"
				+ "	HttpContext cannot be resolved to a type\n");
	}

	public static void setClientConnectionManager(final HttpContext ctx, final ClientConnectionManager cm) {
		throw new Error("Unresolved compilation problem: \n"
				+ "	HttpContext cannot be resolved to a type\n");
	}

	/**
	 * Takes one context and returns another context, its admin counterpart; setAdminContext
	 * attaches such a context to a given one.
	 */
	public static HttpContext getAdminContext(final HttpContext ctx) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	DefaultedHttpContext cannot be resolved to a type\n"
				+ "	BasicHttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n");
	}

	public static void setAdminContext(final HttpContext ctx, final HttpContext adminContext) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n");
	}

	/**
	 * Returns a boolean for the given context rather than a stored object, unlike the other
	 * readers here.
	 */
	public static boolean isAdminContext(final HttpContext ctx) {
		throw new Error("Unresolved compilation problem: \n"
				+ "	HttpContext cannot be resolved to a type\n");
	}

	/**
	 * Reads the RootServicesUtil held in the context; setJfsRootServicesUtil stores it.
	 */
	public static RootServicesUtil getJfsRootServicesUtil(final HttpContext ctx) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	RootServicesUtil cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	RootServicesUtil cannot be resolved to a type\n");
	}

	public static void setJfsRootServicesUtil(final HttpContext ctx, final RootServicesUtil jfsRootServices) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	RootServicesUtil cannot be resolved to a type\n");
	}

	/**
	 * Returns the map from IFriend to OAuthAccessToken held for the context;
	 * setOAuthAccessTokenMap stores the whole map at once.
	 */
	public static Map<IFriend, OAuthAccessToken> getOAuthAccessTokenMap(final HttpContext ctx) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	IFriend cannot be resolved to a type\n"
				+ "	OAuthAccessToken cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	IFriend cannot be resolved to a type\n"
				+ "	OAuthAccessToken cannot be resolved to a type\n");
	}

	public static void setOAuthAccessTokenMap(final HttpContext ctx,
			final Map<IFriend, OAuthAccessToken> oauthAccessTokenMap) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	IFriend cannot be resolved to a type\n"
				+ "	OAuthAccessToken cannot be resolved to a type\n");
	}

	/**
	 * Returns the cookie headers as an array of Header; setCookieHeaders replaces the whole array.
	 */
	public static Header[] getCookieHeaders(final HttpContext ctx) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	Header cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	Header cannot be resolved to a type\n");
	}

	public static void setCookieHeaders(final HttpContext ctx, final Header[] cookieHeaders) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	Header cannot be resolved to a type\n");
	}

	/**
	 * Reads the JTS target host; the path for the same host is read separately through
	 * getJtsTargetHostPath.
	 */
	public static HttpHost getJtsTargetHost(final HttpContext ctx) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	HttpHost cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpHost cannot be resolved to a type\n");
	}

	public static void setJtsTargetHost(final HttpContext ctx, final HttpHost jtsTargetHost) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpHost cannot be resolved to a type\n");
	}

	/**
	 * Returns the target host path as a plain String, kept apart from the HttpHost value.
	 */
	public static String getJtsTargetHostPath(final HttpContext ctx) {
		throw new Error("Unresolved compilation problem: \n"
				+ "	HttpContext cannot be resolved to a type\n");
	}

	public static void setJtsTargetHostPath(final HttpContext ctx, final String jtsTargetHostPath) {
		throw new Error("Unresolved compilation problem: \n"
				+ "	HttpContext cannot be resolved to a type\n");
	}

	/**
	 * Reads the JTS virtual host, the counterpart of the target host above; its path is read
	 * through getJtsVirtualHostPath.
	 */
	public static HttpHost getJtsVirtualHost(final HttpContext ctx) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	HttpHost cannot be resolved to a type\n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpHost cannot be resolved to a type\n");
	}

	public static void setJtsVirtualHost(final HttpContext ctx, final HttpHost jtsVirtualHost) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	HttpContext cannot be resolved to a type\n"
				+ "	HttpHost cannot be resolved to a type\n");
	}

	/**
	 * Returns the virtual host path as a plain String, set through setJtsVirtualHostPath.
	 */
	public static String getJtsVirtualHostPath(final HttpContext ctx) {
		throw new Error("Unresolved compilation problem: \n"
				+ "	HttpContext cannot be resolved to a type\n");
	}

	public static void setJtsVirtualHostPath(final HttpContext ctx, final String jtsVirtualHostPath) {
		throw new Error("Unresolved compilation problem: \n"
				+ "	HttpContext cannot be resolved to a type\n");
	}
}
