/*
 * Static helpers that compare and convert HTTP authorities between java.net.URI and HttpHost.
 * Missing ports are filled in from the scheme, so an implicit default port and an explicit one
 * compare equal. normalize is the common last step of hostToUri and of both uriToHost overloads,
 * so their hosts always carry a port other than -1.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.util.UriUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;

public class HostUtil {

    /**
     * Requires both URIs to be non-null and absolute, else IllegalArgumentException. It then
     * compares scheme, port and host, each ignoring case, and returns false at the first
     * difference. A URI with no host, such as an opaque one, never matches.
     */
    public static boolean authorityEquivalent(URI uri1, URI uri2) {
        if (uri1 == null) {
            throw new IllegalArgumentException("uri1 must not be null");
        }
        if (uri2 == null) {
            throw new IllegalArgumentException("uri2 must not be null");
        }
        if (!uri1.isAbsolute()) {
            throw new IllegalArgumentException("uri1 must be absolute");
        }
        if (!uri2.isAbsolute()) {
            throw new IllegalArgumentException("uri2 must be absolute");
        }
        String scheme1 = uri1.getScheme();
        if (scheme1 == null) {
            scheme1 = "";
        }
        String scheme2 = uri2.getScheme();
        if (scheme2 == null) {
            scheme2 = "";
        }
        if (!scheme1.toLowerCase().equals(scheme2.toLowerCase())) {
            return false;
        }
        int port1 = uri1.getPort();
        int port2 = uri2.getPort();
        if (port1 == -1) {
            if (scheme1.toLowerCase().equals("https")) {
                port1 = 443;
            } else {
                port1 = 80;
            }
        }
        if (port2 == -1) {
            if (scheme2.toLowerCase().equals("https")) {
                port2 = 443;
            } else {
                port2 = 80;
            }
        }
        if (port1 != port2) {
            return false;
        }
        String hostname1 = uri1.getHost();
        if (hostname1 == null) {
            return false;
        }
        String hostname2 = uri2.getHost();
        if (hostname2 == null) {
            return false;
        }
        if (!hostname1.toLowerCase().equals(hostname2.toLowerCase())) {
            return false;
        }
        return true;
    }

    /**
     * Uses scheme http when none is set. For port -1 it uses 80 for http and 443 for any other
     * scheme, unlike authorityEquivalent, which gives 80 to everything but https. For example,
     * host h with port -1 and scheme ftp becomes h on port 443 with scheme ftp.
     */
    public static HttpHost normalize(HttpHost host) {
        if (host == null) {
            throw new IllegalArgumentException("host must not be null");
        }
        String scheme = host.getSchemeName();
        String hostname = host.getHostName();
        int port = host.getPort();
        if (scheme == null) {
            scheme = "http";
        }
        if (port == -1) {
            port = scheme.toLowerCase().equals("http".toLowerCase()) ? 80 : 443;
        }
        return new HttpHost(hostname, port, scheme);
    }

    public static URI hostToUri(HttpHost host, String uri) throws URISyntaxException {
        if (host == null) {
            throw new IllegalArgumentException("host must not be null");
        }
        // Only the raw path, query and fragment of uri are used; its scheme and host are ignored,
        // and a null or blank uri leaves all three null. For example, host example.org with no
        // port and uri /x?q=1 gives the components http, example.org, 80, /x, q=1 and no fragment.
        String uriPath = null;
        String uriQuery = null;
        String uriFragment = null;
        if (uri != null && uri.trim().length() > 0) {
            URI parsedUri = new URI(uri);
            uriPath = parsedUri.getRawPath();
            uriQuery = parsedUri.getRawQuery();
            uriFragment = parsedUri.getRawFragment();
        }
        host = normalize(host);
        URI newUri = UriUtil.fromComponents(host.getSchemeName(), host.getHostName(), host.getPort(), uriPath,
                uriQuery, uriFragment);
        return newUri;
    }
    public static HttpHost uriToHost(String uri) throws URISyntaxException {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        URI hostUri = new URI(uri);
        // A relative string carries no scheme or host to build the HttpHost from, so it is
        // rejected.
        if (!hostUri.isAbsolute()) {
            throw new IllegalArgumentException(String.format("The specified URI '%s' must be absolute.", uri));
        }
        return normalize(new HttpHost(hostUri.getHost(), hostUri.getPort(), hostUri.getScheme()));
    }
	/**
	 * Unlike the String overload, this one does not check that uri is absolute.
	 */
	public static HttpHost uriToHost(URI uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null");
		}
		return normalize(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()));
	}
    /**
     * Every member is static, and this throws even if the constructor is reached through
     * reflection.
     */
    private HostUtil() {
        throw new UnsupportedOperationException("Instance creation is not supported.");
    }
}
