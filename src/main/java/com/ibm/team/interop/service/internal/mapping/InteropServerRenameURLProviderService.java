/*
 * Collects rename-affected URL contributions from the interop service's external repository
 * connections. getAffectedURLContributions starts a new list and fills it through
 * gatherExternalRepositoryConnectionURLs. That method walks every connection and keeps connection
 * info that is non-null and fully matches ABSOLUTE_URI_PATTERN, pairing each with a localized
 * description that names the connection. A URL already in the list is not added again. The
 * additional and potential contributions are always empty lists.
 */
package com.ibm.team.interop.service.internal.mapping;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.mapping.IRenameComponentURLHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Interop service implementation of {@link IRenameComponentURLHandler}.
 */
public class InteropServerRenameURLProviderService extends AbstractService implements
		IRenameComponentURLHandler {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<URLInfo> getAffectedURLContributions() throws TeamRepositoryException {
		// A new list is built on each call, so the result reflects the connections that exist at
		// that moment.
		List<URLInfo> allURLInfos = new ArrayList<URLInfo>();
		gatherExternalRepositoryConnectionURLs(allURLInfos);
		return allURLInfos;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<URLInfo> getAdditionalURLContributions() throws TeamRepositoryException {
		// no work here
		return new ArrayList<URLInfo>(0);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<URLInfo> getPotentialURLContributions() throws TeamRepositoryException {
		// no work here
		return new ArrayList<URLInfo>(0);
	}

	private void gatherExternalRepositoryConnectionURLs(List<URLInfo> allURLInfos)
			throws TeamRepositoryException {
		IExternalRepositoryConnection[] externalRepoConns = getInteropService()
				.getAllExternalRepositoryConnections();
		for (IExternalRepositoryConnection externalRepoConn : externalRepoConns) {
			String name = externalRepoConn.getName();
			String connectionInfo = externalRepoConn.getConnectionInfo();
			// The null check runs first so the matcher never sees null; connection info that fails
			// the pattern is skipped without error.
			if (connectionInfo != null && isValidAbsoluteUri(connectionInfo)) {
				URLInfo urlInfo = new URLInfo(connectionInfo, NLS.bind(
						Messages.getClientString("EXTERNAL_REPOSITORY_CONNECTION_DESC"), //$NON-NLS-1$
						(Object)name));
				// Duplicates are judged by URL alone, so a later connection with the same URL is
				// dropped along with its name.
				if (!contains(allURLInfos, urlInfo)) {
					allURLInfos.add(urlInfo);
				}
			}
		}
	}

	private IInteropService getInteropService() {
		return (IInteropService) getService(IInteropService.class);
	}

	/**
	 * The whole string must fit: a letter-led scheme, "://", a host of word characters, dots and
	 * hyphens, an optional ":" with digits, then "/" segments; "host/path" fails for lack of a
	 * scheme, and a "#" fragment fails. Any exception counts as invalid.
	 */
	private static boolean isValidAbsoluteUri(String uriString) {
		try {
			return ABSOLUTE_URI_PATTERN.matcher(uriString).matches();
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * This is a linear scan with exact, case-sensitive equality, so URLs that differ only in case
	 * or in a trailing slash count as distinct.
	 */
	private boolean contains(List<URLInfo> urlInfos, URLInfo urlInfo) {
		String url = urlInfo.getUrl();
		for (Iterator<URLInfo> verificationURLsIterator = urlInfos.iterator(); verificationURLsIterator
				.hasNext();) {
			if (verificationURLsIterator.next().getUrl().equals(url)) {
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Regular expression for absolute URIs: scheme, host, optional port and
	 * optional path segments.
	 */
	private static final Pattern ABSOLUTE_URI_PATTERN = Pattern
			.compile("([a-zA-Z][\\w\\+\\.\\-]*)://([\\w\\.\\-]+)" //$NON-NLS-1$
					+ "(:\\d+)?(/([\\w\\-\\_\\.\\!\\~\\*\\\\'\\)\\(\\:\\@\\&\\=\\+\\$\\,\\;\\?]|(\\%[\\da-fA-F]{2}))*)*" //$NON-NLS-1$
					);
}
