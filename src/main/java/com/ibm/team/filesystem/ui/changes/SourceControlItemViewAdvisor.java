/*
 * Sets up an item view for source-control feed events by adding two display filters and assigning
 * an icon to each of eight event category strings. Both filters come from createDisplayFilter,
 * which turns a list of category strings into a ViewerFilter that hides matching news items.
 * Aggregation bins are judged by their most recent item, and other elements are always shown.
 */
package com.ibm.team.filesystem.ui.changes;

import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.GenericAggregationBin;
import com.ibm.team.jface.itemview.IItemViewUIAdvisor;
import com.ibm.team.jface.itemview.ItemViewUIConfigurer;
import com.ibm.team.jface.itemview.ItemViewerFilter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SourceControlItemViewAdvisor implements IItemViewUIAdvisor {
    
    // filter names
    private static final String DISPLAY_FILTER_STREAMS = "com.ibm.team.feed.ui.internal.itemview.StreamsFilter"; //$NON-NLS-1$
    /**
     * The two constants are the ids of the filters that configure adds.
     */
    private static final String DISPLAY_FILTER_CHANGES = "com.ibm.team.feed.ui.internal.itemview.ChangesFilter"; //$NON-NLS-1$
    
    /**
     * Category strings here must equal the ones in the filter lists character for character,
     * because the filters compare with equals.
     */
    public void configure(ItemViewUIConfigurer configurer) {
        // create a filter for stream change vs stream business events
        configurer.addFilter(createDisplayFilter(DISPLAY_FILTER_STREAMS, Messages.SourceControlItemViewAdvisor_0, 
                new String[] {
                    "com.ibm.team.scm.eventCategory.newStream",  //$NON-NLS-1$
                    "com.ibm.team.scm.eventCategory.deleteStream", //$NON-NLS-1$
                    "com.ibm.team.scm.eventCategory.stream.propertyChange", //$NON-NLS-1$
                    "com.ibm.team.scm.eventCategory.stream.component.add",  //$NON-NLS-1$
                    "com.ibm.team.scm.eventCategory.stream.component.drop", //$NON-NLS-1$
                    "com.ibm.team.scm.eventCategory.stream.component.replace", //$NON-NLS-1$
                }));
        
        // Hides the delivery and baseline-delivery events, leaving the stream events visible.
        configurer.addFilter(createDisplayFilter(DISPLAY_FILTER_CHANGES, Messages.SourceControlItemViewAdvisor_1, 
                new String[] {
                    "com.ibm.team.scm.eventCategory.delivery",  //$NON-NLS-1$ 
                    "com.ibm.team.scm.eventCategory.baselineDelivery", //$NON-NLS-1$
                }));

        // Each stream or component category gets an icon from ImagePool, and the two delivery
        // categories get CHANGE and BASELINE.
        configurer.registerItemImage("com.ibm.team.scm.eventCategory.delivery", ImagePool.CHANGE); //$NON-NLS-1$
        configurer.registerItemImage("com.ibm.team.scm.eventCategory.baselineDelivery", ImagePool.BASELINE); //$NON-NLS-1$
        configurer.registerItemImage("com.ibm.team.scm.eventCategory.newStream", ImagePool.STREAM); //$NON-NLS-1$
        configurer.registerItemImage("com.ibm.team.scm.eventCategory.deleteStream", ImagePool.STREAM); //$NON-NLS-1$
        configurer.registerItemImage("com.ibm.team.scm.eventCategory.stream.component.add", ImagePool.COMPONENT); //$NON-NLS-1$
        configurer.registerItemImage("com.ibm.team.scm.eventCategory.stream.component.drop", ImagePool.COMPONENT); //$NON-NLS-1$
        configurer.registerItemImage("com.ibm.team.scm.eventCategory.stream.component.replace", ImagePool.COMPONENT); //$NON-NLS-1$
        configurer.registerItemImage("com.ibm.team.scm.eventCategory.stream.propertyChange", ImagePool.STREAM); //$NON-NLS-1$
    }
    
    /**
     * The categories array is captured by the anonymous filter, which is why it is final, and it
     * is read on every select call.
     */
    private ItemViewerFilter createDisplayFilter(String id, String name, final String[] categories) {
        ViewerFilter filter = new ViewerFilter() {
            public boolean select(Viewer viewer, Object parentElement, Object element) {
            
                // A bin stands in for its latest item only, so a bin whose newest entry is a
                // delivery is hidden by the changes filter even if older entries are stream
                // events.
                if (element instanceof GenericAggregationBin) {
                    element = ((GenericAggregationBin) element).getMostRecent();
                }
            
                if (element instanceof NewsItem) {
                    NewsItem item = (NewsItem) element;
                    String category = item.getCategory();
                    // A linear scan where returning false hides the element; a null category never
                    // matches, since equals with null is false.
                    for (String candidate : categories) {
                        if (candidate.equals(category)) {
                            return false;
                        }
                    }
                    return true;
                }
                return true;
            }
        };
        // Wraps the JFace filter with its id and display name for the item view.
        return new ItemViewerFilter(filter, id, name, 0);
    }
}
