/*
 * Marks the news items carried by a notification with the red label value, stored in each item's
 * custom fields under a fixed key.
 */
package com.ibm.team.feed.core.internal;

import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;
import com.ibm.team.foundation.rcp.core.notification.Notifier;

/**
 * A notifier which labels news items with red.
 */
public class LabelNewsRedNotifier extends Notifier {
    
    /**
     * This key has the same value as the yellow notifier's key, so whichever notifier runs last on
     * an item decides its label.
     */
    public static final String LABEL_ID = FeedCorePlugin.PLUGIN_ID + ".LabelNewsNotifier"; //$NON-NLS-1$

    /* (non-Javadoc)
     * @see com.ibm.team.foundation.rcp.core.notification.Notifier#notify(java.lang.String, java.lang.String, java.lang.String, com.ibm.team.foundation.rcp.core.notification.NotificationInfo)
     */
    public void notify(String eventCategoryId, String eventTypeId,
            String triggerId, NotificationInfo notification) {
        
        // get detail object
        Object detail = notification.getDetail();
        
        // A single item is wrapped in a one-element array so the loop below handles both shapes of
        // detail.
        if (detail != null && detail instanceof NewsItem) {
            detail = new NewsItem[] { (NewsItem) detail };
        }
        
        // Null or any other detail type ends the call with no item changed.
        if (detail == null || !(detail instanceof NewsItem[])) {
            return;
        }
        
        NewsItem[] newsItems = (NewsItem[]) detail;
        for (int i = 0; i < newsItems.length; i++) {
            NewsItem newsItem = newsItems[i];
            // Put replaces any label already stored under this key on the item.
            newsItem.getCustomFields().put(LABEL_ID, "128,0,0"); //$NON-NLS-1$
        }
    }

}
