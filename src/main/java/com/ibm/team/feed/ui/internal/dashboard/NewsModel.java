package com.ibm.team.feed.ui.internal.dashboard;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;

/**
 * This is the Data Model class to glue the data layer to the UI
 * This defines all operations that need to interact with the data model.
 * 
 * 
 */
@SuppressWarnings("restriction")
class NewsModel {

	/**
	 * Constructor
	 */
	public NewsModel() {
		
	}
	
	/**
	 * Reload news items
	 * @param channel Channel
	 */
	public void reload(Channel channel) {
		// Delegates to the FeedManager singleton.
		FeedManager.getDefault().loadNews(channel);
	}
	
	/**
	 * Reload all items
	 * Assume it is not invoked by user
	 */
	public void reloadAll() {
		reloadAll(false);
	}
	
	/**
	 * Reload all items
	 * @param fromUserAction Flag that represent if it's invoked by user
	 */
	public void reloadAll(boolean fromUserAction) {
		// Passes the flag unchanged; reloadAll() always passes false.
		FeedManager.getDefault().loadNews(fromUserAction);
	}
	
	
}
