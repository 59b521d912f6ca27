package com.ibm.team.feed.core;

import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;

/**
 * News Event.  This event is fired when news is added or changed to one of the channels.
 * This event doesn't handle channel errors or config changes.
 */
public class NewsEvent {

    private Channel fChannel;
    private NewsItem[] fAddedNews;
    private NewsItem[] fChangedNews;
    private NewsItem[] fRemovedNews;

    /**
     * Only the channel is set here. The news arrays stay unset until their setters run.
     */
    public NewsEvent(Channel channel) {
        this.fChannel = channel;
    }

    /**
     * @return the Channel that the news event fired for
     */
    public Channel getChannel() {
        return this.fChannel;
    }

    /**
     * @return the news that was added
     */
    public NewsItem[] getAddedNews() {
        // Returns a new empty array instead of null when nothing was set, so callers can loop
        // without a null check. A set array is returned as stored, not copied.
        if (fAddedNews != null) {
            return fAddedNews;
        }
        return new NewsItem[0];
    }

    /**
     * @return the news items that were changed
     */
    public NewsItem[] getChangedNews() {
        // Same empty-array rule as getAddedNews.
        if (fChangedNews != null) {
            return fChangedNews;
        }
        return new NewsItem[0];
    }

    /**
     * @return the news items that were removed
     */
    public NewsItem[] getRemovedNews() {
        // Same empty-array rule as getAddedNews.
        if (this.fRemovedNews != null) {
            return this.fRemovedNews;
        }
        return new NewsItem[0];
    }

    public void setChannel(Channel fChannel) {
        this.fChannel = fChannel;
    }

    /**
     * Passing null makes getAddedNews return an empty array again.
     */
    public void setAddedNews(NewsItem[] newItems) {
        this.fAddedNews = newItems;
    }

    public void setChangedNews(NewsItem[] changedItems) {
        this.fChangedNews = changedItems;
    }

    public void setRemovedNews(NewsItem[] removedItems) {
        this.fRemovedNews = removedItems;
    }

}
