/*
 * Shows the feed manager's channel subscriptions as a navigator domain rooted at the feed manager
 * singleton. The constructor registers three listeners with the feed manager. Each reported change
 * becomes a system job whose runProtectedInUI work adds, removes or refreshes nodes through the
 * viewer held by the content provider. The content and label providers are created lazily on first
 * request and reused afterwards. dispose unregisters the listeners and disposes the providers.
 */
package com.ibm.team.process.internal.rcp.ui.teamnavigator.feeds;

import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.IChannelListener;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.INewsManagerListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.feed.ui.internal.OpenFeedAction;
import com.ibm.team.foundation.common.internal.util.Dates;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPartSite;

public class SubscriptionsDomain extends Domain {

	/**
	 * The event parameters are final so that a job created here can still read the event when it
	 * runs later.
	 */
	private INewsManagerListener fNewManagerListener = new INewsManagerListener() {
		
		public void channelAdded(final ChannelEvent event) {
			FoundationUIJob job = new FoundationUIJob(Messages.SubscriptionsDomain_ADDING_SUBSCRIPTION) {
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					// The viewer is null when its tree has been disposed, and then the job does
					// nothing but still returns OK.
					TreeViewer viewer = fContentProvider.getViewer();
					if (viewer != null) {
						// The new channel is added under the root, and the root is refreshed so
						// the root node itself updates as well.
						viewer.add(getRoot(), event.getChannel());
						viewer.refresh(getRoot());
					}
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}
		public void channelRemoved(final ChannelEvent event) {
			FoundationUIJob job = new FoundationUIJob(Messages.SubscriptionsDomain_REMOVING_SUBSCRIPTION) {
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					TreeViewer viewer = fContentProvider.getViewer();
					if (viewer != null) {
						// Removal goes by the channel object, then the root is refreshed as in
						// channelAdded.
						viewer.remove(event.getChannel());
						viewer.refresh(getRoot());
					}
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}

	};
	
	/**
	 * Edits and status changes both go through update, which refreshes the whole root.
	 */
	IChannelListener fChannelListener = new IChannelListener() {

		public void channelEdited(ChannelEvent event) {
			update(event.getChannel());
		}
		
		public void channelStatusChanged(ChannelEvent event) {
			update(event.getChannel());
		}
	};
	
	/**
	 * Arrivals, removals and read state changes can each alter a channel's unread count and
	 * therefore its font, label and hover, so each one triggers update.
	 */
	INewsListener fNewsListener = new INewsListener() {
		
		public void newsReceived(NewsEvent event) {
			update(event.getChannel());
		}
		
		public void newsRemoved(NewsEvent event) {
			update(event.getChannel());
		}
		
		public void newsStateChanged(NewsEvent event) {
			update(event.getChannel());
		}
	};
	
	private LocalResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());
	private FeedLabelProvider fLabelProvider;
	private FeedContentProvider fContentProvider;
	
	/**
	 * Listeners are registered on the feed manager singleton here, so each instance needs dispose
	 * to detach them.
	 */
	public SubscriptionsDomain() {
		FeedManager.getDefault().addNewsManagerListener(fNewManagerListener);
		FeedManager.getDefault().addChannelListener(fChannelListener);
		FeedManager.getDefault().addNewsListener(fNewsListener);
	}
	
	/**
	 * Each call schedules its own job refreshing the whole root, so a burst of events produces one
	 * root refresh per event.
	 */
	private void update(Channel channel) {
		FoundationUIJob job = new FoundationUIJob(Messages.SubscriptionsDomain_REFRESHING_FEEDS_DOMAIN) {
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				// The job checks for a missing content provider, as happens before
				// getContentProvider is first called and after dispose.
				if (fContentProvider != null) {
					TreeViewer viewer = fContentProvider.getViewer();
					if (viewer != null) {
						viewer.refresh(getRoot());
					}
				}
				return Status.OK_STATUS;
			}
		};
    	job.setSystem(true);
    	job.schedule();
	}
	
