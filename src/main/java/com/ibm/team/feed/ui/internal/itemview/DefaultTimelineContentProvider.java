/*
 * Gives a timeline the number of elements in each time range and each element's date, and
 * refreshes the viewer when the feeds change. For channel-array input, getElementCount counts one
 * entry per distinct item link, and inputChanged registers news and channel listeners with the
 * FeedManager. Any other Object[] input is counted element by element and gets no listeners.
 * register and unregister share the two listener collections and fInput, so unregister must run
 * before fInput is replaced.
 */
package com.ibm.team.feed.ui.internal.itemview;

import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.IChannelListener;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.rcp.core.IDateProvider;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.itemview.MarkupItemView;
import com.ibm.team.jface.timeline.Range;
import com.ibm.team.jface.timeline.TimelineContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.UIJob;

public class DefaultTimelineContentProvider extends TimelineContentProvider {

	
	/**
	 * Keyed by channel so that each news listener can be removed from the channel it was added to.
	 */
	private final Map/*<Channel, INewsListener>*/ fNewsListener = new HashMap();
	private final List/*<IChannelListener>*/ fChannelListener = new ArrayList();
	/**
	 * The current viewer input; unregister also uses its type to decide whether any listeners were
	 * registered.
	 */
	private Object fInput;
	
	public int getElementCount(Object inputElement, Range range) {
		int elements = 0;
		if (fInput instanceof Channel[]) {
			Channel[] channels =  (Channel[]) fInput;
			for (int i = 0; i < channels.length; i++) {
				Channel channel = channels[i];
				elements += getAggregatedElementCount(channel, range);
			}
		} else if (fInput instanceof Object[]) {
			Object[] objects = (Object[]) fInput;
			for (int i = 0; i < objects.length; i++) {
				Date d = getDate(objects[i]);
				if (d != null && range.contains(d.getTime())) {
					elements++;
				}
			}
		}
		return elements;
	}
	
	/**
	 * Keeps one item per link, the one with the latest publish date, and counts those that fall
	 * inside the range. Two items with the same link at times 10 and 30 count once, at time 30; an
	 * item with a null date never replaces an earlier one.
	 */
	private int getAggregatedElementCount(Channel channel, Range range) {
		int count = 0;
		Map map = new HashMap();
		NewsItem[] items = channel.getItems();
		for (int i = 0; i < items.length; i++) {
			NewsItem item = items[i];
			Object key = item.getLink();
			Date d = item.getPublishDate();
			if (map.containsKey(key)) {
				NewsItem previously = (NewsItem) map.get(key);
				if (d != null && d.after(previously.getPublishDate())) {
					map.put(key, item);
				}
			} else {
				map.put(key, item);
			}
		}
		Collection values = map.values();
		for (Iterator iter = values.iterator(); iter.hasNext();) {
			NewsItem item = (NewsItem) iter.next();
			if (range.contains(((NewsItem)item).getPublishDate().getTime())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Dates are looked up in this order: the element as an IDateProvider, then its IDateProvider
	 * adapter, then MarkupItemView's date provider, then the element itself if it is a Date;
	 * otherwise the result is null.
	 */
	public Date getDate(Object element) {
		if (element instanceof IDateProvider) {
			IDateProvider provider = (IDateProvider) element;
			return provider.getDate();
		} else if (element instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) element;
			Object provider = adaptable.getAdapter(IDateProvider.class);
			if (provider != null) {
				return ((IDateProvider)provider).getDate();
			}
		}
		IDateProvider dateProvider = MarkupItemView.getDateProvider(element);
		if (dateProvider != null) {
			return dateProvider.getDate();
		}
		
		if (element instanceof Date)
			return (Date) element;
		return null;
	}
	
	
	public void dispose() {
		unregister();
	}

	/**
	 * The old listeners are removed while fInput still holds the old input, because unregister
	 * checks its type.
	 */
	public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
		unregister();
		fInput = newInput;
		register(viewer);
	}

	private void register(final Viewer viewer) {
		if (fInput instanceof Channel[]) {
			final Channel[] channels =  (Channel[]) fInput;
			for (int i = 0; i < channels.length; i++) {
				INewsListener newsListener = new INewsListener() {
					public void newsReceived(NewsEvent e) {
						refreshViewer(viewer);
					}
					
					public void newsRemoved(NewsEvent e) {
						refreshViewer(viewer);
					}

					public void newsStateChanged(NewsEvent e) {
						refreshViewer(viewer);
					}
				};
				fNewsListener.put(channels[i], newsListener);
				FeedManager.getDefault().addNewsListener(channels[i], newsListener);
				
				// One channel listener is added per input channel, and each refreshes the viewer
				// on an edit or status change of any channel in the array.
				IChannelListener channelListener = new IChannelListener() {

					public void channelEdited(ChannelEvent e) {
						boolean doRefresh = false;
						for (int i = 0; i < channels.length; i++) {
							if (channels[i].equals(e.getChannel())) {
								doRefresh = true;
								break;
							}
						}
						if (doRefresh) {
							refreshViewer(viewer);
						}
					}

					public void channelStatusChanged(ChannelEvent e) {
						boolean doRefresh = false;
						for (int i = 0; i < channels.length; i++) {
							if (channels[i].equals(e.getChannel())) {
								doRefresh = true;
								break;
							}
						}
						if (doRefresh) {
							refreshViewer(viewer);
						}
					}
				};
				
				fChannelListener.add(channelListener);
				FeedManager.getDefault().addChannelListener(channelListener);
			}
		}
	}

	/**
	 * The refresh runs in a system UI job, so listener callbacks from any thread reach the viewer
	 * on the UI thread.
	 */
	private void refreshViewer(final Viewer viewer) {
		UIJob job = new FoundationUIJob("") { //$NON-NLS-1$
			protected IStatus runProtectedInUI(IProgressMonitor monitor) {
				viewer.refresh();
				return Status.OK_STATUS;
			}
			
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Removes every news and channel listener registered for a channel-array input and empties
	 * both collections, so a second call removes nothing.
	 */
	private void unregister() {
		if (fInput == null)
			return;
		if (fInput instanceof Channel[]) {
			Set keys = fNewsListener.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				Channel channel = (Channel) iter.next();
				INewsListener newsListener = (INewsListener) fNewsListener.get(channel);
				FeedManager.getDefault().removeNewsListener(channel, newsListener);
			}
			
			Iterator iter2 = fChannelListener.iterator();
			while (iter2.hasNext()) {
				IChannelListener channelListener = (IChannelListener) iter2.next();
				FeedManager.getDefault().removeChannelListener(channelListener);
			}
			fChannelListener.clear();
			fNewsListener.clear();
		}
	}

}
