/*
 * Shows feed news rows in a dashboard table, where a row may be a GenericAggregationBin that
 * groups several NewsItem objects. Selecting exactly one bin row opens a slideout that lists the
 * bin's items by publish date. Opening a row runs OpenNewsAction on the item, or on the bin's most
 * recent item. On the gtk and carbon platforms a hover tooltip shows the item's title. A channel
 * listener registered with FeedManager in the constructor refreshes the table on the display
 * thread when an edit asks for a redraw, and dispose removes it.
 */
package com.ibm.team.feed.ui.internal.dashboard;

import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.IChannelListener;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.feed.ui.internal.OpenNewsAction;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.jface.tooltip.INavigatorContent;
import com.ibm.team.jface.tooltip.NavigatorContentAdapter;
import com.ibm.team.jface.tooltip.SlideoutSupport;
import com.ibm.team.jface.tooltip.TooltipSupport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class NewsTableViewer extends TableViewer {

	private SlideoutSupport fSlideoutSupport;
	/**
	 * When true, the next slideout request returns no content and clears the flag, so exactly one
	 * selection change skips the slideout.
	 */
	private boolean fBlockSlideoutOnce;
	
	private ISectionSite fSectionSite;
	private IChannelListener fChannelListener;

	private static boolean fgIsMac = "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$
	private static boolean fgIsLinux = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$

	private static final int BASE_WIDTH = 240;
	
	private static final float SIDE_RATIO = .4f;

	private static final String BUILD_CATEGORY = "com.ibm.team.build.category.BuildResultChanged"; //$NON-NLS-1$

	public NewsTableViewer(
			final ISectionSite sectionSite,
			Table table) {
		super(table);
		fSectionSite = sectionSite;

		fSlideoutSupport = new SlideoutSupport(getTable(), this, sectionSite.getName(), true, true) {
			protected INavigatorContent convertSelectionToNavigatorContent(ISelection selection) {
				// A slideout is built only when exactly one row is selected; no selection or
				// several selected rows give null.
				if(getTable().getSelection().length != 1) {
					return null;
				}
			
				if(fBlockSlideoutOnce) {
					fBlockSlideoutOnce = false;
					return null;
				}
				
				final Object data = getTable().getSelection()[0].getData();
				if(data instanceof GenericAggregationBin) {
					final GenericAggregationBin bin = (GenericAggregationBin) data;
					List<NewsItem> items = bin.getItems();
					// Sorts the list the bin returns by ascending publish date, so the loop below
					// meets the oldest unread item first and the slideout lists items oldest
					// first.
					Collections.sort(items, new Comparator<NewsItem>() {
						public int compare(NewsItem o1, NewsItem o2) {
							return o1.getPublishDate().compareTo(o2.getPublishDate());
						}
					});
					
					NewsItem firstUnreadItem = null;
					NewsItem current = (NewsItem) bin.getMostRecent();
					int unreadCount = 0;
					// Counts unread items and keeps the earliest unread one; for example, items
					// read, unread, unread give a count of 2 and the second item.
					for (NewsItem newsItem : items) {
						if(!newsItem.isIsRead()) {
							unreadCount ++;
							if(firstUnreadItem == null) {
								firstUnreadItem = newsItem;
							}
						}
					}
					
					// unless the most recent news item is a build notification,
					// show the first unread item in the ui.
					if(firstUnreadItem != null && !BUILD_CATEGORY.equals(current.getCategory())) {
						current = firstUnreadItem;
					}
					// The adapter gets the sorted items, the item to show first and the unread
					// count.
					return new NavigatorContentAdapter(items, current, unreadCount);
				}
				return null;
			}
			// A bin is opened through its most recent item; elements that are not a NewsItem after
			// this step open nothing.
			protected void openRequested(Object element) {
				if(element instanceof GenericAggregationBin) {
					element = ((GenericAggregationBin) element).getMostRecent();
				}
				if(element instanceof NewsItem) {					
					new OpenNewsAction(NewsTableViewer.this.fSectionSite, (NewsItem) element).run();
				}
			}

		};
		
		// The title tooltip is installed only on gtk and carbon; on other platforms this
		// constructor adds no tooltip.
		if (fgIsLinux || fgIsMac) {
			new TooltipSupport(getTable(), false, false) {
				protected Object mapElement(int x, int y) {
					final Point point = new Point(x, y);
					final TableItem item = getTable().getItem(point);
					if (item == null)
						return null;

					final Rectangle bounds = item.getImageBounds(0);
					if (bounds.isEmpty()) {
						bounds.width = 16;
						bounds.height = 16;
					}

					setUseBrowser(false);

					final Object data = item.getData();
					// For a bin the hovered element is its most recent item, and getMarkup then
					// shows that item's title; anything that is not a NewsItem gets null markup.
					if(data instanceof GenericAggregationBin) {
						final GenericAggregationBin bin = (GenericAggregationBin) data;
						Object mostRecent = bin.getMostRecent();					
						return mostRecent;
					}
				
					return data;
				}

				protected String getMarkup(Object element, boolean isFocus) {
					if (!(element instanceof NewsItem))
						return null;
					
					final NewsItem newsItem = (NewsItem) element;
					return newsItem.getTitle();
				}
			}.setPreferredHoverSize(new Point(BASE_WIDTH, 96));
		}
	
		// The listener is registered last, after both supports exist; dispose removes this same
		// listener instance.
		initChannelListener();
	}

	void setBlockSlideoutOnce() {
		this.fBlockSlideoutOnce = true;
	}

	void setBlockSlideoutOnce(boolean blockSlideoutOnce) {
		this.fBlockSlideoutOnce = blockSlideoutOnce;
	}

	public void setSelectionToWidget(ISelection selection, boolean reveal) {
		super.setSelectionToWidget(selection, reveal);
	}

	public Object[] getFilteredChildren(Object parent) {
		return super.getFilteredChildren(parent);
	}

	public SlideoutSupport getSlideoutSupport() {
		return fSlideoutSupport;
	}

	public void dispose() {
		FeedManager.getDefault().removeChannelListener(fChannelListener);
	}

	/**
	 * Keeps a selection after a removal. If the removed element was the only selected one, the row
	 * now at its old index is selected, or the row before it if the removed row was last. For
	 * example, with 3 rows and index 2 selected, removal leaves 2 rows, so index 1 is selected;
	 * with index 0 selected, the new index 0 is selected.
	 */
	public void remove(Object element) {
		int selectionIndex = -1;
		Table table2 = getTable();
		ISelection selection = getSelection();
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// The element is matched by identity, so an equal but distinct object does not keep
			// the selection.
			if(structuredSelection.size() == 1 && structuredSelection.getFirstElement() == element) {
				selectionIndex = table2.getSelectionIndex();
			}
		}
		super.remove(element);
		if(selectionIndex >= 0 && selectionIndex < table2.getItemCount()) {
			setSelection(new StructuredSelection(table2.getItem(selectionIndex).getData()));
		} else if(selectionIndex == table2.getItemCount() && table2.getItemCount() > 0) {
			setSelection(new StructuredSelection(table2.getItem(selectionIndex - 1).getData()));
		}
	}

	/**
	 * With a NewsFilter that filters by number, only the first five sorted children are returned;
	 * for example, 8 children give the first 5. Without such a filter, the full sorted result is
	 * kept.
	 */
	protected Object[] getSortedChildren(Object parent) {
		Object[] result = super.getSortedChildren(parent);
		for (int i = 0; i < getFilters().length; i++) {
			ViewerFilter filter = (ViewerFilter) getFilters()[i];
			if (filter instanceof NewsFilter) {
				NewsFilter newsFilter = (NewsFilter) filter;
				if (newsFilter.isFilterByNumber() && result.length > 5) {
					Object[] cutResult = new Object[5];
					System.arraycopy(result, 0, cutResult, 0, 5);
					return cutResult;
				}
			}
		}
		return result;
	}

	private void initChannelListener() {
		fChannelListener = new IChannelListener() {
			
			public void channelStatusChanged(ChannelEvent event) {
			}

			public void channelEdited(ChannelEvent event) {
				// Only edits flagged for redraw refresh the table; status changes do nothing.
				if (event.redraw) {
					refreshAsynced();
				}
			}
		};
		FeedManager.getDefault().addChannelListener(fChannelListener);
	}
	
	/**
	 * Posts the refresh to the display thread with asyncExec. Disposal is checked before posting
	 * and again inside the runnable, because the table can be disposed before the runnable runs.
	 */
	private void refreshAsynced() {
		if (!getTable().getDisplay().isDisposed())
			getTable().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!getTable().isDisposed()) {
						refresh();
						getTable().redraw();
					}
				}
			});
	}


}
