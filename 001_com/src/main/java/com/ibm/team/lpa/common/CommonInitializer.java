/*
 * Declares the shared state and entry points of a single-instance initializer: status and error
 * message keys, a fixed ten-minute socket timeout, a static slot for the one object, a lock
 * object, and per-instance HTTP parameters, two HTTP contexts and a bootstrap flag. The object is
 * created through the static instance methods, which take HTTP parameters and an application
 * context. A created instance then offers bootstrap, initialize, destroy and a timeout getter.
 * Static helpers check an OAuth consumer key, a consumer secret and single OAuth parameters.
 */
package com.ibm.team.lpa.common;

import com.ibm.team.lpa.common.util.ILog;

import java.io.IOException;
import java.util.regex.Pattern;

import unnamed.HttpContext;
import unnamed.HttpParams;
import unnamed.IAppStaticContext;
import unnamed.InitializationException;

// This build of the class was compiled against unresolved dependencies, so every entry point fails with an Error.
public class CommonInitializer {

	/**
	 * Every key here shares the "LpaInit." prefix, so they all resolve from one group of entries
	 * in a message bundle. Several come in pairs, a plain key and one ending in RegRequired, for
	 * unknown error, bad consumer key, connect failed, no discovery and init failed. A new outcome
	 * that needs both variants must add both keys.
	 */
	private static final String MSG_INVALID_CONSUMER_SECRET = "LpaInit.InvalidConsumerSecret";
	private static final String MSG_INVALID_CONSUMER_KEY = "LpaInit.InvalidConsumerKey";
	private static final String MSG_INVALID_OAUTH_DETECTED = "LpaInit.InvalidOAuthDetected";
	private static final String MSG_UNKNOWN_ERROR_REG_REQUIRED = "LpaInit.UnknownErrorRegRequired";
	private static final String MSG_UNKNOWN_ERROR = "LpaInit.UnknownError";
	private static final String MSG_BAD_CONSUMER_KEY_REG_REQUIRED = "LpaInit.BadConsumerKeyRegRequired";
	private static final String MSG_BAD_CONSUMER_KEY = "LpaInit.BadConsumerKey";
	private static final String MSG_CONNECT_FAILED_REG_REQUIRED = "LpaInit.ConnectFailedRegRequired";
	private static final String MSG_CONNECT_FAILED = "LpaInit.ConnectFailed";
	private static final String MSG_NO_FRIEND = "LpaInit.NoFriend";
	private static final String MSG_NO_DISCOVERY_REG_REQUIRED = "LpaInit.NoDiscoveryRegRequired";
	private static final String MSG_NO_DISCOVERY = "LpaInit.NoDiscovery";
	private static final String MSG_LOG_SETUP_FAILED = "LpaInit.LogSetupFailed";
	private static final String MSG_LOG_READ_ONLY = "LpaInit.LogReadOnly";
	private static final String MSG_SERVER_STARTED = "LpaInit.ServerStarted";
	private static final String MSG_INIT_FAILED = "LpaInit.InitFailed";
	private static final String MSG_INIT_FAILED_REG_REQUIRED = "LpaInit.InitFailedRegRequired";
	private static final String MSG_FRIEND_FAILED = "LpaInit.FriendFailed";
	private static final String MSG_VERSION_FILE_UNRESOLVED = "LpaInit.VersionFileUnresolved";
	private static final String MSG_VERSION_FILE_NOT_FOUND = "LpaInit.VersionFileNotFound";
	private static final String MSG_VERSION_FILE_OPEN_FAILED = "LpaInit.VersionFileOpenFailed";
	private static final String MSG_VERSION_FILE_READ_FAILED = "LpaInit.VersionFileReadFailed";
	private static final String MSG_VERSION_FILE_INVALID_SYNTAX = "LpaInit.VersionFileInvalidSyntax";
	/**
	 * The three BuildId keys cover a known build id, an error while finding it and an unknown
	 * build.
	 */
	private static final String MSG_BUILD = "LpaInit.BuildId";
	private static final String MSG_BUILD_ERROR = "LpaInit.BuildIdError";
	private static final String MSG_BUILD_UNKNOWN = "LpaInit.BuildIdUnknown";
	private static final String MSG_INVALID_TARGET_HOST = "LpaInit.InvalidTargetHost";
	private static final String MSG_DEFAULT = "LpaInit.Default";
	private static final String MSG_INVALID_HOST_CONFIG = "LpaInit.InvalidHostConfig";
	private static final String MSG_INVALID_SOCKET_TIMEOUT = "LpaInit.InvalidSocketTimeout";

