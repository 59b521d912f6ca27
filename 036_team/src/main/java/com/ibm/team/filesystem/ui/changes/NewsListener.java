package com.ibm.team.filesystem.ui.changes;

import com.ibm.team.feed.core.ClientFeedUtils;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.ui.AbstractDeliveryHyperlinkHandler;
import com.ibm.team.filesystem.ui.BaselineHyperlinkHandler;
import com.ibm.team.filesystem.ui.ChangeSetHyperlinkHandler;
import com.ibm.team.filesystem.ui.DeliveryLinkData;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.notification.Notification;
import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.LockEvent;
import com.ibm.team.scm.client.internal.WorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Listens for content and interface change events and refreshes the information model to reflect these changes.
 */
public class NewsListener implements INewsListener {

	/**
	 * Indicates the events that will be processed.
	 */
	private static final Set<String> CATEGORIES = new HashSet<String>(Arrays.asList(new String[] {
		"com.ibm.team.scm.eventCategory.delivery", //$NON-NLS-1$
		"com.ibm.team.scm.eventCategory.baselineDelivery", //$NON-NLS-1$
		"com.ibm.team.scm.eventCategory.stream.component.replace", //$NON-NLS-1$
		"com.ibm.team.scm.eventCategory.workitem.link.create", //$NON-NLS-1$
		"com.ibm.team.scm.eventCategory.workitem.link.remove", //$NON-NLS-1$
		"com.ibm.team.scm.eventCategory.stream.lock.acquire",  //$NON-NLS-1$
		"com.ibm.team.scm.eventCategory.stream.lock.release",  //$NON-NLS-1$
		"com.ibm.team.scm.eventCategory.stream.lock.destroy",  //$NON-NLS-1$
		"com.ibm.team.scm.eventCategory.stream.lock.transfer"  //$NON-NLS-1$
	}));

	/**
	 * The simple name of the runtime class, used as the prefix of trace messages.
	 */
	final String thisClass = getClass().getSimpleName();
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.feed.core.INewsListener#newsReceived(com.ibm.team.feed.core.NewsEvent)
	 */
	@Override
	public void newsReceived(NewsEvent event) {
		
		NewsItem[] news = event.getAddedNews();
		long traceBegin=0L;		// For logging version of trace
		if (ModelUtil.TRACE_REFRESH) {
			// The begin time is handed to logEnd in the finally block, so the end is traced even
			// when processing throws.
			traceBegin = ModelUtil.logBegin(String.format("%s.newsReceived(): %d events", thisClass, news.length));
		}

		List<NewsItem> scmEvents = new ArrayList<NewsItem>();
		try {
			for (int i = 0; i < news.length; i++) {
				NewsItem item = news[i];
				// Events with no known current contributor count as the user's own and are
				// dropped, as are those whose modifier is the current contributor.
				if (CATEGORIES.contains(item.getCategory()) && !isMine(item)) {
					// safe to assume these events are SCM events
					scmEvents.add(item);
				}
			}
			if (scmEvents.size() > 0) {
				processScmEvents(scmEvents);
			}
		} catch (Exception e) {
			// currently, not much we can do
			StatusUtil.log(this, IStatus.WARNING, Messages.NewsListener_ErrorProcessingNewsItems, e);
		}
		finally {
			if (ModelUtil.TRACE_REFRESH) {
				ModelUtil.logEnd(String.format("%s.newsReceived()", thisClass), traceBegin);
			}
		}
	}
	
	/**
	 * Process events of interest to the foundation component.
	 * @param items Foundation event
	 * @throws TeamRepositoryException
	 * @throws URISyntaxException 
	 */
	private void processScmEvents(List<NewsItem> items) throws TeamRepositoryException, URISyntaxException {
		if (ModelUtil.TRACE_REFRESH) {
			ModelUtil.log(String.format("%s.processEvents(): %d SCM events", thisClass, items.size()));
		}
		// Each processor rescans the whole list for its own categories. An exception in one ends
		// the batch, so the processors after it are skipped for these items.
		processDeliverEvents(items);
		processReplaceEvents(items);
		processWorkitemEvents(items);
		processLockEvents(items);
	}

