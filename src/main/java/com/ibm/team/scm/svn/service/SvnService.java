/*
 * Keeps a server-side registry of Subversion repository items identified by URL, along with their
 * revision, scan time and scan error state. Each lookup queries every repository item, fetches the
 * items and matches the URL exactly. Create, update, delete and scan-result calls all locate their
 * item this way first. Changes are made on a working copy of the fetched item and then saved
 * through the repository item service. Deleting can also remove the links whose source is that
 * URL, and a scan request runs a link update operation on the matched repository.
 */
package com.ibm.team.scm.svn.service;

import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.common.ISvnService;
import com.ibm.team.scm.svn.common.model.SvnPackage;
import com.ibm.team.scm.svn.common.model.SvnRepository;
import com.ibm.team.scm.svn.common.model.query.BaseSvnRepositoryQueryModel;
import com.ibm.team.scm.svn.service.internal.SVNServiceMessages;
import com.ibm.team.scm.svn.service.internal.tasks.SvnUpdateLinksOperation;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.eclipse.osgi.util.NLS;

public class SvnService extends AbstractService implements ISvnService {

	public SvnService() {
		super();
	}

	public ISvnRepository[] getRepositories() throws TeamRepositoryException {

		IQueryService queryService = (IQueryService)getService(IQueryService.class);
		BaseSvnRepositoryQueryModel.SvnRepositoryQueryModel queryModel = BaseSvnRepositoryQueryModel.SvnRepositoryQueryModel.ROOT;
		IItemQuery itemQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		// Only this first result page of at most 512 handles is read; no later pages are
		// requested.
		IItemQueryPage itemQueryPage = queryService.queryItems(itemQuery, IQueryService.EMPTY_PARAMETERS, 512);
		IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		IItem[] items = repositoryItemService.fetchItems(itemQueryPage.handlesAsArray(), null);
		ArrayList<SvnRepository> repositories = new ArrayList<SvnRepository>();
		IItem[] itemArray = items;
		int length = items.length;
		for (int i = 0; i < length; i++) {
			IItem item = itemArray[i];
			// The type check keeps only Subversion repository items, so the returned array holds
			// only SvnRepository instances.
			if (item instanceof SvnRepository)
				repositories.add((SvnRepository)item);
		}

		return repositories.toArray(new SvnRepository[repositories.size()]);
	}

	public ISvnRepository postRepository(PostRepositoryParameters params) throws TeamRepositoryException {

		IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		// The lookup happens before the branch so that both paths know whether the URL exists:
		// create rejects an existing URL and update rejects a missing one.
		ISvnRepository repository = getRepository(params.url);
		if (params.create) {
			if (repository != null)
				throw new TeamRepositoryException(NLS.bind(SVNServiceMessages.SvnService_0, params.url));
			// A new item is built from the registered item type and made public before its first
			// save.
			SvnRepository newRepository = (SvnRepository)getRepositoryItemType().createItem();
			newRepository.setContextId(IContext.PUBLIC);
			newRepository.setUrl(params.url);
			newRepository.setRevision(params.revision);
			return (ISvnRepository)repositoryItemService.saveItem(newRepository);
		}
		if (repository == null)

			throw new TeamRepositoryException(NLS.bind(SVNServiceMessages.SvnService_1, params.url));
		// Edits go onto a working copy of the fetched item, and that copy is what gets saved.
		SvnRepository workingCopy = (SvnRepository)repository.getWorkingCopy();

		workingCopy.setRevision(params.revision);
		// A positive revision also stamps the scan time; for example, revision 0 resets the
		// revision but leaves the last scan time unchanged.
		if (params.revision > 0)
			workingCopy.setLastScan(new Timestamp(System.currentTimeMillis()));
		workingCopy.setContextId(IContext.PUBLIC);
		return (ISvnRepository)repositoryItemService.saveItem(workingCopy);
	}

