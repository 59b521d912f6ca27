package com.ibm.team.feed.core;

/**
 * Listen for new channels being added or removed from the FeedManager
 */
public interface INewsManagerListener {

    /**
     * The event's channel is the one added; channelRemoved receives the removed one.
     */
    public void channelAdded(ChannelEvent event);
    
    public void channelRemoved(ChannelEvent event);
    
}
