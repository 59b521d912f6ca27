/*
 * Records the result of a graph update run as a JSON object that can be serialized directly. The
 * constructor stores the end time and the update, graph and query counts as Long values under the
 * key constants, and the transaction state as the value JSONUtil gives for it. The getters read
 * the longs back by key.
 */
package com.ibm.team.integration.lqe.lib.dataset.tdb;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class GraphUpdateMetrics extends JSONObject
{
    private final static long serialVersionUID = 1L;

    public final static String END_TIME = "endTime";
    public final static String GRAPH_UPDATES = "graphUpdates";
    public final static String GRAPH_COUNT = "graphCount";
    public final static String QUERY_COUNT = "queryCount";
    public final static String QUERY_FAILURE_COUNT = "queryFailureCount";
    public final static String TXN_STATE = "txnState";

    /**
     * A JSONException from put is rethrown as IllegalArgumentException, so a value that cannot be
     * stored is treated as a bad argument.
     */
    public GraphUpdateMetrics(long endTime, long graphUpdates, long graphCount, long queryCount, long queryFailureCount, TdbTxnState txnState)
    {
        try
        {
            put(END_TIME, new Long(endTime));
            put(GRAPH_UPDATES, new Long(graphUpdates));
            put(GRAPH_COUNT, new Long(graphCount));
            put(QUERY_COUNT, new Long(queryCount));
            put(QUERY_FAILURE_COUNT, new Long(queryFailureCount));
            put(TXN_STATE, JSONUtil.toObject(txnState));
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The getters rethrow JSONException as IllegalStateException; this can only happen if the
     * entry was removed or replaced after construction.
     */
    public long getEndTime()
    {
        try
        {
            return this.getLong(END_TIME);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public long getGraphUpdates()
    {
        try
        {
            return this.getLong(GRAPH_UPDATES);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public long getGraphCount()
    {
        try
        {
            return this.getLong(GRAPH_COUNT);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
