package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.core.IReadStateTracker;
import com.ibm.team.foundation.rcp.core.readstate.IReadStateManager;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Adapter factory to implement support for a read state tracker for
 * WorkItem.
 * 
 * <p>Supported types: IWorkItem
 */
public class ReadStateTrackerFactory implements IAdapterFactory {

	private Class[] fAdapterList = new Class[] { IReadStateTracker.class };

	/**
	 * The workItem read state tracker is responsible for marking this WorkItem
	 * as read or unread. Marking is only done on work items that have a
	 * non-negative id; work items without one are always considered read.
	 */
	private class WorkItemReadStateTracker implements IReadStateTracker {

		private IWorkItem fWorkItem;

		public WorkItemReadStateTracker(IWorkItem workItem) {
			fWorkItem = workItem;
		}

		public void markRead() {
			if(fWorkItem.getId() < 0)
				return;
			IReadStateManager.DEFAULT.markRead(fWorkItem);
			ReadStateTrackerFactory.this.synchronizeChangeEvents(fWorkItem, true);
		}

		public void markUnread() {
			if(fWorkItem.getId() < 0)
				return;
			IReadStateManager.DEFAULT.markUnread(fWorkItem);
			ReadStateTrackerFactory.this.synchronizeChangeEvents(fWorkItem, false);
		}
		
		public boolean isMarkedRead() {
			if(fWorkItem.getId() < 0)
				return true;
			return IReadStateManager.DEFAULT.isMarkedRead(fWorkItem);
		}
	};
	
	public void synchronizeChangeEvents(final IWorkItem workItem, final boolean markRead) {
		Job syncJob = new FoundationJob(Messages.ReadStateTrackerFactory_SYNCHRONIZING_READ_STATE) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				Channel[] channels = FeedManager.getDefault().getChannels();
				List<NewsItem> toChange = new ArrayList<NewsItem>();
				
				for(Channel channel : channels) {
					NewsItem[] items = channel.getItems();
					for(NewsItem newsItem : items) {
						if(markRead && newsItem.isIsRead())
							continue;
						try {
							String customAttribute = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "itemId"); //$NON-NLS-1$ //$NON-NLS-2$
							if (customAttribute != null) {
								UUID id = UUID.valueOf(customAttribute);
								if(workItem.getItemId().equals(id) && "com.ibm.team.feeds.workItemChange".equals(newsItem.getCategory())) //$NON-NLS-1$
									toChange.add(newsItem);
							}
						} catch(NullPointerException npe) {
							continue;
						}
					}
				}
				
				// If we're marking it read, set every article referencing this work item as read.
				// If we're marking it unread, mark the most recent article as unread.
				if(!markRead) {
					NewsItem mostRecent = null;
					for (NewsItem newsItem : toChange) {
						if(mostRecent == null || mostRecent.getPublishDate().before(newsItem.getPublishDate())) {
							mostRecent = newsItem;
						}
					}
					if(mostRecent != null) {
						FeedManager.getDefault().setRead(mostRecent, false);
					}
					
				} else {
					if(!toChange.isEmpty()) {
						FeedManager.getDefault().setRead(toChange.toArray(new NewsItem[toChange.size()]), true);
					}
				}
				
				return Status.OK_STATUS;
			}
		};
		syncJob.setSystem(true);
		syncJob.schedule();
		
	}

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (IReadStateTracker.class.equals(adapterType) && adaptableObject instanceof IWorkItem)
			return new WorkItemReadStateTracker((IWorkItem) adaptableObject);
		return null;
	}

	public Class[] getAdapterList() {
		return fAdapterList;
	}
}
