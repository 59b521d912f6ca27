package com.ibm.team.jfs.app.http.util;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;

/**
 * Conversions between URIs and {@link HttpHost}s, and comparison of URI authorities, for the
 * application framework. The work is done by the query engine's host helpers, which this class
 * joins under the name its callers use.
 */
public class HostUtil {

	private HostUtil() {
		// static methods only
	}

	/** @return whether both absolute URIs have the same scheme, host and port (defaults filled in) */
	public static boolean authorityEquivalent(URI uri1, URI uri2) {
		return com.ibm.team.jis.lqe.http.HostUtil.authorityEquivalent(uri1, uri2);
	}

	/** @return the host with its scheme and port filled in */
	public static HttpHost normalize(HttpHost host) {
		return com.ibm.team.jis.lqe.http.HostUtil.normalize(host);
	}

	/** @return the URI of the path, query and fragment of uri on the host */
	public static URI hostToUri(HttpHost host, String uri) throws URISyntaxException {
		return com.ibm.team.jis.lqe.http.HostUtil.hostToUri(host, uri);
	}

	/** @return the host (scheme, name and port) of an absolute URI */
	public static HttpHost uriToHost(String uri) throws URISyntaxException {
		return com.ibm.team.jis.lqe.http.HostUtil.uriToHost(uri);
	}

	/** @return the host (scheme, name and port) of an absolute URI */
	public static HttpHost uriToHost(URI uri) {
		return com.ibm.team.jis.lqe.http.HostUtil.uriToHost(uri);
	}
}
