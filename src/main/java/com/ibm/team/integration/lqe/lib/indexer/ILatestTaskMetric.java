/*
 * Pairs the kind of task (initial index, change log, skipped replay or remove) with its metric as
 * a JSON object.
 */
package com.ibm.team.integration.lqe.lib.indexer;

import org.apache.wink.json4j.JSONObject;

public interface ILatestTaskMetric {
    
    public enum Type {
        INITIAL_INDEX,
        CHANGE_LOG,
        REPLAY_SKIPPED,
        REMOVE
    }

    Type getType();
    JSONObject getMetric();
    
}
