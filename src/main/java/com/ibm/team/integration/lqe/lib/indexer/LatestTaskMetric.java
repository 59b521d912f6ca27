/*
 * Immutable pairing of a metric type with its JSON payload, exposed through the ILatestTaskMetric
 * getters; both getters return non-null values because the constructor rejects null for either.
 */
package com.ibm.team.integration.lqe.lib.indexer;

import org.apache.wink.json4j.JSONObject;

public class LatestTaskMetric implements ILatestTaskMetric {
    private final Type type;
    private final JSONObject metric;

    public LatestTaskMetric(Type type, JSONObject metric) {
        if (type == null) {
            throw new IllegalArgumentException("type must not be null"); //$NON-NLS-1$
        }

        if (metric == null) {
            throw new IllegalArgumentException("metric must not be null"); //$NON-NLS-1$
        }

        this.type = type;
        // The JSON object is kept by reference, so later changes by the caller show through
        // getMetric.
        this.metric = metric;
    }

    @Override
    public JSONObject getMetric() {
        return metric;
    }

    @Override
    public Type getType() {
        return type;
    }
}