	/**
	 * A channel is marked as explicitly refreshed and reloaded by itself, while the root reloads
	 * all feeds. Other elements are ignored, and false is returned in every case.
	 */
	public boolean refresh(Object element) {
		if (element instanceof Channel) {
			((Channel)element).setExplicitRefresh(true);
			FeedManager.getDefault().loadNews((Channel)element);
		} else if (element == getRoot()) {
			FeedManager.getDefault().loadNews(true);
		}
		return false;
	}

	/**
	 * Membership is tested by identity against the manager's current channel array, so an equal
	 * but distinct Channel object is not contained.
	 */
	public boolean contains(Object element) {
		if (element == getRoot()) {
			return true;
		}
		Channel[] channels = FeedManager.getDefault().getChannels();
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] == element) {
				return true;
			}
		}
		return false;
	}
	
	public String getHoverMarkupForObject(Object element) {
		if (element instanceof Channel) {
			Channel channel = (Channel)element;
			// A channel with a recorded error shows only that error text, escaped as XML, instead
			// of its items.
			if (channel.getLastError() != null) {
				return XMLString.createFromPlainText(channel.getLastError()).getXMLText();
			}
			NewsItem[] items = channel.getItems();
			// newest items first, items without a date last
			Arrays.sort(items, new Comparator() {
				public int compare(Object arg0, Object arg1) {
					Date d1 = ((NewsItem)arg0).getPublishDate();
					Date d2 = ((NewsItem)arg1).getPublishDate();
					if (d2 != null) {
						if (d1 == null)
							return 1;
						return Dates.compareTo(d2, d1);
					}
					return -1;
				}
			});
			if (items.length > 0) {
				StringBuffer str = new StringBuffer();
				str.append("<ul>"); //$NON-NLS-1$
				for (int i = 0; i < items.length; i++) {
					NewsItem item = items[i];
					str.append("<li>"); //$NON-NLS-1$
					// Unread item titles are wrapped in bold tags. Every title is escaped as XML
					// before insertion.
					if (!item.isIsRead()) {
						str.append("<b>"); //$NON-NLS-1$
					}
					str.append(XMLString.createFromPlainText(item.getTitle()).getXMLText());
					if (!item.isIsRead()) {
						str.append("</b>"); //$NON-NLS-1$
					}
					str.append("</li>"); //$NON-NLS-1$
				}
				str.append("</ul>"); //$NON-NLS-1$
				return str.toString();
			}
		}
		// Non-channel elements, and channels with no error and no items, get the default hover
		// markup from Domain.
		return super.getHoverMarkupForObject(element);
	}
	
	/**
	 * Created once and kept, so the update jobs read their viewer from the same provider instance
	 * the navigator uses.
	 */
	public ITreePathContentProvider getContentProvider() {
		if (fContentProvider == null) {
			fContentProvider = new FeedContentProvider();
		}
		return fContentProvider;
	}

	public ITreePathLabelProvider getLabelProvider() {
		if (fLabelProvider == null) {
			fLabelProvider = new FeedLabelProvider();
		}
		return fLabelProvider;
	}

	public Object getRoot() {
		return FeedManager.getDefault();
	}

	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		// Opening the root is declined by returning false. Any other selection is opened with
		// OpenFeedAction and reported as handled.
		if (selection.getFirstElement() == getRoot()) {
			return false;
	    }
		OpenFeedAction action = new OpenFeedAction(selection, site.getPage());
		action.run(null);
		return true;
	}
	
	/**
	 * Listeners are removed first so no new jobs are scheduled from feed events. An update job
	 * still pending afterwards sees fContentProvider as null and does nothing.
	 */
	public void dispose() {
		FeedManager.getDefault().removeNewsManagerListener(fNewManagerListener);
		fNewManagerListener = null;
		FeedManager.getDefault().removeChannelListener(fChannelListener);
		FeedManager.getDefault().removeNewsListener(fNewsListener);
		fChannelListener = null;
		if (fLabelProvider != null) {
			fLabelProvider.dispose();
		}
		fLabelProvider = null;
		if (fContentProvider != null) {
			fContentProvider.dispose();
		}
		fContentProvider = null;
		fResources.dispose();
	}
	

}
