package com.ibm.team.repository.service.feed.internal;

/*
 * Defined methods for throttle settings of feeds.  Throttle settings are used to limit the rate that individual clients can initiate requests for endpoints for which content is calculated per request.
 */
public interface IFeedThrottleService {

    /**
     * Paired with getNoNewUpdatesThrottleRate. Both reach the feed as attributes only while
     * isThrottleManagementEnabled returns true.
     */
    int getNoNewUpdatesThreshold();

    /**
     * Written into the feed by addThrottleManagementPropertiesToFeed as a decimal string.
     */
    int getNoNewUpdatesThrottleRate();

    /**
     * Paired with getNoUseThrottleRate. Like the no-new-updates pair, these are published only
     * while throttle management is enabled.
     */
    int getNoUseThreshold();

    int getNoUseThrottleRate();

    /**
     * Indicates if the manager is enabled. If not, all managed properties are excluded from
     * the feed resource.
     * @return <code>true</code> if the manager is enabled; <code>false</code> if not.
     */
    boolean isThrottleManagementEnabled();
    
    /**
     * Indicates if a focused reading should be sent to reset the throttling timers.
     * @return <code>true</code> if focused reads of news entries should reset the throttle counter; <code>false</code> if not.
     */
    boolean getValidReadTypeNewsFocused();

    /**
     * Indicates if a news entry marked as read should be sent to reset the throttling timers.
     * @return <code>true</code> if news entries marked as read should reset the throttle counter; <code>false</code> if not.
     */
    boolean getValidReadTypeNewsMarkedRead();

    /**
     * Indicates if viewing of the event via the UI should be sent to reset the throttling timers.
     * @return <code>true</code> if viewing of the event via the UI should reset the throttle counter; <code>false</code> if not.
     */
    boolean getValidReadTypeViewFocused();
    
    /**
     * Convenience method for adding throttle management properties to a feed resource.  
     * @param feed the feed to update
     * @param queryFeedProvider
     */
    void addThrottleManagementPropertiesToFeed(Feed feed, FeedService.QueryFeedProvider queryFeedProvider);
    
    /**
     * Gets the minimum update interval setting in seconds of the throttling manager for a given feed type.
     * @param provider the feed type to get the value for. <em>May not be <code>null</code>.</em>
     * @return the minimum update interval setting for the given feed type.
     */
    int getMinUpdateIntervalInSeconds(FeedService.QueryFeedProvider provider);
    
}
