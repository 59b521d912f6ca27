/*
 * Gathers URLs for rename verification from the interop service's external repository connections.
 * gatherVerificationURLs creates a new list and hands it to
 * gatherExternalRepositoryConnectionURLs. That method keeps each non-null connection info that
 * fully matches ABSOLUTE_URI_PATTERN and wraps it with a localized synchronizer label and a
 * description bound to the connection name. Entries are deduplicated by URL, so the first
 * connection with a given URL is the one kept.
 */
package com.ibm.team.interop.service.internal.mapping;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.jfs.app.util.renameurlprovider.VerificationURL;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.rename.verification.IRenameVerificationURLHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Interop service implementation of {@link IRenameVerificationURLHandler}.
 */
public class InteropServerRenameVerificationURLHandler extends AbstractService implements
		IRenameVerificationURLHandler {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<VerificationURL> gatherVerificationURLs() throws TeamRepositoryException {
		// A fresh list is made per call, so nothing carries over between verification runs.
		List<VerificationURL> allVerificationURLs = new ArrayList<VerificationURL>();
		gatherExternalRepositoryConnectionURLs(allVerificationURLs);
		return allVerificationURLs;
	}

	private void gatherExternalRepositoryConnectionURLs(
			List<VerificationURL> allVerificationURLs) throws TeamRepositoryException {
		IExternalRepositoryConnection[] externalRepoConns = getInteropService()
				.getAllExternalRepositoryConnections();
		for (IExternalRepositoryConnection externalRepoConn : externalRepoConns) {
			String name = externalRepoConn.getName();
			String connectionInfo = externalRepoConn.getConnectionInfo();
			// Null is excluded before matching; connection info that the pattern does not accept
			// as an absolute URI is silently left out.
			if (connectionInfo != null && isValidAbsoluteUri(connectionInfo)) {
				VerificationURL verificationURL = new VerificationURL(connectionInfo,  //$NON-NLS-1$
						Messages.getClientString("SYNCHRONIZER"),  //$NON-NLS-1$
						NLS.bind(
								Messages.getClientString("EXTERNAL_REPOSITORY_CONNECTION_DESC"), //$NON-NLS-1$
								(Object)name)
						);
				// Only the URL is compared, so for a shared URL the first connection's label and
				// description are kept.
				if (!contains(allVerificationURLs, verificationURL)) {
					allVerificationURLs.add(verificationURL);
				}
			}
		}
	}
	
	/**
	 * Each add scans the whole list, so building it takes quadratic time in the number of
	 * connections; the comparison is exact and case-sensitive.
	 */
	private boolean contains(List<VerificationURL> verificationURLs, VerificationURL verificationURL) {
		String url = verificationURL.getURL();
		for (Iterator<VerificationURL> verificationURLsIterator = verificationURLs.iterator(); verificationURLsIterator.hasNext();) {
			if (verificationURLsIterator.next().getURL().equals(url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * matches() needs the entire string to fit the pattern, so trailing text such as a "#"
	 * fragment or a space makes it invalid; any exception also yields false.
	 */
	private static boolean isValidAbsoluteUri(String uriString) {
		try {
			return ABSOLUTE_URI_PATTERN.matcher(uriString).matches();
		}
		catch (Exception e) {
			return false;
		}
	}
	
	private IInteropService getInteropService() {
		return (IInteropService) getService(IInteropService.class);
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