	public void postDeleteRepository(DeleteRepositoryParameters params) throws TeamRepositoryException {

		IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		ISvnRepository repository = getRepository(params.url);
		if (repository == null) {
			throw new TeamRepositoryException(NLS.bind(SVNServiceMessages.SvnService_2, params.url));
		}
		// The item is deleted before its links, so if link deletion throws, the repository entry
		// is already gone.
		repositoryItemService.deleteItem(repository);
		if (params.deleteLinks)
			deleteLinks(params.url);

	}

	private void deleteLinks(String url) throws TeamRepositoryException {
		ILinkService linkService = (ILinkService)getService(ILinkService.class);
		ILinkServiceLibrary linkLibrary = (ILinkServiceLibrary)linkService
				.getServiceLibrary(ILinkServiceLibrary.class);

		try {

			// If the URL is not a valid URI, the catch below ends the method quietly and no links
			// are deleted.
			IReference source = IReferenceFactory.INSTANCE.createReferenceFromURI(new URI(url));
			ILinkQueryPage result = linkLibrary.findLinksBySource(source, true);

			// Deletes one page of links per pass and stops on a null page, an empty page or a page
			// with no next page.
			do {
				if (result == null || result.getResultSize() <= 0)
					break;
				linkLibrary.deleteLinks(result.getLinks());
				if (result.hasNext())
					result = result.next();
				else
					result = null;
			} while (true);
		} catch (URISyntaxException e) {
		}
	}

	/**
	 * Matches URLs with exact, case-sensitive string equality against a fresh full query and
	 * returns null when no item matches.
	 */
	private ISvnRepository getRepository(String url) throws TeamRepositoryException {

		ISvnRepository allRepositories[] = getRepositories();
		for (int i = 0; i < allRepositories.length; i++) {
			ISvnRepository repository = allRepositories[i];
			if (repository.getUrl().equals(url))
				return repository;
		}

		return null;
	}

	static IItemType getRepositoryItemType() {

		// The item type is resolved from the model class name in the given namespace.
		return IItemType.IRegistry.INSTANCE.getItemType(
				SvnPackage.eINSTANCE.getSvnRepository().getName(),
				"com.ibm.team.scm.svn");
	}

	public void postScanResult(
			ISvnService.ScanResultParameters params) throws TeamRepositoryException {
		ISvnRepository repository = getRepository(params.url);
		if (repository == null)
			throw new TeamRepositoryException(NLS.bind(SVNServiceMessages.SvnService_3, params.url));
		SvnRepository workingCopy = (SvnRepository)repository.getWorkingCopy();
		// The stored revision only moves forward: with 100 stored, a scan of 90 keeps 100 and a
		// scan of 120 stores 120. The max with 0 keeps the stored value from going below zero.
		if (params.lastScannedRevision > workingCopy.getRevision()) {
			workingCopy.setRevision(Math.max(params.lastScannedRevision, 0));

		}
		// The error state is overwritten on every result, and the scan time is always refreshed,
		// even when the revision does not change.
		workingCopy.setAuthenticationFailure(params.authenticationFailure);
		workingCopy.setErrorMessage(params.errorMessage);
		workingCopy.setLastScan(new Timestamp(System.currentTimeMillis()));
		IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		repositoryItemService.saveItem(workingCopy);

	}

	public ISvnRepository postScanRequest(
			ISvnService.ScanRequestParameters params) throws TeamRepositoryException {

		// Repositories are listed through the service interface, and the first exact URL match
		// gets the link update operation.
		ISvnService service = (ISvnService)getService(ISvnService.class);
		ISvnRepository repositories[] = service.getRepositories();
		for (int i = 0; i < repositories.length; i++) {
            ISvnRepository svnRepository = repositories[i];
            if (svnRepository.getUrl().equals(params.url)) {
                new SvnUpdateLinksOperation(this)
                    .run(svnRepository);
                return svnRepository;
            }
        }

		// Reached only when no repository URL equals the requested one.
		throw new TeamRepositoryException(NLS.bind(SVNServiceMessages.SvnService_4, params.url));

	}

}
