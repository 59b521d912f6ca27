/*
 * Keeps an editable list of a project area's links and writes it back, together with matching back
 * links on the linked servers. asyncUpdate loads the stored links into the list and a baseline
 * copy. addLinks and removeLinks then edit the list and record what was added or removed against
 * that baseline. syncSave puts the list on a mutable project area and queues new links for saving.
 * syncSaveBackLinks then posts a back link for each added link through XML discovery documents and
 * deletes one for each removed link, collecting the results as a status tree.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IProjectLinkListWorkingCopy;
import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.links.LinkTypes;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Tracks added and removed links against a baseline, so a link that is removed and then added back
 * again leaves both tracking lists as they were.
 */
public class ProjectLinkListWorkingCopy extends PropertyWorkingCopy implements IProjectLinkListWorkingCopy {
	/**
	 * Repository used to fetch links, build URLs and run REST calls.
	 */
	private final ITeamRepository fCachedTeamRepository;
	/**
	 * Current edited list of links; it is set to null on dispose, and isDisposed tests exactly
	 * that.
	 */
	private List fWorkingCopy = new ArrayList();
	/**
	 * Baseline list from the last load or back-link save; addLinks uses it to decide whether a
	 * link is really new.
	 */
	private List fExistingLinks = new ArrayList();
	/**
	 * Links added since the baseline; syncSave and createBackLinks cast these to IProjectLink, so
	 * added entries must be full items.
	 */
	private List fAddedLinks = new ArrayList();
	/**
	 * Links taken out of the baseline since it was set; deleteBackLinks drains this list.
	 */
	private List fRemovedLinks = new ArrayList();
	/**
	 * Set only when a back-link step throws; it stays null when every step succeeded.
	 */
	private IStatus fBackLinkSaveStatus;
	/**
	 * Holds the create and delete MultiStatus records of the current save, so a failure status can
	 * carry every step logged so far.
	 */
	private List fSubStatus;
	/**
	 * Live name text of the project area, read by getProjectAreaName.
	 */
	private IDocument fName;
	/**
	 * Name the project area had at the last asyncUpdate, or the value last given to
	 * setOriginalProjectAreaName.
	 */
	private String fProjectAreaName;

	public ProjectLinkListWorkingCopy(ITeamRepository teamRepository, IDocument name) {
		super();
		fCachedTeamRepository = teamRepository;
		fName = name;
	}

	public List getLinks() {
		return fWorkingCopy;
	}

	/**
	 * Nulling the list is what marks the copy as disposed; after this, getLinks returns null and
	 * the update and edit methods return early.
	 */
	public void dispose() {
		fWorkingCopy = null;
		super.dispose();
	}

	public synchronized boolean isDisposed() {
		if (fWorkingCopy == null) return true;
		return false;
	}

	/**
	 * Schedules a reload of the area's links through ExecUtil; the list itself is replaced later,
	 * in the runnable below, not in this call.
	 */
	public void asyncUpdate(final IProjectArea projectArea, final int flags, final IUpdateContext context,
			IProgressMonitor monitor) {
		if (isDisposed()) return;
		// Name and status fields are reset at once, before the asynchronous request runs.
		fProjectAreaName = projectArea.getName();
		fBackLinkSaveStatus = null;
		fSubStatus = new ArrayList();

		IUpdateRequest request = new UpdateRequest(Messages.getString("ProjectLinkListWorkingCopy.0")) { //$NON-NLS-1$

			// The disposed check is repeated at each stage because the copy can be disposed while
			// the fetch runs.
			public IStatus execute(IUpdateContext ctx, IProgressMonitor m) {
				if (isDisposed()) return Status.OK_STATUS;
				m.beginTask(getName(), 1000);
				try {
					final List links = new ArrayList();
					IProjectLinkHandle[] projectAreaLinks = projectArea.getProjectLinks();
					IItemManager manager = fCachedTeamRepository.itemManager();
					// Fetches the full link items so that resolveLink can compare link type and
					// URLs, not just item ids; the whole task of 1000 units goes to this fetch.
					List additions = manager.fetchCompleteItems(Arrays.asList(projectAreaLinks), flags,
							new SubProgressMonitor(m, 1000));

					for (Iterator e = additions.iterator(); e.hasNext();) {
						IProjectLink projectLink = (IProjectLink) e.next();
						// Null entries in the fetch result are dropped, so the list holds only
						// real link items.
						if (projectLink != null) links.add(projectLink);
					}

					if (isDisposed()) return Status.OK_STATUS;
					// The list swap runs in the update context when one is given, otherwise on the
					// calling thread, and fires the change event with the old and new lists.
					Runnable runnable = new Runnable() {
						public void run() {
							if (!isDisposed()) {
								List oldLinks = null;
								List newLinks = null;
								oldLinks = fWorkingCopy;
								newLinks = new ArrayList(links);
								fWorkingCopy = newLinks;
								// The baseline becomes a separate copy of the loaded list, so
								// later edits to the working list do not change it.
								fExistingLinks = new ArrayList(fWorkingCopy);
								fireWorkingCopyChanged(new WorkingCopyChangeEvent(ProjectLinkListWorkingCopy.this,
										"linkList.change", oldLinks, newLinks)); //$NON-NLS-1$
							}
						}
					};
					if (ctx != null) {
						ctx.execute(runnable);
					} else {
						runnable.run();
					}
					return Status.OK_STATUS;
				} catch (TeamRepositoryException x) {
					// A fetch failure on a copy that was disposed meanwhile is reported as OK
					// rather than as an error.
					if (isDisposed()) return Status.OK_STATUS;
					return new Status(IStatus.ERROR, "com.ibm.team.process.client", 0, getName(), x); //$NON-NLS-1$
				} finally {
					m.done();
				}
			}

		};

		ExecUtil.asyncExec(request, context, monitor);
	}

