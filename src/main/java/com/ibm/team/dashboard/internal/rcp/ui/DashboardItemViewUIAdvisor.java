/*
 * Adds dashboard event entries to the item view: an image for their category, and a filter that
 * hides news items of that category. configure registers both, and createDisplayFilter builds the
 * filter by wrapping a ViewerFilter in an ItemViewerFilter.
 */
package com.ibm.team.dashboard.internal.rcp.ui;

import com.ibm.team.dashboard.internal.rcp.ui.editor.DashboardImages;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.itemview.IItemViewUIAdvisor;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class DashboardItemViewUIAdvisor implements IItemViewUIAdvisor {

	private static final String DISPLAY_FILTER_DASHBOARD = "com.ibm.team.feed.ui.internal.itemview.DashboardFilter";  //$NON-NLS-1$

	public void configure(ItemViewUIConfigurer configurer) {
		configurer.registerItemImage("com.ibm.team.dashboard.eventCategory", DashboardImages.DESC_DASHBOARD_OBJ);  //$NON-NLS-1$
		// The category hidden here is the same one given an image above, and the filter's label
		// comes from Messages.ItemFilter.
		configurer.addFilter(createDisplayFilter(DISPLAY_FILTER_DASHBOARD, Messages.ItemFilter, new String[] {
				"com.ibm.team.dashboard.eventCategory"}));  //$NON-NLS-1$
	}
	
	private ItemViewerFilter createDisplayFilter(String id, String name, final String[] categories) {
		ViewerFilter filter = new ViewerFilter() {
			
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// A bin is judged by its most recent item, so the whole bin hides when that item
				// is a dashboard event.
				if (element instanceof GenericAggregationBin) {
					element = ((GenericAggregationBin) element).getMostRecent();
				}
				if (element instanceof NewsItem) {
					NewsItem item = (NewsItem) element;
					String category = item.getCategory();
					for (String candidate : categories) {
						if (candidate.equals(category)) {
							// Returning false hides the element; a null category never matches,
							// because equals on a non-null candidate returns false.
							return false;
						}
					}
					return true;
				} else {
					// Elements that are not news items are always shown.
					return true;
				}
			}
		};
		return new ItemViewerFilter(filter, id, name, 0);
		
	}
}
