package com.ibm.team.feed.ui.internal.itemview;

import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.IChannelListener;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.feed.ui.internal.FeedUIPlugin;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.itemview.ItemViewer;
import com.ibm.team.jface.itemview.MarkupItemView;
import com.ibm.team.jface.itemview.TimelineFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Feeds a viewer from its input. For a Channel[] input, it gathers every channel's news items into
 * bins keyed by link plus category and refreshes the viewer on feed events. Any other Object[]
 * input is returned unchanged, and any other input yields an empty array.
 */
public class ItemViewerContentProvider implements IStructuredContentProvider {
	
	private enum EventType {NEWS_RECEIVED, NEWS_REMOVED, CHANNEL_EDITED};
	
	private final Map fNewsListener = new HashMap();
	private final List fChannelListener = new ArrayList();
	private Object fInput;
	private FormEditor fEditor;
	private HashMap fGenericAggBins;
	

	public ItemViewerContentProvider() {
		this(null);
	}
	
	/**
	 * Constructor with a FormEditor parameter, if the editor is a form editor
	 * Some distinct logic must be implemented 
	 */
	public ItemViewerContentProvider(FormEditor editor) {
		fEditor = editor;
	}

	/**
	 * 
	 * {@inheritDoc}.
	 */
	public void dispose() {
		unregister();
	}

	/**
	 * 
	 * {@inheritDoc}.
	 */
	public Object[] getElements(Object inputElement) {
		
		//Everything was recalculated again, so clear the map
		if(fGenericAggBins != null){
			// Without this, each call would add every item again to bins left over from the
			// previous call.
			fGenericAggBins.clear();
		}
		
        if (fInput instanceof Channel[]) {   
    		List elements = new ArrayList();
    		Channel[] channels = (Channel[])fInput;
            for (int i = 0; i < channels.length; i++) {
                Channel channel = channels[i];
	        	elements.addAll(Arrays.asList(channel.getItems()));
	        }
            
        	return aggregateEvents((NewsItem[]) elements.toArray(new NewsItem[elements.size()]));
        }
        if (fInput instanceof Object[]) 
            return (Object[])fInput;
        return new Object[0];
	}

	/**
	 * 
	 * {@inheritDoc}.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Unregistering must happen before fInput is replaced, because unregister decides what to
		// remove from the current fInput.
		unregister();
		this.fInput = newInput;
		register(viewer);
	}
	
	/**
	 * Registers a listener and refreshes the viewer whenever the relevant events occur.
	 * 
	 * @param viewer the viewer
	 */
	private void register(final Viewer viewer) {
        // Only Channel[] inputs get listeners: one news listener and one channel listener per
        // channel.
        if (fInput instanceof Channel[]) {
	        final Channel[] channels = (Channel[])fInput;
	        for (int i = 0; i < channels.length; i++) {
	            INewsListener newsListener = new INewsListener() {
					public void newsReceived(NewsEvent event) {
						refreshViewer(viewer, event, EventType.NEWS_RECEIVED);
					}
					
					public void newsRemoved(NewsEvent event) {
						refreshViewer(viewer, event, EventType.NEWS_REMOVED);
					}
					
					public void newsStateChanged(NewsEvent event) {
						// The bins are null until getElements has run once. The set keeps one
						// entry per touched bin, even when several changed items share that bin.
						if(fGenericAggBins != null){
							Set<String> toUpdate = new HashSet<String>();
						    for (NewsItem item : event.getChangedNews()) {
						    	GenericAggregationBin bin = (GenericAggregationBin) fGenericAggBins.get(generateKey(item));
						    	if(bin != null) {
								    Object object = bin.getMostRecent();
									if(object != null){
										toUpdate.add(""+object.hashCode()); //$NON-NLS-1$
									}
						    	}
						    }
						    ((ItemViewer)viewer).update(toUpdate.toArray());
						}
					}
				
				};
	            fNewsListener.put(channels[i], newsListener);
				FeedManager.getDefault().addNewsListener(channels[i], newsListener);
	            // Channel listeners are registered globally rather than per channel, so each one
	            // first checks that the edited channel belongs to this input.
	            IChannelListener channelListener = new IChannelListener() {
					public void channelEdited(ChannelEvent event) {
						boolean affectsViewer = false;
						for (int j = 0; j < channels.length; j++) {
							if (channels[j].equals(event.getChannel())) {
								affectsViewer = true;
								break;
							}
						}
						if (!affectsViewer)
							return;
						refreshViewer(viewer, null, EventType.CHANNEL_EDITED);
					}
					
					public void channelStatusChanged(ChannelEvent event) {
						// do nothing
					}
				};
				fChannelListener.add(channelListener);
				FeedManager.getDefault().addChannelListener(channelListener);
	        }
	        return;
	    }
        
    }
	
    /**
     * Determines if the new event affects the viewer linked to this content provider.
     * 
     * @param viewer the current viewer with not-relevant UI-Filter added or removed
     * @param events the events changed
     * @return true if event affects current viewer; false otherwise
     */
    private boolean affectsViewer(Viewer viewer, NewsItem[] events) {
        // Timeline filters are ignored. An item counts when it passes every other filter, and one
        // such item is enough. Viewers that are not ItemViewers always count as affected.
        if (events == null || events.length == 0)
            return false;
        if (viewer instanceof ItemViewer) {
            ViewerFilter[] filters = ((ItemViewer)viewer).getFilters();
            if (filters.length == 0) 
                return true;
            for (NewsItem event : events) {
                boolean affected = true;
                for (ViewerFilter viewerFilter: filters) {
                    if (viewerFilter instanceof TimelineFilter) 
                        continue;
                    if (!viewerFilter.select(viewer, TreePath.EMPTY, event)) {
                        affected = false;
                        break;
                    }
                }
                if (affected)
                    return true;
            }
            return false;
        }
        return true;
    }
    
