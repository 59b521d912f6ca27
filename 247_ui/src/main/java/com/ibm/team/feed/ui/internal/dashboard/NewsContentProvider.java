/*
 * Supplies a JFace table with news items from the channels the ChannelManager marks as selected,
 * grouped into GenericAggregationBin rows keyed by link plus category. getElements builds the bins
 * from FeedManager channels, and a news listener keeps the same bin map current as news is added,
 * removed or changes state. The listener is registered in the constructor and removed in dispose.
 * Its handlers act only after inputChanged has stored a TableViewer. Each handler posts its table
 * work to the display thread and then calls the section site's onContentChange.
 */
package com.ibm.team.feed.ui.internal.dashboard;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.internal.ChannelManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.dashboard.ISectionSite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * The class for news content provider
 *
 */
public class NewsContentProvider implements IStructuredContentProvider{
	
	/**
	 * Bins by generateKey, shared by getElements and the listener callbacks. Created lazily by
	 * aggregateEvents and emptied on every inputChanged.
	 */
	private HashMap<String, GenericAggregationBin> fAggBins;
	/**
	 * Registered with FeedManager in the constructor and removed in dispose.
	 */
	private INewsListener fNewsListener;
	/**
	 * Set by inputChanged; until then every listener callback does nothing, because null fails the
	 * instanceof TableViewer checks.
	 */
	private Viewer fViewer;
	private final ISectionSite fSectionSite;
	private final ChannelManager fChannelManager;
	
	/**
	 * Constructor
	 * @param sectionSite the site notified about content changes
	 * @param channelManager manager of the selected channels
	 */
	public NewsContentProvider(ISectionSite sectionSite, ChannelManager channelManager) {
		fSectionSite = sectionSite;
		fChannelManager= channelManager;
		initNewsListener();
	}
	
	/**
	 * Aggregate news in one aggregation bin if there's a news with the same link and category
	 * @param item the news item to add
	 */
	private void addNewsToBin(NewsItem item) {
		// The key is built before the null check, so an item with the same link and category joins
		// an existing bin instead of starting a new one.
		String itemKey = generateKey(item);
		if (item == null) {
			return;
		}
		
		if (fAggBins.containsKey(itemKey)) {
			GenericAggregationBin bin = fAggBins.get(itemKey);
			bin.add(item);
		} else {
			GenericAggregationBin bin = new GenericAggregationBin();
			bin.add(item);
			fAggBins.put(itemKey, bin);
		}
	}
	
	/**
	 * Aggregate news into bins keyed by link and category
	 */
	private GenericAggregationBin[] aggregateEvents(NewsItem[] itemList) {
		// A first call before any bin exists starts an empty map, which lets the listener add to
		// it later.
		if (fAggBins == null) {
			fAggBins = new HashMap<String, GenericAggregationBin>();
		}
		for (int i = 0; i < itemList.length; ++i) {
			NewsItem item = itemList[i];
			
			if (item == null)
				continue;
			addNewsToBin(item);
		}
		
		// Returns every bin in the map, including ones filled earlier by news events, not only
		// those touched in this call.
		return fAggBins.values().toArray(new GenericAggregationBin[fAggBins.size()]);
	}
	
