package com.ibm.team.feed.core;

/**
 * Interface that allows FeedManager to be configured
 */
public interface IFeedManagerConfigurer {

    /**
     * Implementations apply their settings to the given manager.
     */
    public void configure(FeedManager manager);
    
}
