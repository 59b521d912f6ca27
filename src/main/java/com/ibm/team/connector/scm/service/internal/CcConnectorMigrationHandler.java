/*
 * Runs after a repository import to turn external proxies that record clone relationships into
 * clone links. postImport looks up the interop and link services and calls
 * findCloneExternalProxies. That method gathers each proxy of the cloned item types whose URI is
 * non-null and which CcConnectorUtils judges to be a clone proxy. Each match then goes to
 * replaceCloneExternalProxyWithCloneLink, which saves a clone link from the target item to the URI
 * when none exists yet, and deletes the proxy only when its target is a work item.
 */
package com.ibm.team.connector.scm.service.internal;

import com.ibm.team.connector.scm.common.CcConnectorUtils;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IStatus;

public class CcConnectorMigrationHandler extends AbstractMigrationHandler {

	/**
	 * Filled lazily by getMyLog from the inherited getLog, and stays null until the first work
	 * item proxy is deleted.
	 */
	private Log _logger = null;

	/**
	 * Synchronized so two threads cannot both see null and fetch the log twice; after the first
	 * call every caller gets the same cached instance.
	 */
	private synchronized Log getMyLog() {
		if (_logger == null) {
			_logger = getLog();
		}

		return _logger;
	}

	@Override
	protected void initializeMapping() {
		// no mapping required
	}

	/**
	 * Returns a new array, which is empty when nothing matches, ordered first by CLONED_ITEM_TYPES
	 * and then by the order in which the service returns proxies. A TeamRepositoryException from
	 * any lookup stops the whole scan.
	 */
	public static IExternalProxyHandle[] findCloneExternalProxies(IInteropService interopService)
			throws TeamRepositoryException {
		List<IExternalProxyHandle> resultsList = new ArrayList<IExternalProxyHandle>();

		for (IItemType itemType : CcConnectorUtils.CLONED_ITEM_TYPES) {
			IExternalProxyHandle[] proxies = interopService.findProxiesByTargetItemType(itemType);
			for (IExternalProxyHandle h : proxies) {
				String uriString = getUri(interopService, h);
				// Proxies without a URI are skipped, so the second getUri call inside
				// getUriCloneValue is not handed a null string for URI.create.
				if (uriString != null) {
					try {
						if (CcConnectorUtils.isCloneExternalProxy(h, getUriCloneValue(interopService, h),
								getTargetItem(interopService, h))) {
							resultsList.add(h);
						}
					} catch (UnsupportedEncodingException e) {
						throw new TeamRepositoryException(
								"Could not create clone value from uri: " + uriString, e); //$NON-NLS-1$
					}
				}
			}
		}

		// The array is sized exactly, so toArray fills it in place instead of allocating another
		// one.
		IExternalProxyHandle[] results = new IExternalProxyHandle[resultsList.size()];
		return resultsList.toArray(results);
	}

	public static String getUriCloneValue(IInteropService interopService, IExternalProxyHandle h)
			throws UnsupportedEncodingException, TeamRepositoryException {
		// URI.create throws IllegalArgumentException on malformed text and NullPointerException on
		// null, so the caller must check the URI first.
		return CcConnectorUtils.createValueFromUri(URI.create(getUri(interopService, h)));
	}

	@Override
	public IStatus postImport() throws TeamRepositoryException {
		IInteropService interopService = (IInteropService) getService(IInteropService.class);
		ILinkService linkService = (ILinkService) getService(ILinkService.class);
		// All matches are collected before any proxy is deleted, so no deletion happens while the
		// proxy lookups are still running.
		IExternalProxyHandle[] cloneExternalProxyHandles = findCloneExternalProxies(interopService);
		replaceCloneExternalProxiesWithCloneLinks(interopService, linkService, cloneExternalProxyHandles);
		// Failures leave this method as thrown exceptions, so the status it returns is always OK.
		return createOKStatus();
	}

	private void replaceCloneExternalProxiesWithCloneLinks(IInteropService interopService, ILinkService linkService,
			IExternalProxyHandle[] cloneExternalProxyHandles) throws TeamRepositoryException {
		for (IExternalProxyHandle externalProxyHandle : cloneExternalProxyHandles) {
			replaceCloneExternalProxyWithCloneLink(interopService, linkService, externalProxyHandle, getTargetItem(interopService, externalProxyHandle), getUri(interopService, externalProxyHandle));
		}
	}

	public static String getUri(IInteropService interopService, IExternalProxyHandle externalProxyHandle) throws TeamRepositoryException {
		return interopService.getUri(externalProxyHandle);
	}

	public static IItemHandle getTargetItem(IInteropService interopService, IExternalProxyHandle externalProxyHandle) throws TeamRepositoryException {
		return interopService.getTargetItem(externalProxyHandle);
	}

	/**
	 * Running this again for the same item and URI adds no second link, because the existence
	 * query runs before the link is created.
	 */
	public void replaceCloneExternalProxyWithCloneLink(IInteropService interopService, ILinkService linkService,IExternalProxyHandle externalProxyHandle,
			IItemHandle h, String uriString) throws TeamRepositoryException {
		IItemReference itemReference = CcConnectorUtils.createReferenceToItem(h);
		URI uri = URI.create(uriString);
		IURIReference uriReference = CcConnectorUtils.createReferenceToUri(uri);
		ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);
		boolean linkExists = linkExists(linkServiceLibrary, CcConnectorUtils.CLONE_LINK_TYPE, itemReference, uriReference);
		if (!linkExists) {
			createLink(linkServiceLibrary, CcConnectorUtils.CLONE_LINK_TYPE, itemReference, uriReference);
		}

		// Proxies of other item types remain after their link is saved. Only work item proxies are
		// removed, and the call waits until the deletion is done.
		if (h.getItemType().equals(IWorkItem.ITEM_TYPE)) {
			Log myLog = getMyLog();
			// The guard avoids formatting the message when debug output is off.
			if (myLog.isDebugEnabled()) {
				myLog.debug(String.format("deleting ExternalProxy with targetItemType: %s, and otherURI: %s", h.getItemType().getName(), uriString)); //$NON-NLS-1$
			}
			interopService.synchronizeDeletionAndWait(externalProxyHandle);
		}
	}

	public static void createLink(ILinkServiceLibrary linkServiceLibrary, String cloneLinkType,
			IItemReference itemReference, IURIReference uriReference) throws TeamRepositoryException {
		ILink link = linkServiceLibrary.createLink(cloneLinkType, itemReference, uriReference);
		linkServiceLibrary.saveLink(link);
	}

	public static boolean linkExists(ILinkServiceLibrary linkServiceLibrary, String cloneLinkType,
			IItemReference itemReference, IURIReference uriReference) throws TeamRepositoryException {
		// The query matches clone links whose source is the item reference and whose target is the
		// URI reference. Only the reported result size is read, so any single match makes this
		// return true.
		ILinkQueryPage linkQueryPage = linkServiceLibrary.findLinks(new String[] {CcConnectorUtils.CLONE_LINK_TYPE}, true,
				new IReference[] {itemReference}, null, true, new IReference[] {uriReference}, null, true);
		boolean linkExists = linkQueryPage.getResultSize() > 0;
		return linkExists;
	}
}