	/**
	 * Goes through the list of recent news items and picks all the lock events out of them.
	 * Once all the lock events are selected, this method determines what is locked.
	 * The method then queues the event up to streams that are locked.
	 * Then it refreshes all the streams that might be affected by the lock event.
	 * Then, it refreshes the user interface.
	 * @param items The list of news items we iterate over
	 * @throws TeamRepositoryException
	 * @throws URISyntaxException
	 */
	private void processLockEvents(List<NewsItem> items)
			throws TeamRepositoryException, URISyntaxException {
		List<NewsItem> lockNewsItems = new ArrayList<NewsItem>();

		// Build a list of all of the lock events
		for (Iterator<NewsItem> iterator = items.iterator(); iterator.hasNext();) {
			NewsItem newsItem = iterator.next();
			String category = newsItem.getCategory();
			
			// filter out interested events with category
			if (category.equals("com.ibm.team.scm.eventCategory.stream.lock.acquire") //$NON-NLS-1$
					|| category.equals("com.ibm.team.scm.eventCategory.stream.lock.release") //$NON-NLS-1$
					|| category.equals("com.ibm.team.scm.eventCategory.stream.lock.destroy") //$NON-NLS-1$
					|| category.equals("com.ibm.team.scm.eventCategory.stream.lock.transfer")) { //$NON-NLS-1$
				lockNewsItems.add(newsItem);
			}
		}
		if (lockNewsItems.isEmpty())
			return;
		
		if (ModelUtil.TRACE_REFRESH) {
			ModelUtil.log(String.format("%s:processLockEvents(): %d lock events", thisClass, lockNewsItems.size()));
		}
		// Sets collapse repeated UUIDs from several lock events into one lookup each.
		Set<String> componentUUIDs = new HashSet<String>();
		Set<String> streamUUIDs = new HashSet<String>();
		
		for (NewsItem newsItem : lockNewsItems) {
			
			String category = newsItem.getCategory();

			String componentUUID = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", //$NON-NLS-1$
					IComponent.ITEM_TYPE.getName());
			String streamUUID = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", //$NON-NLS-1$
					IWorkspace.ITEM_TYPE.getName());
			String typeName = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "typeName"); //$NON-NLS-1$ //$NON-NLS-2$

			if (ModelUtil.TRACE_REFRESH) {
				ModelUtil.log(String.format("%s:processLockEvents(): Category: %s",  //$NON-NLS-1$
							thisClass, category));
				if (typeName != null)
					ModelUtil.log(String.format("%s:processLockEvents(): Type name: %s",  //$NON-NLS-1$
							thisClass, typeName.toString()));
			}
			
			if (componentUUID != null) {
				if (ModelUtil.TRACE_REFRESH) {
					ModelUtil.log(String.format("%s:processLockEvents(): Component UUID: %s",  //$NON-NLS-1$
							thisClass, componentUUID));
				}
				componentUUIDs.add(componentUUID);
			}
			if (streamUUID != null) {
				if (ModelUtil.TRACE_REFRESH) {
					ModelUtil.log(String.format("%s:processLockEvents(): Stream UUID: %s",  //$NON-NLS-1$
							thisClass, streamUUID.toString()));
				}
				streamUUIDs.add(streamUUID);
			}
		}

		// Events carrying neither attribute cause no work, and no job is scheduled.
		if (!(componentUUIDs.isEmpty() && streamUUIDs.isEmpty())) {
			Job job = new Job(Messages.NewsListener_ProcessingLockEventsJobName) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					List<IComponentSyncContext> updatedContexts = new ArrayList<IComponentSyncContext>();
					if (componentUUIDs.size() > 0) {
						updatedContexts = findUpdatedContexts(componentUUIDs);
	
						if (updatedContexts.size() > 0) {
							// refresh the model so that the new items are added to the tree
							refreshComponentSyncContexts(updatedContexts);
						}
					}
					if (streamUUIDs.size() > 0) {
						Collection<IWorkspaceConnection> updatedWorkspaceConnections = findUpdatedStreams(streamUUIDs, monitor);
	
						if (updatedWorkspaceConnections.size() > 0) {
							// refresh the affected workspace connections so that changes appear in the UI
							refreshWorkspaceConnections(updatedWorkspaceConnections, monitor);
							
							// refresh the model so that the new items are added to the tree
							// (if no contexts were returned by findUpdatedContexts earlier)
							if (updatedContexts.size() == 0) {
								refreshChangesView(updatedContexts, false);
							}
						}
					}
					return Status.OK_STATUS;
				}
			};
	
			// Runs as a hidden background job rather than a user-visible one.
			job.setUser(false);
			job.setSystem(true);
			job.schedule();
		}
	}
	
	/**
	 * Finds locked components synced with a locked stream
	 * @param componentUUIDs Components whose UUID is in this set will be affected
	 * @return a List of component sync contexts that are affected
	 */
	
	private static List<IComponentSyncContext> findUpdatedContexts(Set<String> componentUUIDs) {
		ArrayList<IComponentSyncContext> updatedContexts = new ArrayList<IComponentSyncContext>();
		
		if (componentUUIDs.size() == 0) {
			return updatedContexts;
		}

		IComponentSyncContext[] contexts = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts();
		IActiveWorkspaceManager manager = ActiveWorkspaceManager.getInstance();
		for (IComponentSyncContext context : contexts) {
			// Only contexts whose workspace is tracked by the active workspace manager count.
			// Contexts with no component are skipped before the UUID lookup.
			if ( manager.isWorkspaceTracked(context.getWorkspaceSyncContext().getLocal().getResolvedWorkspace()) && context.getComponent() != null
					&& componentUUIDs.contains(context.getComponent().getItemId().getUuidValue())) {
				updatedContexts.add(context);
			}
		}
		return updatedContexts;
	}
	
	private Set<IWorkspaceConnection> findUpdatedStreams(Set<String> streamUUIDs, IProgressMonitor monitor) {
		Set<IWorkspaceConnection> updatedWorkspaceConnections = new HashSet<IWorkspaceConnection>();
		
		if (streamUUIDs.size() == 0) {
			return updatedWorkspaceConnections;
		}

		IWorkspaceSyncContext[] contexts = FileSystemResourcesPlugin.getComponentSyncModel().getWorkspaceSyncContexts();
		
		// One tick per sync context. Each branch below uses exactly one: worked(1) for untracked
		// or directly matching workspaces, or newChild(1) passed to the outgoing connection
		// lookup.
		SubMonitor progress = SubMonitor.convert(monitor, contexts.length);

		IActiveWorkspaceManager manager = ActiveWorkspaceManager.getInstance();
		for (IWorkspaceSyncContext context : contexts) {
			IWorkspaceConnection wcLocal;
			try {
				// Get the local workspace connection and its resolved workspace, and its resolved workspace UUID
				wcLocal = context.getLocal();
				if (!manager.isWorkspaceTracked(wcLocal.getResolvedWorkspace())) {
					progress.worked(1);
				} else {
					String resolvedWorkspaceUuid = wcLocal.getResolvedWorkspace().getItemId().getUuidValue();

					if (streamUUIDs.contains(resolvedWorkspaceUuid)) {
						// The local workspace connection is affected by this lock event.
						updatedWorkspaceConnections.add(wcLocal);
						progress.worked(1);
					} else {
						// Get the remote outgoing connection on this workspace sync context
						ConnectionFacade remoteOutgoing = context.getRemoteOutgoingConnectionDescriptor();
						// If the remote outgoing connection itself is the modified one, then keep it in the set of workspace connections
						// that need to be refreshed.
						IWorkspaceConnection wcOut = remoteOutgoing.getWorkspaceConnection(progress.newChild(1));
						if (wcOut != null) {
							// see if the resolved workspace of the remote outgoing connection is affected
							String remoteOutgoingResolved = wcOut.getResolvedWorkspace().getItemId().getUuidValue();
							if (streamUUIDs.contains(remoteOutgoingResolved)) {
								// The remote, outgoing stream is affected by this lock.
								updatedWorkspaceConnections.add(wcOut);
								// The local workspace connection may also be affected.
								updatedWorkspaceConnections.add(wcLocal);
							}
						}
					}
				}
			} catch (TeamRepositoryException e) {
				// currently, not much we can do except log it
				StatusUtil.log(this, IStatus.WARNING, Messages.NewsListener_ErrorProcessingNewsItems, e);
			}
		}
		return updatedWorkspaceConnections;
	}
	
	/**
	 * Process deliver events
	 * @param items
	 * @throws TeamRepositoryException
	 * @throws URISyntaxException
	 */
	private void processDeliverEvents(List<NewsItem> items)
			throws TeamRepositoryException, URISyntaxException {
		List<NewsItem> deliverNewsItems = new ArrayList<NewsItem>();
			String category;
			NewsItem newsItem;
			// extract deliver events for processing
			for (Iterator<NewsItem> iterator = items.iterator(); iterator.hasNext();) {
				newsItem = iterator.next();
				category = newsItem.getCategory();
				// filter out interested events with category
				if (category.equals("com.ibm.team.scm.eventCategory.delivery") //$NON-NLS-1$
						|| category.equals("com.ibm.team.scm.eventCategory.baselineDelivery")) { //$NON-NLS-1$
					deliverNewsItems.add(newsItem);
				}
			}
			if (deliverNewsItems.isEmpty())
				return;
			List<Location> locations = new ArrayList<Location>(deliverNewsItems.size());
			for (NewsItem item : deliverNewsItems) {
				// A link that is not a valid URI throws here, before any job is scheduled. This
				// ends the batch in newsReceived, so the replace, work item and lock events are
				// not processed.
				URI eventUri = new URI(item.getLink());
				locations.add(Location.location(eventUri));
			}
			Job job = new Job(Messages.NewsListener_ProcessingDeliverEventsJobName) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						sendEvents(locations, deliverNewsItems, monitor);
					} catch (TeamServiceException e) {
						// service errors are ignored
					}
					catch (TeamRepositoryException e) {
						StatusUtil.log(this, IStatus.WARNING, "Error sending change set delivery events", e); //$NON-NLS-1$
					}
					return Status.OK_STATUS;
				}
			};
			job.setUser(false);
			job.setSystem(true);
			job.schedule();
	}

	/**
	 * Send the content change events to the foundation 
	 * @param locations Locations for data model objects (may be change sets or baselines)
	 * @param newsItems 
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	private void sendEvents(List<Location> locations, final List<NewsItem> newsItems, IProgressMonitor monitor) throws TeamRepositoryException {
		AbstractDeliveryHyperlinkHandler handler = new ChangeSetHyperlinkHandler();
		DeliveryLinkData data = null;
		
		// Change set parsing is tried first and baseline parsing second. The handler that succeeds
		// is kept, because the notification's runnable opens the locations with it. If neither
		// parses, no notification is sent.
		try {
			data = handler.parse(locations, monitor);
		} catch (FileSystemException e) {
			data = null;
		}
		
		if (data == null) {
			try {
				handler = new BaselineHyperlinkHandler();
				data = handler.parse(locations, monitor);
			} catch (FileSystemException e) {
				data = null;
			}
			if (data == null) {
				return;
			}
		}
		
		// Both values are needed to build the ConnectionFacade. Without them no notification is
		// sent.
		if (data.getWorkspace() == null || data.getRepository() == null) {
			return;
		}
		
		ConnectionFacade workspace = new ConnectionFacade(data.getRepository(), data.getWorkspace());
		
		NotificationInfo info = createNotificationItem(data, newsItems, handler, workspace);
		
		// Sent under the delivery category for both change set and baseline deliveries.
		Notification.send("com.ibm.team.scm.eventCategory.delivery", info); //$NON-NLS-1$
	}

	private NotificationInfo createNotificationItem(final DeliveryLinkData data, final List<NewsItem> newsItems, final AbstractDeliveryHyperlinkHandler handler, ConnectionFacade workspace) {
		// Refreshes the changes view before the notification is built. The refresh is scheduled
		// even when no loaded component flows to the delivered workspace.
		final List<IComponentSyncContext> loadedContexts = findLoadedComponentsCollaborateWith(workspace);
		
		refreshChangesView(loadedContexts);
		
		// remove the news items whose corresponding item could not be resolved
		int itemIndex = 0;
		for (Iterator<NewsItem> i = newsItems.iterator(); i.hasNext();) {
			IItem item = (IItem) data.getItems().get(itemIndex);
			i.next();
			if (item == null) {
				i.remove();
			}
			itemIndex++;
		}
		
		String message;
		// A single remaining item uses its own title. Zero or several remaining items use the
		// count message.
		if (newsItems.size() == 1) {
			message = newsItems.get(0).getTitle();
		} else {
			message = NLS.bind(Messages.NewsListener_ChangesDelivered, newsItems.size());
		}
					
		NotificationInfo info = new NotificationInfo();
		info.setCategory("com.ibm.team.scm.eventCategory.delivery"); //$NON-NLS-1$
		// Titles may carry XML markup, so only their plain text is shown.
		info.setMessage(XMLString.createFromXMLText(message).getPlainText());
		info.setPriority(3);
		info.setSeverity(2);
		info.setTitle(Messages.NewsListener_ChangesDeliveredTitle + workspace.getName());
		info.setRunnable(new Runnable() {
			public void run() {
				IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
				if (page != null) {
					// When nothing loaded flows to the target, the delivered locations are opened
					// through the parsing handler in a background job. Otherwise the pending
					// changes view is shown and expanded.
					if (loadedContexts.isEmpty()) {
						Job openLinkJob = new Job(Messages.NewsListener_OpeningJobName) {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								handler.doOpen(data.getLocations(), null, monitor);
								return Status.OK_STATUS;
							}						
						};
						openLinkJob.schedule();
					} else {
						try {
							// The cast assumes this view id always yields a
							// LocalWorkspaceChangesView.
							LocalWorkspaceChangesView view = (LocalWorkspaceChangesView) page.showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$
							view.getFullChangesViewPage().expandToChanges();
						} catch (PartInitException e) {
							ErrorDialog.openError(page.getWorkbenchWindow().getShell(), 
									Messages.NewsListener_ErrorOpeningPendingChangesTitle, 
									Messages.NewsListener_ErrorOpeningPendingChanges,
									StatusUtil.newStatus(this, e));
						}
					}
				}
			}
		});
		return info;
	}

	/**
	 * Process workspace replace events
	 * @param items
	 * @throws TeamRepositoryException
	 * @throws URISyntaxException
	 */
	private void processReplaceEvents(List<NewsItem> items) throws TeamRepositoryException, URISyntaxException {
		// find all affected content sync contexts first
		// then have one job process all updates to the trees
		Set<String> componentUUIDs = new HashSet<String>();
			String category;

			for (Iterator<NewsItem> iterator = items.iterator(); iterator.hasNext();) {
				NewsItem event = iterator.next();
				category = event.getCategory();
				
				if (category.equals("com.ibm.team.scm.eventCategory.stream.component.replace")) { //$NON-NLS-1$

					String componentUUID = event.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", //$NON-NLS-1$
							IComponent.ITEM_TYPE.getName());

					if (componentUUID != null) {
						if (ModelUtil.TRACE_REFRESH) {
							ModelUtil.log(String.format("%s:processReplaceEvents(): Component UUID: %s",  //$NON-NLS-1$
									thisClass, componentUUID));
						}
						componentUUIDs.add(componentUUID);
					}
				}
			}

			if (componentUUIDs.isEmpty()) {
				return;
			}
			Job job = new Job(Messages.NewsListener_ProcessingReplaceEventsJobName) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					List<IComponentSyncContext> updatedContexts = new ArrayList<IComponentSyncContext>();

					// The empty list created above is replaced here. Matching contexts trigger a
					// full refresh.
					updatedContexts = findUpdatedContexts(componentUUIDs);

					if (updatedContexts.size() > 0) {
						// refresh the model so that the new items are added to the tree
						refreshChangesView(updatedContexts);
					}
					return Status.OK_STATUS;
				}
			};

			job.setUser(false);
			job.setSystem(true);
			job.schedule();
	}

	public List<IComponentSyncContext> findLoadedComponentsCollaborateWith(ConnectionFacade targetWorkspace) {
		ArrayList<IComponentSyncContext> loadedComponents = new ArrayList<IComponentSyncContext>();
		
		// Get all content sync contexts in the model.
		IComponentSyncContext[] contexts = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts();
		
		// Get a list of all of the components that collaborate with the given target workspace connection
		for (int i=0; i < contexts.length; i++) {
			// Get the content sync info - everything we could possibly want to know about the component
			IComponentSyncContext context = contexts[i];
			ComponentSyncInfo info = context.getComponentSyncInfo();
			
			// Compare the component's remote (outgoing) connection with our target workspace
			if (info.getRemoteOutgoing().equals(targetWorkspace)) {
				// another component, also loaded, flowing to same stream as our component.  Add it to the list.
				loadedComponents.add(context);
			}
		}
		return loadedComponents;
	}
	
	/**
	 * @param newsItem
	 * @return true if the news item was caused by the current contributor, or if the current contributor is unknown
	 */
	private boolean isMine(NewsItem newsItem) {
		// An unknown contributor returns true, so the event is treated as the user's own. A
		// missing modifier attribute never matches, so that event is kept.
		String contributorId = ClientFeedUtils.getInstance().getCurrentContributorId(newsItem);
		if (contributorId == null)
			return true;
		String modifierId = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", //$NON-NLS-1$
				"modifier"); //$NON-NLS-1$
		if (contributorId.equals(modifierId))
			return true;
		return false;
	}

	/**
	 * Only added news drives refreshes. Removed news is ignored.
	 */
	@Override
	public void newsRemoved(NewsEvent event) {
	}

	/**
	 * State changes of news items are ignored.
	 */
	@Override
	public void newsStateChanged(NewsEvent event) {
	}

	private void refreshChangesView(List<IComponentSyncContext> contexts) {
		refreshChangesView(contexts, true);
	}

	/**
	 * Any event source list is accepted, but only its size is read, to scale the progress.
	 */
	private void refreshChangesView(final List<? extends IEventSource> contexts, final boolean full) {
		if (ModelUtil.TRACE_REFRESH) {
			ModelUtil.log(String.format("%s:refreshChangesView(): %s items", thisClass, contexts.size())); //$NON-NLS-1$
		}
		Job job = new Job(Messages.NewsListener_RefreshingChangesJobName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The list is used only to size the progress. Three contexts give 300 units,
					// and an empty list gives UNKNOWN. The model refresh itself covers the whole
					// model whatever the list contains.
					int totalWork = contexts.size() > 0 ? 100 * contexts.size() : IProgressMonitor.UNKNOWN;
					monitor.beginTask(Messages.NewsListener_RefreshingChangesProgressName, totalWork);
					FileSystemResourcesPlugin.getComponentSyncModel().refresh(full, monitor);
				    return Status.OK_STATUS;
				} catch (FileSystemException e) {
					return StatusUtil.newStatus(this, Messages.NewsListener_ErrorRefreshingChanges, e);
				} catch (TeamRepositoryException e) {
					return StatusUtil.newStatus(this, Messages.NewsListener_ErrorRefreshingChanges, e);
				} finally {
					monitor.done();
				}
			}
		};		
		// Unlike the event-processing jobs, this job is not marked as a system job.
		job.setUser(false);
		job.schedule();
	}
	
	private void refreshComponentSyncContexts(final List<IComponentSyncContext> contexts) {
		if (ModelUtil.TRACE_REFRESH) {
			ModelUtil.log(String.format("%s.refreshComponentSyncContexts(): %d contexts", thisClass, contexts.size())); //$NON-NLS-1$
		}
		Job job = new Job(Messages.NewsListener_RefreshingChangesJobName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					int totalWork = contexts.size() > 0 ? 100 * contexts.size() : IProgressMonitor.UNKNOWN;
					monitor.beginTask(Messages.NewsListener_RefreshingChangesProgressName, totalWork);
					// The sync manager is updated before the non-full model refresh, so the
					// refresh runs on the updated component state.
					FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager().update(monitor);
					FileSystemResourcesPlugin.getComponentSyncModel().refresh(false, monitor);
				    return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					return StatusUtil.newStatus(this, Messages.NewsListener_ErrorRefreshingChanges, e);
				} finally {
					monitor.done();
				}
			}
		};		
		job.setUser(false);
		job.schedule();
	}

	/**
	 * @param affectedConnections
	 * @param monitor
	 */
	private void refreshWorkspaceConnections(Collection<IWorkspaceConnection> affectedConnections, IProgressMonitor monitor) {
		if (ModelUtil.TRACE_REFRESH) {
			ModelUtil.log(String.format("%s.refreshWorkspaceConnections(): %d streams", thisClass, affectedConnections.size())); //$NON-NLS-1$
		}
		// Connections are grouped by repository so that each workspace manager refreshes its
		// connections in a single call.
		Map<ITeamRepository,List<IWorkspaceConnection>> repoMap = new HashMap<ITeamRepository,List<IWorkspaceConnection>>();
		
		// Create a set of the workspace connections, organized by repository
		for (IWorkspaceConnection nextWC : affectedConnections) {
			ITeamRepository repo = nextWC.teamRepository();	
			List<IWorkspaceConnection> wsConnsInRepo = repoMap.get(repo);
			
			if (wsConnsInRepo == null) {
				repoMap.put(repo, new ArrayList<IWorkspaceConnection>());
				wsConnsInRepo = repoMap.get(repo);
			}
			
			wsConnsInRepo.add(nextWC);
		} 
		if (repoMap.isEmpty()) {
			return;
		}
		// For each repo, refresh the states of every affected workspace connection
		for (ITeamRepository repo: repoMap.keySet()) {
			if (ModelUtil.TRACE_REFRESH) {
				ModelUtil.log(String.format("%s.refreshWorkspaceConnections(): Refreshing workspace connections for repo %s (%d workspaces)",  //$NON-NLS-1$
						thisClass, repo.getName(), repoMap.get(repo).size()));
			}
			IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
			List<IWorkspaceConnection> wsConns;
			try {
				wsConns = repoMap.get(repo);
				// For every stream, signal that locks were modified
				for (IWorkspaceConnection wsConn:wsConns) {
					// Only streams get a queued lock event, and the cast assumes the
					// WorkspaceConnection implementation. Non-stream connections are still
					// refreshed in the call below.
					if (wsConn.isStream()) {
						if (ModelUtil.TRACE_REFRESH) {
							ModelUtil.log(String.format("%s.refreshWorkspaceConnections(): queuing ILockEvent.STREAMS_LOCKED event for %s",  //$NON-NLS-1$
									thisClass, wsConn.getName()));
						}
						( (WorkspaceConnection) wsConn).queueEvent(new LockEvent(wsConn, "com.ibm.team.scm.LockEvent.StreamsLocked")); //$NON-NLS-1$
					}
				}
				// A failure for one repository is logged, and the remaining repositories are still
				// refreshed.
				wm.refreshWorkspaceConnections(repoMap.get(repo), monitor);
			} catch (TeamRepositoryException e) {
				StatusUtil.log(this, IStatus.WARNING, Messages.NewsListener_ErrorProcessingNewsItems, e);
			}
		}
	}

	private void processWorkitemEvents(List<NewsItem> items)
			throws TeamRepositoryException {
		// The contexts are read before filtering, even when the batch holds no work item events.
		IComponentSyncContext[] componentSyncContexts = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts();
			String category;
			// collect the work item link events
			List<NewsItem> workitemNewsItems = new ArrayList<NewsItem>();
			for (NewsItem newsItem : items) {
				category = newsItem.getCategory();
				if (category.equals("com.ibm.team.scm.eventCategory.workitem.link.create") //$NON-NLS-1$
						|| category.equals("com.ibm.team.scm.eventCategory.workitem.link.remove")) { //$NON-NLS-1$
					workitemNewsItems.add(newsItem);
				}
			}
			if (workitemNewsItems.isEmpty())
				return;
			if (ModelUtil.TRACE_REFRESH) {
				ModelUtil.log(String.format("%s:processWorkItemEvents(): %d work item events%n", thisClass, items.size()));
			}
			Set<String> changeSetItemIds = new HashSet<String>();
			for (NewsItem newsItem : workitemNewsItems) {
				String changeSetItemId = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "changeSetId"); //$NON-NLS-1$ //$NON-NLS-2$
				if (changeSetItemId != null ) {
					changeSetItemIds.add(changeSetItemId);
				}
			}
			// Link events without a changeSetId attribute cannot be matched to activities, so
			// nothing is refreshed for them.
			if (changeSetItemIds.isEmpty()) {
				return;
			}
			List<IComponentSyncContext> refreshComponentSyncContexts = new ArrayList<IComponentSyncContext>();
			for (int i = 0; i < componentSyncContexts.length; i++) {
				IComponentSyncContext context = componentSyncContexts[i];
				// The compound assignment is not short-circuit, so every matching activity in all
				// three sources is marked dirty for every change set id, even after the context is
				// already known to need a refresh.
				boolean refreshContext = false;
				for (String changeSetItemId : changeSetItemIds) {
					refreshContext |= markActivitiesToRefresh(context.getOutgoingActivitySource().getActivities(), changeSetItemId);
					refreshContext |= markActivitiesToRefresh(context.getIncomingActivitySource().getActivities(), changeSetItemId);
					refreshContext |= markActivitiesToRefresh(context.getSuspendedActivitySource().getActivities(), changeSetItemId);
				}
				if (refreshContext) {
					refreshComponentSyncContexts.add(context);
				}
			}
			if (!refreshComponentSyncContexts.isEmpty()) {
				// A non-full refresh is enough here, because the affected activities were already
				// marked dirty.
				refreshChangesView(refreshComponentSyncContexts, /* full */ false);
			}
	}

	/**
	 * @param activities 
	 * @param changeSetItemId 
	 * @return true if marked at least one
	 */
	private boolean markActivitiesToRefresh(List<IRemoteActivity> activities, String changeSetItemId) {
		boolean markForRefresh = false;
		for (IRemoteActivity activity : activities) {
			IChangeSet changeSet = activity.getChangeSet();
			// Activities without a change set are skipped. The cast assumes every activity in
			// these sources implements IMutate.
			if (changeSet != null && changeSet.getItemId().getUuidValue().equals(changeSetItemId)) {
				((IMutate) activity).markDirty();
				markForRefresh = true;
			}
		}
		return markForRefresh;
	}}
