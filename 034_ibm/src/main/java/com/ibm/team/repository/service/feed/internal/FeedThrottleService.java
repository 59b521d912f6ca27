/*
 * Reads feed throttling settings from this service's configuration properties and, when throttle
 * management is enabled, copies them onto a feed as attributes. Each getter looks up one property
 * key through the inherited integer or boolean config accessors, with no caching, so every call
 * sees the current configuration. The minimum update interval is chosen per query feed provider:
 * the provider is first mapped to its own key, then that key is read as an integer.
 * addThrottleManagementPropertiesToFeed calls each getter in turn and writes the results as
 * strings.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.service.AbstractService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Defined methods and default behaviour for throttle settings of feeds.  Throttle settings are used to limit the rate that individual clients can initiate requests for feed segments.
 */
public class FeedThrottleService extends AbstractService implements IFeedThrottleService {

    /**
     * The keys below, except the per-provider minimum interval keys, are used both as
     * configuration property names and as the feed attribute names that carry their values, so
     * renaming one also changes what feed readers see.
     */
    public static final String CONFIG_PROPERTY_NO_NEW_UPDATES_THROTTLE_RATE =
            "feed.throttle.rate.noUpdates";

    public static final String CONFIG_PROPERTY_NO_USE_THROTTLE_RATE =
            "feed.throttle.rate.noUse";

    public static final String CONFIG_PROPERTY_NO_NEW_UPDATES_THRESHOLD =
            "feed.throttle.threshold.noUpdates";

    public static final String CONFIG_PROPERTY_NO_USE_THRESHOLD =
            "feed.throttle.threshold.noUse";

    public static final String CONFIG_PROPERTY_VALID_READ_TYPE_NEWS_MARKED_READ =
            "feed.throttle.validReadType.newsMarkedRead";

    public static final String CONFIG_PROPERTY_VALID_READ_TYPE_VIEW_FOCUSED =
            "feed.throttle.validReadType.viewFocused";

    public static final String CONFIG_PROPERTY_VALID_READ_TYPE_NEWS_FOCUSED =
            "feed.throttle.validReadType.newsFocused";

    public static final String CONFIG_PROPERTY_THROTTLE_MANAGEMENT_ENABLED =
            "feed.throttle.management.enabled";

    /**
     * Per-provider minimum interval keys; only getMinUpdateIntervalConfigPropertyName selects
     * among them, and none is written to a feed as an attribute name.
     */
    public static final String CONFIG_PROPERTY_MIN_UPDATE_INTERVAL_BUILD =
            "feed.throttle.updateInterval.minimum.build";

    public static final String CONFIG_PROPERTY_MIN_UPDATE_INTERVAL_TEAM =
            "feed.throttle.updateInterval.minimum.team";

    public static final String CONFIG_PROPERTY_MIN_UPDATE_INTERVAL_WORK_ITEM =
            "feed.throttle.updateInterval.minimum.workItem";

    public static final String CONFIG_PROPERTY_MIN_UPDATE_INTERVAL_QUERY =
            "feed.throttle.updateInterval.minimum.query";

    public static final String CONFIG_PROPERTY_MIN_UPDATE_INTERVAL_OTHER =
            "feed.throttle.updateInterval.minimum.other";

    /**
     * Shares the per-provider keys' prefix but is used only as the feed attribute name for the
     * interval, so a feed shows one interval value for whichever provider it was built for.
     */
    public static final String MIN_UPDATE_INTERVAL_ATTRIBUTE_NAME =
            "feed.throttle.updateInterval.minimum";
    
    private Log LOGGER = LogFactory.getLog(FeedThrottleService.class);
    
    public FeedThrottleService() {
        super();
    }
    
    /**
     * Read through the inherited integer accessor on every call.
     */
    @Override
    public int getNoNewUpdatesThreshold() {
        return getIntegerConfigProperty(CONFIG_PROPERTY_NO_NEW_UPDATES_THRESHOLD);
    }

    @Override
    public int getNoNewUpdatesThrottleRate() {
        return getIntegerConfigProperty(CONFIG_PROPERTY_NO_NEW_UPDATES_THROTTLE_RATE);
    }
    
    @Override
    public int getNoUseThreshold() {
        return getIntegerConfigProperty(CONFIG_PROPERTY_NO_USE_THRESHOLD);
    }

    @Override
    public int getNoUseThrottleRate() {
        return getIntegerConfigProperty(CONFIG_PROPERTY_NO_USE_THROTTLE_RATE);
    }
    
    /**
     * Gates addThrottleManagementPropertiesToFeed.
     */
    @Override
    public boolean isThrottleManagementEnabled() {
        return getBooleanConfigProperty(CONFIG_PROPERTY_THROTTLE_MANAGEMENT_ENABLED);
    }
    
    @Override
    public boolean getValidReadTypeNewsFocused() {
        return getBooleanConfigProperty(CONFIG_PROPERTY_VALID_READ_TYPE_NEWS_FOCUSED);
    }
    
