/*
 * Holds the timing, HTTP status and error outcome of one ACP fetch, filled in by the quad filter.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

public class AcpFetchMetrics {
	// if httpFetchEnd is non-zero, we're finished

	public String acpUrl;
	public long httpFetchStart = 0;
	public long httpFetchEnd = 0;
	public long httpFetchTimeMS = 0;
	public int httpStatusCode = 0;
	public boolean httpCacheHit = false;
	public boolean httpCacheRevalidated = false;

	public int errorCode = 0;
	public String errorName = null;

}
