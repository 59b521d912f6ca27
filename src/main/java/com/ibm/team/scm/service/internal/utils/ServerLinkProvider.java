package com.ibm.team.scm.service.internal.utils;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.providers.LinkProvider;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adapts the link service library of the server to the LinkProvider interface, as
 * RepositoryLinkProvider does on the client; every method forwards straight to it. The library
 * works in the caller's transaction and reports no progress, so the monitors are not used.
 */
public class ServerLinkProvider implements LinkProvider {

	private final ILinkServiceLibrary linkService;

	public ServerLinkProvider(ILinkServiceLibrary linkService) {
		this.linkService = linkService;
	}

	public ILinkQueryPage findLinksBySource(String[] linkTypeIds, IReference source, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return linkService.findLinksBySource(linkTypeIds, source);
	}

	public IReferenceFactory referenceFactory() {
		return linkService.referenceFactory();
	}

	public ILink createLink(String linkTypeId, IReference source, IReference target) throws TeamRepositoryException {
		return linkService.createLink(linkTypeId, source, target);
	}

	public void saveLink(ILink link, IProgressMonitor monitor) throws TeamRepositoryException {
		linkService.saveLink(link);
	}
}
