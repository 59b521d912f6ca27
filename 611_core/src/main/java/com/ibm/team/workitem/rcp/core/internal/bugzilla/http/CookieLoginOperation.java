package com.ibm.team.workitem.rcp.core.internal.bugzilla.http;

import com.ibm.team.workitem.rcp.core.internal.WorkItemRCPCorePlugin;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * A log-in handling of Bugzilla connector.
 *
 */
public class CookieLoginOperation {

	private BugzillaConfiguration fConfiguration;

	/**
	 * The encoding used when encoding values sent to Bugzilla.
	 */
	private static final String DATA_ENCODING = "UTF-8"; //$NON-NLS-1$

	/**
	 * Creates a log-in operation for the given configuration.
	 *
	 * @param conf the configuration
	 */
	public CookieLoginOperation(BugzillaConfiguration conf) {
		fConfiguration = conf;
	}

	/**
	 * Logs in the user to the Bugzilla server specified in the configuration and stores the
	 * login cookie in the configuration.
	 *
	 * @throws BugzillaException
	 *             if SSL support is unavailable or if log-in failed.
	 */
	public void getCookie() throws BugzillaException {
		// A missing user name fails before any request is made.
		if (fConfiguration.getUsername() == null)
			throw new BugzillaException(1, Messages.CookieLoginOperation_LOGIN_FAILED);
		OutputStreamWriter out = null;
		try {
			String loginData = getLoginData(fConfiguration.getUsername(), fConfiguration.getPassword());
			URL loginURL = getLoginUrl(fConfiguration);
			URLConnection connection = open(loginURL);
			// The writer is returned still open so it stays open while the response is read, and
			// it is closed in the finally block.
			out = sendData(connection, loginData);
			// store cookie for future use
			String c = getLoginCookie(connection);
			// consume the rest of the response
			dumpPage(connection);
			// The cookie is checked only after the response has been fully read.
			if (c == null) {
				throw new BugzillaException(1,
						Messages.CookieLoginOperation_LOGIN_FAILED);
			}
			fConfiguration.setLoginCookie(c);
		} finally {
			close(out);
		}
	}

	private URLConnection open(URL loginUrl) throws BugzillaException {
		try {
			return loginUrl.openConnection();
		} catch (IOException e) {
			throw new BugzillaException(101,
					com.ibm.team.workitem.rcp.core.internal.bugzilla.Messages.Messages_EXCEPTION_CONTACTING_BUGZILLA, e);
		}
	}

	/**
	 * Read errors are logged rather than thrown, so the login outcome depends only on the headers
	 * already read.
	 */
	private void dumpPage(URLConnection connection) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while (in.readLine() != null) {
				// just dump the page contents
			}
		} catch (IOException e) {
			// log and continue
			WorkItemRCPCorePlugin.getDefault().log(
					new BugzillaException("IO error while reading " + e.getMessage(), e)); //$NON-NLS-1$
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private OutputStreamWriter sendData(URLConnection connection, String loginData) throws BugzillaException {
		OutputStreamWriter out = null;
		try {
			connection.setDoOutput(true);
			// SSL setup must come before getOutputStream, because that call opens the connection.
			HTTPConnection.setupLazySSLSupport(connection);
			out = new OutputStreamWriter(connection.getOutputStream());
			out.write(loginData);
			out.flush();
			return out;
		} catch (IOException e) {
			close(out);
			throw new BugzillaException(
					com.ibm.team.workitem.rcp.core.internal.bugzilla.Messages.Messages_EXCEPTION_CONTACTING_BUGZILLA, e);
		}
	}

	private void close(OutputStreamWriter out) {
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
			// ignore
		}
	}

	/**
	 * Returns a URL that can be used to log in to the Bugzilla server.
	 */
	private URL getLoginUrl(BugzillaConfiguration configuration) throws BugzillaException {
		// appendPath keeps a single separator whether or not the base URL ends with "/".
		String urlString = Util.appendPath(configuration.getBaseURL(), "query.cgi"); //$NON-NLS-1$
		try {
			return new URL(urlString);
		} catch (MalformedURLException e) {
			throw new BugzillaException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Returns a string containing the query data used to log in to the Bugzilla site.
	 */
	private String getLoginData(String loginName, String password) throws BugzillaException {
		try {
			// For user "a b" and password "p&q" this gives
			// "Bugzilla_login=a+b&Bugzilla_password=p%26q&GoAheadAndLogIn=1".
			StringBuffer data = new StringBuffer();
			data.append(URLEncoder.encode("Bugzilla_login", DATA_ENCODING)); //$NON-NLS-1$
			data.append("="); //$NON-NLS-1$
			data.append(URLEncoder.encode(loginName, DATA_ENCODING));
			data.append("&"); //$NON-NLS-1$
			data.append(URLEncoder.encode("Bugzilla_password", DATA_ENCODING)); //$NON-NLS-1$
			data.append("="); //$NON-NLS-1$
			data.append(URLEncoder.encode(password, DATA_ENCODING));
			data.append("&"); //$NON-NLS-1$
			data.append(URLEncoder.encode("GoAheadAndLogIn", DATA_ENCODING)); //$NON-NLS-1$
			data.append("="); //$NON-NLS-1$
			data.append(URLEncoder.encode("1", DATA_ENCODING)); //$NON-NLS-1$
			return data.toString();
		} catch (UnsupportedEncodingException e) {
			throw new BugzillaException("Unsupported encoding: " + DATA_ENCODING, e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the login cookie.
	 */
	private String getLoginCookie(URLConnection connection) {
		String loginName = null;
		String loginCookie = null;
		for (int i = 0;; i++) {
			String headerKey = connection.getHeaderFieldKey(i);
			String headerField = connection.getHeaderField(i);

			// The loop ends at the first index where both key and value are null. Index 0 is the
			// status line, which has a null key.
			if (headerKey == null && headerField == null)
				break;
			if ("Set-Cookie".equalsIgnoreCase(headerKey)) { //$NON-NLS-1$
				int p = headerField.indexOf(";"); //$NON-NLS-1$
				String cookie = (p != -1 ? headerField.substring(0, p) : headerField).trim();
				// "Bugzilla_logincookie" also starts with "Bugzilla_login", so it must be tested
				// first. If a cookie repeats, the last one wins.
				if (cookie.startsWith("Bugzilla_logincookie")) { //$NON-NLS-1$
					loginCookie = cookie;
				} else if (cookie.startsWith("Bugzilla_login")) { //$NON-NLS-1$
					loginName = cookie;
				}
			}
		}
		// Both cookies are required. The result, such as "Bugzilla_login=12;
		// Bugzilla_logincookie=ab", is later sent as the Cookie header.
		if (loginName != null && loginCookie != null)
			return loginName + "; " + loginCookie; //$NON-NLS-1$
		return null;
	}
}
