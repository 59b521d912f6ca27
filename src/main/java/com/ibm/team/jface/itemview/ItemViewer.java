/*
 * Renders the viewer's input as an HTML page inside an SWT Browser and keeps expand/collapse,
 * scroll and read state in step between the page and Java. refresh asks the content provider for
 * elements and runs them through the registered filters. It then indexes them by hash-code string
 * in fIdToItemMap, groups them with HistoryBin, and writes the page that generateBody, generateCSS
 * and generateJS build into the browser. Script in the page reports user actions with
 * communicateToJava, and the CommunicatableBrowser callback hands them to onCallback, which
 * updates fExpandedItems, fExpandedGroups, fScrollposY or read trackers so the next refresh draws
 * the same state. update later patches read-state fonts, icons and visibility in the live page
 * without reloading it. Both providers must be set before refresh draws anything, and setInput
 * needs the content provider.
 */
package com.ibm.team.jface.itemview;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.rcp.core.HistoryBin;
import com.ibm.team.foundation.rcp.core.HistoryItem;
import com.ibm.team.foundation.rcp.core.IReadStateTracker;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.jface.BrowserLocationListener;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.util.LoggingUIJob;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.tooltip.BrowserTooltipSupport;
import com.ibm.team.jface.util.CommunicatableBrowser;
import com.ibm.team.repository.common.util.NLS;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A JFace-like viewer for rendering arbitrary structures into web-enabled
 * format.
 * 
 */
public class ItemViewer extends Viewer {

	// /////////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	// /////////////////////////////////////////////////////////////////////

	public static final int MODE_SIMPLE = 0;
	/**
	 * The constructor treats the mode argument as bit flags, so MODE_TIMELINE |
	 * MODE_SHOWMARKALLREADACTION (value 3) selects timeline layout and also shows the
	 * mark-all-read link.
	 */
	public static final int MODE_TIMELINE = 1;

	/**
	 * Read only in the constructor: this bit is removed from fMode and kept separately in
	 * fShowMarkAllReadAction.
	 */
	static final int MODE_SHOWMARKALLREADACTION = 2;

	/**
	 * In timeline mode every group except the first shows this many elements and hides the rest
	 * behind a show-all link; for example, a group of 8 shows 5 and folds 3.
	 */
	private static final int MAX_ITEMS_PER_HISTORY = 5;

	/**
	 * Callback id that savePageYOffset uses to send the page's vertical offset; onCallback stores
	 * it in fScrollposY, and hookControl scrolls back to it after each load.
	 */
	private static final String CALLBACK_PAGE_OFFSET = "pageYOffset"; //$NON-NLS-1$

	/**
	 * Item callbacks carry the element id, which is the element's hash code as a string, the same
	 * key refresh uses in fIdToItemMap.
	 */
	private static final String CALLBACK_ITEM_EXPANDED = "itemExpanded"; //$NON-NLS-1$
	private static final String CALLBACK_ITEM_COLLAPSED = "itemCollapsed"; //$NON-NLS-1$
	/**
	 * Group callbacks carry the container id "<groupIndex>showMoreContainer" that generateBody
	 * writes and later checks in fExpandedGroups.
	 */
	private static final String CALLBACK_GROUP_EXPANDED = "groupExpanded"; //$NON-NLS-1$
	private static final String CALLBACK_GROUP_COLLAPSED = "groupCollapsed"; //$NON-NLS-1$

	/**
	 * The script sends both of these with a single-space value, and onCallback ignores that value.
	 */
	private static final String CALLBACK_MARK_ALL_READ = "markAllRead"; //$NON-NLS-1$
	private static final String CALLBACK_TOGGLE_EXPAND_ALL = "toggleExpandAll"; //$NON-NLS-1$

	/**
	 * This string is also written into renderItem's onClick as a script function name, so it has
	 * to match the toggleRead function that generateJS defines.
	 */
	private static final String CALLBACK_TOGGLE_READ = "toggleRead"; //$NON-NLS-1$
	private static final String CALLBACK_MARK_READ = "markRead"; //$NON-NLS-1$

	/**
	 * A title that starts with this prefix is drawn without it and with the sparkle image placed
	 * in front.
	 */
	private static final String NEW_ITEM_INDICATOR = "*"; //$NON-NLS-1$

	// /////////////////////////////////////////////////////////////////////
	//
	// Members
	//
	// /////////////////////////////////////////////////////////////////////

	/** The mode */
	private int fMode;

	/**
	 * Comes from the MODE_SHOWMARKALLREADACTION bit and decides whether renderMetaBox adds the
	 * mark-all-read link.
	 */
	private boolean fShowMarkAllReadAction;

	/** The parent Composite that this viewer was constructed on */
	private Composite fParent;

	/** The underlying browser that is used for the rendering */
	private Browser fBrowser;

	/** An URL to an image for collapsing */
	private String fCollapseImgUrl;

	/** An URL to an image for expanding */
	private String fExpandImgUrl;

	/** An URL to an image for a spacer */
	private String fSpacerImgUrl;

	/** An URL to an image for marking as read */
	private String fMarkReadImgUrl;

	/** An URL to an image for marking as unread */
	private String fMarkUnreadImgUrl;

	/** An URL to an image for highlighting new items */
	private String fSparkleImgUrl;

	/** Title color as RGB */
	private RGB fTitleRGB;

	/** Outline color as RGB */
	private RGB fOutlineRGB;

	/** Gradient color as RGB */
	private RGB fGradientRGB;

	/** A formatter for dates */
	private DateFormat fMediumDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	/** A formatter for dates */
	private DateFormat fMediumDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

	/** Whether full content or just title is shown */
	private boolean fShowFullContent = false;

	/** The input to this viewer */
	private Object fInput;

	/** Mapping of IDs to items in the input */
	private Map fIdToItemMap = new HashMap();

	/** A sorter for the input */
	private ViewerSorter fSorter;

	/** A timeline filter for the input */
	private TimelineFilter fTimelineFilter;

	/** A full text search filter for the input */
	private FullTextSearchFilter fFullTextSearchFilter;

	/** The content provider */
	private IStructuredContentProvider fContentProvider;

	/** The filters in the viewer */
	private ArrayList fViewerFilters;

	/** The label provider */
	private IItemViewerLabelProvider fLabelProvider;

	/** The vertical scroll position */
	private int fScrollposY = 0;

	/** The total amount of input items (not filtered) */
	private int fTotalItems;

	/** IDs of expanded items, by HTML identifier */
	private List fExpandedItems = new ArrayList();

	/** IDs of expanded history groups, by HTML identifier */
	private List fExpandedGroups = new ArrayList();

	// /////////////////////////////////////////////////////////////////////
	//
	// Constructor
	//
	// /////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 * @param parent The parent composite
	 * @param style See {@link Browser}
	 * @param mode The rendering mode 
	 */
	public ItemViewer(Composite parent, int style, int mode) {
		// Passes a null context, which hookControl hands on to BrowserLocationListener.
		this(parent, null, style, mode);
	}