	/**
	 * Written as 10 * 60 * 1000 so the factors read as minutes, seconds and milliseconds: 10 × 60
	 * = 600 seconds, × 1000 = 600000 ms, which is ten minutes.
	 */
	private static final int SOCKET_TIMEOUT_MILLIS = 10 * 60 * 1000;

	/**
	 * Static, so it is shared by every instance and by the static helper methods.
	 */
	private static ILog _logger;
	/**
	 * Holds the standard file name that log4j reads its properties configuration from.
	 */
	private static final String _log4PropFileName="log4j.properties";

	private static Pattern _oauthParamTestPattern;
	private static String[] _requiredPNames;

	/**
	 * Starts null, and the private constructor means only code in this class can fill it.
	 */
	private static CommonInitializer instance = null;
	/**
	 * Static lock object, kept apart from the instance slot so that code creating the instance can
	 * synchronize on it even while the slot is still null.
	 */
	private static Object instanceLock;

	/**
	 * A Java boolean field, so it is false on each new instance until it is set.
	 */
	private boolean bootstrapped;

	private static Pattern HOST_PATTERN;

	/**
	 * Per-instance HTTP parameters and application context, given to the constructor through the
	 * static factory that takes the same two arguments.
	 */
	private HttpParams params;
	private IAppStaticContext appContext;
	/**
	 * Two separate HTTP contexts: a general one and an admin one.
	 */
	private HttpContext context;
	private HttpContext adminContext;
	/**
	 * Per-instance timeout in milliseconds, separate from the static SOCKET_TIMEOUT_MILLIS
	 * constant.
	 */
	private int socketTimeoutMillies;

	/**
	 * Private, so callers outside the class must go through the static instance methods to get an
	 * object.
	 */
	private CommonInitializer(HttpParams params, IAppStaticContext appContext) {
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpHost cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpRequestInterceptor cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.log4j cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tIAppStaticContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tIAppStaticContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tIAppStaticContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tIAppStaticContext cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tConfigUtil cannot be resolved\n\tRequestParams cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tServletThreadContext cannot be resolved to a type\n\tServletThreadContext cannot be resolved\n\tPropertyConfigurator cannot be resolved\n\tPropertyConfigurator cannot be resolved\n\tServletThreadContext cannot be resolved to a type\n\tServletThreadContext cannot be resolved\n\tHTTP cannot be resolved\n\tHttpRequestInterceptor cannot be resolved to a type\n\tThe method addRequestInterceptor(Whitelist, int) is undefined for the type CommonHttpClient\n\tThe method addRequestInterceptor(OAuthRequestInterceptor) is undefined for the type CommonHttpClient\n\tOAuthHttpResponseInterceptor cannot be resolved to a type\n\tThe method removeRequestInterceptorByClass(Class<RequestAddCookies>) is undefined for the type CommonHttpClient\n\tThe method removeResponseInterceptorByClass(Class<ResponseProcessCookies>) is undefined for the type CommonHttpClient\n\tHttpParams cannot be resolved to a type\n\tHttpConnectionParams cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tThe method setParams(DefaultedHttpParams) is undefined for the type CommonHttpClient\n\tDefaultedHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getParams() is undefined for the type CommonHttpClient\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tJSONEntity cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method addRequestInterceptor(OAuthInterceptor) is undefined for the type ServiceContextBean\n\tThe method addRequestInterceptor(AdminServiceInterceptor) is undefined for the type ServiceContextBean\n\tHttpContext cannot be resolved to a type\n\tDefaultedHttpContext cannot be resolved to a type\n\tThe method createDefaultHttpContext() is undefined for the type CommonHttpClient\n\tHttpContext cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tRootServicesUtil cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n");
	}