    @Override
    public boolean getValidReadTypeNewsMarkedRead() {
        return getBooleanConfigProperty(CONFIG_PROPERTY_VALID_READ_TYPE_NEWS_MARKED_READ);
    }
    
    @Override
    public boolean getValidReadTypeViewFocused() {
        return getBooleanConfigProperty(CONFIG_PROPERTY_VALID_READ_TYPE_VIEW_FOCUSED);
    }
    
    @Override
    public void addThrottleManagementPropertiesToFeed(Feed feed,
            FeedService.QueryFeedProvider queryFeedProvider) {
        // When management is disabled the feed gets none of these attributes, not even an enabled
        // flag set to false, so readers must treat a missing flag as disabled.
        if (isThrottleManagementEnabled()) {
            // Properties for indicating this feed IS being throttled.
            feed.addAttribute(CONFIG_PROPERTY_THROTTLE_MANAGEMENT_ENABLED,
                    Boolean.TRUE.toString());
    
            // The interval is resolved for the given provider, so a null provider fails here
            // before any later attribute is added, leaving only the enabled flag on the feed.
            feed.addAttribute(MIN_UPDATE_INTERVAL_ATTRIBUTE_NAME,
                    Integer.toString(getMinUpdateIntervalInSeconds(queryFeedProvider)));
    
            feed.addAttribute(CONFIG_PROPERTY_NO_NEW_UPDATES_THRESHOLD,
                    Integer.toString(getNoNewUpdatesThreshold()));
    
            feed.addAttribute(CONFIG_PROPERTY_NO_NEW_UPDATES_THROTTLE_RATE,
                    Integer.toString(getNoNewUpdatesThrottleRate()));
    
            feed.addAttribute(CONFIG_PROPERTY_NO_USE_THRESHOLD,
                    Integer.toString(getNoUseThreshold()));
    
            feed.addAttribute(CONFIG_PROPERTY_NO_USE_THROTTLE_RATE,
                    Integer.toString(getNoUseThrottleRate()));
            feed.addAttribute(CONFIG_PROPERTY_VALID_READ_TYPE_NEWS_FOCUSED,
                    Boolean.toString(getValidReadTypeNewsFocused()));
            feed.addAttribute(CONFIG_PROPERTY_VALID_READ_TYPE_NEWS_MARKED_READ,
                    Boolean.toString(getValidReadTypeNewsMarkedRead()));
            feed.addAttribute(CONFIG_PROPERTY_VALID_READ_TYPE_VIEW_FOCUSED,
                    Boolean.toString(getValidReadTypeViewFocused()));
            
            // The message is built with String.format before debug is called, so the attribute
            // listing is formatted even when debug logging is off.
            LOGGER.debug(String.format("#addThrottleManagementPropertiesToFeed - Finished adding properties%nFeed attributes:%n%s", 
                    feed.getAttributes()));
            
        }
    }

    @Override
    public int getMinUpdateIntervalInSeconds(FeedService.QueryFeedProvider provider) {
        // Two steps: the provider picks a key, then that key is read as an integer; for example
        // WORK_ITEM_EVENTS reads feed.throttle.updateInterval.minimum.workItem.
        return getIntegerConfigProperty(getMinUpdateIntervalConfigPropertyName(provider));
    }
    
    protected String getMinUpdateIntervalConfigPropertyName(
            FeedService.QueryFeedProvider provider) {
        
        LOGGER.debug(String.format("#getMinUpdateIntervalConfigPropertyName - provider: %s",
                provider));

        String result;
        // Switching on a null enum throws NullPointerException before any case is tried. UNKNOWN
        // maps to the other key, so the default branch is reached only by a provider constant not
        // listed here.
        switch (provider) {
            case BUILD_EVENTS:
                result = CONFIG_PROPERTY_MIN_UPDATE_INTERVAL_BUILD;
                break;
            case TEAM_EVENTS:
                result = CONFIG_PROPERTY_MIN_UPDATE_INTERVAL_TEAM;
                break;
            case WORK_ITEM_EVENTS:
                result = CONFIG_PROPERTY_MIN_UPDATE_INTERVAL_WORK_ITEM;
                break;
            case QUERY:
                result = CONFIG_PROPERTY_MIN_UPDATE_INTERVAL_QUERY;
                break;
            case UNKNOWN:
                result = CONFIG_PROPERTY_MIN_UPDATE_INTERVAL_OTHER;
                break;
            default :
                // A new provider constant needs its own case and key here, or every interval
                // lookup for it throws this exception.
                throw new UnsupportedOperationException(
                        String.format(
                                "Internal Error: The provider type %s is not recognized.", 
                                provider));
        }
        
        LOGGER.debug(String.format("#getMinUpdateIntervalConfigPropertyName - Minimum update interval config property name: %s",
                result));
        return result;
    }

}
