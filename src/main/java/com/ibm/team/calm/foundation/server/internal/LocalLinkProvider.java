package com.ibm.team.calm.foundation.server.internal;

import com.ibm.team.calm.foundation.common.ILocalLinkProvider;
import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A local links provider designed to find the local pages web UI pages links from
 * a descriptor base root.
 *
 */
public class LocalLinkProvider implements ILocalLinkProvider {

	/**
	 * Fixed at construction; every lookup resolves links for this one project area.
	 */
	private final IProjectAreaHandle fHandle;

	public LocalLinkProvider(IProjectAreaHandle handle) {
		fHandle = handle;
	}

	/**
	 * @param domain the OSLC Core Version 2 domain
	 * 
	 * @return the project's local link for the given domain, or null if no
	 * provider is registered for this domain.
	 * @throws TeamRepositoryException 
	 */
	@Override
	public ILocalProjectLink getLocalProjectLink(String domain) throws TeamRepositoryException {
		ILocalServicesURLProvider urlProvider = LocalServicesURLProviderRegistry
				.getLocalServicesURLProvider(domain);
		// The provider is null both when no extension declares the domain and when its
		// implementation could not be created. Either way the result is null.
		if (urlProvider != null) {
			return urlProvider.getLocalProjectLink(fHandle);
		}
		return null;
	}

}
