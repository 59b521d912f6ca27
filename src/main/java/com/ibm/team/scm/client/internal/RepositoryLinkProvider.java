/*
 * Adapts the repository's link manager client library to the LinkProvider interface so link
 * queries and link creation are made through the client library. The link manager is fetched once,
 * in the constructor, and every method forwards its arguments to it unchanged, except findLinks,
 * which wraps its single type id in an array. A caller typically gets a reference factory to build
 * references, then creates a link and passes it to saveLink.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.providers.LinkProvider;

import org.eclipse.core.runtime.IProgressMonitor;

public class RepositoryLinkProvider implements LinkProvider{
	 private ILinkManager linkService;

	    public RepositoryLinkProvider(ITeamRepository repo) {
	        // The cast assumes the repository returns an ILinkManager for this class key; a null
	        // result would only surface as a NullPointerException on the first delegated call.
	        linkService = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
	    }
	    

	    public ILinkQueryPage findLinksBySource(IReference source,IProgressMonitor monitor) throws TeamRepositoryException {
	        return linkService.findLinksBySource(source,monitor);
	    }

		public ILinkQueryPage findLinksBySource(String[] linkTypeIds,
				IReference source, IProgressMonitor monitor)
				throws TeamRepositoryException {
			  return linkService.findLinksBySource(linkTypeIds,source,monitor);
		}


		public ILinkQueryPage findLinksByTarget(IReference target,
				IProgressMonitor monitor) throws TeamRepositoryException {
			 return linkService.findLinksByTarget(target,monitor);
		}


		public IReferenceFactory  referenceFactory() {
			 return linkService.referenceFactory();
		}


		public ILinkQueryPage findLinks(String linkTypeId,
				IProgressMonitor monitor) throws TeamRepositoryException {
			// The link manager takes an array of type ids, so a single id becomes a one-element
			// array; a null id is passed through inside that array.
			return linkService.findLinks(new String[]{linkTypeId},monitor);
		}


		public ILink createLink(String linkTypeId, IReference source,
				IReference target) throws TeamRepositoryException {
			// Unlike the query and save methods, this call takes no progress monitor.
			return linkService.createLink(linkTypeId, source, target);
		}


		public void saveLink(ILink link, IProgressMonitor monitor)
				throws TeamRepositoryException {
			linkService.saveLink(link, monitor);
		}

}
