package com.ibm.team.repository.transport.client;

import com.ibm.team.repository.common.transport.ITeamServer;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Makes the team servers of repository URLs.
 */
public final class TeamServerFactory {

	public static final TeamServerFactory INSTANCE = new TeamServerFactory();

	/** {@link #validateURL(String)}: the URL can be a repository URL. */
	private static final int URL_OK = 0;
	/** {@link #validateURL(String)}: no URL was given, or the text is no URI. */
	private static final int URL_MALFORMED = 1;
	/** {@link #validateURL(String)}: the scheme is neither http nor https. */
	private static final int URL_UNSUPPORTED_SCHEME = 2;
	/** {@link #validateURL(String)}: the URL names no host. */
	private static final int URL_NO_HOST = 3;
	/** {@link #validateURL(String)}: the URL has a query or fragment, under which no service path can be put. */
	private static final int URL_QUERY_OR_FRAGMENT = 4;

	private TeamServerFactory() {
		// the one instance
	}

	/**
	 * A server at the URL whose certificate must pass the standard checks of the JRE.
	 */
	public ITeamServer newTeamServerFromURL(String repositoryURL) {
		return new RemoteTeamServer(repositoryURL);
	}

	/**
	 * Checks whether the text can be the URL of a repository: an absolute http or https URL with
	 * a host, below which the service paths are put. 0 (<code>IStatus.OK</code>) means it can;
	 * otherwise the code tells why not: 1 no URL or no URI, 2 a scheme other than http(s), 3 no
	 * host, 4 a query or fragment.
	 */
	public int validateURL(String repositoryURL) {
		if (repositoryURL == null || repositoryURL.trim().length() == 0) {
			return URL_MALFORMED;
		}
		URI uri;
		try {
			uri = new URI(repositoryURL.trim());
		} catch (URISyntaxException e) {
			return URL_MALFORMED;
		}
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) { //$NON-NLS-1$ //$NON-NLS-2$
			return URL_UNSUPPORTED_SCHEME;
		}
		if (uri.getHost() == null) {
			return URL_NO_HOST;
		}
		if (uri.getRawQuery() != null || uri.getRawFragment() != null) {
			return URL_QUERY_OR_FRAGMENT;
		}
		return URL_OK;
	}
}
