package com.ibm.team.integration.lqe.lib.metrics;

import java.util.LinkedHashMap;

/**
 * A Metric is a message that is sent to the metrics collector.  The type
 * identifies the type of data that is being sent.
 */
public final class Metric
{
    /**
     * The type of the metric
     */
    final String _type;
    /**
     * The data payload
     */
    final Object _payload;
    /**
     * The time the data was recorded
     */
    final Long _timestamp;
    /**
     * Parameters associated with the metric
     */
    final LinkedHashMap<String, String> _params;

    /**
     * Type must be non-empty and payload non-null; timestamp may be null. The payload is kept by
     * reference.
     */
    public Metric(String type, Object payload, Long timestamp, LinkedHashMap<String,String> params)
    {
        if(type == null || type.length() == 0)
        {
            throw new IllegalArgumentException("type must not be null");
        }
        if(payload == null)
        {
            throw new IllegalArgumentException("payload must not be null");
        }
        _type = type;
        _payload = payload;
        _timestamp = timestamp;
        
        // Params are copied so later changes to the caller's map don't alter the metric. A null or
        // empty map is stored as null.
        LinkedHashMap<String, String> params2 = null;
        if(params != null && params.size() > 0)
        {
            params2 = new LinkedHashMap<String, String>();
            params2.putAll(params);
        }
        _params = params2;
    }
    public Metric(String type, Object payload, Long timestamp)
    {
        this(type, payload, timestamp, null);
    }
    public Metric(String type, Object payload)
    {
        this(type, payload, null);
    }

    /**
     * The type of the metric.
     *
     * @return the type of metric that this object represents
     */
    public String getType()
    {
        return _type;
    }
    /**
     * The metric data.
     *
     * @return the data collected by the metric
     */
    public Object getPayload()
    {
        return _payload;
    }
    /**
     * The time the metric was recorded.
     *
     * @return the time the metric was recorded
     */
    public Long getTimestamp()
    {
        return _timestamp;
    }
    /**
     * A copy of the parameters associated with the metric.  They are stored in a LinkedHashMap to
     * preserve the order they were added in.
     *
     * @return metric parameters. This can be null
     */
    public LinkedHashMap<String, String> getParams()
    {
        // Returns a fresh copy on each call, so callers cannot change the stored params. Returns
        // null, never an empty map, when there are none.
        LinkedHashMap<String, String> r = null;
        if(_params != null && _params.size() > 0)
        {
            r = new LinkedHashMap<String, String>();
            r.putAll(_params);
        }
        return r;
    }
}
