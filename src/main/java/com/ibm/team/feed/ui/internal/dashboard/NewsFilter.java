/*
 * Decides which news rows the viewer shows, and works on bins through their most recent item. A
 * row is hidden when its item's channel is not selected in the ChannelManager given to
 * setSelectedChannels, which must be called before select runs. With filtering by state on, a read
 * item is hidden unless its bin still contains an unread item.
 */
package com.ibm.team.feed.ui.internal.dashboard;

import com.ibm.team.feed.core.internal.ChannelManager;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.jface.GenericAggregationBin;

import java.util.Date;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filters the input news based on the selected channels
 * and the read state
 *
 */
public class NewsFilter extends ViewerFilter {

	private boolean fFilterByNumber;	// Not-used
	private boolean fFilterByState;
	private ChannelManager fChannelManager;
	
	public static final int MAX_COUNT_ON_FILTER_BY_NUMBER = 5;
	
	public NewsFilter() {
	}
	
	/**
	 * Throws if setSelectedChannels has not supplied a manager yet.
	 */
	private boolean isChannelFiltered(String channelUrl) {
		return !fChannelManager.isChannelSelected(channelUrl);
	}
	
	public boolean isFilterByNumber() {
		return fFilterByNumber;
	}
	
	public boolean isFilterByState() {
		return fFilterByState;
	}
	
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		GenericAggregationBin bin = null;
		// The bin is kept so the read-state check can look at all of its items, not just the most
		// recent one.
		if (element instanceof GenericAggregationBin) {
			bin = (GenericAggregationBin) element;
		}
		
		if (element instanceof GenericAggregationBin) {
			element = ((GenericAggregationBin) element).getMostRecent();
		}
		
		if (element instanceof NewsItem) {
			NewsItem item = (NewsItem) element;
			Date itemDate = item.getPublishDate();

			if (isChannelFiltered(item.getChannel().getUrl())) {
				return false;
			}
			
			if (item.isIsRead() && fFilterByState) {				
				// A read most-recent item still passes when its bin contains unread news; a read
				// item that is not in a bin is always hidden while state filtering is on.
				if (bin == null || !bin.containsUnread()) {
					return false;
				}
			}
			if (itemDate == null) {
				return true;
			}
		}
		return false;
	}
	
	public void setFilterByNumber(boolean filterByNumber) {
		fFilterByNumber = filterByNumber;
	}
	
	public void setFilterByState(boolean filterByState) {
		fFilterByState = filterByState;
	}
	
	public void setSelectedChannels(ChannelManager selectedChannels) {
		this.fChannelManager = selectedChannels;
	}
}
