/*
 * Turns newly added enterprise event feed items into notifications. newsReceived keeps the added
 * items whose channel URL names the EE provider and whose category is the enterprise event
 * category, then sends one notification per kept item. Each notification takes the item's title,
 * plus the message and event type read from the item's custom syndication attributes. Removed
 * items and state changes are ignored.
 */
package com.ibm.team.enterprise.internal.feed.ui;

import com.ibm.team.enterprise.common.common.feed.ChangeEventHelper;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.rcp.core.notification.Notification;
import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseExtensionsNewsListener implements INewsListener {

	public void newsReceived(NewsEvent event) {
		NewsItem[] addedNewsItems = event.getAddedNews();
		List<NewsItem> eeNewsItems = new ArrayList<NewsItem>();
		for(NewsItem addedNewsItem : addedNewsItems) {
			if (isInterestedNewsItem(addedNewsItem)) {
				eeNewsItems.add(addedNewsItem);
			}
		}
		for (NewsItem eeNewsItem : eeNewsItems) {
			NotificationInfo info = new NotificationInfo();
			info.setTitle(eeNewsItem.getTitle());
			String message = eeNewsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "com.ibm.team.enterprise.event.message"); //$NON-NLS-1$ //$NON-NLS-2$
			// The message is set only when present, but the event type is passed to send even when
			// the attribute is absent.
			if (message != null) info.setMessage(message);
			String eventType = eeNewsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "com.ibm.team.enterprise.event.type"); //$NON-NLS-1$ //$NON-NLS-2$
	        Notification.send(eventType, info);
		}
	}

	public void newsRemoved(NewsEvent event) {
		// Nothing to do
	}

	public void newsStateChanged(NewsEvent event) {
		// Nothing to do
	}
	
	private boolean isInterestedNewsItem(NewsItem newsItem) {
		if (ChangeEventHelper.isEEProvider(newsItem.getChannel().getUrl())) {
			// This is an Enterprise Event if the news item category is the one used by the EE feed service
			return "com.ibm.team.enterprise.event.category".equals(newsItem.getCategory());  //$NON-NLS-1$
		}
		
		return false;
	}
}