	/**
	 * Items with the same key share a bin, which is created the first time its key appears.
	 */
	private void addNewsToBin(NewsItem item) {

		Object key = generateKey(item);

		if (item == null || !fGenericAggBins.containsKey(key)) {
			GenericAggregationBin bin = new GenericAggregationBin();
			bin.add(item);
			fGenericAggBins.put(key, bin);
		} else {
			GenericAggregationBin bin = (GenericAggregationBin) fGenericAggBins
					.get(key);
			bin.add(item);
		}

	}

	/**
	 * For example, link "x/1" and category "build" give the key "x/1build".
	 */
	private String generateKey(NewsItem item) {
		return item.getLink() + item.getCategory();

	}
	
	/**
	 * Null items are skipped. One bin is returned per distinct key, in HashMap order.
	 */
	private GenericAggregationBin[] aggregateEvents(NewsItem[] items) {

		if (fGenericAggBins == null) {
			fGenericAggBins = new HashMap();
		}

		for (int i = 0; i < items.length; i++) {
			NewsItem item = items[i];

			if (item != null) {

				addNewsToBin(item);
			}
		}

		return (GenericAggregationBin[]) fGenericAggBins.values()
				.toArray(new GenericAggregationBin[fGenericAggBins.size()]);
	}
    
	/**
	 * Refreshes the given viewer as a result of a given {@link NewsEvent}. Note
	 * that the viewer is only refreshed when <ul><li>the event was not
	 * user-initiated and the event did not originate from a
	 * removed-item-notification</li><li>the event was user-initiated</li></ul>.
	 * 
	 * @param viewer
	 *            the viewer
	 * @param event
	 *            the event
	 * @param type
	 *            the type of event
	 */
	private void refreshViewer(final Viewer viewer, final NewsEvent event,
			final EventType type) {
		// Events can still arrive after the widget is closed. They are dropped silently then.
		Control control = viewer.getControl();
		if (control == null || control.isDisposed())
			return;
		
		//Don't refresh if it's not initiated by the user and its a remove
		if (type == EventType.NEWS_REMOVED && !(event.isUserInitiated() )) {
			return;
		}
		
		// syncExec runs the refresh on the UI thread and blocks the notifying thread until it
		// finishes. SafeRunnable routes exceptions to handleException instead of letting them
		// reach the feed manager.
		control.getDisplay().syncExec(new Runnable() {
			public void run() {
				SafeRunnable.run(new ISafeRunnable() {

					public void run() throws Exception {
						
						// Background arrivals in a MarkupItemView only show a message asking for a
						// refresh. In other editors they fall through to the final branch and
						// refresh. A CHANNEL_EDITED call, whose event is null, never calls event
						// methods, because each type check fails first.
						if(type == EventType.NEWS_RECEIVED && !event.isUserInitiated() && fEditor != null && fEditor instanceof MarkupItemView){
							if(affectsViewer(viewer, event.getAddedNews())){
								showTitlePartMessage(Messages.ItemViewerContentProvider_REFRESH_FOR_UPDATE,IMessageProvider.INFORMATION);
							}
						}else if(type == EventType.NEWS_RECEIVED && event.isUserInitiated()){ //only update the viewer with items added by the user
							if(affectsViewer(viewer, event.getAddedNews())){
								showTitlePartMessage(null,IMessageProvider.NONE);
								viewer.refresh();		
							}
						}else{
							showTitlePartMessage(null,IMessageProvider.NONE);
							viewer.refresh();	
						}						
					}

					public void handleException(Throwable exception) {
						// Throwables that are not Exceptions are not logged.
						if (exception instanceof Exception) {
							FeedUIPlugin.getDefault().log(
									exception.getMessage(),
									(Exception) exception);
						}
					}
				});
			}
		});
		return;	

	}
	
	/**
	 * Displays a message on the feed itemview form editor's title part if such component exists
	 * @param message the message to display
	 * @param severity the message severity
	 */
	private void showTitlePartMessage(String message, int severity){
		if(fEditor != null && fEditor instanceof MarkupItemView){
			((MarkupItemView)fEditor).showMessage(message,severity);
		}
	}
	
	/**
	 * Unregisters any previously established listeners.
	 */
	private void unregister() {
		// Inputs other than Channel[] registered nothing, so there is nothing to remove.
		if (fInput == null)
			return;
		if (fInput instanceof Channel[]) {
			Set keys = fNewsListener.keySet();
			for (Iterator iter = keys.iterator(); iter.hasNext();) {
				Channel channel = (Channel)iter.next();
				INewsListener newsListener = (INewsListener)fNewsListener.get(channel);
				FeedManager.getDefault().removeNewsListener(channel, newsListener);
			}
			for (Iterator iter = fChannelListener.iterator(); iter.hasNext();) {
				IChannelListener channelListener = (IChannelListener)iter.next();
				FeedManager.getDefault().removeChannelListener(channelListener);
			}
			// Clearing stops a later unregister, such as dispose after inputChanged, from removing
			// the same listeners again.
			fChannelListener.clear();
			fNewsListener.clear();
			return;
		}
	}
}
