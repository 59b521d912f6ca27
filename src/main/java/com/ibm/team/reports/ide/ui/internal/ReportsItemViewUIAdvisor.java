/*
 * Sets up an item view for report events by adding one display filter built from
 * ReportEvents.EVENT_CATEGORIES and by mapping six report and template event category ids to
 * images. The filter checks a news item's category against that list, and judges an aggregation
 * bin by its most recent entry.
 */
package com.ibm.team.reports.ide.ui.internal;

import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.itemview.IItemViewUIAdvisor;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;
import com.ibm.team.reports.common.ReportEvents;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.ImagePool;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ReportsItemViewUIAdvisor implements IItemViewUIAdvisor {

    /**
     * Id given to the only filter that configure adds.
     */
    private static final String DISPLAY_FILTER_REPORTS = "com.ibm.team.feed.ui.internal.itemview.ReportsFilter"; //$NON-NLS-1$

	public void configure(ItemViewUIConfigurer configurer) {
		// add filters
		configurer.addFilter(createDisplayFilter(DISPLAY_FILTER_REPORTS, Messages.getString("ReportsItemViewUIAdvisor.1"), ReportEvents.EVENT_CATEGORIES)); //$NON-NLS-1$

		// add images
		configurer.registerItemImage("com.ibm.team.reports.eventCategory.createTemplate", ImagePool.REPORT_TEMPLATE);
		configurer.registerItemImage("com.ibm.team.reports.eventCategory.modifyTemplate", ImagePool.REPORT_TEMPLATE);
		configurer.registerItemImage("com.ibm.team.reports.eventCategory.deleteTemplate", ImagePool.REPORT_TEMPLATE);
		
		// The three report events share one image, apart from the three template events above.
		configurer.registerItemImage("com.ibm.team.reports.eventCategory.createReport", ImagePool.REPORT);
		configurer.registerItemImage("com.ibm.team.reports.eventCategory.modifyReport", ImagePool.REPORT);
		configurer.registerItemImage("com.ibm.team.reports.eventCategory.deleteReport", ImagePool.REPORT);
	}
	
    // The filter hides news items whose category is one of the given categories
    private ItemViewerFilter createDisplayFilter(String id, String name, final String[] categories) {
        // Returning false from select hides the element; the categories array is captured from the
        // enclosing call.
        ViewerFilter f = new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // A bin stands or falls with its latest item, so it is hidden when that item's
                // category is in the list.
                if (element instanceof GenericAggregationBin) {
                    element = ((GenericAggregationBin)element).getMostRecent();
                }
                if (element instanceof NewsItem) {
                    NewsItem announcementItem = (NewsItem)element;
                    String category = announcementItem.getCategory();
                    // Linear scan; a null category equals no entry, so the item stays visible.
                    for (String c : categories) {
                        if(c.equals(category)) {
                            return false;
                        }
                    }
                    return true;
                }
                // Other elements, including bins whose latest entry is not a NewsItem, always stay
                // visible.
                return true;
            }
        };
        return new ItemViewerFilter(f, id, name, 0);
    }
}
