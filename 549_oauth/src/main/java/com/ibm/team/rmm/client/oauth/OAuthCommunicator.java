/*
 * Gives callers one send interface that either delegates to a pluggable communicator found through
 * the Eclipse extension registry or falls back to an OAuthClientImpl. The choice is made once in
 * the constructor and stored in extendedCommunicator. Every later execute, proxy, cookie, cleanup
 * and logout call branches on whether that field is null. On the main execute path, responses with
 * status 400 or above become OAuthCommunicatorException. Forward proxy settings come from the
 * https.proxy system properties at construction.
 */
package com.ibm.team.rmm.client.oauth;

import com.ibm.team.rmm.client.common.log.RmpxLog;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.KeyManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class OAuthCommunicator implements IOAuthCommunicator, Cloneable {

	private final OAuthClientImpl client;
	private final IUserCredentials user;
	/**
	 * When null, the legacy path through client is used.
	 */
	private final ICommunicator extendedCommunicator;

	private static final String COMMUNICATOR_EXT_POINT_ = "communicator";
	private static final String COMMUNICATOR_EXT_POINT_COMMUNICATOR = "Communicator";
	/**
	 * Setting this system property to true forces the legacy client.
	 */
	private static final String LEGACY_OAUTH_COMMUNICATOR_PROPERTY = "com.ibm.xtools.rmpx.oauth.useLegacyCommunicator";

	private static final RmpxLog LOG = RmpxLog.getLog(OAuthCommunicator.class);

	public OAuthCommunicator(OAuthClientImpl client, IUserCredentials user) {
		this(client, user, true);
	}

	/**
	 * shouldLoginAutomatically is only passed to an extension communicator; the legacy client
	 * never sees it.
	 */
	private OAuthCommunicator(OAuthClientImpl client, IUserCredentials user, boolean shouldLoginAutomatically) {
		this.client = client;
		this.user = user;
		String systemProperty = System.getProperty(LEGACY_OAUTH_COMMUNICATOR_PROPERTY);
		// the legacy communicator is used without an activator, when requested by the system property,
		// or for credentials without a user id
		boolean shouldCreateLegacyCommunicator = Activator.getDefault() == null || //
				(systemProperty != null && Boolean.parseBoolean(systemProperty)) || //
				user != null && user.getUserId() == null;
		if (!shouldCreateLegacyCommunicator) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			// Looks up the communicator extension point declared by this bundle.
			IExtensionPoint point = registry.getExtensionPoint(Activator.getDefault().getBundle().getSymbolicName(), COMMUNICATOR_EXT_POINT_);
			IExtension[] extensions = point.getExtensions();
			ICommunicator communicator = null;
			for (IExtension extension : extensions) {
				IConfigurationElement[] configs = extension.getConfigurationElements();
				// Only the first configuration element of each extension is read. The first
				// element that yields an ICommunicator wins, and the loop stops.
				IConfigurationElement config = configs[0];
				try {
					Object object = config.createExecutableExtension(COMMUNICATOR_EXT_POINT_COMMUNICATOR);
					if (object instanceof ICommunicator) {
						communicator = (ICommunicator) object;
						communicator.setUserCredentials(user);
						communicator.setShouldLoginAutomatically(shouldLoginAutomatically);
						// The client reports milliseconds and the extension takes seconds, so
						// 480000 becomes 480.
						communicator.setSocketTimeOut(client.getSocketTimeout() / 1000);
						communicator.setConnectionTimeOut(client.getConnectionTimeout() / 1000);
						break;
					}
				} catch (CoreException e) {
					// A failing extension is printed and skipped; if none succeeds,
					// extendedCommunicator stays null and the legacy client is used.
					e.printStackTrace();
					// log error, continue
				}
			}
			// Assigned before setproxy because setProxy sends the proxy to the extension only when
			// this field is set.
			extendedCommunicator = communicator;
			setproxy();
			return;
		} else {
			LOG.debug("Using legacy communicator. Activator.getDefault() == " + Activator.getDefault());
		}
		setproxy();
		extendedCommunicator = null;
	}

	/**
	 * set forward proxy from the system properties on the communicator (both legacy and new)
	 */
	private void setproxy() {
		String proxyHost = System.getProperty("https.proxyHost");
		// Integer.getInteger yields null when the property is missing or not a number, and either
		// case skips the proxy.
		Integer proxyPort = Integer.getInteger("https.proxyPort");
		String proxyUserName = System.getProperty("https.proxyUserName");
		String proxyPassword = System.getProperty("https.proxyPassword");
		LOG.debug(String.format("checking if need to set proxy. proxyHost=%s, proxyPort=%d, proxyUserName=%s", proxyHost, proxyPort,
				proxyUserName));
		// Host and port must both be present; the user name and password may be null.
		if (proxyHost != null && proxyPort != null) {
			LOG.debug("Setting forward proxy");
			setProxy(proxyHost, proxyPort, proxyUserName, proxyPassword);
		}
	}

	public OAuthCommunicator(IUserCredentials user) {
		this(OAuthClientImpl.getDefault(), user);
	}

	public OAuthCommunicator(IUserCredentials user, boolean shouldLoginAutomatically) {
		this(OAuthClientImpl.getDefault(), user, shouldLoginAutomatically);
	}
	

	/**
	 * Builds a dedicated client with default timeouts and pool sizes plus the given TLS material,
	 * paired with credentials built from nulls.
	 */
	public OAuthCommunicator(KeyManager[] keyManagers, ICertificateValidator certificateValidator) {
		this(new OAuthClientImpl(0, 0, 0, 0, keyManagers, certificateValidator), new OAuthUser(null, null));
	}

	public HttpResponse execute(HttpUriRequest req) throws OAuthCommunicatorException {
		return execute(req, getUserCredential());
	}

	/**
	 * The user argument only reaches the legacy client; an extension uses the credentials it was
	 * given at construction.
	 */
	public HttpResponse execute(HttpUriRequest req, IUserCredentials user) throws OAuthCommunicatorException {
		HttpResponse response;
		if (extendedCommunicator != null) {
			response = extendedCommunicator.execute(req);
		} else {
			response = client.execute(req, user);
		}
		checkResponseStatusCode(response);
		return response;
	}

	private void checkResponseStatusCode(HttpResponse response) throws OAuthCommunicatorException {
		// Any 4xx or 5xx status throws, carrying the response.
		if (response.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
			throw new OAuthCommunicatorException(response);
		}
	}
	
	private HttpResponse executeOldLegacy(HttpUriRequest req, IUserCredentials user) throws OAuthCommunicatorException {
		HttpResponse response = client.execute(req, user);
		checkResponseStatusCode(response);
		return response;
	}

	protected IUserCredentials getUserCredential() {
		return user;
	}

	/**
	 * For the legacy client, reads the rest of the body so the pooled connection is returned; a
	 * null response is ignored.
	 */
	public void cleanupConnections(HttpResponse response) {
		if (extendedCommunicator != null) {
			extendedCommunicator.cleanupConnections(response);
		} else {
			if (response != null) {
				try {
					EntityUtils.consume(response.getEntity());
				} catch (IOException ioe) {
					throw new RuntimeException(ioe);
				}
			}
		}
	}

	/**
	 * Returns false for the legacy client, which has no logout step here.
	 */
	public boolean logout() {
		if (extendedCommunicator != null) {
			extendedCommunicator.logout();
			return true;
		}
		return false;
	}

	public void setProxy(String proxyHost, int proxyPort, String proxyUserName, String proxyPassword) {
		if (extendedCommunicator != null) {
			extendedCommunicator.setProxy(proxyHost, proxyPort, proxyUserName, proxyPassword);
		} else {
			client.setProxy(proxyHost, proxyPort, proxyUserName, proxyPassword);
		}
	}

	@Deprecated
	public List<Cookie> getCookies() {
		if (extendedCommunicator != null) {
			return extendedCommunicator.getCookies();
		}
		return client.getCookieStore().getCookies();
	}

	/**
	 * @param oldLegacyClient
	 *        if true, the old legacy client is used even when an extended communicator exists;
	 *        if false, the extended communicator is used when it exists
	 */
	public HttpResponse execute(HttpUriRequest req, boolean oldLegacyClient) throws OAuthCommunicatorException {
		HttpResponse response;
		if (oldLegacyClient || extendedCommunicator == null) {
			response = executeOldLegacy(req, getUserCredential());
		} else {
			response = extendedCommunicator.execute(req);
		}
		return response;
	}

}
