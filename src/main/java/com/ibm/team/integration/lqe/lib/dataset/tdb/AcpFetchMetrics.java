package com.ibm.team.integration.lqe.lib.dataset.tdb;

/**
 * The metrics of the fetch of one access control policy by a quad filter of the library: those of
 * {@link com.ibm.team.jis.lqe.dataset.tdb.AcpFetchMetrics}.
 */
public class AcpFetchMetrics extends com.ibm.team.jis.lqe.dataset.tdb.AcpFetchMetrics {
}
