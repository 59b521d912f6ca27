/*
 * Wraps another channel and pairs it with a numeric ID, passing nearly every channel operation
 * straight through to the wrapped object. isExplicitRefresh is the exception: its first call
 * answers true and later calls defer to the wrapped channel, so the first refresh check downloads.
 * Equality and hash code come from the wrapped channel alone, so the ID plays no part in
 * comparisons. dispose() hands the wrapper to the default FeedManager to remove it.
 */
package com.ibm.team.feed.core;

import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;

import java.util.Map;

/**
 * Special channel wrapper class that has an ID and delegates to the wrapped channel
 */
public class TempChannel implements Channel {

    /**
     * Identifier exposed through getId; it is not part of equals or hashCode.
     */
    private final long fId;
    private final Channel fChannel;
    /**
     * Starts true and is cleared by the first isExplicitRefresh call, making that call report true
     * whatever the wrapped channel says.
     */
    private boolean fFirstTime;
    
    /**
     * Protected, so instances come from this package or subclasses; the wrapped channel and ID
     * stay fixed for the wrapper's life.
     */
    protected TempChannel(Channel channel, long id) {
        fChannel = channel;
        fId = id;
        fFirstTime = true;
    }

    /**
     * Does not touch the wrapped channel; it only asks the default FeedManager to remove this
     * wrapper.
     */
    public void dispose() {
        FeedManager.getDefault().removeTempChannel(this);
    }
    
    public long getId() {
        return fId;
    }

    /**
     * The wrapped channel, also used by equals to compare two wrappers.
     */
    public Channel getChannel() {
        return fChannel;
    }
    
    /**
     * Add a news item to the channel
     * @param newsItem
     */
    public boolean addNewsItem(NewsItem newsItem) {
        return fChannel.addNewsItem(newsItem);
    }

    /**
     * Clear all custom attributes
     */
    public void clearCustomAttributes() {
        fChannel.clearCustomAttributes();
    }

    /**
     * clears all news items.
     */
    public void clearNewsItems() {
        fChannel.clearNewsItems();
    }

    public boolean contains(NewsItem item) {
        return fChannel.contains(item);
    }

    public long getAgeLimit() {
        return fChannel.getAgeLimit();
    }

    public NewsItem[] getAllItems() {
        return fChannel.getAllItems();
    }

    public String getCategory() {
        return fChannel.getCategory();
    }

    public int getColor() {
        return fChannel.getColor();
    }

    public String getCustomAttribute(String namespace, String key) {
        return fChannel.getCustomAttribute(namespace, key);
    }

    public Map getCustomFields() {
        return fChannel.getCustomFields();
    }

    public String getDescription() {
        return fChannel.getDescription();
    }

    public String getETag() {
        return fChannel.getETag();
    }

    public String getHomepage() {
        return fChannel.getHomepage();
    }

    public int getItemLimit() {
        return fChannel.getItemLimit();
    }

    public NewsItem[] getItems() {
        return fChannel.getItems();
    }

    public String getLastError() {
        return fChannel.getLastError();
    }

    public String getLastModified() {
        return fChannel.getLastModified();
    }

    public String getPreviousURL() {
        return fChannel.getPreviousURL();
    }

    public NewsItem[] getRelated(NewsItem newsItem) {
        return fChannel.getRelated(newsItem);
    }

    public String getTitle() {
        return fChannel.getTitle();
    }

    public int getUnreadCount() {
        return fChannel.getUnreadCount();
    }

    public int getUpdateInterval() {
        return fChannel.getUpdateInterval();
    }

    public String getUrl() {
        return fChannel.getUrl();
    }

    /**
     * Reading this flag changes state, so whichever caller asks first gets true; e.g. with the
     * wrapped channel reporting false, the first call gives true and the second gives false.
     */
    public boolean isExplicitRefresh() {
        //trick to make a TempChannel always download the first time
        if (fFirstTime) {
            fFirstTime = false;
            return true;
        }
        return fChannel.isExplicitRefresh();
    }

    public boolean isForceDownload() {
        return fChannel.isForceDownload();
    }

    public boolean isLoading() {
        return fChannel.isLoading();
    }

    public boolean removeNewsItem(NewsItem newsItem) {
        return fChannel.removeNewsItem(newsItem);
    }

    public void setAgeLimit(long ageLimit) {
        fChannel.setAgeLimit(ageLimit);
    }

    public void setCategory(String category) {
        fChannel.setCategory(category);
    }

    public void setColor(int color) {
        fChannel.setColor(color);
    }

    public void setDescription(String description) {
        fChannel.setDescription(description);
    }

    public void setETag(String tag) {
        fChannel.setETag(tag);
    }

    public void setExplicitRefresh(boolean isExplicitRefresh) {
        fChannel.setExplicitRefresh(isExplicitRefresh);
    }

    public void setForceDownload(boolean isForceDownload) {
        fChannel.setForceDownload(isForceDownload);
    }

    public void setHomepage(String homepage) {
        fChannel.setHomepage(homepage);
    }

    public void setIsLoading(boolean isLoading) {
        fChannel.setIsLoading(isLoading);
    }

    public void setItemLimit(int itemLimit) {
        fChannel.setItemLimit(itemLimit);
    }

    public void setLastError(String lastError) {
        fChannel.setLastError(lastError);
    }

    public void setLastModified(String modified) {
        fChannel.setLastModified(modified);
    }

    public void setPreviousURL(String previousURL) {
        fChannel.setPreviousURL(previousURL);
    }

    public void setTitle(String title) {
        fChannel.setTitle(title);
    }

    public void setUpdateInterval(int updateInterval) {
        fChannel.setUpdateInterval(updateInterval);
    }

    public void setUrl(String url) {
        fChannel.setUrl(url);
    }

    public Object getAdapter(Class adapter) {
        return fChannel.getAdapter(adapter);
    }

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TempChannel) {
			TempChannel temp = (TempChannel)obj;
			// Two wrappers around equal channels are equal whatever their IDs; wrappers with IDs 1
			// and 2 around the same channel compare equal.
			return fChannel.equals(temp.getChannel());
		} else if (obj instanceof Channel) {
			Channel channel = (Channel)obj;
			// A wrapper also equals a plain channel that its wrapped channel equals.
			return fChannel.equals(channel);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the wrapped channel's hash so it agrees with equals, which compares wrapped
		// channels.
		return fChannel.hashCode();
	}
    
    
}
