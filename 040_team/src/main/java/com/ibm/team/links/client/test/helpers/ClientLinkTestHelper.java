/*
 * Adapts an ILinkManager from a logged-in ITeamRepository to the ILinkTestHelper interface, so
 * tests can create, save, delete, archive and query links through one object. Most methods forward
 * to the link manager and pass the shared monitor field, which the constructor sets to null. Each
 * query unwraps the manager's result with getAllLinksFromHereOn, so callers always receive a plain
 * ILinkCollection. createAndLogin starts the platform if needed, logs in and builds the helper,
 * and logout releases everything; the helper must not be used after logout. File contents are
 * stored and read through the repository's content manager, not the link manager.
 */
package com.ibm.team.links.client.test.helpers;

import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.test.framework.ILinkTestHelper;
import com.ibm.team.links.tests.common.service.IRemoteSaveUnregisteredLinkService;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.tests.common.IFichier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ClientLinkTestHelper implements ILinkTestHelper {

	/**
	 * Used for content storage, for looking up the unregistered-link service and for logging out;
	 * logout sets it to null.
	 */
	protected ITeamRepository repo;
	/**
	 * Public so tests can reach manager calls the helper does not wrap; logout sets it to null.
	 */
	public ILinkManager linkManager;
	
	
	/**
	 * Use a null monitor for this test helper.
	 */
	protected IProgressMonitor monitor;

	/**
	 * The monitor starts as null, and that null is what every forwarding call passes to the
	 * manager.
	 */
	public ClientLinkTestHelper(ITeamRepository repo, ILinkManager linkManager) {
		this.repo = repo;
		this.linkManager = linkManager;
		this.monitor = null;
	}

	@Override
	public IReferenceFactory referenceFactory() {
		// References built from this factory come from the same manager that later saves and
		// queries the links.
		return linkManager.referenceFactory();
	}


	public ILink createLink(String linkTypeId, IReference source,
			IReference target) throws TeamRepositoryException {
		return linkManager.createLink(linkTypeId, source, target);
	}


	/**
	 * The id given for the second endpoint is passed to the manager together with that endpoint's
	 * reference, so the link can name it.
	 */
	public ILink createLink(String linkTypeId, IReference endPoint1,
			String endPoint2Id, IReference endPoint2)
			throws TeamRepositoryException {
		return linkManager.createLink(linkTypeId, endPoint1, endPoint2Id,
				endPoint2);
	}


	public void saveLink(ILink link) throws TeamRepositoryException {
		linkManager.saveLink(link, monitor);
	}


	public void saveLinks(List<ILink> links) throws TeamRepositoryException {
		linkManager.saveLinks(links, monitor);
	}


	/**
	 * Goes around the link manager and calls the remote service directly. The repository must also
	 * implement IClientLibraryContext, or the cast throws ClassCastException. No monitor is
	 * passed.
	 */
	public void saveUnregisteredLink(ILink link) throws TeamRepositoryException {
		IClientLibraryContext ctx = (IClientLibraryContext) repo;
		Object service = ctx.getServiceInterface(IRemoteSaveUnregisteredLinkService.class);
		IRemoteSaveUnregisteredLinkService svc = (IRemoteSaveUnregisteredLinkService) service;
		svc.saveLink(link);
	}


	public void deleteLink(ILink link) throws TeamRepositoryException {
		linkManager.deleteLink(link, monitor);
	}


	public void deleteLinks(Collection<ILink> links)
			throws TeamRepositoryException {
		linkManager.deleteLinks(links, monitor);
	}


	public void archiveLink(ILink link) throws TeamRepositoryException {
		linkManager.archiveLink(link, monitor);
	}


	public void archiveLinks(Collection<ILink> links)
			throws TeamRepositoryException {
		linkManager.archiveLinks(links, monitor);
	}


	public ILinkCollection findAllLinkStates(IReference endpoint) throws TeamRepositoryException {
		// Link-state queries are unwrapped the same way as the find methods below, with
		// getAllLinksFromHereOn.
		return linkManager.findAllLinkStates(endpoint, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksByEndPoint(IReference endpoint)
			throws TeamRepositoryException {
		return linkManager.findLinks(endpoint, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksByEndPoint(String linkTypeId,
			IReference endpoint) throws TeamRepositoryException {
		return linkManager.findLinks(linkTypeId, endpoint, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksByEndPoint(String[] linkTypeIds,
			IReference endpoint) throws TeamRepositoryException {
		return linkManager.findLinks(linkTypeIds, endpoint, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksByEndPoint(String[] linkTypeIds,
			IReference[] endpoints) throws TeamRepositoryException {
		return linkManager.findLinks(linkTypeIds, endpoints, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksByItemType(String[] linkTypeIds,
			IItemType itemType) throws TeamRepositoryException {
		return linkManager.findLinksByItemType(linkTypeIds, itemType, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksBySource(IReference source)
			throws TeamRepositoryException {
		return linkManager.findLinksBySource(source, monitor).getAllLinksFromHereOn();
	}


	/**
	 * The ignoreUriQueryParams flag goes to the manager unchanged, so the helper applies no URI
	 * matching of its own.
	 */
	public ILinkCollection findLinksBySource(IReference source,
			boolean ignoreUriQueryParams) throws TeamRepositoryException {
		return linkManager.findLinksBySource(source, ignoreUriQueryParams, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksBySource(String linkTypeId,
			IReference source) throws TeamRepositoryException {
		return linkManager.findLinksBySource(linkTypeId, source, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksBySource(String[] linkTypeIds,
			IReference source) throws TeamRepositoryException {
		return linkManager.findLinksBySource(linkTypeIds, source, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksBySource(String[] linkTypeIds,
			IReference[] sources) throws TeamRepositoryException {
		return linkManager.findLinksBySource(linkTypeIds, sources, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksByTargetItemType(String[] linkTypeIds,
			IItemType targetItemType) throws TeamRepositoryException {
		return linkManager.findLinksByTargetItemType(linkTypeIds, targetItemType, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksByTarget(IReference target)
			throws TeamRepositoryException {
		return linkManager.findLinksByTarget(target, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksByTarget(IReference target,
			boolean ignoreUriQueryParams) throws TeamRepositoryException {
		return linkManager.findLinksByTarget(target, ignoreUriQueryParams, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksByTarget(String linkTypeId,
			IReference target) throws TeamRepositoryException {
		return linkManager.findLinksByTarget(linkTypeId, target, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksByTarget(String[] linkTypeIds,
			IReference target) throws TeamRepositoryException {
		return linkManager.findLinksByTarget(linkTypeIds, target, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksByTarget(String[] linkTypeIds,
			IReference[] targets) throws TeamRepositoryException {
		return linkManager.findLinksByTarget(linkTypeIds, targets, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinksBySourceItemType(String[] linkTypeIds,
			IItemType sourceItemType) throws TeamRepositoryException {
		return linkManager.findLinksBySourceItemType(linkTypeIds, sourceItemType, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinks(String[] linkTypeIds)
			throws TeamRepositoryException {
		return linkManager.findLinks(linkTypeIds, monitor).getAllLinksFromHereOn();
	}


	public ILinkCollection findLinks(IItemReference[] endpoints)
			throws TeamRepositoryException {
		return linkManager.findLinks(endpoints, monitor).getAllLinksFromHereOn();
	}


	/**
	 * Passes all eight filter arguments in the same order and adds the monitor last. Any filter
	 * the manager accepts as null or empty reaches it unchanged.
	 */
	public ILinkCollection findLinks(String[] linkTypeIds,
			boolean requireSourceAndTarget, IReference[] sourceReferences,
			IItemType sourceItemType, boolean ignoreSourceUriQueryParams,
			IReference[] targetReferences, IItemType targetItemType,
			boolean ignoreTargetUriQueryParams) throws TeamRepositoryException {
		return linkManager.findLinks(linkTypeIds, requireSourceAndTarget, sourceReferences, sourceItemType, ignoreSourceUriQueryParams, 
				targetReferences, targetItemType, ignoreTargetUriQueryParams, monitor).getAllLinksFromHereOn();
	}


	/**
	 * The up and down flags pick which directions are followed from the given item handles. Both
	 * are passed straight through, with the link type ids.
	 */
	public ILinkCollection followLinks(boolean up, boolean down,
			String[] linkTypeIds, IItemHandle[] childItemHandles)
			throws TeamRepositoryException {
		return linkManager.followLinks(up, down, linkTypeIds, childItemHandles, monitor).getAllLinksFromHereOn();
	}

	public void setFileContents(IFichier file, String contents) throws TeamRepositoryException {
		// Stores the string's bytes as text/plain content labelled us-ascii and attaches the
		// returned IContent to the file. It also stamps the file with the current time. The file
		// is not saved here, so the caller must persist it for the change to reach the repository.
		IContent content = repo.contentManager().storeContent("text/plain", "us-ascii", new ByteArrayInputStream(contents.getBytes()), null);
		file.setContent(content);
		file.setFileTimestamp(new Date());
	}
	
	public String getFileContents(IFichier file) throws TeamRepositoryException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads the whole content into memory. toString decodes with the same default charset that
		// getBytes used in setFileContents, so an ASCII string such as "abc" comes back unchanged.
		repo.contentManager().retrieveContent(file.getContent(), bos, null);
		return bos.toString();
	}


	/**
	 * Create and login to the Repository Server <p/>
	 * Cares have to be taken that ITeamRepository.logout() is called sometimes
	 */
	public static ClientLinkTestHelper createAndLogin()
			throws TeamRepositoryException {
		// Starts the platform only when it is not running yet, so calling createAndLogin again
		// reuses the started platform.
		if (!TeamPlatform.isStarted())
			TeamPlatform.startup();
		ITeamRepository repo = Helper.login();
		// The link manager comes from the repository just logged in, so the helper's queries and
		// saves run against that repository.
		ILinkManager linkManager = (ILinkManager) repo
				.getClientLibrary(ILinkManager.class);
		return new ClientLinkTestHelper(repo, linkManager);
	}

	/**
	 * After this runs, repo, linkManager and monitor are all null. If repo.logout throws,
	 * linkManager and monitor are already cleared but repo keeps its reference.
	 */
	public void logout() throws Exception {
		monitor = null;
		linkManager = null;
		repo.logout();
		repo = null;
	}


	/**
	 * Both auto-archiving methods forward to the manager with no monitor. The setting therefore
	 * lives in the manager, not in this helper.
	 */
	public void setAutoLinkArchivingEnabled(boolean enabled) throws TeamRepositoryException {
		linkManager.setAutoLinkArchivingEnabled(enabled);
	}


	public boolean isAutoLinkArchivingEnabled() throws TeamRepositoryException {
		return linkManager.isAutoLinkArchivingEnabled();
	}
	
}