	/**
	 * Constructor.
	 * @param parent The parent composite
	 * @param style See {@link Browser}
	 * @param mode The rendering mode 
	 * @param context A custom context provider 
	 */
	public ItemViewer(Composite parent, ContextProvider context, int style, int mode) {
		fParent = parent;
		// Only the MODE_TIMELINE bit counts here; any other value maps to MODE_SIMPLE, so a mode
		// of 2 gives simple layout with the mark-all-read link.
		fMode = ((mode & MODE_TIMELINE) == 0) ? MODE_SIMPLE : MODE_TIMELINE;
		fShowMarkAllReadAction = (mode & MODE_SHOWMARKALLREADACTION) != 0;
		// The anonymous subclass sends every message from the page to onCallback; the Browser it
		// wraps becomes this viewer's control and the target of every setText and execute call.
		CommunicatableBrowser comBrowser = new CommunicatableBrowser(fParent, style) {
			public void callback(String id, String value) {
				onCallback(id, value);
			}
		};
		fBrowser = comBrowser.getBrowser();

		// add support for tooltips
		new BrowserTooltipSupport(fBrowser, true, true);

		// The listeners are attached before any content is set, so the first setText in refresh
		// already triggers the scroll restore.
		hookControl(comBrowser.getBrowser(), context);

		// These URLs are built once and embedded both in the rendered HTML and in the script from
		// generateJS, so icons swapped later by the page or by update match the ones renderItem
		// drew.
		fCollapseImgUrl = JazzResources.createResourceURL("com.ibm.team.jface", "icons/html/collapse.gif", true);//$NON-NLS-1$ //$NON-NLS-2$
		fExpandImgUrl = JazzResources.createResourceURL("com.ibm.team.jface", "icons/html/expand.gif", true);//$NON-NLS-1$ //$NON-NLS-2$
		fSpacerImgUrl = JazzResources.createResourceURL("com.ibm.team.jface", "icons/html/spacer.gif", true);//$NON-NLS-1$ //$NON-NLS-2$
		fMarkReadImgUrl = JazzResources.createResourceURL("com.ibm.team.jface", "icons/html/feeditem_unread.gif", true);//$NON-NLS-1$ //$NON-NLS-2$
		fMarkUnreadImgUrl = JazzResources.createResourceURL("com.ibm.team.jface", "icons/html/feeditem_read.gif", true);//$NON-NLS-1$//$NON-NLS-2$
		fSparkleImgUrl = JazzResources.createResourceURL("com.ibm.team.jface", "icons/html/newinfo_obj.gif", true);//$NON-NLS-1$//$NON-NLS-2$

		// generateCSS and renderMetaBox turn these colors into CSS through MarkupUtil.toCSS.
		fTitleRGB = JazzResources.getRGB("com.ibm.team.jface.itemview.TitleColor"); //$NON-NLS-1$
		fOutlineRGB = JazzResources.getRGB("com.ibm.team.jface.itemview.OutlineColor"); //$NON-NLS-1$
		fGradientRGB = JazzResources.getRGB("com.ibm.team.jface.itemview.GradientColor"); //$NON-NLS-1$		
	}

	/**
	 * Hooks up given control that was created in constructor
	 * @param control
	 * @param context A custom context provider, or <code>null</code>.
	 */
	protected void hookControl(Control control, ContextProvider context) {
		((Browser) control).addLocationListener(new BrowserLocationListener(context));
		((Browser) control).addLocationListener(new LocationAdapter() {

			// Each time the browser finishes a location change, which includes the setText in
			// refresh, the page scrolls back to the last offset the script reported, so a
			// re-render keeps the user's place.
			public void changed(LocationEvent event) {
				// The event can arrive while the widget is being disposed, and execute on a
				// disposed browser would fail.
				if (!fBrowser.isDisposed())
					fBrowser.execute("window.scrollTo(0," + fScrollposY + ");"); //$NON-NLS-1$ //$NON-NLS-2$
			};
		});
	}

	/**
	 * Adds a filter to the viewer.
	 * 
	 * @param filter
	 *            The filter to add
	 */
	public void addFilter(ViewerFilter filter) {
		// Same as the two-argument form with refresh on.
		addFilter(filter, true);
	}

	/**
	 * Adds a filter to the viewer.
	 * 
	 * @param filter
	 *            The filter to add
	 * @param refresh
	 *            Whether the viewer must be refreshed
	 */
	public void addFilter(ViewerFilter filter, boolean refresh) {
		// Keeps a typed reference so renderMetaBox can describe the active date range or search
		// text; if several filters of one of these types are added, only the most recent is
		// referenced here.
		if (filter instanceof TimelineFilter) {
			fTimelineFilter = (TimelineFilter) filter;
		} else if (filter instanceof FullTextSearchFilter) {
			fFullTextSearchFilter = (FullTextSearchFilter) filter;
		}

		// Created lazily; null means no filter was ever added, and getFilteredElements and
		// getFilters treat that as no filtering.
		if (fViewerFilters == null)
			fViewerFilters = new ArrayList();
		// Adding the same filter twice is a no-op and triggers no refresh.
		if (!fViewerFilters.contains(filter)) {
			fViewerFilters.add(filter);
			if (refresh)
				refresh();
		}
	}

	/**
	 * Removes the filter from the viewer.
	 * 
	 * @param filter
	 *            The filter to remove
	 */
	public void removeFilter(ViewerFilter filter) {
		// The page is re-rendered only when the filter was actually in the list.
		if (fViewerFilters != null)
			if (fViewerFilters.remove(filter))
				refresh();
		// The typed reference is cleared whenever the filter has that type, even if it was not in
		// the list.
		if (filter instanceof TimelineFilter) {
			fTimelineFilter = null;
		} else if (filter instanceof FullTextSearchFilter) {
			fFullTextSearchFilter = null;
		}
	}

	/**
	 * Sets a sorter on the viewer.
	 * 
	 * @param sorter
	 *            The sorter to set
	 */
	public void setSorter(ViewerSorter sorter) {
		// The change shows at once; getSortedElements applies the sorter inside each history
		// group, not across groups.
		fSorter = sorter;
		refresh();
	}

	/**
	 * Returns the current sorter.
	 */
	public ViewerSorter getSorter() {
		return fSorter;
	}

	/**
	 * Sets the label provider.
	 * 
	 * @param provider
	 *            The provider to use
	 */
	public void setLabelProvider(IItemViewerLabelProvider provider) {
		// Does not refresh, and refresh does nothing while this provider is null.
		fLabelProvider = provider;
	}

