package com.ibm.team.jfs.app.discovery;

import com.ibm.team.jfs.app.http.util.HostUtil;

import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands out the {@link IDiscoveryHelper} of a discovery service URI: one helper for each URI (and
 * virtual host), so that the answers it caches are shared by all its users. The applications of a
 * group (those that share one discovery service) name that service once, with
 * {@link #setDiscoveryServiceUriForAppGroup(String)}, and then use
 * {@link #getHelperForAppGroup()}.
 */
public class Discovery {

	private static final Log logger = LogFactory.getLog(Discovery.class);

	/**
	 * How long (in seconds) a helper uses an answer of the discovery service before it asks again.
	 */
	static final int REFRESH_INTERVAL = 10 * 60;

	private static final ConcurrentMap<String, IDiscoveryHelper> helpers = new ConcurrentHashMap<String, IDiscoveryHelper>();

	private static volatile String appGroupDiscoveryServiceUri;

	private Discovery() {
	}

	/**
	 * @param uri the URI of the discovery service
	 * @return the helper for that URI
	 */
	public static IDiscoveryHelper getHelper(String uri) {
		return getLocalHelper(uri, null);
	}

	/**
	 * The helper for a discovery service of this server reached through a local address: its
	 * requests name the host of the public URL (their <code>Host</code> header), so that the
	 * service describes the services by their public URLs.
	 * 
	 * @param uri the URI of the discovery service, through a local address
	 * @param publicUrl the public URL of this server, may be null
	 * @return the helper for that pair
	 */
	public static IDiscoveryHelper getLocalHelper(String uri, String publicUrl) {
		if (uri == null || uri.length() == 0) {
			throw new IllegalArgumentException("uri must not be null or empty"); //$NON-NLS-1$
		}
		String virtualHost = null;
		if (publicUrl != null && publicUrl.length() > 0) {
			try {
				virtualHost = HostUtil.uriToHost(publicUrl).toHostString();
			} catch (URISyntaxException e) {
				// The service is then asked as through any other URI
				logger.error("Public URL " + publicUrl + " is not a valid URI", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		String key = virtualHost == null ? uri : uri + ';' + virtualHost;
		IDiscoveryHelper helper = helpers.get(key);
		if (helper == null) {
			helper = new DiscoveryHelper(uri, virtualHost);
			IDiscoveryHelper other = helpers.putIfAbsent(key, helper);
			if (other != null) {
				helper = other;
			}
		}
		return helper;
	}

	/**
	 * Names the discovery service that the applications of this group share.
	 * 
	 * @param uri the URI of the discovery service
	 */
	public static void setDiscoveryServiceUriForAppGroup(String uri) {
		appGroupDiscoveryServiceUri = uri;
	}

	/**
	 * @return the helper of the discovery service named by
	 *         {@link #setDiscoveryServiceUriForAppGroup(String)}, or null while none is named
	 */
	public static IDiscoveryHelper getHelperForAppGroup() {
		String uri = appGroupDiscoveryServiceUri;
		if (uri == null || uri.length() == 0) {
			return null;
		}
		return getHelper(uri);
	}
}
