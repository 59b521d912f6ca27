/*
 * Presents feed subscriptions in a team navigator tree, with the shared feed manager as root and
 * its channels beneath it. The constructor registers three listeners on the feed manager and
 * dispose removes them. Each event schedules a system UI job that updates the tree viewer reached
 * through the content provider. Content and label providers are created lazily and released in
 * dispose. refresh starts news loading, the hover lists item titles, and open runs the open-feed
 * action.
 */
package com.ibm.team.workitem.rcp.ui.internal.feed;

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
	 * Channel additions and removals change the viewer only inside a scheduled UI job, not
	 * directly in the event callback.
	 */
	private INewsManagerListener fNewManagerListener = new INewsManagerListener() {

		public void channelAdded(final ChannelEvent event) {
			final FoundationUIJob job = new FoundationUIJob(Messages.SubscriptionsDomain_ADDING_SUBSCRIPTION) {
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					TreeViewer viewer = fContentProvider.getViewer();
					if (viewer != null) {
						// The channel is added under the root, then the root is refreshed so its
						// children reflect the manager's current list.
						viewer.add(getRoot(), event.getChannel());
						viewer.refresh(getRoot());
					}
					return Status.OK_STATUS;
				}
			};
			// A system job runs without appearing in the user's progress views.
			job.setSystem(true);
			job.schedule();
			
		}

		public void channelRemoved(final ChannelEvent event) {
			final FoundationUIJob job = new FoundationUIJob(Messages.SubscriptionsDomain_REMOVING_SUBSCRIPTION) {
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					TreeViewer viewer = fContentProvider.getViewer();
					if (viewer != null) {
						// Removal is by element identity, so it works wherever the channel sits in
						// the tree.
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

    private LocalResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());
    /**
     * Edits and status changes refresh the whole root rather than just the affected channel.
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
     * Received, removed and state-changed news all cause the same root refresh, so unread counts
     * and fonts are recomputed.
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

	private FeedLabelProvider fLabelProvider;

	private FeedContentProvider fContentProvider;
	
	/**
	 * Listeners are attached as soon as the domain exists; dispose must run to detach them, or the
	 * feed manager keeps the domain referenced.
	 */
	public SubscriptionsDomain() {
		FeedManager.getDefault().addNewsManagerListener(fNewManagerListener);
        FeedManager.getDefault().addChannelListener(fChannelListener);
        FeedManager.getDefault().addNewsListener(fNewsListener);
	}
	
	/**
	 * The channel argument is not used; the whole root is refreshed. The null checks cover a job
	 * running before the providers exist, after dispose cleared them, or after the tree widget is
	 * gone.
	 */
	private void update(Channel channel) {
        FoundationUIJob job = new FoundationUIJob(Messages.SubscriptionsDomain_REFRESHING_FEEDS_DOMAIN) {
            public IStatus runProtectedInUI(IProgressMonitor progressMonitor) {
            	if (fContentProvider != null){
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
	 * A channel reloads only its own news and the root reloads every channel; other elements are
	 * ignored. The result is false in every case.
	 */
	@Override
	public boolean refresh(Object element) {
		if (element instanceof Channel) {
			FeedManager.getDefault().loadNews((Channel) element);
		} else if (element == getRoot()) {
			FeedManager.getDefault().loadNews();
		}
		return false;
	}

	/**
	 * Membership uses identity against the manager's current channel array, so an equal but
	 * distinct Channel object is not matched.
	 */
	@Override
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
	
	@Override
	public String getHoverMarkupForObject(Object object){
		if (object instanceof Channel){
			Channel channel = (Channel)object;
			if (channel.getLastError() != null)
			    return channel.getLastError();
			
			NewsItem[] items = channel.getItems();
			//sort descending by publish date
            Arrays.sort(items, new Comparator() {

                /* (non-javadoc)
                 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
                 */
                public int compare(Object arg0, Object arg1) {
                    // Comparing d1 to d0 reverses the natural order, so items dated day 3 and day
                    // 1 sort as day 3 first.
                    Date d0 = ((NewsItem)arg0).getPublishDate();
                    Date d1 = ((NewsItem)arg1).getPublishDate();
                    if (d1 != null && d0 != null){
                        return Dates.compareTo(d1, d0);
                    }
                    return -1;
                }});
			
			if (items.length > 0){
			    StringBuffer str = new StringBuffer();
			    str.append("<ul>"); //$NON-NLS-1$
			    for (int i = 0; i < items.length; i++) {
	                NewsItem item = items[i];
	                
	                str.append("<li>"); //$NON-NLS-1$
	                // The bold tag is opened and closed under the same unread test so the markup
	                // stays balanced.
	                if (item.isIsRead() == false){
	                    str.append("<b>"); //$NON-NLS-1$
	                }
	                str.append(item.getTitle());
	                if (item.isIsRead() == false){
	                    str.append("</b>"); //$NON-NLS-1$
	                }
	                str.append("</li>"); //$NON-NLS-1$
                }
			    str.append("</ul>"); //$NON-NLS-1$
			    return str.toString();
			}
		}
		return super.getHoverMarkupForObject(object);
	}

	/**
	 * Created once and reused until dispose sets it back to null; the update jobs reach the viewer
	 * through this instance.
	 */
	@Override
	public ITreePathContentProvider getContentProvider() {
		if (fContentProvider == null) {
			fContentProvider = new FeedContentProvider();
		}
		return fContentProvider;
	}

	/**
	 * Created once and reused until dispose, which also disposes it and its fonts.
	 */
	@Override
	public ITreePathLabelProvider getLabelProvider() {
		if (fLabelProvider == null) {
			fLabelProvider = new FeedLabelProvider();
		}
		return fLabelProvider;
	}

	@Override
	public Object getRoot() {
		return FeedManager.getDefault();
	}
	
	/**
	 * Returns false for the root; for a channel the open-feed action runs against the whole
	 * selection and true is returned.
	 */
	@Override
	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		Object element = selection.getFirstElement();
		if (element== getRoot()) {
			return false;
		}
		OpenFeedAction action = new OpenFeedAction(selection, site.getPage());
		action.run(null);
		return true;
	}
	
	@Override
	public void dispose() {
		// Listeners are removed before the providers are disposed, so no new update jobs are
		// scheduled for disposed providers.
		FeedManager.getDefault().removeNewsManagerListener(fNewManagerListener);
		fNewManagerListener = null;
		FeedManager.getDefault().removeChannelListener(fChannelListener);
		FeedManager.getDefault().removeNewsListener(fNewsListener);
		fChannelListener = null;
		if (fLabelProvider != null) {
			fLabelProvider.dispose();
		}
		fLabelProvider  = null;
		if (fContentProvider != null) {
			fContentProvider.dispose();
		}
		fContentProvider = null;
		// Releases this domain's own resource manager, separate from the label provider's.
		fResources.dispose();
	}
}