	/**
	 * Collapses all items.
	 */
	public void collapseAll() {
		// Does nothing before the browser exists or after it is disposed.
		if (fBrowser == null || fBrowser.isDisposed()) {
			return;
		}
		// The flag drives the next refresh, where renderItem collapses every item and
		// renderMetaBox shows the expand-all text, and it tells onCallback which way the
		// toggle-all link should go.
		fShowFullContent = false;
		StringBuilder buf = new StringBuilder();
		// The keys of fIdToItemMap are the element ids written by renderItem, so every visible
		// item gets a collapse() call; each call reports itemCollapsed back, which removes the id
		// from fExpandedItems.
		for (Iterator iter = fIdToItemMap.keySet().iterator(); iter.hasNext();) {
			String id = (String) iter.next();
			buf.append("collapse(").append(id).append(");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// All calls go to the browser as one script; an empty map sends an empty script.
		fBrowser.execute(buf.toString());
	}

	/**
	 * Expands all items.
	 */
	public void expandAll() {
		if (fBrowser == null || fBrowser.isDisposed()) {
			return;
		}
		// Mirrors collapseAll; each expand() call reports itemExpanded, which adds the id to
		// fExpandedItems.
		fShowFullContent = true;
		StringBuilder buf = new StringBuilder();
		for (Iterator iter = fIdToItemMap.keySet().iterator(); iter.hasNext();) {
			String id = (String) iter.next();
			buf.append("expand(").append(id).append(");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		fBrowser.execute(buf.toString());
	}

	/**
	 * Toggles the state of all items.
	 */
	public void toggleExpandAll() {
		if (fBrowser == null || fBrowser.isDisposed()) {
			return;
		}
		// Runs the in-page toggleExpandAll, which swaps the link text and calls back with
		// toggleExpandAll; onCallback then picks collapseAll or expandAll from fShowFullContent.
		fBrowser.execute("javascript:toggleExpandAll()"); //$NON-NLS-1$
	}

	/**
	 * Returns the elements sorted according to the current settings.
	 * 
	 * @param elements
	 *            A raw array
	 * @return the sorted array
	 */
	private Object[] getSortedElements(Object[] elements) {
		// With no sorter the group's order from HistoryBin stays as it is.
		if (fSorter == null)
			return elements;
		// Sorts the given array in place, and that same array is returned.
		fSorter.sort(this, elements);
		return elements;
	}

	private void onCallback(String id, String value) {
		// Dispatches on the callback id; an id that matches none of the constants is ignored.
		if (CALLBACK_PAGE_OFFSET.equals(id)) {
			try {
				// Input that is not a number resets the remembered position to the top.
				fScrollposY = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				fScrollposY = 0;
			}
		} else if (CALLBACK_ITEM_EXPANDED.equals(id)) {
			// The lists act as sets, so repeated expand reports add no duplicates.
			if (!fExpandedItems.contains(value))
				fExpandedItems.add(value);
		} else if (CALLBACK_ITEM_COLLAPSED.equals(id)) {
			fExpandedItems.remove(value);
		} else if (CALLBACK_GROUP_EXPANDED.equals(id)) {
			if (!fExpandedGroups.contains(value))
				fExpandedGroups.add(value);
		} else if (CALLBACK_GROUP_COLLAPSED.equals(id)) {
			fExpandedGroups.remove(value);
		} else if (CALLBACK_MARK_READ.equals(id)) {
			// value is an element id; an unknown id gives null, getReadStateTracker returns null
			// for it, and nothing happens.
			Object obj = fIdToItemMap.get(value);
			IReadStateTracker tracker = getReadStateTracker(obj);
			if (tracker != null) {
				// Marks read only when the item is still unread, so clicking a link that was
				// already read leaves it unchanged.
				if (!tracker.isMarkedRead()) {
					tracker.markRead();
				}
			}
		} else if (CALLBACK_TOGGLE_READ.equals(id)) {
			Object obj = fIdToItemMap.get(value);
			IReadStateTracker tracker = getReadStateTracker(obj);
			if (tracker != null) {
				if (tracker.isMarkedRead()) {
					tracker.markUnread();
				} else {
					tracker.markRead();
				}
			}
		} else if (CALLBACK_TOGGLE_EXPAND_ALL.equals(id)) {
			// Uses the Java flag, not the page's link text, to decide the direction.
			if (fShowFullContent) {
				collapseAll();
			} else {
				expandAll();
			}
		} else if (CALLBACK_MARK_ALL_READ.equals(id)) {
			// Only elements in fIdToItemMap, which holds the filtered elements, are affected.
			// NewsItems are collected for one batch call to FeedManager; other objects are marked
			// one by one through their read tracker.
			List actualNewsItems = new ArrayList();
			Collection visibleNews = fIdToItemMap.values();
			for (Iterator iter = visibleNews.iterator(); iter.hasNext();) {
				Object news = iter.next();
				if (news instanceof NewsItem)
					actualNewsItems.add(news);
				else {
					IReadStateTracker tracker = getReadStateTracker(news);
					if (tracker != null) {
						if (!tracker.isMarkedRead()) {
							tracker.markRead();
						}
					}
				}
			}
			// Runs even when no NewsItem was found, in which case it passes an empty array.
			FeedManager.getDefault().setRead(
					(NewsItem[]) actualNewsItems.toArray(new NewsItem[actualNewsItems.size()]), true);
		}
	}

	/**
	 * Adaptable objects are asked for the tracker directly; anything else goes through the
	 * platform adapter manager. A null object returns null without any lookup.
	 */
	private IReadStateTracker getReadStateTracker(Object obj) {
		if (obj == null)
			return null;
		if (obj instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) obj;
			return (IReadStateTracker) adaptable.getAdapter(IReadStateTracker.class);
		} else {
			IAdapterManager manager = Platform.getAdapterManager();
			return (IReadStateTracker) manager.getAdapter(obj, IReadStateTracker.class);
		}
	}

	/**
	 * Draws every non-empty HistoryBin group in order, preceded by the meta box. The shared head
	 * map is given to each ItemViewerLabel and later passed by refresh to
	 * HTMLGenerator.getHeadDefinitions. The loop index i becomes both the group's id prefix and
	 * the historyItemType argument of renderItem.
	 */
	private void generateBody(StringBuilder body, Object[] item, HashMap head) {
		renderMetaBox(body);
		for (int i = 0; i < item.length; i++) {
			HistoryItem historyItem = (HistoryItem) item[i];
			// An empty group draws nothing, not even its timeline date box.
			if (historyItem.getItemCount() == 0)
				continue;
			if (fMode == MODE_TIMELINE) {
				renderTimelineDateBox(body, historyItem);
			}
			Object[] elements = getSortedElements(historyItem.getItems());
			for (int j = 0; j < elements.length; j++) {
				Object element = elements[j];
				ItemViewerLabel label = new ItemViewerLabel(head);
				fLabelProvider.updateLabel(label, element);
				// An aggregation bin takes the id of its most recent item, which matches the key
				// refresh used, so renderItem's read-state lookup and later callbacks find the
				// same object.
				int id = element instanceof GenericAggregationBin ? ((GenericAggregationBin) element).getMostRecent()
						.hashCode() : element.hashCode();
				// Group expansion is remembered by position i, so after a refresh whatever group
				// lands at the same index opens or stays closed.
				boolean showGroup = fExpandedGroups.contains(i + "showMoreContainer"); //$NON-NLS-1$
				// Example: group i=2 with 8 elements. At j=5 the show-more link is written and a
				// container opens, hidden unless the group was expanded. Elements 5 to 7 go inside
				// it, and at j=7 the block below closes it. Group 0 is never folded.
				if (i != 0 && j == MAX_ITEMS_PER_HISTORY && fMode == MODE_TIMELINE) {
					renderShowMore(body, j, i, !showGroup);
					body.append("<div id=\"").append(i).append("showMoreContainer\" style=\"display:").append(showGroup ? "block" : "none") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					.append(";\">"); //$NON-NLS-1$
				}
				// Rows alternate white and light gray by their position j inside the group.
				body.append("<div id=\"").append(id).append("itemContainer\" style=\"margin-left: 5px; background-color: ").append(//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						j % 2 == 0 ? "white" : "rgb(245,245,245)").append(";\" class=\"item\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
				body.append("<table class=\"item\">\n"); //$NON-NLS-1$
				body.append("<tr>\n"); //$NON-NLS-1$
				body.append("<td class=\"item\">\n"); //$NON-NLS-1$
				renderItem(body, i, id, label, element);
				body.append("</td>\n"); //$NON-NLS-1$
				body.append("</tr>\n"); //$NON-NLS-1$
				body.append("</table>\n"); //$NON-NLS-1$
				body.append("</div>\n"); //$NON-NLS-1$
				// True only for the last element of a group that opened a container at j ==
				// MAX_ITEMS_PER_HISTORY; a group of exactly 5 never opens one, so it never closes
				// one.
				if (i != 0 && j + 1 == elements.length && j >= MAX_ITEMS_PER_HISTORY && fMode == MODE_TIMELINE) {
					renderHideMore(body, j + 1, i, showGroup);
					body.append("</div>"); //$NON-NLS-1$
				}
			}
			// In timeline mode groups are separated by a line break.
			if (fMode != MODE_SIMPLE)
				body.append("<br/>\n"); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the "N of M" summary, where N is the filtered count (size of fIdToItemMap) and M is
	 * fTotalItems from before filtering. The message variant depends on whether a date range is
	 * selected and whether the search text is non-empty.
	 */
	private void renderMetaBox(StringBuilder body) {
		body.append("<div class=\"filteredVsTotalBox\">"); //$NON-NLS-1$
		boolean showDateFilter = fTimelineFilter != null && fTimelineFilter.getSelectedRange() != null;
		boolean showTextFilter = fFullTextSearchFilter != null && fFullTextSearchFilter.getSearchFilter() != null
				&& fFullTextSearchFilter.getSearchFilter().length() > 0;
		if (showDateFilter) {
			long start = fTimelineFilter.getSelectedRange().getStart();
			long end = fTimelineFilter.getSelectedRange().getEnd();
			if (showTextFilter) {
				body.append(NLS.bind(Messages.ItemViewer_SHOWING_N_OF_N_ITEMS_TEXT_DATE,
						new Integer(fIdToItemMap.size()),
						new Object[] { new Integer(fTotalItems), fFullTextSearchFilter.getSearchFilter(),
								fMediumDateFormat.format(new Date(start)), fMediumDateFormat.format(new Date(end)) }));
			} else {
				body.append(NLS.bind(Messages.ItemViewer_SHOWING_N_OF_N_ITEMS_DATE,
						new Integer(fIdToItemMap.size()),
						new Object[] { new Integer(fTotalItems), fMediumDateFormat.format(new Date(start)),
								fMediumDateFormat.format(new Date(end)) }));
			}
		} else {
			if (showTextFilter) {
				body.append(NLS.bind(Messages.ItemViewer_SHOWING_N_OF_N_ITEMS_TEXT,
						new Integer(fIdToItemMap.size()),
						new Object[] { new Integer(fTotalItems), fFullTextSearchFilter.getSearchFilter() }));
			} else {
				body.append(NLS.bind(Messages.ItemViewer_SHOWING_N_OF_N_ITEMS, new Integer(fIdToItemMap.size()),
						new Object[] { new Integer(fTotalItems) }));
			}
		}
		// The link text has to equal one of these two messages exactly, because the in-page
		// toggleExpandAll compares innerHTML with them; the id toggleExpandAll is how that script
		// finds the link.
		if (fShowFullContent) {
			String string = Messages.ItemViewer_COLLAPSE_ALL;
			body.append(" | <a id=\"toggleExpandAll\" style=\"text-decoration: underline; color: " //$NON-NLS-1$
			+ MarkupUtil.toCSS(fTitleRGB) + ";\" onclick=\"toggleExpandAll(); return false;\" href=\"\">") //$NON-NLS-1$ 
			.append(string).append("</a>"); //$NON-NLS-1$
		} else {
			String string = Messages.ItemViewer_EXPAND_ALL;
			body.append(" | <a id=\"toggleExpandAll\" style=\"text-decoration: underline; color: " //$NON-NLS-1$
			+ MarkupUtil.toCSS(fTitleRGB) + ";\" onclick=\"toggleExpandAll(); return false;\" href=\"\">") //$NON-NLS-1$ 
			.append(string).append("</a>"); //$NON-NLS-1$
		}
		// Present only when the viewer was created with the MODE_SHOWMARKALLREADACTION bit.
		if (fShowMarkAllReadAction) {
			String string = Messages.ItemViewer_MARK_NEWS_AS_READ;
			body.append(" | <a style=\"text-decoration: underline; color: " //$NON-NLS-1$
			+ MarkupUtil.toCSS(fTitleRGB) + ";\" onclick=\"markAllRead(); return false;\" href=\"\">") //$NON-NLS-1$ 
			.append(string).append("</a>"); //$NON-NLS-1$
		}
		body.append("</div>"); //$NON-NLS-1$
	}

	/**
	 * Writes the show-all row with id "<group>showMoreLink", visible while the group is folded.
	 * The background continues the row alternation from newsItemNumber; for example j=5 gives
	 * gray.
	 */
	private void renderShowMore(StringBuilder body, int newsItemNumber, int historyItemNumber, boolean visible) {
		body.append("<div style=\"display: ").append(visible ? "block" : "none").append( //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"; margin-left: 5px; background-color: ").append(//$NON-NLS-1$
				newsItemNumber % 2 == 0 ? "white" : "rgb(245,245,245)").append( //$NON-NLS-1$ //$NON-NLS-2$
				";\" class=\"item\" id=\"").append(historyItemNumber).append("showMoreLink\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		body.append("<table class=\"item\">\n"); //$NON-NLS-1$
		body.append("<tr>\n"); //$NON-NLS-1$
		body.append("<td class=\"item\">\n"); //$NON-NLS-1$
		body.append("<div class=\"showAll\">\n"); //$NON-NLS-1$
		String string = Messages.ItemViewer_SHOW_ALL_ITEMS;
		// The three ids passed here must match those in renderHideMore and generateBody, because
		// toggleVisibilityShowMore flips all three elements together.
		body.append("<a href=\"\" onClick=\"toggleVisibilityShowMore('").append(historyItemNumber).append( //$NON-NLS-1$
				"showMoreLink','").append(historyItemNumber).append("hideMoreLink','").//$NON-NLS-1$ //$NON-NLS-2$
		append(historyItemNumber).append("showMoreContainer'); return false;\">").append(//$NON-NLS-1$
				string).append("</a>\n"); //$NON-NLS-1$
		body.append("</div>\n"); //$NON-NLS-1$
		body.append("</td>\n"); //$NON-NLS-1$
		body.append("</tr>\n"); //$NON-NLS-1$
		body.append("</table>\n"); //$NON-NLS-1$
		body.append("</div>\n"); //$NON-NLS-1$
	}

	/**
	 * The counterpart row with id "<group>hideMoreLink", visible while the group is expanded;
	 * newsItemNumber is the group's element count, so its color follows the last row.
	 */
	private void renderHideMore(StringBuilder body, int newsItemNumber, int historyItemNumber, boolean visible) {
		body.append("<div style=\"display: ").append(visible ? "block" : "none").append( //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"; margin-left: 5px; background-color: ").append(//$NON-NLS-1$
				newsItemNumber % 2 == 0 ? "white" : "rgb(245,245,245)").append( //$NON-NLS-1$ //$NON-NLS-2$
				";\" class=\"item\" id=\"").append(historyItemNumber).append("hideMoreLink\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		body.append("<table class=\"item\">\n"); //$NON-NLS-1$
		body.append("<tr>\n"); //$NON-NLS-1$
		body.append("<td class=\"item\">\n"); //$NON-NLS-1$
		body.append("<div class=\"showAll\">\n"); //$NON-NLS-1$
		// The reduce text is bound with MAX_ITEMS_PER_HISTORY, so it states the size the group
		// folds back to.
		String str = NLS.bind(Messages.ItemViewer_REDUCE_TO_N_ITEMS, new Integer(MAX_ITEMS_PER_HISTORY), new Object[0]);
		body.append("<a href=\"\" onClick=\"toggleVisibilityShowMore('").append(historyItemNumber) //$NON-NLS-1$
				.append("showMoreLink','").append(historyItemNumber).append("hideMoreLink','").//$NON-NLS-1$ //$NON-NLS-2$
				append(historyItemNumber).append("showMoreContainer'); return false;\">").append(//$NON-NLS-1$
						str).append("</a>\n"); //$NON-NLS-1$
		body.append("</div>\n"); //$NON-NLS-1$
		body.append("</td>\n"); //$NON-NLS-1$
		body.append("</tr>\n"); //$NON-NLS-1$
		body.append("</table>\n"); //$NON-NLS-1$
		body.append("</div>\n"); //$NON-NLS-1$
	}

	/**
	 * Writes one item's header (toggle icon, images, read toggle, title, date) and its description
	 * div. The ids written here (id, id+"img", "itemimg"+id, "link"+id) are the names the
	 * generated script and update use to find the elements.
	 */
	private void renderItem(StringBuilder body, int historyItemType, int id, ItemViewerLabel label, Object element) {
		String elementId = String.valueOf(id);
		// An item opens when expand-all is on or the page earlier reported this id as expanded.
		boolean expandItem = fShowFullContent || fExpandedItems.contains(elementId);

		// A bin's id follows its most recent item, so it changes when a newer item arrives. If any
		// contained item's hash was recorded as expanded, that record moves to the bin's current
		// id, so the bin stays open after the change.
		if (!expandItem && element instanceof GenericAggregationBin) {
			GenericAggregationBin bin = (GenericAggregationBin) element;
			for (Iterator iter = bin.getItems().iterator(); iter.hasNext();) {
				Object item = (Object) iter.next();
				String hash = String.valueOf(item.hashCode());
				if (fExpandedItems.contains(hash)) {
					fExpandedItems.remove(hash);
					fExpandedItems.add(elementId);
					expandItem = true;
					break;
				}
			}
		}

		// A missing title or description falls back to a placeholder message, so both always
		// render text.
		String title = label.getTitle() != null ? label.getTitle() : Messages.ItemViewer_NO_TITLE;
		String link = label.getLink();
		Date date = label.getDate();
		String description = label.getDescription() != null ? label.getDescription()
				: Messages.ItemViewer_NO_DESCRIPTION;

		// header and title
		body.append("<div class=\"header\">\n"); //$NON-NLS-1$
		// The toggle link targets the description div with the same id and the icon with id+"img";
		// toggleVisibility reports the new state back to Java.
		body.append("<a href=\"\" onClick=\"toggleVisibility('").append(id).append("'); return false;\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		body.append("<img valign=\"center\" align=\"left\" id=\"").append(id).append("img\" src=\"").append( //$NON-NLS-1$ //$NON-NLS-2$
				!expandItem ? fExpandImgUrl : fCollapseImgUrl).append("\" border=\"0\" />\n"); //$NON-NLS-1$
		body.append("</a>\n"); //$NON-NLS-1$

		// image
		URL image = label.getImage();
		if (image != null) {
			body.append("<img"); //$NON-NLS-1$
			body.append(" style=\"padding: 0; margin: 0;\" align=\"left\" src=\""); //$NON-NLS-1$
			body.append(JazzResources.getConformingURL(image));
			body.append("\" />\n"); //$NON-NLS-1$
		}
		// secondary image
		URL image2 = label.getSecondaryImage();
		if (image2 != null) {
			body.append("<img title=\""); //$NON-NLS-1$
			body.append(label.getSecondaryImageTooltip());
			body.append("\" style=\"padding: 0; margin: 0;\" align=\"left\" src=\""); //$NON-NLS-1$
			body.append(JazzResources.getConformingURL(image2));
			body.append("\" />\n"); //$NON-NLS-1$
		}

		// A 1x1 spacer image comes before the read-state toggle.
		body.append("<img style=\"padding: 0; margin: 0;\" align=\"left\" src=\"").append(fSpacerImgUrl).append( //$NON-NLS-1$
				"\" height=\"1\" width=\"1\" />"); //$NON-NLS-1$
		// read state toggle
		Object item = fIdToItemMap.get(id + ""); //$NON-NLS-1$
		IReadStateTracker tracker = getReadStateTracker(item);
		if (tracker != null) {
			body.append("<a href=\"\" onClick=\""); //$NON-NLS-1$
			body.append(CALLBACK_TOGGLE_READ);
			body.append("('"); //$NON-NLS-1$
			body.append(id);
			body.append("'); return false;\">\n"); //$NON-NLS-1$
			String tooltip = Messages.ItemViewer_TOGGLE_READ_STATE;
			String imgurl;
			// A read item shows fMarkUnreadImgUrl and an unread one shows fMarkReadImgUrl; update
			// makes the same choice when it swaps the image by id "itemimg"+id.
			if (tracker.isMarkedRead()) {
				imgurl = fMarkUnreadImgUrl;
			} else {
				imgurl = fMarkReadImgUrl;
			}
			body.append("<img border=\"0\" style=\"padding: 0; margin: 0;\" align=\"left\" src=\""); //$NON-NLS-1$
			body.append(imgurl);
			body.append("\" id=\"itemimg"); //$NON-NLS-1$
			body.append(id);
			body.append("\" title=\""); //$NON-NLS-1$
			body.append(tooltip);
			body.append("\" />"); //$NON-NLS-1$
			body.append("</a>\n"); //$NON-NLS-1$
		}

		// For example, the title "* Build done" is shown as "Build done" with the sparkle image in
		// front.
		if (title.startsWith(NEW_ITEM_INDICATOR)) {
			title = title.substring(NEW_ITEM_INDICATOR.length()).trim();
			body.append("<img border=\"0\" style=\"padding: 0; margin: 0;\" align=\"left\" src=\"");//$NON-NLS-1$
			body.append(fSparkleImgUrl);
			body.append("\" title=\""); //$NON-NLS-1$
			body.append(Messages.ItemViewer_NEW);
			body.append("\" />"); //$NON-NLS-1$
		}

		String fontCSS = generateFontCSS(label);
		if (link != null) {
			// Clicking the title first reports markRead, so the item is marked read as the link
			// opens; the id "link"+id lets update change its font weight later.
			body.append("<a onclick=\"markRead('").append(id).append("'); \""); //$NON-NLS-1$//$NON-NLS-2$
			body.append(fontCSS);
			body.append(" id=\"link"); //$NON-NLS-1$
			body.append(id);
			body.append("\" href=\""); //$NON-NLS-1$
			body.append(link);
			body.append("\">"); //$NON-NLS-1$
			body.append(title);
			body.append("</a>\n"); //$NON-NLS-1$
		} else {
			body.append("<span "); //$NON-NLS-1$
			body.append(fontCSS);
			body.append(" >"); //$NON-NLS-1$
			body.append(title);
			body.append("</span>"); //$NON-NLS-1$
		}

		// date
		StringBuilder dateStr = new StringBuilder("<span class=\"date\">&nbsp;&nbsp;"); //$NON-NLS-1$
		// historyItemType receives the group index from generateBody, so items in group 0 show a
		// relative time from HistoryBin.getReadableTimeDif, and items in all later groups show a
		// medium date with short time.
		if (date != null && historyItemType == MODE_SIMPLE) {
			dateStr.append(HistoryBin.getReadableTimeDif(date)).append("</span>"); //$NON-NLS-1$
		} else if (date != null && historyItemType == MODE_TIMELINE) {
			dateStr.append(fMediumDateTimeFormat.format(date)).append("</span>"); //$NON-NLS-1$
		} else if (date != null) {
			dateStr.append(fMediumDateTimeFormat.format(date)).append("</span>"); //$NON-NLS-1$
		}
		body.append(dateStr.toString());
		body.append("</div>\n"); //$NON-NLS-1$

		// description
		String hideDescription = expandItem ? "" : "style=\"display:none;\""; //$NON-NLS-1$ //$NON-NLS-2$
		body.append("<div id=\"").append(id).append("\" class=\"content\" ").append(hideDescription).append( //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				" >\n"); //$NON-NLS-1$
		body.append(description);
		body.append("</div>\n"); //$NON-NLS-1$
	}

	/**
	 * Returns a complete style attribute with a trailing space, built from the label's font and,
	 * if set, its color. update searches this same string for font-weight.
	 */
	private String generateFontCSS(ItemViewerLabel label) {
		StringBuilder css = new StringBuilder("style=\""); //$NON-NLS-1$
		css.append(MarkupUtil.getFont(label.getFontName(), label.getFontHeight(), label.getFontStyle())).append(" "); //$NON-NLS-1$
		if (label.getColor() != null) {
			css.append("color: ").append(MarkupUtil.toCSS(label.getColor())).append("; "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		css.append("\" "); //$NON-NLS-1$
		return css.toString();
	}

	/**
	 * Writes the timeline header for one group: its name with the element count, then two 1-pixel
	 * separator lines styled in the outline and gradient colors.
	 */
	private void renderTimelineDateBox(StringBuilder strBuf, HistoryItem item) {
		strBuf.append("<table class=\"timelineBox\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n"); //$NON-NLS-1$
		strBuf.append("<tr class=\"timelineBox\" ><td class=\"timelineBox\" valign=\"baseline\">\n"); //$NON-NLS-1$

		strBuf.append("<div class=\"timelineBox\" id=\"").append(item.getName()).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		strBuf.append(item.getName());
		strBuf.append("</div>\n"); //$NON-NLS-1$

		strBuf.append("</td>\n<td valign=\"baseline\">\n"); //$NON-NLS-1$
		strBuf.append("<div class=\"timelineBoxSubTitle\">(").append(formatItemCount(item.getItemCount())).append( //$NON-NLS-1$
				")</div>"); //$NON-NLS-1$
		strBuf.append("</td>\n</tr>\n</table>\n"); //$NON-NLS-1$

		strBuf.append("<div class=\"timelineBoxSeparator1\"><img src=\"").append(fSpacerImgUrl).append( //$NON-NLS-1$
				"\" height=\"1\" /></div>\n"); //$NON-NLS-1$

		strBuf.append("<div class=\"timelineBoxSeparator2\"><img src=\"").append(fSpacerImgUrl).append( //$NON-NLS-1$
				"\" height=\"1\" /></div>\n"); //$NON-NLS-1$
	}

	/**
	 * Counts 0 and 1 use the singular message and every other count the plural one; for example 3
	 * formats ItemViewer_N_ITEMS_FOUND with 3.
	 */
	private String formatItemCount(int count) {
		String text = null;
		switch (count) {
		case 0:
			text = Messages.ItemViewer_N_ITEM_FOUND;
			break;
		case 1:
			text = Messages.ItemViewer_N_ITEM_FOUND;
			break;
		default:
			text = Messages.ItemViewer_N_ITEMS_FOUND;
		}
		return MessageFormat.format(text, new Object[] { new Integer(count) });
	}

	private void generateCSS(StringBuffer buf) {
		// All font sizes in the stylesheet derive from the first FontData of the JFace default
		// font.
		FontData defaultData = JFaceResources.getDefaultFont().getFontData()[0];
		buf.append("<style type=\"text/css\">\n"); //$NON-NLS-1$
		buf.append("body { margin-top: 0; padding-top: 0; }\n"); //$NON-NLS-1$
		buf.append("a { text-decoration: none; }\n"); //$NON-NLS-1$
		buf.append("a:link { color: #0000FF; text-decoration: none; }"); //$NON-NLS-1$
		buf.append("a:hover { color: #000080; text-decoration: underline; }"); //$NON-NLS-1$
		buf.append("a:visited { color: #0000FF; text-decoration: none; }\n"); //$NON-NLS-1$
		buf.append("div.showAll a { color: ").append(MarkupUtil.toCSS(fTitleRGB)).append("; }");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("div.showAll a:hover { text-decoration: underline; }\n"); //$NON-NLS-1$
		buf.append("div.showAll a:link { color: ").append(MarkupUtil.toCSS(fTitleRGB)).append( //$NON-NLS-1$
				"; text-decoration: none; }\n"); //$NON-NLS-1$
		buf.append("div.showAll a:visited { color: ").append(MarkupUtil.toCSS(fTitleRGB)).append( //$NON-NLS-1$
				"; text-decoration: none; }\n"); //$NON-NLS-1$
		buf.append("div.showAll a:visited:hover { color: ").append(MarkupUtil.toCSS(fTitleRGB)).append( //$NON-NLS-1$
				"; text-decoration: underline; }\n"); //$NON-NLS-1$
		buf.append("table { border-color: rgb(200,200,200); }\n"); //$NON-NLS-1$
		buf.append("td { border-color: rgb(200,200,200); } \n"); //$NON-NLS-1$
		buf.append("th { border-color: rgb(200,200,200); } \n"); //$NON-NLS-1$
		buf.append("tr { border-color: rgb(200,200,200); } \n"); //$NON-NLS-1$
		buf.append("table.timelineBox { padding: 0; margin: 0; }\n"); //$NON-NLS-1$
		buf.append("td.timelineBox { padding: 0; margin: 0; } \n"); //$NON-NLS-1$
		buf.append("th.timelineBox { padding: 0; margin: 0; } \n"); //$NON-NLS-1$
		buf.append("tr.timelineBox { padding: 0; margin: 0; } \n"); //$NON-NLS-1$
		buf.append("div.timelineBox { color: ").append(MarkupUtil.toCSS(fTitleRGB)).append( //$NON-NLS-1$
				"; padding-left: 5px; padding-top: 2px; padding-bottom: 3px; ");//$NON-NLS-1$
		// The group title is 3 points larger than the default font and bold; for example, a
		// default height of 9 gives 12.
		buf.append(MarkupUtil.getFont(defaultData.getName(), defaultData.getHeight() + 3, SWT.BOLD)).append( //$NON-NLS-1$
				" } \n"); //$NON-NLS-1$
		buf.append("div.timelineBoxSubTitle { color: ").append(MarkupUtil.toCSS(fTitleRGB)).append( //$NON-NLS-1$
				"; padding-top: 2px; padding-bottom: 3px; "); //$NON-NLS-1$
		buf.append(MarkupUtil.getFont(defaultData.getName(), defaultData.getHeight(), SWT.NORMAL)).append( //$NON-NLS-1$
				" } \n"); //$NON-NLS-1$
		buf.append(
				"div.timelineBoxSeparator1 { margin-left: 5px; width: 100%; height: 1px; background-color: ") //$NON-NLS-1$
				.append(MarkupUtil.toCSS(fOutlineRGB)).append("; }\n"); //$NON-NLS-1$
		buf.append(
				"div.timelineBoxSeparator2 { margin-left: 5px; width: 100%; height: 1px; background-color: ") //$NON-NLS-1$
				.append(MarkupUtil.toCSS(fGradientRGB)).append("; }\n"); //$NON-NLS-1$
		buf.append("table.changes { width: 100%; table-layout:fixed; word-wrap: break-word; }\n"); //$NON-NLS-1$
		buf.append("td.HistoryColumn0 { width: 10%; }\n"); //$NON-NLS-1$
		buf.append("td.HistoryColumn1 { width: 90%; }\n"); //$NON-NLS-1$
		buf.append("table.item { width: 98%; }\n"); //$NON-NLS-1$
		buf.append("div.header { padding-top: 2px; padding-bottom: 2px; } "); //$NON-NLS-1$
		buf.append("div.showAll { padding-top: 2px; padding-bottom: 2px; "); //$NON-NLS-1$
		buf.append(MarkupUtil.getFont(defaultData.getName(), defaultData.getHeight())).append( //$NON-NLS-1$
				" font-weight:bold;  }\n"); //$NON-NLS-1$
		buf.append("div.content { margin-left: 10px; padding: 10px; }\n"); //$NON-NLS-1$
		buf.append("span.date { color: gray; }\n"); //$NON-NLS-1$
		buf.append("div.filteredVsTotalBox { text-align: right; color: ").append(MarkupUtil.toCSS(fTitleRGB)).append(//$NON-NLS-1$
				"; padding: 0; margin: 0; ");//$NON-NLS-1$
		buf.append(MarkupUtil.getFont(defaultData.getName(), defaultData.getHeight())).append(" }\n"); //$NON-NLS-1$
		buf.append("del {\n"); //$NON-NLS-1$
		buf.append("  background-color: rgb(255,229,229);\n"); //$NON-NLS-1$
		buf.append("}\n"); //$NON-NLS-1$
		buf.append("ins {\n"); //$NON-NLS-1$
		buf.append("  background-color: rgb(229,242,229);\n"); //$NON-NLS-1$
		buf.append("}\n"); //$NON-NLS-1$
		buf.append("del img,\n"); //$NON-NLS-1$
		buf.append("ins img {\n"); //$NON-NLS-1$
		buf.append("  background-color: inherit;\n"); //$NON-NLS-1$
		buf.append("  max-width:98%;\n"); //$NON-NLS-1$
		buf.append("  padding-block:5px;\n"); //$NON-NLS-1$
		buf.append("  padding-inline:5px;\n"); //$NON-NLS-1$
		buf.append("}\n"); //$NON-NLS-1$
		buf.append("ins > table,\n"); //$NON-NLS-1$
		buf.append("del > table,\n"); //$NON-NLS-1$
		buf.append("ins > table td,\n"); //$NON-NLS-1$
		buf.append("del > table td,\n"); //$NON-NLS-1$
		buf.append("ins > table th,\n"); //$NON-NLS-1$
		buf.append("del > table th,\n"); //$NON-NLS-1$
		buf.append("ins > table caption,\n"); //$NON-NLS-1$
		buf.append("del > table caption {\n"); //$NON-NLS-1$
		buf.append("  background-color: inherit;\n"); //$NON-NLS-1$
		buf.append("}"); //$NON-NLS-1$
		buf.append("TD img { margin-top: 5px; max-width: 100%; display: flex; } \n"); //$NON-NLS-1$
		buf.append("TD img[alt] { width: fit-content; box-shadow: 3px 0px 3px 0px lightgrey; } \n"); //$NON-NLS-1$
		buf.append("td.HistoryColumn1 table { border-collapse: collapse; max-width: 100% !important; border: none; display: block; overflow-x: auto;}"); //$NON-NLS-1$
		buf.append("td.HistoryColumn1 table th { padding: 5px; font-weight: bold; border: 1px solid gray; word-break: normal; text-align: center; min-width: 10px; }"); //$NON-NLS-1$
		buf.append("td.HistoryColumn1 table td { border: 1px solid gray; padding: 5px; word-break: normal; min-width: 10px; }"); //$NON-NLS-1$
		buf.append("</style>\n"); //$NON-NLS-1$
	}

	private void generateJS(StringBuffer buf) {
		buf.append("<script type=\"text/javascript\">\n"); //$NON-NLS-1$
		buf.append("function communicateToJava(id, value) {\n\t"); //$NON-NLS-1$
		buf.append("window.status = 'comBrowser://' + id + '/' + value;\n"); //$NON-NLS-1$
		buf.append("window.status = '';\n"); //$NON-NLS-1$
		buf.append(" }\n"); //$NON-NLS-1$
		// Flips one item's description and icon and reports the new state, so fExpandedItems
		// matches what the user sees.
		buf.append("function toggleVisibility(nodeName) {\r\n  "); //$NON-NLS-1$
		buf.append("var node = document.getElementById(nodeName);\r\n  "); //$NON-NLS-1$
		buf.append("var img  = document.getElementById(nodeName + 'img');\r\n  "); //$NON-NLS-1$
		buf.append("if (node.style.display == 'none') {\r\n    "); //$NON-NLS-1$
		buf.append("node.style.display = 'block';\r\n    "); //$NON-NLS-1$
		buf.append("img.src ='").append(fCollapseImgUrl).append("';\r\n    ");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("communicateToJava('" + CALLBACK_ITEM_EXPANDED + "', nodeName);");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		buf.append("  } else {\r\n    "); //$NON-NLS-1$
		buf.append("node.style.display = 'none';\r\n    "); //$NON-NLS-1$
		buf.append("img.src ='").append(fExpandImgUrl).append("';\r\n    ");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("communicateToJava('" + CALLBACK_ITEM_COLLAPSED + "', nodeName);  ");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		buf.append("  }\r\n"); //$NON-NLS-1$
		buf.append("}\n"); //$NON-NLS-1$
		buf.append("function hideNode(nodeName) {\r\n  "); //$NON-NLS-1$
		buf.append("var node = document.getElementById(nodeName);\r\n  "); //$NON-NLS-1$
		buf.append("node.style.display = 'none';\r\n"); //$NON-NLS-1$
		buf.append("}\n"); //$NON-NLS-1$
		// Callers pass the element id, which onCallback uses as the key into fIdToItemMap.
		buf.append("function markRead(id) {\r\n  "); //$NON-NLS-1$
		buf.append("communicateToJava('" + CALLBACK_MARK_READ + "', id);");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		buf.append("}\n"); //$NON-NLS-1$
		buf.append("function toggleRead(id) {\r\n  "); //$NON-NLS-1$
		buf.append("communicateToJava('" + CALLBACK_TOGGLE_READ + "', id);");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		buf.append("}\n"); //$NON-NLS-1$
		buf.append("function markAllRead() {\r\n  "); //$NON-NLS-1$
		buf.append("communicateToJava('" + CALLBACK_MARK_ALL_READ + "', ' ');");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		buf.append("}\n"); //$NON-NLS-1$
		buf.append("function toggleExpandAll() {\r\n  "); //$NON-NLS-1$
		buf.append("var node = document.getElementById('toggleExpandAll');\r\n  "); //$NON-NLS-1$
		// Decides by comparing the link's current text with the collapse message, then swaps it
		// before telling Java to expand or collapse everything.
		buf.append("if (node.innerHTML == '").append(Messages.ItemViewer_COLLAPSE_ALL).append("') {\r\n    "); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("node.innerHTML = '").append(Messages.ItemViewer_EXPAND_ALL).append("';\r\n  "); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("} else {\r\n    "); //$NON-NLS-1$
		buf.append("node.innerHTML = '").append(Messages.ItemViewer_COLLAPSE_ALL).append("';\r\n  "); //$NON-NLS-1$ //$NON-NLS-2$
		buf.append("}\r\n  "); //$NON-NLS-1$
		buf.append("communicateToJava('" + CALLBACK_TOGGLE_EXPAND_ALL + "', ' ');");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		buf.append("}\n"); //$NON-NLS-1$
		// Flips the show link, the hide link and the group container together; only the
		// container's new state is reported, under the container id.
		buf.append("function toggleVisibilityShowMore(nodeName1, nodeName2, nodeName3) {\r\n  "); //$NON-NLS-1$
		buf.append("var node1 = document.getElementById(nodeName1);\r\n  "); //$NON-NLS-1$
		buf.append("var node2 = document.getElementById(nodeName2);\r\n  "); //$NON-NLS-1$
		buf.append("var node3 = document.getElementById(nodeName3);\r\n  "); //$NON-NLS-1$
		buf.append("if (node1.style.display == 'none') {\r\n    "); //$NON-NLS-1$
		buf.append("node1.style.display = 'block';\r\n  "); //$NON-NLS-1$
		buf.append("} else {\r\n    "); //$NON-NLS-1$
		buf.append("node1.style.display = 'none';\r\n  "); //$NON-NLS-1$
		buf.append("}\r\n  "); //$NON-NLS-1$
		buf.append("if (node2.style.display == 'none') {\r\n    "); //$NON-NLS-1$
		buf.append("node2.style.display = 'block';\r\n  "); //$NON-NLS-1$
		buf.append("} else {\r\n    "); //$NON-NLS-1$
		buf.append("node2.style.display = 'none';\r\n  "); //$NON-NLS-1$
		buf.append("}\r\n  "); //$NON-NLS-1$
		buf.append("if (node3.style.display == 'none') {\r\n    "); //$NON-NLS-1$
		buf.append("node3.style.display = 'block';\r\n    "); //$NON-NLS-1$
		buf.append("communicateToJava('" + CALLBACK_GROUP_EXPANDED + "', nodeName3);");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		buf.append("  } else {\r\n    "); //$NON-NLS-1$
		buf.append("node3.style.display = 'none';\r\n    "); //$NON-NLS-1$
		buf.append("communicateToJava('" + CALLBACK_GROUP_COLLAPSED + "', nodeName3);");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		buf.append("  }\r\n"); //$NON-NLS-1$
		buf.append("}"); //$NON-NLS-1$
		// Unlike toggleVisibility, collapse and expand set a fixed state, which lets collapseAll
		// and expandAll call them for every id no matter how each item currently looks.
		buf.append("function collapse(nodeName) {\r\n  "); //$NON-NLS-1$
		buf.append("var node = document.getElementById(nodeName);\r\n  "); //$NON-NLS-1$
		buf.append("var img = document.getElementById(nodeName + 'img');\r\n  "); //$NON-NLS-1$
		buf.append("node.style.display = 'none';\r\n  "); //$NON-NLS-1$
		buf.append("img.src ='").append(fExpandImgUrl).append("';\r\n");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append(" communicateToJava('" + CALLBACK_ITEM_COLLAPSED + "', nodeName);");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		buf.append("}\n"); //$NON-NLS-1$
		buf.append("function expand(nodeName) {\r\n  "); //$NON-NLS-1$
		buf.append("var node = document.getElementById(nodeName);\r\n  "); //$NON-NLS-1$
		buf.append("var img = document.getElementById(nodeName + 'img');\r\n  "); //$NON-NLS-1$
		buf.append("node.style.display = 'block';\r\n  "); //$NON-NLS-1$
		buf.append("img.src ='").append(fCollapseImgUrl).append("';\r\n");//$NON-NLS-1$ //$NON-NLS-2$
		buf.append(" communicateToJava('" + CALLBACK_ITEM_EXPANDED + "', nodeName);");//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		buf.append("}\n"); //$NON-NLS-1$
		// update calls these two functions to restyle an item in place after its read state
		// changes.
		buf.append("function updateLinkReadState(nodeName, font) {\r\n  "); //$NON-NLS-1$
		buf.append("var node = document.getElementById(nodeName);\r\n  "); //$NON-NLS-1$
		buf.append("node.style.fontWeight= font;\r\n"); //$NON-NLS-1$
		buf.append("}\n"); //$NON-NLS-1$
		buf.append("function updateImageReadState(nodeName, url) {\r\n  "); //$NON-NLS-1$
		buf.append("var img = document.getElementById(nodeName);\r\n  "); //$NON-NLS-1$
		buf.append("img.src= url;\r\n"); //$NON-NLS-1$
		buf.append("}\n"); //$NON-NLS-1$
		// On win32 the offset is read from document.body.scrollTop and on other platforms from
		// window.pageYOffset.
		if ("win32".equals(SWT.getPlatform())) {
			buf.append("function savePageYOffset() { communicateToJava('" + CALLBACK_PAGE_OFFSET + "', document.body.scrollTop); }\n"); //$NON-NLS-1$
		} else {
			buf.append("function savePageYOffset() { communicateToJava('" + CALLBACK_PAGE_OFFSET + "', window.pageYOffset); }\n"); //$NON-NLS-1$				
		}//$NON-NLS-1$ //$NON-NLS-2$
		buf.append("\n</script>\n"); //$NON-NLS-1$
	}

	// /////////////////////////////////////////////////////////////////////
	//
	// Abstract implementations
	//
	// /////////////////////////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.Viewer#getControl()
	 */
	public Control getControl() {
		// The Browser is the only control this viewer creates.
		return fBrowser;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.Viewer#getInput()
	 */
	public Object getInput() {
		return fInput;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.Viewer#getSelection()
	 */
	public ISelection getSelection() {
		// Selection is not tracked, so this is always the empty selection.
		return StructuredSelection.EMPTY;
	}

	/**
	 * Returns an array of filtered items.
	 * 
	 * @param obj
	 *            The array of objects
	 * @return The filtered array
	 */
	private Object[] getFilteredElements(Object[] obj) {
		// Filters run in the order they were added, each on the output of the one before; with
		// none registered the array is returned as it is.
		if (fViewerFilters == null)
			return obj;
		if (fViewerFilters != null) {
			for (Iterator iter = fViewerFilters.iterator(); iter.hasNext();) {
				ViewerFilter filter = (ViewerFilter) iter.next();
				obj = filter.filter(this, TreePath.EMPTY, obj);
			}
			return obj;
		}
		return obj;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.Viewer#getFilters()
	 */
	public ViewerFilter[] getFilters() {
		// Returns a new array each time, empty when no filter was ever added.
		if (fViewerFilters == null) {
			return new ViewerFilter[0];
		}
		ViewerFilter[] result = new ViewerFilter[fViewerFilters.size()];
		fViewerFilters.toArray(result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.Viewer#refresh()
	 */
	public void refresh() {
		// Does nothing until both providers are set or after the browser is disposed.
		if (fContentProvider == null || fLabelProvider == null || fBrowser.isDisposed())
			return;
		StringBuilder body = new StringBuilder();
		Object[] entities = fContentProvider.getElements(fInput);
		// The total is taken before filtering so the meta box can show filtered against total.
		fTotalItems = entities.length;
		entities = getFilteredElements(entities);

		// The map is rebuilt from the filtered elements only; elements with equal hash codes share
		// a key and the last one wins.
		fIdToItemMap.clear();
		for (int i = 0; i < entities.length; i++) {
			Object object = entities[i];
			if (object instanceof GenericAggregationBin) {
				// An aggregation bin is stored as its most recent item, so callbacks, renderItem
				// lookups and update all act on that item.
				object = ((GenericAggregationBin) object).getMostRecent();
			}
			fIdToItemMap.put(String.valueOf(object.hashCode()), object);
		}
		HistoryBin bin = new HistoryBin(entities);
		HashMap head = new HashMap();
		// The body is built before the head, because labels can fill the head map that
		// getHeadDefinitions reads a few lines below.
		generateBody(body, bin.getHistoryItems(), head);
		StringBuffer html = new StringBuffer();
		html.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n"); //$NON-NLS-1$
		if ("win32".equals(SWT.getPlatform())) { 
			// This comment line is written only on win32, before the html element.
			html.append("<!-- saved from url=(0014)about:internet -->\n");
		}
		html.append("<html>\n<head>\n"); //$NON-NLS-1$
		html.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n"); //$NON-NLS-1$
		HTMLGenerator.getHeadDefinitions(html, head);
		generateCSS(html);
		generateJS(html);
		// An empty result hides the scrollbars of the page body.
		String hideScrollbars = fIdToItemMap.size() == 0 ? "style=\"overflow: hidden; \"" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		html.append("</head>\n<body ").append(hideScrollbars).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		html.append(body.toString());
		html.append("</body>\n</html>\n"); //$NON-NLS-1$
		// Replacing the page fires the location listener from hookControl, which restores the
		// saved scroll position.
		fBrowser.setText(html.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.Viewer#setContentProvider(org.eclipse.jface.viewers.IContentProvider)
	 */
	public void setContentProvider(IStructuredContentProvider contentProvider) {
		fContentProvider = contentProvider;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.Viewer#setInput(java.lang.Object)
	 */
	public void setInput(Object input) {
		// Does not re-render; it resets expansion and scroll state, so the next refresh starts
		// collapsed at the top, and it needs the content provider to be set already.
		Object oldInput = fInput;
		fInput = input;
		fContentProvider.inputChanged(this, oldInput, input);
		fExpandedItems.clear();
		fExpandedGroups.clear();
		fScrollposY = 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.Viewer#setSelection(org.eclipse.jface.viewers.ISelection, boolean)
	 */
	public void setSelection(ISelection selection, boolean reveal) {
		// we don't support selection yet
	}

	/**
	 * Only sets the flag; the change shows on the next refresh.
	 */
	void setShowFullContent(boolean showFullContent) {
		fShowFullContent = showFullContent;
	}

	/**
	 * Takes element ids, the keys of fIdToItemMap, and patches each item's font weight, read icon
	 * and visibility in the live page instead of re-rendering it. The work runs later in a job,
	 * and ids unknown to the current map are skipped.
	 */
	public void update(final Object[] items) {
		Job job = new LoggingUIJob(Messages.ItemViewer_ADAPT_READ_STATE_PRESENTATION) {
			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				// The viewer may be disposed between scheduling and running, in which case nothing
				// is done.
				if (fBrowser.isDisposed())
					return Status.OK_STATUS;
				for (int i = 0; i < items.length; i++) {
					ItemViewerLabel label = new ItemViewerLabel(new HashMap());
					Object item = fIdToItemMap.get(items[i]);
					// Runs the filters again on this one item; if it no longer passes, its
					// container is hidden below instead of rebuilding the page.
					boolean isFiltered = getFilteredElements(new Object[] { item }).length == 0;

					if (item != null) {
						fLabelProvider.updateLabel(label, item);
						String fontCSS = generateFontCSS(label);
						int fontWeightIdx = fontCSS.indexOf("font-weight"); //$NON-NLS-1$

						StringBuilder script = new StringBuilder();
						// Offset 13 skips "font-weight" and the two characters after it, assuming
						// a colon and a space follow, so for "font-weight: bold;" the value sent
						// is bold.
						if (fontWeightIdx != -1) {
							int endIdx = fontCSS.indexOf(";", fontWeightIdx); //$NON-NLS-1$
							script.append("updateLinkReadState("); //$NON-NLS-1$
							script.append("'link"); //$NON-NLS-1$
							script.append(items[i]);
							script.append("'"); //$NON-NLS-1$
							script.append(",'"); //$NON-NLS-1$
							script.append(fontCSS.substring(fontWeightIdx + 13, endIdx));
							script.append("');"); //$NON-NLS-1$
						}
						IReadStateTracker tracker = getReadStateTracker(item);
						script.append("updateImageReadState('itemimg"); //$NON-NLS-1$
						script.append(items[i]);
						script.append("','"); //$NON-NLS-1$
						if (tracker.isMarkedRead()) {
							script.append(fMarkUnreadImgUrl);
						} else {
							script.append(fMarkReadImgUrl);
						}
						script.append("');"); //$NON-NLS-1$

						if (isFiltered) {
							// Hides the whole row through the container id "<id>itemContainer"
							// that generateBody wrote.
							script.append("hideNode('").append(items[i]).append("itemContainer')");//$NON-NLS-1$ //$NON-NLS-2$
						}
						fBrowser.execute(script.toString());
					}
				}
				return Status.OK_STATUS;
			}
		};
		// Marked as a system job so the Eclipse jobs framework does not show it in progress views.
		job.setSystem(true);
		job.schedule();
	}
}
