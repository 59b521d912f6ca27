/*
 * Adds a filter to an item view that hides news items whose category is one of the interop
 * service's change event categories. The filter is registered under a fixed id and starts enabled,
 * so these items stay hidden until the user turns it off.
 */
package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.itemview.IItemViewUIAdvisor;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;

public class InteropItemViewUIAdvisor implements IItemViewUIAdvisor {

	/**
	 * Built once from the service's category array, so each select call is a set lookup.
	 */
	private static final Set<String> CATEGORIES = new HashSet<String>(Arrays.asList(IInteropService.CHANGE_EVENT_CATEGORIES));
	private static final String FILTER_ID = "com.ibm.team.interop.filter"; //$NON-NLS-1$
	
	public void configure(ItemViewUIConfigurer configurer)
	{
		ViewerFilter filter = new ViewerFilter()
		{
			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				// An aggregation bin is judged by its most recent entry, so the whole bin is shown
				// or hidden with that entry.
				if (element instanceof GenericAggregationBin) {
					element = ((GenericAggregationBin) element).getMostRecent();
				}
				if (element instanceof NewsItem) {
					NewsItem item = (NewsItem) element;
					String newsCategory = item.getCategory();
					return !CATEGORIES.contains(newsCategory);
				}
				// Elements that are neither bins nor news items always stay visible.
				return true;
			}
		};
		// Create a filter container object to hold it.
		ItemViewerFilter viewFilter= new ItemViewerFilter(filter, FILTER_ID, Messages.InteropItemViewUIAdvisor_EXTERNAL_CONNECTOR_FILTER_NAME, SWT.NONE);
		// Initialize as selected by default.
		viewFilter.setEnabledByDefault(true);
		// Register the filter with the view.
		configurer.addFilter(viewFilter);
	}
	
}
