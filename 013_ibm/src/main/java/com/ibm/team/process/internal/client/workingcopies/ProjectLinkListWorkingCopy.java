/*
 * Keeps an editable list of a project area's links and tracks, against a baseline, which links
 * were added or removed, so a save can write the list and then create or delete matching peer
 * links on the linked servers. asyncUpdate loads the baseline from the repository, and addLinks
 * and removeLinks edit fWorkingCopy and the pending add and remove lists. syncSave puts the list
 * on the project area and queues added links; syncSaveBackLinks then POSTs or DELETEs peer links
 * through raw REST calls and resets the baseline. The remaining methods fetch and parse discovery
 * XML (root services, friends listings, service provider catalogs) with namespace-aware DOM
 * lookups, and addSourceProjectInfo records the URLs that back-link POST bodies need.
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
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Working copy of the project links of a project area.
 * </p>
 */
public class ProjectLinkListWorkingCopy extends PropertyWorkingCopy implements
		IProjectLinkListWorkingCopy {
	/**
	 * Used for item fetches, raw REST connections and the repository URI, and, cast to
	 * IClientLibraryContext, for cancelable service calls.
	 */
	private final ITeamRepository fCachedTeamRepository;
	/**
	 * Current link list handed to clients; dispose sets it to null, and that null is what
	 * isDisposed tests.
	 */
	private List fWorkingCopy = new ArrayList();
	/**
	 * Baseline: the links as last loaded by asyncUpdate or as left by syncSaveBackLinks; addLinks
	 * consults it so re-adding a baseline link is not recorded as an addition.
	 */
	private List fExistingLinks = new ArrayList();
	/**
	 * Pending links not in the baseline; syncSave casts each entry to IProjectLink and queues it
	 * for saving, and createBackLinks posts a peer link for each one.
	 */
	private List fAddedLinks = new ArrayList();
	/**
	 * Pending baseline links taken out of the list; deleteBackLinks drops each entry from here as
	 * it handles it.
	 */
	private List fRemovedLinks = new ArrayList();
	/**
	 * Null unless a back-link create or delete phase threw; reset at the start of asyncUpdate,
	 * syncSave and syncSaveBackLinks.
	 */
	private IStatus fBackLinkSaveStatus;
	/**
	 * One MultiStatus per back-link phase that ran, used as the children of fBackLinkSaveStatus
	 * when a phase fails.
	 */
	private List fSubStatus;
	/**
	 * Live document holding the possibly edited project area name; fProjectAreaName instead holds
	 * the name captured when asyncUpdate started.
	 */
	private IDocument fName;
	private String fProjectAreaName;
    /**
     * Services and consumer registry URLs keyed by tag name, filled by addSourceProjectInfo and
     * searched by postBackLink; holds at most one entry per tag name.
     */
    private List<SourceProjectInfo> fSourceProjectInfoList = new ArrayList<SourceProjectInfo>();
    
    /**
     * One registration from addSourceProjectInfo; postBackLink reads its fields directly to fill
     * the services and consumer registry elements of a back-link POST body.
     */
    public class SourceProjectInfo {
        private String fServiceUrl;
        private String fConsumerRegistryUrl;
        private String fTagName;
        
        public SourceProjectInfo(String serviceUrl, String consumerRegistryUrl, String tagName){ 
            this.fServiceUrl = serviceUrl;
            this.fConsumerRegistryUrl = consumerRegistryUrl;
            this.fTagName = tagName;
        }
    }
	/**
	 * Creates a new working copy
	 * 
	 * @param teamRepository
	 *            the team repository
	 * @param name
	 *            IDocument of the project area name
	 */
	public ProjectLinkListWorkingCopy(ITeamRepository teamRepository,
			IDocument name) {
		fCachedTeamRepository = teamRepository;
		fName = name;
	}

	/**
	 * @see com.ibm.team.process.client.workingcopies.IProjectLinkListWorkingCopy#getLinks()
	 */
	public List getLinks() {
		// Returns the field itself, not a copy.
		return fWorkingCopy;
	}

	/**
	 * @see com.ibm.team.process.internal.client.workingcopies.PropertyWorkingCopy#dispose()
	 */
	public void dispose() {
		// Nulling the list marks the copy disposed; asyncUpdate, addLinks and removeLinks then
		// return early, and a pending background update discards its result.
		fWorkingCopy = null;
		super.dispose();
	}

	/**
	 * @see com.ibm.team.process.internal.client.workingcopies.PropertyWorkingCopy#isDisposed()
	 */
	public synchronized boolean isDisposed() {
		if (fWorkingCopy == null)
			return true;
		return false;
	}

	/**
	 * Asynchronously updates this working copy with the links of the specified
	 * project area. When the links are fetched, they replace the contents of
	 * the working copy.
	 * 
	 * @param projectArea
	 *            the project area to update this working copy with.
	 * @param flags
	 *            encodes which properties should be filled for the fetched
	 *            links.
	 * @param context
	 *            the update context (optional). Can be null.
	 * @param monitor
	 *            the progress monitor used to report progress.
	 */
	public void asyncUpdate(final IProjectArea projectArea, final int flags,
			IUpdateContext context, IProgressMonitor monitor) {
		if (isDisposed())
			return;
		// Captured before the background fetch so getOriginalProjectAreaName reports the name this
		// load came from.
		fProjectAreaName = projectArea.getName();
		fBackLinkSaveStatus = null;
		fSubStatus = new ArrayList();
		UpdateRequest request = new UpdateRequest(
				Messages.getString("ProjectLinkListWorkingCopy.0")) { //$NON-NLS-1$

			// Runs later on whatever path ExecUtil.asyncExec chooses; all 1000 work units go to
			// the item fetch below.
			public IStatus execute(IUpdateContext context,
					IProgressMonitor monitor) {
				// disposed might have occurred while we were processing
				if (ProjectLinkListWorkingCopy.this.isDisposed())
					return Status.OK_STATUS;
				monitor.beginTask(getName(), 1000);
				try {
					final List links = new ArrayList();
					IProjectLinkHandle[] projectAreaLinks = projectArea
							.getProjectLinks();
					IItemManager manager = fCachedTeamRepository
							.itemManager();
					// deep resolve the project area links
					List additions = manager.fetchCompleteItems(Arrays
							.asList(projectAreaLinks), flags,
							new SubProgressMonitor(monitor, 1000));
					// Null entries returned by the fetch are skipped so the list holds only
					// resolved IProjectLink objects.
					for (Iterator e = additions.iterator(); e.hasNext();) {
						IProjectLink projectLink = (IProjectLink) e.next();
						if (null != projectLink)
							links.add(projectLink);
					}
					// disposed might have occurred while we were processing
					if (ProjectLinkListWorkingCopy.this.isDisposed())
						return Status.OK_STATUS;
					// The swap is wrapped in a Runnable so a supplied update context can run it
					// where it chooses; without a context it runs at once on the fetching thread.
					// It checks isDisposed again because dispose can land between the fetch and
					// this point.
					final Runnable runnable = new Runnable() {
						public void run() {
							if (!isDisposed()) {
								List oldLinks = null;
								List newLinks = null;
								oldLinks = fWorkingCopy;
								newLinks = new ArrayList(links);
								fWorkingCopy = newLinks;
								// Baseline and working list are separate copies, so later edits to
								// fWorkingCopy leave the baseline unchanged.
								fExistingLinks = new ArrayList(fWorkingCopy);
								fireWorkingCopyChanged(new WorkingCopyChangeEvent(
								        ProjectLinkListWorkingCopy.this, "linkList.change", //$NON-NLS-1$
										oldLinks, newLinks));
							}
						}
					};
					if (context != null)
						context.execute(runnable);
					else
						runnable.run();
					return Status.OK_STATUS;
				} catch (TeamRepositoryException x) {
					// A fetch failure after dispose is reported as OK, since the copy no longer
					// has anyone to show it to.
					if (ProjectLinkListWorkingCopy.this.isDisposed())
						return Status.OK_STATUS;
					return new Status(IStatus.ERROR, "com.ibm.team.process.client", //$NON-NLS-1$
							IStatus.OK, getName(), x);
				} finally {
					monitor.done();
				}
			}
		};
		ExecUtil.asyncExec(request, context, monitor);
	}

	/**
	 * @see com.ibm.team.process.client.workingcopies.IProjectLinkListWorkingCopy#removeLinks(com.ibm.team.process.common.IProjectLinkHandle[])
	 */
	public synchronized void removeLinks(IProjectLinkHandle[] links) {
		if (isDisposed())
			return;
		List linksRemoved = new ArrayList();

		List linksToRemove = new ArrayList();
		linksToRemove.addAll(Arrays.asList(links));

		// Walks the current list, not the argument, so handles not in the list are ignored and
		// each matching entry is removed once, using the resolveLink matching rules. Example:
		// baseline [A, B], addLinks([C]), then removeLinks([B, C]) takes C out of fAddedLinks,
		// puts B in fRemovedLinks and leaves the list as [A].
		for (Iterator e = fWorkingCopy.iterator(); e.hasNext();) {
			IProjectLinkHandle link = (IProjectLinkHandle) e.next();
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
		if (!linksRemoved.isEmpty()) {
			// Dirty only while some difference from the baseline remains, so undoing every edit
			// clears the flag.
			setDirty(!fAddedLinks.isEmpty() || !fRemovedLinks.isEmpty(), true);
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this,
					"linkList.delete", linksRemoved.toArray(), null)); //$NON-NLS-1$
		}

	}

	public synchronized void addLinks(IProjectLinkHandle[] links) {
		if (isDisposed())
			return;
		List newLinks = new ArrayList();
		for (int i = 0; i < links.length; i++) {
			IProjectLinkHandle link = links[i];
			// A handle that already matches a list entry under the resolveLink rules is skipped
			// and not reported.
			if (!hasLink(fWorkingCopy, link)) {
				fWorkingCopy.add(link);
				// Re-adding a link removed since the last baseline cancels the removal instead of
				// recording an addition. Example: baseline [A, B], removeLinks([B]) then
				// addLinks([B]) leaves both pending lists empty, so setDirty receives false.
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
			fireWorkingCopyChanged(new WorkingCopyChangeEvent(this,
					"linkList.add", null, newLinks.toArray())); //$NON-NLS-1$
		}
	}

	private boolean hasLink(List linkList, IProjectLinkHandle linkHandle) {
		if (resolveLink(linkList, linkHandle) != null)
			return true;
		return false;
	}

	/**
	 * @see com.ibm.team.process.client.workingcopies.IProjectLinkListWorkingCopy#resolveLink(com.ibm.team.process.common.IProjectLinkHandle)
	 */
	public IProjectLinkHandle resolveLink(IProjectLinkHandle linkHandle) {
		// Searches only the working list, not the baseline or the pending lists.
		return resolveLink(fWorkingCopy, linkHandle);
	}

	/**
	 * Two handles match when both are full IProjectLink objects with equal link type, target
	 * services URL and target URL, or when they share an item id; the first match in list order is
	 * returned, or null. The content test lets a new link object with a different item id stand
	 * for an existing link with the same target.
	 */
	private IProjectLinkHandle resolveLink(List linkList,
			IProjectLinkHandle linkHandle) {
		for (Iterator e = linkList.iterator(); e.hasNext();) {
			IProjectLinkHandle existingLinkHandle = (IProjectLinkHandle) e.next();
			if (existingLinkHandle instanceof IProjectLink
			        && linkHandle instanceof IProjectLink) {
			    IProjectLink existingLink= (IProjectLink)existingLinkHandle;
			    IProjectLink link=(IProjectLink)linkHandle;
			    if(existingLink.getLinkType().equals(link.getLinkType())
					        && existingLink.getTargetServicesUrl().equals(link.getTargetServicesUrl()) 
					        && existingLink.getTargetUrl().equals(link.getTargetUrl())){
			        return existingLink;
			    }
			}
			
			if (existingLinkHandle.sameItemId(linkHandle)) {
				return existingLinkHandle;
			}
		}
		return null;
	}

	/**
	 * Writes the whole working list to the project area, binds each pending added link to that
	 * area and appends those links to itemsToSave. The pending lists are left untouched here;
	 * syncSaveBackLinks clears them, so it has to run after this for added links to be saved.
	 */
	public void syncSave(IProjectArea mutableProjectArea, List itemsToSave,
			IProgressMonitor monitor) throws TeamRepositoryException {
		fBackLinkSaveStatus = null;
		fSubStatus = new ArrayList();
		mutableProjectArea
				.setProjectLinks((IProjectLinkHandle[]) fWorkingCopy
						.toArray(new IProjectLinkHandle[fWorkingCopy
								.size()]));
		if(!fAddedLinks.isEmpty()) {
            Iterator iterator = fAddedLinks.iterator();
            while (iterator.hasNext()) {
                IProjectLink projectAreaLink = (IProjectLink) iterator.next();
                projectAreaLink.setProjectArea(mutableProjectArea);                
            }
            itemsToSave.addAll(fAddedLinks);
        }
	}

	/**
	 * Splits 1000 units into 500 for creating and 500 for deleting back links, reporting a half
	 * directly when its list is empty. An exception from a phase is caught and turned into
	 * fBackLinkSaveStatus with code 2 and the collected sub-statuses, so the other phase still
	 * runs.
	 */
	protected void syncSaveBackLinks(IProjectArea projectArea,
			IProgressMonitor monitor) {
		fBackLinkSaveStatus = null;
		fSubStatus = new ArrayList();
		monitor.beginTask(Messages.getString("ProjectLinkListWorkingCopy.8"), 1000); //$NON-NLS-1$
		if (fAddedLinks.isEmpty()) {
			monitor.worked(500);
		} else {
			try {
				createBackLinks((ProjectArea) projectArea,
						new SubProgressMonitor(monitor, 500));
			} catch (TeamRepositoryException e) {
				fBackLinkSaveStatus = new MultiStatus("com.ibm.team.process.client", //$NON-NLS-1$
						2, (IStatus[]) fSubStatus
								.toArray(new IStatus[fSubStatus.size()]),
						Messages.getString("ProjectLinkListWorkingCopy.9"), e); //$NON-NLS-1$
			}
		}
		if (fRemovedLinks.isEmpty()) {
			monitor.worked(500);
		} else {
			try {
				deleteBackLinks((ProjectArea) projectArea,
						new SubProgressMonitor(monitor, 500));
			} catch (TeamRepositoryException e) {
				fBackLinkSaveStatus = new MultiStatus("com.ibm.team.process.client", //$NON-NLS-1$
						2, (IStatus[]) fSubStatus
								.toArray(new IStatus[fSubStatus.size()]),
						Messages.getString("ProjectLinkListWorkingCopy.10"), e); //$NON-NLS-1$
			}
		}
		// Pending lists are cleared and the baseline reset whether or not either phase failed.
		fAddedLinks = new ArrayList();
		fRemovedLinks = new ArrayList();
		fExistingLinks = new ArrayList(fWorkingCopy);
	}

	/**
	 * Each added link gets 1000 units and an INFO entry in the creating status before postBackLink
	 * runs. An exception from postBackLink ends the loop, so later links in the list are not
	 * posted.
	 */
	private void createBackLinks(ProjectArea projectArea,
			IProgressMonitor monitor) throws TeamRepositoryException {
		MultiStatus creating = new MultiStatus("com.ibm.team.process.client", //$NON-NLS-1$
		        IStatus.INFO, Messages.getString("ProjectLinkListWorkingCopy.14"), //$NON-NLS-1$
				null);
		fSubStatus.add(creating);
		monitor.beginTask(Messages.getString("ProjectLinkListWorkingCopy.2"), //$NON-NLS-1$
				1000 * fAddedLinks.size());

		Iterator iterator = fAddedLinks.iterator();
		while (iterator.hasNext()) {
			IProjectLink projectAreaLink = (IProjectLink) iterator.next();
			IStatus backLinkStatus = new Status(
			        IStatus.INFO, "com.ibm.team.process.client", //$NON-NLS-1$
					NLS.bind(Messages.getString("ProjectLinkListWorkingCopy.15"), //$NON-NLS-1$
							LinkTypes.getPeerLinkType(projectAreaLink
									.getLinkType()), projectAreaLink
									.getLabel()), null);
			creating.add(backLinkStatus);
			postBackLink(projectAreaLink, projectArea, creating,
			        new SubProgressMonitor(monitor, 1000));
		}
	}

	/**
	 * For each removed link with a non-blank consumer registry URL, sends a DELETE naming the peer
	 * link type and this project area's details URL; links with a blank URL are only dropped from
	 * the list. Each handled link leaves fRemovedLinks, so after a failure the list still holds
	 * the links not yet handled.
	 */
	private void deleteBackLinks(ProjectArea projectArea,
			IProgressMonitor monitor) throws TeamRepositoryException {
		MultiStatus deleting = new MultiStatus("com.ibm.team.process.client", //$NON-NLS-1$
		        IStatus.INFO,Messages.getString("ProjectLinkListWorkingCopy.1"), //$NON-NLS-1$
				null);
		fSubStatus.add(deleting);
		monitor.beginTask(Messages.getString("ProjectLinkListWorkingCopy.3"), //$NON-NLS-1$
				1000 * fRemovedLinks.size());
		final ITeamRawRestServiceClient rawRestServiceClient = fCachedTeamRepository
				.getRawRestServiceClient();
		// the target url of the back link
		String backLinkTargetUrl = getBackLinkTargetUrl(projectArea);

		Iterator iterator = fRemovedLinks.iterator();
		while (iterator.hasNext()) {
			IProjectLink projectAreaLink = (IProjectLink) iterator.next();
			String targetConsumerRegistryUrl = projectAreaLink
					.getTargetConsumerRegistryUrl();
			if (targetConsumerRegistryUrl != null
			        && targetConsumerRegistryUrl.trim().length() > 0) {
				final String linkType = LinkTypes
						.getPeerLinkType(projectAreaLink.getLinkType());
				final String targetConsumerRegistryUrl1 = targetConsumerRegistryUrl;

				IStatus backLinkStatus = new Status(
				        IStatus.INFO, "com.ibm.team.process.client", //$NON-NLS-1$
						NLS
								.bind(
										Messages.getString("ProjectLinkListWorkingCopy.21"), //$NON-NLS-1$
										linkType,
										targetConsumerRegistryUrl1), null);
				deleting.add(backLinkStatus);
				// Example: registry URL R, peer type T and back-link URL U give
				// R?type=T&resource=U, with all three values concatenated as they are.
				String deleteBackLinkUrl1 = targetConsumerRegistryUrl1
						+ "?type=" + linkType + "&resource=" //$NON-NLS-1$ //$NON-NLS-2$
						+ backLinkTargetUrl;
				final String deleteBackLinkUrl = deleteBackLinkUrl1;

				IServiceRunnable block = new IServiceRunnable() {
					public Object run(IProgressMonitor monitor)
							throws TeamRepositoryException {

						IRawRestClientConnection connection = null;
						try {

							URI url = new URI(deleteBackLinkUrl);
							connection = rawRestServiceClient
									.getConnection(url);
							return connection.doDelete();
						} catch (URISyntaxException e1) {
							throw new TeamRepositoryException(e1.getMessage(),
									e1);
						} catch (TeamRepositoryException e) {
							// The repository exception is replaced by one whose message names the
							// peer link type and the registry URL.
							throw new TeamRepositoryException(
									NLS
											.bind(
													Messages.getString("ProjectLinkListWorkingCopy.22"), //$NON-NLS-1$
													linkType,
													targetConsumerRegistryUrl1));

						}
					}
				};
				// Runs the DELETE as a cancelable service call with 1000 of this phase's units; a
				// status code that handleResponse rejects throws and ends the phase.
				Response response = (Response) ((IClientLibraryContext) fCachedTeamRepository)
						.callCancelableService(block, new SubProgressMonitor(
								monitor, 1000));
				String failureMessage = Messages.getString("ProjectLinkListWorkingCopy.4"); //$NON-NLS-1$
				handleResponse(response, failureMessage);
				deleting.add(new Status(
				        IStatus.INFO, "com.ibm.team.process.client", //$NON-NLS-1$
				        NLS.bind(Messages.getString("ProjectLinkListWorkingCopy.23"), //$NON-NLS-1$
								linkType, targetConsumerRegistryUrl1)));
			}
			iterator.remove();
		}
	}

	/**
	 * Only 200, 201 and 202 pass; any other code, 204 included, throws a TeamRepositoryException
	 * carrying failureMessage.
	 */
	private void handleResponse(Response response, String failureMessage)
			throws TeamRepositoryException {
		/*
		 * Check for result
		 */

		if (response.getStatusCode() != HttpURLConnection.HTTP_OK
		/*
		 * we accept 200, 201 (created) or 202 (accepted)
		 * response.
		 */
		&& response.getStatusCode() != HttpURLConnection.HTTP_CREATED
				&& response.getStatusCode() != HttpURLConnection.HTTP_ACCEPTED) {
			throw new TeamRepositoryException(failureMessage);

		}

	}

	/**
	 * No separator is inserted before "process", so this depends on getRepositoryURI ending in
	 * "/": a URI ending ".../jazz/" gives ".../jazz/process/project-areas/" plus the area's UUID.
	 * The same URL is the resource in DELETE requests and the details resource in POST bodies.
	 */
	private String getBackLinkTargetUrl(IProjectArea projectArea) {
		return fCachedTeamRepository.getRepositoryURI()
				+ "process" + "/" //$NON-NLS-1$ //$NON-NLS-2$
				+ "project-areas" + "/" //$NON-NLS-1$ //$NON-NLS-2$
				+ projectArea.getItemId().getUuidValue();
	}

	/**
	 * Posts one back link to the link target's consumer registry. If the link has no registry URL
	 * it adds an INFO status and returns, and if no source info is registered for the peer link
	 * type's tag name it adds a WARNING and returns; neither case throws. Otherwise it posts an
	 * XML body and throws if handleResponse rejects the status.
	 */
	private void postBackLink(IProjectLink projectAreaLink,
			IProjectArea projectArea, MultiStatus creating,
			IProgressMonitor monitor) throws TeamRepositoryException {
		/*
		 * Create the back link with a POST.
		 */
		monitor.beginTask("", 1000); //$NON-NLS-1$
		final String backLinkConsumerRegistryUrl = projectAreaLink
				.getTargetConsumerRegistryUrl();
		if (backLinkConsumerRegistryUrl == null
		        || backLinkConsumerRegistryUrl.length() == 0) {
			IStatus status = new Status(IStatus.INFO, "com.ibm.team.process.client", //$NON-NLS-1$
			        Messages.getString("ProjectLinkListWorkingCopy.16")); //$NON-NLS-1$
			creating.add(status);
			return;
		}
		final String peerLinkType = LinkTypes
				.getPeerLinkType(projectAreaLink.getLinkType());
		String servicesUrlString = null;
        String consumerRegistry = null;
        // addSourceProjectInfo keeps one entry per tag name, so at most one entry can match here.
        Iterator iterator = fSourceProjectInfoList.iterator();
        while(iterator.hasNext())
        {
            SourceProjectInfo sourceProjectInfo = (SourceProjectInfo) iterator.next();
            if(sourceProjectInfo.fTagName != null && 
                    sourceProjectInfo.fTagName.equals(LinkTypes.getTagNameForLinkType(peerLinkType))
                    )
            {
                servicesUrlString = sourceProjectInfo.fServiceUrl;
                consumerRegistry = sourceProjectInfo.fConsumerRegistryUrl;
            }
        }
		if (servicesUrlString == null) {
		    IStatus status = new Status(IStatus.WARNING, "com.ibm.team.process.client", //$NON-NLS-1$
					NLS.bind(
							Messages.getString("ProjectLinkListWorkingCopy.13"), //$NON-NLS-1$
							peerLinkType));
			creating.add(status);
			return;
		}
		// Final copies so the anonymous block below can capture them.
		final String finalServicesUrlString = servicesUrlString;
        final String finalConsumerRegistry = consumerRegistry;
		final String failureMessage = NLS.bind(Messages
				.getString("ProjectLinkListWorkingCopy.7"), //$NON-NLS-1$
				peerLinkType, backLinkConsumerRegistryUrl);
		IStatus backLinkStatus = new Status(
		        IStatus.INFO, "com.ibm.team.process.client", //$NON-NLS-1$
				NLS.bind(Messages.getString("ProjectLinkListWorkingCopy.19"), //$NON-NLS-1$
						peerLinkType, backLinkConsumerRegistryUrl));
		creating.add(backLinkStatus);
		IServiceRunnable block = new IServiceRunnable() {
			public Object run(IProgressMonitor monitor)
					throws TeamRepositoryException {

				IRawRestClientConnection connection = null;
				try {
					final URI url = new URI(backLinkConsumerRegistryUrl);
					connection = fCachedTeamRepository
							.getRawRestServiceClient().getConnection(url);

					/*
					 * Create the string data to post in UTF-8 formatted byte
					 * array. And create an input stream out of it that we use
					 * as "content-stream".
					 */

					String projectAreaBackLinkPostData = getProjectAreaBackLinkPostData(
							projectAreaLink, projectArea, finalServicesUrlString, finalConsumerRegistry);
					// The body is encoded to UTF-8 once so the length passed to doPost matches the
					// bytes sent and the charset named in the content type.
					byte[] data = projectAreaBackLinkPostData
							.getBytes("UTF-8"); //$NON-NLS-1$
					InputStream content = new ByteArrayInputStream(
							data);
					Response resp = connection.doPost(content,
							data.length, "application/xml;charset=UTF-8"); //$NON-NLS-1$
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
		Response response = (Response) ((IClientLibraryContext) fCachedTeamRepository)
				.callCancelableService(block, monitor);
		handleResponse(response, failureMessage);
		backLinkStatus = new Status(IStatus.INFO, "com.ibm.team.process.client", //$NON-NLS-1$
		        NLS.bind(
						Messages.getString("ProjectLinkListWorkingCopy.20"), //$NON-NLS-1$
						peerLinkType, backLinkConsumerRegistryUrl));
		creating.add(backLinkStatus);
		return;
	}
	
	/**
	 * Fetches the XML at the given URL, checks the status, decodes the body as UTF-8 and parses
	 * it; the whole monitor goes to the service call.
	 */
	public Document readRootServicesXml(final String rootServicesXmlUrl, 
	        IProgressMonitor monitor) throws TeamRepositoryException {
        final String failureMessage = NLS.bind(Messages.getString("ProjectLinkListWorkingCopy.5"), rootServicesXmlUrl); //$NON-NLS-1$
        IServiceRunnable block = rawRestDoGetBlock(rootServicesXmlUrl, failureMessage);

        Response response = (Response) ((IClientLibraryContext) fCachedTeamRepository)
                .callCancelableService(block, monitor);
        handleResponse(response, failureMessage);                
        String rootServicesXml = readResponse(response);        
        return constructDocument(rootServicesXml);
	}
	
	/**
	 * Does the same as the other overload, with the URL taken from getRootServicesXmlURI.
	 */
	public Document readRootServicesXml(final IProgressMonitor monitor) throws TeamRepositoryException {
		final String rootServicesXmlUrl = getRootServicesXmlURI();
        final String failureMessage = NLS.bind(Messages.getString("ProjectLinkListWorkingCopy.5"), rootServicesXmlUrl); //$NON-NLS-1$
        IServiceRunnable block = rawRestDoGetBlock(rootServicesXmlUrl, failureMessage);

        Response response = (Response) ((IClientLibraryContext) fCachedTeamRepository)
                .callCancelableService(block, monitor);
        handleResponse(response, failureMessage);                
        String rootServicesXml = readResponse(response);        
        return constructDocument(rootServicesXml);
	}	
		
	/**
	 * Finds the friends element among the description's children and reads its rdf:resource
	 * attribute as the URL of the friends listing, then fetches and parses that listing, charging
	 * 400 units of the caller's monitor. If the element is absent, getAttributeNode receives null
	 * and the call throws.
	 */
	public Document readFriendsXML(NodeList descriptionNodeChildren, final IProgressMonitor monitor)
			throws TeamRepositoryException {
		Node friendsNode = getNode(descriptionNodeChildren, "friends",  //$NON-NLS-1$
				"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/");  //$NON-NLS-1$
		Node friendsResourceNode = getAttributeNode(friendsNode, "resource", //$NON-NLS-1$
				"http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$
		String friendsResourceURLString = friendsResourceNode.getTextContent();

		String failureMessage = NLS
				.bind(Messages.getString("ProjectLinkListWorkingCopy.24"), //$NON-NLS-1$
						friendsResourceURLString);
		IServiceRunnable block = rawRestDoGetBlock(friendsResourceURLString,
				failureMessage);
		Response response = (Response) ((IClientLibraryContext) fCachedTeamRepository)
				.callCancelableService(block, new SubProgressMonitor(monitor,
						400));
		handleResponse(response, failureMessage);
		String friendsListingXml = readResponse(response);
		return constructDocument(friendsListingXml);
	}

	/**
	 * @return rootservices.xml URI
	 */
	private String getRootServicesXmlURI() {
		// Use the repository URI we are attached to to get to rootservices
		String rootServicesXml;
		// With system property testdiscovery set to "true", a fixed relative path replaces the
		// repository's rootservices resource.
		String property = System.getProperty("testdiscovery"); //$NON-NLS-1$
		if (property != null && property.equals("true")) { //$NON-NLS-1$
			rootServicesXml = "processexample/rootservices.xml"; //$NON-NLS-1$
		} else {
			// The URI we are connected to. It typically ends with '/..../'
			String repositoryURI = fCachedTeamRepository.getRepositoryURI();
			rootServicesXml = repositoryURI + "rootservices"; //$NON-NLS-1$
		}
		return rootServicesXml;
	}

	/**
	 * Returns the root services resource of the first friend whose internal child reads exactly
	 * "true", or null when no friend does. The listing must have an RDF element at its top, and a
	 * friend marked internal must carry a rootServices child with rdf:resource.
	 */
	public String getFrontingServerRootServicesResource(IProgressMonitor monitor,
			NodeList descriptionNodeChildren) throws TeamRepositoryException {
		Document friendsListingXmlDocument = readFriendsXML(descriptionNodeChildren, monitor);
		NodeList children = friendsListingXmlDocument.getChildNodes();
		Node rdfNode = getNode(children, "RDF",//$NON-NLS-1$
				"http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$
		List allFriends = getNodes(rdfNode.getChildNodes(), "Friend", //$NON-NLS-1$
				"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"); //$NON-NLS-1$

		String frontingServerRootServicesResource = null;
		for (Iterator iter = allFriends.iterator(); iter.hasNext();) {
			Node friend = (Node) iter.next();
			NodeList friendChildren = friend.getChildNodes();
			Node specialNode = getNode(friendChildren, "internal", //$NON-NLS-1$
					"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"); //$NON-NLS-1$
			if ((specialNode != null) && ("true".equals(specialNode.getTextContent()))) { //$NON-NLS-1$
				Node rootServicesNode = getNode(friendChildren,
						"rootServices",  //$NON-NLS-1$
						"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"); //$NON-NLS-1$
				Node rootServicesResourceNode = getAttributeNode(
						rootServicesNode, "resource",  //$NON-NLS-1$
						"http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$
				frontingServerRootServicesResource = rootServicesResourceNode
						.getTextContent();
				break;
			}
		}
		return frontingServerRootServicesResource;
	}

	/**
	 * Builds a deferred GET so callers can run it through callCancelableService. URI syntax errors
	 * become repository exceptions with the parser message, and transport errors are rethrown with
	 * failureMessage and the original as cause.
	 */
	private IServiceRunnable rawRestDoGetBlock(final String resourceUrlString,
			final String failureMessage) {
		IServiceRunnable block = new IServiceRunnable() {
			public Object run(IProgressMonitor monitor)
					throws TeamRepositoryException {
				IRawRestClientConnection connection = null;
				try {
					URI url = new URI(resourceUrlString);
					connection = fCachedTeamRepository
							.getRawRestServiceClient().getConnection(url);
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
	 * Copies the stream in 8 KB chunks until read returns -1, closes it even when reading fails,
	 * and decodes the whole body as UTF-8; IO errors become TeamRepositoryException.
	 */
	public String readResponse(Response response) throws TeamRepositoryException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(8*1024);
			InputStream stream = response.getResponseStream();
			byte[] bytes = new byte[8*1024];
			try {
				int ch = stream.read(bytes);
				while (ch != -1) {
					buffer.write(bytes, 0, ch);
					ch = stream.read(bytes);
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
	 * Parses the string after encoding it back to UTF-8 bytes. Parse, configuration and IO errors
	 * surface as TeamRepositoryException, but a parser that rejects one of the features below
	 * raises a RuntimeException.
	 */
	public org.w3c.dom.Document constructDocument(String strXMLDocumentContent) throws TeamRepositoryException
	{
	    org.w3c.dom.Document xmlDocument = null;
	    try{
	        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	        try {
	            // Turns off external general entities, external parameter entities and external
	            // DTD loading, and turns on the secure-processing feature, so the parser does not
	            // fetch resources named inside the fetched XML.
	            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
	            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
	            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
	            docBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true); //$NON-NLS-1$
	        } catch (ParserConfigurationException e) {
	            throw new RuntimeException(e);
	        }
            // Required because getNode, getNodes and the attribute lookups match on local name and
            // namespace URI, which a parser without namespace support leaves null, so no lookup
            // would match.
            docBuilderFactory.setNamespaceAware(true);
	        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	        ByteArrayInputStream bais = new ByteArrayInputStream(strXMLDocumentContent.getBytes("UTF-8")); //$NON-NLS-1$
            xmlDocument = docBuilder.parse (bais); 
	    }
	    catch(java.lang.IllegalArgumentException exception){
	        throw new TeamRepositoryException(exception);
	    }
	    catch(org.w3c.dom.DOMException domException){
	        throw new TeamRepositoryException(domException);
	    }
	    catch(javax.xml.parsers.ParserConfigurationException parserConfigurationException){
	        throw new TeamRepositoryException(parserConfigurationException);
	    }
	    catch(org.xml.sax.SAXException saxException){
	        throw new TeamRepositoryException(saxException);	        
	    }
	    catch(java.io.IOException ioException){
	        throw new TeamRepositoryException(ioException);	        
	    }
	    return xmlDocument;
	}

	/**
	 * Checks only the nodes in the list, not their descendants, and returns the first match in
	 * order, or null. A node without a namespace never matches, since namespaceURI is compared
	 * with equals.
	 */
	public Node getNode(NodeList nodes, String baseName, String namespaceURI) {
		Node matchingNode = null;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			String nodeLocalName = node.getLocalName();
			String nodeNamespaceURI = node.getNamespaceURI();
			if (baseName.equals(nodeLocalName)
					&& namespaceURI.equals(nodeNamespaceURI)) {
				matchingNode = node;
				break;
			}
		}
		return matchingNode;
	}

	/**
	 * Uses the same matching as getNode but returns every match in document order, or an empty
	 * list.
	 */
	public List<Node> getNodes(NodeList nodes, String baseName, String namespaceURI) {
		List<Node> matchingNodes = new ArrayList<Node>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			String nodeLocalName = node.getLocalName();
			String nodeNamespaceURI = node.getNamespaceURI();
			if (baseName.equals(nodeLocalName)
					&& namespaceURI.equals(nodeNamespaceURI)) {
				matchingNodes.add(node);
			}
		}
		return matchingNodes;
	}

	/**
	 * The node must be a non-null element: for other node types getAttributes returns null and
	 * this throws. Returns null when the attribute is absent.
	 */
	public Node getAttributeNode(Node node, String localName, String namespace) {
		NamedNodeMap attributes = node.getAttributes();
		return attributes.getNamedItemNS(namespace, localName);
	}
	
    /**
     * Unlike reading getAttributeNode directly, returns null instead of throwing when the
     * attribute is absent.
     */
    public String getAttributeValue(Node node, String localName, String namespace) {
        Node attrNode = getAttributeNode(node, localName, namespace);
        if (attrNode != null) {
            return attrNode.getTextContent();
        }

        return null;
    }

	/**
	 * Builds the body from this area's name, the peer of the link's type and this area's details
	 * URL; only the name is XML-encoded.
	 */
	private String getProjectAreaBackLinkPostData(
			IProjectLink projectAreaLink, IProjectArea projectArea, String servicesUrl, String consumerRegistryUrl)
			throws TeamRepositoryException {

		// 1. title of the source element
		// we encode the label to make this xml safe <,>,&,"
		String label = toXmlEncoded(projectArea.getName());

		// 2. link type
		String linkType = LinkTypes.getPeerLinkType(projectAreaLink.getLinkType());

		// 3. the target url of the back link
		String backLinkTargetUrl = getBackLinkTargetUrl(projectArea);
		return getPostData(linkType, label, backLinkTargetUrl, servicesUrl, consumerRegistryUrl);
	}

	public String toXmlEncoded(String plainText) {
		String xmlText = plainText;
		// Ampersands must be replaced first, or the "&" in "&lt;" would be escaped again to
		// "&amp;lt;". For example, A<B & "C" becomes A&lt;B &amp; &quot;C&quot;. Apostrophes are
		// left as they are.
		xmlText = xmlText.replace("&", "&amp;"); //$NON-NLS-1$ //$NON-NLS-2$
		xmlText = xmlText.replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
		xmlText = xmlText.replace("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
		xmlText = xmlText.replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
		return xmlText;
	}

	/**
	 * Elements come in a fixed order: link type, then a ServiceProvider with title, details and
	 * services, plus a consumer registry element only when consumerRegistryUrl is non-null.
	 * Arguments are inserted as given, so label must already be XML-encoded.
	 */
	private String getPostData(String linkType, String label,
			String backLinkTargetUrl, String servicesUrl, String consumerRegistryUrl) {
		String postData = 
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
			+ "<jp:link \n" //$NON-NLS-1$
			+ "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" //$NON-NLS-1$
			+ "xmlns:jp=\"http://galbenia.net/xmlns/prod/jazz/process/1.0/\"\n" //$NON-NLS-1$
			+ "xmlns:dc=\"http://purl.org/dc/terms/\"\n" //$NON-NLS-1$
			+ "xmlns:oslc=\"http://open-services.net/xmlns/discovery/1.0/\">\n" //$NON-NLS-1$
			+ "<jp:link-type>" + linkType + "</jp:link-type>\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "<oslc:ServiceProvider>\n" //$NON-NLS-1$
			+ "<dc:title>" + label + "</dc:title>\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "<oslc:details rdf:resource=\"" + backLinkTargetUrl + "\"/>\n" //$NON-NLS-1$ //$NON-NLS-2$
			+ "<oslc:services rdf:resource=\"" + servicesUrl + "\"/>\n"; //$NON-NLS-1$ //$NON-NLS-2$
		if(consumerRegistryUrl != null){
			postData += "<jp:consumerRegistry rdf:resource=\"" + consumerRegistryUrl + "\"/>\n"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		postData += "</oslc:ServiceProvider>\n" //$NON-NLS-1$
				+ "</jp:link>"; //$NON-NLS-1$
		return postData;
	}

	/**
	 * @return the status of the synchronized back link save
	 */
	public IStatus getBackLinkSaveStatus() {
		return fBackLinkSaveStatus;
	}
	
	/**
	 * Reads the current, possibly edited name from the document, unlike
	 * getOriginalProjectAreaName.
	 */
	public String getProjectAreaName() {
		return fName.get(); 
	}	
	
	public String getOriginalProjectAreaName() {
		return fProjectAreaName;
	}

	public void setOriginalProjectAreaName(String projectAreaName) {
		this.fProjectAreaName = projectAreaName;
	}

	/**
	 * Result of catalog discovery: a tag name, a namespace and a resource URL. Its constructor is
	 * private, so entries are built only inside this class.
	 */
	public class ServiceProviderCatalogEntry {
		private String tagName;
		private String nameSpace;
		private String resourceUrl;
		private ServiceProviderCatalogEntry(String tagName, String nameSpace, String resourceUrl) {
			this.tagName = tagName;
			this.nameSpace = nameSpace;
			this.resourceUrl = resourceUrl;
		}
		
		public String getTagName() {
			return this.tagName;
		}
		
		public String getNameSpace() {
			return this.nameSpace;
		}
		
		public String getResourceUrl() {
			return this.resourceUrl;
		}
	}
	
	/**
	 * Reads a version-2 catalog node: the domain child's rdf:resource becomes the namespace and
	 * the node's rdf:about becomes the resource URL, under the fixed tag name
	 * "ServiceProviderCatalog". A missing domain element, domain resource or about attribute each
	 * throws with its own message.
	 */
	public ServiceProviderCatalogEntry parseServiceProviderCatalogV2Entry(Node serviceProviderCatalogNode) throws TeamRepositoryException {
		Node domainNode = getNode(serviceProviderCatalogNode.getChildNodes(), "domain", "http://open-services.net/ns/core#"); //$NON-NLS-1$ //$NON-NLS-2$
		if(domainNode == null) {
			throw new TeamRepositoryException(Messages.getString("ProjectLinkListWorkingCopy.25")); //$NON-NLS-1$
		}
		Node domainResourceAttributNode = getAttributeNode(domainNode, "resource", 
				"http://www.w3.org/1999/02/22-rdf-syntax-ns#");   //$NON-NLS-1$//$NON-NLS-2$
		if(domainResourceAttributNode == null) {
			throw new TeamRepositoryException(Messages.getString("ProjectLinkListWorkingCopy.26"));   //$NON-NLS-1$
		}
		String domain = domainResourceAttributNode.getTextContent();
		
		Node aboutAttributNode = getAttributeNode(serviceProviderCatalogNode, "about",  
				"http://www.w3.org/1999/02/22-rdf-syntax-ns#");  //$NON-NLS-1$//$NON-NLS-2$
		if(aboutAttributNode == null) { 
			throw new TeamRepositoryException(Messages.getString("ProjectLinkListWorkingCopy.28"));   //$NON-NLS-1$
		}
		String about = aboutAttributNode.getTextContent();
		
		return new ServiceProviderCatalogEntry("ServiceProviderCatalog", domain, about);      //$NON-NLS-1$
	}
	
	/**
	 * Converts a version-2 entry to the older tag name and namespace that LinkTypes maps its
	 * domain to, keeping the resource URL; a domain with no mapping throws.
	 */
	public ServiceProviderCatalogEntry getMappedPreCoreEntry(ServiceProviderCatalogEntry v2Entry) throws TeamRepositoryException {
		String mappedTagName = LinkTypes.getMappedPreCoreTagName(v2Entry.getNameSpace());
		String mappedNamespace = LinkTypes.getMappedPreCoreNamespace(v2Entry.getNameSpace());
		if(mappedTagName  == null || mappedNamespace == null) {
			throw new TeamRepositoryException(
					NLS.bind(Messages.getString("ProjectLinkListWorkingCopy.27"),   //$NON-NLS-1$
							v2Entry.getNameSpace() 
							));
		}
		
		return new ServiceProviderCatalogEntry(mappedTagName, mappedNamespace, v2Entry.getResourceUrl());
	}
	
	/**
	 * Walks LinkTypes.PROVIDERS and PROVIDER_NAMESPACES together by index, so both arrays must be
	 * ordered alike and the namespace array must be at least as long. An element that is present
	 * must carry rdf:resource, otherwise getTextContent is called on null.
	 */
	public List<ServiceProviderCatalogEntry> getPreCoreServicesProviderCatalogEntries(NodeList descriptionNodeChildren) throws TeamRepositoryException {
		List<ServiceProviderCatalogEntry> catalogEnties = new ArrayList<ServiceProviderCatalogEntry>();
		String[] tagNames = LinkTypes.PROVIDERS;
		final String[] namesSpaces = LinkTypes.PROVIDER_NAMESPACES;
		for(int i = 0; i < tagNames.length; i ++) {
			String tagName = tagNames[i];
			String namespace = namesSpaces[i];
			Node serviceProviderCatalog = getNode(descriptionNodeChildren, tagName, namespace);

			if(serviceProviderCatalog != null) {
				Node serviceProviderResourceNode = getAttributeNode(serviceProviderCatalog, "resource", //$NON-NLS-1$
						"http://www.w3.org/1999/02/22-rdf-syntax-ns#");   //$NON-NLS-1$
				String serviceProviderResource = serviceProviderResourceNode.getTextContent();
				catalogEnties.add(new ServiceProviderCatalogEntry(tagName, namespace, serviceProviderResource));
			}
		}
		return catalogEnties;
	}	
	
	/**
	 * Collects every ServiceProviderCatalog inside every oslcCatalogs child and maps each to its
	 * pre-core form. One catalog with an unmapped or malformed domain makes the whole call throw,
	 * and the result is empty when no oslcCatalogs element exists.
	 */
	public List<ServiceProviderCatalogEntry> getCoreServicesProviderCatalogEntries(NodeList descriptionNodeChildren) throws TeamRepositoryException {
		List<ServiceProviderCatalogEntry> catalogEnties = new ArrayList<ServiceProviderCatalogEntry>();
		List<Node> catalogNodes = getNodes(descriptionNodeChildren, "oslcCatalogs",  //$NON-NLS-1$
				"http://galbenia.net/xmlns/prod/jazz/discovery/1.0/"); //$NON-NLS-1$
		
		if(catalogNodes != null && catalogNodes.size() > 0) {

			for(Node oslcCatalog : catalogNodes) {
				List<Node> innerServiceProviderCatalogs = getNodes(oslcCatalog.getChildNodes(), "ServiceProviderCatalog",  //$NON-NLS-1$
						"http://open-services.net/ns/core#");  //$NON-NLS-1$

				for(Node innerServiceProviderCatalogNode : innerServiceProviderCatalogs) {
					// mapping the oslc v2 service provider entry into pre-core entry
					ServiceProviderCatalogEntry entry = getMappedPreCoreEntry(parseServiceProviderCatalogV2Entry(innerServiceProviderCatalogNode));
					catalogEnties.add(entry);
				}
			}
		} else {
			// no core catalogs found
			return catalogEnties;
		}
		return catalogEnties;
	}
	
	/**
	 * Core entries win: duplicates among them collapse by tag name, keeping the first, and
	 * pre-core entries are added only for tag names not yet present. Example: core [X, X'] sharing
	 * a tag and pre-core [X'', Y] yield [X, Y].
	 */
	public List<ServiceProviderCatalogEntry> getAllUniqueServicesProviderCatalogEntries(NodeList descriptionNodeChildren) throws TeamRepositoryException {
		List<ServiceProviderCatalogEntry> catalogEnties = new ArrayList<ServiceProviderCatalogEntry>();
		catalogEnties.addAll(getCoreServicesProviderCatalogEntries(descriptionNodeChildren));
		catalogEnties = removeDuplicatedEntries(catalogEnties);
		List<ServiceProviderCatalogEntry> preCoreEntries = getPreCoreServicesProviderCatalogEntries(descriptionNodeChildren);
		for(ServiceProviderCatalogEntry entry : preCoreEntries) {
			if(!isDuplicatedServiceCatalogEntry(entry, catalogEnties)) {
				catalogEnties.add(entry);
			}
		}
		return catalogEnties;
	}
	
	/**
	 * Compares tag names only; namespace and resource URL play no part.
	 */
	public boolean isDuplicatedServiceCatalogEntry(ServiceProviderCatalogEntry entry, List<ServiceProviderCatalogEntry> existedEnties) {
		for(ServiceProviderCatalogEntry existedEntry : existedEnties)
		{
			if(entry.getTagName().equals(existedEntry.getTagName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Keeps the first entry for each tag name and preserves the list order.
	 */
	private List<ServiceProviderCatalogEntry> removeDuplicatedEntries(List<ServiceProviderCatalogEntry> catalogEnties) {
		List<ServiceProviderCatalogEntry> existedCatalogs = new ArrayList<ServiceProviderCatalogEntry>();
		for(ServiceProviderCatalogEntry entry : catalogEnties) { 
			if(!isDuplicatedServiceCatalogEntry(entry, existedCatalogs)) {
				existedCatalogs.add(entry);
			}
		}
	    return existedCatalogs;
	}
	
	/**
	 * Ignores calls with a null tag name or services URL, and the first registration for a tag
	 * name wins, so later ones are dropped. A null consumerRegistryUrl is stored as is and makes
	 * getPostData leave out the consumer registry element.
	 */
	public void addSourceProjectInfo(String serviceUrl, String consumerRegistryUrl, String tagName){
	    if(tagName == null || serviceUrl == null){
	        return;
	    }
	    boolean isDuplicated = false;
	    for(SourceProjectInfo existingSourceProjectInfo : this.fSourceProjectInfoList){
	        if(tagName.equals(existingSourceProjectInfo.fTagName)){
	            isDuplicated = true;
	            break;
	        }
	    }
	    if(!isDuplicated){
	        this.fSourceProjectInfoList.add(new SourceProjectInfo(serviceUrl, consumerRegistryUrl, tagName));
	    }
	}

}
