/*
 * Adds to the item view's configuration a severity sorter and a filter that hides feed entries
 * whose modifier is the current contributor. Both accept plain NewsItem elements and
 * GenericAggregationBin elements. The sorter ranks a bin by its most recent entry, while the
 * filter checks every entry and may remove entries from the bin.
 */
package com.ibm.team.feed.ui.internal.itemview;

import com.ibm.team.feed.core.ClientFeedUtils;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.common.internal.util.Dates;
import com.ibm.team.foundation.rcp.core.IDateProvider;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.itemview.IItemViewUIAdvisor;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;
import com.ibm.team.jface.itemview.ItemViewerSorter;
import com.ibm.team.jface.itemview.MarkupItemView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;

public class FeedItemViewUIAdvisor implements IItemViewUIAdvisor {

	public static final String MODIFIED_BY_ME_FILTER_ID = "com.ibm.team.feed.ui.internal.ModifiedFilter"; //$NON-NLS-1$

	public void configure(ItemViewUIConfigurer configurer) {
		configurer.addSorter(createSeveritySorter("com.ibm.team.feed.ui.internal.itemview.SeveritySorter", Messages.FeedItemViewUIAdvisor_SEVERITY)); //$NON-NLS-1$
		configurer.addFilter(createModifiedByMeFilter());
	}

	private ItemViewerFilter createModifiedByMeFilter() {
		ItemViewerFilter modifiedFilter = new ItemViewerFilter(new ViewerFilter() {
			// An element that is neither a bin nor a NewsItem leaves the list empty and is always
			// shown. The loop runs over a copy of the bin's entries, so removing entries from the
			// bin does not disturb it.
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				List<NewsItem> items = new ArrayList<NewsItem>();
				boolean isBin = false;
				if (element instanceof GenericAggregationBin) {
					items.addAll(((GenericAggregationBin) element).getItems());
					isBin = true;
				} else if (element instanceof NewsItem) {
					NewsItem item = (NewsItem) element;
					items.add(item);
				}
				for (NewsItem newsItem: items) {
					// The current contributor id is tried first, then the author contributor user
					// id; an entry with neither is kept.
					String contributorId = ClientFeedUtils.getInstance().getCurrentContributorId(newsItem);
					if (contributorId == null) {
						contributorId = ClientFeedUtils.getInstance().getCurrentAuthorContributorUserId(newsItem);
						if (contributorId == null) {
							continue;
						}
					}
					String modifierId = newsItem.getCustomAttribute("http://www.ibm.com/team/Feed", "modifier"); //$NON-NLS-1$ //$NON-NLS-2$
					if (contributorId.equals(modifierId)) {
						// If the only entry was modified by the contributor, the element is
						// hidden. In a larger bin that entry is removed, and the bin is hidden
						// only once it is empty.
						if (items.size() == 1) {
							return false;
						} else {
							if (isBin) {
								GenericAggregationBin bin = (GenericAggregationBin) element;
								bin.remove(newsItem);
								if (bin.getSize() == 0) {
									return false;
								}
							}
						}
					}
				}
				return true;
			}
		}, MODIFIED_BY_ME_FILTER_ID, Messages.FeedItemViewUIAdvisor_MODIFIED_BY_ME, 1);
		modifiedFilter.setEnabledByDefault(true);
		return modifiedFilter;
	}

	private ItemViewerSorter createSeveritySorter(String id, String name) {
		ViewerSorter sorter = new ViewerSorter() {
			// Higher severity sorts first and severity 0 sorts last: sev1 3 against sev2 1 gives
			// -1, and sev1 0 against sev2 2 gives 1. Equal severities are ordered by date, and
			// non-news elements fall back to the ViewerSorter default.
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof GenericAggregationBin) {
					e1 = ((GenericAggregationBin)e1).getMostRecent();
				}
				if (e2 instanceof GenericAggregationBin) {
					e2 = ((GenericAggregationBin)e2).getMostRecent();
				}
				if (e1 instanceof NewsItem && e2 instanceof NewsItem) {
					NewsItem item1 = (NewsItem) e1;
					NewsItem item2 = (NewsItem) e2;
					String attrValue1 = item1.getCustomAttribute("http://www.ibm.com/team/Feed", "severity"); //$NON-NLS-1$ //$NON-NLS-2$
					int sev1 = Mappings.getSeverity(attrValue1);
					String attrValue2 = item2.getCustomAttribute("http://www.ibm.com/team/Feed", "severity"); //$NON-NLS-1$ //$NON-NLS-2$
					int sev2 = Mappings.getSeverity(attrValue2);
					if (sev1 == sev2) 
						return compareByDate(viewer, e1, e2);
					if (sev1 == 0) 
						return 1;
					return sev1 < sev2 ? 1 : -1;
				}
				return super.compare(viewer, e1, e2);
			}

			// Passes the dates to Dates.compareTo in reversed order, and falls back to the
			// ViewerSorter default when either date provider or the second date is missing.
			private int compareByDate(Viewer viewer, Object e1, Object e2) {

				IDateProvider dateProvider1 = MarkupItemView.getDateProvider(e1);
				IDateProvider dateProvider2 = MarkupItemView.getDateProvider(e2);
				if (dateProvider1 != null && dateProvider2 != null) {
					Date d1 = dateProvider1.getDate();
					Date d2 = dateProvider2.getDate();
					if (d2 != null) {
						return Dates.compareTo(d2, d1);
					}
				}
				return super.compare(viewer, e1, e2);
			}
		};
		return new ItemViewerSorter(sorter, id, name);
	}

}
