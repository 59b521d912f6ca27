/*
 * Base class for the authentication policies: holds the target URL and the user name and password
 * decoded from the authentication string, and builds HTTP connections for subclasses.
 * getHTTPConnection opens the URL, rejects connections that are not HTTP, prepares HTTPS ones
 * through checkSSL, then hands the connection to the subclass's setParameters before returning it
 * unconnected. Subclasses implement getContent to add their own headers or login steps and return
 * a connection ready to read.
 */
package com.ibm.rational.dataservices.client.auth;

import com.ibm.rational.dataservices.client.Resources;
import com.ibm.rational.dataservices.client.util.AuthenticationUtil;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public abstract class AuthenticationPolicy {

	/**
	 * Mapped to the HTTP method strings below by getType.
	 */
	enum RequestType {
		POST, GET
	};

	static final String HTTP_POST = "POST";
	static final String HTTP_GET = "GET";

	protected String requestURL = null;

	protected String username = null;

	protected String password = null;

	protected String cookies = null;

	protected AuthenticationPolicy(String url, String authentication) {
		requestURL = url;
		try {
			// The decoded result is used only when it has exactly two elements, user name then
			// password; any other result leaves both fields null.
			final String[] results = AuthenticationUtil.decodeAuthentication(authentication);
			if (results != null && results.length == 2) {
				username = results[0];
				password = results[1];
			}
		} catch (final UnsupportedEncodingException e) {
			// A decoding failure is only logged, so construction still completes with null
			// credentials.
			RPELog.getInstance().logMessage("2001", null, e,
					Messages.getInstance());
		}
	}

	/**
	 * With only two enum values, the exception branch is reached only for a null type.
	 */
	protected String getType(RequestType type) throws AuthenticationException {
		String requestType = null;
		if (type == RequestType.POST) {
			requestType = AuthenticationPolicy.HTTP_POST;
		} else if (type == RequestType.GET) {
			requestType = AuthenticationPolicy.HTTP_GET;
		} else {
			throw new AuthenticationException(Resources.AuthenticationPolicy_Cant_Support_RequestType);
		}

		return requestType;
	}

	/**
	 * Get the cookies associated to the connection.
	 * 
	 * @return String for the cookies.
	 */
	public String getCookies() {
		return this.cookies;
	}

	/**
	 * Get the HTTPUrlconnection associated to the authentication policy
	 * based on what was entered during construction.
	 * 
	 * @return HttpURLConnection that authentication has been performed
	 *         on if no exception was thrown.
	 */
	public abstract HttpURLConnection getContent() throws AuthenticationException;

	/**
	 * Shared by subclasses to get a prepared connection; openConnection does not contact the
	 * server, so the caller still has to connect. Every checked failure is rewrapped as
	 * AuthenticationException so callers handle one exception type.
	 */
	final HttpURLConnection getHTTPConnection(Hashtable<String, String> parameters, RequestType type)
			throws AuthenticationException {
		URL url;

		try {
			url = new URL(requestURL);
			final URLConnection con = url.openConnection();

			// A URL whose scheme does not yield an HttpURLConnection, such as file or ftp, is
			// rejected here.
			if (!(con instanceof HttpURLConnection)) {
				throw new AuthenticationException(Resources.AuthenticationPolicy_Protocol_Not_Supported);
			}
			final HttpURLConnection conn = (HttpURLConnection) con;

			if (conn instanceof HttpsURLConnection) {
				checkSSL((HttpsURLConnection) conn);
			}
			// Runs before the connection is connected, which is required because request method
			// and headers cannot be changed after connecting.
			setParameters(conn, parameters, type);
			return conn;
		} catch (final KeyManagementException e) {
			throw new AuthenticationException(e);
		} catch (final NoSuchAlgorithmException e) {
			throw new AuthenticationException(e);
		} catch (final MalformedURLException e) {
			throw new AuthenticationException(e);
		} catch (final IOException e) {
			throw new AuthenticationException(e);
		}

	}

	abstract void setParameters(HttpURLConnection conn, Hashtable<String, String> parameters,
			RequestType type) throws AuthenticationException;

	/**
	 * Check the connection if it is HTTPS then we need to turn off the
	 * the verification 
	 * 
	 * @param testConnection - connection to be checked.
	 */
	protected HttpsURLConnection checkSSL(HttpsURLConnection testConnection)
			throws NoSuchAlgorithmException, KeyManagementException {

		/* The host name verification is off. */
		testConnection.setHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				boolean result = true;
				return result;
			}
		});

		/*
		 * Trust all server certificates
		 */
		final X509TrustManager trustManager = new UnsecureTrustManager();
		final TrustManager[] trustManagers = new TrustManager[] { trustManager };

		SSLContext ctx = null;
		try {
			ctx = SSLContext.getInstance("SSL"); 
			ctx.init(null, trustManagers, null);
		} catch (final NoSuchAlgorithmException e) {
			throw e;
		} catch (final KeyManagementException e) {
			throw e;
		}
		final SSLSocketFactory sf = ctx.getSocketFactory();

		testConnection.setSSLSocketFactory(sf);
		return testConnection;
	}

	private class UnsecureTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
			// We just don't check server cert
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

	}

}
