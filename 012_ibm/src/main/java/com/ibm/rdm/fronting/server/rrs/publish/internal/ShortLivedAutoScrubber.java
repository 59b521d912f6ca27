/*
 * Keeps one shared registry of self-aware publish data objects, keyed by token, and creates each
 * object the first time its token is requested. A single background thread runs on a fixed period
 * and purges every registered object whose age has reached the configured lifetime. The lifetime
 * comes from configuration and falls back to ten minutes when it is configured as -1. The same
 * value is also the timer's initial delay and period. getMap and the purge pass are both static
 * synchronized, so lookups and scrubbing hold the same class lock. Purged objects stay in the map
 * and only reset their own contents.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 * Manages instances of ISelfAwarePublishData and periodically purges the ones that have expired.
 */
public class ShortLivedAutoScrubber
{
    /**
     * 10*60*1000 = 600000 ms.
     */
    private static final long defaultExpirationMillis= 10*60*1000;
    
    private static ScheduledExecutorService mapsScrubberTimer;

    /**
     * Used twice: as the scrub timer's delay and period, and as the age threshold in
     * purgeExpiredMaps.
     */
    private static long ttl= defaultExpirationMillis;
    
    /**
     * Entries are only ever added, never removed; expiry purges an object's contents but keeps it
     * under its token.
     */
    private static Map<String, ISelfAwarePublishData> maps;

    static
    {
        PublishService.logger.info("Starting auto-scrubbing...");
        
        IConfig config= (IConfig) Activator.getInstance().getService(IConfig.class);
        
        ttl= config.getRDMPublishLinksCacheExpiration();
        // A value of -1 means no lifetime is configured, so the ten-minute default applies.
        if( -1 == ttl)
        {
            ttl= defaultExpirationMillis;
        }
        mapsScrubberTimer= RRSConcurrency.registerExecutor( Executors.newSingleThreadScheduledExecutor( RRSConcurrency.makeThreadFactory("Links map cache scrubber") ) );
        
        // The first pass runs one ttl after class initialization and then every ttl after that,
        // e.g. every 600000 ms with the default.
        mapsScrubberTimer.scheduleAtFixedRate
        ( 
            new Runnable() 
            { 
                @Override
                public void run()
                {        
                    purgeExpiredMaps(); 
                }
            }, 
            ttl, 
            ttl, 
            TimeUnit.MILLISECONDS 
        );
        
        maps= new HashMap<String, ISelfAwarePublishData>();
    }
    
    /**
     * Returns the object already stored for the token, or creates one through desiredClass's
     * no-argument constructor and stores it. desiredClass must implement ISelfAwarePublishData,
     * otherwise the cast fails. When the token already exists, desiredClass is ignored.
     */
    public static synchronized ISelfAwarePublishData getMap(String token, Class<?> desiredClass) throws InstantiationException, IllegalAccessException
    {
        ISelfAwarePublishData map= maps.get(token);
        
        if( null == map )
        {
            map= (ISelfAwarePublishData) desiredClass.newInstance();
            
            maps.put(token, map);
        }
        
        return map;
    }


    private static synchronized void purgeExpiredMaps()
    {
        PublishService.logger.info("Looking for caches to purge...");
        
        for( String token : maps.keySet() )
        {
            ISelfAwarePublishData map= maps.get(token);
            
            long     age= map.age();
            // An age of 0 is counted as 1 ms before it is compared.
            if( age == 0 )
                age= 1;
            // Example: with ttl 600000 and age 650000 the map is purged and logged as having lived
            // 650 seconds.
            if( age >= ttl )
            {
                PublishService.logger.info("Scrubbing map " + token + " which has lived for " + ((int) (age/1000)) + " seconds");
                map.purge();
            }
        }
    }
}
