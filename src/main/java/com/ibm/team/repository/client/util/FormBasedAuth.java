package com.ibm.team.repository.client.util;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import com.ibm.team.feed.core.internal.dao.ConnectionManager;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.transport.auth.Messages;
import com.ibm.team.repository.transport.auth.TransportAuthUtil;

/**
 * The form login of a team server for the client's plain URL connections (feeds, images of the
 * server and the like). When the answer to a request carries the form authentication header
 * "authrequired", the repository the client keeps for the URL posts its credentials to the
 * server's <code>j_security_check</code>; the session cookie the server answers with is kept by
 * the JVM-wide cookie handler (one is installed where none is set), so the request sent again on
 * a new connection carries it.
 */
public class FormBasedAuth {

	private static final String CONNECTION_HEADER = "Connection"; //$NON-NLS-1$

	private static final String CLOSE_CONNECTION = "close"; //$NON-NLS-1$

	private FormBasedAuth() {
	}

	/**
	 * Logs in where the answer on the connection asks for a form login.
	 *
	 * @param urlCon the connection whose answer is checked for the form authentication header
	 * @param requestUrl the URL of the request
	 * @return a new connection to the request URL, once the form login was done; <code>null</code>
	 *         where the answer does not ask for one
	 * @throws RuntimeException where the server refuses the login or answers it unexpectedly
	 */
	public static URLConnection handleFormBasedAuthentication(URLConnection urlCon, String requestUrl) throws IOException {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
		if (!TransportAuthUtil.FORM_AUTH_REQUIRED_MSG.equals(urlCon.getHeaderField(TransportAuthUtil.FORM_AUTH_HEADER))) {
			return null;
		}
		formBasedAuthenticate(requestUrl);
		URLConnection newCon = new URL(requestUrl).openConnection();
		newCon.addRequestProperty(CONNECTION_HEADER, CLOSE_CONNECTION);
		return newCon;
	}

	/**
	 * The repository the client keeps for the URL, or <code>null</code> where it keeps none.
	 */
	private static TeamRepository getTeamRepository(String uri) {
		String repoUri;
		try {
			repoUri = Location.location(new URI(uri)).getRepoUri();
		} catch (Exception e) {
			return null;
		}
		if (repoUri.length() == 0) {
			return null;
		}
		return (TeamRepository) TeamPlatform.getTeamRepositoryService().getTeamRepository(repoUri, 4);
	}

	/**
	 * Posts the credentials of the repository of the URL to the form login; nothing is done where
	 * the client keeps no repository for the URL.
	 */
	private static void formBasedAuthenticate(String uri) throws IOException {
		TeamRepository repo = getTeamRepository(uri);
		if (repo == null) {
			return;
		}
		// the repository URI ends in a slash
		String authURLString = repo.getRepositoryURI() + TransportAuthUtil.FORM_AUTH_URI;
		URL authURL = new URL(authURLString);
		HttpURLConnection authConnection = (HttpURLConnection) authURL.openConnection();
		setupLazySSLSupport(authConnection);
		authConnection.setRequestMethod("POST"); //$NON-NLS-1$
		authConnection.addRequestProperty(TransportAuthUtil.CONTENT_TYPE_HEADER, TransportAuthUtil.CONTENT_TYPE_FORM_URLENCODED);
		authConnection.addRequestProperty(CONNECTION_HEADER, CLOSE_CONNECTION);
		authConnection.setDoOutput(true);
		authConnection.setInstanceFollowRedirects(false);
		repo.formBasedAuthenticate(authConnection);
		int status;
		try {
			status = authConnection.getResponseCode();
		} catch (Throwable t) {
			throw new RuntimeException(MessageFormat.format(Messages.getString("TransportAuthUtil.UnexpectedLoginError"), t.getMessage()), t); //$NON-NLS-1$
		}
		String authResponse = authConnection.getHeaderField(TransportAuthUtil.FORM_AUTH_HEADER);
		if (TransportAuthUtil.FORM_AUTH_REQUIRED_MSG.equals(authResponse)) {
			throw new RuntimeException(MessageFormat.format(Messages.getString("TransportAuthUtil.ServerConfigError"), TransportAuthUtil.FORM_AUTH_URI)); //$NON-NLS-1$
		} else if (TransportAuthUtil.FORM_AUTH_FAILED_MSG.equals(authResponse)) {
			throw new RuntimeException(Messages.getString("TransportAuthUtil.InvalidCredentials")); //$NON-NLS-1$
		} else if (authResponse != null) {
			throw new RuntimeException(MessageFormat.format(Messages.getString("TransportAuthUtil.ServletError"), TransportAuthUtil.FORM_AUTH_REQUIRED_MSG, TransportAuthUtil.FORM_AUTH_FAILED_MSG, authResponse)); //$NON-NLS-1$
		} else if (status != HttpURLConnection.HTTP_MOVED_TEMP) {
			throw new RuntimeException(MessageFormat.format(Messages.getString("TransportAuthUtil.UnexpectedStatus"), authURLString, HttpURLConnection.HTTP_MOVED_TEMP, status)); //$NON-NLS-1$
		}
		String location = authConnection.getHeaderField(TransportAuthUtil.LOCATION);
		if (location != null && location.indexOf(TransportAuthUtil.FORM_AUTH_FAILED_URI) != -1) {
			throw new RuntimeException(Messages.getString("TransportAuthUtil.InvalidCredentials")); //$NON-NLS-1$
		}
		// the login worked; the redirect it answers with is not followed, the login URL is read
		authConnection = (HttpURLConnection) authURL.openConnection();
		setupLazySSLSupport(authConnection);
		authConnection.addRequestProperty(CONNECTION_HEADER, CLOSE_CONNECTION);
		authConnection.setInstanceFollowRedirects(false);
		authConnection.getInputStream().close();
		authConnection.disconnect();
	}

	/**
	 * The SSL set-up of the feed connections (see {@link ConnectionManager#setupLazySSLSupport}).
	 */
	public static void setupLazySSLSupport(URLConnection urlConnection) {
		ConnectionManager.setupLazySSLSupport(urlConnection);
	}
}
