/*
 * Holds the metrics of one replay task as a JSONObject whose nine values are Longs under fixed key
 * names, so the same object serves as JSON and through typed getters. One constructor boxes
 * primitive values; the other copies the nine keys from any JSONObject. Each getter casts its
 * value to Long and unboxes it. A missing key therefore raises NullPointerException, and a value
 * of another type, such as an Integer, raises ClassCastException.
 */
package com.ibm.team.jis.lqe.espresso.metrics;

import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.beans.ConstructorProperties;

/**
 * Replay task metrics
 */
public class RetryTaskMetrics
    extends JSONObject
{
    
    private static final long serialVersionUID = 1L;

    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";

    public static final String FETCH_COUNT = "fetchCount";
    public static final String FETCH_TIME_MIN = "fetchTimeMin";
    public static final String FETCH_TIME_AVG = "fetchTimeAvg";
    public static final String FETCH_TIME_MAX = "fetchTimeMax";
    public static final String FETCH_TIME_STD_DEV = "fetchTimeStdDev";
    public static final String SKIPPED_COUNT = "skippedCount";
    public static final String COMMITTED = "committed";
    
    /**
     * Names each constructor parameter after its key, so java.beans-aware tools can rebuild the
     * object from the matching getter properties.
     */
    @ConstructorProperties( { START_TIME, END_TIME, FETCH_COUNT, FETCH_TIME_MIN, FETCH_TIME_AVG, FETCH_TIME_MAX, FETCH_TIME_STD_DEV, SKIPPED_COUNT, COMMITTED } )
    public RetryTaskMetrics( long startTime, long endTime, long fetchCount, long fetchTimeMin, long fetchTimeAvg, long fetchTimeMax, long fetchTimeStdDev, long skippedCount, long committed )
    {
        put( START_TIME, new Long( startTime ) );
        put( END_TIME, new Long( endTime ) );
        put( FETCH_COUNT, new Long( fetchCount ) );
        put( FETCH_TIME_MIN, new Long( fetchTimeMin ) );
        put( FETCH_TIME_AVG, new Long( fetchTimeAvg ) );
        put( FETCH_TIME_MAX, new Long( fetchTimeMax ) );
        put( FETCH_TIME_STD_DEV, new Long( fetchTimeStdDev ) );
        put( SKIPPED_COUNT, new Long( skippedCount ) );
        put( COMMITTED, new Long( committed ) );
    }

    /**
     * Copies only the nine metric keys, with their values unchanged; other keys in json are
     * dropped, and a null json fails with NullPointerException.
     */
    public RetryTaskMetrics( JSONObject json )
    {
        put( START_TIME, json.get( START_TIME ) );
        put( END_TIME, json.get( END_TIME ) );
        put( FETCH_COUNT, json.get( FETCH_COUNT ) );
        put( FETCH_TIME_MIN, json.get( FETCH_TIME_MIN ) );
        put( FETCH_TIME_AVG, json.get( FETCH_TIME_AVG ) );
        put( FETCH_TIME_MAX, json.get( FETCH_TIME_MAX ) );
        put( FETCH_TIME_STD_DEV, json.get( FETCH_TIME_STD_DEV ) );
        put( SKIPPED_COUNT, json.get( SKIPPED_COUNT ) );
        put( COMMITTED, json.get( COMMITTED ) );
    }

    public long getStartTime()
    {
        return ( (Long) get( START_TIME ) ).longValue();
    }

    public long getEndTime()
    {
        return ( (Long) get( END_TIME ) ).longValue();
    }

    public long getFetchCount()
    {
        return ( (Long) get( FETCH_COUNT ) ).longValue();
    }

    public long getFetchTimeMin()
    {
        return ( (Long) get( FETCH_TIME_MIN ) ).longValue();
    }

    public long getFetchTimeAvg()
    {
        return ( (Long) get( FETCH_TIME_AVG ) ).longValue();
    }

    public long getFetchTimeMax()
    {
        return ( (Long) get( FETCH_TIME_MAX ) ).longValue();
    }

    public long getFetchTimeStdDev()
    {
        return ( (Long) get( FETCH_TIME_STD_DEV ) ).longValue();
    }

    public long getSkippedCount()
    {
        return ( (Long) get( SKIPPED_COUNT ) ).longValue();
    }

    public long getCommitted()
    {
        return ( (Long) get( COMMITTED ) ).longValue();
    }
    
}