	public void dispose() {
		FeedManager.getDefault().removeNewsListener(fNewsListener);
	}
	
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof GenericAggregationBin[]) {
			// A bin array given as input is shown unchanged, without consulting the channels.
			return (GenericAggregationBin[]) inputElement;
		}
		
		HashSet<String> channelUrls = fChannelManager.getSelectedChannelUrls();
		
		List<NewsItem> newsItems = new ArrayList<NewsItem>();
		
		for (Iterator<String> iter = channelUrls.iterator(); iter.hasNext();) {
			String channelUrl = iter.next();
			
			Channel channel = FeedManager.getDefault().getChannel(channelUrl);
			
			if (channel != null) {
				newsItems.addAll(Arrays.asList(channel.getItems()));
			}
		}
		
		// Dropping bins whose key no longer appears among the current items before re-aggregating
		// keeps stale rows out of the returned array.
		removeUnusedBins(newsItems);
		return aggregateEvents(newsItems.toArray(new NewsItem[newsItems.size()]));
	}
	
	private void removeUnusedBins(List newsItems) {
		if (fAggBins == null) return;
		
		Set<String> usedLinks = new HashSet<String>();
		
		for (Iterator iterator = newsItems.iterator(); iterator.hasNext();) {
			NewsItem newsItem = (NewsItem) iterator.next();
			usedLinks.add(generateKey(newsItem));
		}
		
		// Iterates over a copy of the key set so entries can be removed from fAggBins during the
		// loop.
		Set<String> keys = new HashSet(fAggBins.keySet());
		for (String link : keys) {
			if (!usedLinks.contains(link)) {
				fAggBins.remove(link);
			}
		}
		
	}
	
	private String generateKey(NewsItem item) {
		// String.valueOf turns a null link into "null"; for example, link "x" with category "y"
		// gives the key "xy".
		return new StringBuilder(String.valueOf(item.getLink())).append(item.getCategory()).toString();
	}
	
	private void initNewsListener(){
		fNewsListener = new INewsListener() {
			public void newsReceived(final NewsEvent event) {

				if (fViewer instanceof TableViewer) {
					final TableViewer viewer = (TableViewer) fViewer;
					
					// This early return avoids posting work for a disposed table; the runnable
					// checks again because disposal can happen before it runs.
					if (viewer.getTable().isDisposed()) {
						return;
					}
					
					viewer.getTable().getDisplay().asyncExec(new Runnable() {
						public void run() {

							// table has been disposed, get out fast
							if (viewer.getTable().isDisposed()) {
								return;
							}
							// The selection is captured before refresh so that, for a
							// NewsTableViewer, it can be put back on the widget after the rows are
							// rebuilt.
							ISelection selection = viewer.getSelection();
							
							NewsItem[] items = event.getAddedNews();
							for (int i = 0; i < items.length; i++) {
								NewsItem item = items[i];
								// Only news from selected channels is binned; the rest is ignored.
								if (fChannelManager.isChannelSelected(item.getChannel())) {
									addNewsToBin(item);
								}
							}
							viewer.refresh();
							viewer.getTable().redraw();
							if (viewer instanceof NewsTableViewer) {
								if (!selection.isEmpty()) {
									// Preserve the selection
									((NewsTableViewer)viewer).setSelectionToWidget(selection, true);
								}
							}

							// notify the section that its content changed
							fSectionSite.onContentChange();						
						}
					});
				}
			}

			public void newsRemoved(final NewsEvent event) {

				if (fViewer instanceof TableViewer) {
					final TableViewer viewer = (TableViewer) fViewer;
					
					Job job = new FoundationUIJob(Messages.NewsContentProvider_REFRESH_SECTION_AFTER_DELETE) {
						public IStatus runProtectedInUI(IProgressMonitor monitor) {
							boolean blockedSlideout = false;
							if (!monitor.isCanceled() && !viewer.getControl().isDisposed() && !viewer.getControl().getDisplay().isDisposed()) {
								 
								NewsItem[] items = event.getRemovedNews();
								// The row count is read before anything is removed, so the
								// comparison with the number of removed items uses the table as it
								// was shown.
								int tableItems = viewer.getTable().getItemCount();
								
								try {
									for (int i = 0; i < items.length; i++) {
										NewsItem item = items[i];
										if (fChannelManager.isChannelSelected(event.getChannel())) {
											// A bin comes back only when its last item was
											// removed, so a row is taken out of the viewer only
											// once its bin is empty.
											GenericAggregationBin aggBin = removeNewsItemFromBin(item);
											if (aggBin != null && !viewer.getControl().isDisposed()) {
												if (viewer instanceof NewsTableViewer) {
													// Block the slideout once when the user removes all shown items
													if (items.length >= tableItems && event.isUserInitiated()) {
														((NewsTableViewer)viewer).setBlockSlideoutOnce(true);
														blockedSlideout = true;
													}
													viewer.remove(aggBin);
												} else {
													viewer.remove(aggBin);
												}
											}
										}								
									}
								}
								finally {
									// The finally block clears the one-shot slideout block even if
									// a removal throws, so it does not stay set for later
									// removals.
									if (blockedSlideout && viewer instanceof NewsTableViewer) {
										((NewsTableViewer) viewer).setBlockSlideoutOnce(false);
									}

									if (!viewer.getControl().isDisposed()) {
										fSectionSite.onContentChange();
									}
								}
							}
							return Status.OK_STATUS;
						}
					};
					job.setSystem(true);
					job.schedule();
				}

			}

			public void newsStateChanged(final NewsEvent event) {
				if (fViewer == null || fViewer.getControl().isDisposed()) {
					return;
				}
				if (fViewer instanceof TableViewer) {
					final TableViewer viewer = (TableViewer) fViewer;
					Display display = viewer.getTable().getDisplay();
					if (display.isDisposed()){
						return;
					}

					display.asyncExec(new Runnable() {
						public void run() {
							// Viewers and items associated with it may have been disposed
							// before this event was processed by UI thread
							if (!viewer.getTable().isDisposed()) {
								NewsItem[] changedItems = event.getChangedNews();								
								List<Object> objToUpdate = new ArrayList<Object>(changedItems.length);

								for (int i = 0; i < changedItems.length; i++) {
									NewsItem item = changedItems[i];
									if (fChannelManager.isChannelSelected(item.getChannel())) {
										String itemKey = generateKey(item);
										if (fAggBins.containsKey(itemKey)) {
											objToUpdate.add(fAggBins.get(itemKey));
										}
									}
								}
								if (!objToUpdate.isEmpty()) {
									// Up to 10 changed bins are updated in place for the "filter"
									// property; with 11 or more the whole viewer is refreshed.
									if (objToUpdate.size() <= 10) {
										viewer.update(objToUpdate.toArray(), new String[]{"filter"}); //$NON-NLS-1$
									}
									else {
										viewer.refresh();
									}
								}
							}

							fSectionSite.onContentChange();
						}
					});
				}
			}



		};

		// register the listener
		FeedManager.getDefault().addNewsListener(fNewsListener);        	
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Clearing the bins on each new input makes the next getElements rebuild them from the
		// channels.
		fViewer = viewer;
		if (fAggBins != null) {
			fAggBins.clear();
		}
	}
	
	/**
	 * Remove the NewsItem from the bin
	 */
	private GenericAggregationBin removeNewsItemFromBin(NewsItem item) {
		String itemKey = generateKey(item);
		// Keys with no bin return null, and so does a bin that still holds items after the
		// removal.
		if (fAggBins.containsKey(itemKey)) {
			GenericAggregationBin aggBin = fAggBins.get(itemKey);
			aggBin.remove(item);
			if (aggBin.getSize() == 0) {
				fAggBins.remove(itemKey);
				return aggBin;
			}
		}
		return null;
	}

}
