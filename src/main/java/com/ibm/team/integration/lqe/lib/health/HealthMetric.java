package com.ibm.team.integration.lqe.lib.health;

import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.team.integration.lqe.lib.metrics.Metric;

/**
 * A health metric: its kind, its payload, the time it was taken (if given) and the parameters
 * that tell it apart from the other metrics of its kind. Payload, time stamp and parameters are
 * held as a {@link Metric} of the kind's name.
 */
public final class HealthMetric
{
    private final HealthMetricType _type;
    private final Metric _metric;

    /**
     * @param type the kind of metric; must not be null
     * @param payload the metric's value; must not be null
     * @param timestamp the time the metric was taken, or null
     * @param params the parameters of the metric, or null; they are copied
     */
    public HealthMetric(HealthMetricType type, Object payload, Long timestamp, Map<String, String> params)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("type must not be null"); //$NON-NLS-1$
        }
        _type = type;
        _metric = new Metric(type.name(), payload, timestamp,
            params == null ? null : new LinkedHashMap<String, String>(params));
    }

    public HealthMetric(HealthMetricType type, Object payload, Long timestamp)
    {
        this(type, payload, timestamp, null);
    }

    public HealthMetric(HealthMetricType type, Object payload)
    {
        this(type, payload, null);
    }

    public HealthMetricType getType()
    {
        return _type;
    }

    public Object getPayload()
    {
        return _metric.getPayload();
    }

    public Long getTimestamp()
    {
        return _metric.getTimestamp();
    }

    /**
     * @return a copy of the parameters, or null when there are none
     */
    public LinkedHashMap<String, String> getParams()
    {
        return _metric.getParams();
    }

    @Override
    public String toString()
    {
        return _type.name() + ": " + getPayload(); //$NON-NLS-1$
    }
}