	/**
	 * The no-argument overload takes no parameters or application context.
	 */
	public static CommonInitializer instance() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Factory overload that receives the HTTP parameters and application context the private
	 * constructor needs.
	 */
	public static CommonInitializer instance(HttpParams params, IAppStaticContext appContext) {
		throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tIAppStaticContext cannot be resolved to a type\n");
	}

	/**
	 * IOException is a checked exception here, so every caller must catch or declare it as well as
	 * InitializationException.
	 */
	public void bootstrap() throws InitializationException, IOException  {
		throw new Error("Unresolved compilation problems: \n\tInitializationException cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tConfigUtil cannot be resolved\n\tRequestParams cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tServletThreadContext cannot be resolved to a type\n\tServletThreadContext cannot be resolved\n\tPropertyConfigurator cannot be resolved\n\tPropertyConfigurator cannot be resolved\n\tServletThreadContext cannot be resolved to a type\n\tServletThreadContext cannot be resolved\n\tHTTP cannot be resolved\n\tHttpRequestInterceptor cannot be resolved to a type\n\tThe method addRequestInterceptor(Whitelist, int) is undefined for the type CommonHttpClient\n\tThe method addRequestInterceptor(OAuthRequestInterceptor) is undefined for the type CommonHttpClient\n\tOAuthHttpResponseInterceptor cannot be resolved to a type\n\tThe method removeRequestInterceptorByClass(Class<RequestAddCookies>) is undefined for the type CommonHttpClient\n\tThe method removeResponseInterceptorByClass(Class<ResponseProcessCookies>) is undefined for the type CommonHttpClient\n\tHttpParams cannot be resolved to a type\n\tHttpConnectionParams cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tThe method setParams(DefaultedHttpParams) is undefined for the type CommonHttpClient\n\tDefaultedHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tThe method getParams() is undefined for the type CommonHttpClient\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tJSONEntity cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tJSONEntity cannot be resolved\n\tHttpParams cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method addRequestInterceptor(OAuthInterceptor) is undefined for the type ServiceContextBean\n\tThe method addRequestInterceptor(AdminServiceInterceptor) is undefined for the type ServiceContextBean\n\tHttpContext cannot be resolved to a type\n\tDefaultedHttpContext cannot be resolved to a type\n\tThe method createDefaultHttpContext() is undefined for the type CommonHttpClient\n\tHttpContext cannot be resolved to a type\n\tOAuthContextUtil cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tOAuthAccessToken cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
	}

	public boolean initialize()  {
		throw new Error("Unresolved compilation problem: \n\tRootServicesUtil cannot be resolved to a type\n");
	}

	/**
	 * Takes its parameters and context as arguments instead of reading the instance fields of the
	 * same types.
	 */
	public void destroy( HttpParams params, HttpContext context) {
		throw new Error("Unresolved compilation problem: \n\tHttpParams cannot be resolved to a type\n");
	}

	/**
	 * Protected and static, so subclasses and classes in this package can call it without an
	 * instance. It takes the value to check together with a URL.
	 */
	protected static String testConsumerKey(String key, String url) throws InitializationException {
		throw new Error("Unresolved compilation problems: \n\tInitializationException cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n");
	}

	/**
	 * Same shape as testConsumerKey, but for the consumer secret.
	 */
	protected static String testConsumerSecret(String secret, String url) throws InitializationException {
		throw new Error("Unresolved compilation problems: \n\tInitializationException cannot be resolved to a type\n\tInitializationException cannot be resolved to a type\n");
	}

	/**
	 * Static check on a single OAuth parameter string.
	 */
	protected static boolean isValidOAuthParam(String param) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getSocketTimeoutMillies() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Path starting with a slash under the web application's WEB-INF directory, which the servlet
	 * standard keeps out of direct client requests.
	 */
	private static final String VERSION_FILE = "/WEB-INF/built-on.txt";
	private static Pattern BUILD_PATTERN;
}
