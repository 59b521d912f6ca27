/*
 * Reacts to newly added feed news about deliveries and work item links that the current user did
 * not make. A background job resolves delivery news into delivery link data, first as change sets
 * and then as baselines, and turns it into a desktop notification. Creating that notification also
 * refreshes the component sync model, and its action opens the pending changes view or the
 * delivery link. Work item link news marks the matching change set activities in the loaded
 * component sync contexts dirty and triggers a refresh with full set to false. Failures are logged
 * as warnings instead of being thrown to the feed.
 */
package com.ibm.team.filesystem.ui.changes;

import com.ibm.team.feed.core.ClientFeedUtils;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ComponentSyncInfo;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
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
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.common.IChangeSet;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class NewsListener implements INewsListener {
	/**
	 * The first two categories feed the delivery path and the last two feed the work item link
	 * path; news in any other category is ignored.
	 */
	private static final Set<String> CATEGORIES = new HashSet<String>(Arrays.asList(new String[] {
			"com.ibm.team.scm.eventCategory.delivery", //$NON-NLS-1$
			"com.ibm.team.scm.eventCategory.baselineDelivery", //$NON-NLS-1$
			"com.ibm.team.scm.eventCategory.workitem.link.create", //$NON-NLS-1$
			"com.ibm.team.scm.eventCategory.workitem.link.remove" //$NON-NLS-1$
	}));
	
	public void newsReceived(NewsEvent event) {
		NewsItem[] addedNews = event.getAddedNews();
		final List<NewsItem> events = new ArrayList<NewsItem>();
		// A failure stops processing of the rest of this batch and is logged as a warning instead
		// of reaching the feed.
		try {
    		for (int i = 0; i < addedNews.length; i++) {
    			NewsItem newsItem = addedNews[i];
    			String category = newsItem.getCategory();
    			if (CATEGORIES.contains(category) && !isMine(newsItem)) {
    				events.add(newsItem);
    			}
    		}
    		
    		if (events.size() > 0) {
    			processEvents(events);		
    		}
		} catch (Exception e) {
			// Do not let exceptions escape
			String message = "Error processing news items. Notification skipped for these events"; //$NON-NLS-1$
			StatusUtil.log(this, IStatus.WARNING, message, e);
		}
	}

	private void processEvents(List<NewsItem> events) throws TeamRepositoryException, URISyntaxException {
		// Delivery handling runs first, so a link that is not a valid URI throws out of it and the
		// work item events of the same batch are skipped too.
		processDeliverEvents(events);
		processWorkitemEvents(events);
	}

	private void processDeliverEvents(List<NewsItem> events) throws TeamRepositoryException, URISyntaxException {
		List<NewsItem> deliverEvents = new ArrayList<NewsItem>();
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			NewsItem newsItem = (NewsItem) iterator.next();
			String category = newsItem.getCategory();
			if (category.equals("com.ibm.team.scm.eventCategory.delivery") //$NON-NLS-1$
					|| category.equals("com.ibm.team.scm.eventCategory.baselineDelivery")) { //$NON-NLS-1$
				deliverEvents.add(newsItem);
			}
		}
		if (deliverEvents.isEmpty()) return;
		
		final List<Location> locations = new ArrayList<Location>(deliverEvents.size());
		for (NewsItem newsItem : deliverEvents) {
			// Each delivery link must parse as a URI. The locations stay in the same order as
			// deliverEvents, which createNotificationItem relies on to pair events with resolved
			// items by index.
			URI uri = new URI(newsItem.getLink());
			locations.add(Location.location(uri));
		}
		final List<NewsItem> deliverEventsFinal = deliverEvents;
		Job job = new Job(Messages.NewsListener_ProcessingDeliverEventsJobName) {
			protected IStatus run(IProgressMonitor monitor) {
				// Service errors are dropped silently and other repository errors are logged, but
				// either way the job reports OK.
				try {
					sendEvents(locations, deliverEventsFinal, monitor);
				} catch (TeamServiceException e) {
					// ignored
				} catch (TeamRepositoryException e) {
					StatusUtil.log(this, IStatus.WARNING, "Error sending change set delivery events", e); //$NON-NLS-1$
				}
			    return Status.OK_STATUS;
			}
		};
		// Scheduled as a system job, so the link resolution stays hidden from the user's progress
		// views.
		job.setUser(false);
		job.setSystem(true);
		job.schedule();
	}

	private void sendEvents(List<Location> locations, List<NewsItem> newEvents, IProgressMonitor monitor) throws TeamRepositoryException {
		AbstractDeliveryHyperlinkHandler hyperlinkHandler = new ChangeSetHyperlinkHandler();
    	DeliveryLinkData data = null;
    	try {
    		data = hyperlinkHandler.parse(locations, monitor);
		} catch (FileSystemException e) {
			data = null;
		}
    	
    	// A null result or a FileSystemException from the change set handler falls back to the
    	// baseline handler. hyperlinkHandler then holds whichever handler succeeded, and the
    	// notification later opens the link with it.
    	if (data == null) {
    		// Try as a baseline link
    		try {
    			hyperlinkHandler = new BaselineHyperlinkHandler();
        		data = hyperlinkHandler.parse(locations, monitor);
    		} catch (FileSystemException e) {
    			data = null;
    		}
    		if (data == null) return;
    	}
		
		if (data.getWorkspace() == null || data.getRepository() == null)
			return;
		
		ConnectionFacade workspace = new ConnectionFacade(data.getRepository(), data.getWorkspace());
		NotificationInfo item = createNotificationItem(data, newEvents, hyperlinkHandler, workspace);
		Notification.send("com.ibm.team.scm.eventCategory.delivery", item); //$NON-NLS-1$
	}

	private NotificationInfo createNotificationItem(final DeliveryLinkData data, List<NewsItem> events, 
			final AbstractDeliveryHyperlinkHandler handler, final ConnectionFacade workspace) {
		// The loaded contexts are computed once here and captured by the runnable, so a later
		// click on the notification uses this snapshot.
		final List<IComponentSyncContext> loadedContexts = findLoadedComponentsCollaborateWith(workspace);
		// Building the notification also starts a full refresh of the component sync model.
		refreshChangesView(loadedContexts);

		List<IItem> items = data.getItems();
		int index = 0;
		// Events and resolved items are paired by index, so items needs at least as many entries
		// as events, and events with a null item are removed from the caller's list in place. For
		// example, events a, b, c with items x, null, z leave a and c, and the message then
		// reports 2.
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			IItem iItem = items.get(index);
			iterator.next();
			if (iItem == null) {
				// No resolved item for this event, so do not show it
				iterator.remove();
			}
			index++;
		}
		
		String message;
		// With exactly one event, its title becomes the message; any other count, including zero
		// after removal, uses the count text.
		if (events.size() == 1) {
			NewsItem firstEvent = events.get(0);
			message = firstEvent.getTitle();
		} else {
			message = NLS.bind(Messages.NewsListener_ChangesDelivered, Integer.valueOf(events.size()));
		}
		NotificationInfo info = new NotificationInfo();
		info.setCategory("com.ibm.team.scm.eventCategory.delivery"); //$NON-NLS-1$
		// The message is treated as XML text and reduced to plain text before display.
		info.setMessage(XMLString.createFromXMLText(message).getPlainText());
		info.setPriority(3);
		info.setSeverity(2);
		// The target workspace name is appended directly to the title text.
		info.setTitle(Messages.NewsListener_ChangesDeliveredTitle+workspace.getName());
		// Runnable executed for the notification: opens the pending changes view,
		// or the delivery link when no component of this workspace is loaded.
		info.setRunnable(new Runnable() {
			public void run() {
				final IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
				if (page != null) {
					final List<IComponentSyncContext> loadedComponentSyncContexts = loadedContexts;
					if (loadedComponentSyncContexts.isEmpty()) {
						// No loaded components so open the delivery link through the hyperlink handler
						Job job = new Job(Messages.NewsListener_OpeningJobName) {
							protected IStatus run(IProgressMonitor monitor) {
								handler.doOpen(data.getLocations(), null, monitor);
							    return Status.OK_STATUS;
							}
						};
						job.schedule();
					} else {
						try {
							// expandToChanges is called on the full changes page once the view is
							// shown; a view that cannot be created produces an error dialog
							// instead.
							LocalWorkspaceChangesView changesView = (LocalWorkspaceChangesView) page.showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$
							changesView.getFullChangesViewPage().expandToChanges();
						} catch (PartInitException e) {
							String title = Messages.NewsListener_ErrorOpeningPendingChangesTitle;
							String dialogMessage = Messages.NewsListener_ErrorOpeningPendingChanges;
							IStatus status = StatusUtil.newStatus(this, e);
							ErrorDialog.openError(page.getWorkbenchWindow().getShell(), title,
									dialogMessage, status);
						}
					}
				}
			}
		});
		
		return info;
	}
	
 	/**
 	 * Returns the sync contexts whose remote outgoing connection equals the given workspace. An
 	 * empty result makes the notification action open the delivery link instead of the changes
 	 * view.
 	 */
 	public List<IComponentSyncContext> findLoadedComponentsCollaborateWith(ConnectionFacade targetWorkspace) {
		ArrayList<IComponentSyncContext> loadedComponents = new ArrayList<IComponentSyncContext>();
        IComponentSyncContext[] contexts = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts();
        for (int i = 0; i < contexts.length; i++) {
        	IComponentSyncContext context = contexts[i];
			ComponentSyncInfo info = context.getComponentSyncInfo();
			ConnectionFacade outgoing = info.getRemoteOutgoing();
			if (outgoing.equals(targetWorkspace)) {
				loadedComponents.add(context);
			}
        }
        return loadedComponents;
	}

	private boolean isMine(NewsItem newsItem) {
		String contributorId = ClientFeedUtils.getInstance().getCurrentContributorId(newsItem);
		// With no current contributor, the news is treated as the user's own and dropped, so
		// nothing is shown for it.
		if (contributorId == null) {
			// No current contributor
			return true;
		}
		String modifierId = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", "modifier"); //$NON-NLS-1$ //$NON-NLS-2$
		if (contributorId.equals(modifierId)) {
			// User made this change so don't show notification
			return true;
		}
		return false;
	}

	/**
	 * Only added news is acted on.
	 */
	public void newsRemoved(NewsEvent event) {
	}

	public void newsStateChanged(NewsEvent event) {
	}

	private void refreshChangesView(List<IComponentSyncContext> contexts) {
		refreshChangesView(contexts, true);
	}

	private void refreshChangesView(final List<IComponentSyncContext> contexts, final boolean full) {
		// Refresh the component sync model asynchronously
		Job job = new Job(Messages.NewsListener_RefreshingChangesJobName) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The contexts only size the progress total at 100 units each. The refresh
					// itself covers the whole component sync model, and the full flag is passed
					// straight through.
					monitor.beginTask(Messages.NewsListener_RefreshingChangesProgressName, 100*contexts.size());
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
		job.setUser(false);
		job.schedule();
	}

	private void processWorkitemEvents(List<NewsItem> events) throws TeamRepositoryException {
		IComponentSyncContext[] componentSyncContexts = FileSystemResourcesPlugin.getComponentSyncModel()
				.getComponentSyncContexts();
		List<NewsItem> workitemLinkEvents = new ArrayList<NewsItem>();
		for (Iterator iterator = events.iterator(); iterator.hasNext();) {
			NewsItem newsItem = (NewsItem) iterator.next();
			String category = newsItem.getCategory();
			if (category.equals("com.ibm.team.scm.eventCategory.workitem.link.create") //$NON-NLS-1$
					|| category.equals("com.ibm.team.scm.eventCategory.workitem.link.remove")) { //$NON-NLS-1$
				workitemLinkEvents.add(newsItem);
			}
		}
		
		if (workitemLinkEvents.isEmpty()) {
			return;
		}
		
		// Find relevant change set items we need to invalidate
		Set<String> changeSetItemIds = new HashSet<String>();
		for (NewsItem newsItem : workitemLinkEvents) {
			String changeSetId = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", //$NON-NLS-1$
					"changeSetId"); //$NON-NLS-1$
			// News without a changeSetId attribute is skipped, and the set removes duplicate ids
			// so each change set is checked once per context.
			if (changeSetId != null) {
				changeSetItemIds.add(changeSetId);
			}
		}
		if (changeSetItemIds.isEmpty()) {
			return;
		}
		
		// Mark relevant activities for refresh
		List<IComponentSyncContext> refreshComponentSyncContexts = new ArrayList<IComponentSyncContext>();
		for (int i = 0; i < componentSyncContexts.length; i++) {
			IComponentSyncContext context = componentSyncContexts[i];
			boolean refreshContext = false;
			
			for (Iterator iterator = changeSetItemIds.iterator(); iterator.hasNext();) {
				String changeSetItemId = (String) iterator.next();
				// The non-short-circuit |= makes all three activity sources be checked for every
				// id, so matching activities in each source are marked dirty even after an earlier
				// match.
				refreshContext |= markActivitiesToRefresh(context.getOutgoingActivitySource().getActivities(), 
						changeSetItemId);
				refreshContext |= markActivitiesToRefresh(context.getIncomingActivitySource().getActivities(), 
						changeSetItemId);
				refreshContext |= markActivitiesToRefresh(context.getSuspendedActivitySource().getActivities(), 
						changeSetItemId);
			}
			
			if (refreshContext) {
				refreshComponentSyncContexts.add(context);
			}
		}
		// Only marked contexts lead to a refresh, with full set to false; if none matched, nothing
		// is refreshed.
		if (!refreshComponentSyncContexts.isEmpty()) {
			// Refresh the viewer to show the new or removed workitems
			refreshChangesView(refreshComponentSyncContexts, false);
		}
	}

	private boolean markActivitiesToRefresh(List<IRemoteActivity> activities, String changeSetItemId) {
		boolean markForRefresh = false;
		for (IRemoteActivity activity : activities) {
			IChangeSet changeSet = activity.getChangeSet();
			// Matches on the change set's item UUID string. Every matching activity is cast to
			// IMutate and marked dirty, and the result tells whether any activity matched.
			if (changeSet.getItemId().getUuidValue().equals(changeSetItemId)) {
				((IMutate)activity).markDirty();
				markForRefresh = true;
			}
		}
		return markForRefresh;
	}
}