	/**
	 * For each listed link that is in the working list: if it was added since the baseline, that
	 * addition is dropped; otherwise it is recorded as removed. The copy is dirty only while
	 * either tracking list is non-empty.
	 */
	public synchronized void removeLinks(IProjectLinkHandle[] links) {
		if (isDisposed()) return;
		List linksRemoved = new ArrayList();

		List linksToRemove = new ArrayList();
		linksToRemove.addAll(Arrays.asList(links));

		for (Iterator e = fWorkingCopy.iterator(); e.hasNext();) {
			IProjectLinkHandle link = (IProjectLinkHandle) e.next();
			// Matching uses resolveLink, so a handle with the same item id, or a full link with
			// the same type and URLs, counts as the same link.
			if (hasLink(linksToRemove, link)) {
				e.remove();
				if (hasLink(fAddedLinks, link)) {
					fAddedLinks.remove(link);
				} else {
					fRemovedLinks.add(link);
				}
				linksRemoved.add(link);
			}
		}

		// No event is fired and the dirty state is left as is when none of the given links were in
		// the list.
		if (!linksRemoved.isEmpty()) {
			setDirty(!fAddedLinks.isEmpty() || !fRemovedLinks.isEmpty(), true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "linkList.delete", linksRemoved.toArray(), null)); //$NON-NLS-1$
		}
	}

	/**
	 * Links already in the list are skipped. For example, with baseline [A], after removeLinks(A)
	 * then addLinks(A), A leaves fRemovedLinks, both tracking lists are empty and the copy turns
	 * clean.
	 */
	public synchronized void addLinks(IProjectLinkHandle[] links) {
		if (isDisposed()) return;
		List newLinks = new ArrayList();

		for (int i = 0; i < links.length; i++) {
			IProjectLinkHandle link = links[i];
			if (!hasLink(fWorkingCopy, link)) {
				fWorkingCopy.add(link);
				IProjectLinkHandle removedLink = resolveLink(fRemovedLinks, link);
				if (removedLink != null) {
					fRemovedLinks.remove(removedLink);
				} else if (resolveLink(fExistingLinks, link) == null) {
					fAddedLinks.add(link);
				}
				newLinks.add(link);
			}
		}

		if (!newLinks.isEmpty()) {
			setDirty(!fAddedLinks.isEmpty() || !fRemovedLinks.isEmpty(), true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "linkList.add", null, newLinks.toArray())); //$NON-NLS-1$
		}
	}

	private boolean hasLink(List linkList, IProjectLinkHandle linkHandle) {
		if (resolveLink(linkList, linkHandle) != null) return true;
		return false;
	}

	/**
	 * Looks up the entry in the current working list that matches the given handle, or returns
	 * null.
	 */
	public IProjectLinkHandle resolveLink(IProjectLinkHandle linkHandle) {
		return resolveLink(fWorkingCopy, linkHandle);
	}

	/**
	 * Returns the first entry that matches. When both sides are full links, they match on equal
	 * link type, target services URL and target URL. Otherwise, or if those differ, they match on
	 * the same item id. The value test runs first, so a new link equal to a stored one resolves to
	 * the stored one.
	 */
	private IProjectLinkHandle resolveLink(List linkList, IProjectLinkHandle linkHandle) {
		for (Iterator e = linkList.iterator(); e.hasNext();) {
			IProjectLinkHandle existingLinkHandle = (IProjectLinkHandle) e.next();
			if (existingLinkHandle instanceof IProjectLink && linkHandle instanceof IProjectLink) {
				IProjectLink existingLink = (IProjectLink) existingLinkHandle;
				IProjectLink link = (IProjectLink) linkHandle;
				if (existingLink.getLinkType().equals(link.getLinkType())
						&& existingLink.getTargetServicesUrl().equals(link.getTargetServicesUrl())
						&& existingLink.getTargetUrl().equals(link.getTargetUrl())) return existingLink;
			}
			if (existingLinkHandle.sameItemId(linkHandle)) return existingLinkHandle;
		}
		return null;
	}

	/**
	 * Sets the project links of the mutable area to the current list. Added links get that area as
	 * owner and are appended to itemsToSave, so they are saved with it. postBackLink3 later reads
	 * the project area from each added link, so this must run before syncSaveBackLinks.
	 */
	public void syncSave(IProjectArea mutableProjectArea, List itemsToSave, IProgressMonitor monitor)
			throws TeamRepositoryException {
		fBackLinkSaveStatus = null;
		fSubStatus = new ArrayList();

		mutableProjectArea.setProjectLinks((IProjectLinkHandle[]) fWorkingCopy
				.toArray(new IProjectLinkHandle[fWorkingCopy.size()]));

		if (fAddedLinks.isEmpty()) return;
		for (Iterator i = fAddedLinks.iterator(); i.hasNext();) {
			IProjectLink projectAreaLink = (IProjectLink) i.next();
			projectAreaLink.setProjectArea(mutableProjectArea);
		}
		itemsToSave.addAll(fAddedLinks);
	}

	/**
	 * Progress is 1000 units, split 500 for creating back links and 500 for deleting them; a step
	 * with nothing to do reports its 500 at once.
	 */
	protected void syncSaveBackLinks(IProjectArea projectArea, IProgressMonitor monitor) {
		fBackLinkSaveStatus = null;
		fSubStatus = new ArrayList();
		monitor.beginTask(Messages.getString("ProjectLinkListWorkingCopy.8"), 1000); //$NON-NLS-1$
		if (fAddedLinks.isEmpty()) {
			monitor.worked(500);
		} else {
			try {
				// A TeamRepositoryException from any link stops the remaining creations and is
				// turned into a WARNING that holds the sub-status records, not into an error.
				createBackLinks((ProjectArea) projectArea, new SubProgressMonitor(monitor, 500));
			} catch (TeamRepositoryException e) {
				fBackLinkSaveStatus = new MultiStatus("com.ibm.team.process.client", IStatus.WARNING, //$NON-NLS-1$
						(IStatus[]) fSubStatus.toArray(new IStatus[fSubStatus.size()]),
						Messages.getString("ProjectLinkListWorkingCopy.9"), e); //$NON-NLS-1$
			}
		}
		if (fRemovedLinks.isEmpty()) {
			monitor.worked(500);
		} else {
			try {
				deleteBackLinks((ProjectArea) projectArea, new SubProgressMonitor(monitor, 500));
			} catch (TeamRepositoryException e) {
				fBackLinkSaveStatus = new MultiStatus("com.ibm.team.process.client", IStatus.WARNING, //$NON-NLS-1$
						(IStatus[]) fSubStatus.toArray(new IStatus[fSubStatus.size()]),
						Messages.getString("ProjectLinkListWorkingCopy.10"), e); //$NON-NLS-1$
			}
		}

		// Whatever the back-link outcome, tracking resets and the baseline becomes the saved list,
		// so the next save only sees new edits.
		fAddedLinks = new ArrayList();
		fRemovedLinks = new ArrayList();
		fExistingLinks = new ArrayList(fWorkingCopy);
	}

	/**
	 * Posts one back link per added link, giving each 1000 progress units and an INFO entry under
	 * a shared record added to fSubStatus.
	 */
	private void createBackLinks(ProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		MultiStatus creating = new MultiStatus("com.ibm.team.process.client", IStatus.INFO, //$NON-NLS-1$
				Messages.getString("ProjectLinkListWorkingCopy.14"), null); //$NON-NLS-1$
		fSubStatus.add(creating);

		monitor.beginTask(Messages.getString("ProjectLinkListWorkingCopy.2"), 1000 * (fAddedLinks.size())); //$NON-NLS-1$
		for (Iterator i = fAddedLinks.iterator(); i.hasNext();) {
			IProjectLink projectAreaLink = (IProjectLink) i.next();
			Status backLinkStatus = new Status(IStatus.INFO, "com.ibm.team.process.client", NLS.bind(Messages //$NON-NLS-1$
					.getString("ProjectLinkListWorkingCopy.15"), LinkTypes.getPeerLinkType(projectAreaLink //$NON-NLS-1$
					.getLinkType()), projectAreaLink.getLabel()), null);
			creating.add(backLinkStatus);
			postBackLink(projectAreaLink, projectArea, creating, new SubProgressMonitor(monitor, 1000));
		}
	}

	/**
	 * For each removed link that has a target consumer registry URL, sends a DELETE naming the
	 * peer link type and this area's back-link target URL. Links without such a URL are just
	 * dropped from the list.
	 */
	private void deleteBackLinks(ProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
		MultiStatus deleting = new MultiStatus("com.ibm.team.process.client", IStatus.INFO, //$NON-NLS-1$
				Messages.getString("ProjectLinkListWorkingCopy.1"), null); //$NON-NLS-1$
		fSubStatus.add(deleting);

		monitor.beginTask(Messages.getString("ProjectLinkListWorkingCopy.3"), 1000 * (fRemovedLinks.size())); //$NON-NLS-1$
		
		final ITeamRawRestServiceClient rawRestServiceClient = fCachedTeamRepository.getRawRestServiceClient();
		final String backLinkTargetUrl = getBackLinkTargetUrl(projectArea);

		for (Iterator i = fRemovedLinks.iterator(); i.hasNext();) {
			IProjectLink projectAreaLink = (IProjectLink) i.next();
			final String targetConsumerRegistryUrl = projectAreaLink.getTargetConsumerRegistryUrl();
			if (targetConsumerRegistryUrl != null && targetConsumerRegistryUrl.trim().length() > 0) {
				final String linkType = LinkTypes.getPeerLinkType(projectAreaLink.getLinkType());
				Status backLinkStatus = new Status(IStatus.INFO, "com.ibm.team.process.client", NLS.bind(Messages //$NON-NLS-1$
						.getString("ProjectLinkListWorkingCopy.21"), linkType, targetConsumerRegistryUrl), null); //$NON-NLS-1$
				deleting.add(backLinkStatus);
				
				// For example, registry R, peer type T and target P give R?type=T&resource=P; the
				// values are joined as they are.
				final String deleteBackLinkUrl = targetConsumerRegistryUrl + "?type=" + linkType +"&resource=" + backLinkTargetUrl; //$NON-NLS-1$ //$NON-NLS-2$ 
				
				IServiceRunnable block = new IServiceRunnable() {
					public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
						IRawRestClientConnection connection = null;
						try {
							URI url = new URI(deleteBackLinkUrl);
							connection = rawRestServiceClient.getConnection(url);
							return connection.doDelete();
						} catch (URISyntaxException e) {
							throw new TeamRepositoryException(e.getMessage(), e);
						} catch (TeamRepositoryException e) {
							throw new TeamRepositoryException(NLS.bind(Messages
									.getString("ProjectLinkListWorkingCopy.22"), linkType, targetConsumerRegistryUrl)); //$NON-NLS-1$
						}
					}
				};
				// The DELETE runs as a cancelable service call on the repository, with 1000 units
				// for each link.
				Response response = (Response)((IClientLibraryContext)fCachedTeamRepository).callCancelableService(block, new SubProgressMonitor(monitor, 1000));
				final String failureMessage = Messages.getString("ProjectLinkListWorkingCopy.4");  //$NON-NLS-1$
				handleResponse(response, failureMessage);
				deleting.add( new Status(IStatus.INFO, "com.ibm.team.process.client", NLS.bind(Messages //$NON-NLS-1$
						.getString("ProjectLinkListWorkingCopy.23"), linkType, targetConsumerRegistryUrl))); //$NON-NLS-1$
			}
			// Each link is taken off fRemovedLinks only after it has been handled. An exception
			// thrown earlier leaves that link and the ones after it in the list.
			i.remove();
		}

	}

	/**
	 * Only 200, 201 and 202 count as success; any other code, such as 204 or 404, throws with the
	 * given message.
	 */
	private void handleResponse(Response response, final String failureMessage) throws TeamRepositoryException {
		if (response.getStatusCode() != 200
				&& response.getStatusCode() != 201
				&& response.getStatusCode() != 202) {
			throw new TeamRepositoryException(failureMessage);
		}
	}

	/**
	 * Joins the repository URI, the fixed path and the area UUID with nothing in between; for
	 * example, repository URI U and UUID X give Uprocess/project-areas/X.
	 */
	private String getBackLinkTargetUrl(IProjectArea area) {
		return fCachedTeamRepository.getRepositoryURI() + "process/project-areas/" + area.getItemId().getUuidValue(); //$NON-NLS-1$
	}

	/**
	 * Uses 100 of its 1000 units to read this repository's root services document and 900 for the
	 * discovery steps in postBackLink2. A link with no target registry URL only gets an INFO entry
	 * and makes no request.
	 */
	private void postBackLink(IProjectLink projectAreaLink, IProjectArea projectArea, MultiStatus creating,
			IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$

		String backLinkConsumerRegistryUrl = projectAreaLink.getTargetConsumerRegistryUrl();
		if (backLinkConsumerRegistryUrl == null || backLinkConsumerRegistryUrl.length() == 0) {
			IStatus status = new Status(IStatus.INFO, "com.ibm.team.process.client", Messages //$NON-NLS-1$
					.getString("ProjectLinkListWorkingCopy.16")); //$NON-NLS-1$
			creating.add(status);
			return;
		}

		String rootServicesXml = getRootServicesXmlURI();

		Document servicesXmlDocument = readRootServicesXml(rootServicesXml, new SubProgressMonitor(monitor, 100));

		IStatus status = new Status(IStatus.INFO, "com.ibm.team.process.client", NLS.bind(Messages //$NON-NLS-1$
				.getString("ProjectLinkListWorkingCopy.17"), rootServicesXml)); //$NON-NLS-1$
		creating.add(status);
		
		postBackLink2(servicesXmlDocument, projectAreaLink, projectArea, creating, new SubProgressMonitor(monitor, 900));
	}

	/**
	 * GETs the document at the given URL, checks the status code and parses the UTF-8 body into a
	 * namespace-aware DOM.
	 */
	public Document readRootServicesXml(String rootServicesXmlUrl, IProgressMonitor monitor)
			throws TeamRepositoryException {
		final String failureMessage = NLS.bind(Messages.getString("ProjectLinkListWorkingCopy.5"), //$NON-NLS-1$
				rootServicesXmlUrl);
		IServiceRunnable block = rawRestDoGetBlock(rootServicesXmlUrl, failureMessage);
		Response response = (Response)((IClientLibraryContext)fCachedTeamRepository).callCancelableService(block, monitor);
		handleResponse(response, failureMessage);
		String rootServicesXml = readResponse(response);
		Document servicesXmlDocument = constructDocument(rootServicesXml);
		return servicesXmlDocument;
	}

	public Document readRootServicesXml(IProgressMonitor monitor) throws TeamRepositoryException {
		return readRootServicesXml(getRootServicesXmlURI(), monitor);
	}

	/**
	 * Reads the rdf:resource attribute of the friends element among the given children, GETs that
	 * URL using 400 units of the monitor and parses the listing.
	 */
	public Document readFriendsXML(NodeList descriptionNodeChildren, IProgressMonitor monitor) throws TeamRepositoryException {
		Node friendsNode = getNode(descriptionNodeChildren, "friends", //$NON-NLS-1$
				"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"); //$NON-NLS-1$
		Node friendsResourceNode = getAttributeNode(friendsNode, "resource",//$NON-NLS-1$
				"http://www.w3.org/1999/02/22-rdf-syntax-ns#");//$NON-NLS-1$
		String friendsResourceURLString = friendsResourceNode.getTextContent();
		
		final String failureMessage = NLS.bind(Messages.getString("ProjectLinkListWorkingCopy.24"), friendsResourceURLString); //$NON-NLS-1$
		IServiceRunnable block = rawRestDoGetBlock(friendsResourceURLString, failureMessage);
		Response response = (Response)((IClientLibraryContext)fCachedTeamRepository).callCancelableService(block, new SubProgressMonitor(monitor, 400));
		handleResponse(response, failureMessage);
		String friendsListingXml = readResponse(response);
		Document friendsListingXmlDocument = constructDocument(friendsListingXml);
		return friendsListingXmlDocument;
	}

	/**
	 * Setting the system property testdiscovery to exactly "true" switches to a fixed relative
	 * path; otherwise "rootservices" is appended directly to the repository URI.
	 */
	private String getRootServicesXmlURI() {
		String rootServicesXml;
		String property = System.getProperty("testdiscovery"); //$NON-NLS-1$
		if (property != null && property.equals("true")) { //$NON-NLS-1$
			rootServicesXml = "processtest/rootservices.xml"; //$NON-NLS-1$
		} else {
			String repositoryURI = fCachedTeamRepository.getRepositoryURI();
			rootServicesXml = repositoryURI + "rootservices"; //$NON-NLS-1$
		}
		return rootServicesXml;
	}
	
	/**
	 * Looks in the root services document for the element that the peer link type names. When it
	 * is found, fetches the service provider catalog at its rdf:resource and hands the body to
	 * postBackLink3.
	 */
	private void postBackLink2(Document servicesXmlDocument,
									IProjectLink projectAreaLink,
									IProjectArea projectArea, 
									MultiStatus creating,
									IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1000); //$NON-NLS-1$
		NodeList children;
		children = servicesXmlDocument.getChildNodes();
		// getChildNodes on a Document returns its top-level nodes, so the Description element has
		// to be the document's root element.
		Node descriptionNode = getNode(children, "Description", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
		
		String linkType = projectAreaLink.getLinkType();
		String peerLinkType = LinkTypes.getPeerLinkType(linkType);
		String tagName = LinkTypes.getTagNameForLinkType(peerLinkType);
		String namespace = LinkTypes.getNamespaceForLinkType(peerLinkType);
		
		// get head of link type on service provider catalog url
		NodeList descriptionNodeChildren = descriptionNode.getChildNodes();
		Node linkServiceProvider = getNode(descriptionNodeChildren, tagName, namespace);
		if (linkServiceProvider == null) {
			// an external friend descriptor may have the root services of the fronting server for this repository
			String frontingServerRootServicesResource = getFrontingServerRootServicesResource(new SubProgressMonitor(monitor, 100), descriptionNodeChildren);
			if (frontingServerRootServicesResource != null) {
				Document frontingServerServicesXmlDocument = readRootServicesXml(frontingServerRootServicesResource, monitor);
				postBackLink2(frontingServerServicesXmlDocument, projectAreaLink, projectArea, creating, new SubProgressMonitor(monitor, 900));
				return;
			}
			
			// With no provider element and no internal friend, the link gets a WARNING and no back
			// link is posted; this is not treated as a failure.
			monitor.worked(900);
			creating.add(new Status(IStatus.WARNING, "com.ibm.team.process.client", NLS.bind(Messages //$NON-NLS-1$
						.getString("ProjectLinkListWorkingCopy.11"), peerLinkType))); //$NON-NLS-1$
			return;
		}
		
		Node serviceProviderResourceNode = getAttributeNode(linkServiceProvider, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
		String serviceProviderResource = serviceProviderResourceNode.getTextContent();

		IStatus status2 = new Status(IStatus.INFO, "com.ibm.team.process.client", NLS.bind(Messages.getString("ProjectLinkListWorkingCopy.18"), serviceProviderResource)); //$NON-NLS-1$ //$NON-NLS-2$
		creating.add(status2);

		final String failureMessage = NLS.bind(Messages.getString("ProjectLinkListWorkingCopy.6"), serviceProviderResource); //$NON-NLS-1$
		
		IServiceRunnable block = rawRestDoGetBlock(serviceProviderResource, failureMessage);
		Response response = (Response) ((IClientLibraryContext) fCachedTeamRepository).callCancelableService(block, new SubProgressMonitor(monitor, 100));
		handleResponse(response, failureMessage);
		
		String serviceProviderCatalogXml = readResponse(response);
		postBackLink3(serviceProviderCatalogXml, projectAreaLink, projectArea, creating, new SubProgressMonitor(monitor, 900));
	}

	/**
	 * Returns the rdf:resource of the rootServices element of the first Friend whose internal
	 * child text is exactly "true", or null when none is marked that way.
	 */
	public String getFrontingServerRootServicesResource(IProgressMonitor monitor, NodeList descriptionNodeChildren) throws TeamRepositoryException {
		Document friendsListingXmlDocument = readFriendsXML(descriptionNodeChildren, monitor);
		NodeList children = friendsListingXmlDocument.getChildNodes();
		Node rdfNode = getNode(children, "RDF", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
		NodeList rdfNodeChildren = rdfNode.getChildNodes();
		List allFriends = getNodes(rdfNodeChildren, "Friend", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
		
		String frontingServerRootServicesResource = null;
		for (Iterator iterator = allFriends.iterator(); iterator.hasNext();) {
			Node friend = (Node) iterator.next();
			NodeList friendChildren = friend.getChildNodes();
			Node specialNode = getNode(friendChildren, "internal", "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
			if (specialNode != null && "true".equals(specialNode.getTextContent())) { //$NON-NLS-1$
				Node rootServicesNode = getNode(friendChildren, "rootServices", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/");//$NON-NLS-1$ //$NON-NLS-2$
				Node rootServicesResourceNode = getAttributeNode(rootServicesNode, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");//$NON-NLS-1$ //$NON-NLS-2$
				frontingServerRootServicesResource = rootServicesResourceNode.getTextContent();
				break;
			}
		}
		return frontingServerRootServicesResource;
	}

	/**
	 * Builds a GET runnable for callCancelableService. A malformed URL fails with the URI parser's
	 * message; a transport failure is rewrapped with the given failure message.
	 */
	private IServiceRunnable rawRestDoGetBlock(
			final String resourceUrlString, final String failureMessage) {
		IServiceRunnable block;
		block = new IServiceRunnable() {
			public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
				IRawRestClientConnection connection = null;
				try {
					URI url = new URI(resourceUrlString);
					connection = fCachedTeamRepository.getRawRestServiceClient().getConnection(url);
					return connection.doGet();
				} catch (URISyntaxException e) {
					throw new TeamRepositoryException(e.getMessage(), e);
				} catch (TeamRepositoryException e) {
					throw new TeamRepositoryException(failureMessage, e);
				}
			}
		};
		return block;
	}
	
	/**
	 * Parses the service provider catalog, finds the provider for this link's project area and
	 * POSTs the back-link XML to the link's target consumer registry URL.
	 */
	private void postBackLink3(String serviceProviderCatalogXml,
			final IProjectLink projectAreaLink, final IProjectArea projectArea, MultiStatus creating,
			IProgressMonitor monitor) throws TeamRepositoryException {

		NodeList children;
		// A null catalog body gives a WARNING instead of an exception, so other links can still be
		// processed.
		if (serviceProviderCatalogXml == null) {
			IStatus status = new Status(IStatus.WARNING, "com.ibm.team.process.client", //$NON-NLS-1$
					Messages.getString("ProjectLinkListWorkingCopy.12")); //$NON-NLS-1$
			creating.add(status);
			return;
		}
		Document serviceProviderCatalogXmlDocument = constructDocument(serviceProviderCatalogXml);

		children = serviceProviderCatalogXmlDocument.getChildNodes();
		Node serviceProviderCatalog = getNode(children, "ServiceProviderCatalog", "http://open-services.net/xmlns/discovery/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$

		children = serviceProviderCatalog.getChildNodes();
		List entries = getNodes(children, "entry", "http://open-services.net/xmlns/discovery/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$

		List providers = new ArrayList();
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			Node entry = (Node) iterator.next();
			// Collects the ServiceProvider child of every entry element, in document order.
			Node serviceProvider = getNode(entry.getChildNodes(), "ServiceProvider", "http://open-services.net/xmlns/discovery/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
			providers.add(serviceProvider);
		}

		// find the provider whose details URL ends with the project area's uuid
		String servicesUrlString = null;
		String consumerRegistry = null;
		// The UUID comes from the project area set on the link in syncSave.
		final String uuidValue = projectAreaLink.getProjectArea().getItemId().getUuidValue();
		for (Iterator iterator = providers.iterator(); iterator.hasNext();) {
			Node serviceProvider = (Node) iterator.next();
			NodeList serviceProviderChildren = serviceProvider.getChildNodes();
			Node detailsNode = getNode(serviceProviderChildren, "details", "http://open-services.net/xmlns/discovery/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
			Node attributeNode = getAttributeNode(detailsNode, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
			String url = attributeNode.getTextContent();
			IPath fullPath = new Path(url);
			// A provider matches when the last path segment of its details URL equals the UUID;
			// for example, details ending in project-areas/X matches UUID X.
			if (fullPath.segmentCount() > 0 && fullPath.lastSegment().equals(uuidValue)) {
				Node servicesNode = getNode(serviceProviderChildren, "services", "http://open-services.net/xmlns/discovery/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
				attributeNode = getAttributeNode(servicesNode, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
				servicesUrlString = attributeNode.getTextContent();
				
				// get back link registry URL to post to
				Node consumerRegistryNode = getNode(serviceProviderChildren, "consumerRegistry", "http://galbenia.net/xmlns/prod/jazz/process/1.0/");//$NON-NLS-1$ //$NON-NLS-2$
				// A consumer registry is optional; without it, consumerRegistry stays null and
				// getPostData leaves that element out.
				if (consumerRegistryNode != null) {
					attributeNode = getAttributeNode(consumerRegistryNode, "resource", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");//$NON-NLS-1$ //$NON-NLS-2$
					consumerRegistry = attributeNode.getTextContent();
				}
				break;
			}
			
		}

		String peerLinkType = LinkTypes.getPeerLinkType(projectAreaLink.getLinkType());
		// No matching provider, or a match that gives no services URL, ends with a WARNING and no
		// POST.
		if (servicesUrlString == null) {
			IStatus status = new Status(IStatus.WARNING, "com.ibm.team.process.client", NLS.bind(Messages //$NON-NLS-1$
					.getString("ProjectLinkListWorkingCopy.13"), peerLinkType)); //$NON-NLS-1$
			creating.add(status);
			return;
		}
		
		final String finalServicesUrlString = servicesUrlString;
		final String finalConsumerRegistry = consumerRegistry;
		final String backLinkConsumerRegistryUrl = projectAreaLink.getTargetConsumerRegistryUrl();
		final String failureMessage = NLS.bind(Messages.getString("ProjectLinkListWorkingCopy.7"), peerLinkType, backLinkConsumerRegistryUrl); //$NON-NLS-1$	
		IStatus status = new Status(IStatus.INFO, "com.ibm.team.process.client", NLS.bind(Messages //$NON-NLS-1$
						.getString("ProjectLinkListWorkingCopy.19"), peerLinkType, backLinkConsumerRegistryUrl)); //$NON-NLS-1$
		creating.add(status);
		
		IServiceRunnable block = new IServiceRunnable() {
			public Object run(IProgressMonitor progressMonitor) throws TeamRepositoryException {
				IRawRestClientConnection connection = null;
				try {
					URI url = new URI(backLinkConsumerRegistryUrl);
					connection = fCachedTeamRepository.getRawRestServiceClient().getConnection(url);
					// The body is built inside the runnable and sent as UTF-8, with its byte
					// length as the content length.
					final String postData = getProjectAreaBackLinkPostData(projectAreaLink, projectArea, finalServicesUrlString, finalConsumerRegistry);
					byte[] data = postData.getBytes("UTF-8"); //$NON-NLS-1$
					InputStream content = new ByteArrayInputStream(data);
					Response resp = connection.doPost(content, data.length, "application/xml;charset=UTF-8"); //$NON-NLS-1$
					return resp;
				} catch (URISyntaxException e) {
					throw new TeamRepositoryException(e.getMessage(), e);
				} catch (UnsupportedEncodingException e) {
					throw new TeamRepositoryException(e.getMessage(), e);
				} catch (TeamRepositoryException e) {
					throw new TeamRepositoryException(failureMessage, e);
				}
			}
		};
		Response r = (Response)((IClientLibraryContext)fCachedTeamRepository).callCancelableService(block, monitor);
		handleResponse(r,failureMessage);
		status = new Status(IStatus.INFO, "com.ibm.team.process.client", NLS.bind(Messages //$NON-NLS-1$
						.getString("ProjectLinkListWorkingCopy.20"), peerLinkType, backLinkConsumerRegistryUrl)); //$NON-NLS-1$
		creating.add(status);
	}

	/**
	 * Reads the response stream in 8192-byte chunks until read returns -1, closes it, and decodes
	 * everything as UTF-8 whatever charset the server declared.
	 */
	public String readResponse(Response response) throws TeamRepositoryException {
		try {
			final int BUFFER_LENGTH = 8192;
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(BUFFER_LENGTH);
			InputStream stream = response.getResponseStream();
			final int ch = -1;
			byte[] bytes = new byte[BUFFER_LENGTH];
			try {
				for (int c = stream.read(bytes); c != ch; c = stream.read(bytes)) {
					buffer.write(bytes, 0, c);
				}
			} finally {
				if (stream != null)
					stream.close();
			}
			return buffer.toString("UTF-8"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Namespace awareness is required because getNode and getNodes match on getLocalName and
	 * getNamespaceURI, which DOM leaves null for nodes parsed without it. Every parser or setup
	 * exception is wrapped in a TeamRepositoryException.
	 */
	public Document constructDocument(String xmlDocumentContent) throws TeamRepositoryException {
		Document xmlDocument = null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setNamespaceAware(true);
			// the content comes from remote servers, so external entities are not resolved
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlDocumentContent.getBytes("UTF-8")); //$NON-NLS-1$
			xmlDocument = docBuilder.parse(bais);
		} catch (IllegalArgumentException exception) { // SUPPRESS CHECKSTYLE
			throw new TeamRepositoryException(exception);
		} catch (DOMException exception) { // SUPPRESS CHECKSTYLE
			throw new TeamRepositoryException(exception);
		} catch (ParserConfigurationException exception) { // SUPPRESS CHECKSTYLE
			throw new TeamRepositoryException(exception);
		} catch (SAXException exception) { // SUPPRESS CHECKSTYLE
			throw new TeamRepositoryException(exception);
		} catch (IOException exception) { // SUPPRESS CHECKSTYLE
			throw new TeamRepositoryException(exception);
		}
		return xmlDocument;
	}

	/**
	 * Searches only the direct nodes of the list, not deeper descendants, and returns the first
	 * element whose local name and namespace both match, or null. Text nodes have a null local
	 * name and never match.
	 */
	public Node getNode(NodeList nodes, String baseName, String namespaceURI) {
		Node matchingNode = null;
		for (int i=0; i < nodes.getLength(); i++){
			Node node = nodes.item(i);
			String nodeLocalName = node.getLocalName();
			String nodeNamespaceURI = node.getNamespaceURI();
			if(baseName.equals(nodeLocalName) && namespaceURI.equals(nodeNamespaceURI)){
				matchingNode = node;
				break;
			}
		}
		return matchingNode;
	}

	/**
	 * Same matching as getNode, but collects every match in document order; it returns an empty
	 * list when nothing matches.
	 */
	public List getNodes(NodeList nodes, String baseName, String namespaceURI) {
		List matchingNodes = new ArrayList();
		for (int i=0; i < nodes.getLength(); i++){
			Node node = nodes.item(i);
			String nodeLocalName = node.getLocalName();
			String nodeNamespaceURI = node.getNamespaceURI();
			if(baseName.equals(nodeLocalName) && namespaceURI.equals(nodeNamespaceURI)){
				matchingNodes.add(node);
			}
		}
		return matchingNodes;
	}

	/**
	 * Looks up a namespaced attribute and returns null when the element lacks it; callers read its
	 * text content as the value.
	 */
	public Node getAttributeNode(Node node, String localName, String namespace) {
		NamedNodeMap attributes = node.getAttributes();
		Node attributeNode = attributes.getNamedItemNS(namespace, localName);
		return attributeNode;
	}
	
	/**
	 * Only the project area name is XML-escaped; the link type and URLs go into the body as they
	 * are.
	 */
	private String getProjectAreaBackLinkPostData(IProjectLink projectAreaLink, IProjectArea projectArea,
			String servicesUrl, String consumerRegistryUrl) throws TeamRepositoryException {
		String label = toXmlEncoded(projectArea.getName());
		String linkType = LinkTypes.getPeerLinkType(projectAreaLink.getLinkType());
		String targetUrl = getBackLinkTargetUrl(projectArea);
		return getPostData(linkType, label, targetUrl, servicesUrl, consumerRegistryUrl);
	}

	/**
	 * "&" must be replaced first, or the ampersands in the later entities would be escaped again.
	 * For example, "R&D <x>" becomes "R&amp;D &lt;x&gt;".
	 */
	public String toXmlEncoded(String plainText) {
		String xmlText = plainText;
		// These patterns hold no regex metacharacters and the replacements hold no $ or backslash,
		// so replaceAll acts as a literal replace here.
		xmlText = xmlText.replaceAll("&", "&amp;"); //$NON-NLS-1$ //$NON-NLS-2$
		xmlText = xmlText.replaceAll("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
		xmlText = xmlText.replaceAll("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
		xmlText = xmlText.replaceAll(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
		return xmlText;
	}

	/**
	 * Builds a link element that gives the link type, then a ServiceProvider element with title,
	 * details URL, services URL and an optional consumer registry, using the RDF, Dublin Core and
	 * two further namespaces.
	 */
	private String getPostData(String linkType, String label, String targetUrl, String servicesUrl, String consumerRegistryUrl) {
		String postData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
			+ "<jp:link \n" //$NON-NLS-1$
			+ "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" //$NON-NLS-1$
			+ "xmlns:jp=\"http://galbenia.net/xmlns/prod/jazz/process/1.0/\"\n" //$NON-NLS-1$
			+ "xmlns:dc=\"http://purl.org/dc/terms/\"\n" //$NON-NLS-1$
			+ "xmlns:oslc=\"http://open-services.net/xmlns/discovery/1.0/\">\n" //$NON-NLS-1$
			+ "<jp:link-type>" + linkType + "</jp:link-type>\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "<oslc:ServiceProvider>\n" //$NON-NLS-1$
			+ "<dc:title>" + label + "</dc:title>\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "<oslc:details rdf:resource=\"" + targetUrl + "\"/>\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "<oslc:services rdf:resource=\"" + servicesUrl + "\"/>\n"; //$NON-NLS-1$ //$NON-NLS-2$
		if(consumerRegistryUrl != null)
			postData += "<jp:consumerRegistry rdf:resource=\"" + consumerRegistryUrl + "\"/>\n"; //$NON-NLS-1$ //$NON-NLS-2$
		postData += "</oslc:ServiceProvider>\n" //$NON-NLS-1$
			+ "</jp:link>"; //$NON-NLS-1$
			
		return postData;
	}

	/**
	 * Null unless a back-link step threw during the last syncSaveBackLinks; the WARNING then
	 * carries the recorded sub-status entries.
	 */
	public IStatus getBackLinkSaveStatus() {
		return fBackLinkSaveStatus;
	}

	/**
	 * Returns the current text of the name document, which can differ from the name captured at
	 * the last update.
	 */
	public String getProjectAreaName() {
		return fName.get();
	}

	public String getOriginalProjectAreaName() {
		return fProjectAreaName;
	}
	
	public void setOriginalProjectAreaName(String name){
		fProjectAreaName = name;
	}
}
