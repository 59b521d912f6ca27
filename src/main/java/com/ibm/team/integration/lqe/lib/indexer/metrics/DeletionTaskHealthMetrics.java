package com.ibm.team.integration.lqe.lib.indexer.metrics;

import org.apache.wink.json4j.JSONObject;

/**
 * The metrics of a deletion task as the health pages read them back from a stored metric: the
 * status, start and end times, the number of deleted resources and the error, if any.
 */
public class DeletionTaskHealthMetrics extends DeletionTaskMetrics {

    private static final long serialVersionUID = 1L;

    public DeletionTaskHealthMetrics(JSONObject json) {
        super(json);
    }
}
