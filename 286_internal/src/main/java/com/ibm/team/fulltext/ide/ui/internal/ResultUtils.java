package com.ibm.team.fulltext.ide.ui.internal;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ResultUtils {
	/**
	 * Convenience method to make relative URIs absolute.
	 * 
	 * @param relUri
	 *                    Relative URI
	 * @param repository
	 *                    Repository to use to finish the absolute URI
	 * @return Absolute URI.
	 */
	public static URI relativeToAbsolute(URI relUri, ITeamRepository repository) {
		// Absolute URIs are returned unchanged. A null relUri throws NullPointerException.
		if (relUri.isAbsolute()) {
			return relUri;
		}
		try {
			String repoUri = repository.getRepositoryURI();
			Location relLocation = Location.location(relUri);
			Location absLocation = Location.location(relLocation, repoUri,
					null);
			return absLocation.toAbsoluteUri();
		} catch (TeamRepositoryException e) {
			FoundationLog.log(new Status(IStatus.ERROR, FulltextUIPlugin.PLUGIN_ID, e.getMessage(), e));
			throw new IllegalStateException("Unable to resolve the relative URI to an absolute!");
		}
	}

}
