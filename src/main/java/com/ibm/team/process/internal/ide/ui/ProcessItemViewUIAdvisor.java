/*
 * Adds one viewer filter to the item view that hides news items whose category is among the
 * process service's change-event categories, and shows every other element.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.itemview.IItemViewUIAdvisor;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;
import com.ibm.team.process.internal.common.service.IProcessService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Displays the process item history and activity.
 */
public class ProcessItemViewUIAdvisor implements IItemViewUIAdvisor {

	/**
	 * Built once from the service's category array, so each select call is a hash lookup and
	 * duplicate categories collapse into one entry.
	 */
	static final Set CATEGORIES = new HashSet((Collection) Arrays.asList(IProcessService.CHANGE_EVENT_CATEGORIES));
	
	public void configure(ItemViewUIConfigurer configurer) {
		ViewerFilter filter = new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof GenericAggregationBin) {
					// A bin is judged only by its most recent entry, so it is hidden whenever that
					// entry is a change event, whatever its older entries are.
					element = ((GenericAggregationBin) element).getMostRecent();
				}
				if (element instanceof NewsItem) {
					final NewsItem item = (NewsItem) element;
					
					String newsCategory = item.getCategory();
					
					// Returning false hides the item.
					return !CATEGORIES.contains(newsCategory);
				}
				
				return true;
			}
		};
		ItemViewerFilter viewFilter = new ItemViewerFilter(filter, "com.ibm.team.process.filter", Messages.ProcessItemViewUIAdvisor_1, 0); //$NON-NLS-1$
		
		configurer.addFilter(viewFilter);
	}

}
