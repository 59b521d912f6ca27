package com.ibm.team.repository.common.transport;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpHost;

/**
 * Compares hosts and authorities of URIs, and turns URIs into HTTP hosts and back.
 */
public final class HostUtil {

	private static final String HTTP = "http"; //$NON-NLS-1$
	private static final String HTTPS = "https"; //$NON-NLS-1$
	private static final int HTTP_PORT = 80;
	private static final int HTTPS_PORT = 443;

	private HostUtil() {
		// static helpers only
	}

	/**
	 * Tells whether two absolute URIs name the same authority: the same scheme (ignoring case),
	 * the same port (a missing port counts as the scheme's default) and equivalent hosts (see
	 * {@link #hostsEquiv(String, String)}). Paths are not compared.
	 *
	 * @throws IllegalArgumentException if either URI is null or not absolute
	 */
	public static boolean authorityEquiv(URI uri1, URI uri2) {
		if (uri1 == null || uri2 == null) {
			throw new IllegalArgumentException("URIs must not be null"); //$NON-NLS-1$
		}
		if (!uri1.isAbsolute() || !uri2.isAbsolute()) {
			throw new IllegalArgumentException("URIs must be absolute"); //$NON-NLS-1$
		}
		String scheme1 = uri1.getScheme();
		String scheme2 = uri2.getScheme();
		if (!scheme1.equalsIgnoreCase(scheme2)) {
			return false;
		}
		if (effectivePort(uri1) != effectivePort(uri2)) {
			return false;
		}
		return hostsEquiv(uri1.getHost(), uri2.getHost());
	}

	/**
	 * The same test as {@link #authorityEquiv(URI, URI)}.
	 */
	public static boolean authorityEquivalent(URI uri1, URI uri2) {
		return authorityEquiv(uri1, uri2);
	}

	/**
	 * Tells whether two host names (or addresses) name the same host: they are equal ignoring
	 * case, or they resolve to at least one common address. A host that can't be resolved is
	 * equivalent only to a name equal to its own.
	 */
	public static boolean hostsEquiv(String host1, String host2) {
		if (host1 == null || host2 == null) {
			return host1 == host2;
		}
		if (host1.equalsIgnoreCase(host2)) {
			return true;
		}
		try {
			InetAddress[] addresses1 = InetAddress.getAllByName(host1);
			InetAddress[] addresses2 = InetAddress.getAllByName(host2);
			for (InetAddress a1 : addresses1) {
				for (InetAddress a2 : addresses2) {
					if (a1.equals(a2)) {
						return true;
					}
				}
			}
		} catch (UnknownHostException e) {
			return false;
		}
		return false;
	}

	/**
	 * @return the HTTP host (scheme, host name and port) of the given absolute URI
	 * @throws IllegalArgumentException if the string is not a URI
	 */
	public static HttpHost uriToHost(String uri) {
		try {
			return uriToHost(new URI(uri));
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * @return the HTTP host (scheme, host name and port) of the given absolute URI; a missing
	 *         port is given as the scheme's default
	 */
	public static HttpHost uriToHost(URI uri) {
		return new HttpHost(uri.getHost(), effectivePort(uri), uri.getScheme());
	}

	/**
	 * Makes the absolute URI of a request from the host it was sent to and the URI of its
	 * request line. A request line that already holds an absolute URI is taken as it is.
	 */
	public static URI hostToUri(HttpHost host, String requestUri) throws URISyntaxException {
		URI uri = new URI(requestUri);
		if (uri.isAbsolute()) {
			return uri;
		}
		String path = requestUri.startsWith("/") ? requestUri : "/" + requestUri; //$NON-NLS-1$ //$NON-NLS-2$
		return new URI(host.toURI() + path);
	}

	private static int effectivePort(URI uri) {
		int port = uri.getPort();
		if (port != -1) {
			return port;
		}
		String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ENGLISH); //$NON-NLS-1$
		if (HTTP.equals(scheme)) {
			return HTTP_PORT;
		}
		if (HTTPS.equals(scheme)) {
			return HTTPS_PORT;
		}
		return -1;
	}
}
