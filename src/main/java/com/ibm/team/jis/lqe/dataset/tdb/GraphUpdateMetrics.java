/*
 * Holds one set of graph update figures as a JSON object. The constructor stores each count as a
 * Long under its key constant, and stores the transaction state as a nested object built by
 * JSONUtil, which is null when no state is given. Typed getters exist only for end time, update
 * count and graph count.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.ibm.team.jis.lqe.resource.json.JSONObject;

public class GraphUpdateMetrics extends JSONObject {
    private static final long serialVersionUID = 1L;
    public static final String END_TIME = "endTime";
    public static final String GRAPH_UPDATES = "graphUpdates";
    public static final String GRAPH_COUNT = "graphCount";
    public static final String QUERY_COUNT = "queryCount";
    public static final String QUERY_FAILURE_COUNT = "queryFailureCount";
    public static final String TXN_STATE = "txnState";
    
    public GraphUpdateMetrics(
    	long   endTime,
    	long   graphUpdates,
    	long   graphCount,
        long   queryCount,
        long   queryFailureCount,
        TdbTxnState txnState
    ) {
        put(END_TIME, new Long(endTime));
        put(GRAPH_UPDATES, new Long(graphUpdates));
        put(GRAPH_COUNT, new Long(graphCount));
        put(QUERY_COUNT, new Long(queryCount));
        put(QUERY_FAILURE_COUNT, new Long(queryFailureCount));
        put(TXN_STATE, JSONUtil.toObject(txnState));
    }

    public long getEndTime() {
        // Unboxes the Long that the constructor stored under this key.
        return (Long) get(END_TIME);
    }

    public long getGraphUpdates() {
        return (Long) get(GRAPH_UPDATES);
    }

    public long getGraphCount() {
        return (Long) get(GRAPH_COUNT);
    }
};
