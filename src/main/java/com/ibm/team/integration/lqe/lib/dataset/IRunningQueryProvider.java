/*
 * Tracks running queries, adding QueryMetrics under an FTS id and later removing that id.
 */
package com.ibm.team.integration.lqe.lib.dataset;

import com.ibm.team.integration.lqe.lib.dataset.tdb.QueryMetrics;

public interface IRunningQueryProvider {

    public void add(String ftsId, QueryMetrics queryMetrics);

    public void remove(String ftsId);
}
